/*
 * Runs account and profile flows under Robolectric the way a user would: screens are built, views
 * are clicked by id, and each step is followed by Launcher.settle() before toasts, texts or the
 * stored user are read. Started screens are taken from the application's started-activity queue
 * and built with next. returnTo hands their results back to the caller, so each test walks a chain
 * of screens in order. AccountRulesTest imports these static helpers too. Expected values come
 * from BackendServer, which supplies the SMS codes and the seeded account data.
 */
package com.android.app.sheying;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.AboutActivity;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.CommonUpdateActivity;
import com.android.app.sheying.activities.FindPwdActivity;
import com.android.app.sheying.activities.HelpActivity;
import com.android.app.sheying.activities.ImagesViewActivity;
import com.android.app.sheying.activities.LableSettingActivity;
import com.android.app.sheying.activities.LoginActivity;
import com.android.app.sheying.activities.MainActivity;
import com.android.app.sheying.activities.MyAccountActivity;
import com.android.app.sheying.activities.MyBlacksActivity;
import com.android.app.sheying.activities.MyFeedbackActivity;
import com.android.app.sheying.activities.MyInfoActivity;
import com.android.app.sheying.activities.MyLabelActivity;
import com.android.app.sheying.activities.MySettingActivity;
import com.android.app.sheying.activities.MyWithdrawalsActivity;
import com.android.app.sheying.activities.PwdSetActivity;
import com.android.app.sheying.activities.RegisterActivity;
import com.android.app.sheying.activities.RegisterActivity1;
import com.android.app.sheying.activities.RegisterActivity2;
import com.android.app.sheying.bean.UserBean;
import com.common.activities.ActivityImageCrop;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.FileUtils;
import com.widget.TitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import io.rong.app.RongCloudEvent;
import server.BackendServer;
import start.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account and profile jobs, each started where a user starts it. */
public class AccountJobsTest extends AppTestCase {

