/*
 * Declares an activity with layout id 0 and an empty initViews; its pointer capture override only
 * forwards to the superclass and adds no behavior.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.base.BaseGalleryActivity;

public class SecuritySettingActivity extends BaseGalleryActivity {

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View mainView, Bundle savedInstanceState) {

    }
}
