/*
 * Binds one user's transaction summary into each row of a list: deposit and withdrawal counts and
 * totals, plus the balance. Rows are inflated once and then reused, with a ViewHolder stored in
 * the row's tag so each binding skips the view lookups.
 */
package com.dravevo.android.financemanager.summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.ws.model.UserTransactionSummaryV2;

import java.util.ArrayList;

/**
 * Summary List Adapter
 *
 */
public class SummaryListAdapter extends ArrayAdapter<UserTransactionSummaryV2> {

    private LayoutInflater mInflater;


    /**
     * ArrayAdapter keeps the given list as its backing data, so changes made later through this
     * adapter also change that list.
     */
    public SummaryListAdapter(Context context, ArrayList<UserTransactionSummaryV2> summaries){
        super(context, R.layout.summary_row_item, summaries);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        UserTransactionSummaryV2 model = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder is
        // built. Otherwise the holder saved in the tag is reused, and every field below must be
        // set again to overwrite the earlier item.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // attachToRoot is false because the list view adds the returned row to the parent
            // itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.summary_row_item, parent, false);

            viewHolder.userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);

            viewHolder.noOfDepositsTextView = (TextView) convertView.findViewById(R.id.noOfDepositsTextView);
            viewHolder.depositTextView = (TextView) convertView.findViewById(R.id.depositTextView);
            viewHolder.noOfWithdrawsTextView = (TextView) convertView.findViewById(R.id.noOfWithdrawsTextView);
            viewHolder.withdrawsTextView = (TextView) convertView.findViewById(R.id.withdrawTextView);
            viewHolder.balanceTextView = (TextView) convertView.findViewById(R.id.balanceTextView);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getUser() must not be null here, or binding the row throws.
        viewHolder.userNameTextView.setText(model.getUser().getUserName());
        viewHolder.nameTextView.setText(model.getUser().getName());

        // Appending "" turns the number into text, because setText(int) would treat the value as a
        // string resource id.
        viewHolder.noOfDepositsTextView.setText(model.getNoOfDeposits() +"");
        viewHolder.depositTextView.setText(model.getDeposit() +"");
        viewHolder.noOfWithdrawsTextView.setText(model.getNoOfWithdraws() +"");
        viewHolder.withdrawsTextView.setText(model.getWithdraw() +"");
        viewHolder.balanceTextView.setText(model.getBalance()+ "");

        return convertView;
    }

    /**
     * Caches the seven text views of one inflated row so that reused rows skip findViewById.
     */
    private class ViewHolder {
        TextView userNameTextView;
        TextView nameTextView;

        TextView noOfDepositsTextView;
        TextView depositTextView;

        TextView noOfWithdrawsTextView;
        TextView withdrawsTextView;

        TextView balanceTextView;
    }

}
