package de.pritaro.beaconscanner.app.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import de.pritaro.beaconscanner.app.R;

/**
 * A class dealing with the logic of the Permission Requests, Giving and whatever comes with it.
 */
public class PermissionHandler {

    /**
     * A method to check the status & manage the requesting of the WRITE_EXTERNAL permission.
     * @param activity The activity which attempts the request.
     * @param permissions A String array containing permissions given to this method.
     * @param grantResults An Integer array containing actual result of permission request.
     * @return A boolean whose value is false if the permission has been denied.
     */
    public boolean resultWriteExternal(Activity activity, String[] permissions, int[] grantResults) {
        //Get the preferences
        SharedPreferences prefs = activity.getSharedPreferences(C.SHARED_PREFS, Context.MODE_PRIVATE);

        // An empty result array, as after a cancelled request, counts as denied. Only the first
        // result is read, so the request must have asked for a single permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission has been granted. Enable writing data.
            Log.d(C.TAG, "The permission was granted");
            // Granting also turns logging on without a second click on the checkbox.
            prefs.edit().putBoolean(C.PREFS_DATA_CHECKED, true).putBoolean(C.PREFS_PERM_WRITE_PERMANENTLY_DISABLED, false).apply();
            return true;
        } else {
            // Permission request was denied. Show info.
            Log.d(C.TAG, "The permission was NOT granted. Disabling the functionality...");
            // A single denial turns logging off and records the permission as permanently
            // disabled.
            prefs.edit().putBoolean(C.PREFS_DATA_CHECKED, false).putBoolean(C.PREFS_PERM_WRITE_PERMANENTLY_DISABLED, true).apply();
            Toast.makeText(activity, activity.getResources().getString(R.string.permission_write_permanently_not_allowed), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Checks if the permission has already been given.
     * If not, requests it.
     * If it has, it is obviously a no-brainer and the code simply returns true so the calee may proceed.
     * @param activity the activity which is to request the permission. Showing dialogs has to be done from the context of the activity.
     * @param permission the permission we want to be granted.
     * @param rationale a string resource, which we want to be shown as an explanation for the request.
     * @param reqCode a request code by which we recognize our request.
     * @return true when the permission has been granted, false otherwise.
     */
    public boolean checkPermission(final Activity activity, String permission, int rationale, final int reqCode) {
        // Check whether we have the permission granted
        boolean isGranted = false;
        // This returns false whenever a request was started, and the user's answer arrives later
        // through the activity's permission callback.
        int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.d(C.TAG, "We DO NOT have the permission.");

            // After an earlier denial the rationale dialog is shown with the same request code.
            // Otherwise the system prompt is requested directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            {
                Log.d(C.TAG, "We should show the rationale.");
                Tools.showPermissionDialog(activity, activity.getResources().getString(rationale), new String[] { permission }, reqCode);
            } else {
                ActivityCompat.requestPermissions(activity, new String[] { permission }, reqCode);
            }

        } else {
            Log.d(C.TAG, "We have the permission!");
            isGranted = true;
        }
        return isGranted;
    }

    /**
     * Returns a boolean value depending on whether the given permission has been granted from within this application.
     * @param context the context on which the permission granting ought to have taken place.
     * @param permission the permission of which we want to check if the value has been set to true.
     * @return true when the context has granted The Permission.
     */
    public boolean checkSimple(Context context, String permission) {
        // Check the permission
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
        // This only checks and never prompts, so it needs only a Context, as in DataLogger.
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

}
