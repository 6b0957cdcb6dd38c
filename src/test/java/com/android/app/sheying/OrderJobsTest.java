/*
 * Walks the ordering and payment flows the way a user would, from shop 1's detail screen through
 * the dish menu, the confirm screen, the pay screen and the booking-done screen, then checks the
 * My orders tabs and an order's detail and cancel. Each test logs in, and the fromShop,
 * confirmScreen and payScreen helpers build on each other, so a test can start at the stage it
 * needs. One Launcher per test follows each screen a tap starts, and tab relaunches
 * MyOrderActivity on a given tab to read where an order now sits. Screens opened for result, the
 * edit screen and the payment component, are built by hand from the recorded intent, and their
 * result is delivered back through Robolectric. The last test drives ShopCart directly to check
 * the coupon and price arithmetic.
 */
package com.android.app.sheying;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.ch.wxapi.WXPayEntryActivity;
import com.android.app.sheying.activities.BookingSuccessedActivity;
import com.android.app.sheying.activities.CommonUpdateActivity;
import com.android.app.sheying.activities.ConfirmToPayTypeActivity;
import com.android.app.sheying.activities.MainActivity;
import com.android.app.sheying.activities.MyOrderActivity;
import com.android.app.sheying.activities.OrderConfirmActivity;
import com.android.app.sheying.activities.OrderDetailActivity;
import com.android.app.sheying.activities.SelectCaipinActivity;
import com.android.app.sheying.activities.ShopDetailActivity;
import com.android.app.sheying.bean.CaipinBean;
import com.android.app.sheying.bean.DiscountBean;
import com.android.app.sheying.bean.OrderBean;
import com.android.app.sheying.bean.ShopCart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import start.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ordering and payment, as a user starts them: a shop's detail screen → choose dishes → confirm → pay
 * (at the shop, or online through the billing stand-in) → booking done; my orders from the My tab,
 * an order's detail and its cancel; then the checks that refuse bad input and the unpaid answer.
 */
public class OrderJobsTest extends AppTestCase {

    /**
     * Name of shop rid "1"; tests look it up by text to find the order's row and its tab.
     */
    private static final String SHOP = "钟楼老院子泡馍馆";
    /**
     * JUnit creates a new test instance per method, so each test gets its own Launcher.
     */
    private final Launcher launcher = new Launcher();

