/*
 * Drives the app's order screens under Robolectric against the test Backend and checks what a user
 * would see: the order-placed page, the order tabs reached from the Me tab, the row actions,
 * tracking, returns and comments. Tests build the activity they need and follow each started
 * intent by hand through open(), which builds the next activity from the intent the previous one
 * launched. Asynchronous loads are awaited by polling the main looper with Loopers until a view
 * condition holds. Network traffic is checked by counting or decoding entries of Backend.requests,
 * and list rows are read through row(), which scrolls a ListView until the wanted position has a
 * child view.
 */
package com.dorratro.jobs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.activity.CommentActivity;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.activity.LoginAcitivty;
import com.dorratro.activity.MainActivity;
import com.dorratro.activity.OrderActivity;
import com.dorratro.activity.OrderDetailActivity;
import com.dorratro.activity.OrderHuoConfirmedActivity;
import com.dorratro.activity.ReturnDetailActivity;
import com.dorratro.activity.ShoppingActivity;
import com.dorratro.activity.WuLiuActivity;
import com.dorratro.adapter.WuliuAdapter;
import com.dorratro.application.Myapplication;
import com.dorratro.backend.Backend;
import com.dorratro.model.index.WuLiuStep;
import com.dorratro.model.index.Wuliu;
import com.dorratro.testsupport.AppTest;
import com.dorratro.testsupport.Loopers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Order jobs J22–J27: the order-placed page, the order tabs, order actions, tracking, returns, comments. */
public class OrderJobsTest extends AppTest {
    /**
     * Order-row buttons in the order that rows() appends the visible ones. Expected strings such
     * as "删除订单 查看物流 再次购买 发表评论" follow this array, not the buttons' places on screen, so reordering
     * it changes every expected row.
     */
    private static final int[] BUTTONS = {R.id.quxiao, R.id.shanchu, R.id.wuliu, R.id.quxiaoshengqing, R.id.xiugaishengqing,
            R.id.zaicishengqing, R.id.zaichigoumai, R.id.fabiaopinglun, R.id.querenshouhuo, R.id.lijizhifu};
    /**
     * Text colour of the selected MainActivity tab; land() compares a tab label to it to tell
     * which tab is showing. It equals Color.rgb(214, 28, 34), which j25 expects on a tracking
     * step.
     */
    private static final int RED = Color.parseColor("#D61C22");

