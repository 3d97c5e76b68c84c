/*
 * Startup gate that first checks a fixed set of runtime permissions and requests any that are
 * missing. Once all are granted, it runs a background task that reads the stored accounts and the
 * default user. It opens LoginActivity when no default user is found and MainActivity otherwise.
 * When permissions are already granted, the task starts straight from onCreate; otherwise it
 * starts only when the sign-in button is tapped after permissions are granted. progressDialog is
 * inherited, not declared here.
 */
package com.dravevo.android.financemanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dravevo.android.financemanager.db.DbHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends BaseActivity {

    /**
     * The one list read by both isAllPermissionsGranted and grantAllPermissions.
     */
    private String[] permissions = {
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Button getStartedButton = (Button) findViewById(R.id.signInButton);
        // Tapping the button re-checks the permissions, so after granting them the user can
        // continue without restarting the screen.
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllPermissionsGranted()) {
                    new VerifyAsyncTask().execute();
                }else {
                    Toast.makeText(getApplicationContext(), "Some permissions are missing", Toast.LENGTH_LONG).show();
                    grantAllPermissions();
                }
            }
        });

        if (isAllPermissionsGranted()) {
            new VerifyAsyncTask().execute();
        }else{
            grantAllPermissions();
        }

    }

    @Override
    public void onDelete() {

    }

    /**
     * Requests only the permissions not yet granted, using request code 1. If none are missing, no
     * request is made.
     */
    private void grantAllPermissions(){
        ArrayList<String> missingPermissions = new ArrayList<>();
        String[] perArr;

        for(int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permissions[i]);
            }
        }

        if(missingPermissions.size()>0) {
            perArr = new String[missingPermissions.size()];
            for(int i = 0; i < missingPermissions.size(); i++){
                perArr[i] = missingPermissions.get(i);
            }
            ActivityCompat.requestPermissions(SplashScreenActivity.this, perArr, 1);
        }
    }

    /**
     * Returns false at the first permission not granted; an empty list would yield true.
     */
    private boolean isAllPermissionsGranted() {
        for(int i=0; i< permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * A null result means no usable default user, whether getDefaultUser returned null or an
     * exception was caught. Either case leads to the login screen.
     */
    private class VerifyAsyncTask extends AsyncTask<Void, Void, UserAuthV2> {
        private String msg;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected UserAuthV2 doInBackground(Void... voids) {
            UserAuthV2 res = null;
            try {
                DbHelper db = new DbHelper(getApplicationContext());

                List<UserAuthV2> list = db.getOAuthList();
                // Logs each stored account's tenant id and username for debugging; a null list is
                // skipped.
                if(list!=null){
                    for(UserAuthV2 auth: list) {
                        Log.d("LOGIN", "Account No: "+auth.getTenantId()+" Username: "+auth.getUserName());
                    }
                }

                res = OAuthUtil.getDefaultUser();

            } catch (Exception e) {
                this.msg = e.getMessage();
            }

            return res;
        }

        @Override
        protected void onPostExecute(UserAuthV2 result) {
            if (progressDialog != null) progressDialog.dismiss();
            // Both branches use FLAG_ACTIVITY_CLEAR_TOP so that an existing instance of the target
            // activity and the activities above it are cleared.
            if (result == null) {
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    }

}
