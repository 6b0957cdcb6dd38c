/*
 * Drives the app's group and chat screens through Robolectric to check the refusal and cleanup
 * branches: a missing or unknown invite code, a member leaving, the owner dismissing a group, a
 * dropped chat connection, deleting a home row, the user and group cache's batch writes, and the
 * home tab's location client. Most tests log in through AppTestCase, then open screens with one
 * shared Launcher whose follow call returns the screen the last tap started. They read results
 * from toasts, the latest dialog and BaseActivity's saved group map. leaveGroup chains the chat,
 * settings and confirm-dialog steps that two tests share.
 */
package com.android.app.sheying;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.AddGroupActivity;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.MainActivity;
import com.android.app.sheying.activities.OnlineMsgActivity;
import com.android.app.sheying.fragments.HomeFragment;
import com.android.app.sheying.utils.db.UserAndGroupUtils;
import com.baidu.location.LocationClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.rong.app.RongCloudEvent;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import start.Launcher;

import static com.android.app.sheying.GroupJobsTest.byText;
import static com.android.app.sheying.GroupJobsTest.chatIntent;
import static com.android.app.sheying.GroupJobsTest.list;
import static com.android.app.sheying.GroupJobsTest.tapTitleRight;
import static com.android.app.sheying.GroupJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The branches the group and chat jobs rest on: wrong code, not the owner, a dismissed group, no chat connection. */
public class GroupRulesTest extends AppTestCase {

    /**
     * A fresh Launcher per test, since JUnit builds a new instance for each test method.
     */
    private final Launcher launcher = new Launcher();

    /** Opens the group's settings from its chat, taps 退出饭局 and confirms; returns the dialog's message. */
    private String leaveGroup(String gid) throws Exception {
        // The title bar's right button on the group chat opens the group's settings, which
        // follow(0) then returns for the logout tap.
        tapTitleRight(launcher.launch(chatIntent("group", gid, "饭局"), 0));
        launcher.follow(0).findViewById(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read before button1 is clicked, because the two leave tests tell the
        // owner's and the member's cases apart only by this text.
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        dialog.findViewById(R.id.button1).performClick();
        // Follows wherever confirming leads; the member test then expects MainActivity to be
        // current.
        launcher.follow(0);
        return message;
    }

    /**
     * Reads whichever dialog was shown last, so call it right after the step that should raise
     * one.
     */
    private static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void aWrongOrMissingCodeJoinsNothing() throws Exception {
        logIn();
        AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        // With the code field empty the screen refuses locally with a toast.
        add.findViewById(R.id.ok).performClick();
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edt)).setText("99");
        add.findViewById(R.id.ok).performClick();
        // "99" goes to the server; settle lets its "not found" answer arrive before the toast is
        // read.
        Launcher.settle();
        assertEquals("饭局不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // The screen stays open and nothing is added to the saved group map for the unknown code.
        assertFalse(BaseActivity.getOwnGroups(add).containsKey("99"));
    }

    @Test
    public void aMemberWhoIsNotTheOwnerQuitsAndIsThenOutOfTheGroup() throws Exception {
        logIn("13800000002", "123456");
        // Uid other than the owner's, so the confirm text is the plain leave question rather than
        // the dismiss warning.
        assertEquals("您确定退出该群组吗？", leaveGroup("4"));
        assertEquals("退出群组成功", ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.getCurrent() instanceof MainActivity);
        assertFalse(BaseActivity.getOwnGroups(launcher.getCurrent()).containsKey("4"));

        // Reopening the left group's chat is answered with a dialog instead of the conversation.
        launcher.launch(chatIntent("group", "4", "周五下班吃火锅"), 0);
        assertEquals("你已退出该饭局", latestDialogMessage());
    }

    @Test
    public void theOwnerDismissesTheGroupAndItsChatThenAnswersDismissed() throws Exception {
        logIn();
        // Logged in as the owner, the same leave steps show the dismiss warning.
        assertEquals("注意：您退出饭局后，此饭局将自动解散。是否解散群组？", leaveGroup("4"));
        assertEquals("退出群组成功", ShadowToast.getTextOfLatestToast());
        assertFalse(BaseActivity.getOwnGroups(launcher.getCurrent()).containsKey("4"));

        // Switching to a member after the dismissal: the chat shows the owner's dismiss notice, a
        // dialog, no group conversations left and the group gone from the member's map.
        logIn("13800000002", "123456");
        Activity chat = launcher.launch(chatIntent("group", "4", "周五下班吃火锅"), 0);
        assertTrue(texts(chat).contains("林小满(群主)解散了该饭局"));
        assertEquals("该饭局群主已经解散", latestDialogMessage());
        assertTrue(RongIMClient.getInstance().getConversationList(Conversation.ConversationType.GROUP).isEmpty());
        assertFalse(BaseActivity.getOwnGroups(chat).containsKey("4"));
    }

