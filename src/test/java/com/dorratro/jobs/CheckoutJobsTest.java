/*
 * Drives the checkout screens end to end under Robolectric: buying now from a goods page's popup,
 * checking out the cart, choosing an address, invoice, payment method, points and coupons, then
 * paying. Each test signs in or stays logged out, opens screens the way the app does, and follows
 * every started activity with next or nextC, using handBack so the parent receives what the child
 * chose. What the app sent is read back from Backend.requests through sent, so tests check both
 * the screen and the submitted request. Backend answers arrive through the main looper, so every
 * check that depends on one waits with until, andWait or waitForToast.
 */
package com.dorratro.jobs;

import static com.dorratro.jobs.CartJobsTest.andWait;
import static com.dorratro.jobs.CartJobsTest.cartTab;
import static com.dorratro.jobs.CartJobsTest.confirmDialog;
import static com.dorratro.jobs.CartJobsTest.goods;
import static com.dorratro.jobs.CartJobsTest.handBack;
import static com.dorratro.jobs.CartJobsTest.idleFor;
import static com.dorratro.jobs.CartJobsTest.main;
import static com.dorratro.jobs.CartJobsTest.next;
import static com.dorratro.jobs.CartJobsTest.nextC;
import static com.dorratro.jobs.CartJobsTest.pullDown;
import static com.dorratro.jobs.CartJobsTest.row;
import static com.dorratro.jobs.CartJobsTest.shows;
import static com.dorratro.jobs.CartJobsTest.tapText;
import static com.dorratro.jobs.CartJobsTest.text;
import static com.dorratro.jobs.CartJobsTest.toast;
import static com.dorratro.jobs.CartJobsTest.touch;
import static com.dorratro.jobs.CartJobsTest.until;
import static com.dorratro.jobs.CartJobsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.activity.AddAddressActivity;
import com.dorratro.activity.AddressActivity;
import com.dorratro.activity.ConfirmedOrderActivity;
import com.dorratro.activity.DiscountUseActvity;
import com.dorratro.activity.DistributionActivity;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.activity.InvoiceActivity;
import com.dorratro.activity.LoadingActivity;
import com.dorratro.activity.LoginAcitivty;
import com.dorratro.activity.MainActivity;
import com.dorratro.activity.OrderActivity;
import com.dorratro.activity.OrderDetailActivity;
import com.dorratro.activity.OrderHuoConfirmedActivity;
import com.dorratro.activity.OrderListActivity;
import com.dorratro.activity.PayActivity;
import com.dorratro.application.Myapplication;
import com.dorratro.backend.Backend;
import com.dorratro.model.index.Shopping;
import com.dorratro.testsupport.AppTest;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Checkout jobs J18 (buy now), J19 (check out), J20 (coupons at checkout), J21 (pay). */
public class CheckoutJobsTest extends AppTest {

    /** The last request whose line contains {@code part}, form-decoded. */
    private static String sent(String part) {
        // Overwritten on each match, so the latest request wins; stays null when nothing matched,
        // which lets tests assert that a request was never sent.
        String last = null;
        for (String r : Backend.requests) if (r.contains(part)) last = r;
        // Form-decoding turns percent-escapes and plus signs back into plain text, so assertions
        // can match non-ASCII form values as they were typed.
        return last == null ? null : URLDecoder.decode(last, StandardCharsets.UTF_8);
    }

    /** Checkout of these goods as the cart's 结算 opens it (the goods go through Myapplication), once the address is shown. */
    private static ConfirmedOrderActivity checkout(String... goodsIds) {
        // Only the goods id is set on each line; the checkout screen is expected to load
        // everything else itself.
        List<Shopping> lines = new ArrayList<>();
        for (String id : goodsIds) {
            Shopping s = new Shopping();
            s.setGoods_id(id);
            lines.add(s);
        }
        ((Myapplication) RuntimeEnvironment.getApplication()).setShippinglist(lines);
        // The list must already be on the application object here, because setup() runs the
        // activity's creation, which reads it.
        ConfirmedOrderActivity order = Robolectric.buildActivity(ConfirmedOrderActivity.class).setup().get();
        // Waiting on the submit button's clickability, not a fixed delay, keeps these tests
        // independent of how fast the backend answers.
        until(() -> order.findViewById(R.id.tijiao).isClickable());
        return order;
    }

