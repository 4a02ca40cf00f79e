/*
 * Shows the held-back notifications through NotificationAdapter, backed by the shared
 * NotificationRepository.notifications list. Both the tap handler and Clear all change that list
 * in place and then refresh the adapter with notifyDataSetChanged.
 */
package com.prisario.lock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import data.NotificationRepository;
import ui.adapters.NotificationAdapter;

import locker.app.safe.applocker.R;

/**
 * The notifications of locked apps that were held back: a tap opens the app and drops the
 * notification; Clear all drops them all.
 */
public class NotificationActivity extends BaseLockActivity {

    private NotificationAdapter adapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, NotificationActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d4_activity_list;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        ((ALCustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, R.string.d4_notifications);
        GalleryRecyclerView list = findViewById(R.id.d4_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificationAdapter(this);
        adapter.setListener((v, position, info) -> {
            // Removed before launching, so the entry is gone even when the app cannot be opened.
            NotificationRepository.notifications.remove(info);
            adapter.notifyDataSetChanged();
            Intent launch = getPackageManager().getLaunchIntentForPackage(info.getPackageName());
            // getLaunchIntentForPackage returns null for apps without a launcher activity or no
            // longer installed; then only the removal happens.
            if (launch != null) {
                startActivity(launch);
            }
        });
        list.setAdapter(adapter);
        TextView empty = findViewById(R.id.d4_empty);
        empty.setText(R.string.d4_no_notifications);
        list.setEmptyView(empty);
        TextView clear = findViewById(R.id.d4_action);
        clear.setText(R.string.d4_clear_all);
        clear.setVisibility(View.VISIBLE);
        clear.setOnClickListener(v -> {
            // Clears the shared list itself, so the notifications are gone for everything that
            // reads it, not only this screen.
            NotificationRepository.notifications.clear();
            adapter.notifyDataSetChanged();
        });
    }
}
