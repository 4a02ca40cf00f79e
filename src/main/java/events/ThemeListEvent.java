package events;

/** Posted when custom themes were added or deleted. */
public class ThemeListEvent {
}
