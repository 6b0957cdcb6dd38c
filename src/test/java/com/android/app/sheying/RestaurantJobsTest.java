/*
 * Drives the restaurant screens under Robolectric: the restaurant tab, search, the restaurant
 * picker, the map, the shop page, favourites and the city switch. Tests that start from the main
 * screen go through the test's Launcher: launch, a tab tap, then follow to reach the screen that
 * opened. The other tests build their activity directly from an explicit intent. Lists are read
 * through the static names helper and tapped with tapRow. Two tests set ch.location.* system
 * properties before starting screens and then check how the map and the city react.
 */
package com.android.app.sheying;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.MainActivity;
import com.android.app.sheying.activities.MyCollectionActivity;
import com.android.app.sheying.activities.ReservationNavigationActivity;
import com.android.app.sheying.activities.SearchActivity;
import com.android.app.sheying.activities.SelectCTActivity;
import com.android.app.sheying.activities.ShopDetailActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dialog.CustomAlertDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import start.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the restaurant tab, search, the restaurant picker, the map, the shop page, favourites and the city. */
public class RestaurantJobsTest extends AppTestCase {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own Launcher.
     */
    private final Launcher launcher = new Launcher();

    /** Starts the main screen (its one location fix comes in) and opens the restaurant tab. */
    static Activity openRestaurantTab(Launcher launcher) throws Exception {
        // After the main screen launches, item2 in the title bar selects the restaurant tab, and
        // the activity follow(0) returns is used as the tab's screen.
        launcher.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
        launcher.getCurrent().findViewById(R.id.viewpager_title).findViewById(R.id.item2).performClick();
        return launcher.follow(0);
    }

