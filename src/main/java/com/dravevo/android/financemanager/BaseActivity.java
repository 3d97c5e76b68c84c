/*
 * Gives every screen a progress dialog, created in onCreate and dismissed in onDestroy, and
 * requires each subclass to supply onDelete.
 */
package com.dravevo.android.financemanager;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog that is still showing from outliving the destroyed
        // activity's window.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    public abstract void onDelete();
}
