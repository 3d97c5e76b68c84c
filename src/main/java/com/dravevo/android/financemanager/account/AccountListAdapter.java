/*
 * Fills account list rows from a database cursor. newView inflates the row layout and keeps the
 * column indexes and the row's TextViews in a ViewHolder set as the view's tag. bindView reads
 * that holder back and writes customer, account, date and amount text for the current cursor row.
 * Amount labels depend on whether the account is a Loan or a Pigmy account. Rows with an
 * outstanding balance get a due status and colour based on the days left until the close date.
 */
package com.dravevo.android.financemanager.account;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.util.Log;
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
     * Column indexes are looked up once per inflated row, so every cursor later bound to that row
     * must have the same column layout.
     */
    private class ViewHolder {

        int idIndex;
        int customerNoIndex;
        int nameIndex;
        int accountNoIndex;
        int accountTypeIndex;
        int openDateIndex;
        int closedDateIndex;
        int totalIndex;
        int balanceIndex;


        TextView customerNoTextView;
        TextView nameTextView;
        TextView accountNoTextView;
        TextView openDateCloseDateTextView;
        TextView totalTextView;
        TextView paidTextView;
        TextView balanceTextView;
        TextView dueStatusTextView;
    }

    private LayoutInflater mInflater;

    /**
     * Both constructors pass their arguments to BaseCursorAdapter and take the inflater from the
     * given context.
     */
    public AccountListAdapter(Context context, Cursor c, boolean autoRequery) {

        super(context, c, autoRequery);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public AccountListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Inflated with attachToRoot false, since the list adds the returned row itself.
        View view = mInflater.inflate(R.layout.account_row_item, parent, false);

        ViewHolder holder  = new ViewHolder();

        holder.idIndex = cursor.getColumnIndex("_id");
        holder.customerNoIndex = cursor.getColumnIndex("customer_no");
        holder.nameIndex = cursor.getColumnIndex("name");
        holder.accountNoIndex = cursor.getColumnIndex("account_no");
        holder.accountTypeIndex = cursor.getColumnIndex("account_type");
        holder.openDateIndex = cursor.getColumnIndex("open_date");
        holder.closedDateIndex = cursor.getColumnIndex("close_date");
        holder.totalIndex = cursor.getColumnIndex("total");
        holder.balanceIndex = cursor.getColumnIndex("balance");

        Log.d("COLS_INDEX_SET", "" + holder.openDateIndex);

        holder.customerNoTextView = (TextView)view.findViewById(R.id.customerNoTextView);
        holder.nameTextView = (TextView)view.findViewById(R.id.nameTextView);
        holder.accountNoTextView = (TextView)view.findViewById(R.id.accountNoTextView);
        holder.openDateCloseDateTextView = (TextView)view.findViewById(R.id.openDateCloseDateTextView);
        holder.totalTextView = (TextView)view.findViewById(R.id.totalTextView);
        holder.paidTextView = (TextView)view.findViewById(R.id.paidTextView);
        holder.balanceTextView = (TextView)view.findViewById(R.id.balanceTextView);
        holder.dueStatusTextView = (TextView)view.findViewById(R.id.dueStatusTextView);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder holder = (ViewHolder)view.getTag();

        Log.d("COLS_INDEX", "" + holder.openDateIndex);

        // Open and close dates are stored as millisecond timestamps in long columns.
        Date openDate = new Date(cursor.getLong(holder.openDateIndex));
        Date closeDate = new Date(cursor.getLong(holder.closedDateIndex));
        double total = cursor.getDouble(holder.totalIndex);
        double balance = cursor.getDouble(holder.balanceIndex);
        // valueOf is case-sensitive, so account_type must hold the exact constant name; any other
        // value throws IllegalArgumentException.
        AccountType accountType = AccountType.valueOf(cursor.getString(holder.accountTypeIndex));

        holder.customerNoTextView.setText("Customer #" + cursor.getLong(holder.customerNoIndex));
        holder.nameTextView.setText(cursor.getString(holder.nameIndex));
        holder.accountNoTextView.setText(accountType.name() + " a/c #" + cursor.getString(holder.accountNoIndex));

        holder.openDateCloseDateTextView.setText("(" + Util.formatDate(openDate, "dd-MMM-yyyy")
                + " to " + Util.formatDate(closeDate, "dd-MMM-yyyy") + ")");

        // Paid and withdrawn amounts are derived as total minus balance, e.g. a loan of 10000 with
        // a balance of 2500 shows Paid 7500.
        if (accountType == AccountType.Loan) {
            holder.totalTextView.setText("Loan: " + Util.formatTwoDecimalNumber(total));
            holder.paidTextView.setText("Paid: " + Util.formatTwoDecimalNumber((total - balance)));
        } else if (accountType == AccountType.Pigmy) {
            holder.totalTextView.setText("Deposit: " + Util.formatTwoDecimalNumber(total));
            holder.paidTextView.setText("Withdraw: " + Util.formatTwoDecimalNumber((total - balance)));
        }

        holder.balanceTextView.setText("Rs" + Util.formatTwoDecimalNumber(balance));

        // Rows are recycled, so the previous row's status text and balance colour are cleared first.
        holder.dueStatusTextView.setText("");
        // The paid field's colour is never changed in this method, so copying it gives the balance
        // its default colour back.
        holder.balanceTextView.setTextColor(holder.paidTextView.getTextColors());
        // Only rows that still owe something get a status; a balance of 0 or less keeps the
        // cleared text.
        if (balance > 0) {

            // Counts the days from now to the close date; a negative count is shown as OVERDUE in
            // red.
            long days = Util.getDiffInDays(new Date(), closeDate);
            if (days >= 0) {
                // Within a week, 2 to 7 days reads, e.g., "DUE IN 5 DAYS", and 0 or 1 reads "DUE
                // TODAY", both in orange; beyond 7 days no label is shown.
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
                holder.dueStatusTextView.setText("OVERDUE");
                holder.dueStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.red));
                holder.balanceTextView.setTextColor(ContextCompat.getColor(context, R.color.red));
            }
        }
    }
}