    @Test
    public void chooseDishesFillsTheCartFromTheShopsMenu() throws Exception {
        Activity menu = fromShop(R.id.shopdetail_diancai_range);
        assertTrue(menu instanceof SelectCaipinActivity);
        // The menu has three categories; position 2 is the discount one used below.
        assertEquals(3, ((ListView) menu.findViewById(R.id.menus)).getCount());
        ListView dishes = dishes(menu);
        row(dishes, "羊肉泡馍").findViewById(R.id.add).performClick();
        row(dishes, "羊肉泡馍").findViewById(R.id.add).performClick();
        row(dishes, "牛肉泡馍").findViewById(R.id.add).performClick();
        // 牛肉泡馍 is added and removed again, so only the two 羊肉泡馍 count: 64.0 means 32 each.
        row(dishes, "牛肉泡馍").findViewById(R.id.minus).performClick();
        assertEquals("2", text(row(dishes, "羊肉泡馍"), R.id.num));
        assertEquals("64.0", text(menu, R.id.totalprice));
        // The badge is read as the second child of the menuNum group.
        View badge = ((ViewGroup) menu.findViewById(R.id.menuNum)).getChildAt(1);
        assertEquals("1", ((TextView) badge).getText().toString());

        // the discount category: the user's coupon usable here, then its dishes
        ((ListView) menu.findViewById(R.id.menus)).performItemClick(null, 2, 2);
        // Settling lets the discount category's coupons and dishes load before the rows are
        // searched.
        Launcher.settle();
        // Only checks that 特价糖蒜 is listed; row throws if it is not.
        row(dishes, "特价糖蒜");
        CheckBox coupon = (CheckBox) row(dishes, "满50减10").findViewById(R.id.checkbox);
        coupon.performClick();
        assertTrue(coupon.isChecked());

        menu.findViewById(R.id.next).performClick();
        Activity confirm = launcher.follow(0);
        assertTrue(confirm instanceof OrderConfirmActivity);
        assertEquals("1", text(confirm, R.id.caiNum));
        ListView coupons = (ListView) confirm.findViewById(R.id.favourablelist);
        assertEquals(1, coupons.getCount());
        // The coupon ticked on the menu arrives ticked on the confirm screen.
        assertTrue(((CheckBox) coupons.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void confirmSendsTheOrderWithDishesPeopleMessageAndCoupon() throws Exception {
        Activity confirm = confirmScreen();
        // Shop, contact and phone come prefilled from the order and the logged-in user.
        assertEquals(SHOP, text(confirm, R.id.name));
        assertEquals("林小满", text(confirm, R.id.contactor));
        assertEquals("13800000001", text(confirm, R.id.phone));
        edit(confirm, R.id.contactorRange, "林先生");
        edit(confirm, R.id.messageRange, "少放辣");
        assertEquals("少放辣", text(confirm, R.id.message));
        ListView coupons = (ListView) confirm.findViewById(R.id.favourablelist);
        assertEquals(1, coupons.getCount());
        // Ticks the one coupon, and one tap of add sets the number of diners to 1.
        coupons.getChildAt(0).findViewById(R.id.checkbox).performClick();
        confirm.findViewById(R.id.add).performClick();
        confirm.findViewById(R.id.submit).performClick();

        Activity pay = launcher.follow(0);
        assertTrue(pay instanceof ConfirmToPayTypeActivity);
        // 54.00 is the 64.00 of two 羊肉泡馍 less the coupon's 10.
        assertEquals(17, text(pay, R.id.ordernumber).length());
        assertEquals("￥54.00", text(pay, R.id.money));
        // The order travels to the pay screen as the OrderDetail extra, carrying the edited name
        // and message, one diner and a quantity of 2 for the first dish.
        OrderBean order = (OrderBean) pay.getIntent().getSerializableExtra("OrderDetail");
        assertEquals("林先生", order.getName());
        assertEquals("少放辣", order.getDetails());
        assertEquals("1", order.getNumber());
        assertEquals("2", order.getCaipins().get(0).getNum());
    }

    @Test
    public void payAtTheShopShowsBookingDoneAndTheOrderIsPaid() throws Exception {
        Activity pay = payScreen();
        String number = text(pay, R.id.ordernumber);
        // toshop chooses paying at the shop, which skips the payment component.
        pay.findViewById(R.id.toshop).performClick();
        pay.findViewById(R.id.submit).performClick();

        Activity done = launcher.follow(0);
        assertTrue(done instanceof BookingSuccessedActivity);
        assertEquals(number, text(done, R.id.orderNumber));
        assertEquals("羊肉泡馍 ×2", text(done, R.id.caipinlist));
        // Paying moves the order from the unpaid tab (0) to the in-progress tab (1).
        assertFalse(tab(0).contains(SHOP));
        assertTrue(tab(1).contains(SHOP));
    }

    @Test
    public void onlinePaymentThatSucceedsMarksTheOrderPaid() throws Exception {
        Activity pay = payScreen();
        // Primes the payment component's answer before submit starts it; without toshop the charge
        // goes to the alipay channel.
        WXPayEntryActivity.setNextResult("success");
        pay.findViewById(R.id.submit).performClick();
        assertEquals("alipay", payThroughComponent(pay).getString("channel"));

        assertTrue(launcher.follow(0) instanceof BookingSuccessedActivity);
        assertTrue(tab(1).contains(SHOP));
    }

    @Test
    public void bookingATableShowsBookingDone() throws Exception {
        Activity confirm = fromShop(R.id.shopdetail_yuding_range);
        // Booking a table opens the same kind of confirm screen with the booking label and one
        // diner.
        assertEquals("预定信息", text(confirm, R.id.label));
        assertEquals("1", text(confirm, R.id.num));
        // day_up moves the day one step forward, so the time is accepted; it reads back as 16
        // characters.
        String time = pickTime(confirm, R.id.day_up);
        assertEquals(16, time.length());
        confirm.findViewById(R.id.submit).performClick();

        Activity done = launcher.follow(0);
        assertTrue(done instanceof BookingSuccessedActivity);
        assertEquals(17, text(done, R.id.orderNumber).length());
        assertEquals(SHOP, text(done, R.id.rname));
        assertEquals("林小满", text(done, R.id.contact));
        assertEquals("1", text(done, R.id.dinnernum));
        assertEquals(time, text(done, R.id.diningtime));
        assertTrue(tab(1).contains(SHOP)); // nothing to pay: in progress at once
    }

    @Test
    public void myOrdersFromTheMyTabListTheNewOrderUnpaidAndPayFromItsRow() throws Exception {
        // Stops on the pay screen, leaving the order unpaid, and keeps its number to compare
        // later.
        String number = text(payScreen(), R.id.ordernumber);
        launcher.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
        // item4 is the My tab; its my_order_range row opens MyOrderActivity, which lists the
        // order's 64.00.
        launcher.getCurrent().findViewById(R.id.viewpager_title).findViewById(R.id.item4).performClick();
        launcher.follow(0).findViewById(R.id.my_order_range).performClick();
        Activity orders = launcher.follow(0);
        assertTrue(orders instanceof MyOrderActivity);
        assertTrue(launcher.texts().contains("64.00"));

        // Tapping the row's state view reopens the pay screen for the same order number.
        row(visibleList(orders), SHOP).findViewById(R.id.state).performClick();
        Activity pay = launcher.follow(0);
        assertEquals(number, text(pay, R.id.ordernumber));
        pay.findViewById(R.id.toshop).performClick();
        pay.findViewById(R.id.submit).performClick();
        Activity done = launcher.follow(0);
        assertEquals("羊肉泡馍 ×2", text(done, R.id.caipinlist));
        assertFalse(tab(0).contains(SHOP));
        assertTrue(tab(1).contains(SHOP));
    }

    @Test
    public void orderDetailShowsTheOrderAndCancelTakesItOffTheLists() throws Exception {
        String number = text(payScreen(), R.id.ordernumber);
        // Relaunches My orders on the unpaid tab so visibleList reads that tab's list.
        tab(0);
        ListView unpaid = visibleList(launcher.getCurrent());
        View row = row(unpaid, SHOP);
        // A row click with its list position opens the order's detail screen.
        unpaid.performItemClick(row, unpaid.getPositionForView(row), 0);
        Activity detail = launcher.follow(0);
        assertTrue(detail instanceof OrderDetailActivity);
        assertEquals(number, text(detail, R.id.order_number));
        assertEquals(SHOP, text(detail, R.id.shoppingName));
        assertEquals("64.00", text(detail, R.id.money));
        assertEquals(1, ((ListView) detail.findViewById(R.id.caipinlist)).getCount());

        // Cancel leads back to My orders; the shop is then gone from both the unpaid and
        // in-progress lists.
        detail.findViewById(R.id.cancel).performClick();
        assertTrue(launcher.follow(0) instanceof MyOrderActivity);
        assertFalse(launcher.texts().contains(SHOP));
        assertFalse(tab(1).contains(SHOP));
    }

    // ---------------------------------------------------------------- error paths

    @Test
    public void badContactInputIsRefused() throws Exception {
        Activity confirm = fromShop(R.id.shopdetail_yuding_range);
        // edit returns the edit screen; it stays open when the empty contact is refused.
        assertFalse(edit(confirm, R.id.contactorRange, "").isFinishing());
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // A 5-digit phone is refused too, and the confirm screen keeps 13800000001.
        assertFalse(edit(confirm, R.id.phoneRange, "12345").isFinishing());
        assertEquals("联系电话格式不正确.", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", text(confirm, R.id.phone));

        // day_down moves the day into the past; the picker refuses it and the time stays empty.
        assertEquals("", pickTime(confirm, R.id.day_down));
        assertEquals("饭局时间不应早于当前时间", ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.submit).performClick();
        assertEquals("请确认就餐时间.", ShadowToast.getTextOfLatestToast());
        // minus takes the diners from 1 to 0; with the time still empty the submit now complains
        // about diners, so that check runs before the time check.
        confirm.findViewById(R.id.minus).performClick();
        confirm.findViewById(R.id.submit).performClick();
        assertEquals("请确认就餐人数.", ShadowToast.getTextOfLatestToast());
        // None of the refusals sends a request.
        assertEquals(0, HttpUtils.requestsInFlight());
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void theUnpaidAnswerLeavesTheOrderUnpaidAndTellsTheUser() throws Exception {
        Activity pay = payScreen();
        // No result is primed here before submit.
        pay.findViewById(R.id.submit).performClick();
        JSONObject charge = payThroughComponent(pay);
        assertEquals("alipay", charge.getString("channel"));
        // The charge amount is in hundredths: 6400 for the 64.00 total.
        assertEquals(6400, charge.getInt("amount"));

        // The pay screen stays open and the order stays on the unpaid tab.
        assertEquals("支付服务暂不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertTrue(tab(0).contains(SHOP));
        assertFalse(tab(1).contains(SHOP));
    }

    @Test
    public void aPaidOrdersDetailOffersNoCancel() throws Exception {
        Activity pay = payScreen();
        pay.findViewById(R.id.toshop).performClick();
        pay.findViewById(R.id.submit).performClick();
        launcher.follow(0);
        tab(1);
        ListView paid = visibleList(launcher.getCurrent());
        View row = row(paid, SHOP);
        paid.performItemClick(row, paid.getPositionForView(row), 0);
        // A paid order's detail hides the whole cancel range.
        assertEquals(View.GONE, launcher.follow(0).findViewById(R.id.cancelRange).getVisibility());
    }

    @Test
    public void dishesAddedAndLeftWithoutConfirmingLeaveTheCartAsItWas() throws Exception {
        Activity confirm = confirmScreen();
        // addCai reopens the menu from the confirm screen.
        confirm.findViewById(R.id.addCai).performClick();
        Activity menu = launcher.follow(0);
        row(dishes(menu), "牛肉泡馍").findViewById(R.id.add).performClick();
        // Leaving by back without confirming must not add the extra 牛肉泡馍 to the cart.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("1", text(launcher.follow(0), R.id.caiNum));
    }

    @Test
    public void theCartCountsACouponOnceKeepsItWhileTheDishesMeetItAndTakesOffWhatADishAdded() {
        // Works on ShopCart alone: 32 + 32 + 20 makes 84 of dishes.
        ShopCart cart = new ShopCart();
        CaipinBean paomo = dish("1", "32.00");
        cart.addCaipin(paomo);
        cart.addCaipin(paomo);
        cart.addCaipin(dish("2", "20.00"));
        DiscountBean coupon = new DiscountBean();
        coupon.setId("9");
        coupon.setType("1");
        coupon.setOrderMinMoney("50.00");
        coupon.setValue("10.00");
        assertTrue(cart.addDiscount(coupon));
        // addDiscount reports true both times, yet the total is 84 - 10 = 74, so the coupon counts
        // once.
        assertTrue(cart.addDiscount(coupon)); // tapped twice
        assertEquals(74.0, cart.getTotalprice(), 0.001);

        // One 泡馍 fewer leaves 52, still at least the coupon's 50, so it stays and the total is 52
        // - 10 = 42.
        cart.minusCaipin(paomo); // 52 of dishes still meet the 50
        assertTrue(cart.hasDiscount("9"));
        assertEquals(42.0, cart.getTotalprice(), 0.001);

        // Deleting with a new bean of the same id removes the dish, so the cart must match by id;
        // 32 is then under 50, the coupon is dropped and unticked, and the total is 32.
        cart.deleteCaipin(dish("2", "20.00")); // the menu's own bean, not the cart's
        assertEquals(32.0, cart.getCaipinPrice(), 0.001);
        assertFalse(cart.hasDiscount("9"));
        assertEquals("false", coupon.isChecked());
        assertEquals(32.0, cart.getTotalprice(), 0.001);
    }

    private static CaipinBean dish(String id, String price) {
        CaipinBean dish = new CaipinBean();
        dish.setId(id);
        dish.setPrice(price);
        // A new dish starts at count "0"; the cart's add raises it.
        dish.setNum("0");
        return dish;
    }

    // ---------------------------------------------------------------- the user's steps

    /** Logs in, opens shop 1's detail screen and taps one of its rows. */
    private Activity fromShop(int rowId) throws Exception {
        logIn();
        // Opens shop "1" and returns the screen the tapped row starts.
        launcher.launch(new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class)
                .putExtra("rid", "1"), 0);
        launcher.getCurrent().findViewById(rowId).performClick();
        return launcher.follow(0);
    }

    /** Two 羊肉泡馍 chosen, then 选好了. */
    private Activity confirmScreen() throws Exception {
        Activity menu = fromShop(R.id.shopdetail_diancai_range);
        row(dishes(menu), "羊肉泡馍").findViewById(R.id.add).performClick();
        // Two taps of add give the 羊肉泡馍 quantity 2; next goes on to the confirm screen.
        row(dishes(menu), "羊肉泡馍").findViewById(R.id.add).performClick();
        menu.findViewById(R.id.next).performClick();
        return launcher.follow(0);
    }

    /** The order confirmed for two people, without a coupon (64.00 to pay). */
    private Activity payScreen() throws Exception {
        Activity confirm = confirmScreen();
        confirm.findViewById(R.id.add).performClick();
        // Two taps of add set two diners before submit; no coupon is ticked, so 64.00 is due.
        confirm.findViewById(R.id.add).performClick();
        confirm.findViewById(R.id.submit).performClick();
        return launcher.follow(0);
    }

    /** Edits a field through the edit screen it opens; its result goes back as the system hands it. */
    private static Activity edit(Activity screen, int rangeId, String value) throws Exception {
        // The tap starts CommonUpdateActivity for result, which is read from the screen's record.
        screen.findViewById(rangeId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Also takes the same start off the application's queue, so a later getNextStartedActivity
        // does not see it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(CommonUpdateActivity.class, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.updateView)).setText(value);
        edit.findViewById(R.id.ll_right).performClick();
        // Only a finishing edit screen accepted the value, so a refused value is never delivered
        // and the screen keeps its old text.
        if (edit.isFinishing()) {
            shadowOf(screen).receiveResult(started.intent, shadowOf(edit).getResultCode(),
                    shadowOf(edit).getResultIntent());
        }
        return edit;
    }

    /** Opens the time picker, moves the day by one with the given button and confirms. */
    private static String pickTime(Activity confirm, int dayButton) {
        confirm.findViewById(R.id.timeRange).performClick();
        // The picker is the latest dialog; button1 confirms, and the confirm screen's time text is
        // returned, empty when the time was refused.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(dayButton).performClick();
        dialog.findViewById(R.id.button1).performClick();
        return text(confirm, R.id.time);
    }

    /**
     * Starts the payment component the pay screen asked for, as the system does, and hands its
     * result back to the pay screen (request 20001). Returns the charge the component was given.
     */
    private static JSONObject payThroughComponent(Activity pay) throws Exception {
        // Settles first so the pay screen's start of the payment component is recorded before it
        // is read.
        Launcher.settle();
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The pay screen must start the component with request code 20001.
        assertEquals(20001, started.requestCode);
        Activity component = Robolectric.buildActivity(WXPayEntryActivity.class, started.intent).setup().get();
        // Builds the component from the recorded intent and hands its result code and intent back
        // to the pay screen.
        shadowOf(pay).receiveResult(started.intent, shadowOf(component).getResultCode(),
                shadowOf(component).getResultIntent());
        // Settles again so whatever the pay screen does with the result has happened before the
        // caller asserts.
        Launcher.settle();
        // The charge is sent as a JSON string extra and parsed for the caller's checks.
        return new JSONObject(started.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
    }

    /** The texts of one tab of my orders (0 unpaid, 1 in progress, 2 done). */
    private List<String> tab(int index) throws Exception {
        // Relaunches My orders on the requested tab through the currentItem extra each time, so
        // the texts read reflect the current state.
        launcher.launch(new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)
                .putExtra("currentItem", index), 0);
        return launcher.texts();
    }

    // ---------------------------------------------------------------- reading the screen

    private static ListView dishes(Activity menu) {
        // The pull-to-refresh view wraps the real ListView, which getRefreshableView returns.
        return ((PullToRefreshListView) menu.findViewById(R.id.content)).getRefreshableView();
    }

    /** The list of the order tab on screen. */
    private static ListView visibleList(Activity orders) {
        ViewPager pager = (ViewPager) orders.findViewById(R.id.custom_viewpage);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge matches the pager's scroll position is the one on screen.
            if (page.getLeft() == pager.getScrollX()) {
                return ((PullToRefreshListView) page.findViewById(R.id.listView)).getRefreshableView();
            }
        }
        throw new AssertionError("no order list on screen");
    }

    /**
     * Searches only the list's current children, so a row scrolled out of view is reported as not
     * listed.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<View>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view so views outside the content area are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
