/*
 * Declares an activity with layout id 0 and an empty initViews, so it sets up no views of its own.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.base.BaseGalleryActivity;

public class SearchActivity extends BaseGalleryActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View mainView, Bundle savedInstanceState) {

    }
}
