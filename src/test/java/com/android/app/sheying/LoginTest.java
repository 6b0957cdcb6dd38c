/*
 * Checks logging in and out through the real screens under Robolectric, asserting on the session
 * that BaseActivity reports, the chat client's login state and the saved groups. logIn() comes
 * from AppTestCase; with no arguments it signs in the user whose uid is 1 and who owns group 4.
 * Refused inputs are checked by the latest toast, an activity that stays open and no HTTP request
 * left pending.
 */
package com.android.app.sheying;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.LoginActivity;
import com.android.app.sheying.activities.MainActivity;
import com.android.app.sheying.activities.MySettingActivity;
import com.lidroid.xutils.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.rong.app.RongCloudEvent;
import start.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in and out: the login screen, the session it leaves behind, and the settings screen's logout. */
public class LoginTest extends AppTestCase {

    @Test
    public void rightPasswordLogsInAndTheMyTabShowsTheUser() throws Exception {
        // A good login finishes the screen with RESULT_OK for whoever started it for result.
        LoginActivity activity = logIn();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(BaseActivity.isLogin(activity));
        assertEquals("1", BaseActivity.getUid(activity));
        assertTrue(RongCloudEvent.getInstance().isLogin());
        // The login also connects chat and stores the user's groups, which include group 4.
        assertTrue(BaseActivity.getOwnGroups(activity).containsKey("4"));

        Launcher launcher = new Launcher();
        launcher.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
        // item4 in the tab bar is the My tab; the user's name 林小满 must then be among the screen's
        // texts.
        launcher.getCurrent().findViewById(R.id.viewpager_title).findViewById(R.id.item4).performClick();
        launcher.follow(0);
        assertTrue(launcher.texts().contains("林小满"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysLoggedOut() throws Exception {
        // The server's own message, 密码错误, is shown, and uid stays empty.
        LoginActivity activity = logIn("13800000001", "654321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(BaseActivity.isLogin(activity));
        assertEquals("", BaseActivity.getUid(activity));
    }

    @Test
    public void anEmptyFieldIsRefusedOnTheScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone)).setText("13800000001");
        activity.findViewById(R.id.login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // The empty password is caught before any request is sent, so none is pending.
        assertEquals(0, HttpUtils.requestsInFlight());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void screensNeedingALoginOpenTheLoginScreenForResult() throws Exception {
        // No login in this test, so tapping feedback on the My tab must ask for one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.viewpager_title).findViewById(R.id.item4).performClick();
        Launcher.settle();
        main.findViewById(R.id.my_Feedback_range).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code is masked to its low 16 bits because the support library puts a
        // fragment's index in the upper bits when a fragment starts an activity for result.
        assertEquals(1111, started.requestCode & 0xffff);
    }

    @Test
    public void logoutFromTheSettingsScreenEndsTheSession() throws Exception {
        logIn();
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        // Logout needs a settle before the session and chat state are read, since the asserts
        // follow asynchronous work.
        settings.findViewById(R.id.logout).performClick();
        Launcher.settle();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertFalse(BaseActivity.isLogin(settings));
        assertEquals("", BaseActivity.getUid(settings));
        assertFalse(RongCloudEvent.getInstance().isLogin());
    }
}
