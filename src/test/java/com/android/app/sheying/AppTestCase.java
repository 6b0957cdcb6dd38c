package com.android.app.sheying;

import android.widget.EditText;

import com.android.app.ch.R;
import com.android.app.sheying.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import start.Launcher;

/**
 * Base of the app's tests: each test runs against a freshly seeded backend stand-in, with the
 * device's location in Xi'an; logIn goes through the app's own login screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startServer() {
        String base = BackendServer.start(0);
        System.setProperty("ch.server", base.substring(0, base.length() - "/dev".length()));
        // Every test sees the device in Xi'an, so city-based lists show the Xi'an data.
        System.setProperty("ch.location.latitude", "34.2610");
        System.setProperty("ch.location.longitude", "108.9420");
        System.setProperty("ch.location.city", "西安市");
        System.setProperty("ch.location.address", "陕西省西安市雁塔区小寨东路");
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /** Logs in as the user with this mobile number (password 123456) through the login screen. */
    protected static LoginActivity logIn(String phone, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.passwd)).setText(password);
        activity.findViewById(R.id.login).performClick();
        Launcher.settle();
        return activity;
    }

    protected static LoginActivity logIn() throws Exception {
        return logIn("13800000001", "123456");
    }
}
