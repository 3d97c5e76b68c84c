// Stand-in for the material-drawer library (not served by any registry reachable here):
// a drawer profile holding what the app sets.
package com.heinrichreimersoftware.materialdrawer.structure;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawerProfile {

    private long id;
    private BitmapDrawable roundedAvatar;
    private Drawable background;
    private String name;
    private String description;

    public DrawerProfile setId(long id) {
        this.id = id;
        return this;
    }

    public long getId() {
        return id;
    }

    public DrawerProfile setRoundedAvatar(BitmapDrawable roundedAvatar) {
        this.roundedAvatar = roundedAvatar;
        return this;
    }

    public BitmapDrawable getRoundedAvatar() {
        return roundedAvatar;
    }

    public DrawerProfile setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public Drawable getBackground() {
        return background;
    }

    public DrawerProfile setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public DrawerProfile setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public interface OnProfileClickListener {
        void onClick(DrawerProfile profile, long id);
    }

    public interface OnProfileSwitchListener {
        void onSwitch(DrawerProfile oldProfile, long oldId, DrawerProfile newProfile, long newId);
    }
}
