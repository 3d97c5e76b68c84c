/*
 * Shows each row of a user cursor as a list item with the user name and the name. newView inflates
 * users_row_item, looks up the column indexes once and keeps them with the two TextViews in a
 * ViewHolder set as the view's tag. bindView reads that tag back for every row it fills, so it
 * only works on views this adapter's newView created.
 */
package com.dravevo.android.financemanager.users;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.common.BaseCursorAdapter;

public class UsersListAdapter extends BaseCursorAdapter {

    /**
     * Taken from the context in both constructors and used only by newView to inflate rows.
     */
    private LayoutInflater mInflater;

    public UsersListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public UsersListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.users_row_item, parent, false);

        ViewHolder holder = new ViewHolder();
        // getColumnIndex returns -1 for a missing column. The indexes are cached per view, so
        // every cursor bound later must have the same column layout.
        holder.idIndex = cursor.getColumnIndex("_id");
        holder.nameIndex = cursor.getColumnIndex("name");
        holder.userNameIndex = cursor.getColumnIndex("user_name");

        holder.nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        holder.userNameTextView = (TextView) view.findViewById(R.id.userNameTextView);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder comes from newView. A recycled view from any other source would have no tag
        // here.
        ViewHolder holder = (ViewHolder) view.getTag();


        // Logs both values for every bound row under the SYNC tag.
        Log.d("SYNC" , cursor.getString(holder.userNameIndex) +
                " :: " + cursor.getString(holder.nameIndex));
        holder.userNameTextView.setText(cursor.getString(holder.userNameIndex));

        holder.nameTextView.setText(cursor.getString(holder.nameIndex));
    }

    private class ViewHolder {
        int idIndex;
        int nameIndex;
        int userNameIndex;

        TextView nameTextView;
        TextView userNameTextView;

    }

}
