/*
 * Walks through the coupon, points and invite screens as a signed-in user under Robolectric,
 * tapping views and checking the rows, toasts, dialogs and started screens that follow from the
 * backend's answers. Each test first calls signIn and reaches its screen from the Me tab or a home
 * plate, and most steps wait on a named API path before asserting. A count taken with served
 * before a step and handed to answered afterwards ties the following assertions to a fresh answer
 * from that path, while an unchanged count shows that no call was made. toast and dialogMessage
 * read only the latest toast or alert dialog, so each is checked right after the step that shows
 * it.
 */
package com.dorratro.jobs;

import static com.dorratro.jobs.CartJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.android.XSF.quwan.R;
import com.dorratro.activity.BindPhoneActivity;
import com.dorratro.activity.DiscountActvity;
import com.dorratro.activity.DiscountCenterAtcitiy;
import com.dorratro.activity.DiscountGoodsActivity;
import com.dorratro.activity.DiscountUseActvity;
import com.dorratro.activity.IntegralActivity;
import com.dorratro.activity.InviteActivity;
import com.dorratro.activity.JFDatailActivity;
import com.dorratro.activity.MainActivity;
import com.dorratro.application.Myapplication;
import com.dorratro.backend.Backend;
import com.dorratro.model.index.Shopping;
import com.dorratro.testsupport.Loopers;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Reward jobs J39–J43: my coupons, the coupon centre, the points centre, inviting friends and a friend's code. */
public class RewardJobsTest extends MemberSteps {

    /**
     * Text of the most recent toast only; ShadowToast.showedToast, used elsewhere, instead matches
     * any toast shown so far in the test.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Message of the most recent alert dialog as a String, so it compares equal to a literal; used
     * where the app answers with a dialog rather than a toast.
     */
    private static String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void j39_redeemAGoodAndABadCodeAndACouponOpensItsGoods() {
        signIn();
        MainActivity main = meTab().get();
        main.findViewById(R.id.youhuiquan).performClick();
        DiscountActvity mine = next(main, DiscountActvity.class, "activity/activity/bonus_list");
        ListView list = mine.findViewById(R.id.content_view);
        assertEquals(List.of("新人券", "新人券"), column(list, R.id.classify));   // one free, one used on order 1003

        // A plain click without waiting on add_bonus is enough here: an empty code box is refused
        // with a toast saying the code cannot be empty.
        mine.findViewById(R.id.shiyong).performClick();
        assertEquals("输入优惠码不能为空", toast());
        // The letter O in place of the zero makes this an unknown code, so add_bonus answers with
        // the "wrong code" toast.
        type(mine, R.id.edit, "SAVE2O24");
        clickAndWait(mine.findViewById(R.id.shiyong), "activity/activity/add_bonus");
        assertEquals("输入优惠码错误", toast());
        int more = served("activity/activity/bonus_list");                  // pull up: the one page has no second
        touch((View) list.getParent(), list.getWidth() / 2f, 600, 500, 300, 10);
        // Passing the count taken before the gesture shows the pull-up still made one more
        // bonus_list call.
        answered("activity/activity/bonus_list", more);
        // The right code; counting bonus_list first lets the reload that follows the add be waited
        // for, after which the new coupon sits second, between the two 新人券, with a price of 20.
        type(mine, R.id.edit, "SAVE2024");
        int before = served("activity/activity/bonus_list");
        clickAndWait(mine.findViewById(R.id.shiyong), "activity/activity/add_bonus");
        assertEquals("领取成功", toast());
        answered("activity/activity/bonus_list", before);
        assertEquals(List.of("新人券", "优惠码券", "新人券"), column(list, R.id.classify));
        assertEquals("20", text(row(list, 1).findViewById(R.id.price)));

        tapRow(list, 2);                                                    // a used coupon opens nothing
        assertNull(shadowOf(mine).getNextStartedActivity());
        // Row 1 is the coupon just added; its type id 3 is sent as bonus_type_id to
        // get_bonus_goods.
        tapRow(list, 1);
        DiscountGoodsActivity goods = next(mine, DiscountGoodsActivity.class, "activity/activity/get_bonus_goods");
        assertEquals("3", param(last("get_bonus_goods"), "bonus_type_id"));
        assertEquals(7, items((GridView) goods.findViewById(R.id.content_view)).getCount());   // it applies to every goods
    }