    /**
     * Controller of the MainActivity the running test built. land() hands intents to it with
     * newIntent, and meTab() and tab() tap its views; JUnit makes a new instance for each test, so
     * it starts empty every time.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void j22_orderPlacedPageShowsTheOrderAndItsButtonsLeadBackIntoTheApp() {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Order 1004 opened unpaid; the title, status and amount asserted below come from the
        // order loaded for it.
        Activity placed = placed("1004", "nopay");
        ListView goods = (ListView) placed.findViewById(R.id.listview);
        // Waits for the goods list to lay out two children, because the load is asynchronous;
        // child 1 is the goods row read below.
        Loopers.idleMainUntil(() -> goods.getChildCount() == 2, 10000);
        assertEquals(asList("恭喜订单提交成功!", "订单号:20240601004", "已完成", "张三", "13800000001", "北京北京市朝阳区建国路1号", "79.70"),
                texts(placed, R.id.text, R.id.goods_id, R.id.goods_zhuangtai, R.id.name, R.id.phone, R.id.address, R.id.price));
        assertEquals(asList("编织数据线 1米", "￥9.90", "  ×  2"), texts(goods.getChildAt(1), R.id.name, R.id.price, R.id.num));
        // "see order" finishes the page and brings MainActivity to its Me tab, which then starts
        // OrderActivity with "MeFragment" set to "0".
        placed.findViewById(R.id.see_order).performClick();
        land(placed, R.id.me_text);
        Intent orders = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("0", orders.getStringExtra("MeFragment"));

        // The same page for a paid order; only the texts that differ from the unpaid case are
        // checked, after the order number shows the load is done.
        Activity paid = placed("1002", "pay");
        Loopers.idleMainUntil(() -> text(paid, R.id.goods_id).equals("订单号:20240601002"), 10000);
        assertEquals(asList("支付成功!", "待发货", "119.00"), texts(paid, R.id.text, R.id.goods_zhuangtai, R.id.price));
        // Back lands on the cart tab; the grey Me label proves the Me tab selected just before is
        // no longer selected.
        paid.findViewById(R.id.back).performClick();
        land(paid, R.id.shoppingcat_text);
        assertEquals(Color.rgb(194, 194, 194), ((TextView) main.get().findViewById(R.id.me_text)).getCurrentTextColor());
        // A fresh page is needed for the third button, since each button finishes the page it was
        // on.
        placed = placed("1002", "pay");
        placed.findViewById(R.id.see_index).performClick();
        land(placed, R.id.index_text);
    }

    @Test
    public void j23_meEntriesOpenTheOrderTabsEachWithItsOrders() {
        meTab();
        // Signed out, an order entry starts the login screen instead of OrderActivity.
        main.get().findViewById(R.id.index_all_indent_lin).performClick();      // logged out: log in first
        assertEquals(LoginAcitivty.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        signIn();
        // Pausing and resuming MainActivity, as coming back from the login screen would, before
        // the entries are tapped again.
        main.pause().resume();
        ListView all = tab(R.id.index_all_indent_lin);
        // Six orders, one per status, each with the buttons its status allows.
        assertEquals(asList("20240601001 待付款 ￥49.90 取消订单 立即支付", "20240601002 待发货 ￥119.00",
                "20240601003 待收货 ￥44.80 查看物流 确认收货", "20240601004 已完成 ￥79.70 删除订单 查看物流 再次购买 发表评论",
                "20240601005 已取消 ￥89.80 删除订单 再次购买", "20240601006 已完成 ￥19.90 删除订单 查看物流 再次购买"), rows(all));
        // Scrolling the last row into view first, so the drag below is a pull-up at the end of the
        // list.
        row(all, all.getCount() - 1);
        swipe(all, -250);                                                       // pull up at the end: next page
        // The all-orders tab asks for its second page with status=1; after it arrives the count
        // stays at six, so page 2 adds no rows.
        Loopers.idleMainUntil(() -> served("page=2&status=1") == 1, 10000);
        Loopers.idleMainFor(300);
        assertEquals(6, all.getCount());
        assertEquals(asList("20240601001 待付款 ￥49.90 取消订单 立即支付"), rows(tab(R.id.wait_pay_text)));
        assertEquals(asList("20240601002 待发货 ￥119.00"), rows(tab(R.id.wait_deliver_text)));
        ListView take = tab(R.id.wait_take_text);
        assertEquals(asList("20240601003 待收货 ￥44.80 查看物流 确认收货"), rows(take));
        // OrderActivity hosts the list, so its tab labels are reached through the list's context.
        Activity orders = (Activity) take.getContext();
        // Each triple is a tab label, the status the tab sends for page 2, and how many rows it
        // shows. Each tab is pulled up twice, leaving it for the unpaid tab in between; the count
        // of page=2 requests goes 1 then 2, so reopening a tab asks for page 2 again rather than
        // page 3.
        for (int[] t : new int[][] {{R.id.wait_take_text, 4, 1}, {R.id.wait_deliver_text, 3, 1}, {R.id.return_take_text, 5, 2}}) {
            for (int n = 1; n <= 2; n++) {                                      // pulled up, left and opened again: page 2 next
                orders.findViewById(t[0]).performClick();
                // list(orders) is looked up again on every pass because switching tabs can replace
                // the fragment and its list.
                Loopers.idleMainUntil(() -> list(orders).getCount() == t[2], 10000);
                swipe(list(orders), -250);
                int pulls = n;
                Loopers.idleMainUntil(() -> served("page=2&status=" + t[1]) == pulls, 10000);
                // Leaving for the unpaid tab so the next tap on the same label opens it anew.
                orders.findViewById(R.id.wait_pay_text).performClick();
                Loopers.idleMainFor(300);
            }
        }
        // The returns tab shows return and exchange applications with their own buttons.
        assertEquals(asList("20240601004 退货申请审核中 ￥79.70 取消申请 修改申请", "20240601006 换货商品已寄出 ￥19.90 查看物流 确认收货"),
                rows(tab(R.id.return_take_text)));
    }

    @Test
    public void j24_orderDetailAndTheActionsOnTheRowsReloadTheList() {
        signIn();
        meTab();
        ListView all = tab(R.id.index_all_indent_lin);
        Activity orders = (Activity) all.getContext();
        // Tapping the row body of order 1004 opens its detail page.
        row(all, "20240601004").findViewById(R.id.more_rel).performClick();
        OrderDetailActivity detail = open(orders, OrderDetailActivity.class);
        Loopers.idleMainUntil(() -> ((ListView) detail.findViewById(R.id.listview)).getChildCount() == 2, 10000);
        // The money lines add up: subtotal 69.70 plus shipping 10.00 minus discount 0.00 gives the
        // total 79.70.
        assertEquals(asList("订单号：20240601004", "已完成", "张三", "￥69.70", "￥10.00", "￥0.00", "￥79.70", "在线支付", "顺丰速运", "不开发票"),
                texts(detail, R.id.dingdan, R.id.dingdan_context, R.id.name, R.id.xiaoji, R.id.yunfei, R.id.youhui, R.id.heji,
                        R.id.zaixian, R.id.kuaid, R.id.fapiao));
        // A completed order offers delete, tracking and buy again; cancel, confirm receipt and pay
        // are hidden.
        assertEquals(asList(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), visibility(detail,
                R.id.quxiao, R.id.shanchu, R.id.wuliu, R.id.goumai, R.id.souhuo, R.id.zhifu));
        // Buy again starts the cart after a request, so the test waits for the started intent
        // before opening it.
        detail.findViewById(R.id.goumai).performClick();                          // buy again: into the cart
        Loopers.idleMainUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000);
        ListView cart = (ListView) open(detail, ShoppingActivity.class).findViewById(R.id.content_view);
        // Cart rows may come in either order, so both lines are matched with containsAll.
        Loopers.idleMainUntil(() -> cart.getCount() == 3, 10000);                 // two goods and the footer
        List<String> lines = asList(texts(row(cart, 0), R.id.name, R.id.num).toString(), texts(row(cart, 1), R.id.name, R.id.num).toString());
        assertTrue(lines.toString(), lines.containsAll(asList("[创意夜灯, 2]", "[编织数据线 1米, 4]")));

        // The negative answer dismisses the dialog; cancelOrder being served just once afterwards
        // shows it sent nothing.
        row(all, "20240601001").findViewById(R.id.quxiao).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // changed mind
        act(all, "20240601001", R.id.quxiao, "订单已取消", "20240601001 已取消 ￥49.90 删除订单 再次购买");
        assertEquals(1, served("cancelOrder"));
        // Confirming receipt turns the row into a completed order, which now offers tracking and a
        // comment.
        act(all, "20240601003", R.id.querenshouhuo, "收货成功", "20240601003 已完成 ￥44.80 删除订单 查看物流 再次购买 发表评论");
        // Deleting removes the row instead of changing it, so act() waits for the count to drop
        // from six to five.
        act(all, "20240601005", R.id.shanchu, "订单已删除", null);
        assertEquals(5, all.getCount());
        // With order 1001 cancelled the unpaid tab has no orders, so it shows the empty message
        // and hides its list.
        orders.findViewById(R.id.wait_pay_text).performClick();                  // the unpaid tab is empty now
        ListView unpaid = list(orders);
        Loopers.idleMainUntil(() -> "暂无相关订单".equals(text(orders, R.id.text)), 10000);
        assertEquals(View.GONE, unpaid.getVisibility());
    }

    @Test
    public void j25_trackingShowsCarrierWaybillAndStepsThatFold() {
        signIn();
        meTab();
        ListView all = tab(R.id.index_all_indent_lin);
        Activity orders = (Activity) all.getContext();
        row(all, "20240601003").findViewById(R.id.wuliu).performClick();
        // Order 1003 has one parcel, whose row carries carrier, waybill and goods.
        View parcel = parcel(open(orders, WuLiuActivity.class));
        assertEquals(asList("配送快递：顺丰速运", "运单号：SF1000000001", "懒人手机支架", "￥19.90", "  ×  2"),
                texts(parcel, R.id.kuaidi, R.id.dingdan, R.id.name, R.id.price, R.id.num));
        ListView steps = (ListView) parcel.findViewById(R.id.listview);
        // Steps come newest first; steps() leaves out the list's header and footer children.
        assertEquals(asList("快件已到达【北京朝阳营业点】，正在派送", "快件已从【深圳转运中心】发出", "商家已发货"), steps(steps));
        // Child 1 is the first step after the header, so the newest step is drawn in red.
        assertEquals(Color.rgb(214, 28, 34), ((TextView) steps.getChildAt(1).findViewById(R.id.step_desc)).getCurrentTextColor());
        // Tapping the fold bar keeps only the newest step and changes the label to 查看全部; a second
        // tap shows all three steps and 收起全部.
        parcel.findViewById(R.id.rel).performClick();
        assertEquals("查看全部", text(parcel, R.id.quanbu));
        assertEquals(asList("快件已到达【北京朝阳营业点】，正在派送"), steps(steps));
        parcel.findViewById(R.id.rel).performClick();
        assertEquals("收起全部", text(parcel, R.id.quanbu));
        assertEquals(3, steps(steps).size());

        row(all, "20240601004").findViewById(R.id.wuliu).performClick();
        parcel = parcel(open(orders, WuLiuActivity.class));
        // Order 1004's parcel holds three items, so it shows the count line and the more-goods
        // row.
        assertEquals(asList("运单号：SF1000000002", "共3件"), texts(parcel, R.id.dingdan, R.id.more_num));
        assertEquals(View.VISIBLE, parcel.findViewById(R.id.rel_more).getVisibility());
        assertEquals(asList("已签收，签收人：本人", "商家已发货"), steps((ListView) parcel.findViewById(R.id.listview)));
    }

    @Test
    public void j26_returnsCanBeChangedResubmittedAndCancelled() {
        signIn();
        meTab();
        ListView returns = tab(R.id.return_take_text);
        Activity orders = (Activity) returns.getContext();
        // Changing a pending return opens the return form filled from the existing application.
        row(returns, "20240601004").findViewById(R.id.xiugaishengqing).performClick();
        ReturnDetailActivity change = open(orders, ReturnDetailActivity.class);
        Loopers.idleMainUntil(() -> text(change, R.id.goods_name).equals("编织数据线 1米"), 10000);
        // Quantity 2 is the bought amount and the ceiling: add leaves it at 2, and two taps on
        // reduce stop at 1, not 0.
        assertEquals(asList(" × 2", "2", "支付宝 test@shop.example", "尺寸不合适"), texts(change, R.id.goods_num, R.id.num, R.id.name, R.id.why));
        change.findViewById(R.id.add).performClick();                            // no more than was bought
        assertEquals("2", text(change, R.id.num));
        change.findViewById(R.id.ruduce).performClick();
        change.findViewById(R.id.ruduce).performClick();                         // not below one
        assertEquals("1", text(change, R.id.num));
        change.findViewById(R.id.huanhuo).performClick();                        // an exchange instead, for another reason
        change.findViewById(R.id.why_lin).performClick();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) ((ViewGroup) shadowOf(reasons).getView()).getChildAt(0)).setValue(1);
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loopers.idleMainUntil(() -> text(change, R.id.why).equals("商品错发"), 10000);
        // Toast count taken before submitting, so an unchanged count shows an accepted application
        // raises no message.
        int toasts = ShadowToast.shownToastCount();
        change.findViewById(R.id.queren).performClick();
        Loopers.idleMainUntil(() -> served("createReturn") == 1, 10000);
        Loopers.idleMainFor(300);
        // The decoded request must carry the application id, the quantity 1, the type and the
        // chosen reason.
        assertTrue(sent("createReturn"), sent("createReturn").contains("rid=2001") && sent("createReturn").contains("\"goods_number\" : 1 ")
                && sent("createReturn").contains("type=1") && sent("createReturn").contains("reason=商品错发"));
        assertEquals(toasts, ShadowToast.shownToastCount());                    // accepted: no message

        // Cancelling the application keeps the row, now with delete and apply again; the toast
        // text is the one order cancelling uses.
        act(returns, "20240601004", R.id.quxiaoshengqing, "订单已取消", "20240601004 申请已取消 ￥79.70 删除订单 再次申请");
        // The row shows the quantity 1 saved by the change above.
        assertEquals("  ×  1", text(row(returns, "20240601004"), R.id.one_num));
        row(returns, "20240601004").findViewById(R.id.zaicishengqing).performClick();   // apply again
        ReturnDetailActivity again = open(orders, ReturnDetailActivity.class);
        // Applying again opens the form with the last reason filled in, and confirming sends a
        // second createReturn.
        Loopers.idleMainUntil(() -> text(again, R.id.why).equals("商品错发"), 10000);
        again.findViewById(R.id.queren).performClick();
        Loopers.idleMainUntil(() -> served("createReturn") == 2, 10000);
        // A pull-down reloads the tab, and the application is listed again as an exchange under
        // review.
        swipe(returns, 250);                                                    // pull down: the application is back
        Loopers.idleMainUntil(() -> rows(returns).contains("20240601004 换货申请审核中 ￥79.70 取消申请 修改申请"), 10000);

        // Once sessions end the backend refuses the reload; the request count is taken first so
        // the wait is for a new request.
        Backend.endSessions();                                                  // the session ran out: the reload is refused
        int loads = served("getReturnList");
        swipe(returns, 250);
        Loopers.idleMainUntil(() -> served("getReturnList") > loads, 10000);
        Loopers.idleMainFor(300);
        // A refused reload leaves the list empty instead of keeping the rows it had.
        assertEquals(0, returns.getCount());                                    // no rows of the list it had
    }

    @Test
    public void j25_parcelRowsBoundAgainShowTheirOwnStepsPicturesAndFolding() {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WuLiuActivity.class).putExtra("order_id", "1003");
        // A real WuLiuActivity supplies the context and the parent ListView the adapter needs.
        WuLiuActivity wuliu = Robolectric.buildActivity(WuLiuActivity.class, intent).setup().get();
        ListView parcels = (ListView) wuliu.findViewById(R.id.listview);
        // Two parcels: two pictures with one step, and four pictures with two steps.
        WuliuAdapter adapter = new WuliuAdapter(wuliu, asList(parcel(2, "商家已发货"), parcel(4, "正在派送", "已揽收")));
        View first = adapter.getView(0, null, parcels);
        View second = adapter.getView(1, null, parcels);
        // Each row is folded through its own fold bar, so the second row shows only its newest
        // step.
        first.findViewById(R.id.rel).performClick();                            // folding one parcel, then the other
        second.findViewById(R.id.rel).performClick();
        assertEquals("查看全部", text(second, R.id.quanbu));
        assertEquals(asList("正在派送"), shown(second));
        // Reusing the first row's view for position 1 must show the second parcel's two steps, the
        // 收起全部 label and four pictures, image3 and image4 included.
        View again = adapter.getView(1, first, parcels);                        // the first row scrolled away, bound to the second parcel
        assertEquals(asList("正在派送", "已揽收"), shown(again));
        assertEquals("收起全部", text(again, R.id.quanbu));
        assertEquals(asList(View.VISIBLE, View.VISIBLE), asList(again.findViewById(R.id.image3).getVisibility(),
                again.findViewById(R.id.image4).getVisibility()));
    }

    @Test
    public void j27_commentOnACompletedOrderShowsOnTheGoodsPage() {
        signIn();
        meTab();
        ListView all = tab(R.id.index_all_indent_lin);
        Activity orders = (Activity) all.getContext();
        CommentActivity comment = comment(all, "20240601004");
        // Child 1 is the first goods row after the list header. Only the lamp is edited: quality 4
        // and function 3, creativity left at 5, so its entry below reads 4, 5, 3.
        View lamp = ((ListView) comment.findViewById(R.id.list)).getChildAt(1);   // the night light is rated; the cable left as it is
        ((TextView) lamp.findViewById(R.id.edit)).setText("灯光很柔和");
        ((RatingBar) lamp.findViewById(R.id.ratingbar1)).setRating(4);
        ((RatingBar) lamp.findViewById(R.id.ratingbar3)).setRating(3);
        comment.findViewById(R.id.fabiao).performClick();
        // A successful post finishes the comment page.
        Loopers.idleMainUntil(comment::isFinishing, 10000);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // The cable, left untouched, is sent with three 5s and empty content.
        assertTrue(sent("commentNew"), sent("commentNew").contains("order_id=1004")
                && sent("commentNew").contains("{\"quality\":\"4\",\"creative\":\"5\",\"function\":\"3\",\"content\":\"灯光很柔和\",\"goods_id\":\"104\"}")
                && sent("commentNew").contains("{\"quality\":\"5\",\"creative\":\"5\",\"function\":\"5\",\"content\":\"\",\"goods_id\":\"106\"}"));
        // The row still offers a comment; a second post is sent but the page stays open, so the
        // second try is not accepted.
        comment = comment(all, "20240601004");                                   // the row still offers it: a second try
        comment.findViewById(R.id.fabiao).performClick();
        Loopers.idleMainUntil(() -> served("commentNew") == 2, 10000);
        Loopers.idleMainFor(300);
        assertFalse(comment.isFinishing());

        // The goods page counts one comment for goods 104, so only the first post was kept.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("goodsId", "104");
        GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class, open).setup().get();
        Loopers.idleMainUntil(() -> text(goods, R.id.goods_comment_text).equals("商品评论（1）"), 10000);
        // detail2 switches the page to its comments fragment, whose list is found through the
        // fragment's view.
        goods.findViewById(R.id.detail2).performClick();
        Loopers.idleMainFor(100);
        ListView comments = (ListView) goods.getFragmentManager().findFragmentById(R.id.id_content).getView().findViewById(R.id.list);
        Loopers.idleMainUntil(() -> comments.getCount() == 2, 10000);            // the header and the comment
        assertEquals("测试用户|灯光很柔和", text(row(comments, 1), R.id.name) + "|" + text(row(comments, 1), R.id.content));
    }

    // ---------------------------------------------------------------- steps shared by the jobs

    /** The app on its Me tab. */
    private void meTab() {
        // A fresh MainActivity each time, switched to the Me tab and given time to show it.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.me_lin).performClick();
        Loopers.idleMainFor(300);
    }

