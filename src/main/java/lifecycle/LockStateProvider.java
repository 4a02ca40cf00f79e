/*
 * Implemented by activities; true means the lock shows before the content.
 */
package lifecycle;

/**
 * Tells an activity whether it must show the lock before its content.
 */
public interface LockStateProvider {

    boolean isLockRequired();
}