    /** The pay popup of a goods page. */
    private static View payPopup(GoodsActivity g) {
        // Buy now opens a popup window, not an activity, so its content is found through the
        // application's shadow as the latest popup.
        g.findViewById(R.id.lijigoumai).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Sets the text directly rather than typing it; the cast fails if the view with this id is not
     * a TextView.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The app from its start-up screen (which loads the regions for the address picker) to the main screen. */
    private static ActivityController<MainActivity> startApp() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // peek leaves the started intent in place, so nextC can still take it and assert that it
        // is MainActivity.
        until(() -> shadowOf(loading).peekNextStartedActivity() != null);
        return nextC(loading, MainActivity.class);
    }

    /** Adds an address on AddAddressActivity: a wrong phone number first, then region picker and save. */
    private static void addAddress(AddAddressActivity add) {
        type(add, R.id.name, "王五");
        // Seven digits: saving must be refused with the phone-number toast before anything is
        // sent.
        type(add, R.id.phone, "1390000");
        add.findViewById(R.id.baochun).performClick();
        assertEquals("请填写正确的手机号", toast());
        // Eleven digits are accepted.
        type(add, R.id.phone, "13900000009");
        add.findViewById(R.id.privince).performClick();
        confirmDialog();                                          // the region picker's first choices
        // The picker writes province, city and district into one field, and the shown text may
        // come a frame later, hence the wait.
        until(() -> "北京北京市朝阳区".equals(text(add, R.id.privince)));
        type(add, R.id.address, "幸福路3号");
        add.findViewById(R.id.baochun).performClick();
        waitForToast("保存成功");
        // The page finishes after saving, which handBack requires before passing its result to the
        // parent.
        assertTrue(add.isFinishing());
    }

