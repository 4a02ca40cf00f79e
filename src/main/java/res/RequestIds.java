/*
 * Holds the drawable id shown in the storage permission dialogs.
 */
package res;

import locker.app.safe.applocker.R;

/**
 * Resources of the gallery's permission requests. Each field equals a resource id, so it stays a
 * compile-time constant.
 */
public final class RequestIds {

    /** The icon of the storage permission dialogs (app.ui.DialogFactory.show). */
    public static final int permissionDialog = R.drawable.gb_ic_permission_storage;

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private RequestIds() {
    }
}
