// Stand-in for the material-drawer library (not served by any registry reachable here):
// a plain scrolling list of profiles and items.
package com.heinrichreimersoftware.materialdrawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.heinrichreimersoftware.materialdrawer.structure.DrawerItem;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Profiles come first (the current one on top, with its background), then the items in the order
 * added. A divider takes a position like an item, so positions follow insertion order.
 */
public class DrawerView extends ScrollView {

    private LinearLayout list;
    // A null entry is a divider.
    private List<DrawerItem> items = new ArrayList<>();
    private List<DrawerProfile> profiles = new ArrayList<>();
    private DrawerProfile currentProfile;
    private int selectedPosition = -1;
    private int selectedFixedPosition = -1;

    private DrawerItem.OnItemClickListener onItemClickListener;
    private DrawerItem.OnItemClickListener onFixedItemClickListener;
    private DrawerProfile.OnProfileClickListener onProfileClickListener;
    private DrawerProfile.OnProfileSwitchListener onProfileSwitchListener;

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
    }

    public void addItem(DrawerItem item) {
        items.add(item);
        updateList();
    }

    public void addDivider() {
        items.add(null);
        updateList();
    }

    public void clearItems() {
        items.clear();
        selectedPosition = -1;
        updateList();
    }

    public void selectItem(int position) {
        selectedPosition = position;
        updateList();
    }

    public void selectFixedItem(int position) {
        // This only stores the position. The stub draws no fixed items, never highlights one and
        // never calls the fixed-item listener. The library shows its fixed items and highlights
        // the selected one.
        selectedFixedPosition = position;
    }

    /**
     * The first profile added is the current one.
     */
    public void addProfile(DrawerProfile profile) {
        profiles.add(profile);
        if (currentProfile == null) currentProfile = profile;
        updateList();
    }

    public void setOnItemClickListener(DrawerItem.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnFixedItemClickListener(DrawerItem.OnItemClickListener listener) {
        onFixedItemClickListener = listener;
    }

    public void setOnProfileClickListener(DrawerProfile.OnProfileClickListener listener) {
        onProfileClickListener = listener;
    }

    public void setOnProfileSwitchListener(DrawerProfile.OnProfileSwitchListener listener) {
        onProfileSwitchListener = listener;
    }

    private void updateList() {
        list.removeAllViews();
        if (currentProfile != null) list.addView(profileView(currentProfile));
        for (DrawerProfile profile : profiles) {
            if (profile != currentProfile) list.addView(profileView(profile));
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null) {
                View divider = new View(getContext());
                divider.setBackgroundColor(Color.LTGRAY);
                list.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1)));
            } else {
                list.addView(itemView(items.get(i), i));
            }
        }
    }

    /**
     * Tapping the current profile reports a click; tapping another makes it current and reports
     * the switch.
     */
    private View profileView(final DrawerProfile profile) {
        LinearLayout row = rowView(profile.getName());
        TextView name = textView(profile.getName(), row);
        TextView description = textView(profile.getDescription(), row);
        description.setTextColor(Color.GRAY);
        if (profile == currentProfile) {
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setCompoundDrawablesWithIntrinsicBounds(profile.getRoundedAvatar(), null, null, null);
            name.setCompoundDrawablePadding(dp(8));
            row.setBackground(profile.getBackground());
        }
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profile == currentProfile) {
                    if (onProfileClickListener != null) onProfileClickListener.onClick(profile, profile.getId());
                } else {
                    DrawerProfile oldProfile = currentProfile;
                    currentProfile = profile;
                    updateList();
                    if (onProfileSwitchListener != null) {
                        onProfileSwitchListener.onSwitch(oldProfile, oldProfile.getId(), profile, profile.getId());
                    }
                }
            }
        });
        return row;
    }

    private View itemView(final DrawerItem item, final int position) {
        LinearLayout row = rowView(item.getTextPrimary());
        TextView primary = textView(item.getTextPrimary(), row);
        primary.setCompoundDrawablesWithIntrinsicBounds(item.getImage(), null, null, null);
        primary.setCompoundDrawablePadding(dp(8));
        if (item.getTextSecondary() != null) {
            TextView secondary = textView(item.getTextSecondary(), row);
            secondary.setTextColor(Color.GRAY);
            if (item.getTextSecondaryLines() > 0) secondary.setMaxLines(item.getTextSecondaryLines());
        }
        if (position == selectedPosition) {
            row.setSelected(true);
            row.setBackgroundColor(Color.LTGRAY);
        }
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) onItemClickListener.onClick(item, item.getId(), position);
            }
        });
        return row;
    }

    /**
     * The row carries its main text as content description so it can be found by text.
     */
    private LinearLayout rowView(String text) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(16), dp(8), dp(16), dp(8));
        row.setContentDescription(text);
        return row;
    }

    private TextView textView(String text, LinearLayout row) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        row.addView(textView);
        return textView;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
