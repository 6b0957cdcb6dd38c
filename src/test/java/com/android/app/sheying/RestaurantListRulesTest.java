/*
 * Robolectric tests that drive the restaurant list as a user would: picking rows in the filter
 * drop-downs, dragging the pull-to-refresh list, and opening the tab with no location.
 * `openRestaurantTab`, `shopList` and `names` come from RestaurantJobsTest, and `logIn` and
 * `startServer` come from AppTestCase. After each tap or drag, `Launcher.settle` runs (often with
 * the main looper idled as well) so that requests and posted UI work finish before the shop names
 * are read. The paging test stops the shared BackendServer and starts it again, so the server's
 * state carries across its steps.
 */
package com.android.app.sheying;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.MainActivity;
import com.android.app.sheying.activities.MyCollectionActivity;
import com.android.app.sheying.adatper.MyListViewPageAdatper;
import com.android.app.sheying.fragments.Restaurant1Fragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import server.BackendServer;
import start.Launcher;

import static com.android.app.sheying.RestaurantJobsTest.names;
import static com.android.app.sheying.RestaurantJobsTest.openRestaurantTab;
import static com.android.app.sheying.RestaurantJobsTest.shopList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The restaurant list's rules: filters that add up, paging to the last page, and a device without a location fix. */
public class RestaurantListRulesTest extends AppTestCase {

    /**
     * One launcher per test instance: it opens the activities and collects the texts on screen
     * that the location test searches.
     */
    private final Launcher launcher = new Launcher();

    /** Opens a filter's drop-down and taps the row with that name in its left or right list. */
    static void pick(Activity activity, int filter, int side, String name) throws Exception {
        // A drop-down that is still showing is reused, so a left pick and then a right pick on the
        // same filter happen in one open popup instead of clicking the filter again.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            activity.findViewById(filter).performClick();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        ListView list = (ListView) popup.getContentView().findViewById(side);
        // The row's index in the popup list serves as both the position and the id of the
        // simulated item click.
        int position = names(list).indexOf(name);
        list.performItemClick(null, position, position);
        // The pick reloads the shop list, so the caller can read the filtered names only after
        // this settle.
        Launcher.settle();
    }

    @Test
    public void areaFlavourAndSortChoicesAddUp() throws Exception {
        Activity main = openRestaurantTab(launcher);
        // The area on the left plus "all" on the right leaves the three shops of that district.
        pick(main, R.id.select_item1, R.id.leftView, "雁塔区");
        pick(main, R.id.select_item1, R.id.rightView, "全部");
        assertEquals("[小寨川味坊, 雁塔红汤火锅, 高新樱花日料]", names(shopList(main)).toString());

        // The flavour filter narrows the area result rather than replacing it, so three shops
        // become two.
        pick(main, R.id.select_item2, R.id.rightView, "川菜");
        assertEquals("[小寨川味坊, 雁塔红汤火锅]", names(shopList(main)).toString());
        // The sort keeps the two filtered shops and only reverses their order.
        pick(main, R.id.select_item3, R.id.rightView, "人均最高");
        assertEquals("[雁塔红汤火锅, 小寨川味坊]", names(shopList(main)).toString());
        // The first filter's label joins the left and right choices with a slash.
        assertEquals("雁塔区/全部", ((TextView) main.findViewById(R.id.select_item1)).getText().toString());
    }

