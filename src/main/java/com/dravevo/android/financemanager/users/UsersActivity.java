/*
 * Creates or edits one user: user name, name, password, mobile number, email, role and the
 * customer groups the user belongs to. onCreate builds the role and group pickers from local data
 * and, for an existing user, loads the record with DataAsyncTask. save() checks the form, copies
 * it into the shared user object and sends it with SaveAsyncTask. The menu can also delete the
 * user or open ChangePasswordDialogFragment. When that dialog reports a change to the signed-in
 * user's own password, SignOutAsyncTask removes the stored login and opens LoginActivity. Group
 * choices reach user through onItemsSelected, which relies on the index order that onCreate set
 * up.
 */
package com.dravevo.android.financemanager.users;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.android.financemanager.BaseEditActivity;
import com.dravevo.android.financemanager.LoginActivity;
import com.dravevo.android.financemanager.R;
import com.dravevo.android.financemanager.client.AuthClient;
import com.dravevo.android.financemanager.client.ServiceException;
import com.dravevo.android.financemanager.client.UsersClient;
import com.dravevo.android.financemanager.db.CustomerGroupHelper;
import com.dravevo.android.financemanager.db.DbHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.util.AndroidUtil;
import com.dravevo.android.financemanager.ws.model.CustomerGroupV2;
import com.dravevo.android.financemanager.ws.model.RoleType;
import com.dravevo.android.financemanager.ws.model.SyncCustomerGroupV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;
import com.dravevo.android.financemanager.ws.model.UserV2;
import com.ixrerix.widget.MultiSpinner;

import java.util.ArrayList;
import java.util.List;

