package de.pritaro.beaconscanner.app.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Patterns;

import de.pritaro.beaconscanner.app.data.ExtendedBeacon;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import org.altbeacon.beacon.Beacon;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that invokes a server with the (extended) beacon information for each beacon detection.
 */
public class DataSender {

    /**
     * This is the media type of the JSON array body posted by sendLogLineJSON.
     */
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private Context context;

    private SharedPreferences prefs;

    //Date format to be used for displaying current time when writing the line into the data file
    private SimpleDateFormat sdf;

    private String url;
    private boolean isUrlValid = false;
    private OkHttpClient client;

    /**
     * Instantiates the DataSender with the preferences and the application context.
     * Gets the basic information used for authentication and courier URL.
     * @param context the context used to read the preferences.
     */
    public DataSender(Context context) {
        this.context = context;

        //Get shared preferences
        prefs = context.getSharedPreferences(C.SHARED_PREFS, Context.MODE_PRIVATE);
        // This shares DataLogger's pattern, so webhook and file timestamps look the same.
        sdf = DataLogger.sdf;

        //We want to authenticate our request
        final String user = prefs.getString(C.PREFS_WEBHOOK_BASIC_USER, null);
        // The credentials and URL are read only here, so later preference changes do not affect
        // this instance.
        final String password = prefs.getString(C.PREFS_WEBHOOK_BASIC_PASSWORD, null);

        //If fields not set, don't authenticate.
        if (user == null || password == null) {
            // Basic authentication is set up only when both user and password are stored.
            // Otherwise requests go out without credentials.
            client = new OkHttpClient();
        }
        else {
            client = new OkHttpClient.Builder().authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    // OkHttp calls the authenticator after a 401 response. The first request
                    // therefore goes without the header and is repeated with it.
                    String credential = Credentials.basic(user, password);
                    return response.request().newBuilder().header("Authorization", credential).build();
                }
            }).build();
        }

        //Get the URL and check if it's valid
        url = prefs.getString(C.PREFS_WEBHOOK_URL, null);
        // A missing or unmatched URL disables both send methods, which then only log an error.
        if (url != null && Patterns.WEB_URL.matcher(url).matches()) {
            isUrlValid = true;
        }
    }

    /**
     * Sends the given beacons to the server using the JSON approach.
     * @param beacons A list of beacons to be sent to the server.
     */
    public void sendLogLineJSON(ArrayList<Beacon> beacons) {
        if (isUrlValid) {
            //JSONArray
            JSONArray jsonArray = new JSONArray();
            // One request carries all beacons as a JSON array, and an empty list still posts an
            // empty array.
            for (Beacon beaconOrig : beacons) {
                ExtendedBeacon beacon = new ExtendedBeacon(beaconOrig);
                //JSONObject
                JSONObject jsonObject = new JSONObject();
                try {
                    // Eddystone objects keep the same keys as the other branch, with empty strings
                    // where no value applies, so every element has the same fields.
                    if (beacon.isEddystone()) {
                        jsonObject.put("Timestamp", System.currentTimeMillis());
                        jsonObject.put("TimeFormatted", sdf.format(new Date(System.currentTimeMillis())));
                        jsonObject.put("UUID/Namespace", (beacon.isEddyStoneURL() ? beacon.getEddystoneURL() : beaconOrig.getId1().toString()));
                        jsonObject.put("Major/Instance", (beacon.isEddyStoneUID() ? beaconOrig.getId2().toString() : ""));
                        jsonObject.put("Minor", "");
                        jsonObject.put("TX", beaconOrig.getTxPower());
                        jsonObject.put("RSSI", beaconOrig.getRssi());
                        jsonObject.put("Distance", beaconOrig.getDistance());
                    } else {
                        jsonObject.put("Timestamp", System.currentTimeMillis());
                        jsonObject.put("TimeFormatted", sdf.format(new Date(System.currentTimeMillis())));
                        jsonObject.put("UUID/Namespace", beaconOrig.getId1().toString());
                        jsonObject.put("Major/Instance", beaconOrig.getId2().toString());
                        jsonObject.put("Minor", beaconOrig.getId3().toString());
                        jsonObject.put("TX", beaconOrig.getTxPower());
                        jsonObject.put("RSSI", beaconOrig.getRssi());
                        jsonObject.put("Distance", beaconOrig.getDistance());
                    }
                } catch (JSONException e) {
                    // A failing put leaves the object partly filled, and it is still added to the
                    // array.
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            //POST this data!
            RequestBody body = RequestBody.create(JSON, jsonArray.toString());
            Request request = new Request.Builder()
                    .post(body)
                    .url(url)
                    .build();
            // The call runs asynchronously on OkHttp's threads. Failures are ignored without retry
            // or logging.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is closed so the connection can be released for reuse.
                    response.body().close(); //Close response stream
                    //Nothing else happens here. DO NOT perform UI operations here.
                }

            });
        } else {
            Log.e(C.TAG, "Webhook URL not valid. Not sending.");
        }

    }

    /**
     * Sends the given beacons to the server using the Form approach.
     * @param beacons A list of beacons to be sent to the server.
     */
    public void sendLogLineForm(ArrayList<Beacon> beacons) {
        if (isUrlValid) {
            // Form mode posts one request per beacon, so five beacons give five requests for each
            // store change.
            for (Beacon beaconOrig : beacons) {
                long timestamp = System.currentTimeMillis();
                final ExtendedBeacon beacon = new ExtendedBeacon(beaconOrig);
                RequestBody formBody;
                if (beacon.isEddystone()) {
                    formBody = new FormBody.Builder()
                            .add("Timestamp", "" + timestamp)
                            .add("UUID/Namespace", (beacon.isEddyStoneURL() ? beacon.getEddystoneURL() : beaconOrig.getId1().toString()))
                            .add("Major/Instance", (beacon.isEddyStoneUID() ? beaconOrig.getId2().toString() : ""))
                            .add("Minor", "")
                            .add("TX", "" + beaconOrig.getTxPower())
                            .add("RSSI", "" + beaconOrig.getRssi())
                            .add("Distance", "" + beaconOrig.getDistance())
                            .build();
                } else {
                    formBody = new FormBody.Builder()
                            .add("Timestamp", "" + timestamp)
                            .add("TimeFormatted", sdf.format(new Date(System.currentTimeMillis())))
                            .add("UUID/Namespace", beaconOrig.getId1().toString())
                            .add("Major/Instance", beaconOrig.getId2().toString())
                            .add("Minor", beaconOrig.getId3().toString())
                            .add("TX", "" + beaconOrig.getTxPower())
                            .add("RSSI", "" + beaconOrig.getRssi())
                            .add("Distance", "" + beaconOrig.getDistance())
                            .build();
                }
                //POST this data!
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(url)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.body().close(); //Close response stream
                        //Nothing else happens here. DO NOT perform UI operations here.
                    }

                });
            }
        } else {
            Log.e(C.TAG, "Webhook URL not valid. Not sending.");
        }
    }

}
