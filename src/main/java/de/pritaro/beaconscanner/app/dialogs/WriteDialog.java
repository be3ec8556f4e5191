package de.pritaro.beaconscanner.app.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import de.pritaro.beaconscanner.app.R;
import de.pritaro.beaconscanner.app.tools.C;
import de.pritaro.beaconscanner.app.tools.PermissionHandler;

/**
 * A class handling the logic for the dialog asking to allow writing a log to the SD card.
 */
public class WriteDialog {

    /**
     * The checkbox whose checked state mirrors PREFS_DATA_CHECKED in C.SHARED_PREFS.
     */
    public CheckBox checkbox;
    public AlertDialog.Builder builder;

    /**
     * Creates a new instance of the logic class representing the dialog.
     * @param activity an instance of the activity invoking this dialog. To be passed to the dialog as its "parent".
     * @return an initialised instance of the logic class.
     */
    public static WriteDialog newInstance(final Activity activity) {
        //Get shared preferences
        final SharedPreferences prefs = activity.getSharedPreferences(C.SHARED_PREFS, Context.MODE_PRIVATE);

        //Init the permission handler
        final PermissionHandler permissionHandler = new PermissionHandler();

        //Inflate the view to be used as the dialog's content
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_write, null);

        //Get the ui element: checkbox
        final CheckBox checkbox = dialogView.findViewById(R.id.log_checkbox);
        //Read info from the prefs & check the checkbox if necessary
        checkbox.setChecked(prefs.getBoolean(C.PREFS_DATA_CHECKED, false));
        //Check whether the app has the write permission in runtime
        boolean hasWrite = permissionHandler.checkSimple(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A stored true is overridden when the write permission is missing, so the dialog never
        // opens with logging shown on while the file cannot be written.
        if (!hasWrite) {
            //If not, uncheck the checkbox
            checkbox.setChecked(false);
            prefs.edit().putBoolean(C.PREFS_DATA_CHECKED, false).apply();
        }
        //Install an onclick listener & logic
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check for the necessary permission
                boolean hasWrite = permissionHandler.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_write_external_rationale, C.PERM_WRITE_EXTERNAL);
                // The preference is flipped only when the permission is already held. Otherwise
                // checkPermission has started a request or a rationale dialog, and the preference
                // is left unchanged here.
                if (hasWrite) {
                    //Store the state the checkbox shows after this click
                    prefs.edit().putBoolean(C.PREFS_DATA_CHECKED, checkbox.isChecked()).apply();
                }
            }
        });

        //Create the builder, set "parent" activity & custom view (our layout)
        AlertDialog.Builder builder= new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setView(dialogView);

        //Set title, message & positive button text
        builder.setTitle(activity.getResources().getString(R.string.write_title));
        builder.setMessage(activity.getResources().getString(R.string.write_description));
        // A null listener means the button only dismisses the dialog, because the checkbox
        // listener has already stored the choice.
        builder.setPositiveButton(activity.getResources().getString(R.string.write_ok), null);

        //Create the dialog instance with the checkbox & the builder
        WriteDialog dialog = new WriteDialog();
        // The builder is returned unbuilt, so the caller decides when to create and show the
        // dialog.
        dialog.checkbox = checkbox;
        dialog.builder = builder;

        //Return the instance
        return dialog;
    }

    /**
     * Not used at the moment.
     * @param isChecked the desired checkbox state.
     */
    public void setCheckbox(boolean isChecked) {
    }

}
