package com.dravevo.android.financemanager.customergroup;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.common.BaseCursorAdapter;

/**
 * Binds the name column of a customer group cursor to customer_group_row_item views. Used by the
 * group list and as the group Spinner adapter in CustomerActivity.
 */
public class CustomerGroupListAdapter extends BaseCursorAdapter {

    private LayoutInflater mInflater;

    public CustomerGroupListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CustomerGroupListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.customer_group_row_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.nameIndex = cursor.getColumnIndex("name");
        holder.nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.nameTextView.setText(cursor.getString(holder.nameIndex));
    }

    /**
     * Position of the row whose _id is id, or 0 when there is no cursor yet or no row matches.
     */
    public int getItemPositionById(long id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        return 0;
    }

    private class ViewHolder {
        int nameIndex;

        TextView nameTextView;
    }
}
