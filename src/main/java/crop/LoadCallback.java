/*
 * Reports the outcome of loading an image for cropping, with no detail on failure.
 */
package crop;

/** Result of loading an image into a crop view. */
public interface LoadCallback {
    void onLoadSuccess();

    void onLoadFailed();
}