    /** Taps an order entry of the Me tab and returns the list of the order tab it opens, once loaded. */
    private ListView tab(int entry) {
        // Taps the entry, opens the OrderActivity it started and waits until the tab's list has
        // rows.
        main.get().findViewById(entry).performClick();
        Activity orders = open(main.get(), OrderActivity.class);
        ListView list = list(orders);
        Loopers.idleMainUntil(() -> list.getCount() > 0, 10000);
        return list;
    }

    private static ListView list(Activity orders) {
        ((OrderActivity) orders).getSupportFragmentManager().executePendingTransactions();
        return (ListView) orders.findViewById(R.id.content_view);
    }

    /** Opens the activity that {@code from} started last, as Android would. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started activity is opened at most
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The order-placed page as its callers open it: the order id in Myapplication, "pay" or "nopay" in the extras. */
    private static Activity placed(String orderId, String pay) {
        ((Myapplication) RuntimeEnvironment.getApplication()).setOrderhuo(orderId);
        // Order id and pay flag go both to the application and to the intent extras.
        Intent intent = new Intent().putExtra("orderhuo", orderId).putExtra("orderhuo_pay", pay);
        return Robolectric.buildActivity(OrderHuoConfirmedActivity.class, intent).setup().get();
    }

    /** Hands what the order-placed page started to the running MainActivity (singleTask: onNewIntent); that tab is shown. */
    private void land(Activity placed, int tabText) {
        // The page must finish itself and start MainActivity; newIntent delivers that intent to
        // the running instance, and the red label shows which tab it selected.
        assertTrue(placed.isFinishing());
        Intent intent = shadowOf(placed).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        main.newIntent(intent);
        assertEquals(RED, ((TextView) main.get().findViewById(tabText)).getCurrentTextColor());
    }

