/*
 * Drives the boss-dinner and discount screens. favorableList opens the main screen through a
 * Launcher and walks from the tab to RestaurantFragment, then Restaurant2Fragment, then the page,
 * returning the page's inner ListView. Rows are found by any TextView text and clicked as list
 * items. Detail screens are followed with launcher.follow or read from started intents. Each step
 * that can start a request is followed by Launcher.settle() before views are read, and the seeded
 * backend data fixes the expected titles, counts and ids.
 */
package com.android.app.sheying;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BossDinnerDetailActivity;
import com.android.app.sheying.activities.CommonUpdateActivity;
import com.android.app.sheying.activities.FavourableDetailActivity;
import com.android.app.sheying.activities.LoginActivity;
import com.android.app.sheying.activities.MainActivity;
import com.android.app.sheying.activities.MyDinnerActivity;
import com.android.app.sheying.activities.MyFavourableActivity;
import com.android.app.sheying.activities.SelectShopListActivity;
import com.android.app.sheying.activities.ShopDetailActivity;
import com.android.app.sheying.fragments.Restaurant2Fragment;
import com.android.app.sheying.fragments.RestaurantFragment;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import start.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Boss dinners and discounts: the restaurant tab's 优惠 page (老板约饭, 超值优惠), their detail screens,
 * and 我的优惠 / 我参与的老板约饭 from the My tab, each run from where a user starts it. A tall screen
 * keeps every row of the seeded lists in view.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class FavorableJobsTest extends AppTestCase {

    /**
     * Per-test Launcher through which screens are launched and followed.
     */
    private final Launcher launcher = new Launcher();

    /** Main screen → 餐厅 tab → 优惠; the list of page 0 (老板约饭) or 1 (超值优惠). */
    static ListView favorableList(Launcher launcher, int page) throws Exception {
        return favorablePage((MainActivity) launcher.launch(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 0), page);
    }

    static ListView favorablePage(MainActivity main, int page) throws Exception {
        // item2 is the second bottom tab, whose fragment is RestaurantFragment.
        main.findViewById(R.id.viewpager_title).findViewById(R.id.item2).performClick();
        Launcher.settle();
        // Fragments are found by class rather than by list position; nested ones come from each
        // parent's child manager.
        Fragment restaurant = fragment(main.getSupportFragmentManager().getFragments(), RestaurantFragment.class);
        restaurant.getView().findViewById(R.id.button2).performClick();
        Launcher.settle();
        Fragment second = fragment(restaurant.getChildFragmentManager().getFragments(), Restaurant2Fragment.class);
        second.getView().findViewById(page).performClick(); // the pager's title buttons have ids 0 and 1
        Launcher.settle();
        // The page-th child fragment is taken by index, so the child manager's order must match
        // the page ids 0 and 1.
        View list = second.getChildFragmentManager().getFragments().get(page).getView().findViewById(R.id.listView);
        // getRefreshableView unwraps the real ListView, so row lookups and item clicks act on it.
        return ((MyPullToRefreshListView) list).getRefreshableView();
    }

    /**
     * Returns the first fragment of the given type and fails the test when none is present.
     */
    static Fragment fragment(java.util.List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown row of the list that has a view with this text. */
    static View row(ListView list, String text) {
        // Only children currently laid out are searched, which is why the class asks for a tall
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void clickRow(ListView list, String text) {
        View row = row(list, text);
        // The position comes from the row view itself, so any header rows above it are counted the
        // way the list counts them.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static ListView listOf(Activity activity, int id) {
        return ((MyPullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The text of the share panel's SMS choice, after tapping the title bar's share icon. */
    static String sharedSms(Activity activity) {
        // ll_right is the title bar's share button and share5 in the popup is the SMS choice; the
        // intent it starts carries the text in sms_body.
        activity.findViewById(R.id.ll_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share5).performClick();
        return shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body");
    }

    @Test
    public void bossDinnersOfTheCityOpenTheirDetailWithCommentsAndShare() throws Exception {
        logIn();
        ListView list = favorableList(launcher, 0);
        assertNotNull(row(list, "周末泡馍品鉴会"));
        assertNotNull(row(list, "火锅交友局"));
        // The list is filtered, so this seeded title must not appear.
        assertNull(row(list, "三里屯夜宵约"));

        clickRow(list, "周末泡馍品鉴会");
        // follow(0) builds the screen that the row click started.
        Activity detail = launcher.follow(0);
        assertTrue(detail instanceof BossDinnerDetailActivity);
        assertEquals("碑林区 钟楼", text(detail, R.id.area));
        assertEquals("2", text(detail, R.id.comment));
        assertNotNull(row(listOf(detail, R.id.numberListView), "上周去过，汤很香！"));
        // The SMS text carries the share link with the dinner's gid.
        assertTrue(sharedSms(detail).contains("/Share/Index/AboutDinner&gid=1"));
    }

    @Test
    public void signingUpForABossDinnerAndCancelling() throws Exception {
        logIn();
        BossDinnerDetailActivity detail = Robolectric.buildActivity(BossDinnerDetailActivity.class,
                new Intent().putExtra("gid", "1")).setup().get();
        Launcher.settle();
        detail.findViewById(R.id.btnsignup).performClick();
        Launcher.settle();
        assertEquals("取消报名", text(detail, R.id.btnsignup));
        detail.findViewById(R.id.numberRange).performClick();
        Launcher.settle();
        // Signing up adds the user, raising the count from 2 to 3; cancelling puts it back to 2
        // and removes the user's row.
        assertEquals("3", text(detail, R.id.number));
        assertNotNull(row(listOf(detail, R.id.numberListView), "林小满"));

        detail.findViewById(R.id.btnsignup).performClick();
        Launcher.settle();
        assertEquals("报名", text(detail, R.id.btnsignup));
        assertEquals("2", text(detail, R.id.number));
        assertNull(row(listOf(detail, R.id.numberListView), "林小满"));
    }

    @Test
    public void aCommentWrittenOnTheCommentScreenJoinsTheList() throws Exception {
        BossDinnerDetailActivity detail = Robolectric.buildActivity(BossDinnerDetailActivity.class,
                new Intent().putExtra("gid", "1")).setup().get();
        Launcher.settle();
        Intent toLogin = shadowOf(detail).getNextStartedActivityForResult().intent; // opened logged out
        LoginActivity login = logIn();
        // Handing back the login screen's result code lets the detail screen go on as a logged-in
        // user.
        shadowOf(detail).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        detail.findViewById(R.id.btncomment).performClick();
        // peek leaves the request queued; its intent is used both to build the comment screen and
        // as the request in receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(detail).peekNextStartedActivityForResult();
        CommonUpdateActivity update = Robolectric.buildActivity(CommonUpdateActivity.class, asked.intent).setup().get();
        assertEquals("评论", text(update, R.id.btn_titlebar_center));
        ((EditText) update.findViewById(R.id.updateView)).setText("周六见，我带朋友来");
        update.findViewById(R.id.ll_right).performClick();
        assertTrue(update.isFinishing());

        shadowOf(detail).receiveResult(asked.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        Launcher.settle();
        assertEquals("3", text(detail, R.id.comment));
        View mine = row(listOf(detail, R.id.numberListView), "周六见，我带朋友来");
        // The user's own comment shows content_right.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.content_right).getVisibility());
    }

    @Test
    public void aDiscountIsClaimedInItsRow() throws Exception {
        logIn();
        ListView list = favorableList(launcher, 1);
        View row = row(list, "满100减20");
        assertEquals("仅剩48份", text(row, R.id.number));
        assertEquals("立即领取", text(row, R.id.orderState));
        assertEquals("已领取", text(row(list, "满50减10"), R.id.orderState));

        // Claiming in the row disables the button, changes its text and lowers the remaining count
        // from 48 to 47.
        row.findViewById(R.id.orderState).performClick();
        Launcher.settle();
        row = row(list, "满100减20");
        assertEquals("已领取", text(row, R.id.orderState));
        assertFalse(row.findViewById(R.id.orderState).isEnabled());
        assertEquals("仅剩47份", text(row, R.id.number));
    }

    @Test
    public void aDiscountsDetailClaimsSharesAndListsItsShops() throws Exception {
        logIn();
        clickRow(favorableList(launcher, 1), "满100减20");
        Activity detail = launcher.follow(0);
        assertTrue(detail instanceof FavourableDetailActivity);
        assertEquals("20.00", text(detail, R.id.value));
        assertEquals("查看更多可用餐厅(2家)", text(detail, R.id.r_size));
        assertTrue(sharedSms(detail).contains("/Share/Index/Discount&discount_id=1"));

        // Claiming from the detail screen disables its status button the same way.
        detail.findViewById(R.id.status).performClick();
        Launcher.settle();
        assertEquals("已领取", text(detail, R.id.status));
        assertFalse(detail.findViewById(R.id.status).isEnabled());

        detail.findViewById(R.id.cjViewId).performClick();
        Activity shops = launcher.follow(0);
        assertTrue(shops instanceof SelectShopListActivity);
        ListView list = listOf(shops, R.id.listView);
        assertNotNull(row(list, "小寨川味坊"));
        // Clicking a shop row starts ShopDetailActivity with that shop's rid as a string extra,
        // here 3.
        clickRow(list, "雁塔红汤火锅");
        Intent shop = shadowOf(shops).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("3", shop.getStringExtra("rid"));
    }

    @Test
    public void myDiscountsFromTheMyTabShowDaysLeftAndLeadToTheShop() throws Exception {
        logIn();
        MainActivity main = (MainActivity) launcher.launch(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
        main.findViewById(R.id.viewpager_title).findViewById(R.id.item4).performClick();
        Launcher.settle();
        main.findViewById(R.id.mypreferentials).performClick();
        Activity mine = launcher.follow(0);
        assertTrue(mine instanceof MyFavourableActivity);
        View row = row(listOf(mine, R.id.listView), "满50减10");
        // A discount still valid shows a positive day count, while one ending today shows 0.
        assertTrue(text(row, R.id.expire).matches("[1-9]\\d*天后到期"));
        assertEquals("0天后到期", text(row(listOf(mine, R.id.listView), "开业满60减15"), R.id.expire));

        // The unused button leads to the discount's shop, rid 1.
        row.findViewById(R.id.unused).performClick();
        Intent shop = shadowOf(mine).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("rid"));
    }

    @Test
    public void myDinnersFromTheMyTabCanBeQuit() throws Exception {
        logIn();
        MainActivity main = (MainActivity) launcher.launch(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
        main.findViewById(R.id.viewpager_title).findViewById(R.id.item4).performClick();
        Launcher.settle();
        main.findViewById(R.id.my_aboutdinner_range).performClick();
        Activity mine = launcher.follow(0);
        assertTrue(mine instanceof MyDinnerActivity);
        View row = row(listOf(mine, R.id.listView), "火锅交友局");
        // The state button quits the dinner, and its row leaves the list.
        row.findViewById(R.id.state).performClick();
        Launcher.settle();
        assertNull(row(listOf(mine, R.id.listView), "火锅交友局"));

        ListView reopened = listOf(Robolectric.buildActivity(MyDinnerActivity.class).setup().get(), R.id.listView);
        Launcher.settle();
        // A freshly built screen must load an empty list; the pull-to-refresh list's headers and
        // footers are subtracted so only data rows count.
        assertEquals(0, reopened.getCount() - reopened.getHeaderViewsCount() - reopened.getFooterViewsCount());
    }
}
