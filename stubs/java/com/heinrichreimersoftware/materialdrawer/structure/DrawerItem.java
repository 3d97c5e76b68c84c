// Stand-in for the material-drawer library (not served by any registry reachable here):
// a drawer row holding what the app sets.
package com.heinrichreimersoftware.materialdrawer.structure;

import android.graphics.drawable.Drawable;

public class DrawerItem {

    private long id;
    private Drawable image;
    private String textPrimary;
    private String textSecondary;
    private int textSecondaryLines;

    public DrawerItem setId(long id) {
        this.id = id;
        return this;
    }

    public long getId() {
        return id;
    }

    public DrawerItem setImage(Drawable image) {
        this.image = image;
        return this;
    }

    public Drawable getImage() {
        return image;
    }

    public DrawerItem setTextPrimary(String textPrimary) {
        this.textPrimary = textPrimary;
        return this;
    }

    public String getTextPrimary() {
        return textPrimary;
    }

    public DrawerItem setTextSecondary(String textSecondary) {
        this.textSecondary = textSecondary;
        return this;
    }

    public DrawerItem setTextSecondary(String textSecondary, int lines) {
        this.textSecondary = textSecondary;
        this.textSecondaryLines = lines;
        return this;
    }

    public String getTextSecondary() {
        return textSecondary;
    }

    public int getTextSecondaryLines() {
        return textSecondaryLines;
    }

    public interface OnItemClickListener {
        void onClick(DrawerItem item, long id, int position);
    }
}