    /** Taps a row's button, confirms the dialog, waits for the toast and for the reloaded row (or its removal). */
    private static void act(ListView list, String sn, int button, String toast, String after) {
        // Row count taken before the tap, so a removal is seen as one fewer row.
        int count = list.getCount();
        row(list, sn).findViewById(button).performClick();
        // The positive button confirms the action; the toast then shows it was done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loopers.idleMainUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // With no expected row the row must be gone; otherwise the reloaded list must contain the
        // new row text.
        Loopers.idleMainUntil(() -> after == null ? list.getCount() == count - 1 : rows(list).contains(after), 10000);
    }

    private CommentActivity comment(ListView all, String sn) {
        row(all, sn).findViewById(R.id.fabiaopinglun).performClick();
        CommentActivity comment = open((Activity) all.getContext(), CommentActivity.class);
        ListView goods = (ListView) comment.findViewById(R.id.list);
        // Four entries: header, the two goods of the order, footer.
        Loopers.idleMainUntil(() -> goods.getCount() == 4, 10000);                // header, two goods, footer
        return comment;
    }

    /** The first parcel row of the tracking page, once loaded. */
    private static View parcel(WuLiuActivity wuliu) {
        ListView parcels = (ListView) wuliu.findViewById(R.id.listview);
        // Waits until exactly one parcel row is laid out and returns it.
        Loopers.idleMainUntil(() -> parcels.getChildCount() == 1, 10000);
        return parcels.getChildAt(0);
    }

