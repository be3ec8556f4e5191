package de.pritaro.beaconscanner.app.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import de.pritaro.beaconscanner.app.R;

import java.io.File;

/**
 * Helpers used by several screens of the Beacon Scanner app.
 */
public class Tools {

    private static final char[] COUNT_SUFFIXES = {'k', 'm', 'b', 't'};

    /**
     * @param distance a distance in metres; AltBeacon gives a negative one when it has none.
     * @return the proximity text for the distance.
     */
    public static String getProximity(double distance) {
        if (distance < 0) {
            return "Unknown";
        } else if (distance < 0.5) {
            return "Immediate";
        } else if (distance < 3.0) {
            return "Near";
        }
        return "Far";
    }

    /**
     * Shortens a count, e.g. 1234 to "1.2k" and 15300000 to "15.3m".
     * @param n the count.
     * @param iteration the index of the suffix for n divided by 1000; 0 for a plain count.
     * @return the short text.
     */
    public static String coolFormat(double n, int iteration) {
        if (iteration == 0 && n < 1000) {
            return String.valueOf((long) n);
        }
        double d = ((long) n / 100) / 10.0;
        if (d < 1000 || iteration == COUNT_SUFFIXES.length - 1) {
            return (d >= 100 || d % 1 == 0 ? String.valueOf((long) d) : String.valueOf(d)) + COUNT_SUFFIXES[iteration];
        }
        return coolFormat(d, iteration + 1);
    }

    /**
     * @return the app's folder in the external storage, created when missing.
     */
    public static File getAppStorageDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "BeaconScanner");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Explains why a permission is needed; its OK button requests the permissions.
     */
    public static void showPermissionDialog(final Activity activity, String message, final String[] permissions, final int requestCode) {
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }
                })
                .show();
    }
}
