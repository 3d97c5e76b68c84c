/*
 * Hosts the app's navigation drawer and swaps content fragments into one frame container according
 * to the drawer entry chosen. onCreate wires the toolbar and drawer toggle. It then calls
 * loadMenus, which builds drawer items from the default user's role permissions, registers click
 * and profile listeners, and selects Home. Drawer item ids are ordinals of the Menus enum, and
 * onItemSelected dispatches on them, either replacing the fragment or starting a separate
 * activity. The menuItemId field records the last fragment-backed section, and onBackPressed and
 * onFragmentInteraction read it to decide what to do. Switching profiles stores the chosen user as
 * default and rebuilds the drawer items for that user.
 */
package com.dravevo.android.financemanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.heinrichreimersoftware.materialdrawer.DrawerView;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerItem;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerProfile;
import com.dravevo.android.financemanager.account.AccountListFragment;
import com.dravevo.android.financemanager.company.CompanyActivity;
import com.dravevo.android.financemanager.customer.CustomerFragment;
import com.dravevo.android.financemanager.customer.CustomerViewActivity;
import com.dravevo.android.financemanager.customergroup.CustomerGroupActivity;
import com.dravevo.android.financemanager.customergroup.CustomerGroupFragment;
import com.dravevo.android.financemanager.db.DbHelper;
import com.dravevo.android.financemanager.db.OAuthUtil;
import com.dravevo.android.financemanager.home.HomeFragment;
import com.dravevo.android.financemanager.settings.SettingsActivity;
import com.dravevo.android.financemanager.summary.SummaryFragment;
import com.dravevo.android.financemanager.transactions.TransactionListActivity;
import com.dravevo.android.financemanager.users.UsersActivity;
import com.dravevo.android.financemanager.users.UsersFragment;
import com.dravevo.android.financemanager.util.PermissionHelper;
import com.dravevo.android.financemanager.util.Permissions;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;
import com.dravevo.android.financemanager.ws.model.UserTransactionSummaryV2;

import java.util.List;

public class MainActivity extends AppCompatActivity implements OnFragmentInteractionListener, SummaryFragment.CallbackListener {
    /**
     * Created in onCreate and dismissed in onDestroy when non-null.
     */
    ProgressDialog progressDialog;

    /**
     * Ordinals double as drawer item ids and as dispatch keys in onItemSelected and
     * onFragmentInteraction, so reordering or inserting constants changes every id. Dummy takes
     * ordinal 0, which makes Home 1, Summary 2, and so on.
     */
    enum Menus {
        Dummy, Home, Summary, Customer, Accounts, Transactions, CustomerGroup, Users, Company, MyAccount, Settings, Help
    }

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private DrawerView drawer;

    /**
     * Ordinal of the section whose fragment is currently shown. It is written only by the
     * fragment-replacing branches of onItemSelected. It holds 0 (Dummy) until loadMenus selects
     * Home during onCreate.
     */
    private int menuItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressDialog = new ProgressDialog(this);

        // Set up the drawer.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawer = (DrawerView) findViewById(R.id.drawer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The open and close overrides invalidate the options menu so onCreateOptionsMenu runs
        // again whenever the drawer changes state.
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        drawerLayout.setStatusBarBackgroundColor(ContextCompat.getColor(this, R.color.color_primary_dark));
        // Registering the toggle as the drawer listener lets its toolbar indicator follow the
        // drawer as it slides.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.closeDrawer(drawer);


