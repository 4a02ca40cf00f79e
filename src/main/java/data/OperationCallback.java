/*
 * Defines a single callback that receives an operation's outcome as a boolean.
 */
package data;

/**
 * Told on the main thread whether an operation on images succeeded (false also when the user
 * cancelled it).
 */
public interface OperationCallback {
    void onComplete(boolean success);
}