    static Intent nextIntent() {
        // Pops the next started activity from the application's queue, so each start can be read
        // only once; returns null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates the screen that the last click started, as the system does. */
    static <T extends Activity> T next(Class<T> expected) throws Exception {
        Intent intent = nextIntent();
        // Fails when the last start went to another screen. A null intent, meaning nothing was
        // started, fails here with an exception instead.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the screen with the very intent that started it, so its extras reach onCreate;
        // setup() runs it through create, start and resume.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        // Lets the new screen's startup work run before the caller reads the screen.
        Launcher.settle();
        return activity;
    }

    /** Hands the result of a finished screen to the screen that started it. */
    static void returnTo(Activity caller, Activity done) throws Exception {
        // The done screen must already have called finish(), so its result code and data are
        // final.
        assertTrue(done.isFinishing());
        // Feeds the caller's onActivityResult, using the done screen's own starting intent as the
        // request along with its result code and result data.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                shadowOf(done).getResultIntent());
        Launcher.settle();
    }

    static void click(View view) throws Exception {
        view.performClick();
        Launcher.settle();
    }

    static void click(Activity activity, int id) throws Exception {
        click(activity.findViewById(id));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; returns null when
     * none matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition also tests for ViewGroup, so a leaf view ends the loop without a
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The main screen on its "我的" tab. */
    static MainActivity myTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab views share ids, so the lookup is scoped to viewpager_title; item4 is the fourth
        // tab.
        click(main.findViewById(R.id.viewpager_title).findViewById(R.id.item4));
        return main;
    }

    /** The "我的" page (the tabs' pages share ids such as titleBar). */
    static View myPage(MainActivity main) {
        // Picks the pager child that contains myeditdatas, because ids such as titleBar exist on
        // several tabs' pages and a plain findViewById could return another tab's view.
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.custom_viewpage);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.myeditdatas) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no My page");
    }

    /** Whether any request URL that the app logged carried this text. */
    static boolean sentInAUrl(String text) {
        // Only myLog lines that start with url: are searched. The tests use this to check that a
        // password never appears in a request URL.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("myLog")) {
            if (item.msg.startsWith("url:") && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    static void pickLabel(LableSettingActivity screen, String name) throws Exception {
        // Clicks the chip with this name in lableView, then the title bar's right button to
        // confirm the choice.
        click(withText(screen.findViewById(R.id.lableView), name));
        click(screen.titleBar.getLlRight());
    }

    @Test
    public void registerWithTheSmsCodeThenProfileAndLabelsBackToTheMainScreenAndLogInAgain() throws Exception {
        // The main screen is kept as a controller so the final return to it can be delivered
        // through newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Registration starts from the login screen's register button, and next then builds the
        // screen it started.
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.register);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.phoneView, "13900000009");
        click(register, R.id.sendMsg);
        assertEquals("短信码已发送,请注意查收", ShadowToast.getTextOfLatestToast());
        // The code is read from the backend for this number, so it matches whatever sendMsg had
        // issued.
        type(register, R.id.msgValue, BackendServer.smsCode("13900000009"));
        click(register, R.id.register);

        RegisterActivity1 step1 = next(RegisterActivity1.class);
        type(step1, R.id.reg_nicheng, "新朋友");
        type(step1, R.id.reg_password, "abc123");
        click(step1, R.id.reg_birthday);
        // Confirming the date dialog unchanged must give 1990-01-01.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
        assertEquals("1990-01-01", text(step1, R.id.reg_birthday));
        click(step1, R.id.register);
        // Finishing step 1 already logs the user in, and the chosen password must not show up in
        // any logged URL.
        assertTrue(BaseActivity.isLogin(step1));
        assertFalse(sentInAUrl("abc123"));

        RegisterActivity2 step2 = next(RegisterActivity2.class);
        type(step2, R.id.qianm, "周末约饭");
        click(step2, R.id.item2);
        LableSettingActivity labels = next(LableSettingActivity.class);
        pickLabel(labels, "火锅");
        // Returns the picked label to step 2, which shows it in red_1.
        returnTo(step2, labels);
        assertEquals("火锅", text(step2, R.id.red_1));
        click(step2, R.id.register);
        Intent back = nextIntent();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        main.newIntent(back); // singleTask: the running main screen comes back
        Launcher.settle();
        // By now the app has connected to Rong, as reported by RongCloudEvent.
        assertTrue(RongCloudEvent.getInstance().isLogin());

        // A fresh login with the new password finishes the login screen. The stored profile must
        // then hold every value entered during registration.
        assertTrue(logIn("13900000009", "abc123").isFinishing());
        UserBean me = BaseActivity.getUserInfo(step2);
        assertEquals("新朋友", me.getNickname());
        assertEquals("1990-01-01", me.getBirthday());
        assertEquals("周末约饭", me.getInfo());
        assertEquals("火锅", me.getLabel().get(0).getName());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        // The zhaoh button on the login screen opens password recovery.
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.zhaoh);
        FindPwdActivity find = next(FindPwdActivity.class);
        type(find, R.id.edit1, "13800000001");
        click(find, R.id.sendMsg);
        type(find, R.id.edit2, BackendServer.smsCode("13800000001"));
        click(find, R.id.next);

        PwdSetActivity set = next(PwdSetActivity.class);
        type(set, R.id.passwd1, "new888");
        type(set, R.id.passwd2, "new888");
        click(set, R.id.ok);
        // Setting the new password goes straight to the main screen and logs the user in as the
        // seeded account.
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(BaseActivity.isLogin(set));
        assertEquals("林小满", BaseActivity.getUserInfo(set).getNickname());

        // The old password is now refused with a toast, and the login screen stays open.
        assertFalse(logIn("13800000001", "123456").isFinishing());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(logIn("13800000001", "new888").isFinishing());
    }

    @Test
    public void passwordIsChangedFromTheSettings() throws Exception {
        logIn();
        // The My page's title bar right button opens settings, and item4 there opens the password
        // change screen.
        click(((TitleBar) myPage(myTab()).findViewById(R.id.titleBar)).getLlRight());
        MySettingActivity settings = next(MySettingActivity.class);
        click(settings, R.id.item4);
        PwdSetActivity change = next(PwdSetActivity.class);
        // Opened from settings, the password screen shows the old-password field.
        assertTrue(change.findViewById(R.id.oldPW).isShown());
        type(change, R.id.oldPW, "123456");
        type(change, R.id.passwd1, "abc456");
        type(change, R.id.passwd2, "abc456");
        click(change, R.id.ok);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The check is on the literal word password, so any logged URL that carries a parameter of
        // that name fails it.
        assertFalse(sentInAUrl("password"));
        assertTrue(change.isFinishing());
        assertTrue(logIn("13800000001", "abc456").isFinishing());
    }

    @Test
    public void myInfoShowsTheUserAndTheNicknameIsEdited() throws Exception {
        logIn();
        MainActivity main = myTab();
        click(myPage(main).findViewById(R.id.myeditdatas));
        MyInfoActivity info = next(MyInfoActivity.class);
        assertEquals("林小满", text(info, R.id.myinfo_nickname));
        assertEquals("13800000001", text(info, R.id.myinfo_mobile));

        click(info, R.id.myinfo_nickname);
        CommonUpdateActivity update = next(CommonUpdateActivity.class);
        assertEquals("林小满", text(update, R.id.updateView));
        // Trailing line breaks must be gone as soon as they are typed, so the field strips
        // newlines on entry.
        type(update, R.id.updateView, "小满\n\n");
        assertEquals("小满", text(update, R.id.updateView));
        // Saving is the title bar's right button; its success toast appears before the result is
        // handed back to MyInfo.
        click(update.titleBar.getLlRight());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        returnTo(info, update);
        assertEquals("小满", text(info, R.id.myinfo_nickname));

        // MyInfo is finished by hand so returnTo can pass its result to the main screen, whose My
        // page title must then show the new nickname.
        info.finish();
        returnTo(main, info);
        TitleBar myTitle = (TitleBar) myPage(main).findViewById(R.id.titleBar);
        assertTrue(withText(myTitle, "小满") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headPictureIsCroppedAndUploadedThenShownAndDeleted() throws Exception {
        logIn();
        MainActivity main = myTab();
        View my = myPage(main);
        click(my.findViewById(R.id.add));
        // Item 1 of the head-picture dialog is the gallery choice, which starts an ACTION_PICK
        // intent.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A 1200 by 800 JPEG is written to the cache dir and returned as the pick result, the way
        // a gallery would return it.
        Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ActivityImageCrop crop = next(ActivityImageCrop.class);
        click(crop, R.id.save);
        returnTo(main, crop);
        ArrayList<?> album = BaseActivity.getUserInfo(main).getPhoto();
        // After the crop is saved the album holds 3 photos, and the header path starts with
        // /Uploads/header_1_.
        assertEquals(3, album.size());
        assertTrue(BaseActivity.getUserInfo(main).getHeader().startsWith("/Uploads/header_1_"));

        AdapterView<?> faces = (AdapterView<?>) my.findViewById(R.id.facesList);
        assertEquals(3, faces.getAdapter().getCount());
        // Clicking position 2 opens the image viewer, which is handed all 3 pictures.
        faces.performItemClick(null, 2, 0);
        Intent show = nextIntent();
        assertEquals(ImagesViewActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(3, ((ArrayList<?>) show.getSerializableExtra("showpics")).size());

        // A long click on position 2 asks for deletion, and confirming with button1 brings both
        // the album and the list down to 2.
        faces.getOnItemLongClickListener().onItemLongClick(faces, null, 2, 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
        assertEquals(2, BaseActivity.getUserInfo(main).getPhoto().size());
        assertEquals(2, faces.getAdapter().getCount());
    }

    @Test
    public void myLabelsAreShownAndAHobbyIsAddedThenMyInfoShowsIt() throws Exception {
        logIn();
        MainActivity main = myTab();
        click(myPage(main).findViewById(R.id.myexclusivelabel_range));
        MyLabelActivity mine = next(MyLabelActivity.class);
        // The seeded labels fill blue_1, red_1, red_2 and yellow_1.
        assertEquals("小寨", text(mine, R.id.blue_1));
        assertEquals("川菜", text(mine, R.id.red_1));
        assertEquals("火锅", text(mine, R.id.red_2));
        assertEquals("摄影", text(mine, R.id.yellow_1));

        // item3 opens the hobby picker, and the new hobby lands in the next yellow slot, yellow_2.
        click(mine, R.id.item3);
        LableSettingActivity hobbies = next(LableSettingActivity.class);
        pickLabel(hobbies, "旅行");
        returnTo(mine, hobbies);
        assertEquals("旅行", text(mine, R.id.yellow_2));

        // A newly built MyLabelActivity must show the same labels, which proves the change was
        // stored and not only displayed.
        MyLabelActivity again = Robolectric.buildActivity(MyLabelActivity.class).setup().get();
        Launcher.settle();
        assertEquals("旅行", text(again, R.id.yellow_2));
        assertEquals("火锅", text(again, R.id.red_2));

        click(myPage(main).findViewById(R.id.myeditdatas));
        assertTrue(text(next(MyInfoActivity.class), R.id.myinfo_specific_label).contains("旅行"));
    }

    @Test
    public void settingsClearTheImageCacheAndOpenBlacklistAboutAndHelp() throws Exception {
        ImageLoader.getInstance().destroy(); // as in a new process: the main screen sets the loader up
        logIn();
        MainActivity main = myTab();
        click(((TitleBar) myPage(main).findViewById(R.id.titleBar)).getLlRight());
        MySettingActivity settings = next(MySettingActivity.class);
        File folder = new File(FileUtils.getImageFilesPath(settings));
        // Polls at most 500 times, 20 ms apart, so it gives up after about 10 seconds, and the
        // assertion below then fails.
        for (int i = 0; i < 500 && folder.list().length == 0; i++) {
            Thread.sleep(20); // the loader caches the My page's pictures on its own threads
        }
        assertTrue(folder.list().length > 0);
        // item5 clears the image cache, which must leave the folder empty.
        click(settings, R.id.item5);
        assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());
        assertEquals(0, folder.list().length);

        // The remaining settings items and the help entry only have to open their screens; next
        // checks which screen was started.
        click(settings, R.id.item3);
        next(MyBlacksActivity.class);
        click(settings, R.id.item6);
        next(AboutActivity.class);
        click(myPage(main).findViewById(R.id.my_help));
        next(HelpActivity.class);
    }

    @Test
    public void feedbackIsSentButAnEmptyTextIsRefused() throws Exception {
        logIn();
        click(myPage(myTab()).findViewById(R.id.my_Feedback_range));
        MyFeedbackActivity feedback = next(MyFeedbackActivity.class);
        // Text of only spaces counts as empty, so the screen refuses it and stays open.
        type(feedback, R.id.feedback, "  ");
        click(feedback, R.id.ok);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.feedback, "希望多一些北京的餐厅");
        click(feedback, R.id.ok);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void walletShowsTheBalanceAndAWithdrawalLowersIt() throws Exception {
        logIn();
        click(myPage(myTab()).findViewById(R.id.my_account_range));
        MyAccountActivity account = next(MyAccountActivity.class);
        assertEquals("128.50", text(account, R.id.balance));

        click(account, R.id.myaccount_withdrawals_range);
        MyWithdrawalsActivity withdraw = next(MyWithdrawalsActivity.class);
        assertEquals("128.50", text(withdraw, R.id.moneyNum));
        type(withdraw, R.id.account, "xiaoman@alipay");
        // The amount goes in the field with id pwd. Withdrawing 28.5 from 128.50 leaves 100.00,
        // which appears once the withdrawal screen's result returns to the account screen.
        type(withdraw, R.id.pwd, "28.5");
        click(withdraw, R.id.finish);
        assertEquals("提现申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        returnTo(account, withdraw);
        assertEquals("100.00", text(account, R.id.balance));
    }
}