public class UsersActivity extends BaseEditActivity implements MultiSpinner.MultiSpinnerListener,
        ChangePasswordDialogFragment.CallbackListener {

    /**
     * Intent extra that carries the id of the user to edit; when it is missing, onCreate gets 0
     * and treats the screen as a new user.
     */
    public static final String ARG_ID = "ID";
    private UserV2 user;
    /**
     * A value above 0 means an existing user is being edited; 0 or less means a new one.
     * Validation, the menu and which fields are saved all branch on this.
     */
    private long modelId;

    private EditText userNameEditText;
    private EditText nameEditText;
    private LinearLayout passwordLinearLayout;
    private EditText passwordEditText;
    private EditText mobileNoEditText;
    private EditText emailIdEditText;
    private TextView roleTypeTextView;
    private Spinner roleTypeSpinner;
    private TextView customerGroupTextView;
    private MultiSpinner userGroupMultiSpinner;
    /**
     * Loaded once in onCreate; its order sets the index of each item in userGroupMultiSpinner,
     * which onItemsSelected and DataAsyncTask both rely on.
     */
    List<SyncCustomerGroupV2> customerGroupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        modelId = getIntent().getLongExtra(ARG_ID, 0);

        userNameEditText = (EditText)findViewById(R.id.userNameEditText);
        nameEditText = (EditText)findViewById(R.id.nameEditText);
        passwordLinearLayout = (LinearLayout)findViewById(R.id.passwordLinearLayout);
        passwordEditText = (EditText)findViewById(R.id.passwordEditText);
        mobileNoEditText = (EditText)findViewById(R.id.mobileNoEditText);
        emailIdEditText = (EditText)findViewById(R.id.emailIdEditText);
        roleTypeTextView = (TextView)findViewById(R.id.roleTypeTextView);
        roleTypeSpinner =(Spinner)findViewById(R.id.roleTypeSpinner);
        customerGroupTextView = (TextView)findViewById(R.id.customerGroupTextView);
        userGroupMultiSpinner = (MultiSpinner)findViewById(R.id.userGroupMultiSpinner);
        markRequiredFields();

        CustomerGroupHelper customerGroupHelper = new CustomerGroupHelper(this);
        customerGroupList = customerGroupHelper.getList();

        // Group names are added in the same order as customerGroupList, so spinner position i is
        // always customerGroupList.get(i).
        List<String> groupArray =  new ArrayList<>();
        for(SyncCustomerGroupV2 customerGroup:customerGroupList) {
            groupArray.add(customerGroup.getName());
        }

        ArrayAdapter<String> groupAdapter = new ArrayAdapter<String>(
                getApplicationContext(),
                android.R.layout.simple_spinner_item, groupArray);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The activity is the listener, so every change of choice arrives in onItemsSelected.
        userGroupMultiSpinner.setAdapter(groupAdapter,false, this);

        // Only these two roles can be picked. DataAsyncTask selects by enum ordinal, so this order
        // must match the order of the RoleType constants.
        List<String> roleTypeArray =  new ArrayList<>();
        roleTypeArray.add(RoleType.Owner.name());
        roleTypeArray.add(RoleType.Agent.name());

        ArrayAdapter<String> roleTypeAdapter = new ArrayAdapter<String>(
                getApplicationContext(),
                android.R.layout.simple_spinner_item, roleTypeArray);
        roleTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        roleTypeSpinner.setAdapter(roleTypeAdapter);

        // For an existing user the user name is locked and the password field hidden, since save()
        // never sends either for an edit; user stays null until DataAsyncTask loads it.
        if(modelId>0) {
            userNameEditText.setEnabled(false);
            passwordLinearLayout.setVisibility(View.GONE);
            new DataAsyncTask().execute();
        }else {
            user = new UserV2();
        }
    }

    @Override
    public void onBackPressed() {
        // canGoBack and showPrompt come from BaseEditActivity; when the flag is false the user is
        // asked before leaving.
        if(canGoBack) {
            super.onBackPressed();
        } else {
            showPrompt();
        }
    }

    @Override
    public void onDelete() {
        new DeleteAsyncTask().execute();
    }
    /**
     * Builds the whole group list again on each change, so a group the user unticks is left out.
     * For example, selected = {true, false, true} takes customerGroupList items 0 and 2 and copies
     * only their id and name.
     */
    @Override
    public void onItemsSelected(boolean[] selected) {
        List<CustomerGroupV2> groupList = new ArrayList<>();
        for(int i=0;i<selected.length;i++){
            if(selected[i]) {
                SyncCustomerGroupV2 group = customerGroupList.get(i);
                CustomerGroupV2 customerGroup = new CustomerGroupV2();
                customerGroup.setId(group.getId());
                customerGroup.setName(group.getName());
                groupList.add(customerGroup);
            }
        }
        user.setCustomerGroupList(groupList);
    }

    @Override
    public void onSaveNewPasswordComplete() {
        // Signs out only when the password just changed belongs to the signed-in default user; a
        // change for another user leaves the session as it is.
        UserAuthV2 userAuth = OAuthUtil.getDefaultUser();
        if(userAuth.getUserName().equals(user.getUserName())) {
            new SignOutAsyncTask().execute();
        }
    }

    private void markRequiredFields() {
        AndroidUtil.setRequiredField(userNameEditText);
        AndroidUtil.setRequiredField(passwordEditText);
        AndroidUtil.setRequiredField(nameEditText);
        AndroidUtil.setRequiredField(mobileNoEditText);
        AndroidUtil.setRequiredField(roleTypeTextView);
        AndroidUtil.setRequiredField(customerGroupTextView);
    }

    /**
     * Checks fields in screen order and stops at the first failure, marking it and moving focus
     * there; user is changed only when every check passes.
     */
    private void save() {
        String userName = userNameEditText.getText().toString();
        // User name rules apply only to a new user, because an existing user's name is locked.
        if(modelId<=0) {
            if (TextUtils.isEmpty(userName)) {
                userNameEditText.setError("required");
                userNameEditText.requestFocus();
                return;
            }
            // The name must be letters, digits or underscores, and not all digits: "user_1"
            // passes, "user-1" fails the pattern and "12345" fails the digits check.
            if (!userName.matches("[a-zA-Z0-9_]+")) {
                userNameEditText.requestFocus();
                userNameEditText.setError("accepts alphanumeric & underscore only!");
                return;
            } else if(TextUtils.isDigitsOnly(userName)) {
                userNameEditText.setError("atleast one alphabet required");
                userNameEditText.requestFocus();
                return;
            }
        }
        String name = nameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            nameEditText.setError("required");
            nameEditText.requestFocus();
        } else {
            String password = passwordEditText.getText().toString();
            if (modelId<=0 && TextUtils.isEmpty(password)) {
                passwordEditText.setError("required");
                passwordEditText.requestFocus();
            } else {
                // The number is trimmed and may be empty; otherwise it must be exactly 10
                // characters long, so "12345" is rejected.
                String mobileNo = mobileNoEditText.getText().toString().trim();
                if(mobileNo.length()>0 && mobileNo.length()!=10) {
                    mobileNoEditText.setError("Mobile number should have 10 digits!");
                    mobileNoEditText.requestFocus();
                } else {
                    String emailId = emailIdEditText.getText().toString();
                    if (emailId.length() > 0 &&
                            !emailId.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                        emailIdEditText.setError("Invalid Email ID!!");
                        emailIdEditText.requestFocus();
                    } else {
                        // User name and password go into user only for a new user; an edit keeps
                        // the values loaded by DataAsyncTask.
                        if (modelId <= 0) {
                            user.setUserName(userName);
                            user.setPassword(password);
                        }
                        user.setName(name);
                        user.setMobileNo(mobileNo);
                        user.setEmailId(emailId);
                        // The spinner item text is a RoleType constant name, so valueOf turns it
                        // back into the enum.
                        user.setRoleType(RoleType.valueOf(roleTypeSpinner.getSelectedItem().toString()));
                        new SaveAsyncTask().execute();
                    }
                }
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_users_edit, menu);
        // Delete and Change Password need a stored user, so both are hidden for a new one.
        if(modelId<=0) {
            MenuItem item = menu.findItem(R.id.action_delete);
            item.setVisible(false);
            MenuItem changePasswordItem = menu.findItem(R.id.action_change_password);
            changePasswordItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                save();
                break;
            case R.id.action_delete:
                showDeletePrompt();
                break;
            case R.id.action_change_password:
                showChangePasswordDialog();
                break;
        }
        return true;
    }

    private void showChangePasswordDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // Passes the user name of the loaded or newly built user; the item is shown only when
        // editing, so that user has come from DataAsyncTask.
        ChangePasswordDialogFragment.newInstance(user.getUserName()).show(fm, "Change Password");
    }

    private class DeleteAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private String msg;

        @Override
        protected void onPreExecute() {
            if(progressDialog!=null) {
                progressDialog.setMessage(getResources().getString(R.string.msg_deleting));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            UsersClient client = new UsersClient(UsersActivity.this);
            try {
                // A false result and a ServiceException both lead to the failure toast; msg is set
                // only by the exception.
                return client.delete(modelId);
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
                if (msg==null) msg = "Unknown error";
                Toast.makeText(UsersActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UsersActivity.this, R.string.msg_user_deleted, Toast.LENGTH_SHORT).show();
                // Closes the editor only after the server confirms the delete; on failure the
                // screen stays open.
                goBack();
            }
        }
    }
    private class SaveAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private String msg;

        @Override
        protected void onPreExecute() {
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
            UsersClient client = new UsersClient(UsersActivity.this);
            try {
                // Sends the whole user object, including the group list set in onItemsSelected.
                return client.save(user);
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
                if (msg==null) msg = "Unknown error";
                Toast.makeText(UsersActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UsersActivity.this, R.string.msg_user_saved, Toast.LENGTH_SHORT).show();
                goBack();
            }
        }
    }

    /**
     * Loads the user named by modelId and fills the form; if the load fails, the activity closes,
     * since there is nothing to edit.
     */
    private class DataAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private String msg;

        @Override
        protected void onPreExecute() {
            if(progressDialog!=null) {
                progressDialog.setMessage(getResources().getString(R.string.msg_loading));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                UsersClient client = new UsersClient(UsersActivity.this);
                // A null result keeps the current user, which is still null when editing, so the
                // check below returns false and the screen closes.
                UserV2 loadedUser = client.get(modelId);
                if(loadedUser!=null) {
                    user = loadedUser;
                }
                return user != null;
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
                if (msg==null) msg = "Unknown error";
                Toast.makeText(UsersActivity.this, msg, Toast.LENGTH_SHORT).show();
                goBack();
            } else {
                userNameEditText.setText(user.getUserName());
                nameEditText.setText(user.getName());
                mobileNoEditText.setText(user.getMobileNo());
                emailIdEditText.setText(user.getEmailId());
                // Picks the spinner row by enum ordinal, which depends on the Owner-then-Agent
                // order set in onCreate.
                roleTypeSpinner.setSelection(user.getRoleType().ordinal());

                // Mark every local group that the user belongs to, matched by id
                boolean[] selectedItems = new boolean[customerGroupList.size()];
                List<CustomerGroupV2> groupList = user.getCustomerGroupList();
                if(groupList!=null) {
                    for(int i=0;i<customerGroupList.size();i++){
                        SyncCustomerGroupV2 customerGroup = customerGroupList.get(i);
                        for(CustomerGroupV2 group : groupList) {
                            // Ids are compared as strings; a match on any of the user's groups
                            // ticks local position i, and groups the user has that are not in the
                            // local list are ignored.
                            if(String.valueOf(customerGroup.getId()).equals(String.valueOf(group.getId()))) {
                                selectedItems[i]=true;
                                break;
                            }
                        }
                    }
                }
                // Ticks the spinner to match the loaded groups.
                userGroupMultiSpinner.setSelected(selectedItems);
            }
        }
    }

    /**
     * Signs out the current account after its password changes: removes the stored login for its
     * tenant, makes the first remaining login the default, and returns to the login screen.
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
            new AuthClient(getApplicationContext());
            try {
                UserAuthV2 oAuth = OAuthUtil.getDefaultUser();
                DbHelper db = new DbHelper(getApplicationContext());
                // The stored login record is removed by tenant id before the in-memory login is
                // cleared, because getDefaultUser is needed to find that tenant.
                db.deleteOAuth(oAuth.getTenantId());
                OAuthUtil.clear();

                List<UserAuthV2> list = db.getOAuthList();
                // If other logins are still stored, the first one becomes the new default; with
                // none left, no default is set.
                if(list!=null && list.size()>0) {
                    db.setDefaultUser(list.get(0));
                }
                return true;
            } catch (Exception ex) {
                msg = ex.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if(progressDialog!=null) progressDialog.dismiss();
            if(status==null || !status) {
                if(msg==null) msg = "Unknown Error";
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            } else {
                Intent cleanIntent = new Intent(getApplicationContext(), LoginActivity.class);
                // CLEAR_TOP finishes the activities above an existing LoginActivity in the task,
                // so Back does not return to screens of the signed-out account.
                cleanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(cleanIntent);
            }
        }
    }

}
