/*
 * Shows one account: a header with its customer, totals and due status, a single Transactions tab,
 * and an options menu for payments, withdrawals and editing. onCreate reads the account id from
 * the intent and takes the customer id from the stored account. It must do this before showData,
 * which re-reads both records from the local helpers each time it is called. Dialogs opened from
 * the menu report back through the callback methods. These refresh the header and, through the
 * fragment captured in onAttachFragment, the transaction list.
 */
package com.dravevo.android.financemanager.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevo.android.financemanager.BaseViewActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.common.Util;
import com.dravevo.android.financemanager.customer.CustomerViewActivity;
import com.dravevo.android.financemanager.db.AccountHelper;
import com.dravevo.android.financemanager.db.CustomerHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.util.PermissionHelper;
import com.dravevo.android.financemanager.util.Permissions;
import com.dravevo.android.financemanager.ws.model.AccountType;
import com.dravevo.android.financemanager.ws.model.SyncAccountV2;
import com.dravevo.android.financemanager.ws.model.SyncCustomerV2;
import com.dravevo.android.financemanager.ws.model.TransactionV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.Date;

public class AccountViewActivity extends BaseViewActivity implements TransactionDialogFragment.CallbackListener, TransactionFragment.CallbackListener, AccountDialogFragment.CallbackListener {
    public static final String ARG_ID = "ID";

    /**
     * Set by onAttachFragment when the tab creates its fragment and null until then, which is why
     * onTransactionSaveComplete checks it before reloading.
     */
    private TransactionFragment transactionFragment;
    private FragmentTabHost mTabHost;
    /**
     * Account id from the intent's "ID" extra, 0 when the extra is absent; it is passed to the
     * transaction tab and to every dialog opened from the menu.
     */
    private long modelId;
    /**
     * Taken from the stored account in onCreate rather than from the intent; used to load the
     * customer in showData, to open the customer screen and to edit the account.
     */
    private long customerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        modelId = this.getIntent().getLongExtra("ID", 0);

        AccountHelper accountHelper = new AccountHelper(this);
        SyncAccountV2 account = accountHelper.getById(modelId);
        // customerId has to be set here, before showData and the click listener below read it.
        customerId = account.getCustomerId();
        // The title joins the enum constant name with the account number, so type Loan with number
        // 42 gives "Loan a/c #42".
        getSupportActionBar().setTitle(account.getAccountType().name()+" a/c #"+account.getAccountNo());

        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup must come before addTab, since it binds the tab host to this activity's fragment
        // manager and to the container that holds the tab content.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        Bundle argsTransactions = new Bundle();
        // TransactionFragment reads this value under the same key as its accountId and pages that
        // account's transactions with it.
        argsTransactions.putLong("ID", modelId);

        mTabHost.addTab(mTabHost.newTabSpec("Transactions").setIndicator("Transactions"),
                TransactionFragment.class, argsTransactions);

