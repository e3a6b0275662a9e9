/*
 * Drives member flows end to end under Robolectric: each test opens screens through the
 * MemberSteps helpers, taps views, and waits until the backend request log shows a new request on
 * the expected path before asserting on toasts, backgrounds, list rows or logged form fields.
 * Tests that act as a member call signIn first, and those that leave it out run as a guest. The
 * request log and ShadowToast are shared across steps, so counts and latest-toast checks read
 * whatever earlier steps in the same test produced.
 */
package com.dorratro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.activity.AboutActivity;
import com.dorratro.activity.FeedbackActivity;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.activity.IntegralActivity;
import com.dorratro.activity.JFDatailActivity;
import com.dorratro.activity.LikeActivity;
import com.dorratro.activity.LoadingActivity;
import com.dorratro.activity.LoginAcitivty;
import com.dorratro.activity.MainActivity;
import com.dorratro.activity.PushActivity;
import com.dorratro.activity.SheZhiActivity;
import com.dorratro.activity.TOP50Activity;
import com.dorratro.adapter.LikeAdapter;
import com.dorratro.model.index.Like;
import com.dorratro.testsupport.Loopers;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Member jobs: favourites, sharing, chat, settings (feedback, recommend, push, about) and the update check. */
public class MemberJobsTest extends MemberSteps {

    // ---------------------------------------------------------------- J13 favourites

    @Test
    public void j13_likeFromFeedGoodsAndTop50AndTheFavouritesFollow() {
        signIn();
        MainActivity main = home().get();
        ListView feed = main.findViewById(R.id.content_view);
        View nightLight = row(feed, 0);                                     // the newest goods, 104, not liked yet
        // clickAndWait counts requests on the path before the click and idles until one more is
        // logged, plus 300 ms, so last() below reads this tap's request.
        clickAndWait(nightLight.findViewById(R.id.like_lin), "goods/shop/add_like");
        // param takes the form body after "body=", splits on "&" and URL-decodes the named field;
        // favs_status is 0 here because 104 was not liked, and the unlike further down sends 1.
        assertEquals("104", param(last("add_like"), "goods_id"));
        assertEquals("0", param(last("add_like"), "favs_status"));
        // Compares the resource id the background drawable was created from, as recorded by its
        // Robolectric shadow.
        assertEquals(R.mipmap.xihuan_yes, background(nightLight.findViewById(R.id.like_image)));
        // tapRow builds a fresh row and clicks position 0 plus the list's header count, so the
        // goods page receives the feed item rather than a header.
        tapRow(feed, 0);
        // goods() launches the started intent and waits up to 20 s until the name field is filled.
        GoodsActivity goods = goods(shadowOf(main).getNextStartedActivity());
        assertEquals(R.mipmap.xihuan_yes, background(goods.findViewById(R.id.like)));   // the goods page knows it

        View lamp = tapRow(feed, 1);                                        // 103, liked in the seed
        assertEquals(R.mipmap.xihuan_yes, background(lamp.findViewById(R.id.like_image)));
        // Takes the intent started by the tap on row 1; every getNextStartedActivity call consumes
        // one started intent.
        goods = goods(shadowOf(main).getNextStartedActivity());
        clickAndWait(goods.findViewById(R.id.like), "goods/shop/add_like");   // unlike on the goods page
        assertEquals("1", param(last("add_like"), "favs_status"));
        assertEquals(R.mipmap.xihuan_no, background(goods.findViewById(R.id.like)));

        // plate binds each strip item into a new holder until one shows "TOP50" and clicks it, and
        // next() then waits for the top_fifty request.
        plate(main, "TOP50");
        TOP50Activity top = next(main, TOP50Activity.class, "zhuanti/zhuanti/top_fifty");
        // The cover flow's selected card is the one in front.
        View card = ((android.widget.Gallery) top.findViewById(R.id.fancyCoverFlow)).getSelectedView();
        assertEquals("编织数据线 1米", text(withText(card, "编织数据线 1米")));
        // The click handler sits on the container, so the parent of the "喜欢" label is tapped.
        clickAndWait((View) withText(card, "喜欢").getParent(), "goods/shop/add_like");
        assertEquals("106", param(last("add_like"), "goods_id"));
        assertEquals("0", param(last("add_like"), "favs_status"));         // not liked before the tap

        clickAndWait(main.findViewById(R.id.me_lin), "user/homepage/index");
        // The favourites entry is only tapped once the Me tab's homepage request has been
        // answered.
        main.findViewById(R.id.index_like_lin).performClick();
        LikeActivity likes = next(main, LikeActivity.class, "user/homepage/myfavorites");
        // Exact list equality, so 103, unliked on the goods page, must be absent.
        assertEquals(List.of("编织数据线 1米", "创意夜灯"), column(likes.findViewById(R.id.gridview), R.id.name));
        GridView grid = likes.findViewById(R.id.gridview);                  // a cell that showed a picture, reused for goods without one
        ImageView picture = grid.getChildAt(0).findViewById(R.id.image);
        // Cell 0 is first allowed up to 20 s to load its picture.
        Loopers.idleMainUntil(() -> picture.getDrawable() != null, 20000);
        Drawable shown = picture.getDrawable();
        Like bare = new Like();
        bare.setGoods_img("");
        bare.setShop_price("9");
        bare.setPromote_price("9");
        // Binds a Like with an empty image into the same cell as convertView, which is how a
        // scrolling grid reuses it.
        new LikeAdapter(List.of(bare), likes).getView(0, grid.getChildAt(0), grid);
        Loopers.idleMainFor(300);
        // The old picture must not stay in a reused cell.
        assertNotSame(shown, picture.getDrawable());
    }

