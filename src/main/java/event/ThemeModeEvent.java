package event;

/** Posted when a custom theme was applied or saved as the lock style. */
public class ThemeModeEvent {
}
