/*
 * Drives the people and friends screens end to end under Robolectric. Each test reaches a screen
 * through the taps a user would make: a main-screen tab, a row or a title-bar button. It then
 * builds the next activity from the captured intent and asserts on adapter rows, row views, toasts
 * and result intents. Every action is followed by Launcher.settle before anything is read. Results
 * between separately built activities are handed back by hand with receiveResult. Login state and
 * backend data carry across the activities of one test, which is why a freshly opened screen shows
 * earlier changes.
 */
package com.android.app.sheying;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.ImagesViewActivity;
import com.android.app.sheying.activities.LableSettingActivity;
import com.android.app.sheying.activities.MainActivity;
import com.android.app.sheying.activities.MyAddresssActivity;
import com.android.app.sheying.activities.MyBlacksActivity;
import com.android.app.sheying.activities.MyFriendsActivity;
import com.android.app.sheying.activities.MySettingActivity;
import com.android.app.sheying.activities.ShaiXActivity;
import com.android.app.sheying.activities.StrangerActivity;
import com.android.app.sheying.bean.PhoneBean;
import com.android.app.sheying.fragments.ChihFragment;
import com.android.app.sheying.fragments.ChihItem1Fragment;
import com.android.app.sheying.fragments.ChihItem2Fragment;
import com.android.app.sheying.utils.MyDbUtils;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.lidroid.xutils.HttpUtils;
import com.utils.MethodUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import server.BackendServer;
import start.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * People and friends: the Chih tab's interest circle with its filter and find eaters, a person's page,
 * my friends, the blacklist and friends from the phone's contacts, against the seeded backend (viewer
 * 林小满, uid 1, friends 陈一鸣 and 王若溪).
 */
public class PeopleJobsTest extends AppTestCase {

