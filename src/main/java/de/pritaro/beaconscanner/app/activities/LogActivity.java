/*
 * Screen for two settings kept in shared preferences: logging data to external storage, and how a
 * webhook is sent. onCreate binds the views, fills each control from stored values and attaches
 * listeners that save switch and radio changes at once, while the four text fields are saved only
 * in onPause. The log switch needs the write-storage permission: its listener and the startup
 * check force it off without it, and onRequestPermissionsResult sets it from the user's answer.
 */
package de.pritaro.beaconscanner.app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.pritaro.beaconscanner.app.R;
import de.pritaro.beaconscanner.app.dialogs.WriteDialog;
import de.pritaro.beaconscanner.app.tools.C;
import de.pritaro.beaconscanner.app.tools.DataLogger;
import de.pritaro.beaconscanner.app.tools.PermissionHandler;

/* This Activity allows to enter details for an info log and webhook entries. */
public class LogActivity extends AppCompatActivity {

    /**
     * Request code that ties the write-storage request made from the log switch to its branch in
     * onRequestPermissionsResult.
     */
    private static final int WRITE_EXTERNAL = 10;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.log_upper_switch)
    Switch logSwitch;
    @Bind(R.id.log_webhook_enabled)
    Switch webhookSwitch;
    @Bind(R.id.log_webhook_url)
    EditText urlView;
    @Bind(R.id.log_webhook_device_basic_user)
    EditText basicUserView;
    @Bind(R.id.log_webhook_device_basic_password)
    EditText basicPasswordView;
    @Bind(R.id.log_webhook_json_or_form)
    RadioGroup dataGroup;
    @Bind(R.id.log_webhook_form)
    RadioButton formRadioButton;
    @Bind(R.id.log_webhook_json)
    RadioButton jsonRadioButton;
    @Bind(R.id.log_webhook_device_name)
    EditText deviceNameView;
    private Activity thisActivity = this;
    private boolean hasPermission = false;
    private WriteDialog writeDialog;
    private PermissionHandler permissionHandler;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        // Binding has to follow setContentView, since the views are looked up in the inflated
        // layout; every bound field is null before this call.
        ButterKnife.bind(this);

        prefs = getSharedPreferences(C.SHARED_PREFS, Context.MODE_PRIVATE);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        permissionHandler = new PermissionHandler();

        // The stored value is applied before the listener is attached, so restoring it does not
        // trigger a permission request.
        logSwitch.setChecked(prefs.getBoolean(C.PREFS_DATA_CHECKED, false));
        logSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean hasPermission = permissionHandler.checkPermission(thisActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_write_external_rationale, WRITE_EXTERNAL);
                // If we already have permission, save its value (i.e. Switch value) in the preferences
                if (hasPermission) {
                    prefs.edit().putBoolean(C.PREFS_DATA_CHECKED, isChecked).apply();
                } else { // If we don't have permission, turn the switch to OFF.
                    // Unchecking from inside the listener runs it once more with isChecked false,
                    // so the permission check repeats; the stored preference is left unchanged.
                    logSwitch.setChecked(false);
                }
            }
        });

        boolean hasPermission = permissionHandler.checkSimple(thisActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the permission, turn the toggle off and store that
        if (!hasPermission) {
            // The listener is already attached here, so if the switch was restored as on, this
            // call runs it too and checkPermission is asked once more before false is stored.
            logSwitch.setChecked(false);
            prefs.edit().putBoolean(C.PREFS_DATA_CHECKED, false).apply();
        }

        webhookSwitch.setChecked(prefs.getBoolean(C.PREFS_WEBHOOK_ENABLED, false));
        webhookSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The webhook flag is saved on each change, and the inputs are enabled or dimmed
                // to match.
                prefs.edit().putBoolean(C.PREFS_WEBHOOK_ENABLED, isChecked).apply();
                toggleWebhookUI(isChecked);
            }
        });

        urlView.setText(prefs.getString(C.PREFS_WEBHOOK_URL, ""));
        deviceNameView.setText(prefs.getString(C.PREFS_WEBHOOK_DEVICE_NAME, ""));
        basicUserView.setText(prefs.getString(C.PREFS_WEBHOOK_BASIC_USER, ""));
        basicPasswordView.setText(prefs.getString(C.PREFS_WEBHOOK_BASIC_PASSWORD, ""));

        // With no stored choice, JSON is the default, so a fresh install shows the JSON button
        // checked.
        int currentRadioValue = prefs.getInt(C.PREFS_WEBHOOK_DATA_AS, DataLogger.asJSON);
        if (currentRadioValue == DataLogger.asJSON) {
            dataGroup.check(R.id.log_webhook_json);
        } else if (currentRadioValue == DataLogger.asForm) {
            dataGroup.check(R.id.log_webhook_form);
        } else {
            Log.e(C.TAG, "Unknown data logger type while setting the checked radio button");
        }

        dataGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.log_webhook_json) {
                    prefs.edit().putInt(C.PREFS_WEBHOOK_DATA_AS, DataLogger.asJSON).apply();
                } else if (checkedId == R.id.log_webhook_form) {
                    prefs.edit().putInt(C.PREFS_WEBHOOK_DATA_AS, DataLogger.asForm).apply();
                } else {
                    Log.e(C.TAG, "Unknown data logger type while changing values.");
                }
            }
        });

        // Runs once at start so the inputs reflect the stored flag; the listener above only covers
        // later changes.
        toggleWebhookUI(prefs.getBoolean(C.PREFS_WEBHOOK_ENABLED, false));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The text fields have no change listeners, so this is the only place their contents are
        // saved; apply writes asynchronously.
        prefs.edit()
                .putString(C.PREFS_WEBHOOK_URL, urlView.getText().toString())
                .putString(C.PREFS_WEBHOOK_DEVICE_NAME, deviceNameView.getText().toString())
                .putString(C.PREFS_WEBHOOK_BASIC_USER, basicUserView.getText().toString())
                .putString(C.PREFS_WEBHOOK_BASIC_PASSWORD, basicPasswordView.getText().toString())
                .apply();
    }

    /**
     * Disabled inputs are dimmed to 70% opacity rather than hidden, so the stored values stay
     * readable.
     */
    private void toggleWebhookUI(boolean isChecked) {
        float ENABLED_OPACITY = 1.0f;
        float DISABLED_OPACITY = 0.7f;

        urlView.setEnabled(isChecked);
        urlView.setAlpha(isChecked ? ENABLED_OPACITY : DISABLED_OPACITY);

        deviceNameView.setEnabled(isChecked);
        deviceNameView.setAlpha(isChecked ? ENABLED_OPACITY : DISABLED_OPACITY);

        dataGroup.setEnabled(isChecked);
        // Disabling a RadioGroup does not disable its buttons, so each button is switched
        // separately.
        formRadioButton.setEnabled(isChecked);
        jsonRadioButton.setEnabled(isChecked);
        dataGroup.setAlpha(isChecked ? ENABLED_OPACITY : DISABLED_OPACITY);

        basicUserView.setEnabled(isChecked);
        basicUserView.setAlpha(isChecked ? ENABLED_OPACITY : DISABLED_OPACITY);

        basicPasswordView.setEnabled(isChecked);
        basicPasswordView.setAlpha(isChecked ? ENABLED_OPACITY : DISABLED_OPACITY);
    }

    private void checkScanningPermission() {
        // Uses the location request code C.PERM_LOCATION, which onRequestPermissionsResult does
        // not handle.
        permissionHandler.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_location_rationale, C.PERM_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the write-storage request is handled; other request codes have no effect here.
        switch (requestCode) {
            case WRITE_EXTERNAL:
                boolean hasPermission = permissionHandler.resultWriteExternal(this, permissions, grantResults);
                // Setting the switch runs its listener, which stores the new value only if
                // checkPermission then reports the permission as held.
                if (logSwitch != null) logSwitch.setChecked(hasPermission);
        }
    }
}
