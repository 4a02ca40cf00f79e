/*
 * Row model for the launcher-icon picker. The type is fixed at construction and the other fields
 * are set afterward; only the fields that match the type are meant to be read.
 */
package model;

import app.applock.AppLockHelper;

/**
 * A row of the launcher-icon picker: type 0 is a group title (titleResId), type 1 a launcher
 * alias (componentName) whose icon follows from the component.
 */
public class IconItem {

    private final int type;
    /**
     * Used by type 0 rows only.
     */
    private int titleResId;
    /**
     * Used by type 1 rows; it is also the key for the icon lookup.
     */
    private String componentName;
    private boolean vip;

    public IconItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * Not stored: each call asks AppLockHelper for the icon resource of componentName.
     */
    public int getIconResId() {
        return AppLockHelper.getIconRes(componentName);
    }
}