    /** The restaurant names a list holds, in order. */
    @SuppressWarnings("unchecked")
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        // Counts through getCount and getItemAtPosition, which include header views; headers are
        // not maps, so they are skipped.
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof HashMap) {
                out.add((String) ((HashMap<String, Object>) row).get("name"));
            }
        }
        return out;
    }

    static ListView shopList(Activity activity) {
        return (ListView) ((PullToRefreshBase<?>) activity.findViewById(R.id.ShopListView)).getRefreshableView();
    }

    /** Lays the list out and taps the row showing the restaurant with that name. */
    static View tapRow(ListView list, String name) {
        // indexOf counts only shop rows, so the header count is added to get the list position;
        // with one header, the second shop is at position 2.
        int position = names(list).indexOf(name) + list.getHeaderViewsCount();
        list.setSelection(position);
        // Idling the main looper lets the selection lay the row out so it becomes a child.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Children are numbered from the first visible position, not from zero.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
        return row;
    }

    @Test
    public void restaurantTabListsTheCitysShopsNearestFirstWithTheirDistance() throws Exception {
        Activity main = openRestaurantTab(launcher);
        ListView list = shopList(main);
        assertEquals(4, names(list).size());
        assertEquals("钟楼老院子泡馍馆", names(list).get(0));
        // The nearest shop's distance is rendered as 0.03km somewhere on screen.
        assertTrue(launcher.texts().contains("0.03km"));

        tapRow(list, "小寨川味坊");
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        // The shop page receives the restaurant id as the string extra "rid".
        assertEquals("2", shop.getStringExtra("rid"));
    }

    @Test
    public void searchFindsTheTypedWordAndAnEmptyWordListsAll() throws Exception {
        Activity main = openRestaurantTab(launcher);
        main.findViewById(R.id.search).performClick();
        SearchActivity search = (SearchActivity) launcher.follow(0);
        ListView list = (ListView) ((PullToRefreshBase<?>) search.findViewById(R.id.listView)).getRefreshableView();
        // With the search box empty, all seven shops are listed.
        assertEquals(7, names(list).size());

        ((EditText) search.findViewById(R.id.searchView)).setText("火锅");
        search.findViewById(R.id.button).performClick();
        Launcher.settle();
        assertEquals("[雁塔红汤火锅]", names(list).toString());

        ((EditText) search.findViewById(R.id.searchView)).setText("满汉全席");
        search.findViewById(R.id.button).performClick();
        Launcher.settle();
        assertEquals(0, names(list).size());
        // A word with no match empties the list and shows a toast.
        assertEquals("未搜索到数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRestaurantPickerReturnsTheTickedRows() throws Exception {
        // fromType 2 opens the restaurant list as a picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCTActivity.class).putExtra("fromType", 2);
        SelectCTActivity picker = Robolectric.buildActivity(SelectCTActivity.class, intent).setup().get();
        Launcher.settle();
        ListView list = shopList(picker);
        tapRow(list, "小寨川味坊");
        tapRow(list, "钟楼老院子泡馍馆");
        tapRow(list, "雁塔红汤火锅");
        // A second tap on the same row unticks it, so two rows stay ticked.
        tapRow(list, "雁塔红汤火锅");
        picker.findViewById(R.id.ll_right).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<?> rows = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("data");
        assertEquals(2, rows.size());
        assertEquals("2", ((HashMap<?, ?>) rows.get(0)).get("id"));
        // The result rows come back in the order asserted: id 2, then id 1.
        assertEquals("1", ((HashMap<?, ?>) rows.get(1)).get("id"));
    }

    @Test
    public void theMapShowsTheListedShopsAndAMarkersPopupOpensTheShop() throws Exception {
        Activity main = openRestaurantTab(launcher);
        main.findViewById(R.id.loc).performClick();
        ReservationNavigationActivity map = (ReservationNavigationActivity) launcher.follow(0);
        ViewGroup mapView = (ViewGroup) map.findViewById(R.id.bmapView);
        View marker = null;
        int markers = 0;
        for (int i = 0; i < mapView.getChildCount(); i++) {
            // Markers are found as children of the map view whose tag is a Marker.
            if (mapView.getChildAt(i).getTag() instanceof Marker) {
                markers++;
                Marker m = (Marker) mapView.getChildAt(i).getTag();
                // Exact double equality picks the marker at latitude 34.2239, the shop with id 2.
                marker = m.getPosition().latitude == 34.2239 ? mapView.getChildAt(i) : marker;
            }
        }
        assertEquals(4, markers);

        marker.performClick();
        // The marker's popup is the application's latest PopupWindow; its shopInfoRange opens the
        // shop.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("小寨川味坊", ((TextView) popup.findViewById(R.id.shopName)).getText().toString());
        popup.findViewById(R.id.shopInfoRange).performClick();
        Intent shop = shadowOf(map).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("rid"));

        // left and come back to: the map follows the device again
        ActivityController<ReservationNavigationActivity> shown =
                Robolectric.buildActivity(ReservationNavigationActivity.class, map.getIntent()).setup();
        Launcher.settle();
        shown.pause().stop();
        // The latitude changes while the screen is stopped, and the map shows the new value once
        // it resumes.
        System.setProperty("ch.location.latitude", "34.2300");
        shown.restart().start().resume();
        Launcher.settle();
        BaiduMap baidu = ((MapView) shown.get().findViewById(R.id.bmapView)).getMap();
        assertEquals(34.2300, baidu.getLocationData().latitude, 1e-6);
    }

    @Test
    public void theShopPageShowsTheShopAndTurnsTheFavouriteOnAndOff() throws Exception {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("rid", "1");
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        Launcher.settle();
        assertEquals("钟楼老院子泡馍馆", ((TextView) shop.findViewById(R.id.shopTitle)).getText().toString());
        // The page lists two offers and one host dinner for this shop.
        assertEquals(2, ((ListView) shop.findViewById(R.id.youhuilist)).getCount());
        assertEquals(1, ((ListView) shop.findViewById(R.id.bossDinnerlist)).getCount());
        // heartOf reports the drawable resource the heart ImageView was created from, so an empty
        // and a full heart can be told apart.
        assertEquals(R.drawable.heart_empty, heartOf(shop));

        shop.findViewById(R.id.right_2).performClick();
        Launcher.settle();
        assertEquals(R.drawable.heart, heartOf(shop));
        // A fresh page for the same shop shows the favourite, so it persists beyond the page that
        // set it.
        ShopDetailActivity again = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        Launcher.settle();
        assertEquals(R.drawable.heart, heartOf(again));

        again.findViewById(R.id.right_2).performClick();
        Launcher.settle();
        assertEquals(R.drawable.heart_empty, heartOf(again));
    }

    static int heartOf(Activity shop) {
        return shadowOf(((ImageView) shop.findViewById(R.id.heart)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theShopPageCallsNavigatesAndShares() throws Exception {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("rid", "1");
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        Launcher.settle();
        shop.findViewById(R.id.shopTel).performClick();
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:029-87210001", dial.getDataString());

        // A maps activity with a geo VIEW filter is registered so the navigation intent has an app
        // to resolve to.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(shop.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(shop.getPackageManager()).addIntentFilterForActivity(maps, geo);
        shop.findViewById(R.id.shopdetail_daohang_range).performClick();
        assertEquals("geo:34.261,108.9423?q=34.261,108.9423", shadowOf(shop).getNextStartedActivity().getDataString());
        // Only one activity starts from the navigation tap.
        assertNull(shadowOf(shop).getNextStartedActivity());

        shop.findViewById(R.id.ll_right).performClick();
        // The share panel is the latest popup window; share5 sends the page link by SMS, carrying
        // rid=1.
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        panel.findViewById(R.id.share5).performClick();
        Intent sms = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("Restaurant.html&rid=1"));
    }

    @Test
    public void myFavouritesListTheCollectedShopsAndASwipeMenuRemovesOne() throws Exception {
        logIn();
        launcher.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
        launcher.getCurrent().findViewById(R.id.viewpager_title).findViewById(R.id.item4).performClick();
        launcher.follow(0).findViewById(R.id.my_collect_range).performClick();
        MyCollectionActivity mine = (MyCollectionActivity) launcher.follow(0);
        ListView list = (ListView) ((PullToRefreshBase<?>) mine.findViewById(R.id.listView)).getRefreshableView();
        assertEquals("[雁塔红汤火锅, 小寨川味坊]", names(list).toString());

        // Idling lays the rows out before the children are read.
        ShadowLooper.idleMainLooper();
        // List position 1 holds the row whose removal drops the first favourite, so a header view
        // sits at position 0.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, here the row's
        // remove-favourite menu button.
        row.findViewsWithText(found, "取消收藏", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Launcher.settle();
        assertEquals("[小寨川味坊]", names(list).toString());

        // A freshly built screen reads favourites from the backend, which confirms the removal
        // persisted.
        MyCollectionActivity reopened = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        Launcher.settle();
        assertEquals("[小寨川味坊]", names((ListView) ((PullToRefreshBase<?>) reopened.findViewById(R.id.listView))
                .getRefreshableView()).toString());
    }

    @Test
    public void aFixInAnotherCityOffersTheSwitchAndTheListReloadsForIt() throws Exception {
        // The location fix is set to Beijing before the main screen starts.
        System.setProperty("ch.location.latitude", "39.9087");
        System.setProperty("ch.location.longitude", "116.4599");
        System.setProperty("ch.location.city", "北京市");
        Activity main = openRestaurantTab(launcher);
        // Until the switch is confirmed, the list stays ordered for the city already set.
        assertEquals("钟楼老院子泡馍馆", names(shopList(main)).get(0));

        // Only a CustomAlertDialog still on screen is checked and confirmed; its message offers
        // the switch to Beijing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomAlertDialog && dialog.isShowing()) {
                assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("切换到北京"));
                dialog.findViewById(R.id.button1).performClick();
            }
        }
        // The city is given as 北京市, and 北京 is the value read back after confirming.
        assertEquals("北京", BaseActivity.getCity(main));
        main.findViewById(R.id.viewpager_title).findViewById(R.id.item1).performClick();
        // Leaving the tab and coming back reloads the list for the new city, after which the
        // change-city flag reads false.
        main.findViewById(R.id.viewpager_title).findViewById(R.id.item2).performClick();
        Launcher.settle();
        assertEquals("[国贸云端西餐厅, 三里屯老街烤串, 五道口京味小馆]", names(shopList(main)).toString());
        assertFalse(BaseActivity.isChangeCity());
    }
}