    /** A parcel with this many pictures and these steps, newest first. */
    private static Wuliu parcel(int pictures, String... steps) {
        // The waybill and goods count follow the picture count, so two pictures give SF1000000002
        // and goods number 2.
        Wuliu parcel = new Wuliu();
        parcel.setShipping_name("顺丰速运");
        parcel.setInvoice_no("SF100000000" + pictures);
        parcel.setGoods_number(String.valueOf(pictures));
        List<WuLiuStep> list = new ArrayList<>();
        for (String desc : steps) {
            WuLiuStep step = new WuLiuStep();
            step.setStep_desc(desc);
            step.setStep_time("2024-06-01 12:00:00");
            list.add(step);
        }
        parcel.setList(list);
        // One placeholder image per picture, so four pictures fill four image views.
        parcel.setImages(new ArrayList<>(java.util.Collections.nCopies(pictures, "http://api.shop.example/images/morentu.png")));
        return parcel;
    }

    /** The steps that a parcel row's step list holds now (its adapter, without header and footer). */
    private static List<String> shown(View parcel) {
        // Reads the wrapped adapter rather than child views, so the result is the data bound now,
        // without waiting for layout.
        ListAdapter steps = ((HeaderViewListAdapter) ((ListView) parcel.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < steps.getCount(); i++) out.add(text(steps.getView(i, null, null), R.id.step_desc));
        return out;
    }

    /** The steps a parcel row shows (between its header and footer). */
    private static List<String> steps(ListView steps) {
        // Waits briefly for layout after a fold tap; children 1 to count-2 are the steps, so five
        // children give steps 1 to 3.
        Loopers.idleMainFor(50);
        List<String> out = new ArrayList<>();
        for (int i = 1; i < steps.getChildCount() - 1; i++) out.add(text(steps.getChildAt(i), R.id.step_desc));
        return out;
    }

    /** Every row of an order list as "sn status amount buttons…", scrolled into view one by one. */
    private static List<String> rows(ListView list) {
        // Each row is scrolled into view before reading, since a ListView only has children for
        // visible rows.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            StringBuilder s = new StringBuilder(text(row, R.id.order_sn) + " " + text(row, R.id.order_status) + " " + text(row, R.id.allmemoy));
            for (int id : BUTTONS) {
                if (row.findViewById(id).getVisibility() == View.VISIBLE) s.append(' ').append(text(row, id));
            }
            out.add(s.toString());
        }
        return out;
    }

