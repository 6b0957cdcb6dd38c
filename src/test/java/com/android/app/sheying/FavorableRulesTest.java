/*
 * Robolectric tests that drive the boss-dinner and discount screens through a shared Launcher and
 * the list helpers of FavorableJobsTest, and check each rule by tapping views and reading back
 * texts, toasts and started intents. A test first logs in or stays logged out, then opens a list
 * by tab index: the tests use 0 for the dinners and 1 for the discounts. Launcher.settle() follows
 * each tap that starts work, so that replies have landed before the assertions read the screen.
 */
package com.android.app.sheying;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.BossDinnerDetailActivity;
import com.android.app.sheying.activities.CommonUpdateActivity;
import com.android.app.sheying.activities.CommonWebViewActivity;
import com.android.app.sheying.activities.FavourableDetailActivity;
import com.android.app.sheying.activities.LoginActivity;
import com.android.app.sheying.activities.MainActivity;
import com.android.app.sheying.activities.MyFavourableActivity;
import com.android.app.sheying.fragments.Restaurant2Fragment;
import com.lidroid.xutils.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import start.Launcher;

import static com.android.app.sheying.FavorableJobsTest.clickRow;
import static com.android.app.sheying.FavorableJobsTest.favorableList;
import static com.android.app.sheying.FavorableJobsTest.favorablePage;
import static com.android.app.sheying.FavorableJobsTest.listOf;
import static com.android.app.sheying.FavorableJobsTest.row;
import static com.android.app.sheying.FavorableJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The branches the boss-dinner and discount screens check: login, claims, stock, empty comments, city, online use. */
@Config(qualifiers = "w360dp-h1000dp")
public class FavorableRulesTest extends AppTestCase {

    /**
     * JUnit builds a new test instance for every test method, so each test starts with its own
     * Launcher.
     */
    private final Launcher launcher = new Launcher();

    /**
     * Reads the next activity started for a result. If nothing was started, the lookup gives null
     * and the test fails on the next line.
     */
    static void assertAsksForLogin(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits are compared because a request started from a support Fragment
        // carries the fragment's index in the upper bits, so 1111 may arrive as (index << 16) |
        // 1111.
        assertEquals(1111, started.requestCode & 0xffff);
    }

    /** The detail screen that tapping the row of this discount opens. */
    static FavourableDetailActivity detailOf(ListView list, String name) {
        // The cast assumes the list sits directly in an Activity, which is where the click records
        // the started intent.
        Activity host = (Activity) list.getContext();
        clickRow(list, name);
        // getNextStartedActivity removes the intent from the host's queue, so the detail screen is
        // built from it here with setup() (create, start, resume) rather than by the system.
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(FavourableDetailActivity.class, started).setup().get();
    }

    @Test
    public void loggedOutTheListsAskForALoginAndTheDetailClaimsAfterIt() throws Exception {
        ListView dinners = favorableList(launcher, 0);
        // Logged out, tapping a dinner row starts the login screen instead of the dinner.
        clickRow(dinners, "周末泡馍品鉴会");
        assertAsksForLogin(launcher.getCurrent());

        ListView discounts = favorablePage((MainActivity) launcher.getCurrent(), 1);
        row(discounts, "满100减20").findViewById(R.id.orderState).performClick();
        assertAsksForLogin(launcher.getCurrent());

        // The detail screen itself starts a login when it opens logged out, and it keeps offering
        // the claim.
        FavourableDetailActivity detail = detailOf(discounts, "满100减20");
        assertAsksForLogin(detail);
        Launcher.settle();
        assertEquals("立即领取", text(detail, R.id.status));
        LoginActivity login = logIn();
        // Hands the login's result to the detail as the system would, which lets the detail carry
        // on now that the user is logged in.
        shadowOf(detail).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        detail.findViewById(R.id.status).performClick();
        Launcher.settle();
        assertEquals("已领取", text(detail, R.id.status));
        assertTrue(detail.preferUtils.get("Favorable2Fragment=1|1", false));
    }

    @Test
    public void aDiscountClaimedElsewhereIsRefusedAndThenShowsAsClaimed() throws Exception {
        logIn();
        ListView list = favorableList(launcher, 1);
        // This detail is opened before the claim on the next lines, so it still shows the old,
        // unclaimed state.
        FavourableDetailActivity stale = detailOf(list, "满100减20");
        Launcher.settle();
        row(list, "满100减20").findViewById(R.id.orderState).performClick();
        Launcher.settle();

        // The stale screen's claim is refused by the server reply, and its button keeps its old
        // label instead of switching to claimed.
        stale.findViewById(R.id.status).performClick();
        Launcher.settle();
        assertEquals("你已经领取过该优惠券", ShadowToast.getTextOfLatestToast());
        assertEquals("立即领取", text(stale, R.id.status));

        // A freshly opened detail loads the claim and shows the button as claimed and disabled.
        FavourableDetailActivity again = detailOf(list, "满100减20");
        Launcher.settle();
        assertEquals("已领取", text(again, R.id.status));
        assertFalse(again.findViewById(R.id.status).isEnabled());
    }

