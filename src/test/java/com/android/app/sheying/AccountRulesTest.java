/*
 * Checks what the account screens refuse, reusing AccountJobsTest's helpers. A wrong SMS code is
 * refused by the server. A short phone number and a password outside the rule are refused before
 * any request is made, and differing passwords keep the screen open. The last test checks that a
 * result returning from MyInfoActivity does not start the crop step that follows a camera photo.
 */
package com.android.app.sheying;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.app.ch.R;
import com.android.app.sheying.activities.MainActivity;
import com.android.app.sheying.activities.MyInfoActivity;
import com.android.app.sheying.activities.PwdSetActivity;
import com.android.app.sheying.activities.RegisterActivity;
import com.common.activities.ActivityImageCrop;
import com.lidroid.xutils.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendServer;

import static com.android.app.sheying.AccountJobsTest.click;
import static com.android.app.sheying.AccountJobsTest.myPage;
import static com.android.app.sheying.AccountJobsTest.myTab;
import static com.android.app.sheying.AccountJobsTest.next;
import static com.android.app.sheying.AccountJobsTest.nextIntent;
import static com.android.app.sheying.AccountJobsTest.returnTo;
import static com.android.app.sheying.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** What the account screens refuse: wrong code, phone format, password rule, passwords that differ. */
public class AccountRulesTest extends AppTestCase {

    @Test
    public void aWrongSmsCodeIsRefusedByTheServer() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.phoneView, "13900000009");
        click(register, R.id.sendMsg);
        String code = BackendServer.smsCode("13900000009");
        // Picks a code sure to differ from the issued one: 654321 when the issued code is 123456,
        // otherwise 123456.
        type(register, R.id.msgValue, code.equals("123456") ? "654321" : "123456");
        click(register, R.id.register);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // After the refusal, no next screen may be started and the register screen must stay open.
        assertNull(nextIntent());
        assertFalse(register.isFinishing());
    }

    @Test
    public void aPhoneNumberOfTheWrongFormatGetsNoCode() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.phoneView, "1380000");
        click(register, R.id.sendMsg);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // No request may be in flight and the backend must hold no code for the number, so the
        // format check happens on the device.
        assertEquals(0, HttpUtils.requestsInFlight());
        assertNull(BackendServer.smsCode("1380000"));
    }

    @Test
    public void aPasswordOutsideTheRuleIsRefused() throws Exception {
        // The screen is built directly, with the name extra holding the number whose password is
        // being set.
        PwdSetActivity set = Robolectric.buildActivity(PwdSetActivity.class,
                new Intent().putExtra("name", "13800000001")).setup().get();
        type(set, R.id.passwd1, "12345");
        type(set, R.id.passwd2, "12345");
        click(set, R.id.ok);
        // Five characters fall below the 6 to 16 range, so the toast shows and nothing is sent.
        assertEquals("请输入6-16位字母或数字的密码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, HttpUtils.requestsInFlight());
    }

    @Test
    public void passwordsThatDifferAreRefused() throws Exception {
        PwdSetActivity set = Robolectric.buildActivity(PwdSetActivity.class,
                new Intent().putExtra("name", "13800000001")).setup().get();
        type(set, R.id.passwd1, "abc123");
        // Each field passes the rule on its own, so only the mismatch can stop the request.
        type(set, R.id.passwd2, "abc124");
        click(set, R.id.ok);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
    }

    /** MyInfoActivity is started with request 1001, the camera's code: its return must not crop. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReturnFromMyInfoAfterACameraPhotoStartsNoCrop() throws Exception {
        logIn();
        MainActivity main = myTab();
        click(myPage(main).findViewById(R.id.add));
        // Item 0 of the head-picture dialog is the camera, whose intent names its output file in
        // EXTRA_OUTPUT.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = nextIntent();
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(shot);
        // The photo is written where the camera would write it, and RESULT_OK then comes back with
        // no data, as a camera returns when EXTRA_OUTPUT is given.
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // Confirms that a camera result does start the crop screen, so the rest of the test checks
        // a real difference.
        assertEquals(ActivityImageCrop.class.getName(), nextIntent().getComponent().getClassName());

        click(myPage(main).findViewById(R.id.myeditdatas));
        MyInfoActivity info = next(MyInfoActivity.class);
        // A bare RESULT_OK with no data is the result that could be taken for the camera's return.
        info.setResult(Activity.RESULT_OK);
        info.finish();
        returnTo(main, info);
        Intent started = nextIntent();
        // Passes when nothing was started, or when something other than the crop screen was
        // started.
        assertFalse(started != null && ActivityImageCrop.class.getName().equals(started.getComponent().getClassName()));
    }
}
