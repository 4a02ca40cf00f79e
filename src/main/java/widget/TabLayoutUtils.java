/*
 * Keeps tab title styling in step with selection. refresh registers one selection listener per
 * TabLayout, marked with a view tag so that repeated calls do not stack listeners. It then
 * restyles every tab from the current selected position. After that, the listener restyles only
 * the two tabs whose state changed.
 */
package widget;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import locker.app.safe.applocker.R;

/**
 * Styles the custom title views of a TabLayout: the selected tab's title is bold and opaque, the
 * others normal and faded.
 */
public class TabLayoutUtils {

    /** Applies the styles now and, the first time, keeps them in step with later selections. */
    public static void refresh(TabLayout tabLayout) {
        // The tag holds the listener itself; a null tag means this layout has not been set up yet.
        if (tabLayout.getTag(R.id.v4_tab_styler) == null) {
            TabLayout.OnTabSelectedListener styler = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    style(tab, true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    style(tab, false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };
            tabLayout.setTag(R.id.v4_tab_styler, styler);
            tabLayout.addOnTabSelectedListener(styler);
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            style(tab, i == tabLayout.getSelectedTabPosition());
        }
    }

    private static void style(TabLayout.Tab tab, boolean selected) {
        View view = tab == null ? null : tab.getCustomView();
        // A custom view that is itself a TextView is styled directly. Otherwise its child with id
        // title is used. A tab with no custom view, or with no such child, is left unchanged.
        TextView title = view instanceof TextView ? (TextView) view : view == null ? null : view.findViewById(R.id.title);
        if (title != null) {
            title.setTypeface(Typeface.DEFAULT, selected ? Typeface.BOLD : Typeface.NORMAL);
            title.setAlpha(selected ? 1f : 0.6f);
        }
    }
}
