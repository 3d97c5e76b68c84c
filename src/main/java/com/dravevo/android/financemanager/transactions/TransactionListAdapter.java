/*
 * Binds transactions into list rows, pairing each with its account and customer looked up from the
 * local database by the transaction's account id. Credits are drawn green with a plain amount,
 * debits orange with a leading minus, and deleted transactions red with struck-through text. Rows
 * are recycled through a ViewHolder, so every branch sets or clears each visual property it
 * touches to overwrite the state left by the previous item.
 */
package com.dravevo.android.financemanager.transactions;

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
import com.dravevo.android.financemanager.db.AccountHelper;
import com.dravevo.android.financemanager.db.CustomerHelper;
import com.dravevo.android.financemanager.ws.model.SyncAccountV2;
import com.dravevo.android.financemanager.ws.model.SyncCustomerV2;
import com.dravevo.android.financemanager.ws.model.TransactionType;
import com.dravevo.android.financemanager.ws.model.TransactionV2;

import java.util.ArrayList;

/**
 * Transaction List Adapter
 *
 */
public class TransactionListAdapter extends ArrayAdapter<TransactionV2> {

    private LayoutInflater mInflater;


    /**
     * The given list becomes the adapter's backing data and is passed on unchanged.
     */
    public TransactionListAdapter(Context context, ArrayList<TransactionV2> transactions){
        super(context, R.layout.transaction_list_row_item, transactions);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        TransactionV2 model = getItem(position);
        ViewHolder viewHolder;
        // A recycled row brings its holder back through the tag. A new row is inflated and its
        // eleven text views are cached before the tag is set.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.transaction_list_row_item, parent, false);

            viewHolder.customerNoTextView = (TextView) convertView.findViewById(R.id.customerNoTextView);
            viewHolder.accountNoTextView = (TextView) convertView.findViewById(R.id.accountNoTextView);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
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
        // New helpers and two database lookups run on every getView call, on the UI thread. The
        // customer is found through the account's customer id, not through the transaction.
        AccountHelper accountHelper = new AccountHelper(getContext());
        SyncAccountV2 account = accountHelper.getById(model.getAccountId());
        CustomerHelper customerHelper = new CustomerHelper(getContext());
        // The customer lookup is skipped when the account is missing, because its customer id
        // would be unknown.
        SyncCustomerV2 customer = account != null ? customerHelper.getById(account.getCustomerId()) : null;

        // If either record is missing, all three identity fields show "-". The else branch sets
        // the same three, so a reused row never keeps another transaction's customer.
        if(customer == null || account == null){
            viewHolder.customerNoTextView.setText("-");
            viewHolder.accountNoTextView.setText("-");
            viewHolder.nameTextView.setText("-");
        }else{

            viewHolder.customerNoTextView.setText("Customer #" + customer.getCustomerNo());
            // Shows the account type's enum constant name, then " a/c #", then the account number.
            viewHolder.accountNoTextView.setText(account.getAccountType().name()+ " a/c #" + account.getAccountNo());
            viewHolder.nameTextView.setText(customer.getName());
        }

        viewHolder.txDateTextView.setText(Util.formatDate( model.getTransactionDate(), "dd-MMM-yyyy"));
        // Despite its name, this view shows the transaction number prefixed with "#".
        viewHolder.txTypeTextView.setText("#" + model.getTransactionNo());


        // getTowards() must be non-null. Its enum name is shown in upper case.
        viewHolder.towardsTextView.setText(model.getTowards().name().toUpperCase());


        // Set Tx Amount and Type
        if(model.getTransactionType() == TransactionType.Cr){
            // A credit shows the amount as is. The four highlighted views turn green.
            viewHolder.amountTextView.setText( model.getAmount() +"" );

            viewHolder.towardsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            viewHolder.amountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            viewHolder.txDateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            viewHolder.balanceTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));

        }else if(model.getTransactionType() == TransactionType.Dr){

            // A debit gets a leading minus, so an amount of 250 reads "-250". The same four views
            // turn orange.
            viewHolder.amountTextView.setText( "-" +model.getAmount() +"" );

            viewHolder.towardsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
            viewHolder.amountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
            viewHolder.txDateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
            viewHolder.balanceTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
        }

        viewHolder.balanceTextView.setText(model.getBalance()+ "");

        // TextUtils.isEmpty is true for both null and "", so particulars appear only when there is
        // text. GONE also removes the space the view would take up.
        if(!TextUtils.isEmpty(model.getParticulars())){
            viewHolder.particularsTextView.setVisibility(View.VISIBLE);
            viewHolder.particularsTextView.setText(model.getParticulars());
        }else{
            viewHolder.particularsTextView.setVisibility(View.GONE);
        }


        // The creation time is formatted as day, short month and year, then 12-hour clock time
        // followed by the AM/PM marker.
        viewHolder.createdByTextView.setText("by " + model.getCreatedBy() + " on " + Util.formatDate(model.getCreatedTime(), "dd-MMM-yyyy hh:mma"));

        // if deleted
        if(model.isDeleted()){
            // This runs after the credit and debit colours are set, so red replaces green or
            // orange for deleted transactions. The order of these steps matters.
            viewHolder.deletedByTextView.setVisibility(View.VISIBLE);
            viewHolder.deletedByTextView.setText("Deleted by " + model.getDeletedUser() + " on " + Util.formatDate(model.getDeletedTime(), "dd-MMM-yyyy hh:mma"));

            viewHolder.towardsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            viewHolder.amountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            viewHolder.txDateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            viewHolder.balanceTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));


            // paint line through
            viewHolder.amountTextView.setPaintFlags( viewHolder.amountTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // OR-ing the flag adds the strike-through and keeps the paint's other flags, such as
            // anti-aliasing.
            viewHolder.txDateTextView.setPaintFlags( viewHolder.txDateTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.balanceTextView.setPaintFlags( viewHolder.balanceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        }else{
            // A reused row may have been drawn for a deleted transaction. The deleted line is
            // therefore hidden and the strike-through is cleared again below.
            viewHolder.deletedByTextView.setVisibility(View.GONE);


            // remove line through
            viewHolder.amountTextView.setPaintFlags( viewHolder.amountTextView.getPaintFlags() & ~ Paint.STRIKE_THRU_TEXT_FLAG);
            // AND-ing with the inverted flag removes only the strike-through bit and leaves the
            // other paint flags unchanged.
            viewHolder.txDateTextView.setPaintFlags( viewHolder.txDateTextView.getPaintFlags() & ~ Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.balanceTextView.setPaintFlags( viewHolder.balanceTextView.getPaintFlags() & ~ Paint.STRIKE_THRU_TEXT_FLAG);

        }
        return convertView;
    }

    /**
     * Caches the eleven text views of one inflated row. Every binding sets all of them so that
     * reused rows show no stale values.
     */
    private class ViewHolder {
        TextView customerNoTextView;
        TextView accountNoTextView;
        TextView nameTextView;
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
