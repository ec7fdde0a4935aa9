/*
 * Tests the socket-driven logout and reconnection. Each test logs a new user in and starts
 * SendWebSocketService through a ServiceController, stored in the ws field that the @After method
 * destroys. A login from elsewhere, posted to the server, makes the app show its offline dialog;
 * confirming it leads to the login page and clears the stored password. network() switches the
 * shadowed connectivity on or off and broadcasts the change, driving the error bar and the app's
 * own login and reconnect.
 */
package com.ixmelia.doting;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixmelia.doting.activity.LoginMainActivity;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.service.SendWebSocketService;
import com.ixmelia.doting.utils.Md5Utils;
import com.ixmelia.doting.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import de.tavendo.autobahn.WebSocketConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forced offline over the WebSocket, and the connection kept across a network loss. */
public class ConnectionTest extends AppTestBase {

    @Test
    public void loginElsewhereForcesOfflineToTheLoginPage() {
        String name = "u" + unique();
        registerUser(name, phone(), "secret1");
        MainActivity main = loginToMain(name, "secret1");
        // Kept in the field so stopWebSocket destroys the service even if an assertion below
        // fails.
        ws = startWebSocket();

        JSONObject login = new JSONObject();
        login.put("userName", name);
        // The second login sends the password through Md5Utils.encodeMD5, and status 0 is expected
        // back.
        login.put("password", Md5Utils.encodeMD5("secret1"));
        login.put("loginType", 1);
        assertEquals(0, post("/user/app/login/elsewhere" + unique(), login).getIntValue("status"));
        // A one-element array lets the anonymous Callable hand the found button out, since it can
        // only capture final locals.
        final View[] sure = new View[1];
        waitFor("offline dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Null while no dialog exists or it is hidden, so waitFor keeps polling.
                sure[0] = d == null || !d.isShowing() ? null : d.findViewById(R.id.offline_sure);
                return sure[0] != null;
            }
        });
        assertFalse(((TextView) sure[0].getRootView().findViewById(R.id.tv_time)).getText().toString().isEmpty());
        sure[0].performClick();
        next(LoginMainActivity.class);
        assertTrue(main.isFinishing());
        // Going offline leaves the saved password as an empty string.
        assertEquals("", SharePreferenceUtils.getInstance(main).readString("passWord"));
    }

    @Test
    public void networkLossShowsTheErrorBarAndItsReturnLogsInAndReconnects() {
        String name = "u" + unique();
        registerUser(name, phone(), "secret1");
        MainActivity main = loginToMain(name, "secret1");
        ws = startWebSocket();
        View bar = main.findViewById(R.id.error_item);

        network(false);
        // The bar is already visible here because network() runs the main looper before it
        // returns.
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The socket is dropped and the token cleared, so the wait below can only pass after a
        // fresh login (a new token) and a new connection.
        ws.get().disConnent();
        final SharePreferenceUtils sp = SharePreferenceUtils.getInstance(main);
        sp.saveString("token", "");

        network(true);
        assertEquals(View.GONE, bar.getVisibility());
        waitFor("login again and reconnect", new Callable<Boolean>() {
            public Boolean call() {
                return !sp.readString("token").isEmpty() && ((WebSocketConnection) field(ws.get(), "mConnection")).isConnected();
            }
        });
    }

    private ServiceController<SendWebSocketService> ws;

    /** The service goes whether the test passed or not, so its socket does not reach later tests. */
    @After
    public void stopWebSocket() {
        if (ws != null) ws.destroy();
    }

    /** Starts the WebSocket service MainActivity asked for, with its intent, and waits until it is connected. */
    private static ServiceController<SendWebSocketService> startWebSocket() {
        final ServiceController<SendWebSocketService> ws = startService(SendWebSocketService.class);
        waitFor("WebSocket open", new Callable<Boolean>() {
            public Boolean call() {
                return ((WebSocketConnection) field(ws.get(), "mConnection")).isConnected();
            }
        });
        return ws;
    }

    /** Wi-Fi on or off, then the system's connectivity broadcast. */
    private static void network(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the main looper delivers the broadcast to the app's receivers before the caller
        // checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
