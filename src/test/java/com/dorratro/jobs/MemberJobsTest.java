package com.dorratro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.android.XSF.quwan.R;
import com.dorratro.activity.AboutActivity;
import com.dorratro.activity.FeedbackActivity;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.activity.IntegralActivity;
import com.dorratro.activity.JFDatailActivity;
import com.dorratro.activity.LikeActivity;
import com.dorratro.activity.LoadingActivity;
import com.dorratro.activity.MainActivity;
import com.dorratro.activity.PushActivity;
import com.dorratro.activity.SheZhiActivity;
import com.dorratro.activity.TOP50Activity;
import com.dorratro.backend.Backend;
import com.dorratro.testsupport.AppTest;
import com.dorratro.testsupport.Loopers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
        clickAndWait(nightLight.findViewById(R.id.like_lin), "goods/shop/add_like");
        assertEquals("104", param(last("add_like"), "goods_id"));
        assertEquals("0", param(last("add_like"), "favs_status"));
        assertEquals(R.mipmap.xihuan_yes, background(nightLight.findViewById(R.id.like_image)));
        tapRow(feed, 0);
        GoodsActivity goods = goods(shadowOf(main).getNextStartedActivity());
        assertEquals(R.mipmap.xihuan_yes, background(goods.findViewById(R.id.like)));   // the goods page knows it

        View lamp = tapRow(feed, 1);                                        // 103, liked in the seed
        assertEquals(R.mipmap.xihuan_yes, background(lamp.findViewById(R.id.like_image)));
        goods = goods(shadowOf(main).getNextStartedActivity());
        clickAndWait(goods.findViewById(R.id.like), "goods/shop/add_like");   // unlike on the goods page
        assertEquals("1", param(last("add_like"), "favs_status"));
        assertEquals(R.mipmap.xihuan_no, background(goods.findViewById(R.id.like)));

        plate(main, "TOP50");
        int before = served("zhuanti/zhuanti/top_fifty");
        TOP50Activity top = next(main, TOP50Activity.class);
        answered("zhuanti/zhuanti/top_fifty", before);
        View card = ((android.widget.Gallery) top.findViewById(R.id.fancyCoverFlow)).getSelectedView();
        assertEquals("编织数据线 1米", text(withText(card, "编织数据线 1米")));
        clickAndWait((View) withText(card, "喜欢").getParent(), "goods/shop/add_like");
        assertEquals("106", param(last("add_like"), "goods_id"));

        clickAndWait(main.findViewById(R.id.me_lin), "user/homepage/index");
        main.findViewById(R.id.index_like_lin).performClick();
        before = served("user/homepage/myfavorites");
        LikeActivity likes = next(main, LikeActivity.class);
        answered("user/homepage/myfavorites", before);
        assertEquals(List.of("编织数据线 1米", "创意夜灯"), column(likes.findViewById(R.id.gridview), R.id.name));
    }

    // ---------------------------------------------------------------- J14 sharing

    @Test
    public void j14_theFirstShareOfTheDayEarnsPointsAndTheHistoryShowsIt() {
        signIn();
        MainActivity main = home().get();
        GoodsActivity goods = goods(new Intent(main, GoodsActivity.class).putExtra("goodsId", "101"));
        goods.findViewById(R.id.fenxiang).performClick();
        shareTo(1);
        assertTrue(ShadowToast.showedToast("每日分享积分+10"));

        ShadowToast.reset();
        ListView feed = main.findViewById(R.id.content_view);
        row(feed, 0).findViewById(R.id.fenxiang_lin).performClick();
        shareTo(3);                                                         // a second share the same day earns nothing
        assertTrue(ShadowToast.showedToast("QQ 分享成功啦"));
        assertTrue(!ShadowToast.showedToast("每日分享积分+10"));

        clickAndWait(main.findViewById(R.id.me_lin), "user/homepage/index");
        main.findViewById(R.id.jifen).performClick();
        IntegralActivity points = next(main, IntegralActivity.class);
        points.findViewById(R.id.mingxi).performClick();
        int before = served("integral/integral/detail");
        JFDatailActivity history = next(points, JFDatailActivity.class);
        answered("integral/integral/detail", before);
        ListView rows = history.findViewById(R.id.listview);
        List<String> today = new ArrayList<>();                             // the seed has yesterday's share and a gift
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View r = row(rows, i);
            if (text(r.findViewById(R.id.time)).startsWith(java.time.LocalDate.now().toString())) {
                today.add(text(r.findViewById(R.id.integral)) + " " + text(r.findViewById(R.id.content)));
            }
        }
        assertEquals(4, rows.getAdapter().getCount());
        assertTrue(today.toString(), today.contains("+10 每日分享") && today.size() == 2);   // and the launch points
    }

    // ---------------------------------------------------------------- J15 chat

    @Test
    public void j15_chatFromGoodsAndMeSaysItIsNotAvailable() {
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

        clickAndWait(feedback.findViewById(R.id.tijiao), "user/user/feedback");
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(!feedback.isFinishing());

        type(feedback, R.id.edit, "希望多上些小黄鸭");
        clickAndWait(feedback.findViewById(R.id.tijiao), "user/user/feedback");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        assertTrue(last("user/user/feedback").contains("user_id=1"));
    }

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
        assertTrue(last("integral_change").startsWith("POST http://api.funshop.example/"));
        settings.finish();
        backTo(main, "user/homepage/index");
        assertEquals("520", text(main.get().findViewById(R.id.jifen_text)));
    }

    @Test
    public void j46_pushMessagesListPraiseAndComment() {
        signIn();
        SheZhiActivity settings = Robolectric.buildActivity(SheZhiActivity.class).setup().get();
        settings.findViewById(R.id.push_lin).performClick();
        int before = served("user/push/pushList");
        PushActivity push = next(settings, PushActivity.class);
        answered("user/push/pushList", before);

        ListView list = push.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("夏日好物上新", text(first.findViewById(R.id.title)));
        assertEquals("订单已发货", text(row(list, 1).findViewById(R.id.title)));
        clickAndWait(first.findViewById(R.id.praise), "user/push/praise");
        assertEquals("赞 1", text(row(list, 0).findViewById(R.id.praise)));

        first.findViewById(R.id.comment).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        clickAndWait(dialog.getButton(AlertDialog.BUTTON_POSITIVE), "user/push/comment");
        assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
        first.findViewById(R.id.comment).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(dialog).getView()).setText("好看");
        clickAndWait(dialog.getButton(AlertDialog.BUTTON_POSITIVE), "user/push/comment");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j47_aboutShowsTheVersion() {
        SheZhiActivity settings = Robolectric.buildActivity(SheZhiActivity.class).setup().get();
        settings.findViewById(R.id.about_lin).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals("版本 1.0", text(about.findViewById(R.id.version)));
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }

    // ---------------------------------------------------------------- J48 update check

    @Test
    public void j48_theUpdateCheckAtStartFindsNoneAndTheAppGoesOn() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Loopers.idleMainUntil(loading::isFinishing, 10000);
        int before = served("home/home_v15/index");
        MainActivity main = next(loading, MainActivity.class);
        answered("home/home_v15/index", before);
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) assertTrue(!d.isShowing());   // no update offer
        ListView feed = main.findViewById(R.id.content_view);
        assertEquals(7, items(feed).getCount());
    }

}