        // The first build also adds the account profiles and their listeners, and ends by showing
        // Home.
        loadMenus(true);

    }

    /**
     * Adds items in display order: Home and Summary, then Customer, Accounts and Transactions,
     * then the permission-gated section, then Settings and Help. With firstTime false it is called
     * from the profile-switch listener after clearItems, so only items are rebuilt. Every call
     * finishes by selecting Home.
     */
    private void loadMenus(boolean firstTime) {
        drawer.addItem(new DrawerItem()
                .setId(Menus.Home.ordinal())
                .setImage(ContextCompat.getDrawable(this, R.drawable.ic_mail))
                .setTextPrimary(getString(R.string.menu_home))
                .setTextSecondary(getString(R.string.menu_home_desc)));

        drawer.addItem(new DrawerItem()
                .setId(Menus.Summary.ordinal())
                .setImage(ContextCompat.getDrawable(this, R.drawable.ic_action_light_view_as_list))
                .setTextPrimary(getString(R.string.menu_summary))
                .setTextSecondary(getString(R.string.menu_summary_desc)));

        drawer.addDivider();

        // Captured by the profile-switch listener below to look up and store the newly chosen
        // account.
        DbHelper helper = new DbHelper(getApplicationContext());
        // Dereferenced without a null check for the permission tests and the profile header, so a
        // default user must exist before this activity starts.
        UserAuthV2 defaultUser = OAuthUtil.getDefaultUser();
        drawer.addItem(new DrawerItem()
                        .setId(Menus.Customer.ordinal())
                        .setImage(ContextCompat.getDrawable(this, R.drawable.ic_action_light_group))
                        .setTextPrimary(getString(R.string.menu_customer))
                        .setTextSecondary(getString(R.string.menu_customer_desc))
        );
        drawer.addItem(new DrawerItem()
                        .setId(Menus.Accounts.ordinal())
                        .setImage(ContextCompat.getDrawable(this, R.drawable.ic_action_light_view_as_grid))
                        .setTextPrimary(getString(R.string.menu_accounts))
                        .setTextSecondary(getString(R.string.menu_accounts_desc))
        );
        drawer.addItem(new DrawerItem()
                        .setId(Menus.Transactions.ordinal())
                        .setImage(ContextCompat.getDrawable(this, R.drawable.ic_action_light_view_as_list))
                        .setTextPrimary(getString(R.string.menu_transactions))
                        .setTextSecondary(getString(R.string.menu_transactions_desc))
        );

        // Each of the three admin entries appears only when the user's role permissions include
        // the matching Permissions value.
        boolean hasCustomerGroupPermission = PermissionHelper.hasRolePermission(defaultUser.getRolePermissions(), Permissions.Customer_Group);
        boolean hasUsersPermission = PermissionHelper.hasRolePermission(defaultUser.getRolePermissions(), Permissions.Users);
        boolean hasCompanyPermission = PermissionHelper.hasRolePermission(defaultUser.getRolePermissions(), Permissions.Company);

        // The divider is added only if at least one gated entry follows it; with no such
        // permission the Transactions group runs straight into the final divider.
        if (hasCustomerGroupPermission || hasUsersPermission || hasCompanyPermission) {
            drawer.addDivider();
        }
        if (hasCustomerGroupPermission) {
            drawer.addItem(new DrawerItem()
                            .setId(Menus.CustomerGroup.ordinal())
                            .setImage(ContextCompat.getDrawable(this, R.drawable.ic_action_light_cc_bcc))
                            .setTextPrimary(getString(R.string.menu_customer_group))
                            .setTextSecondary(getString(R.string.menu_customer_group_desc))
            );
        }
        if (hasUsersPermission) {
            drawer.addItem(new DrawerItem()
                            .setId(Menus.Users.ordinal())
                            .setImage(ContextCompat.getDrawable(this, R.drawable.ic_action_light_person))
                            .setTextPrimary(getString(R.string.menu_users))
                            .setTextSecondary(getString(R.string.menu_users_desc), 5)
            );

        }
        if (hasCompanyPermission) {
            drawer.addItem(new DrawerItem()
                            .setId(Menus.Company.ordinal())
                            .setImage(ContextCompat.getDrawable(this, R.drawable.ic_action_light_about))
                            .setTextPrimary(getString(R.string.menu_company))
                            .setTextSecondary(getString(R.string.menu_company_desc))
            );
        }

        drawer.addDivider();

        drawer.addItem(new DrawerItem()
                .setId(Menus.Settings.ordinal())
                .setImage(ContextCompat.getDrawable(this, R.drawable.ic_action_light_settings))
                .setTextPrimary(getString(R.string.menu_settings))
                .setTextSecondary(getString(R.string.menu_settings_desc), 5));

        drawer.addItem(new DrawerItem()
                .setId(Menus.Help.ordinal())
                .setImage(ContextCompat.getDrawable(this, R.drawable.ic_action_light_help))
                .setTextPrimary(getString(R.string.menu_help))
                .setTextSecondary(getString(R.string.menu_help_desc)));

        drawer.addDivider();
        // Item ids are set from enum ordinals, so the cast to int is lossless. The drawer position
        // is passed along so onItemSelected can highlight the entry.
        drawer.setOnItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, long id, int position) {
                int selectedItemId = (int) item.getId();
                onItemSelected(item.getTextPrimary(), selectedItemId, position);
            }
        });
        // Fixed items are only highlighted here; they trigger no navigation.
        drawer.setOnFixedItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, long id, int position) {
                drawer.selectFixedItem(position);
            }
        });

        // Profiles and their listeners are registered only on the first build, so rebuilding after
        // a switch does not add them again.
        if (firstTime) {

            // Profile ids are tenant ids parsed as long, and the switch listener looks accounts up
            // by that id. A tenant id that is not a decimal number makes Long.parseLong throw
            // NumberFormatException.
            drawer.addProfile(new DrawerProfile()
                    .setId(Long.parseLong(defaultUser.getTenantId()))
                    .setRoundedAvatar((BitmapDrawable) getResources().getDrawable(R.drawable.icon_user_default))
                    .setBackground(getResources().getDrawable(R.drawable.header))
                    .setName(defaultUser.getName())
                    .setDescription(defaultUser.getCompany()));

            List<UserAuthV2> list = helper.getOAuthList();
            for (UserAuthV2 user : list) {
                // The default account was already added as the first profile, so it is skipped
                // here by a string comparison of tenant ids to keep it from appearing twice.
                if (!defaultUser.getTenantId().equals(user.getTenantId())) {
                    drawer.addProfile(new DrawerProfile()
                            .setId(Long.parseLong(user.getTenantId()))
                            .setRoundedAvatar((BitmapDrawable) getResources().getDrawable(R.drawable.icon_user_default))
                            .setBackground(getResources().getDrawable(R.drawable.header))
                            .setName(user.getName())
                            .setDescription(user.getCompany()));
                }
            }
            drawer.setOnProfileClickListener(new DrawerProfile.OnProfileClickListener() {
                @Override
                public void onClick(DrawerProfile profile, long id) {
                    Toast.makeText(MainActivity.this, "Clicked profile " + "*" + id, Toast.LENGTH_SHORT).show();
                }
            });
            // The new account is stored as default before OAuthUtil is cleared and queried again.
            // Both steps happen before loadMenus(false), which reads OAuthUtil.getDefaultUser for
            // its permission checks and profile data.
            drawer.setOnProfileSwitchListener(new DrawerProfile.OnProfileSwitchListener() {
                @Override
                public void onSwitch(DrawerProfile oldProfile, long oldId, DrawerProfile newProfile, long newId) {
                    UserAuthV2 newUser = helper.getOAuth(newId);
                    helper.setDefaultUser(newUser);
                    OAuthUtil.clear();
                    OAuthUtil.getDefaultUser();
                    drawer.clearItems();
                    loadMenus(false);
                }
            });
        }

        // Position 0 is correct because Home is the first item added above.
        onItemSelected(getString(R.string.menu_home), Menus.Home.ordinal(), 0);

    }

    /**
     * Back closes an open drawer first. From any other section it returns to Home, and on Home it
     * sends the task to the background instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else {
            if (menuItemId != Menus.Home.ordinal()) {
                onItemSelected(getString(R.string.menu_home), Menus.Home.ordinal(), 0);
            } else {
                moveTaskToBack(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // The drawer toggle consumes taps on the toolbar navigation icon; all other items fall
        // through to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle refresh its indicator after a configuration change.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer's restored open or closed state once the
        // activity state has been restored.
        drawerToggle.syncState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Fragment branches record menuItemId, highlight the drawer position, set the title and
     * replace the content frame. Home, Summary, Customer and Accounts also set the subtitle to the
     * default user's company. CustomerGroup and Users set no subtitle, so the previous section's
     * subtitle stays. Activity branches leave menuItemId and the highlight on the section that was
     * already shown.
     */
    private void onItemSelected(String title, int selectedItemId, int position) {


        FragmentManager fragmentManager = getSupportFragmentManager();
        if (selectedItemId == Menus.Home.ordinal()) {
            menuItemId = selectedItemId;
            drawer.selectItem(position);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(OAuthUtil.getDefaultUser().getCompany());

            HomeFragment fragment = HomeFragment.newInstance();

            // replace is used without a back stack, so the back key never pops fragments and
            // onBackPressed handles navigation between sections instead.
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commit();
        } else if (selectedItemId == Menus.Summary.ordinal()) {
            menuItemId = selectedItemId;
            drawer.selectItem(position);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(OAuthUtil.getDefaultUser().getCompany());
            SummaryFragment fragment = SummaryFragment.newInstance();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commit();
        } else if (selectedItemId == Menus.Customer.ordinal()) {
            menuItemId = selectedItemId;
            drawer.selectItem(position);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(OAuthUtil.getDefaultUser().getCompany());
            CustomerFragment fragment = CustomerFragment.newInstance();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commit();
        } else if (selectedItemId == Menus.Accounts.ordinal()) {
            menuItemId = selectedItemId;
            drawer.selectItem(position);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(OAuthUtil.getDefaultUser().getCompany());
            AccountListFragment fragment = AccountListFragment.newInstance();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commit();
        } else if (selectedItemId == Menus.Transactions.ordinal()) {
            // Opens a separate screen and returns early, skipping the menuItemId update and the
            // title change. Back from that screen therefore lands on whichever section was showing
            // before.
            Intent intent = new Intent(MainActivity.this, TransactionListActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(drawer);
            return;
        } else if (selectedItemId == Menus.CustomerGroup.ordinal()) {
            menuItemId = selectedItemId;
            drawer.selectItem(position);
            getSupportActionBar().setTitle(title);
            CustomerGroupFragment fragment = CustomerGroupFragment.newInstance();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commit();
        } else if (selectedItemId == Menus.Users.ordinal()) {
            menuItemId = selectedItemId;
            drawer.selectItem(position);
            getSupportActionBar().setTitle(title);
            UsersFragment fragment = UsersFragment.newInstance();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commit();
        } else if (selectedItemId == Menus.Company.ordinal()) {
            Intent intent = new Intent(MainActivity.this, CompanyActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(drawer);
            return;
        } else if (selectedItemId == Menus.MyAccount.ordinal()) {

        } else if (selectedItemId == Menus.Settings.ordinal()) {
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(drawer);
        } else if (selectedItemId == Menus.Help.ordinal()) {

        }

        // Closes the drawer after any selection that does not return early.
        drawerLayout.closeDrawer(drawer);
    }

    /**
     * Routes list clicks from the current fragment according to menuItemId. Customer,
     * CustomerGroup and Users each open their detail activity with the clicked id as a long extra
     * under the key "ID". Clicks in the other sections have no effect.
     */
    @Override
    public void onFragmentInteraction(long itemId) {
        if (menuItemId == Menus.Home.ordinal()) {

        } else if (menuItemId == Menus.Customer.ordinal()) {
            Intent intent = new Intent(MainActivity.this, CustomerViewActivity.class);
            intent.putExtra("ID", itemId);
            startActivity(intent);
        } else if (menuItemId == Menus.Summary.ordinal()) {

        } else if (menuItemId == Menus.Accounts.ordinal()) {

        } else if (menuItemId == Menus.CustomerGroup.ordinal()) {
            Intent intent = new Intent(MainActivity.this, CustomerGroupActivity.class);
            intent.putExtra("ID", itemId);
            startActivity(intent);
        } else if (menuItemId == Menus.Users.ordinal()) {
            Intent intent = new Intent(MainActivity.this, UsersActivity.class);
            intent.putExtra("ID", itemId);
            startActivity(intent);
        }
    }

    @Override
    public void onUserSummarySelect(UserTransactionSummaryV2 userSummary) {

    }



}
