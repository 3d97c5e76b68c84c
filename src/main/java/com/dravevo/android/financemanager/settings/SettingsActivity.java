/*
 * Shows the settings screen: sets the layout and a toolbar with an up arrow, adds SettingsFragment
 * to frame_container on first creation, and maps the up arrow to back navigation. Interaction
 * callbacks from the fragment are accepted and ignored.
 */
package com.dravevo.android.financemanager.settings;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dravevo.android.financemanager.R;

/**
 * Hosts SettingsFragment. It does not implement ChangePasswordDialogFragment.CallbackListener, so
 * a password change reaches the fragment, which signs out.
 */
public class SettingsActivity extends AppCompatActivity implements SettingsFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Depends on the toolbar having been made the action bar on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment it already holds; replacing it
        // here would throw away the restored instance and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, SettingsFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts exactly like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Events from SettingsFragment are accepted and ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