    @Test
    public void j40_receiveACouponInTheCentreAndFindItInMyCouponsAndAtCheckout() {
        signIn();
        ActivityController<MainActivity> main = home();
        plate(main.get(), "领券中心");
        // Counted before the path goes into Backend.failing, so the answered check after the
        // screen opens covers the failed first load.
        int before = served("activity/activity/bonus_center");
        Backend.failing.add("activity/activity/bonus_center");              // no answer at first: the spinner goes
        ActivityController<DiscountCenterAtcitiy> centre = nextController(main.get(), DiscountCenterAtcitiy.class);
        answered("activity/activity/bonus_center", before);
        // The latest dialog is the loading one, which the failure must have dismissed; the toast
        // says the network is poor.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络状态不好", toast());
        // Clearing the failing list before going back is what lets the reload on resume succeed.
        Backend.failing.clear();
        backTo(centre, "activity/activity/bonus_center");                   // asked again on resume
        ListView cards = centre.get().findViewById(R.id.listview);
        assertEquals(List.of("家居满减券", "数码配件券"), column(cards, R.id.content));
        assertEquals(List.of("立即领取", "立即领取"), column(cards, R.id.zhuangtai));
        // Progress shows the share already taken: 50% of the two 数码配件券 means one is gone, which is
        // why this user's receipt of that card later empties it.
        assertEquals(List.of("已领取0%", "已领取50%"), column(cards, R.id.progressbar_text));

        // Tapping a card not yet received calls receive_bonus and opens its goods page, whose
        // get_bonus_goods load is counted separately.
        row(cards, 0).findViewById(R.id.bg).performClick();
        before = served("activity/activity/get_bonus_goods");
        DiscountGoodsActivity goods = next(centre.get(), DiscountGoodsActivity.class, "activity/activity/receive_bonus");
        answered("activity/activity/get_bonus_goods", before);
        // showedToast accepts this toast among all shown, not only the latest.
        assertTrue(ShadowToast.showedToast("领取成功"));
        assertEquals(List.of("小黄鸭马克杯 黄色", "木纹台灯", "创意夜灯"), column((GridView) goods.findViewById(R.id.content_view), R.id.name));
        goods.finish();
        backTo(centre, "activity/activity/bonus_center");
        // After the receipt and the reload on resume, card 0 reads "received" and its progress has
        // risen from 0% to 10%.
        assertEquals("已领取", text(row(cards, 0).findViewById(R.id.zhuangtai)));
        assertEquals("已领取10%", text(row(cards, 0).findViewById(R.id.progressbar_text)));
        before = served("activity/activity/receive_bonus");
        row(cards, 0).findViewById(R.id.bg).performClick();                // a received card only shows its goods
        next(centre.get(), DiscountGoodsActivity.class, "activity/activity/get_bonus_goods").finish();
        // An unchanged receive_bonus count proves the second tap made no receipt call.
        assertEquals(before, served("activity/activity/receive_bonus"));
        row(cards, 1).findViewById(R.id.bg).performClick();                // the last of the two 数码配件券
        next(centre.get(), DiscountGoodsActivity.class, "activity/activity/receive_bonus").finish();
        backTo(centre, "activity/activity/bonus_center");
        // "All taken": this user received the card's last coupon.
        assertEquals("已领完", text(row(cards, 1).findViewById(R.id.zhuangtai)));
        View reused = items(cards).getView(0, row(cards, 1), cards);        // the used-up card's row shows another
        // Row 1's view is passed in as the recycled view for position 0, an available card, so the
        // adapter must set the progress bar visible again rather than keep what the used-up card's
        // row had.
        assertEquals(View.VISIBLE, reused.findViewById(R.id.progressbar).getVisibility());

        DiscountActvity mine = open(DiscountActvity.class, "activity/activity/bonus_list");
        // A coupon received in the centre shows up in my coupons under its name.
        assertTrue(column(mine.findViewById(R.id.content_view), R.id.classify).contains("家居满减券"));
        Shopping line = new Shopping();                                     // checkout of the night light (too little for it)
        line.setGoods_id("104");
        ((Myapplication) main.get().getApplication()).getShippinglist().add(line);
        DiscountUseActvity atCheckout = open(DiscountUseActvity.class, "activity/activity/get_available_bonus");
        // Only one 新人券 is listed: the one already used on order 1003 is left out, beside the two
        // received in the centre.
        assertEquals(List.of("新人券", "家居满减券", "数码配件券"), column(atCheckout.findViewById(R.id.content_view), R.id.classify));
    }