    /** Drags the list by dy pixels (positive: down) the way a finger does. */
    static void drag(View view, float dy) {
        // Every event carries the same time stamp t, and the gesture starts at the view's centre.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten move steps of dy/10 each; for dy = -600 the finger goes to y-60, y-120, … up to
        // y-600, so a negative dy pulls up from the end of the list.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilTheLastAndPullingDownStartsAgain() throws Exception {
        MainActivity main = (MainActivity) launcher.launch(new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class), 0);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; the
        // restaurant tab is position 1 of the main pager, and its first list is position 0 of a
        // nested pager that uses the same id.
        String tag = "android:switcher:" + R.id.custom_viewpage + ":";
        Fragment restaurants = main.getSupportFragmentManager().findFragmentByTag(tag + 1);
        Restaurant1Fragment list1 = (Restaurant1Fragment) restaurants.getChildFragmentManager().findFragmentByTag(tag + 0);
        // The seed has 4 shops in Xi'an: pages of 3 make a second, last page.
        Field pagesize = Restaurant1Fragment.class.getDeclaredField("pagesize");
        pagesize.setAccessible(true);
        // This is set before the tab is opened, so the first load already uses it: 4 shops in
        // pages of 3 give a full page of 3 and a last page of 1.
        pagesize.setInt(list1, 3);
        main.findViewById(R.id.viewpager_title).findViewById(R.id.item2).performClick();
        Launcher.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) main.findViewById(R.id.ShopListView);
        ListView list = shopList(main);
        assertEquals(3, names(list).size());
        // A full first page leaves both directions on, because more rows may follow.
        assertEquals(Mode.BOTH, pull.getMode());

        BackendServer.stop(); // the next page fails to come once, and is asked for again
        for (int attempt = 0; attempt < 2; attempt++) {
            // Selecting the second-to-last row puts the list at its end, so the upward drag counts
            // as a pull from the end.
            list.setSelection(list.getCount() - 2);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            drag(pull, -600);
            Launcher.settle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Attempt 0 runs with the server stopped and fails; it is restarted here, so attempt 1
            // loads the second page.
            startServer();
        }
        // 3 shops from the first page plus the 1 on the last page, in order.
        assertEquals("[钟楼老院子泡馍馆, 小寨川味坊, 雁塔红汤火锅, 高新樱花日料]", names(list).toString());
        // The last page held fewer rows (1) than the page size (3), so pulling up is turned off
        // and only pull-down is left.
        assertEquals(Mode.PULL_FROM_START, pull.getMode());

        // A pull-down refresh starts again from page one: the list is back to 3 rows and pulling
        // up is allowed again.
        pull.setRefreshing();
        Launcher.settle();
        assertEquals(3, names(list).size());
        assertEquals(Mode.BOTH, pull.getMode());
    }

    @Test
    public void myFavouritesPageOnFromTheFirstPageAfterAPullDown() throws Exception {
        // Favourites belong to a user, so the screen is opened logged in.
        logIn();
        MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        Launcher.settle();
        // The field name is spelled as the activity declares it.
        Field adapter = MyCollectionActivity.class.getDeclaredField("adatper");
        adapter.setAccessible(true);
        ((MyListViewPageAdatper) adapter.get(mine)).setDefaultPagesize(1); // the user's 2 favourites, a page each
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) mine.findViewById(R.id.listView);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pull.setMode(Mode.BOTH); // as after a full first page
        ListView list = (ListView) pull.getRefreshableView();
        // Two rounds: if the refresh did not reset the page number, round two would ask for page 3
        // and the count would not be 1 and then 2.
        for (int round = 0; round < 2; round++) {
            pull.setRefreshing();
            Launcher.settle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(1, names(list).size());
            drag(pull, -600);
            Launcher.settle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(2, names(list).size());
        }
    }

    @Test
    public void withoutALocationFixTheListSaysSoAndShowsNoDistance() throws Exception {
        // The coordinate properties are cleared, so they cannot supply a fix to this test.
        System.clearProperty("ch.location.latitude");
        System.clearProperty("ch.location.longitude");
        // A new process has no fix yet.
        BaseActivity.latitude = 0;
        BaseActivity.longitude = 0;
        Activity main = openRestaurantTab(launcher);
        assertEquals("定位失败，无法获取您的位置，将默认加载无位置信息列表。", ShadowToast.getTextOfLatestToast());
        // All 4 shops are still listed without a location.
        assertEquals(4, names(shopList(main)).size());
        assertTrue(launcher.texts().contains("未知"));
        // Each distance shows as "未知", and no text anywhere on screen has a kilometre figure.
        assertFalse(launcher.texts().toString().contains("km"));
    }
}
