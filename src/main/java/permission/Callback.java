/*
 * Implemented by a screen and registered through Bus.setCallback; Bus.request() calls onRequest
 * directly.
 */
package permission;

/** Asks the user for storage access, for whoever calls Bus.request(). */
public interface Callback {
    void onRequest();
}
