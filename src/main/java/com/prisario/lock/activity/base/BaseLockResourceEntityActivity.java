/*
 * Base activity that keeps a ColorItem and a ThemeItem across recreation. Each is saved to
 * instance state when non-null. initView restores them from saved state first and falls back to
 * the launching intent's extras, using the same keys in both sources.
 */
package com.prisario.lock.activity.base;

import android.os.Bundle;
import android.view.View;

import entity.ColorItem;
import entity.ThemeItem;

public abstract class BaseLockResourceEntityActivity extends BaseLockActivity {
    protected ColorItem resourceEntity;
    protected ThemeItem colorBackgroundEntity;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (resourceEntity != null) {
            outState.putSerializable("keyResourceEntity", resourceEntity);
        }
        if (colorBackgroundEntity != null) {
            outState.putSerializable("KeyColorBackgroundEntity", colorBackgroundEntity);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("keyResourceEntity")) {
                // Saved state wins, and the intent is read only for fields still null, so an
                // entity replaced after launch survives recreation.
                resourceEntity = (ColorItem) savedInstanceState.getSerializable("keyResourceEntity");
            }
            if (savedInstanceState.containsKey("KeyColorBackgroundEntity")) {
                colorBackgroundEntity = (ThemeItem) savedInstanceState.getSerializable("KeyColorBackgroundEntity");
            }
        }
        if (resourceEntity == null) {
            resourceEntity = (ColorItem) getIntent().getSerializableExtra("keyResourceEntity");
        }
        if (colorBackgroundEntity == null) {
            colorBackgroundEntity = (ThemeItem) getIntent().getSerializableExtra("KeyColorBackgroundEntity");
        }
    }
}
