package event;

/** Posted when the theme categories (ImageRepository) were reloaded. */
public class ThemeChangedEvent {
}
