/*
 * Shows three title and description pairs that expand and collapse on tap, plus one of two entry
 * points to the remove-ads page. A description is shown while its title is not selected and hidden
 * while it is, so each tap flips the selected state and then the visibility. onResume re-checks
 * whether ads are enabled, so the correct entry point is shown again after returning from the
 * purchase page.
 */
package com.prisario.lock.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.prisario.lock.view.ALCustomToolbarLayout;
import com.prisario.lock.activity.base.BaseLockActivity;

import app.util.DensityUtil;
import app.res.DrawableUtils;
import app.applock.ViewUtils;

import theme.ThemeManager;

import app.state.AppStateManager;

import locker.app.safe.applocker.R;

public class SubscriptionManagerActivity extends BaseLockActivity implements View.OnClickListener {
    private TextView titleOne;
    private TextView titleTwo;
    private TextView titleThree;
    private TextView describeOne;
    private TextView describeTwo;
    private TextView describeThree;
    private View subscribeView;
    private View vipView;

    /**
     * Selected means collapsed: a selected title hides its description and an unselected title
     * shows it.
     */
    private void toggleDescription(TextView title, TextView describe) {
        ViewUtils.setViewVisibility(describe, title.isSelected() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == titleOne) {
            titleOne.setSelected(!titleOne.isSelected());
            toggleDescription(titleOne, describeOne);
        } else if (v == titleTwo) {
            titleTwo.setSelected(!titleTwo.isSelected());
            toggleDescription(titleTwo, describeTwo);
        } else if (v == titleThree) {
            titleThree.setSelected(!titleThree.isSelected());
            toggleDescription(titleThree, describeThree);
        } else if (v == subscribeView || v == vipView) {
            RemoveAdsActivity.start(this, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With ads disabled the subscribe view shows; with ads enabled the VIP view shows. Exactly
        // one is visible.
        if (!AppStateManager.isAdEnabled()) {
            vipView.setVisibility(View.GONE);
            subscribeView.setVisibility(View.VISIBLE);
        } else {
            vipView.setVisibility(View.VISIBLE);
            subscribeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        super.initViews(root, savedInstanceState);
        ALCustomToolbarLayout customToolbarLayout = root.findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setup(this, R.string.manage_subscription);
        subscribeView = root.findViewById(R.id.subscribe);
        // The rounded background is built once from the current theme's primary color.
        Drawable drawable = DrawableUtils.createDrawable(ThemeManager.getInstance().getCurrentTheme().getPrimaryColor(), 0x26FFFFFF, DensityUtil.dp2px(this, 4.0f));
        subscribeView.setBackground(drawable);
        subscribeView.setOnClickListener(this);
        vipView = root.findViewById(R.id.vip);
        vipView.setOnClickListener(this);
        titleOne = root.findViewById(R.id.title_1);
        titleTwo = root.findViewById(R.id.title_2);
        titleThree = root.findViewById(R.id.title_3);
        describeOne = root.findViewById(R.id.describe_1);
        describeTwo = root.findViewById(R.id.describe_2);
        describeThree = root.findViewById(R.id.describe_3);
        // The string is parsed as HTML and given LinkMovementMethod so the links in it respond to
        // taps.
        describeTwo.setText(Html.fromHtml(getResources().getString(R.string.manage_subscription_describe_2)));
        describeTwo.setMovementMethod(LinkMovementMethod.getInstance());
        describeThree.setText(getString(R.string.manage_subscription_describe_3, "support@app.example"));
        // The first pair starts collapsed and the other two start expanded, since their titles are
        // not selected.
        titleOne.setSelected(true);
        toggleDescription(titleOne, describeOne);
        toggleDescription(titleTwo, describeTwo);
        toggleDescription(titleThree, describeThree);
        titleOne.setOnClickListener(this);
        titleTwo.setOnClickListener(this);
        titleThree.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_subscription_manager;
    }
}
