/*
 * Renders each row of a customer's account list from a cursor, with the type and number, the
 * open-to-close date range, the total and paid (or deposited and withdrawn) amounts, the balance
 * and a due status. newView inflates a row once and caches both column indexes and child views in
 * a ViewHolder kept as the view's tag. bindView then reads that tag to fill in a row, which may be
 * a recycled one. Only rows with a positive balance get a due status and a coloured balance.
 */
package com.dravevo.android.financemanager.customer;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.common.BaseCursorAdapter;
import com.dravevo.android.financemanager.common.Util;
import com.dravevo.android.financemanager.ws.model.AccountType;

import java.util.Date;

public class AccountListAdapter extends BaseCursorAdapter {

    /**
     * Fetched once in each constructor and reused by newView for every row it inflates.
     */
    private LayoutInflater mInflater;

    public AccountListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
    }

    public AccountListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Column indexes are looked up from the cursor seen when the row is first inflated and then
     * reused whenever the view is recycled, so every cursor bound later must have the same
     * columns; getColumnIndex gives -1 for a column that is absent.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.customer_stb_row_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.idIndex = cursor.getColumnIndex("_id");
        viewHolder.accountNoIndex =  cursor.getColumnIndex("account_no");
        viewHolder.accountTypeIndex = cursor.getColumnIndex("account_type");
        viewHolder.openDateIndex = cursor.getColumnIndex("open_date");
        viewHolder.closedDateIndex = cursor.getColumnIndex("close_date");
        viewHolder.totalIndex = cursor.getColumnIndex("total");
        viewHolder.balanceIndex = cursor.getColumnIndex("balance");
        viewHolder.accountNoTextView = (TextView) view.findViewById(R.id.accountNoTextView);
        viewHolder.openDateCloseDateTextView = (TextView) view.findViewById(R.id.openDateCloseDateTextView);
        viewHolder.totalTextView = (TextView) view.findViewById(R.id.totalTextView);
        viewHolder.paidTextView = (TextView) view.findViewById(R.id.paidTextView);
        viewHolder.balanceTextView = (TextView) view.findViewById(R.id.balanceTextView);
        viewHolder.dueStatusTextView = (TextView) view.findViewById(R.id.dueStatusTextView);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Fills a row, new or recycled, from the cursor's current position using the indexes and views
     * that newView cached in the tag.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder)view.getTag();

        // Both dates are stored as epoch milliseconds in long columns.
        Date openDate = new Date(cursor.getLong(holder.openDateIndex));
        Date closeDate = new Date(cursor.getLong(holder.closedDateIndex));
        double total = cursor.getDouble(holder.totalIndex);
        double balance = cursor.getDouble(holder.balanceIndex);
        // Enum valueOf throws IllegalArgumentException if the stored text does not exactly match a
        // constant name.
        AccountType accountType = AccountType.valueOf(cursor.getString(holder.accountTypeIndex));
        holder.accountNoTextView.setText(accountType.name() + " a/c #" + cursor.getString(holder.accountNoIndex));
        holder.openDateCloseDateTextView.setText("(" + Util.formatDate(openDate, "dd-MMM-yyyy") + " to " + Util.formatDate(closeDate, "dd-MMM-yyyy") + ")");
        // The second amount is derived as total minus balance, so a loan of 10000 with 2500 left
        // shows "Paid: " followed by the formatted 7500.
        if (accountType == AccountType.Loan) {
            holder.totalTextView.setText("Loan: " + Util.formatTwoDecimalNumber(total));
            holder.paidTextView.setText("Paid: " + Util.formatTwoDecimalNumber(total - balance));
        } else if (accountType == AccountType.Pigmy) {
            holder.totalTextView.setText("Deposit: " + Util.formatTwoDecimalNumber(total));
            holder.paidTextView.setText("Withdraw: " + Util.formatTwoDecimalNumber(total - balance));
        }
        holder.balanceTextView.setText("Rs" + Util.formatTwoDecimalNumber(balance));
        // Views are recycled, so the status and balance colour left by an earlier row are cleared
        // before they are recomputed.
        holder.dueStatusTextView.setText("");
        // The paid view's text colour is never changed here, so it serves as the default colour to
        // restore.
        holder.balanceTextView.setTextColor(holder.paidTextView.getTextColors());
        // A zero or negative balance skips the block, so such rows keep the empty status and
        // default balance colour.
        if (balance > 0) {
            long days = Util.getDiffInDays(new Date(), closeDate);
            // Traced: days = 5 gives "DUE IN 5 DAYS" in orange, days = 1 or 0 gives "DUE TODAY",
            // days = 8 or more sets no status, and any negative value takes the overdue branch
            // below.
            if (days >= 0) {
                // Due
                if (days <= 7) {
                    if (days > 1) {
                        holder.dueStatusTextView.setText("DUE IN " + days + " DAYS");
                    } else {
                        holder.dueStatusTextView.setText("DUE TODAY");
                    }
                    holder.dueStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.orange));
                    holder.balanceTextView.setTextColor(ContextCompat.getColor(context, R.color.orange));
                }
            } else {
                // Overdue
                holder.dueStatusTextView.setText("OVERDUE");
                holder.dueStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.red));
                holder.balanceTextView.setTextColor(ContextCompat.getColor(context, R.color.red));
            }
        }
    }

    /**
     * Per-row cache attached with setTag, so bindView skips repeated getColumnIndex and
     * findViewById calls for each bind.
     */
    private class ViewHolder {
        int idIndex;
        int accountNoIndex;
        int accountTypeIndex;
        int openDateIndex;
        int closedDateIndex;
        int totalIndex;
        int balanceIndex;
        TextView accountNoTextView;
        TextView openDateCloseDateTextView;
        TextView totalTextView;
        TextView paidTextView;
        TextView balanceTextView;
        TextView dueStatusTextView;
    }
}
