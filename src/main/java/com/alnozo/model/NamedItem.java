/*
 * Holds a named entry with its description, icon and visibility flags, and offers a
 * case-insensitive ordering by name.
 */
package com.alnozo.model;

import android.graphics.drawable.Drawable;

import java.util.Comparator;

public class NamedItem {
    private String name;
    private String description;
    private Drawable icon;
    private boolean visible;
    private boolean removable;
    private boolean enabled;

    /**
     * A null name sorts as "No Name", so "apple", null and "Zeta" order as apple, null, Zeta. Any
     * exception, such as a null item, yields 0, so that pair counts as equal.
     */
    public static Comparator<NamedItem> NAME_COMPARATOR = new Comparator<NamedItem>() {
        @Override
        public int compare(NamedItem lhs, NamedItem rhs) {
            int result = 0;
            try {
                String lhsName = lhs.name == null ? "No Name" : lhs.name;
                String rhsName = rhs.name == null ? "No Name" : rhs.name;
                result = lhsName.compareToIgnoreCase(rhsName);
            } catch (Exception e) {
            }
            return result;
        }
    };

    public NamedItem() {
    }

    public NamedItem(String name, String description, Drawable icon, boolean visible, boolean removable) {
        this.name = name;
        this.description = description;
        this.icon = icon;
        // enabled always starts false, whatever the other arguments are.
        this.enabled = false;
        this.visible = visible;
        this.removable = removable;
    }

    public Drawable getIcon() {
        return this.icon;
    }
}
