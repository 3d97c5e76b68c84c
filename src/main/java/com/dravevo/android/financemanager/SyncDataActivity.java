/*
 * Shows a non-cancellable progress dialog while a background task runs SyncService.syncFirstTime
 * for the default user. On success it opens MainActivity; on failure it shows the error in a toast
 * and stays on this screen. The back key is swallowed, so the user cannot leave while the task
 * runs.
 */
package com.dravevo.android.financemanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dravevo.android.financemanager.client.SyncService;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

public class SyncDataActivity extends AppCompatActivity {

    protected ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_data);
        progressDialog = new ProgressDialog(this);
        new SyncDataAsyncTask().execute();
    }

    @Override
    public void onBackPressed() {
        // Disabled the back button
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the activity is torn down keeps it from outliving its
        // window.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    private class SyncDataAsyncTask extends AsyncTask<Void, Void, String> {
        private String msg;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading company data...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            super.onPreExecute();
        }

        /**
         * Returns "success" only when the sync call completes without throwing. A missing default
         * user sets a readable message and returns null, and any exception stores its message,
         * which onPostExecute shows.
         */
        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
                if (oAuth == null) {
                    this.msg = "Credentials expired; Please try loggin in again";
                    return null;
                }
                SyncService syncService = new SyncService(SyncDataActivity.this, oAuth);
                syncService.syncFirstTime();
                res = "success";

            } catch (Exception e) {
                this.msg = e.getMessage();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null) progressDialog.dismiss();
            if (result == null) {
                // An exception with no message leaves msg null, so a generic text is shown
                // instead.
                if (msg == null) msg = "Failed";
                Toast.makeText(SyncDataActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    }

}