    @Test
    public void interestCircleListsPeopleNearestFirstWithTheirLabelsAndOpensOne() throws Exception {
        // openChihTab logs in only if needed and switches to the Chih tab; the interest circle is
        // a child fragment of ChihFragment, so child rather than fragment finds it.
        MainActivity main = openChihTab();
        ListView list = list(child(main, ChihItem2Fragment.class));
        // names reads the adapter's maps, so this checks the data order, not which rows happen to
        // be laid out.
        assertEquals(Arrays.asList("周师傅", "陈一鸣", "王若溪", "赵东来", "苏晴"), names(list));
        View chen = row(list, "陈一鸣");
        // view2_1 is the friend marker in a circle row; the friend shows it here, and it is
        // checked again after an add.
        assertEquals(View.VISIBLE, chen.findViewById(R.id.view2_1).getVisibility());
        assertEquals("0.47km", text(chen, R.id.view6));
        assertEquals("陕西菜", text(row(list, "周师傅"), R.id.line2_1));

        clickRow(list, "赵东来");
        // The person page is started for a result, and its "data" extra carries the uid as a
        // string, here 4.
        Intent person = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(StrangerActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("4", person.getStringExtra("data"));
    }

    @Test
    public void theFilterNarrowsTheInterestCircleBySexDistanceAndFlavours() throws Exception {
        MainActivity main = openChihTab();
        // The filter opens from ChihFragment's title-bar right button and is started for a result,
        // so its answer is fed to main by hand further down.
        fragment(main, ChihFragment.class).getView().findViewById(R.id.ll_right).performClick();
        ShadowActivity.IntentForResult toFilter = shadowOf(main).getNextStartedActivityForResult();
        ShaiXActivity filter = Robolectric.buildActivity(ShaiXActivity.class, toFilter.intent).setup().get();
        // choose opens the field's choice dialog, taps the given index and confirms; index 1 of
        // the distance field shows 1km.
        choose(filter, R.id.text1, 0);
        choose(filter, R.id.text2, 1);
        assertEquals("1km", text(filter.getWindow().getDecorView(), R.id.text2));

        filter.findViewById(R.id.item3).performClick();
        Intent toLabels = shadowOf(filter).getNextStartedActivityForResult().intent;
        // The filter passes fromType 5 to the label screen.
        assertEquals(5, toLabels.getIntExtra("fromType", 0));
        LableSettingActivity labels = Robolectric.buildActivity(LableSettingActivity.class, toLabels).setup().get();
        Launcher.settle();
        click(labels.findViewById(R.id.lableView), "火锅");
        click(labels.findViewById(R.id.lableView), "北京菜");
        labels.findViewById(R.id.ll_right).performClick();
        // Robolectric does not route results between activities built on their own, so the label
        // screen's result goes to the filter with the intent that started it.
        shadowOf(filter).receiveResult(toLabels, Activity.RESULT_OK, shadowOf(labels).getResultIntent());
        assertEquals("火锅", text(filter.getWindow().getDecorView(), R.id.red_1));

        // a second tap on OK sends the same distance, not a thousand times as far
        filter.findViewById(R.id.ok).performClick();
        filter.findViewById(R.id.ok).performClick();
        shadowOf(main).receiveResult(toFilter.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        Launcher.settle();
        // After filtering, only one person of the five remains in a freshly read circle list.
        assertEquals(Arrays.asList("陈一鸣"), names(list(child(main, ChihItem2Fragment.class))));
    }

    @Test
    public void findEatersRanksPeopleBySharedLabelsAndOpensOne() throws Exception {
        MainActivity main = openChihTab();
        View chih = fragment(main, ChihFragment.class).getView();
        click(chih, "找吃友");
        Launcher.settle();
        // Switching to find eaters leaves the title bar's right text empty.
        assertEquals("", text(chih, R.id.tv_titlebar_right));
        ListView list = list(child(main, ChihItem1Fragment.class));
        assertEquals(Arrays.asList("陈一鸣", "王若溪"), names(list));
        // A row's labels appear joined by single spaces in the order the server gives them.
        assertEquals("钟楼 陕西菜 火锅 跑步", text(row(list, "陈一鸣"), R.id.view5));

        clickRow(list, "王若溪");
        Intent person = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(StrangerActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("3", person.getStringExtra("data"));
    }

    @Test
    public void aPersonsPageShowsTheUserAndPhotosAndAddsAFriendWithAGreeting() throws Exception {
        MainActivity main = openChihTab();
        ListView circle = list(child(main, ChihItem2Fragment.class));
        clickRow(circle, "赵东来");
        StrangerActivity page = Robolectric.buildActivity(StrangerActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        Launcher.settle();
        // textsOf gathers the text of every TextView on the page, so containsAll checks presence
        // regardless of order or layout.
        assertTrue(textsOf(page).containsAll(Arrays.asList("赵东来", "913.76km", "最近1个饭局", "五道口", "北京菜", "烧烤", "桌游")));

        ((AdapterView<?>) page.findViewById(R.id.facesList)).performItemClick(null, 0, 0);
        Intent photos = shadowOf(page).getNextStartedActivity();
        ImagesViewActivity viewer = Robolectric.buildActivity(ImagesViewActivity.class, photos).setup().get();
        // The viewer's adapter holds one image for this user.
        assertEquals(1, viewer.imageViews.getAdapter().getCount());

        assertEquals(View.VISIBLE, page.findViewById(R.id.addfriends).getVisibility());
        page.findViewById(R.id.addfriends).performClick();
        Launcher.settle();
        assertEquals(View.GONE, page.findViewById(R.id.addfriends).getVisibility());
        // The add sends a greeting through the RongIM client; the latest private message to uid 4
        // is read back.
        TextMessage greeting = (TextMessage) RongIMClient.getInstance()
                .getLatestMessages(Conversation.ConversationType.PRIVATE, "4", 1).get(0).getContent();
        assertEquals("林小满加赵东来为好友", greeting.getContent());
        // The circle row built before the add now shows the friend marker.
        assertEquals(View.VISIBLE, row(circle, "赵东来").findViewById(R.id.view2_1).getVisibility());
        // open builds a fresh friends screen, so its list comes from the backend and ends with the
        // new friend.
        assertEquals(Arrays.asList("陈一鸣", "王若溪", "赵东来"), names(list(open(MyFriendsActivity.class))));
    }

    @Test
    public void aFriendsPageOpensAPrivateChatAndBlacklistsThemOutOfMyFriends() throws Exception {
        MyFriendsActivity friends = openFromMyTab();
        clickRow(list(friends), "陈一鸣");
        Intent toPerson = shadowOf(friends).getNextStartedActivityForResult().intent;
        StrangerActivity page = Robolectric.buildActivity(StrangerActivity.class, toPerson).setup().get();
        Launcher.settle();

        page.findViewById(R.id.sendMsg).performClick();
        // The chat starts with a rong URI; Uri.decode turns the encoded title back into text so a
        // plain string comparison works.
        assertEquals("rong://com.android.app.ch/conversation/private?targetId=2&title=陈一鸣",
                Uri.decode(shadowOf(page).getNextStartedActivity().getData().toString()));

        // On a person page the title-bar right button blacklists, as the toast confirms.
        page.findViewById(R.id.ll_right).performClick();
        Launcher.settle();
        assertEquals("加入黑名单成功", ShadowToast.getTextOfLatestToast());
        // Back finishes the page, and its result code goes to the friends screen by hand so the
        // list reloads without the blacklisted friend.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        shadowOf(friends).receiveResult(toPerson, shadowOf(page).getResultCode(), null);
        Launcher.settle();
        assertEquals(Arrays.asList("王若溪"), names(list(friends)));
        assertEquals(Arrays.asList("陈一鸣"), names(list(open(MyBlacksActivity.class))));
    }

    @Test
    public void pickingFriendsTicksOnlyThePickedRowsAndAFailedReloadEndsTheRefresh() throws Exception {
        // fromType 2 opens my friends as a picker whose rows carry a CheckBox (view6).
        MyFriendsActivity picker = open(MyFriendsActivity.class, new Intent().putExtra("fromType", 2));
        ListView list = list(picker);
        clickRow(list, "陈一鸣");
        // The ticked row's view is kept so it can be passed back as a recycled view.
        View reused = row(list, "陈一鸣");
        int position = 0;
        // Finds the adapter position of the other friend by nickname.
        while (!"王若溪".equals(MethodUtils.getValueFormMap((HashMap<String, Object>) list.getAdapter().getItem(position), "nickname", ""))) {
            position++;
        }
        // Rebinding the ticked row's view for another person checks that the tick is not carried
        // over with the recycled view.
        View wang = list.getAdapter().getView(position, reused, list);
        assertFalse(((CheckBox) wang.findViewById(R.id.view6)).isChecked());

        // With the backend stopped the reload fails. Idling the looper for a second lets any
        // delayed completion run before checking that the pull-to-refresh has ended.
        BackendServer.stop();
        PullToRefreshAdapterViewBase<?> pull = (PullToRefreshAdapterViewBase<?>) picker.findViewById(R.id.listView);
        pull.setRefreshing();
        Launcher.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void myFriendsDeletesOneAndMovesAnotherToTheBlacklist() throws Exception {
        MyFriendsActivity friends = openFromMyTab();
        assertEquals(Arrays.asList("陈一鸣", "王若溪"), names(list(friends)));
        // The row's delete action is found by its shown label and clicked.
        click(row(list(friends), "王若溪"), "删除");
        Launcher.settle();
        click(row(list(friends), "陈一鸣"), "加入黑名单");
        Launcher.settle();
        assertEquals(0, names(list(friends)).size());
        // Both the existing list and a freshly opened one are empty, so the delete and the
        // blacklisting reached the backend.
        assertEquals(0, names(list(open(MyFriendsActivity.class))).size());
        assertEquals(Arrays.asList("陈一鸣"), names(list(open(MyBlacksActivity.class))));
    }

    @Test
    public void theBlacklistFromTheSettingsListsOpensAndRemovesPeople() throws Exception {
        // Blacklisting uid 5 from its page first gives the blacklist exactly one entry.
        StrangerActivity page = open(StrangerActivity.class, new Intent().putExtra("data", "5"));
        page.findViewById(R.id.ll_right).performClick();
        Launcher.settle();

        // item4 is the My tab; its right button opens the settings screen, started for a result.
        MainActivity main = mainOnTab(R.id.item4);
        fragment(main, com.android.app.sheying.fragments.MyFragment.class).getView()
                .findViewById(R.id.ll_right).performClick();
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // item3 in settings opens the blacklist with a plain start, so getNextStartedActivity is
        // used.
        settings.findViewById(R.id.item3).performClick();
        MyBlacksActivity blacks = Robolectric.buildActivity(MyBlacksActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        Launcher.settle();
        assertEquals(Arrays.asList("苏晴"), names(list(blacks)));

        clickRow(list(blacks), "苏晴");
        // Tapping a blacklist row opens that person's page with the uid in "data".
        assertEquals("5", shadowOf(blacks).getNextStartedActivity().getStringExtra("data"));
        click(row(list(blacks), "苏晴"), "移除");
        Launcher.settle();
        assertEquals(0, names(list(blacks)).size());
        assertEquals(0, names(list(open(MyBlacksActivity.class))).size());
    }

    @Test
    public void contactsShowWhoIsAUserAndAddOneAsAFriend() throws Exception {
        // Three phone-book rows: one user who is not yet a friend, written with country code and
        // dashes; one existing friend; and one number with no account. The later successful add
        // shows the formatted number is still matched to its user.
        Contacts.rows = new String[][] {{"周师傅", "+86 138-0000-0006"}, {"陈一鸣", "13800000002"}, {"楼下", "13900000009"}};
        // Registering the provider under ContactsContract.AUTHORITY sends the screen's contact
        // queries to Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MyFriendsActivity friends = openFromMyTab();
        friends.findViewById(R.id.ll_right).performClick();
        ShadowActivity.IntentForResult toContacts = shadowOf(friends).getNextStartedActivityForResult();
        MyAddresssActivity contacts = Robolectric.buildActivity(MyAddresssActivity.class, toContacts.intent).setup().get();
        Launcher.settle();
        ListView list = (ListView) contacts.findViewById(R.id.listView);
        assertEquals("已添加", text(row(list, "陈一鸣"), R.id.myfriends_add));
        assertEquals("未注册", text(row(list, "楼下"), R.id.myfriends_add));
        // Each contact is stored locally as one PhoneBean, three in all.
        assertEquals(3, MyDbUtils.getDBUtils(contacts).findAll(PhoneBean.class).size());

        row(list, "周师傅").findViewById(R.id.myfriends_add).performClick();
        Launcher.settle();
        assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已添加", text(row(list, "周师傅"), R.id.myfriends_add));
        // Passing the contacts screen's result code back makes the friends list reload, with the
        // new friend last.
        shadowOf(friends).receiveResult(toContacts.intent, shadowOf(contacts).getResultCode(), null);
        Launcher.settle();
        assertEquals(Arrays.asList("陈一鸣", "王若溪", "周师傅"), names(list(friends)));
    }

    @Test
    public void anEmptyContactsListShowsTheTipAndAsksTheServerNothing() throws Exception {
        // An empty array makes query return a cursor with no rows.
        Contacts.rows = new String[0][];
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        logIn();
        MyAddresssActivity contacts = Robolectric.buildActivity(MyAddresssActivity.class).setup().get();
        // No HTTP request is in flight, so an empty phone book sends nothing to the server.
        assertEquals(0, HttpUtils.requestsInFlight());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.tip).getVisibility());
    }

    @Test
    public void addingYourselfIsRefusedAsTheServerAnswers() throws Exception {
        // uid 1 is the logged-in viewer; the page is opened with fromType 2.
        StrangerActivity page = open(StrangerActivity.class, new Intent().putExtra("data", "1").putExtra("fromType", 2));
        page.findViewById(R.id.addfriends).performClick();
        Launcher.settle();
        assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.addfriends).getVisibility());
    }

    @Test
    public void addingAFriendTwiceIsRefusedAsTheServerAnswers() throws Exception {
        // Two pages share one intent and both finish loading before either tap, so the second add
        // is sent as if the user were still a stranger.
        Intent intent = new Intent().putExtra("data", "6").putExtra("fromType", 2);
        StrangerActivity first = open(StrangerActivity.class, intent);
        StrangerActivity second = Robolectric.buildActivity(StrangerActivity.class, intent).setup().get();
        Launcher.settle();
        first.findViewById(R.id.addfriends).performClick();
        Launcher.settle();
        second.findViewById(R.id.addfriends).performClick();
        Launcher.settle();
        assertEquals("你们已经是好友了", ShadowToast.getTextOfLatestToast());
        // Only one greeting exists in the private conversation with uid 6, so the refused second
        // add sent none.
        assertEquals(1, RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "6", 5).size());
    }

    /** The phone's contacts: rows of display name and number. */
    public static class Contacts extends ContentProvider {
        /**
         * Shared static state: each test sets it before registering the provider, and query
         * ignores the uri, selection and sort.
         */
        public static String[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // MatrixCursor.addRow throws when a row's length differs from the projection's column
            // count, so these two-value rows fit only a two-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: no MIME type, no inserted uri, and zero rows deleted or
            // updated.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Logs in only if needed, builds the main screen, waits for it to settle, then taps the given
     * tab and settles again.
     */
    private static MainActivity mainOnTab(int tab) throws Exception {
        logInOnce();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.settle();
        // The tab id is looked up inside the title bar, so a view elsewhere with the same id is
        // not tapped.
        main.findViewById(R.id.viewpager_title).findViewById(tab).performClick();
        Launcher.settle();
        return main;
    }

    private static MainActivity openChihTab() throws Exception {
        return mainOnTab(R.id.item3);
    }

    /** My tab, then "my friends". */
    private static MyFriendsActivity openFromMyTab() throws Exception {
        MainActivity main = mainOnTab(R.id.item4);
        // My friends is started with a plain start, not for a result, so getNextStartedActivity
        // picks it up.
        main.findViewById(R.id.myfriends).performClick();
        MyFriendsActivity friends = Robolectric.buildActivity(MyFriendsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Launcher.settle();
        return friends;
    }

    private static <T extends Activity> T open(Class<T> type) throws Exception {
        return open(type, new Intent());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // Login happens at most once per application state, so several open calls in one test keep
        // the same session.
        logInOnce();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Launcher.settle();
        return activity;
    }

    private static void logInOnce() throws Exception {
        // Checks the application's login state through BaseActivity.isLogin and logs in only when
        // it is false.
        if (!BaseActivity.isLogin(RuntimeEnvironment.getApplication())) {
            logIn();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity main, Class<T> type) {
        // Returns the first top-level fragment of the type, and throws AssertionError with the
        // class name so a missing screen fails clearly.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(FragmentActivity main, Class<T> type) {
        // Searches only ChihFragment's child fragments, where the circle and find-eaters lists
        // live.
        for (Fragment f : fragment(main, ChihFragment.class).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static ListView list(Fragment fragment) {
        return list(fragment.getView());
    }

    private static ListView list(Activity activity) {
        return list(activity.getWindow().getDecorView());
    }

    private static ListView list(View root) {
        // The listView id is a pull-to-refresh wrapper; getRefreshableView gives the inner
        // ListView that holds the adapter.
        return (ListView) ((PullToRefreshAdapterViewBase<?>) root.findViewById(R.id.listView)).getRefreshableView();
    }

    /** The names in a list's rows, as its adapter holds them. */
    @SuppressWarnings("unchecked")
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not maps are skipped; a row's nickname is used, falling back to name
            // and then to an empty string.
            if (item instanceof HashMap) {
                HashMap<String, Object> row = (HashMap<String, Object>) item;
                names.add(MethodUtils.getValueFormMap(row, "nickname", MethodUtils.getValueFormMap(row, "name", "")));
            }
        }
        return names;
    }

    /** The row view that shows this name. */
    private static View row(ListView list, String name) {
        // Only laid-out children are searched, so a name scrolled off screen is not found and the
        // test fails with AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + name);
    }

    private static void clickRow(ListView list, String name) {
        View row = row(list, name);
        // The list position comes from the row view itself, and the item id is passed as 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static View find(View view, String text) {
        // Depth-first: returns the first TextView whose whole text equals the given text exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException when the id belongs to a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> textsOf(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            // Buttons, CheckBoxes and EditTexts are TextViews, so their text counts, and their
            // children, if any, are not visited.
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Opens the choice dialog behind this field, picks the item and confirms. */
    private static void choose(Activity activity, int field, int item) {
        activity.findViewById(field).performClick();
        // The dialog opened by the click is the latest one. Its choices are the first child of the
        // custom frame, and button1 confirms the pick.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0);
        choices.performItemClick(null, item, 0);
        dialog.findViewById(R.id.button1).performClick();
    }
}