    @Test
    public void withoutTheChatConnectionTheChatSendsHomeAndReconnects() throws Exception {
        logIn();
        // Dropping the chat connection before the chat screen is built makes it finish during
        // setup.
        RongIM.getInstance().disconnect();
        Launcher.settle();
        Activity chat = Robolectric.buildActivity(OnlineMsgActivity.class, chatIntent("group", "4", "饭局")).setup().get();
        assertTrue(chat.isFinishing());
        assertEquals("第三方服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The screen also starts MainActivity; after settling, the chat client is logged in again.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Launcher.settle();
        assertTrue(RongCloudEvent.getInstance().isLogin());
    }

    @Test
    public void swipingAHomeRowAndTappingDeleteRemovesIt() throws Exception {
        logIn();
        Activity main = launcher.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
        assertTrue(texts(main).contains("周五下班吃火锅"));
        // The row's 删除 button is found by its text among the list's visible rows and clicked
        // directly.
        byText(list(main, R.id.listView), "删除").performClick();
        Launcher.settle();
        assertFalse(texts(main).contains("周五下班吃火锅"));
        assertFalse(BaseActivity.getOwnGroups(main).containsKey("4"));
    }

    @Test
    public void aCachedBatchWithABadEntryKeepsWhatWasSavedAndTheNextBatchIsSaved() throws Exception {
        UserAndGroupUtils db = UserAndGroupUtils.getInstance(RuntimeEnvironment.getApplication());
        db.addUserInfo2DB(rows(row("uid", "7", "nickname", "老周")));
        db.addGroupInfo2DB(rows(row("id", "70", "name", "老周的饭局")));
        // Each of these batches holds one good row and one without uid or id; the asserts show the
        // earlier values survive, so the good row in the same batch is not saved either.
        db.addUserInfo2DB(rows(row("uid", "7", "nickname", "周师傅"), row("nickname", "没有号的人")));
        db.addGroupInfo2DB(rows(row("id", "70", "name", "周末饭局"), row("name", "没有号的饭局")));
        assertEquals("老周", db.getUserById("7").getName());
        assertEquals("老周的饭局", db.getGroupById("70").getGroupName());

        // A batch with only valid rows is then written, replacing 老周 and 老周的饭局.
        db.addUserInfo2DB(rows(row("uid", "7", "nickname", "周师傅")));
        db.addGroupInfo2DB(rows(row("id", "70", "name", "周末饭局")));
        assertEquals("周师傅", db.getUserById("7").getName());
        assertEquals("周末饭局", db.getGroupById("70").getGroupName());
    }

    @Test
    public void withoutAFixTheHomeTabStopsLocatingWhenTheMainScreenCloses() throws Exception {
        // Clearing the latitude property leaves the home tab with no location reading, so its
        // client stays started.
        System.clearProperty("ch.location.latitude");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.settle();
        HomeFragment home = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // Keeps the last HomeFragment the fragment manager lists; home stays null if there is
            // none.
            home = f instanceof HomeFragment ? (HomeFragment) f : home;
        }
        // The client is private, so reflection reads it to check it is started and then stopped
        // after destroy.
        Field client = HomeFragment.class.getDeclaredField("mLocClient");
        client.setAccessible(true);
        LocationClient locating = (LocationClient) client.get(home);
        assertTrue(locating.isStarted());
        main.pause().stop().destroy();
        assertFalse(locating.isStarted());
    }

    /**
     * Builds one row from alternating key, value strings; an odd count throws on pairs[i + 1].
     */
    private static HashMap<String, Object> row(String... pairs) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }

    @SafeVarargs
    private static List<HashMap<String, Object>> rows(HashMap<String, Object>... rows) {
        // The list is fixed-size and backed by the given array.
        return Arrays.asList(rows);
    }
}