    @Test
    public void j18_buyNowAVariantInSomeQuantityThenCheckOutWithIt() {
        signIn();
        main();
        // Goods id 1 is a page whose variants are separate goods, so the id sent below differs
        // from this one.
        GoodsActivity nine = goods("1");                         // today's 9.9: two goods as variants
        View pop = payPopup(nine);
        ((GridView) pop.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        // Two taps raise the quantity from 1 to 3; 3 × 9.90 gives the 29.70 checked next.
        pop.findViewById(R.id.add).performClick();
        pop.findViewById(R.id.add).performClick();
        assertEquals("小黄鸭钥匙扣|3|￥29.70", text(pop, R.id.name) + "|" + text(pop, R.id.num) + "|" + text(pop, R.id.price));
        andWait("right_buy", () -> pop.findViewById(R.id.queding).performClick());
        // The request carries the chosen variant's goods id (107), not the page's id, together
        // with the quantity.
        assertTrue(sent("right_buy").contains("goods_id=107") && sent("right_buy").contains("buy_number=3"));

        ConfirmedOrderActivity order = next(nine, ConfirmedOrderActivity.class);
        until(() -> order.findViewById(R.id.tijiao).isClickable());
        assertEquals("小黄鸭钥匙扣|  ×  3|共3件|￥39.70", text(order, R.id.name) + "|" + text(order, R.id.goods_num) + "|"
                + text(order, R.id.num) + "|" + text(order, R.id.heji));          // 29.70 + 10.00 shipping
    }

    @Test
    public void buyNowKeepsToTheLimitAndTheStockAndAsksToLogInFirst() {
        main();                                                   // logged out
        GoodsActivity lamp = goods("103");                        // 限购2个
        View pop = payPopup(lamp);
        // The second tap would pass the limit of 2, so a toast is shown and the quantity stays 2:
        // 2 × 129.00 = 258.00.
        pop.findViewById(R.id.add).performClick();
        pop.findViewById(R.id.add).performClick();
        assertEquals("限购2件", toast());
        assertEquals("2|￥258.00", text(pop, R.id.num) + "|" + text(pop, R.id.price));
        pop.findViewById(R.id.queding).performClick();
        // Logged out, confirming opens the login page instead of sending right_buy, which the null
        // below confirms.
        next(lamp, LoginAcitivty.class);
        assertNull(sent("right_buy"));

        signIn();
        GoodsActivity stand = goods("109");                       // 10 in stock, no limit
        View pop2 = payPopup(stand);
        // The popup itself lets 1 + 10 taps reach 11, past the 10 in stock; only the server
        // refuses it.
        for (int i = 0; i < 10; i++) pop2.findViewById(R.id.add).performClick();
        assertEquals("11", text(pop2, R.id.num));
        andWait("right_buy", () -> pop2.findViewById(R.id.queding).performClick());
        waitForToast("商品库存不足");
        // Nothing may start after the refusal; the login intent from the lamp page belongs to
        // another activity and is not counted.
        assertNull(shadowOf(stand).getNextStartedActivity());
    }

    @Test
    public void j19_checkOutTwoGoodsFromTheCartWithANewAddressAnInvoiceAndCashOnDelivery() {
        signIn();
        // Started through the start-up screen rather than main() because that screen loads the
        // regions the address picker needs below.
        ActivityController<MainActivity> mainC = startApp();
        MainActivity main = mainC.get();
        andWait("act=cart_list", () -> main.findViewById(R.id.shoppingcat_lin).performClick());
        View cart = cartTab(main);
        until(() -> row(cart, 1) != null);
        cart.findViewById(R.id.jiesuan).performClick();
        ConfirmedOrderActivity order = next(main, ConfirmedOrderActivity.class);
        until(() -> order.findViewById(R.id.tijiao).isClickable());
        // 1 + 2 pieces make 3; 29.90 + 2 × 9.90 = 49.70 of goods plus 10.00 shipping gives 59.70.
        assertEquals("张三|共3件|￥59.70", text(order, R.id.name2) + "|" + text(order, R.id.num) + "|" + text(order, R.id.heji));

        order.findViewById(R.id.goods2).performClick();           // the goods of the order
        OrderListActivity goodsList = next(order, OrderListActivity.class);
        View lines = goodsList.getWindow().getDecorView();
        shows(lines, "共2件|");
        shows(lines, "创意夜灯|￥29.90|  ×  1|");
        shows(lines, "编织数据线 1米|￥9.90|  ×  2|");

        order.findViewById(R.id.address2).performClick();         // another address: a new one
        ActivityController<AddressActivity> addressesC = nextC(order, AddressActivity.class);
        ListView addressList = (ListView) addressesC.get().findViewById(R.id.listview);
        until(() -> addressList.getAdapter().getCount() == 3);    // two and the footer
        addressList.getAdapter().getView(2, null, addressList).findViewById(R.id.address).performClick();   // 新增地址
        addAddress(next(addressesC.get(), AddAddressActivity.class));
        // Pausing and resuming the address list makes it fetch all addresses again, so the one
        // just added is listed.
        andWait("get_all_address", () -> addressesC.pause().resume());
        addressList.performItemClick(null, 0, 0);                 // the new one is the default, listed first
        // Tapping an address must finish the list, since handBack asserts the child is finishing.
        handBack(order, addressesC.get());
        assertEquals("王五|北京北京市朝阳区幸福路3号", text(order, R.id.name2) + "|" + text(order, R.id.address_context));

        order.findViewById(R.id.delivery2).performClick();        // an invoice
        InvoiceActivity invoice = next(order, InvoiceActivity.class);
        // Clicks every shown text view reading this label; the invoice title field only shows once
        // it is chosen.
        tapText(invoice.getWindow().getDecorView(), "需要发票");
        assertTrue(invoice.findViewById(R.id.fapiao_head).isShown());
        type(invoice, R.id.fapiao_head, "趣玩科技");
        GridView contents = (GridView) invoice.findViewById(R.id.gridview);
        until(() -> contents.getChildCount() > 0);
        // The first content option is the one the create_order request is checked for below.
        contents.getChildAt(0).performClick();
        invoice.findViewById(R.id.queding).performClick();
        handBack(order, invoice);
        assertEquals("需要发票", text(order, R.id.fapiao));

        order.findViewById(R.id.delivery1).performClick();        // cash on delivery
        DistributionActivity pay = next(order, DistributionActivity.class);
        pay.findViewById(R.id.peisong_huodao).performClick();
        // The page's own back button must finish it with the chosen method as its result.
        pay.findViewById(R.id.back).performClick();
        handBack(order, pay);
        assertEquals("货到付款", text(order, R.id.expressage));

        andWait("create_order", () -> order.findViewById(R.id.tijiao).performClick());
        String created = sent("create_order");
        // Cash on delivery, the typed invoice title and the chosen content must all reach the
        // order request.
        assertTrue(created, created.contains("pay_id=cod") && created.contains("inv_payee=趣玩科技") && created.contains("inv_content=办公用品"));
        OrderHuoConfirmedActivity done = next(order, OrderHuoConfirmedActivity.class);
        until(() -> text(done, R.id.goods_zhuangtai).equals("待发货"));
        assertEquals("恭喜订单提交成功!|王五|59.70", text(done, R.id.text) + "|" + text(done, R.id.name) + "|" + text(done, R.id.price));
        // The order number is kept to find this order in the unshipped list at the end.
        String sn = text(done, R.id.goods_id).replace("订单号:", "");

        done.findViewById(R.id.back).performClick();              // back to the cart: the ordered lines are gone
        // The back tap starts an activity; delivering its intent to the existing main screen
        // through newIntent makes the cart reload, now without the ordered lines.
        andWait("act=cart_list", () -> mainC.newIntent(shadowOf(done).getNextStartedActivity()));
        until(() -> cart.findViewById(R.id.no_shopping).getVisibility() == View.VISIBLE);

        Intent unshipped = new Intent(main, OrderActivity.class).putExtra("MeFragment", "2");   // Me → 待发货
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, unshipped).setup().get();
        shows(orders.getWindow().getDecorView(), sn + "|待发货|");
    }

