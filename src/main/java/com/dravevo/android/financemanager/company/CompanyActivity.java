/*
 * Edits a single company record held by a remote service. onCreate binds the form fields, marks
 * name, address and phone as required, and starts DataAsyncTask, which fetches the company on a
 * background thread into the shared model field and then, on the UI thread, either fills the form
 * or substitutes an empty CompanyV2. The save menu action runs save(), which checks the fields in
 * order and stops at the first failure, copies the form into model and starts SaveAsyncTask to
 * send it; success shows a toast and calls goBack(). save() writes into model, so it needs
 * DataAsyncTask's onPostExecute to have run first, because that step guarantees model is non-null.
 */
package com.dravevo.android.financemanager.company;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dravevo.android.financemanager.BaseEditActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.client.CompanyClient;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.util.AndroidUtil;
import com.dravevo.android.financemanager.ws.model.CompanyV2;

public class CompanyActivity extends BaseEditActivity
{
    private EditText nameEditText;
    private EditText addressEditText;
    private EditText mobileNoEditText;
    private EditText phoneNoEditText;
    private EditText emailIdEditText;
    private CheckBox transactionSmsCheckBox;
    private CheckBox dailySmsAlertToOwnerCheckBox;
    /**
     * Company being edited: set by DataAsyncTask, filled from the form by save(), then sent by
     * SaveAsyncTask.
     */
    private CompanyV2 model;
    
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home and is routed to
        // onBackPressed, so it gets the same canGoBack check as the hardware back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        
        nameEditText = (EditText)findViewById(R.id.nameEditText);
        addressEditText = (EditText)findViewById(R.id.addressEditText);
        mobileNoEditText = (EditText)findViewById(R.id.mobileNoEditText);
        phoneNoEditText = (EditText)findViewById(R.id.phoneNoEditText);
        emailIdEditText = (EditText)findViewById(R.id.emailIdEditText);
        transactionSmsCheckBox = (CheckBox)findViewById(R.id.transactionSmsCheckBox);
        dailySmsAlertToOwnerCheckBox = (CheckBox)findViewById(R.id.dailySmsAlertToOwnerCheckBox);
        
        // Only marks the fields; save() enforces the same three (name, phone, address), while
        // mobile number and email may stay empty.
        markRequiredFields();
        
