/*
 * Shows the transaction list screen: sets up the toolbar with an up arrow, creates
 * TransactionListFragment on first creation with the launching intent's extras as its arguments,
 * and treats the up arrow as back. Transaction selections reported by the fragment are accepted
 * and ignored.
 */
package com.dravevo.android.financemanager.transactions;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.ws.model.TransactionV2;

/**
 * Hosts TransactionListFragment. The extras (ARG_USER_ID, ARG_FROM_DATE, ARG_TO_DATE,
 * ARG_DATE_RANGE_TYPE) become the fragment's arguments; without them it lists today's transactions.
 */
public class TransactionListActivity extends AppCompatActivity implements TransactionListFragment.CallbackListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Skipped on recreation because the fragment manager restores the existing fragment along
        // with its arguments.
        if (savedInstanceState == null) {
            TransactionListFragment fragment = new TransactionListFragment();
            // Passes the extras through unchanged; when the intent carries no extras, getExtras()
            // returns null and the fragment gets null arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts exactly like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTransactionSelect(TransactionV2 transaction) {

    }
}
