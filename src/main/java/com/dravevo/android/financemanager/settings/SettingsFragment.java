/*
 * Builds the settings screen from a preference resource and wires six preference keys to actions:
 * printer reset, printer pairing, password change, adding an account, sign-out and about. Printer
 * reset and sign-out run as AsyncTasks that share the one ProgressDialog field, which is created
 * in onCreatePreferences, so those tasks rely on the preferences having been built first. Sign-out
 * starts either from a confirmation prompt or, with no prompt, after the change-password dialog
 * reports a saved password. It removes the default account's stored login, makes another stored
 * account the default if one exists, closes the print service and returns to LoginActivity.
 */
package com.dravevo.android.financemanager.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.Toast;

import com.dravevo.android.financemanager.AboutUsActivity;
import com.dravevo.android.financemanager.LoginActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.client.AuthClient;
import com.dravevo.android.financemanager.common.printer.PrinterHelper;
import com.dravevo.android.financemanager.db.DbHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.pairprinter.DeviceActivity;
import com.dravevo.android.financemanager.users.ChangePasswordDialogFragment;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.List;

/**
 * Implementing ChangePasswordDialogFragment.CallbackListener gives the password dialog a callback
 * target for onSaveNewPasswordComplete; the dialog is shown on this fragment's child fragment
 * manager.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements ChangePasswordDialogFragment.CallbackListener {
    private OnFragmentInteractionListener mListener;
    /**
     * One dialog reused by both background tasks; each task sets its own title and message in
     * onPreExecute before showing it, and dismisses it in onPostExecute.
     */
    private ProgressDialog progressDialog;

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.activity_setting_sms);

        // Created once per preference build and shared by both tasks, which call show on it
        // without a null check.
        progressDialog = new ProgressDialog(getActivity());
        // Each key must exist in the inflated resource, because findPreference returns null for an
        // unknown key and the listeners below are attached without checks.
        Preference printerReset = findPreference("printer_reset");
        Preference printerSettings = findPreference("printer_settings");
        Preference changePassword = findPreference("change_password");
        Preference addAccount = findPreference("add_account");
        Preference signOut = findPreference("sign_out");
        Preference aboutUs = findPreference("about_us");

        // Returning true from each listener marks the click as handled, so the preference's
        // default click handling does not run.
        printerReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new PrinterDisconnectAsyncTask().execute();
                return true;
            }
        });
        printerSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), DeviceActivity.class);
                startActivity(intent);
                return true;
            }
        });
        changePassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showChangePasswordDialog();
                return true;
            }
        });
        addAccount.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // OAuthUtil is cleared before LoginActivity starts with the IS_ADD_ACCOUNT flag.
                OAuthUtil.clear();

                Intent addAccountIntent = new Intent(getActivity(), com.dravevo.android.financemanager.LoginActivity.class);
                addAccountIntent.putExtra("IS_ADD_ACCOUNT", true);
                startActivity(addAccountIntent);
                return true;
            }
        });
        signOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showSignOutConfirmPrompt();
                return true;
            }
        });
        aboutUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; attaching to any other
     * context throws a RuntimeException that names that context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * getDefaultUser must return a user here, because its name is read for the dialog without a
     * null check; the dialog goes on the child fragment manager under the tag Change Password.
     */
    private void showChangePasswordDialog() {
        UserAuthV2 userAuth = OAuthUtil.getDefaultUser();
        FragmentManager fm = getChildFragmentManager();
        ChangePasswordDialogFragment dialog = ChangePasswordDialogFragment.newInstance(userAuth.getUserName());
        dialog.show(fm, "Change Password");
    }

    /**
     * Cancelable prompt: Yes starts SignOutAsyncTask, while No or back only closes it and leaves
     * the account signed in.
     */
    private void showSignOutConfirmPrompt() {
        AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                getActivity());
        // set title
        alertDialogBuilder.setTitle(R.string.label_sign_out);
        // set dialog message
        alertDialogBuilder
                .setCancelable(true)
                .setMessage(R.string.msg_sign_out)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new SignOutAsyncTask().execute();
                    }
                })
                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * A saved password leads straight into the same sign-out task as the prompt's Yes button, with
     * no confirmation, so the user ends up at the login screen again.
     */
    @Override
    public void onSaveNewPasswordComplete() {
        new SignOutAsyncTask().execute();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Closes the print service off the main thread while a non-cancelable progress dialog covers
     * the screen, then reports the outcome in a toast.
     */
    private class PrinterDisconnectAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private String msg;

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle("Disconnect Printer");
            progressDialog.setMessage("Disconnecting, please wait...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean status;
            try {
                // Any exception from closePrintService becomes a false result, and its message is
                // kept for onPostExecute; nothing is rethrown.
                PrinterHelper.closePrintService();
                status = true;
            } catch (Exception e) {
                msg = e.getMessage();
                status = false;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A false or null result shows the saved message, or Unknown Error when the exception
            // carried no message, since getMessage can return null.
            if (status == null || !status){
                if (msg == null) {
                    msg = "Unknown Error";
                }

                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Printer disconnected & released resources", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Signs out the default account: it removes that account's stored login, promotes another
     * stored account, closes the print service, then opens LoginActivity.
     */
    private class SignOutAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private String msg;

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle("Sign In");
            progressDialog.setMessage("Processing, please wait...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            new AuthClient(getActivity());

            boolean status;
            try {
                // If no default user is returned, reading the tenant id throws, which lands in the
                // catch before any deletion happens.
                UserAuthV2 oAuth = OAuthUtil.getDefaultUser();

                DbHelper db = new DbHelper(getActivity());
                db.deleteOAuth(oAuth.getTenantId());
                OAuthUtil.clear();

                // If other logins remain, the first one in the stored list becomes the default.
                // For example, with accounts A (default) and B stored, A is deleted and B is made
                // default. With none left, no default is set.
                List<UserAuthV2> list = db.getOAuthList();
                if (list != null && list.size() > 0) {
                    db.setDefaultUser(list.get(0));
                }
                // The print service is closed last, so a failure here comes after the account is
                // already removed, yet it still reports an error and the user stays on this
                // screen.
                PrinterHelper.closePrintService();
                status = true;
            } catch (Exception e) {
                msg = e.getMessage();
                status = false;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // On failure the user stays in settings and sees a toast; on success LoginActivity
            // opens with FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities above an existing
            // LoginActivity in the task.
            if (status == null || !status){
                if (msg == null) {
                    msg = "Unknown Error";
                }

                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            } else {
                Intent cleanIntent = new Intent(getActivity(), com.dravevo.android.financemanager.LoginActivity.class);
                cleanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(cleanIntent);
            }
        }
    }
}
