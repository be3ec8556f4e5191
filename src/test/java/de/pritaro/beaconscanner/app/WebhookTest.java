/*
 * Checks the webhook, which posts beacon readings over HTTP, against a MockWebServer on the
 * loopback address. Before each test the server starts on a free port, and the preferences enable
 * the webhook aimed at its /hook path; the server is shut down afterwards. Each expected request
 * needs a queued MockResponse, and requests are taken in arrival order, waiting a few seconds at
 * most. LogActivity, the settings screen, is checked both for redirecting the webhook and for
 * storing its fields.
 */
package de.pritaro.beaconscanner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import de.pritaro.beaconscanner.app.activities.LogActivity;
import de.pritaro.beaconscanner.app.tools.C;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WebhookTest extends AppTest {

    private MockWebServer server;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system choose a free port, so hookUrl() only gives the real address
        // after this start.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        prefs = app.getSharedPreferences(C.SHARED_PREFS, Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but later reads of the same preferences see
        // the new values at once.
        prefs.edit().putBoolean(C.PREFS_WEBHOOK_ENABLED, true).putString(C.PREFS_WEBHOOK_URL, hookUrl()).apply();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private String hookUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/hook";
    }

    private RecordedRequest next() throws InterruptedException {
        // Returns null when nothing arrives within five seconds.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    @Test
    public void jsonPostsOneArrayPerChange() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        launch();
        assertEquals("[]", next().getBody().readUtf8()); // scanning started, nothing detected yet
        feed(iBeacon(IBEACON_ADDRESS, "2", -60), eddystoneUid());

        // The two readings fed together go out as one JSON array, in the order they were fed.
        RecordedRequest request = next();
        assertEquals("POST", request.getMethod());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        JSONArray beacons = new JSONArray(request.getBody().readUtf8());
        assertEquals(2, beacons.length());
        JSONObject ibeacon = beacons.getJSONObject(0);
        assertEquals(IBEACON_UUID, ibeacon.getString("UUID/Namespace"));
        assertEquals("1", ibeacon.getString("Major/Instance"));
        assertEquals("2", ibeacon.getString("Minor"));
        assertEquals(-59, ibeacon.getInt("TX"));
        assertEquals(-60, ibeacon.getInt("RSSI"));
        assertTrue(ibeacon.getDouble("Distance") > 0);
        assertTrue(ibeacon.has("Timestamp") && ibeacon.has("TimeFormatted"));
        JSONObject uid = beacons.getJSONObject(1);
        assertEquals("0x00010203040506070809", uid.getString("UUID/Namespace"));
        assertEquals("0x0a0b0c0d0e0f", uid.getString("Major/Instance"));
        // The UID has no minor, which is sent as an empty string rather than left out.
        assertEquals("", uid.getString("Minor"));
    }

    @Test
    public void formPostsOneRequestPerBeacon() throws Exception {
        // 2 selects form posting. The same value checks the form button in the settings, while 1
        // means JSON.
        prefs.edit().putInt(C.PREFS_WEBHOOK_DATA_AS, 2).apply();
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        launch();
        feed(eddystoneUrl("https://example.com"), iBeacon(IBEACON_ADDRESS, "2", -60));
        // The two bodies are joined so that each beacon can be found whatever order the requests
        // came in.
        String bodies = next().getBody().readUtf8() + "\n" + next().getBody().readUtf8();
        // Form fields are URL-encoded: the slash in the names becomes %2F, and the URL's colon and
        // slashes become %3A and %2F. The URL beacon's row keeps Major and Minor empty.
        assertTrue(bodies, bodies.contains("UUID%2FNamespace=https%3A%2F%2Fexample.com&Major%2FInstance=&Minor=&TX=-20&RSSI=-70"));
        assertTrue(bodies, bodies.contains("UUID%2FNamespace=" + IBEACON_UUID + "&Major%2FInstance=1&Minor=2&TX=-59&RSSI=-60"));
        // No third request arrives within 500 ms. So in form mode, the scan start with nothing
        // detected sends nothing, unlike the empty JSON array.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void basicAuthenticationFollowsA401() throws Exception {
        prefs.edit().putString(C.PREFS_WEBHOOK_BASIC_USER, "user").putString(C.PREFS_WEBHOOK_BASIC_PASSWORD, "secret").apply();
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse());
        launch();
        // The first request goes without credentials. The stored user and password are sent only
        // in answer to the 401.
        assertNull(next().getHeader("Authorization"));
        assertEquals("Basic dXNlcjpzZWNyZXQ=", next().getHeader("Authorization"));
    }

    @Test
    public void invalidUrlSendsNothingUntilTheSettingsCorrectIt() throws Exception {
        // The space makes the stored URL invalid.
        prefs.edit().putString(C.PREFS_WEBHOOK_URL, hookUrl() + " now").apply();
        launch();
        feed(iBeacon(IBEACON_ADDRESS, "2", -60));
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));

        ActivityController<LogActivity> settings = Robolectric.buildActivity(LogActivity.class).setup();
        ((EditText) settings.get().findViewById(R.id.log_webhook_url)).setText(hookUrl());
        // Pausing the settings screen stores the typed URL, and the next reading goes to it
        // without relaunching the list.
        settings.pause();
        server.enqueue(new MockResponse());
        feed(iBeacon(IBEACON_ADDRESS, "2", -60));
        assertEquals("/hook", next().getPath());
    }

    @Test
    public void logSettingsRestoreAndStoreTheirFields() {
        prefs.edit().putBoolean(C.PREFS_WEBHOOK_ENABLED, false).putInt(C.PREFS_WEBHOOK_DATA_AS, 2)
                .putString(C.PREFS_WEBHOOK_DEVICE_NAME, "hall").putString(C.PREFS_WEBHOOK_BASIC_USER, "user").apply();
        ActivityController<LogActivity> controller = Robolectric.buildActivity(LogActivity.class).setup();
        LogActivity activity = controller.get();
        EditText url = activity.findViewById(R.id.log_webhook_url);
        // The URL field shows the address stored before each test.
        assertEquals(hookUrl(), url.getText().toString());
        assertEquals("hall", ((EditText) activity.findViewById(R.id.log_webhook_device_name)).getText().toString());
        assertEquals("user", ((EditText) activity.findViewById(R.id.log_webhook_device_basic_user)).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.log_webhook_form)).isChecked());
        // With the webhook off, its fields are disabled and dimmed to alpha 0.7.
        assertFalse(url.isEnabled());
        assertEquals(0.7f, url.getAlpha(), 0.001);

        ((Switch) activity.findViewById(R.id.log_webhook_enabled)).setChecked(true);
        assertTrue(url.isEnabled());
        // The switch and the radio group store their values at once, while the URL text is stored
        // only when the screen pauses.
        assertTrue(prefs.getBoolean(C.PREFS_WEBHOOK_ENABLED, false));
        ((RadioGroup) activity.findViewById(R.id.log_webhook_json_or_form)).check(R.id.log_webhook_json);
        assertEquals(1, prefs.getInt(C.PREFS_WEBHOOK_DATA_AS, 0));
        url.setText("http://example.com/other");
        controller.pause();
        assertEquals("http://example.com/other", prefs.getString(C.PREFS_WEBHOOK_URL, null));
    }

    @Test
    public void logSettingsCsvSwitchNeedsTheWritePermission() {
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        Switch csv = activity.findViewById(R.id.log_upper_switch);
        csv.setChecked(true);
        // Without the permission, turning the CSV switch on is undone at once and the flag stays
        // off. Once the permission is granted, the same action sticks.
        assertFalse(csv.isChecked());
        assertFalse(prefs.getBoolean(C.PREFS_DATA_CHECKED, false));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        csv.setChecked(true);
        assertTrue(prefs.getBoolean(C.PREFS_DATA_CHECKED, false));
    }
}
