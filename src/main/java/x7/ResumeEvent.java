/*
 * A marker event with no data; create returns a new instance on every call.
 */
package x7;

/**
 * Posted when a gallery screen comes back to the foreground, so its pages can look for changes.
 */
public class ResumeEvent {

    public static ResumeEvent create() {
        return new ResumeEvent();
    }
}
