/*
 * Immutable message posted on the EventBus: the int picks the action and data carries its
 * argument, or null for actions that need none.
 */
package message;

/**
 * A browser action for WebBrowserActivity: 101 new tab, 105 new secret tab, 100 exit, 1200 reload,
 * 1201 / 107 load the String data in a new / the current tab, 1202 set the flip-to-top button's
 * visibility (Integer data).
 */
public class ActionEvent {

    private final int action;
    /**
     * Its type depends on the action: a String url for 1201 and 107, an Integer for 1202.
     */
    private final Object data;

    public ActionEvent(int action, Object data) {
        this.action = action;
        this.data = data;
    }

    public int getAction() {
        return action;
    }

    public Object getData() {
        return data;
    }
}
