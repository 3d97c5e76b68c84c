/*
 * Shows one customer, whose id comes from the "ID" intent extra. The screen has a header with the
 * customer number, name, group, mobile number, and loan and pigmy balances, plus Accounts and
 * Details tabs that each receive the id. The activity is the callback target for the account list
 * and for the account and transaction dialogs. After each save or delete it restarts the account
 * list's loader and redraws the header. The add-account and edit menu items are hidden when the
 * default user lacks the matching permission.
 */
package com.dravevo.android.financemanager.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevo.android.financemanager.BaseViewActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.account.AccountDialogFragment;
import com.dravevo.android.financemanager.account.AccountViewActivity;
import com.dravevo.android.financemanager.account.TransactionDialogFragment;
import com.dravevo.android.financemanager.db.AccountHelper;
import com.dravevo.android.financemanager.db.CustomerHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.util.PermissionHelper;
import com.dravevo.android.financemanager.util.Permissions;
import com.dravevo.android.financemanager.ws.model.AccountType;
import com.dravevo.android.financemanager.ws.model.SyncCustomerV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

public class CustomerViewActivity extends BaseViewActivity implements AccountFragment.CallbackListener, TransactionDialogFragment.CallbackListener, AccountDialogFragment.CallbackListener {

    /**
     * Used as the key for the incoming extra and for each tab's arguments; the literal "ID" used
     * in outgoing intents matches it.
     */
    public static final String ARG_ID = "ID";

    private long modelId;
    private FragmentTabHost mTabHost;

    /**
     * Set in onAttachFragment once the Accounts tab attaches, and null until then, which is why
     * each callback checks it.
     */
    private AccountFragment accountFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Defaults to 0 when the extra is absent.
        this.modelId = getIntent().getLongExtra(ARG_ID, 0);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        Bundle argsAccounts = new Bundle();
        argsAccounts.putLong(ARG_ID, modelId);
        mTabHost.addTab(mTabHost.newTabSpec("Accounts").setIndicator("Accounts"),
                AccountFragment.class, argsAccounts);

        Bundle argsDetails = new Bundle();
        argsDetails.putLong(ARG_ID, modelId);
        mTabHost.addTab(mTabHost.newTabSpec("details").setIndicator("Details"),
                CustomerDetailsFragment.class, argsDetails);
    }

    // The header is read again on every return, so an edit made on the edit screen shows.
    @Override
    protected void onResume() {
        super.onResume();
        showData();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Compares exact classes, so a subclass of either fragment would not match. The details
        // tab is refreshed each time it attaches.
        if (fragment.getClass() == CustomerDetailsFragment.class) {
            CustomerDetailsFragment detailsFragment = (CustomerDetailsFragment)fragment;
            detailsFragment.updateData();
        } else if(fragment.getClass() == AccountFragment.class) {
            accountFragment = (AccountFragment) fragment;
        }
    }

    /**
     * Rereads the customer and both balances on every call so the header reflects the latest data.
     * getById's result is used without a null check, so modelId must identify a stored customer.
     * Example: a loan balance of 1500 shows as "Loan: Rs1500".
     */
    private void showData() {
        CustomerHelper helper = new CustomerHelper(this);
        SyncCustomerV2 customer = helper.getById(this.modelId);

        AccountHelper accountHelper = new AccountHelper(this);
        long loanBalance = accountHelper.getBalance(AccountType.Loan, this.modelId);
        long pigmyBalance = accountHelper.getBalance(AccountType.Pigmy, this.modelId);

        LinearLayout layout = (LinearLayout) findViewById(R.id.custmerSummaryLayout);
        TextView customerNoTextView = (TextView)findViewById(R.id.customerNoTextView);
        TextView nameTextView = (TextView)findViewById(R.id.nameTextView);
        TextView groupTextView = (TextView)findViewById(R.id.groupTextView);
        TextView loanBalanceTextView = (TextView)findViewById(R.id.loanBalanceTextView);
        TextView pigmyBalanceTextView = (TextView)findViewById(R.id.pigmyBalanceTextView);
        TextView mobileNoTextView = (TextView)findViewById(R.id.mobileNoTextView);

        customerNoTextView.setText("Customer #" + customer.getCustomerNo());
        nameTextView.setText(customer.getName());
        groupTextView.setText("Group: " + customer.getCustomerGroup());
        mobileNoTextView.setText("M: " + customer.getMobileNo());

        loanBalanceTextView.setText(AccountType.Loan.name() + ": Rs" + loanBalance);
        pigmyBalanceTextView.setText(AccountType.Pigmy.name() + ": Rs" + pigmyBalance);
    }

    @Override
    public void onDelete() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_customer_view, menu);

        // Assumes a default user is present, since its permissions are read without a null check.
        UserAuthV2 defaultUser = OAuthUtil.getDefaultUser();
        if (!PermissionHelper.hasRolePermission(defaultUser.getRolePermissions(), Permissions.Account_Create)) {
            MenuItem item = menu.findItem(R.id.action_add_account);
            item.setVisible(false);
        }

        if (!PermissionHelper.hasRolePermission(defaultUser.getRolePermissions(), Permissions.Customer_Update)) {
            MenuItem item = menu.findItem(R.id.action_edit);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, including ids not handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_edit:
                Intent customerIntent = new Intent(this, CustomerActivity.class);
                customerIntent.putExtra("ID", this.modelId);
                startActivity(customerIntent);
                break;
            case R.id.action_add_account:
                FragmentManager fm = getSupportFragmentManager();
                // Passes 0 as the account id for a new account, whereas onAccountEdit passes an
                // existing id; both pass this customer's id.
                AccountDialogFragment.newInstance(0, this.modelId).show(fm, "New Account");
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onAccountDeposit(long itemId) {
        FragmentManager fm = getSupportFragmentManager();
        TransactionDialogFragment.newPayToAccountInstance(itemId).show(fm, "Deposit");
    }

    @Override
    public void onAccountWithdraw(long itemId) {
        FragmentManager fm = getSupportFragmentManager();
        TransactionDialogFragment.newWithdrawFromAccountInstance(itemId).show(fm, "Deposit");
    }

    @Override
    public void onAccountView(long itemId) {
        Intent intent = new Intent(this, AccountViewActivity.class);
        intent.putExtra("ID", itemId);
        startActivity(intent);
    }

    @Override
    public void onAccountEdit(long itemId) {
        FragmentManager fm = getSupportFragmentManager();
        AccountDialogFragment.newInstance(itemId, this.modelId).show(fm, "New Account");
    }

    @Override
    public void onTransactionSaveComplete() {
        // The Accounts tab may not have attached yet, so the reload is skipped when no fragment
        // has been captured.
        if(this.accountFragment != null) {
            this.accountFragment.restartLoader();
        }
        // A transaction changes balances, so the header is rebuilt as well.
        showData();
    }

    @Override
    public void onAccountSaveComplete() {
        // Same refresh as after a transaction: reload the account list, then the header.
        if(this.accountFragment != null) {
            this.accountFragment.restartLoader();
        }
        showData();
    }

    @Override
    public void onAccountDeleteComplete() {
        // A deleted account drops out of both the list and the balance totals, so both are
        // refreshed.
        if(this.accountFragment != null) {
            this.accountFragment.restartLoader();
        }
        showData();
    }
}
