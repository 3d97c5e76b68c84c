/*
 * Saves and restores list sort choices and filter options in two private preference files, one for
 * account settings and one for customer settings. Enum choices are stored by name() and read back
 * with valueOf. A missing or unknown name falls back to a default, or to the model's own value.
 * Every save writes synchronously with commit and ignores its result.
 */
package com.dravevo.android.financemanager.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravevo.android.financemanager.account.AccountFilterOptions;
import com.dravevo.android.financemanager.account.AccountSort;
import com.dravevo.android.financemanager.account.DueOption;
import com.dravevo.android.financemanager.constants.Constants;
import com.dravevo.android.financemanager.customer.CustomerFilterOptions;
import com.dravevo.android.financemanager.customer.CustomerSort;

public class SharedPreferenceHelper {
    /**
     * Every method opens its preference file through this context on each call.
     */
    private Context context;

    public SharedPreferenceHelper(Context context) {
        this.context = context;
    }

    /**
     * Stores the constant's name, so renaming a constant makes the saved sort unreadable and
     * getAccountSort falls back to its default.
     */
    public void saveAccountSort(AccountSort model) {
        SharedPreferences sharedPref = context.getSharedPreferences(Constants.SHARED_PREF_ACCOUNT_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(Constants.ACC_SORT,model.name());
        editor.commit();
    }

    public AccountSort getAccountSort() {
        SharedPreferences sharedPref = context.getSharedPreferences(Constants.SHARED_PREF_ACCOUNT_SETTINGS, Context.MODE_PRIVATE);

        String accountSortStr = sharedPref.getString(Constants.ACC_SORT, null);
        // valueOf throws IllegalArgumentException for an unknown name. It is swallowed here, and
        // the default below is returned.
        if( accountSortStr != null) {
            try {
                return AccountSort.valueOf(accountSortStr);
            } catch (Exception e) {

            }
        }
        return AccountSort.CustomerNo_Asc;
    }

    public void saveAccountFilterOptions(AccountFilterOptions model) {
        SharedPreferences sharedPref = context.getSharedPreferences(Constants.SHARED_PREF_ACCOUNT_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // getDueOption().name() throws NullPointerException when no due option is set, and then
        // nothing is committed.
        editor.putLong(Constants.ACC_FILTER_BALANCE, model.getBalance());
        editor.putBoolean(Constants.ACC_FILTER_APPLY_BALANCE_FILTER, model.isApplyBalanceFilter());
        editor.putString(Constants.ACC_FILTER_ACCOUNT_TYPE, model.getAccountType());
        editor.putLong(Constants.ACC_FILTER_CUSTOMER_GROUP, model.getGroupId());
        editor.putString(Constants.ACC_FILTER_DUE_OPTION, model.getDueOption().name());

        editor.commit();
    }

    public AccountFilterOptions getAccountFilterOptions( ) {
        AccountFilterOptions model = new AccountFilterOptions();

        SharedPreferences sharedPref = context.getSharedPreferences(Constants.SHARED_PREF_ACCOUNT_SETTINGS, Context.MODE_PRIVATE);
        String accountType = sharedPref.getString(Constants.ACC_FILTER_ACCOUNT_TYPE, null);
        // The account type marks that options were saved. Without it, the returned model keeps
        // every AccountFilterOptions default.
        if( accountType != null) {

            boolean applyBalanceFilter = sharedPref.getBoolean(Constants.ACC_FILTER_APPLY_BALANCE_FILTER, false);
            model.setApplyBalanceFilter(applyBalanceFilter);

            // Missing numeric values read as 0.
            long balance = sharedPref.getLong(Constants.ACC_FILTER_BALANCE, 0);
            model.setBalance(balance);

            long groupId = sharedPref.getLong(Constants.ACC_FILTER_CUSTOMER_GROUP, 0);
            model.setGroupId(groupId);

            String dueOptionStr = sharedPref.getString(Constants.ACC_FILTER_DUE_OPTION, null);
            try {
                // valueOf(null) throws NullPointerException and an unknown name throws
                // IllegalArgumentException. Both are swallowed, leaving the model's default due
                // option.
                DueOption dueOption = DueOption.valueOf(dueOptionStr);
                model.setDueOption(dueOption);
            } catch (Exception e) {

            }

            model.setAccountType(accountType);
        }
        return model;
    }


    public void saveCustomerSort(CustomerSort model) {
        SharedPreferences sharedPref = context.getSharedPreferences(Constants.SHARED_PREF_CUSTOMER_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(Constants.CUSTOMER_SORT, model.name());
        editor.commit();
    }

    /**
     * Mirrors getAccountSort, using the customer settings file and key.
     */
    public CustomerSort getCustomerSort() {
        SharedPreferences sharedPref = context.getSharedPreferences(Constants.SHARED_PREF_CUSTOMER_SETTINGS, Context.MODE_PRIVATE);

        String sortStr = sharedPref.getString(Constants.CUSTOMER_SORT, null);
        if( sortStr != null) {
            try {
                return CustomerSort.valueOf(sortStr);
            } catch (Exception e) {

            }
        }
        return CustomerSort.CustomerNo_Asc;
    }

    /**
     * Only the group id is persisted for customer filters.
     */
    public void saveCustomerFilterOptions(CustomerFilterOptions model) {
        SharedPreferences sharedPref = context.getSharedPreferences(Constants.SHARED_PREF_CUSTOMER_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putLong(Constants.CUSTOMER_FILTER_CUSTOMER_GROUP, model.getGroupId());

        editor.commit();
    }

    public CustomerFilterOptions getCustomerFilterOptions( ) {
        CustomerFilterOptions model = new CustomerFilterOptions();

        SharedPreferences sharedPref = context.getSharedPreferences(Constants.SHARED_PREF_CUSTOMER_SETTINGS, Context.MODE_PRIVATE);
        // Gives 0 when no group was ever saved. Unlike the account filters, there is no marker
        // check here.
        long groupId = sharedPref.getLong(Constants.CUSTOMER_FILTER_CUSTOMER_GROUP, 0);
        model.setGroupId(groupId);
        return model;
    }

}
