/*
 * Abstract RecyclerView item decoration whose subclasses supply a special height and a special top
 * offset.
 */
package ui.decor;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SpecialSpacingDecoration extends RecyclerView.ItemDecoration {

    public abstract int getSpecialHeight();

    public abstract int getSpecialTop();
}
