package events;

/** Posted when the number or pattern lock style in use changed (LockThemeManager). */
public class LockStyleChangedEvent {
}