    @Test
    public void j41_pointsCentreShowsTotalGoodsCouponsTasksHowToAndHistory() {
        signIn();
        MainActivity main = meTab().get();
        main.findViewById(R.id.jifen).performClick();
        IntegralActivity points = next(main, IntegralActivity.class, "integral/integral/goods");
        assertEquals("510", text(points.findViewById(R.id.jifen)));        // 500 and today's launch points
        ListView goods = points.findViewById(R.id.listview);
        assertEquals(List.of("真空保温杯"), column(goods, R.id.name));
        // The price joins money and points: ￥9.90 plus 200 points.
        assertEquals("￥9.90+200积分", text(row(goods, 0).findViewById(R.id.price)));
        // The two parameters are joined with a bar so one assertion checks both: the goods request
        // names Android as its source and asks for page 1.
        assertEquals("Android|1", param(last("integral/integral/goods"), "from") + "|" + param(last("integral/integral/goods"), "page"));
        tapRecyclerItem(points.findViewById(R.id.id_recyclerview), "家居好物");   // twice before an answer
        tapRecyclerItem(points.findViewById(R.id.id_recyclerview), "家居好物");
        // Waits, with a cap of 10000, for the first answer to fill the list, then idles a further
        // 500 so an answer to the second tap has time to land; the list must still hold one row,
        // not a repeat.
        Loopers.idleMainUntil(() -> items(goods).getCount() > 0, 10000);
        Loopers.idleMainFor(500);
        assertEquals(List.of("真空保温杯"), column(goods, R.id.name));
        int before = served("integral/integral/goods");
        // A category with no goods must empty the list rather than leave the previous category's
        // rows.
        tapRecyclerItem(points.findViewById(R.id.id_recyclerview), "数码配件");
        answered("integral/integral/goods", before);
        assertEquals(0, items(goods).getCount());

        // The coupon tab shows a coupon costing 500 points, usable on orders of ￥100 or more.
        clickAndWait(points.findViewById(R.id.tab2), "integral/integral/bonus");
        ListView coupons = points.findViewById(R.id.list);
        assertEquals(List.of("500积分"), column(coupons, R.id.integral));
        assertEquals("订单满￥100可用", text(row(coupons, 0).findViewById(R.id.content)));

        clickAndWait(points.findViewById(R.id.tab3), "integral/integral/rules_v15");
        // The list is looked up again by R.id.list after the tab switch, the same id the coupon
        // tab used.
        ListView tasks = points.findViewById(R.id.list);
        assertEquals(List.of("购物送积分", "每日启动", "每日分享"), column(tasks, R.id.name));
        assertEquals(R.mipmap.jf_check_yes, background(row(tasks, 1).findViewById(R.id.image)));   // launched today
        assertEquals(R.mipmap.jf_check_no, background(row(tasks, 2).findViewById(R.id.image)));
        tapRow(tasks, 1);                                                   // a task with nothing to do
        assertNull(shadowOf(points).getNextStartedActivity());
        tapRow(tasks, 0);                                                   // 去购买
        // started gives the class of the screen started from points; the shopping task leads back
        // to MainActivity.
        assertEquals(MainActivity.class.getName(), started(points));

        clickAndWait(points.findViewById(R.id.tab4), "integral/integral/howto");
        // The how-to text: points cover at most 50% of an order each time and can be redeemed only
        // in the app.
        assertEquals("单次最多抵扣订单金额的50%，积分抵现仅限于趣玩app使用。", text(points.findViewById(R.id.content2)));

        points.findViewById(R.id.mingxi).performClick();
        JFDatailActivity history = next(points, JFDatailActivity.class, "integral/integral/detail");
        assertEquals(List.of("+10", "+10", "+500"), column(history.findViewById(R.id.listview), R.id.integral));
    }