    /**
     * Scans rows by order number and fails the test with that number when none match.
     */
    private static View row(ListView list, String sn) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text(row(list, i), R.id.order_sn).equals(sn)) return row(list, i);
        }
        throw new AssertionError("no row " + sn);
    }

    /** Row i of a list, scrolled into view. */
    private static View row(ListView list, int i) {
        // Scrolls by half the list height, at most 20 times, until position i is between the first
        // and last visible positions, then maps i to its child index.
        Loopers.idleMainUntil(() -> list.getChildCount() > 0, 10000);
        for (int n = 0; n < 20 && (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()); n++) {
            list.scrollListBy(i < list.getFirstVisiblePosition() ? -list.getHeight() / 2 : list.getHeight() / 2);
        }
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** A finger drag on the list's refresh layout: dy < 0 pulls up. */
    private static void swipe(ListView list, int dy) {
        // Events go to the list's parent, the refresh layout. A small move, then the full
        // distance, ten milliseconds apart: -250 pulls up, 250 pulls down.
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        int y = list.getHeight() / 2;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * Counts every recorded request containing the text, so "page=2&status=1" matches any such
     * request.
     */
    private static int served(String part) {
        int n = 0;
        for (String r : Backend.requests) if (r.contains(part)) n++;
        return n;
    }

    /** The last request on this path, as the backend got it (decoded). */
    private static String sent(String path) {
        // Keeps the last match and decodes it as UTF-8, so encoded Chinese text such as the reason
        // can be matched directly.
        String last = "";
        for (String r : Backend.requests) if (r.contains(path)) last = r;
        return URLDecoder.decode(last, StandardCharsets.UTF_8);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static List<String> texts(Object root, int... ids) {
        // Accepts an Activity or a View; an Activity is searched from its decor view.
        View v = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(text(v, id));
        return out;
    }

    private static List<Integer> visibility(Activity a, int... ids) {
        List<Integer> out = new ArrayList<>();
        for (int id : ids) out.add(a.findViewById(id).getVisibility());
        return out;
    }
}