        // load data
        new DataAsyncTask().execute(new Void[0]);
    }
    
    @Override public void onBackPressed()
    {
        // canGoBack and showPrompt come from BaseEditActivity; leaving directly happens only while
        // that flag is set.
        if (this.canGoBack)
        {
            super.onBackPressed();
        }
        else
        {
            showPrompt();
        }
    }
    
    @Override public void onDelete()
    {
    }
    
    private void markRequiredFields()
    {
        AndroidUtil.setRequiredField(nameEditText);
        AndroidUtil.setRequiredField(addressEditText);
        AndroidUtil.setRequiredField(phoneNoEditText);
    }
    
    private void save()
    {
        // Name is checked untrimmed, so only a zero-length name fails; phone and mobile below are
        // trimmed first.
        String value = this.nameEditText.getText().toString();
        if (TextUtils.isEmpty(value))
        {
            nameEditText.setError("required");
            nameEditText.requestFocus();
            return;
        }
        
        // Phone only has to be non-empty after trimming; no format is checked despite the message.
        value = this.phoneNoEditText.getText().toString().trim();
        if (TextUtils.isEmpty(value))
        {
            phoneNoEditText.setError("invalid phone number!!!");
            phoneNoEditText.requestFocus();
            return;
        }
        
        String mobileNo = this.mobileNoEditText.getText().toString().trim();
        // An empty mobile number passes; otherwise the trimmed length must be exactly 10, e.g.
        // "12345" (5) fails, and characters are not checked to be digits.
        if ((mobileNo.length() > 0) && (mobileNo.length() != 10))
        {
            mobileNoEditText.setError("Mobile number must be 10 digits!!!");
            mobileNoEditText.requestFocus();
            return;
        }
        
        String emailId = this.emailIdEditText.getText().toString();
        if ((emailId.length() > 0)
            && (!emailId.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")))
        {
            emailIdEditText.setError("Invalid Email ID!!");
            emailIdEditText.requestFocus();
            return;
        }
        
        value = this.addressEditText.getText().toString();
        if (TextUtils.isEmpty(value))
        {
            addressEditText.setError("required");
            addressEditText.requestFocus();
            return;
        }
        
        // Set values
        this.model.setName(nameEditText.getText().toString());
        this.model.setPhoneNo(phoneNoEditText.getText().toString().trim());
        this.model.setMobileNo(mobileNo);
        this.model.setEmailId(emailId);
        this.model.setAddress(addressEditText.getText().toString());
        this.model.setTransactionSms(transactionSmsCheckBox.isChecked());
        this.model.setDailySmsAlertToOwner(dailySmsAlertToOwnerCheckBox.isChecked());
        
        new SaveAsyncTask().execute(new Void[0]);
    }
    
    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_company, menu);
        return true;
    }
    
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns true for every item, including ones not matched here.
        switch (item.getItemId())
        {
            case android.R.id.home :
                onBackPressed();
                break;
            case R.id.action_save :
                save();
                break;
        }
        
        return true;
    }
    
    // ----------------------------------------------------------
    // asynctask(s)
    // ----------------------------------------------------------
    private class DataAsyncTask extends AsyncTask<Void, Void, Boolean>
    {
        private String msg;
        
        @Override protected void onPreExecute()
        {
            // progressDialog is inherited and may be null, in which case loading runs with no
            // dialog; making it non-cancelable keeps the user off the form until the fetch ends.
            if (progressDialog != null)
            {
                progressDialog.setMessage(getResources().getString(R.string.msg_loading));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
            super.onPreExecute();
        }
        
        @Override protected Boolean doInBackground(Void... params)
        {
            boolean status = true;
            try
            {
                CompanyClient client = new CompanyClient(CompanyActivity.this);
                // A null response leaves model unchanged, so on first load it stays null and
                // onPostExecute replaces it.
                CompanyV2 response = client.get();
                if (response != null)
                {
                    // Written on the background thread; it is read only in onPostExecute, which
                    // AsyncTask runs on the UI thread after this method returns.
                    model = response;
                }
            }
            catch (ServiceException e)
            {
                status = false;
                msg = e.getMessage();
            }
            
            return status;
        }
        
        @Override protected void onPostExecute(Boolean result)
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            
            // no company loaded: start with an empty one
            if (!result || model == null)
            {
                model = new CompanyV2();
            }
            else
            {
                nameEditText.setText(model.getName());
                phoneNoEditText.setText(model.getPhoneNo());
                mobileNoEditText.setText(model.getMobileNo());
                emailIdEditText.setText(model.getEmailId());
                addressEditText.setText(model.getAddress());
                transactionSmsCheckBox.setChecked(model.isTransactionSms());
                dailySmsAlertToOwnerCheckBox.setChecked(model.isDailySmsAlertToOwner());
            }
        }
    }
    
    private class SaveAsyncTask extends AsyncTask<Void, Void, Boolean>
    {
        private String msg;
        
        @Override protected void onPreExecute()
        {
            // Same dialog setup as loading, with the saving message, so the user can't edit while
            // the request runs.
            if (progressDialog != null)
            {
                progressDialog.setMessage(getResources().getString(R.string.msg_saving));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
            super.onPreExecute();
        }
        
        @Override protected Boolean doInBackground(Void... params)
        {
            boolean status;
            try
            {
                CompanyClient client = new CompanyClient(CompanyActivity.this);
                // The result is whatever client.save reports; false without an exception leaves
                // msg null.
                status = client.save(model);
            }
            catch (ServiceException e)
            {
                status = false;
                msg = e.getMessage();
            }
            
            return status;
        }
        
        @Override protected void onPostExecute(Boolean status)
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            
            if (!status)
            {
                // msg is null when client.save returned false rather than throwing, so a generic
                // text is shown instead.
                if (this.msg == null)
                {
                    this.msg = "Unknown error";
                }
                
                Toast.makeText(CompanyActivity.this, this.msg, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(CompanyActivity.this, R.string.msg_company_saved, Toast.LENGTH_SHORT).show();
                
                // goBack is inherited; it runs only after a successful save, so a failed save
                // keeps the form open for another try.
                goBack();
            }
        }
    }
}