    @Test
    public void j42_myInviteCodeCopyShareAndRanking() {
        signIn();
        MainActivity main = meTab().get();
        main.findViewById(R.id.index_friend).performClick();
        InviteActivity invite = next(main, InviteActivity.class, "user/invite/index");
        // The code is shown one character per box across six boxes; joining them in order gives
        // the whole code.
        StringBuilder boxes = new StringBuilder();
        for (int id : new int[] {R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6}) {
            boxes.append(text(invite.findViewById(id)));
        }
        assertEquals("TESTER", boxes.toString());
        assertEquals("0.00元", text(invite.findViewById(R.id.invite_money)));
        ListView rank = invite.findViewById(R.id.listview);
        // user/invite/index ranks only users with at least one invite, most first, up to ten; here
        // one friend with two.
        assertEquals(List.of("好友小王"), column(rank, R.id.name));
        assertEquals("邀请2人", text(row(rank, 0).findViewById(R.id.total)));

        // A long press on the code row copies it; reading the platform clipboard back confirms the
        // whole code was copied, not one box.
        invite.findViewById(R.id.num_lin).performLongClick();
        assertEquals("已复制到剪贴板！", toast());
        assertEquals("TESTER", ((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        invite.findViewById(R.id.invite_button).performClick();
        // After sharing, the app reports the daily share reward of 10 points.
        shareTo(1);
        assertTrue(ShadowToast.showedToast("每日分享积分+10"));
    }

    @Test
    public void j43_enterAFriendsCodeWithoutAPhoneWithOneAndABadCode() {
        signIn();
        MainActivity main = home().get();
        // This time the invite screen is reached from the home plate, and the code is entered on
        // its rule tab.
        plate(main, "邀请有礼");
        InviteActivity invite = next(main, InviteActivity.class, "user/invite/index");
        clickAndWait(invite.findViewById(R.id.tab2), "user/invite/rule");
        // An empty code is refused with a toast asking for an invite code.
        invite.findViewById(R.id.queding).performClick();
        assertEquals("请输入邀请码！", toast());
        type(invite, R.id.edit, "FRIEND");
        // user/invite/add refuses a user with no phone before looking at the code, with failure
        // code 123; the dialog shows a text different from the backend's message, asking to bind a
        // phone before redeeming.
        clickAndWait(invite.findViewById(R.id.queding), "user/invite/add");
        assertEquals("亲，请先绑定手机号再进行兑换！", dialogMessage());

        // The invite screen stays open while the bind screen runs and is typed into again
        // afterwards.
        BindPhoneActivity bind = launch(BindPhoneActivity.class, null).get();   // 个人信息 → 手机
        type(bind, R.id.phone, "13800000009");
        clickAndWait(bind.findViewById(R.id.yanzhengma), "user/homepage/sendCode");
        // The code sent is read back from the backend, since changeMobile accepts only the last
        // code stored for this user and this mobile.
        type(bind, R.id.verification, Backend.lastSmsCode());
        clickAndWait(bind.findViewById(R.id.bangding), "user/homepage/changeMobile");

        // With the phone now bound, the code itself is checked: an unknown one gives "invite code
        // does not exist".
        type(invite, R.id.edit, "NOBODY");
        clickAndWait(invite.findViewById(R.id.queding), "user/invite/add");
        assertEquals("邀请码不存在", toast());
        // Lower case still matches, because user/invite/add trims and upper-cases the code before
        // the lookup; success comes back in a dialog.
        type(invite, R.id.edit, "friend");
        clickAndWait(invite.findViewById(R.id.queding), "user/invite/add");
        assertEquals("绑定成功", dialogMessage());
        // Sending the same request again is refused, as invited_by is now set for this user.
        clickAndWait(invite.findViewById(R.id.queding), "user/invite/add");
        assertEquals("您已经填写过邀请码", toast());
    }
}