    @Test
    public void checkoutWithoutAnAddressAddsOneThenSubmits() {
        // The region data from the start-up screen is needed by the address picker used later in
        // this test.
        startApp();
        LoginAcitivty login = Robolectric.buildActivity(LoginAcitivty.class).setup().get();
        type(login, R.id.account, "friend@shop.example");        // who has no address yet
        type(login, R.id.pwd, "friend123");
        login.findViewById(R.id.login).performClick();
        // A successful login finishes the login page, so waiting for that means the session is
        // set.
        until(login::isFinishing);

        GoodsActivity cup = goods("101");
        // Confirming the popup without changes buys one piece.
        andWait("right_buy", () -> payPopup(cup).findViewById(R.id.queding).performClick());
        ConfirmedOrderActivity order = next(cup, ConfirmedOrderActivity.class);
        until(() -> "￥49.90".equals(text(order, R.id.heji)));
        idleFor(500);
        // With no saved address the screen shows the add-address prompt and keeps submit disabled.
        assertEquals(View.VISIBLE, order.findViewById(R.id.address).getVisibility());
        assertFalse(order.findViewById(R.id.tijiao).isClickable());

        order.findViewById(R.id.address).performClick();
        AddAddressActivity add = next(order, AddAddressActivity.class);
        addAddress(add);
        handBack(order, add);
        // Submit only becomes clickable again once the returned address is shown.
        until(() -> order.findViewById(R.id.tijiao).isClickable());
        assertEquals("王五|13900000009", text(order, R.id.name2) + "|" + text(order, R.id.phone));
        andWait("create_order", () -> order.findViewById(R.id.tijiao).performClick());
        // Without choosing cash on delivery, submitting leads to the pay screen rather than the
        // order confirmation reached in j19.
        next(order, PayActivity.class);
    }

    @Test
    public void thePointsSwitchTakesThePointsOffTheOrderAsShown() {
        signIn();
        main();
        ConfirmedOrderActivity order = checkout("104", "106");
        // The shown rate is 100 points per yuan: 510 points are worth 5.10.
        assertEquals("可用510积分抵￥5.10|￥59.70", text(order, R.id.integral_money) + "|" + text(order, R.id.heji));   // 500 + 10 today
        order.findViewById(R.id.sb_ios1).performClick();
        // 59.70 − 5.10 = 54.60; the saving line reads the amount as 5.1.
        assertEquals("￥54.60|已经优惠5.1元", text(order, R.id.heji) + "|" + text(order, R.id.youhui_manjian));
        order.findViewById(R.id.delivery1).performClick();
        DistributionActivity pay = next(order, DistributionActivity.class);
        pay.findViewById(R.id.peisong_huodao).performClick();
        // The system back press must finish the page with the chosen method just as its back
        // button does.
        pay.onBackPressed();
        handBack(order, pay);
        andWait("create_order", () -> order.findViewById(R.id.tijiao).performClick());
        assertTrue(sent("create_order").contains("use_integral=1"));
        OrderHuoConfirmedActivity done = next(order, OrderHuoConfirmedActivity.class);
        until(() -> text(done, R.id.price).equals("54.60"));      // as shown: 5.10 of it paid with the points
    }

