package callbacks;

/**
 * What a screen offers to the dialogs and pages it hosts: hiding and showing its overlay views,
 * for instance while a system permission page covers it.
 */
public interface ActivityCallbacks {

    /** View.VISIBLE shows the overlays; INVISIBLE or GONE hides them. */
    void setOverlayVisibility(int visibility);
}