    @Test
    public void aDiscountWhoseNumberIsUsedUpIsRefused() throws Exception {
        // The city is set before the list loads, and the rows looked up below belong to that
        // city's list.
        BaseActivity.setCity(RuntimeEnvironment.getApplication(), "北京");
        logIn();
        ListView list = favorableList(launcher, 1);
        row(list, "满200减50").findViewById(R.id.orderState).performClick();
        Launcher.settle();
        assertEquals("仅剩0份", text(row(list, "满200减50"), R.id.number));

        // A second account logs in and reloads the list. Its row still offers the claim even
        // though the stock is already 0, so the refusal has to come from the claim request.
        logIn("13800000002", "123456");
        list = favorableList(launcher, 1);
        View row = row(list, "满200减50");
        assertEquals("立即领取", text(row, R.id.orderState));
        row.findViewById(R.id.orderState).performClick();
        Launcher.settle();
        assertEquals("优惠券已领完", ShadowToast.getTextOfLatestToast());
        assertEquals("立即领取", text(row(list, "满200减50"), R.id.orderState));
    }

    @Test
    public void theDiscountsPageAskedToShowBeforeItsViewExistsBuildsItsTabsWithTheView() throws Exception {
        // onResumeCallBack runs here before the fragment is attached, so it has no view yet. The
        // tabs must still appear once the view is built on attach.
        Restaurant2Fragment page = new Restaurant2Fragment();
        page.onResumeCallBack();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        Launcher.settle();
        assertTrue(FavorableJobsTest.hasText(page.getView(), "老板约饭"));
    }

    @Test
    public void anEmptyCommentIsRefusedOnTheCommentScreen() throws Exception {
        logIn();
        BossDinnerDetailActivity detail = Robolectric.buildActivity(BossDinnerDetailActivity.class,
                new Intent().putExtra("gid", "1")).setup().get();
        Launcher.settle();
        detail.findViewById(R.id.btncomment).performClick();
        Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
        CommonUpdateActivity update = Robolectric.buildActivity(CommonUpdateActivity.class, asked).setup().get();
        ((EditText) update.findViewById(R.id.updateView)).setText("   ");
        update.findViewById(R.id.ll_right).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // The screen stays open and no HTTP request is started, so the refusal happens before any
        // upload.
        assertFalse(update.isFinishing());
        assertEquals(0, HttpUtils.requestsInFlight());
    }

    @Test
    public void aChangeOfCityReloadsTheBossDinners() throws Exception {
        logIn();
        ListView list = favorableList(launcher, 0);
        MainActivity main = (MainActivity) launcher.getCurrent();
        // what the home tab does when the user takes the located city
        BaseActivity.setCity(main, "北京");
        BaseActivity.setChangeCity(true);
        // Switching to another tab and back makes the dinners page resume and notice the
        // changed-city flag. After the reload only the new city's dinner is listed.
        main.findViewById(R.id.viewpager_title).findViewById(R.id.item1).performClick();
        main.findViewById(R.id.viewpager_title).findViewById(R.id.item2).performClick();
        Launcher.settle();
        assertNotNull(row(list, "三里屯夜宵约"));
        assertNull(row(list, "周末泡馍品鉴会"));
    }

    @Test
    public void anOnlineCouponOfMyDiscountsOpensItsPageInTheWebView() throws Exception {
        BaseActivity.setCity(RuntimeEnvironment.getApplication(), "北京");
        logIn();
        ListView list = favorableList(launcher, 1);
        // The coupon is claimed first so that it shows up under my discounts.
        row(list, "线上点评返现").findViewById(R.id.orderState).performClick();
        Launcher.settle();
        assertEquals("已领1份", text(row(list, "线上点评返现"), R.id.number));

        MyFavourableActivity mine = Robolectric.buildActivity(MyFavourableActivity.class).setup().get();
        Launcher.settle();
        FavourableDetailActivity detail = detailOf(listOf(mine, R.id.listView), "线上点评返现");
        Launcher.settle();
        // A coupon that has been claimed and is used online offers 立即使用. Tapping it opens the web
        // view with the coupon's title and a URL ending in its id.
        assertEquals("立即使用", text(detail, R.id.status));
        detail.findViewById(R.id.status).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("线上点评返现", web.getStringExtra("Title"));
        assertTrue(web.getStringExtra("URL").endsWith("/Share/Index/Discount&discount_id=4"));
    }
}
