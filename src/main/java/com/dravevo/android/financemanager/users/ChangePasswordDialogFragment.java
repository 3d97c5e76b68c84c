/*
 * Lets a user change a password by typing the current password and the new one twice, then sends
 * the change to the server and reports back to its host. The view is built in onCreateView and
 * both buttons are wired there. Confirm runs save(), which checks the fields and then opens a
 * Yes/No prompt; only Yes starts SaveAsyncTask. SaveAsyncTask calls UsersClient off the main
 * thread, shows a toast with the result and, on success, calls the host's CallbackListener before
 * closing. The host is found in onAttach, so onAttach must run before any save can finish.
 */
package com.dravevo.android.financemanager.users;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dravevo.android.financemanager.BaseDialogFragment;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.client.UsersClient;
import com.dravevo.android.financemanager.util.AndroidUtil;

public class ChangePasswordDialogFragment extends BaseDialogFragment {
    /**
     * Bundle key under which newInstance stores the user name; onCreateView reads it back from the
     * same key.
     */
    public static final String ARG_USER_NAME = "ARG_USER_NAME";
    private String userName;
    /**
     * Set in onAttach from the host activity or the parent fragment; SaveAsyncTask uses it only
     * after a successful save.
     */
    private CallbackListener mCallback;
    /**
     * Passes the user name through the arguments Bundle rather than a field, so it is still there
     * when the framework recreates the fragment with the no-argument constructor.
     */
    public static ChangePasswordDialogFragment newInstance(String userName) {
        ChangePasswordDialogFragment fragment = new ChangePasswordDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_change_password, container);
        userName = getArguments().getString(ARG_USER_NAME);
        currentPasswordEditText = (EditText)view.findViewById(R.id.currentPasswordEditText);
        newPasswordEditText = (EditText)view.findViewById(R.id.newPasswordEditText);
        confirmNewPasswordEditText = (EditText)view.findViewById(R.id.confirmNewPasswordEditText);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        confirmButton = (Button) view.findViewById(R.id.confirmButton);

        markRequiredFields();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // The title carries the user name, so the user can see whose password is being changed.
        getDialog().setTitle("Change Password: "+userName);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Stretches the dialog to full screen width while its height follows the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With this off, Back and taps outside the dialog do not close it; only Cancel or a
            // successful save dismiss it.
            dialog.setCancelable(false);
        }
    }
    public ChangePasswordDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Looks for the callback on the host activity first and falls back to the parent fragment;
        // it throws only when neither cast works.
        try {
            mCallback = (CallbackListener) context;
        } catch (ClassCastException ex) {
            try {
                mCallback = (CallbackListener)getParentFragment();
            }catch (ClassCastException parentCastException) {
                throw new ClassCastException(context.toString()
                        + " must implement CallbackListener");
            }
        }
    }

    @Override
    public void onDelete() {

    }

    private EditText currentPasswordEditText;
    private EditText newPasswordEditText;
    private EditText confirmNewPasswordEditText;
    private Button cancelButton;
    private Button confirmButton;

    private void markRequiredFields() {
        AndroidUtil.setRequiredField(currentPasswordEditText);
        AndroidUtil.setRequiredField(newPasswordEditText);
        AndroidUtil.setRequiredField(confirmNewPasswordEditText);
    }
    /**
     * The Yes button is the only path that starts the network save; No just closes the prompt and
     * leaves the form open for edits.
     */
    protected void showConfirmPrompt() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.label_confirm);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(R.string.msg_change_password);
        alertDialogBuilder.setPositiveButton(R.string.button_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new SaveAsyncTask().execute();
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.button_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Checks the fields in screen order and stops at the first empty one, marking it and moving
     * focus there. When all three are filled but the new and confirm values differ, for example
     * "abc1" and "abc2", a toast is shown and no prompt opens.
     */
    private void save() {
        String currentPassword = currentPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(currentPassword)) {
            currentPasswordEditText.setError("required");
            currentPasswordEditText.requestFocus();
        } else {
            String newPassword = newPasswordEditText.getText().toString();
            if (TextUtils.isEmpty(newPassword)) {
                newPasswordEditText.setError("required");
                newPasswordEditText.requestFocus();
            } else {
                String confirmNewPassword = confirmNewPasswordEditText.getText().toString();
                if (TextUtils.isEmpty(confirmNewPassword)) {
                    confirmNewPasswordEditText.setError("required");
                    confirmNewPasswordEditText.requestFocus();
                } else {
                    if (!newPassword.equals(confirmNewPassword)) {
                        Toast.makeText(getActivity(),"New Password & Confirm Password should be same",Toast.LENGTH_SHORT).show();
                    } else {
                        showConfirmPrompt();
                    }
                }
            }
        }
    }
    private class SaveAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private String currentPassword;
        private String newPassword;
        private String confirmNewPassword;
        private String msg;

        @Override
        protected void onPreExecute() {
            // The fields are read here, on the main thread, because doInBackground runs on a
            // worker thread and must not touch views.
            currentPassword = currentPasswordEditText.getText().toString();
            newPassword = newPasswordEditText.getText().toString();
            confirmNewPassword = confirmNewPasswordEditText.getText().toString();
            if(progressDialog!=null) {
                progressDialog.setMessage(getResources().getString(R.string.msg_saving));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            UsersClient client = new UsersClient(getActivity());
            try {
                // A false result from the client, or a ServiceException, both end in the failure
                // branch of onPostExecute.
                return client.saveNewPassword(userName,currentPassword, newPassword);
            } catch (ServiceException ex) {
                msg =ex.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (progressDialog!=null)
                progressDialog.dismiss();

            if (status == false) {
                // The fallback text covers a client call that returned false without throwing,
                // which leaves msg unset.
                if (msg==null) msg = "Unknown error";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.msg_password_changed, Toast.LENGTH_SHORT).show();
                // The host is told before the dialog closes; UsersActivity uses this to sign out
                // when the password it changed belongs to the signed-in user.
                mCallback.onSaveNewPasswordComplete();
                dismiss();
            }
        }
    }

    public interface CallbackListener {
        public void onSaveNewPasswordComplete();
    }
}