        TextView customerNoTextView = (TextView) findViewById(R.id.customerNoTextView);
        // Tapping the underlined customer number opens the customer screen for this account's
        // customer.
        customerNoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountViewActivity.this, CustomerViewActivity.class);
                intent.putExtra("ID", customerId);
                startActivity(intent);
            }
        });

        showData();
    }
    /**
     * Refills the header from fresh database reads, so it can run again after any save to show the
     * new totals and due status.
     */
    private void showData() {
        AccountHelper accountHelper = new AccountHelper(this);
        SyncAccountV2 account = accountHelper.getById(modelId);

        CustomerHelper customerHelper = new CustomerHelper(this);
        SyncCustomerV2 customer = customerHelper.getById(customerId);

        LinearLayout customerSummaryLayout = (LinearLayout) findViewById(R.id.custmerSummaryLayout);
        TextView customerNoTextView = (TextView) findViewById(R.id.customerNoTextView);
        TextView nameTextView = (TextView) findViewById(R.id.nameTextView);
        TextView groupTextView = (TextView) findViewById(R.id.groupTextView);
        TextView totalLabelTextView = (TextView) findViewById(R.id.totalLabelTextView);
        TextView totalTextView = (TextView) findViewById(R.id.totalTextView);
        TextView paidTextView = (TextView) findViewById(R.id.paidTextView);
        TextView paidLabelTextView = (TextView) findViewById(R.id.paidLabelTextView);
        TextView balanceTextView = (TextView) findViewById(R.id.balanceTextView);
        TextView mobileNoTextView = (TextView) findViewById(R.id.mobileNoTextView);
        TextView dueStatusTextView = (TextView) findViewById(R.id.dueStatusTextView);

        // Only Loan and Pigmy accounts relabel the total and paid rows; any other type keeps the
        // labels from the layout.
        if(account.getAccountType() == AccountType.Loan) {
            totalLabelTextView.setText("LOAN:");
            paidLabelTextView.setText("PAID:");
        } else if(account.getAccountType() == AccountType.Pigmy) {
            totalLabelTextView.setText("DEPOSIT:");
            paidLabelTextView.setText("WITHDRAW:");
        }

        SpannableString content = new SpannableString("Customer #" + customer.getCustomerNo());
        // Underlining the whole text marks the customer number as the link set up in onCreate.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        customerNoTextView.setText(content);

        nameTextView.setText(customer.getName());
        groupTextView.setText("(" + Util.formatDate(account.getOpenDate(), "dd-MMM-yy")+" to "+ Util.formatDate(account.getCloseDate(), "dd-MMM-yy") + ")");

        mobileNoTextView.setText("M: " + customer.getMobileNo());

        totalTextView.setText("" + account.getTotal());
        // Paid is derived as total minus balance, so a total of 10000 with 4000 outstanding shows
        // 6000 paid.
        paidTextView.setText("" + (account.getTotal() - account.getBalance()));
        balanceTextView.setText("" + account.getBalance());

        // Balance above zero uses days until the close date. Days 2 to 7 show "DUE IN n DAYS" and
        // 0 or 1 show "DUE TODAY", both on orange. More than 7 days shows neither text nor colour,
        // and a negative count is overdue on red. A balance of zero or less is green. A re-run
        // first clears what the previous one showed.
        dueStatusTextView.setText("");
        customerSummaryLayout.setBackground(null);
        if(account.getBalance() > 0) {
            long days = Util.getDiffInDays(new Date(), account.getCloseDate());
            if (days >= 0) {
                if (days <= 7) {
                    if (days > 1) {
                        dueStatusTextView.setText("DUE IN " + days + " DAYS");
                    } else {
                        dueStatusTextView.setText("DUE TODAY");
                    }
                    customerSummaryLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.orange));
                }
            } else {
                dueStatusTextView.setText("OVERDUE");
                customerSummaryLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
            }
        } else {
            customerSummaryLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
        }
    }
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The class is compared exactly, so a subclass of TransactionFragment would not be
        // captured.
        if (fragment.getClass() == TransactionFragment.class){
            transactionFragment = (TransactionFragment) fragment;
        }
    }

    @Override
    public void onDelete() {

    }

    /**
     * Only the menu group matching the account type is shown first; then the items the user's
     * role lacks permission for are hidden (setGroupVisible would show them again).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account_view, menu);

        AccountHelper accountHelper = new AccountHelper(this);
        SyncAccountV2 account=accountHelper.getById(modelId);
        if(account.getAccountType() == AccountType.Loan) {
            menu.setGroupVisible(R.id.loan_menu_group, true);
            menu.setGroupVisible(R.id.pigmy_menu_group, false);
        } else if(account.getAccountType() == AccountType.Pigmy) {
            menu.setGroupVisible(R.id.loan_menu_group, false);
            menu.setGroupVisible(R.id.pigmy_menu_group, true);
        }

        // Permissions come from the default user returned by OAuthUtil, and each missing
        // permission hides one menu item.
        UserAuthV2 defaultUser = OAuthUtil.getDefaultUser();
        if (!PermissionHelper.hasRolePermission(defaultUser.getRolePermissions(), Permissions.Account_Update)) {
            MenuItem item = menu.findItem(R.id.action_edit);
            item.setVisible(false);
        }
        if (!PermissionHelper.hasRolePermission(defaultUser.getRolePermissions(), Permissions.Transaction_IssueLoan)) {
            MenuItem item = menu.findItem(R.id.action_issue_loan);
            item.setVisible(false);
        }
        if(!PermissionHelper.hasRolePermission(defaultUser.getRolePermissions(), Permissions.Transaction_WithdrawPigmy)) {
            MenuItem item = menu.findItem(R.id.action_withdraw);
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fm = getSupportFragmentManager();

        // Pay-loan and deposit open the same pay-to-account dialog, and issue-loan and withdraw
        // open the same withdraw dialog; the visible menu group decides which pair the user sees.
        // Every item, handled or not, returns true.
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_pay_loan:
                showPayToAccountDialog(modelId);
                break;
            case R.id.action_issue_loan:
                showWithdrawFromAccountDialog(modelId);
                break;
            case R.id.action_deposit:
                showPayToAccountDialog(modelId);
                break;
            case R.id.action_withdraw:
                showWithdrawFromAccountDialog(modelId);
                break;
            case R.id.action_edit:
                // Edit opens the account dialog with both ids so it acts on this account for its
                // customer; this activity implements that dialog's callback interface below.
                AccountDialogFragment.newInstance(modelId, customerId).show(fm, "New Account");
                break;
        }

        return true;
    }

    /**
     * Both dialog helpers pass only the account id; this activity implements the dialog's callback
     * interface, whose onTransactionSaveComplete refreshes the screen.
     */
    private void showWithdrawFromAccountDialog(long id) {
        FragmentManager fm = getSupportFragmentManager();
        TransactionDialogFragment.newWithdrawFromAccountInstance(id).show(fm, "Withdraw");
    }

    private void showPayToAccountDialog(long id) {
        FragmentManager fm = getSupportFragmentManager();
        TransactionDialogFragment.newPayToAccountInstance(id).show(fm, "Deposit / Pay");
    }

    @Override
    public void onTransactionSelect(TransactionV2 transaction) {

    }

    @Override
    public void onTransactionSaveComplete() {
        // A saved transaction changes both the list and the account totals, so the list restarts
        // from its first page and the header is rebuilt.
        if(transactionFragment != null)
            transactionFragment.reloadData();
        showData();
    }

    @Override
    public void onAccountSaveComplete() {
        // Account edits can change dates and totals, so the header is rebuilt; the transaction
        // list is left as it is.
        showData();
    }

    @Override
    public void onAccountDeleteComplete() {
        // With the account gone this screen has nothing to show, so it closes the way the back
        // button does.
        onBackPressed();
    }
}