    @Test
    public void j20_redeemACodeAtCheckoutAndPickAUsableCoupon() {
        signIn();
        main();
        ConfirmedOrderActivity order = checkout("104", "106");  // 49.70 of goods
        // 49.70 of goods plus 10.00 shipping; one coupon is already usable.
        assertEquals("1张优惠券|￥59.70", text(order, R.id.youhuiquan) + "|" + text(order, R.id.heji));
        order.findViewById(R.id.delivery3).performClick();
        DiscountUseActvity coupons = next(order, DiscountUseActvity.class);
        ListView list = (ListView) coupons.findViewById(R.id.content_view);
        until(() -> list.getChildCount() == 1);                   // its row is laid out
        float y = list.getChildAt(0).getHeight() / 2f;
        pullDown((View) list.getParent());                        // a refresh, and its row tapped before the answer
        touch(list, list.getWidth() / 2f, y);
        until(() -> list.getAdapter().getCount() == 1);
        // Falling heights make this a pull up on the refresh layout, which asks for the next page
        // of coupons.
        andWait("get_available_bonus", () -> touch((View) list.getParent(), list.getWidth() / 2f, 600, 500, 300, 10));   // more: none
        // A mistyped code comes first and must be refused before the correct one is redeemed.
        type(coupons, R.id.edit, "SAVE2O24");
        coupons.findViewById(R.id.shiyong).performClick();
        waitForToast("输入优惠码错误");
        type(coupons, R.id.edit, "SAVE2024");
        coupons.findViewById(R.id.shiyong).performClick();
        waitForToast("领取成功");
        // The redeemed coupon joins the list, giving two rows.
        until(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);                        // 满50减20: not for 49.70
        assertEquals("不满足优惠券使用条件", toast());
        assertFalse(coupons.isFinishing());
        list.performItemClick(null, 0, 0);                        // 新人券 5 元
        handBack(order, coupons);
        // The coupon's minimum is 0.00, so it applies: 59.70 − 5.00 = 54.70.
        assertEquals("￥5.00|（满0.00元可用)|￥54.70", text(order, R.id.youhuiquan) + "|" + text(order, R.id.youhuiquan_text)
                + "|" + text(order, R.id.heji));
        andWait("create_order", () -> order.findViewById(R.id.tijiao).performClick());
        // The chosen coupon's id is sent with the order.
        assertTrue(sent("create_order").contains("bonus_id=601"));
        next(order, PayActivity.class);
    }

    @Test
    public void j21_payAnOrderFromCheckoutUnpaidThenPaid() {
        signIn();
        main();
        ConfirmedOrderActivity order = checkout("104", "106");
        // The first tap is not waited for, so the second tap's create_order is the one andWait
        // counts.
        order.findViewById(R.id.tijiao).performClick();          // tapped twice: the second order is refused and says why
        andWait("create_order", () -> order.findViewById(R.id.tijiao).performClick());
        waitForToast("商品已不在购物车中，请重新结算");
        PayActivity pay = next(order, PayActivity.class);
        // Paying once while the billing answer is unpaid must leave the pay screen open.
        andWait("payment/payment/index", () -> pay.findViewById(R.id.zhifu).performClick());
        waitForToast("支付未完成");                               // the billing stand-in answers unpaid
        assertFalse(pay.isFinishing());

        // From now on the backend answers payments as paid.
        Backend.billingPaid.set(true);
        pay.findViewById(R.id.zhifu).performClick();
        // A paid answer finishes the pay screen and starts the order confirmation.
        until(pay::isFinishing);
        OrderHuoConfirmedActivity done = next(pay, OrderHuoConfirmedActivity.class);
        until(() -> text(done, R.id.goods_zhuangtai).equals("待发货"));
        assertEquals("支付成功!", text(done, R.id.text));
        // Passing the pay result back must close checkout with result code 1.
        handBack(order, pay);
        assertTrue(order.isFinishing());
        assertEquals(1, shadowOf(order).getResultCode());
    }

    @Test
    public void payFromTheOrderListAndFromTheOrderDetail() {
        signIn();
        main();
        // The extra value 1 opens the order list on its unpaid orders.
        Intent unpaid = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("MeFragment", "1");
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, unpaid).setup().get();
        View list = orders.getWindow().getDecorView();
        until(() -> row(list, 0) != null);
        assertEquals("20240601001", text(row(list, 0), R.id.order_sn));
        row(list, 0).findViewById(R.id.lijizhifu).performClick();
        PayActivity pay = next(orders, PayActivity.class);
        andWait("payment/payment/index", () -> pay.findViewById(R.id.zhifu).performClick());
        waitForToast("支付未完成");
        // The pay request names the order by its id, not by the order number shown in the row.
        assertTrue(sent("payment/payment/index").contains("order_id=1001"));

        Intent one = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", "1001");
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, one).setup().get();
        // The detail page shows its pay button only once the order has loaded as unpaid.
        until(() -> detail.findViewById(R.id.zhifu).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.zhifu).performClick();
        PayActivity pay2 = next(detail, PayActivity.class);
        Backend.billingPaid.set(true);
        pay2.findViewById(R.id.zhifu).performClick();
        until(pay2::isFinishing);
        OrderHuoConfirmedActivity done = next(pay2, OrderHuoConfirmedActivity.class);
        until(() -> text(done, R.id.goods_zhuangtai).equals("待发货"));
        // The confirmation reached from the detail page names the same order that was paid.
        assertEquals("支付成功!|20240601001", text(done, R.id.text) + "|" + text(done, R.id.goods_id).replace("订单号:", ""));
    }
}
