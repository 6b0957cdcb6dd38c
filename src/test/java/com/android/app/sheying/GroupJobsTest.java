package com.android.app.sheying;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.CommonUpdateActivity;
import com.android.app.sheying.activities.CreateGroupActivity;
import com.android.app.sheying.activities.InviteActivity;
import com.android.app.sheying.activities.LocationActivity;
import com.android.app.sheying.activities.MainActivity;
import com.android.app.sheying.activities.MyFanjActivity;
import com.android.app.sheying.activities.MySettingActivity;
import com.android.app.sheying.activities.OnlineMsgActivity;
import com.android.app.sheying.activities.OnlineMsgSettingActivity;
import com.android.app.sheying.activities.SelectCTActivity;
import com.android.app.sheying.activities.ShopDetailActivity;
import com.dialog.timeView.wheelview.WheelView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import start.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dinner groups and chat (issue 9), each job started from the screen a user starts it from. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupJobsTest extends AppTestCase {

    final Launcher launcher = new Launcher();

    /**
     * Opens the main screen through the launcher, so that later follow calls track what it starts.
     */
    Activity home() throws Exception {
        return launcher.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
    }

    static Intent chatIntent(String type, String id, String title) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.android.app.ch/conversation/" + type + "?targetId=" + id + "&title=" + title));
    }

    /**
     * A preorder, depth-first search that returns the first view whose content description equals
     * the text. A null description turns into the string "null", so it only matches a search for
     * "null".
     */
    static View byDescription(View v, String text) {
        if (text.equals(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        // The instanceof check in the loop condition means a leaf view ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byDescription(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Matches the whole text exactly, and any TextView subclass counts, so buttons and edit fields
     * are found too.
     */
    static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types into the conversation's input and taps 发送. */
    void send(Activity chat, String text) throws Exception {
        // The input and send views are found by content description. If either is missing, the
        // lookup returns null and the test fails with a NullPointerException.
        View root = chat.getWindow().getDecorView();
        ((EditText) byDescription(root, "rc_input")).setText(text);
        byDescription(root, "rc_send").performClick();
        // Follows whatever the send started before the next step.
        launcher.follow(0);
    }

    static void tapTitleRight(Activity activity) {
        // The search starts inside the title bar, so the right-hand action found is the title
        // bar's own.
        activity.findViewById(R.id.titleBar).findViewById(R.id.ll_right).performClick();
    }

    static ListView list(Activity activity, int id) {
        // The given id names a container, and the ListView is the child inside it with
        // android.R.id.list.
        return (ListView) activity.findViewById(id).findViewById(android.R.id.list);
    }

    /** Taps the row of the list that shows the text. */
    static void tapRow(ListView rows, String text) {
        // Only rows that are laid out now are searched, so a row scrolled out of view is not found
        // and the AssertionError is thrown.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (byText(rows.getChildAt(i), text) != null) {
                // The adapter position is the first visible position plus the child index. For
                // example, if the list shows position 3 first and the match is child 2, the click
                // goes to position 5. The id passed is always 0.
                rows.performItemClick(rows.getChildAt(i), rows.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of an activity's shown views. */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        // Texts come back in preorder, the order the tree is drawn, and duplicates are kept, so
        // callers can count them.
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Only views marked VISIBLE add their text, and empty text is skipped.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        // The loop also stops at a view that is not VISIBLE, so nothing under an INVISIBLE or GONE
        // parent is collected.
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Hands the finished callee's result to the caller, as the system does. */
    static void returnResult(Activity caller, Activity callee) {
        // A copy of the callee's launch intent serves as the key that receiveResult matches
        // against the caller's started-for-result requests.
        Intent request = new Intent(callee.getIntent());
        if (request.getData() != null) {
            request.setComponent(null); // started by its rong:// uri
        }
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
        // Running the main looper lets the work that onActivityResult posted finish before the
        // test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Sets the picture the camera sees to a QR code of the text. */
    static void cameraSees(String text) throws Exception {
        // Encodes the text as a 240 by 240 QR matrix.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] px = new int[240 * 240];
        for (int i = 0; i < px.length; i++) {
            // Pixels are laid out row by row: index i maps to x = i % 240 and y = i / 240, so
            // index 241 is (1, 1). Set modules become opaque black and the rest opaque white.
            px[i] = m.get(i % 240, i / 240) ? 0xff000000 : 0xffffffff;
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(px, 240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The PNG's path is published through this system property, from which the camera picture
        // is taken.
        System.setProperty("ch.camera.picture", file.getPath());
    }

    @Test
    public void createAGroupAtARestaurantOpensItsChatWithTheRestaurantCard() throws Exception {
        logIn();
        home().findViewById(R.id.item3).performClick();
        // item3 on the home screen opens the restaurant list, and the chosen row opens that shop's
        // detail.
        tapRow(list(launcher.follow(0), R.id.ShopListView), "钟楼老院子泡馍馆");
        launcher.follow(0).findViewById(R.id.shopdetail_fanju_range).performClick();
        Activity create = launcher.follow(0);
        // Starting a group from a shop's detail fills in the shop's name.
        assertEquals("钟楼老院子泡馍馆", ((TextView) create.findViewById(R.id.groupIdView)).getText().toString());
        create.findViewById(R.id.time).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.item1)).setCurrentItem(1);
        picker.findViewById(R.id.ok).performClick();
        String time = ((TextView) create.findViewById(R.id.time)).getText().toString().trim();
        tapTitleRight(create);

        Activity chat = launcher.follow(0);
        assertTrue(chat instanceof OnlineMsgActivity);
        assertTrue(launcher.texts().contains("钟楼老院子泡馍馆"));
        ((View) byText(byDescription(chat.getWindow().getDecorView(), "rc_messages"), "钟楼老院子泡馍馆").getParent())
                .performClick();
        // The tap is read from the application's record of started activities rather than from one
        // activity's.
        Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("rid"));
        tapTitleRight(chat);
        launcher.follow(0);
        assertTrue(launcher.texts().contains(time));
    }

    /**
     * A content provider that stands in for the phone's contacts once the invite test registers it
     * under com.android.contacts.
     */
    public static class PhoneContacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same single contact whatever the selection. The values are
            // given in projection order, so a projection that does not have exactly seven columns
            // makes addRow throw IllegalArgumentException.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {1, "老张", "+86139-0000-0007", "LAOZHANG", 1, 0, "k1"});
            return c;
        }

        /**
         * Writes and type lookups do nothing, because the invite screen only queries.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void inviteFriendsAndContactsIntoANewGroup() throws Exception {
        // Registers the stub provider before anything opens the contacts, so the invite screen
        // reads its one contact.
        Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts");
        logIn();
        home().findViewById(R.id.item1).performClick();
        CreateGroupActivity create = (CreateGroupActivity) launcher.follow(0);
        ((EditText) create.findViewById(R.id.groupIdView)).setText("周六聚餐");
        create.findViewById(R.id.yaoqingId).performClick();
        Activity invite = launcher.follow(0);
        assertTrue(invite instanceof InviteActivity);
        tapRow(list(invite, R.id.listView), "陈一鸣");

        ((ViewPager) invite.findViewById(R.id.custom_viewpage)).setCurrentItem(1, false);
        launcher.follow(300);
        assertTrue(launcher.texts().contains("老张"));
        byText(invite.getWindow().getDecorView(), "短信邀请").performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The contact's number reaches the SMS link without its +86 prefix and punctuation:
        // +86139-0000-0007 becomes 13900000007.
        assertEquals(Uri.parse("smsto:13900000007"), sms.getData());
        assertTrue(sms.getStringExtra("sms_body").contains("13800000001（手机号）在召集您一起点菜，群组邀请码为6,"));

        tapTitleRight(invite);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.share1).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share goes through a chooser, so the shared text sits in the Intent inside
        // EXTRA_INTENT.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("邀请码：6, http://203.0.113.10/dev/index.php?s=/Share/Index/Invitation&code=6"));

        invite.findViewById(R.id.ok).performClick();
        // The invited friend comes back in selectedP. With the creator, the new group's settings
        // then list 2 members.
        returnResult(create, invite);
        assertEquals("2", create.selectedP.get(0).get("uid"));
        tapTitleRight(create);
        Activity chat = launcher.follow(0);
        assertTrue(launcher.texts().contains("周六聚餐"));
        tapTitleRight(chat);
        OnlineMsgSettingActivity settings = (OnlineMsgSettingActivity) launcher.follow(0);
        assertEquals(2, ((AdapterView<?>) settings.findViewById(R.id.facesList)).getAdapter().getCount());
    }

    @Test
    public void joinAGroupWithItsInvitationCode() throws Exception {
        logIn();
        home().findViewById(R.id.item2).performClick();
        Activity add = launcher.follow(0);
        ((EditText) add.findViewById(R.id.edt)).setText("5");
        add.findViewById(R.id.ok).performClick();
        assertTrue(launcher.follow(0) instanceof OnlineMsgActivity);
        assertTrue(launcher.texts().contains("五道口老同学聚餐"));
        // Joining stores the group under its code in the user's own groups.
        assertTrue(OnlineMsgActivity.getOwnGroups(add).containsKey("5"));
    }

    @Test
    public void scanningAnInvitationJoinsTheGroup() throws Exception {
        logIn();
        cameraSees("http://203.0.113.10/dev/index.php?s=/Share/Index/Invitation&code=5");
        tapTitleRight(home());
        // Decoding the camera picture takes several steps, so the loop polls in 50 ms steps, at
        // most 100 times, until the chat is the current screen.
        for (int i = 0; i < 100 && !(launcher.getCurrent() instanceof OnlineMsgActivity); i++) {
            launcher.follow(50);
        }
        assertTrue(launcher.texts().contains("五道口老同学聚餐"));
    }

    @Test
    public void myGroupsListsTheGroupsAndARowOpensItsChat() throws Exception {
        logIn();
        Activity main = home();
        // The fourth tab has to be opened before its my-dinners entry can be tapped.
        main.findViewById(R.id.viewpager_title).findViewById(R.id.item4).performClick();
        launcher.follow(0);
        main.findViewById(R.id.my_dinner_range).performClick();
        assertTrue(launcher.follow(0) instanceof MyFanjActivity);
        assertTrue(launcher.texts().contains("周五下班吃火锅"));
        byText(launcher.getCurrent().getWindow().getDecorView(), "进入群聊").performClick();
        assertTrue(launcher.follow(0) instanceof OnlineMsgActivity);
        assertTrue(launcher.texts().contains("周五下班吃火锅"));
    }

    @Test
    public void theHomeListShowsChatsWithUnreadCountsAndOpensThem() throws Exception {
        // A second account sends one private and one group message to the default user before that
        // user logs in.
        logIn("13800000002", "123456");
        send(launcher.launch(chatIntent("private", "1", "林小满"), 0), "晚上一起吃饭吗");
        send(launcher.launch(chatIntent("group", "4", "周五下班吃火锅"), 0), "我到了");
        logIn();
        Activity main = home();
        List<String> texts = texts(main);
        assertTrue(texts.containsAll(Arrays.asList("陈一鸣", "晚上一起吃饭吗", "周五下班吃火锅", "陈一鸣:我到了")));
        // Each of the two chats shows an unread badge of 1, so exactly two texts equal "1".
        assertEquals(2, Collections.frequency(texts, "1"));

        tapRow(list(main, R.id.listView), "周五下班吃火锅");
        Activity chat = launcher.follow(0);
        assertTrue(launcher.texts().contains("我到了"));
        chat.findViewById(R.id.titleBar).findViewById(R.id.ll_left).performClick();
        Launcher.settle();
        // Opening the group chat and leaving it clears that chat's badge and leaves the private
        // one.
        assertEquals(1, Collections.frequency(texts(main), "1"));
    }

    @Test
    public void theHomeListShowsTheGroupsOfWhoeverLogsIn() throws Exception {
        // The home screen exists before anyone logs in. Its list must still follow each later
        // login and logout.
        Activity main = home();
        logIn();
        assertTrue(texts(main).contains("周五下班吃火锅"));

        Robolectric.buildActivity(MySettingActivity.class).setup().get().findViewById(R.id.logout).performClick();
        logIn("13800000004", "123456");
        List<String> texts = texts(main);
        assertTrue(texts.contains("五道口老同学聚餐"));
        assertFalse(texts.contains("周五下班吃火锅"));
    }

    @Test
    public void oneBackKeyLeavesAChat() throws Exception {
        logIn();
        Activity chat = launcher.launch(chatIntent("group", "4", "周五下班吃火锅"), 0);
        // A key-down and key-up pair is one press of the back key, and that alone must close the
        // chat.
        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void chatSendsTextRestaurantCardsAndTheLocation() throws Exception {
        logIn();
        Activity chat = launcher.launch(chatIntent("group", "4", "周五下班吃火锅"), 0);
        send(chat, "七点见");
        ViewGroup plugins = (ViewGroup) byDescription(chat.getWindow().getDecorView(), "rc_plugins");
        // The plugin bar's second child opens the restaurant picker, and its first child, used
        // below, opens the location screen.
        plugins.getChildAt(1).performClick();
        Activity select = launcher.follow(0);
        assertTrue(select instanceof SelectCTActivity);
        tapRow(list(select, R.id.ShopListView), "小寨川味坊");
        tapRow(list(select, R.id.ShopListView), "雁塔红汤火锅");
        tapTitleRight(select);
        // The two picked restaurants come back through the result and are sent as cards.
        returnResult(chat, select);

        plugins.getChildAt(0).performClick();
        Activity location = launcher.follow(0);
        assertTrue(location instanceof LocationActivity);
        tapTitleRight(location);
        assertTrue(location.isFinishing());
        // The location is sent when its screen finishes, so the main looper is settled before the
        // messages are searched.
        Launcher.settle();
        View messages = byDescription(chat.getWindow().getDecorView(), "rc_messages");
        for (String text : new String[] {"七点见", "小寨川味坊", "雁塔红汤火锅", "[位置] 陕西省西安市雁塔区小寨东路"}) {
            assertTrue(text, byText(messages, text) != null);
        }
    }

    @Test
    public void groupSettingsShowMembersAndEditTimeAndPlace() throws Exception {
        logIn();
        Activity chat = launcher.launch(chatIntent("group", "4", "周五下班吃火锅"), 0);
        tapTitleRight(chat);
        Activity settings = launcher.follow(0);
        // The group starts with 3 members.
        assertEquals(3, ((AdapterView<?>) settings.findViewById(R.id.facesList)).getAdapter().getCount());
        settings.findViewById(R.id.item1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) popup.getContentView().findViewById(R.id.item1)).setCurrentItem(2);
        popup.getContentView().findViewById(R.id.ok).performClick();
        launcher.follow(0);
        String time = ((TextView) settings.findViewById(R.id.text1)).getText().toString();

        settings.findViewById(R.id.item2).performClick();
        Activity place = launcher.follow(0);
        assertTrue(place instanceof CommonUpdateActivity);
        ((EditText) place.findViewById(R.id.updateView)).setText("小寨赛格");
        tapTitleRight(place);
        // Results are passed back one screen at a time: from place to settings, then from settings
        // to the chat. The settings screen reopened from the chat must show both changes.
        returnResult(settings, place);
        Launcher.settle();
        settings.findViewById(R.id.titleBar).findViewById(R.id.ll_left).performClick();
        returnResult(chat, settings);
        Launcher.settle();
        tapTitleRight(chat);
        launcher.follow(0);
        assertTrue(launcher.texts().containsAll(Arrays.asList(time, "小寨赛格")));
        // The stored time must end at 19:00 and must differ in its day part from the value named
        // here.
        assertTrue(time.endsWith(" 19:00") && !time.startsWith("05月23日"));
    }
}
