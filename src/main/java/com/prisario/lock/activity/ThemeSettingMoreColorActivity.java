/*
 * Shows every style of one resource entity in a three-column grid, chosen by the entity's type and
 * id and by the theme type. start puts the entity and theme type in the intent. initViews reads
 * them back, and setupRecyclerView picks one of the ThemeManager style sets. On resume, attached
 * holders redraw their selection marks.
 */
package com.prisario.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import locker.app.safe.applocker.R;

import app.theme.ThemeManager;

import app.util.DensityUtil;

import decoration.SpaceItemDecoration;

import ui.adapters.StylePreviewAdapter;

import entity.ColorItem;
import entity.SerializableThemeResource;

public class ThemeSettingMoreColorActivity extends BaseLockActivity {
    /**
     * Null when no entity arrived; the external subclass checks for that.
     */
    protected StylePreviewAdapter adapter;
    private ColorItem resourceEntity;
    private String themeType;
    private RecyclerView recyclerView;

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 2.0F)));
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Without an entity the grid keeps its layout manager but gets no adapter and stays empty.
        if (resourceEntity == null) {
            return;
        }
        adapter = new StylePreviewAdapter(this, resourceEntity, 1);
        recyclerView.setAdapter(adapter);
        // A "number" entity (any case) with id "0001" gets set A or C, any other id gets B or D,
        // and every other type is treated as a pattern; a theme type other than Color or Gradient
        // sets no styles.
        if ("number".equalsIgnoreCase(resourceEntity.getType())) {
            if ("Color".equalsIgnoreCase(themeType)) {
                if ("0001".equals(resourceEntity.getId())) {
                    // Passes null as the selected background, unlike the row screen, which passes
                    // a saved value or "Invalid".
                    adapter.setStyles(ThemeManager.getInstance().getNumberSetA(null));
                } else {
                    adapter.setStyles(ThemeManager.getInstance().getNumberSetB(null));
                }
            } else if ("Gradient".equalsIgnoreCase(themeType)) {
                if ("0001".equals(resourceEntity.getId())) {
                    adapter.setStyles(ThemeManager.getInstance().getNumberSetC(null));
                } else {
                    adapter.setStyles(ThemeManager.getInstance().getNumberSetD(null));
                }
            }
        } else {
            if ("Color".equalsIgnoreCase(themeType)) {
                adapter.setStyles(ThemeManager.getInstance().getPatternSetA(null));
            } else if ("Gradient".equalsIgnoreCase(themeType)) {
                adapter.setStyles(ThemeManager.getInstance().getPatternSetB(null));
            }
        }
    }

    public static void start(Context context, ColorItem resourceEntity, String themeType) {
        Intent intent = new Intent(context, ThemeSettingMoreColorActivity.class);
        // Put as a Serializable extra under "ResourceEntity", the key initViews reads.
        intent.putExtra("ResourceEntity", resourceEntity);
        intent.putExtra("ThemeType", themeType);
        context.startActivity(intent);
    }

    private void refreshHolders(RecyclerView recyclerView) {
        if (recyclerView == null) return;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childView = recyclerView.getChildAt(i);
            if (childView == null) continue;
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
            if (viewHolder instanceof StylePreviewAdapter.StyleViewHolder) {
                ((StylePreviewAdapter.StyleViewHolder) viewHolder).updateSelectedMark();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHolders(recyclerView);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // The cast requires the object given to start to be a SerializableThemeResource at runtime
        // or it throws ClassCastException; a missing extra gives null.
        resourceEntity = (SerializableThemeResource) getIntent().getSerializableExtra("ResourceEntity");
        themeType = getIntent().getStringExtra("ThemeType");
        ALCustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, R.string.theme);
        setupRecyclerView();
    }

    @Override
    protected int getLayoutId() {
        // Shares its layout with ThemeSettingMoreActivity, which supplies the same recycler_view
        // and toolbar ids.
        return R.layout.activity_theme_setting_more;
    }
}
