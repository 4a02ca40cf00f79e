/*
 * Base row of the security checklist. The plain class always reports unprotected and ignores taps,
 * so a real protection subclasses it and overrides isProtected, onItemClick and refresh. A
 * subclass calls notifyStateChanged when its state changes, and that reaches the single listener
 * the list registered.
 */
package model;

import android.content.Context;

import util.ActivityStack;

/**
 * A row of the security checklist: type 0 is a section title, type 1 a protection whose
 * isProtected() reads its live state and whose onItemClick() leads the user to turn it on.
 */
public class ProtectionItem {

    /** Hears that the row's state changed (e.g. a setup dialog closed), to redraw it. */
    public interface Listener {
        void onItemChanged();
    }

    private final int type;
    private int iconRes;
    private int titleRes;
    private int descriptionRes;
    /**
     * A text set here takes precedence over descriptionRes.
     */
    private String description;
    private Listener listener;

    public ProtectionItem(int type) {
        this.type = type;
    }

    public ProtectionItem(int type, int iconRes, int titleRes, int descriptionRes) {
        this(type);
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
    }

    public int getType() {
        return type;
    }

    public int getIcon() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getTitle() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    /** The description text, or null when the row has none. */
    public String getDescribe() {
        // The string resource is resolved on each call through the context from ActivityStack.
        // With neither a text nor a resource, null comes back.
        if (description == null && descriptionRes != 0) {
            return ActivityStack.getInstance().getContext().getString(descriptionRes);
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionRes(int descriptionRes) {
        this.descriptionRes = descriptionRes;
    }

    public boolean isProtected() {
        // Default for rows without a protection, such as section titles.
        return false;
    }

    public void onItemClick(Context context) {
    }

    /** Updates whatever the row has open (e.g. a setup dialog) when the screen comes back. */
    public void refresh(Context context) {
    }

    public void registerListener(Listener listener) {
        // Only one listener is kept; a new registration replaces the previous one.
        this.listener = listener;
    }

    protected void notifyStateChanged() {
        // Without a registered listener the change is dropped.
        if (listener != null) {
            listener.onItemChanged();
        }
    }
}