    /** The login checks that J13, J38, J39 and J42 rest on: a guest is sent to log in and nothing is asked of the backend. */
    @Test
    public void membersOnlyActionsSendAGuestToTheLoginScreen() {
        // meTab without signIn leaves the app on the Me tab as a guest.
        ActivityController<MainActivity> main = meTab();
        for (int id : new int[] {R.id.index_like_lin, R.id.index_address_lin, R.id.youhuiquan, R.id.index_friend}) {
            main.get().findViewById(id).performClick();                     // 我的收藏, 地址管理, 优惠券, 邀请好友
            // started() consumes the intent, so each pass checks only the screen its own tap
            // started.
            assertEquals(LoginAcitivty.class.getName(), started(main.get()));
        }
        row(main.get().findViewById(R.id.content_view), 0).findViewById(R.id.like_lin).performClick();   // home feed 喜欢
        assertEquals(LoginAcitivty.class.getName(), started(main.get()));
        GoodsActivity goods = goods(new Intent(main.get(), GoodsActivity.class).putExtra("goodsId", "103"));
        goods.findViewById(R.id.like).performClick();
        assertEquals(LoginAcitivty.class.getName(), started(goods));
        // A zero count means no guest tap produced an add_like request.
        assertEquals(0, served("goods/shop/add_like"));
    }

    // ---------------------------------------------------------------- J14 sharing

    @Test
    public void j14_theFirstShareOfTheDayEarnsPointsAndTheHistoryShowsIt() {
        signIn();
        MainActivity main = home().get();
        GoodsActivity goods = goods(new Intent(main, GoodsActivity.class).putExtra("goodsId", "101"));
        goods.findViewById(R.id.fenxiang).performClick();
        // shareTo clicks item 1 of the latest alert dialog and waits for the integral_change
        // request.
        shareTo(1);
        assertTrue(ShadowToast.showedToast("每日分享积分+10"));

        // Cleared so the toast checks below see only the second share's toasts.
        ShadowToast.reset();
        ListView feed = main.findViewById(R.id.content_view);
        row(feed, 0).findViewById(R.id.fenxiang_lin).performClick();
        shareTo(3);                                                         // a second share the same day earns nothing
        assertTrue(ShadowToast.showedToast("QQ 分享成功啦"));
        assertFalse(ShadowToast.showedToast("每日分享积分+10"));

        clickAndWait(main.findViewById(R.id.me_lin), "user/homepage/index");
        main.findViewById(R.id.jifen).performClick();
        IntegralActivity points = next(main, IntegralActivity.class);
        points.findViewById(R.id.mingxi).performClick();
        ListView rows = next(points, JFDatailActivity.class, "integral/integral/detail").findViewById(R.id.listview);
        List<String> today = new ArrayList<>();                             // the seed has yesterday's share and a gift
        for (int i = 0; i < items(rows).getCount(); i++) {
            View r = row(rows, i);
            // LocalDate.toString gives yyyy-MM-dd, so this matches rows stamped today.
            if (text(r.findViewById(R.id.time)).startsWith(java.time.LocalDate.now().toString())) {
                today.add(text(r.findViewById(R.id.integral)) + " " + text(r.findViewById(R.id.content)));
            }
        }
        // Counts only the adapter's own items; headers and footers are left out by items().
        assertEquals(4, items(rows).getCount());
        assertTrue(today.toString(), today.contains("+10 每日分享") && today.size() == 2);   // and the launch points
    }

    // ---------------------------------------------------------------- J15 chat

