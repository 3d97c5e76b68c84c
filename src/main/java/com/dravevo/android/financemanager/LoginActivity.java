/*
 * Checks the three sign-in fields in order, then runs the login off the UI thread in
 * LoginAsyncTask. The task calls AuthClient and fills a missing tenant id or user name from the
 * typed values. It then saves the user through DbHelper, makes it the default, and calls
 * OAuthUtil.clear(). On success onPostExecute opens SyncDataActivity; on failure it shows the
 * service message in a toast. The inherited progress dialog stays up for the whole request.
 */
package com.dravevo.android.financemanager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dravevo.android.financemanager.client.AuthClient;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.db.DbHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

/**
 * Sign-in screen. A successful login is stored as the only default account, then the first-time
 * sync starts. With IS_ADD_ACCOUNT (from Settings) Back returns; otherwise Back leaves the app.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Intent extra key read in onCreate. When the extra is absent it reads as false, which is the
     * first-login case.
     */
    public static final String ARG_IS_ADD_ACCOUNT = "IS_ADD_ACCOUNT";

    private EditText accountNoEditText;
    private EditText userNameEditText;
    private EditText passwordEditText;
    private boolean isAddAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        isAddAccount = getIntent().getBooleanExtra(ARG_IS_ADD_ACCOUNT, false);
        accountNoEditText = (EditText) findViewById(R.id.accountNoEditText);
        userNameEditText = (EditText) findViewById(R.id.userNameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        Button signInButton = (Button) findViewById(R.id.signInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    /**
     * Nothing on this screen can be deleted; the empty body only satisfies BaseActivity.
     */
    @Override
    public void onDelete() {

    }

    @Override
    public void onBackPressed() {
        // When Settings launched this screen with the extra, a normal Back returns there.
        if (isAddAccount) {
            super.onBackPressed();
        } else {
            // No usable session: the screens below this one must not come back.
            finishAffinity();
        }
    }

    private void signIn() {
        String accountNo = accountNoEditText.getText().toString();
        // Fields are checked top to bottom, and only the first empty one gets the error and focus.
        // A value made only of spaces passes, because isEmpty checks only for null or zero length.
        if (TextUtils.isEmpty(accountNo)) {
            accountNoEditText.setError("required");
            accountNoEditText.requestFocus();
            return;
        }
        String userName = userNameEditText.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            userNameEditText.setError("required");
            userNameEditText.requestFocus();
            return;
        }
        String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError("required");
            passwordEditText.requestFocus();
            return;
        }
        // A new task is created for each attempt, since an AsyncTask instance can run only once.
        new LoginAsyncTask(accountNo, userName, password).execute();
    }

    private class LoginAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private String tenantId;
        private String userName;
        private String password;
        /**
         * Set only when the client throws. It stays null when login returns no user, and
         * onPostExecute then substitutes a generic text.
         */
        private String msg;

        LoginAsyncTask(String tenantId, String userName, String password) {
            this.tenantId = tenantId;
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // The dialog comes from BaseActivity.onCreate. It is made non-cancelable so it cannot
            // be dismissed while the request runs.
            if (progressDialog != null) {
                progressDialog.setMessage(getResources().getString(R.string.msg_processing));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                AuthClient client = new AuthClient(LoginActivity.this);
                // A null result without an exception ends in the generic error toast, and nothing
                // is stored.
                UserAuthV2 user = client.agentLogin(tenantId, userName, password);
                if (user == null) {
                    return false;
                }
                // The stored row is keyed by tenant and user name, so both must be set.
                if (user.getTenantId() == null) {
                    user.setTenantId(tenantId);
                }
                if (user.getUserName() == null) {
                    user.setUserName(userName);
                }
                DbHelper db = new DbHelper(LoginActivity.this);
                // Both writes happen on this background thread, and both finish before
                // onPostExecute moves on to the sync screen.
                db.saveOAuth(user);
                db.setDefaultUser(user);
                OAuthUtil.clear();
                return true;
            } catch (ServiceException e) {
                // The exception's message becomes the toast text.
                msg = e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (!status) {
                if (msg == null) {
                    msg = "Unknown error";
                }
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                // If a SyncDataActivity is already in this task, CLEAR_TOP closes the screens
                // above it. This login screen itself is not finished here.
                Intent i = new Intent(getApplicationContext(), SyncDataActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    }
}
