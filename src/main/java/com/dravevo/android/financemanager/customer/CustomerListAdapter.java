/*
 * Fills customer list rows from a cursor. newView inflates a row, looks up the cursor's column
 * indexes and the row's text views once, and keeps them in a ViewHolder stored as the view's tag.
 * bindView runs for each row shown, including recycled views, and reads that tag to fill the
 * texts. The cursor must supply the columns customer_no, name, address and mobile_no.
 */
package com.dravevo.android.financemanager.customer;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.common.BaseCursorAdapter;

public class CustomerListAdapter extends BaseCursorAdapter {

    /**
     * Fetched once in each constructor so that newView does not look it up for every row.
     */
    private LayoutInflater mInflater;

    public CustomerListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CustomerListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.customer_row_item, parent, false);
        ViewHolder holder = new ViewHolder();
        // Indexes are taken from the cursor present when the view is created and reused on later
        // binds, so every cursor given to this adapter needs the same column layout.
        holder.idIndex = cursor.getColumnIndex("_id");
        holder.customerNoIndex = cursor.getColumnIndex("customer_no");
        holder.nameIndex = cursor.getColumnIndex("name");
        holder.addressIndex = cursor.getColumnIndex("address");
        holder.mobileNoIndex = cursor.getColumnIndex("mobile_no");

        holder.customerNoTextView = (TextView) view.findViewById(R.id.cardNoTextView);
        holder.nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        holder.addressTextView = (TextView) view.findViewById(R.id.addressTextView);
        holder.mobileNoTextView = (TextView) view.findViewById(R.id.mobileNoTextView);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // A null customer_no shows as "CUSTOMER #null", because Java string concatenation renders
        // null that way.
        holder.customerNoTextView.setText("CUSTOMER #" + cursor.getString(holder.customerNoIndex));
        holder.nameTextView.setText(cursor.getString(holder.nameIndex));
        holder.addressTextView.setText(cursor.getString(holder.addressIndex));
        holder.mobileNoTextView.setText(cursor.getString(holder.mobileNoIndex));
    }

    private class ViewHolder {

        int idIndex;
        int customerNoIndex;
        int nameIndex;
        int addressIndex;
        int mobileNoIndex;

        TextView nameTextView;
        TextView customerNoTextView;
        TextView addressTextView;
        TextView mobileNoTextView;
    }
}