    @Test
    public void j15_chatFromGoodsAndMeSaysItIsNotAvailable() {
        // Run as a guest; the chat entries give the same toast either way.
        MainActivity main = meTab().get();
        main.findViewById(R.id.index_phone).performClick();
        assertEquals("在线客服暂不可用", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        GoodsActivity goods = goods(new Intent(main, GoodsActivity.class).putExtra("goodsId", "101"));
        goods.findViewById(R.id.kefu).performClick();
        assertEquals("在线客服暂不可用", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- J44 – J47 settings

    @Test
    public void j44_feedbackIsSentAndAnEmptyOneRefused() {
        signIn();
        MainActivity main = meTab().get();
        main.findViewById(R.id.shezhi).performClick();
        SheZhiActivity settings = next(main, SheZhiActivity.class);
        settings.findViewById(R.id.suggestion_lin).performClick();
        FeedbackActivity feedback = next(settings, FeedbackActivity.class);

        // The wait needs a feedback request to be logged, so even the empty form reaches the
        // backend, and the refusal comes with the screen left open.
        clickAndWait(feedback.findViewById(R.id.tijiao), "user/user/feedback");
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // Sets the text directly; no key events are sent.
        type(feedback, R.id.edit, "希望多上些小黄鸭");
        clickAndWait(feedback.findViewById(R.id.tijiao), "user/user/feedback");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // The signed-in member's id travels in the logged request.
        assertTrue(last("user/user/feedback").contains("user_id=1"));
    }

    /**
     * Checks that recommending the app earns the same daily share points as sharing a goods.
     */
    @Test
    public void j45_recommendTheAppFromSettingsEarnsTheDailySharePoints() {
        signIn();
        ActivityController<MainActivity> main = meTab();
        assertEquals("510", text(main.get().findViewById(R.id.jifen_text)));   // 500 and today's launch points
        main.get().findViewById(R.id.shezhi).performClick();
        SheZhiActivity settings = next(main.get(), SheZhiActivity.class);
        settings.findViewById(R.id.recommend_lin).performClick();
        shareTo(2);
        assertTrue(ShadowToast.showedToast("WEIXIN_CIRCLE 分享成功啦"));
        assertTrue(ShadowToast.showedToast("每日分享积分+10"));
        // The points change goes out as a POST to the app's API host.
        assertTrue(last("integral_change").startsWith("POST https://api.funshop.example/"));
        settings.finish();
        // backTo runs the Me tab through pause, stop, restart, start and resume and waits for its
        // homepage request again, so the points show 510 + 10.
        backTo(main, "user/homepage/index");
        assertEquals("520", text(main.get().findViewById(R.id.jifen_text)));
    }

    /**
     * Checks the push list, a praise on a message, and both the refused and the accepted comment.
     */
    @Test
    public void j46_pushMessagesListPraiseAndComment() {
        signIn();
        // Opened directly with no intent, as the settings screen needs no extras.
        SheZhiActivity settings = launch(SheZhiActivity.class, null).get();
        settings.findViewById(R.id.push_lin).performClick();
        PushActivity push = next(settings, PushActivity.class, "user/push/pushList");
        ListView list = push.findViewById(R.id.listview);
        assertEquals(2, items(list).getCount());
        View first = row(list, 0);
        assertEquals("夏日好物上新", text(first.findViewById(R.id.title)));
        assertEquals("订单已发货", text(row(list, 1).findViewById(R.id.title)));
        clickAndWait(first.findViewById(R.id.praise), "user/push/praise");
        // row() builds a fresh view from the adapter, so "赞 1" shows the adapter's data after the
        // praise answer.
        assertEquals("赞 1", text(row(list, 0).findViewById(R.id.praise)));

        first.findViewById(R.id.comment).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The empty comment is still sent and waited on; the refusal toast follows the answer.
        clickAndWait(dialog.getButton(AlertDialog.BUTTON_POSITIVE), "user/push/comment");
        assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
        first.findViewById(R.id.comment).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(dialog).getView()).setText("好看");
        clickAndWait(dialog.getButton(AlertDialog.BUTTON_POSITIVE), "user/push/comment");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens About from settings and checks its version label and back button.
     */
    @Test
    public void j47_aboutShowsTheVersion() {
        SheZhiActivity settings = launch(SheZhiActivity.class, null).get();
        settings.findViewById(R.id.about_lin).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        // The label prefixes the version with "版本".
        assertEquals("版本 1.0", text(about.findViewById(R.id.version)));
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }

    // ---------------------------------------------------------------- J48 update check

    @Test
    public void j48_theUpdateCheckAtStartFindsNoneAndTheAppGoesOn() {
        // The loading screen runs the update check at start and finishes itself within 10 s.
        LoadingActivity loading = launch(LoadingActivity.class, null).get();
        Loopers.idleMainUntil(loading::isFinishing, 10000);
        MainActivity main = next(loading, MainActivity.class, "home/home_v15/index");
        // Every dialog shown so far must be closed, so no update was offered.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());   // no update offer
        ListView feed = main.findViewById(R.id.content_view);
        // Seven items once the home page request is answered, not counting headers.
        assertEquals(7, items(feed).getCount());
    }
}
