/*
 * Renders each transaction as a list row and reuses recycled row views through a ViewHolder stored
 * in the view's tag. getView fills in the date, number, purpose, amount, balance, optional
 * particulars and creator text. It then colours the row by transaction type, and for deleted
 * transactions it overrides that with red, struck-through text. Rows are reused, so each branch
 * that changes visibility or paint flags has a matching branch that sets them back.
 */
package com.dravevo.android.financemanager.account;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.common.Util;
import com.dravevo.android.financemanager.ws.model.TransactionType;
import com.dravevo.android.financemanager.ws.model.TransactionV2;

import java.util.ArrayList;

public class TransactionListAdapter extends ArrayAdapter<TransactionV2> {
    private LayoutInflater mInflater;
    public TransactionListAdapter(Context context, ArrayList<TransactionV2> transactions) {
        super(context, R.layout.transaction_row_item, transactions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionV2 model = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag
        // A null convertView means no row can be reused, so one is inflated, its views are looked
        // up once and cached in the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.transaction_row_item, parent, false);

            viewHolder.txDateTextView = (TextView) convertView.findViewById(R.id.txDateTextView);
            viewHolder.amountTextView = (TextView) convertView.findViewById(R.id.amountTextView);
            viewHolder.balanceTextView = (TextView) convertView.findViewById(R.id.balanceTextView);
            viewHolder.txTypeTextView = (TextView) convertView.findViewById(R.id.txTypeTextView);
            viewHolder.particularsTextView = (TextView) convertView.findViewById(R.id.particularsTextView);
            viewHolder.createdByTextView = (TextView) convertView.findViewById(R.id.createdByTextView);
            viewHolder.deletedByTextView = (TextView) convertView.findViewById(R.id.deletedByTextView);
            viewHolder.towardsTextView = (TextView) convertView.findViewById(R.id.towardsTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txDateTextView.setText(Util.formatDate(model.getTransactionDate(), "dd-MMM-yyyy"));
        // txTypeTextView shows the transaction number with a leading '#'.
        viewHolder.txTypeTextView.setText("#"+model.getTransactionNo());
        // The towards enum constant name is shown in capitals.
        viewHolder.towardsTextView.setText(model.getTowards().name().toUpperCase());

        // Credits show the plain amount in green, and debits show it with a '-' prefix in orange,
        // so a debit of 500 reads "-500".
        if(model.getTransactionType() == TransactionType.Cr) {
            viewHolder.amountTextView.setText("" + model.getAmount());
            viewHolder.towardsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            viewHolder.amountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            viewHolder.txDateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            viewHolder.balanceTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        } else if(model.getTransactionType() == TransactionType.Dr) {
            viewHolder.amountTextView.setText("-" + model.getAmount());
            viewHolder.towardsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
            viewHolder.amountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
            viewHolder.txDateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
            viewHolder.balanceTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
        }

        viewHolder.balanceTextView.setText("" + model.getBalance());


        // TextUtils.isEmpty treats null and "" alike, so the particulars view is hidden in both
        // cases and the row shrinks.
        if(!TextUtils.isEmpty(model.getParticulars())) {
            viewHolder.particularsTextView.setVisibility(View.VISIBLE);
            viewHolder.particularsTextView.setText(model.getParticulars());
        } else {
            viewHolder.particularsTextView.setVisibility(View.GONE);
        }

        // The creation time uses a 12-hour clock followed by the AM/PM marker, from the hh:mma
        // pattern.
        viewHolder.createdByTextView.setText("by "+model.getCreatedBy()+" on "+Util.formatDate(model.getCreatedTime(), "dd-MMM-yyyy hh:mma"));

        // This runs after the type colouring, so red replaces green or orange; OR-ing in
        // STRIKE_THRU_TEXT_FLAG keeps the other paint flags.
        if(model.isDeleted()) {
            viewHolder.deletedByTextView.setVisibility(View.VISIBLE);
            viewHolder.deletedByTextView.setText("Deleted by " + model.getDeletedUser() + " on "+Util.formatDate(model.getDeletedTime(), "dd-MMM-yyyy hh:mma"));

            viewHolder.towardsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            viewHolder.amountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            viewHolder.txDateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            viewHolder.balanceTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));

            viewHolder.amountTextView.setPaintFlags(viewHolder.amountTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.txDateTextView.setPaintFlags(viewHolder.txDateTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.balanceTextView.setPaintFlags(viewHolder.balanceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // A recycled view may come from a deleted row, so the deleted line is hidden and the
            // strike flag is masked off again; the type branch above has already reset the colour
            // for credits and debits.
            viewHolder.deletedByTextView.setVisibility(View.GONE);

            viewHolder.amountTextView.setPaintFlags(viewHolder.amountTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            viewHolder.txDateTextView.setPaintFlags(viewHolder.txDateTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            viewHolder.balanceTextView.setPaintFlags(viewHolder.balanceTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        return convertView;
    }

    /**
     * Holds a row's TextViews so a recycled row skips findViewById; there is one instance per
     * inflated row, kept in its tag.
     */
    private class ViewHolder {
        TextView txDateTextView;
        TextView amountTextView;
        TextView balanceTextView;
        TextView txTypeTextView;
        TextView particularsTextView;
        TextView createdByTextView;
        TextView deletedByTextView;
        TextView towardsTextView;
    }
}
