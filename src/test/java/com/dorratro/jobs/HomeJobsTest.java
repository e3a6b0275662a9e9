/*
 * Robolectric tests that drive the shop app's home flows end to end against the stub Backend,
 * which is loaded from a JSON seed. A test can call seed() to write a changed copy of
 * stubs/seed.json and point the backend.seed property at it; the @After method clears that
 * property. Each test builds activities, clicks views, idles the main looper through Loopers, then
 * asserts on views, toasts, dialogs and popups. It also checks Backend.requests, the request log
 * that served(), last() and sent() search. opens() hands control from one screen to the next: it
 * takes the intent the last screen started, builds that activity and waits for its first backend
 * call.
 */
package com.dorratro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.activity.ActivityActivity;
import com.dorratro.activity.DiscountCenterAtcitiy;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.activity.IntegralActivity;
import com.dorratro.activity.InviteActivity;
import com.dorratro.activity.LoadingActivity;
import com.dorratro.activity.LoginAcitivty;
import com.dorratro.activity.MRTHActivity;
import com.dorratro.activity.MainActivity;
import com.dorratro.activity.SpecialActivity;
import com.dorratro.activity.SpecialActivity2;
import com.dorratro.activity.SpecialActivity3;
import com.dorratro.activity.TOP50Activity;
import com.dorratro.activity.WelcomeActivity;
import com.dorratro.activity.ZhuantiListActivity;
import com.dorratro.application.Myapplication;
import com.dorratro.backend.Backend;
import com.dorratro.fragment.ClassifyFragment;
import com.dorratro.fragment.IndexFragment;
import com.dorratro.fragment.MeFragment;
import com.dorratro.fragment.ShoppingcatFragment;
import com.dorratro.testsupport.AppTest;
import com.dorratro.testsupport.Loopers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Home jobs J1–J6: first launch, the home page, its routing, topics, flash deals, TOP50. */
public class HomeJobsTest extends AppTest {
    /**
     * Expected label colour of the selected tab; parseColor with six hex digits gives full alpha,
     * so it can be compared directly with getCurrentTextColor().
     */
    private static final int RED = Color.parseColor("#D61C22");

    /**
     * A seed edit may throw checked JSON exceptions, which java.util.function.Consumer would not
     * allow; lambdas and method references like moreGoodsAndTopics fit this interface instead.
     */
    private interface SeedChange {
        void apply(JSONObject seed) throws Exception;
    }

    /** Loads the backend with the seed as changed here. */
    private static void seed(SeedChange change) throws Exception {
        // The base file is read afresh on every call, so edits from an earlier seed() in the same
        // test do not carry over. dealsStopLoadingWhenARequestFails depends on this.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        change.apply(seed);
        // The changed seed is written under target, relative to the working directory, and the
        // same file is overwritten on every call.
        File file = new File("target/home-jobs-seed.json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set before Backend.reset() is called, so the new path is already in
        // place when the backend is reset.
        System.setProperty("backend.seed", file.getPath());
        Backend.reset();
    }

    /** 12 more goods and 10 more topics, so that the feeds and lists have a second page. */
    private static void moreGoodsAndTopics(JSONObject seed) throws Exception {
        // Both arrays are changed in place; the caller's JSONObject is what seed() writes out
        // afterwards.
        JSONArray goods = seed.getJSONArray("goods");
        JSONArray topics = seed.getJSONArray("topics");
        for (int i = 0; i < 12; i++) {
            // Each new goods entry is a copy of the first one, made by serialising and parsing it
            // again so the copy is independent. Ids run 201 to 212, sales 0 to 11, and each add
            // time is further in the past than the last.
            goods.put(new JSONObject(goods.getJSONObject(0).toString()).put("goods_id", String.valueOf(201 + i))
                    .put("goods_name", "新品" + i).put("sales", i).put("add_time_offset", -2000000 - i));
        }
        for (int i = 0; i < 10; i++) {
            // Ten copies of the third topic get ids 41 to 50 and sort values 4 to 13. With the
            // three seed topics, the topic list then holds 13 entries, as j4 expects after paging.
            topics.put(new JSONObject(topics.getJSONObject(2).toString()).put("id", String.valueOf(41 + i))
                    .put("config_specname", "专题" + i).put("sort", String.valueOf(4 + i)));
        }
    }

    /**
     * Clears the seed override after each test, so a later test that never calls seed() does not
     * inherit this test's file path.
     */
    @After
    public void seedBack() {
        System.clearProperty("backend.seed");
    }

    private static int served(String path) {
        // A request is counted when its logged string contains path anywhere. Short fragments such
        // as "loadPromote" therefore match the full endpoint path.
        int n = 0;
        for (String r : Backend.requests) if (r.contains(path)) n++;
        return n;
    }

    private static String last(String path) {
        // Keeps overwriting the match, so the result is the most recent matching request, or null
        // when none was logged.
        String found = null;
        for (String r : Backend.requests) if (r.contains(path)) found = r;
        return found;
    }

    /** Opens the activity that {@code from} started last (it must be of this class) and waits until it asked the backend for {@code path}. */
    private static <T extends Activity> T opens(Activity from, Class<T> type, String path) {
        // getNextStartedActivity removes the intent it returns. A second opens() on the same
        // screen only sees a later start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Count matching requests before the activity is built, so the wait below only ends on a
        // request the new screen sent. A null path skips the wait for screens that call no
        // backend.
        int before = path == null ? 0 : served(path);
        T a = Robolectric.buildActivity(type, intent).setup().get();
        // Waits up to 10 s of idling for the request, then a further 300 ms so its answer can
        // reach the views.
        if (path != null) Loopers.idleMainUntil(() -> served(path) > before, 10000);
        Loopers.idleMainFor(300);
        return a;
    }

    /** The app's main screen once the home page has the backend's answer. */
    private static ActivityController<MainActivity> home() {
        // setup() takes MainActivity through create, start and resume before the feed is looked
        // up.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView feed = main.get().findViewById(R.id.content_view);
        // The feed adapter counts one header row, so a count above 1 means at least one feed item
        // has arrived from the backend.
        Loopers.idleMainUntil(() -> feed.getAdapter().getCount() > 1, 10000);
        Loopers.idleMainFor(300);
        return main;
    }

    /** The one fragment MainActivity shows in its container. */
    private static Fragment shownTab(MainActivity main) {
        Fragment shown = null;
        // Only fragments that have been added are listed, so tabs never opened do not appear here.
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                // Fails if a second fragment is visible; a screen with no visible fragment returns
                // null.
                assertNull(shown);
                shown = f;
            }
        }
        return shown;
    }

    private static void tab(MainActivity main, int id) {
        // The tab switch is posted work, hence the short idle before callers inspect fragments or
        // colours.
        main.findViewById(id).performClick();
        Loopers.idleMainFor(50);
    }

    private static int res(android.graphics.drawable.Drawable d) {
        // The shadow records the resource id a drawable was inflated from, which lets tests
        // compare a drawable with an R.drawable or R.mipmap id.
        return shadowOf(d).getCreatedFromResId();
    }

    private static int colour(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    /** The text of the activity's view with this id, or null while there is none. */
    private static String shown(Activity a, int id) {
        TextView v = a.findViewById(id);
        // findViewById returns null when the layout has no such view, so this returns null instead
        // of failing.
        return v == null ? null : v.getText().toString();
    }

    /** Whether the request sent this form parameter (name=value). */
    private static boolean sent(String request, String param) {
        // Only the part after "body=" is searched, wrapped in '&' so that whole parameters match.
        // For example, a body of "page=1&size=10" becomes "&page=1&size=10&", which contains
        // "&page=1&"; a body holding "page=10" would not match.
        return ("&" + request.substring(request.indexOf("body=") + 5) + "&").contains("&" + param + "&");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view under {@code root} showing exactly this text. */
    private static View find(View root, String text) {
        // Depth-first search in child order; the first view whose text equals the given text wins,
        // and the result is null when none does.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    private static void click(AdapterView<?> list, int position) {
        // getChildAt takes an index among the visible rows, so the first visible position is
        // subtracted. The adapter position is passed as both position and id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Pulls the screen's list down from its top (dy > 0) or up from its end (dy < 0), dy pixels far. */
    private static void pull(Activity a, ListView list, int dy) {
        // The list is first scrolled to its first or last item, so the gesture starts where a pull
        // down refreshes or a pull up loads more.
        list.setSelection(dy > 0 ? 0 : list.getAdapter().getCount() - 1);
        Loopers.idleMainFor(100);
        View refresh = a.findViewById(R.id.refresh);
        // All events share one down time with event times 50 ms apart, so the view sees them as
        // one gesture.
        long t = SystemClock.uptimeMillis();
        // A pull down starts near the top at y=100; a pull up starts at y=900. With dy = -400 the
        // finger ends at 500, after one halfway move to 700.
        int y = dy > 0 ? 100 : 900;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + dy / 2, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    @Test
    public void j1_firstLaunchShowsTheGuideOnceThenTheTabsSwitch() {
        // setup() runs the welcome screen as on a first launch. Its guide pager must have three
        // pages with the first dot red.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(R.drawable.red_dot, res(((ImageView) welcome.findViewById(R.id.guide_order1)).getDrawable()));
        // Jumps straight to the last page without animation; the idle lets the page-change
        // listener recolour the dots.
        pager.setCurrentItem(2, false);
        Loopers.idleMainFor(100);
        assertEquals(R.drawable.white_dot, res(((ImageView) welcome.findViewById(R.id.guide_order1)).getDrawable()));
        assertEquals(R.drawable.red_dot, res(((ImageView) welcome.findViewById(R.id.guide_order3)).getDrawable()));
        welcome.findViewById(R.id.guide_enter_button).performClick();
        // The enter button finishes the welcome screen as well as starting the next one.
        assertTrue(welcome.isFinishing());

        // The loading screen is expected to fetch the province list once it starts.
        LoadingActivity loading = opens(welcome, LoadingActivity.class, "order/address/get_all_province");
        // peek leaves the started intent in place, so opens() can still take it for MainActivity.
        Loopers.idleMainUntil(() -> shadowOf(loading).peekNextStartedActivity() != null, 10000);
        MainActivity main = opens(loading, MainActivity.class, "home/home_v15/index");
        assertTrue(shownTab(main) instanceof IndexFragment);
        // The home tab starts selected: its label has the selected colour, while the other labels
        // get the grey checked at the end of this block.
        assertEquals(RED, colour(main, R.id.index_text));
        tab(main, R.id.classify_lin);
        assertTrue(shownTab(main) instanceof ClassifyFragment);
        tab(main, R.id.shoppingcat_lin);
        assertTrue(shownTab(main) instanceof ShoppingcatFragment);
        assertEquals(RED, colour(main, R.id.shoppingcat_text));
        tab(main, R.id.me_lin);
        assertTrue(shownTab(main) instanceof MeFragment);
        tab(main, R.id.index_lin);
        assertTrue(shownTab(main) instanceof IndexFragment);
        assertEquals(Color.rgb(194, 194, 194), colour(main, R.id.me_text));

        // one back press only warns; a second one within 2 s leaves
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        // A second launch of the welcome screen finishes at once and goes straight to loading, so
        // the guide appears only once. A null path skips waiting for a request.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(again.isFinishing());
        opens(again, LoadingActivity.class, null);
    }

    @Test
    public void aTabletWithoutMobileDataStartsOnItsWifi() {
        // Simulates a device with no mobile network and a connected Wi-Fi network before the home
        // screen starts.
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home();                                               // MainActivity's receiver gets the sticky broadcast
        // The value is read after home() has idled, so the receiver has already stored what the
        // app reports for this network.
        assertEquals("2", ((Myapplication) RuntimeEnvironment.getApplication()).getNetwork());
    }

    @Test
    public void j2_homeFillsFromTheBackendRefreshesAndPagesAndGivesLaunchPointsOnce() throws Exception {
        // Extra goods and topics give the feed a second page to load.
        seed(HomeJobsTest::moreGoodsAndTopics);
        // signIn() comes from AppTest. It is needed here because only a signed-in user gets the
        // launch points toast.
        signIn();
        MainActivity main = home().get();
        assertEquals("每日启动积分+10", ShadowToast.getTextOfLatestToast());
        // The banner's ViewPager is the first child of the banner view.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.id_recyclerview)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.wlgq_recycler)).getAdapter().getItemCount());
        ListView activities = main.findViewById(R.id.listview);
        ListView deals = main.findViewById(R.id.promote_listview);
        ListView topics = main.findViewById(R.id.zhuanti_listview);
        assertEquals(2, activities.getChildCount());                 // every row shows inside the feed's header
        assertEquals(2, deals.getChildCount());
        assertEquals(3, topics.getChildCount());
        assertEquals("夏日好物", text(topics.getChildAt(0), R.id.text));
        assertEquals("仅剩10件", text(deals.getChildAt(0), R.id.num));
        assertEquals("被秒完啦！", text(deals.getChildAt(1), R.id.num));
        // Idles a little over a second so the deal countdown has ticked at least once before it is
        // read.
        Loopers.idleMainFor(1200);
        String left = text(deals.getChildAt(0), R.id.time);
        assertTrue(left, left.matches("01:5\\d:\\d\\d"));          // the deal ends in 2 hours
        PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(notice.isShowing());
        // Closes the notice popup. The later check that it stays closed shows a refresh does not
        // show it again.
        notice.getContentView().findViewById(R.id.cha).performClick();

        ListView feed = main.findViewById(R.id.content_view);
        // One header row plus the first ten feed items.
        assertEquals(1 + 10, feed.getAdapter().getCount());
        // Loading more adds nine items, for 19 in all. The count is then used as the sign that the
        // page arrived.
        pull(main, feed, -400);
        Loopers.idleMainUntil(() -> feed.getAdapter().getCount() == 1 + 19, 10000);
        // Toast count from before the refresh; the refresh must show no new toast.
        int toasts = ShadowToast.shownToastCount();
        pull(main, feed, 400);
        // The refresh replaces the loaded items with the first page again, back to one header plus
        // ten.
        Loopers.idleMainUntil(() -> feed.getAdapter().getCount() == 1 + 10, 10000);
        Loopers.idleMainFor(300);
        assertEquals(toasts, ShadowToast.shownToastCount());       // the launch points and the notice come once a day
        assertFalse(notice.isShowing());
        pull(main, feed, -400);                                      // after a refresh paging starts again at page 1
        Loopers.idleMainUntil(() -> feed.getAdapter().getCount() == 1 + 19, 10000);
        // The request checked here is the load-more that followed the refresh.
        assertTrue(sent(last("home/home_v14/loadeveryday"), "page=1"));
    }

    @Test
    public void j3_bannersPlatesAndActivitiesOpenTheirScreens() {
        ActivityController<MainActivity> controller = home();
        MainActivity main = controller.get();
        assertFalse(ShadowToast.showedToast("每日启动积分+10"));    // a guest earns no launch points
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0);
        // With the middle page current, the pages on both sides are laid out as children of the
        // pager.
        banner.setCurrentItem(1, false);
        Loopers.idleMainFor(100);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < banner.getChildCount(); i++) pages.add(banner.getChildAt(i));
        // A ViewPager's child order need not follow page order, so the pages are sorted by left
        // edge into screen order.
        pages.sort(Comparator.comparingInt(View::getLeft));
        pages.get(0).performClick();
        // The extra key "speical" is the one the screen reads, used as it stands.
        assertEquals("31", opens(main, SpecialActivity2.class, "zhuanti/zhuanti/zhuantiNew").getIntent().getStringExtra("speical"));
        pages.get(1).performClick();
        assertEquals("103", opens(main, GoodsActivity.class, "goods/goods_info").getIntent().getStringExtra("goodsId"));
        pages.get(2).performClick();
        // A web banner opens a page with no backend request, so nothing is waited for. The loaded
        // URL is checked instead.
        ActivityActivity web = opens(main, ActivityActivity.class, null);
        assertEquals("http://api.shop.example/pages/sale.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        RecyclerView plates = main.findViewById(R.id.id_recyclerview);
        plate(plates, 0);
        assertEquals("1", opens(main, GoodsActivity.class, "zhuanti/zhuanti/todayNine").getIntent().getStringExtra("goodsId"));
        plate(plates, 1);
        opens(main, TOP50Activity.class, "zhuanti/zhuanti/top_fifty");
        plate(plates, 2);
        SpecialActivity2 weekly = opens(main, SpecialActivity2.class, "zhuanti/zhuanti/everyweekSelect");
        // The weekly list holds a header plus three goods.
        Loopers.idleMainUntil(() -> ((ListView) weekly.findViewById(R.id.list)).getAdapter().getCount() == 1 + 3, 10000);
        plate(plates, 3);
        opens(main, IntegralActivity.class, "integral/integral/huangou");
        plate(plates, 4);
        opens(main, LoginAcitivty.class, null);                     // the coupon centre wants a login first
        plate(plates, 5);
        opens(main, InviteActivity.class, "user/invite/index");
        // After signing in, the home screen is paused and resumed as on returning to it, so it
        // sees the signed-in state.
        signIn();
        controller.pause().resume();
        plate(plates, 4);
        // The same plate as above now opens the coupon centre instead of the login screen.
        opens(main, DiscountCenterAtcitiy.class, "activity/activity/bonus_center");

        ListView activities = main.findViewById(R.id.listview);
        // Each activity row opens its own screen: the first row opens a topic with the id in the
        // "speical" extra, and the second opens a web page titled by the row.
        click(activities, 0);
        assertEquals("32", opens(main, SpecialActivity.class, "zhuanti/zhuanti/zhuantiNew").getIntent().getStringExtra("speical"));
        click(activities, 1);
        web = opens(main, ActivityActivity.class, null);
        assertEquals("http://api.shop.example/pages/story.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("品牌故事", shown(web, R.id.name));
    }

    private static void plate(RecyclerView plates, int position) {
        // findViewHolderForAdapterPosition returns null for positions not laid out. The plate is
        // scrolled into view and the layout idled first.
        plates.scrollToPosition(position);
        Loopers.idleMainFor(100);
        plates.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void j4_topicListPagesAndEachTopicKindOpensItsPageAndGoods() throws Exception {
        seed(HomeJobsTest::moreGoodsAndTopics);
        MainActivity main = home().get();
        // The "more" control under the home topics opens the full topic list.
        main.findViewById(R.id.lie_zhuanti_more).performClick();
        ZhuantiListActivity list = opens(main, ZhuantiListActivity.class, "zhuanti/zhuanti/zhuanti_list_v14");
        ListView topics = list.findViewById(R.id.listview);
        // The first page holds 10 topics. Loading more brings the total to the 13 that the seed
        // and moreGoodsAndTopics provide.
        Loopers.idleMainUntil(() -> topics.getAdapter().getCount() == 10, 10000);
        pull(list, topics, -400);
        Loopers.idleMainUntil(() -> topics.getAdapter().getCount() == 13, 10000);
        // The request is matched by a fragment of the list endpoint's path.
        assertTrue(sent(last("zhuanti_list_v14"), "page=1"));

        click(topics, 0);                                            // a list topic
        SpecialActivity2 summer = opens(list, SpecialActivity2.class, "zhuanti/zhuanti/zhuantiNew");
        ListView goods = summer.findViewById(R.id.list);
        Loopers.idleMainUntil(() -> goods.getAdapter().getCount() == 1 + 3, 10000);
        assertEquals("夏日好物", shown(summer, R.id.title));
        click(goods, 0);                                             // the header opens nothing
        assertNull(shadowOf(summer).getNextStartedActivity());
        // Position 2 is the second goods row below the header.
        click(goods, 2);
        assertEquals("104", opens(summer, GoodsActivity.class, "goods/goods_info").getIntent().getStringExtra("goodsId"));

        click(topics, 1);                                            // a grid topic
        SpecialActivity small = opens(list, SpecialActivity.class, "zhuanti/zhuanti/zhuantiNew");
        AdapterView<?> grid = small.findViewById(R.id.content_view);
        Loopers.idleMainUntil(() -> "创意小物".equals(shown(small, R.id.title)), 10000);
        // For example, with two columns the adapter counts 2 header cells plus 4 goods, giving 6.
        // The fourth goods item is then at position 2 + 3 = 5.
        int columns = grid.getAdapter().getCount() - 4;              // the header takes one row of cells
        click(grid, columns + 3);
        assertEquals("109", opens(small, GoodsActivity.class, "goods/goods_info").getIntent().getStringExtra("goodsId"));

        click(topics, 2);                                            // a web topic: links open in the page, goods links the goods
        ActivityActivity story = opens(list, ActivityActivity.class, null);
        WebView page = story.findViewById(R.id.webview);
        assertEquals("http://api.shop.example/pages/story.html", shadowOf(page).getLastLoadedUrl());
        // False means the WebView loads an ordinary link itself, so no activity is started.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.org/"));
        assertNull(shadowOf(story).getNextStartedActivity());
        // A link with this scheme and an id opens the goods screen for that id instead of loading
        // in the page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ios://showGoods?id=101");
        assertEquals("101", opens(story, GoodsActivity.class, "goods/goods_info").getIntent().getStringExtra("goodsId"));
        // The third special screen is built with the same intent; its ordinary links must also
        // stay in the page.
        WebView other = Robolectric.buildActivity(SpecialActivity3.class, story.getIntent()).setup().get().findViewById(R.id.webview);
        assertFalse(shadowOf(other).getWebViewClient().shouldOverrideUrlLoading(other, "http://www.example.org/"));
    }

    @Test
    public void j5_flashDealsCountDownShowStockAndSetAReminder() throws Exception {
        // Epoch seconds of 20:00 local time tomorrow.
        long eight = java.time.LocalDate.now().plusDays(1).atTime(20, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
        // The upcoming deal's start offset is the seconds from now until that moment, plus one.
        // For example, at 10:00 today this is 122401.
        seed(s -> s.getJSONArray("deals").getJSONObject(2).put("start_date_offset", eight - System.currentTimeMillis() / 1000 + 1));
        signIn();
        MainActivity main = home().get();
        click((ListView) main.findViewById(R.id.promote_listview), 0);
        MRTHActivity deals = opens(main, MRTHActivity.class, "home/home_v14/loadPromote");
        // "1/2" means the first of two of today's deals is shown.
        Loopers.idleMainUntil(() -> "1/2".equals(shown(deals, R.id.page)), 10000);
        // The first deals request asks for status 0, the deals running today.
        assertTrue(sent(last("loadPromote"), "status=0"));
        AdapterView<?> today = deals.findViewById(R.id.fancyCoverFlow);
        Loopers.idleMainFor(1200);
        // Today's first deal ends in about two hours, so after a second the countdown shows "01"
        // then a value starting with 5.
        assertEquals("01", shown(deals, R.id.shi));
        assertTrue(shown(deals, R.id.fen).startsWith("5"));
        assertNotNull(find(today.getSelectedView(), "仅剩10件"));
        assertNotNull(find(today.getSelectedView(), "马上抢"));
        // Selecting the second card moves the page counter to 2/2 and shows that deal's sold-out
        // text.
        today.setSelection(1);
        Loopers.idleMainFor(100);
        assertEquals("2/2", shown(deals, R.id.page));
        assertNotNull(find(today.getSelectedView(), "被秒完啦！"));
        click(today, 1);
        assertEquals("105", opens(deals, GoodsActivity.class, "goods/goods_info").getIntent().getStringExtra("goodsId"));

        // Switches to the upcoming deals; there is one in the seed.
        deals.findViewById(R.id.latestary).performClick();
        Loopers.idleMainFor(300);
        AdapterView<?> soon = deals.findViewById(R.id.fancyCoverFlow);
        assertEquals("1/1", shown(deals, R.id.page));
        assertTrue(shown(deals, R.id.time).matches("\\d\\d月\\d\\d日 20:00 开始"));      // the hour of the day
        find(soon.getSelectedView(), "设置通知时间").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView when = popup.getContentView().findViewById(R.id.time);
        when.performClick();                                         // the reminder picked for 19:45
        Loopers.idleMainFor(100);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The TimePicker is taken from a fixed spot in the dialog's view tree, the second child of
        // its first child. A layout change there would break this cast.
        android.widget.TimePicker clock = (android.widget.TimePicker) ((ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).getChildAt(1);
        // setHour and setMinute change the picker directly; the positive button then hands the
        // time back to the popup.
        clock.setHour(19);
        clock.setMinute(45);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Loopers.idleMainFor(100);
        assertTrue(when.getText().toString(), when.getText().toString().matches("\\d\\d月\\d\\d日 19:45"));
        popup.getContentView().findViewById(R.id.yes).performClick();
        // Saving the reminder sends exactly one push request, which carries the upcoming deal's
        // goods id.
        Loopers.idleMainUntil(() -> served("user/push/promote") == 1, 10000);
        assertTrue(sent(last("user/push/promote"), "goods_id=103"));
        // The time parameter is ten digits, the width of a Unix time in seconds.
        assertTrue(last("user/push/promote").matches(".*[=&]time=\\d{10}(&.*|$)"));
    }

    @Test
    public void j6_top50PagesAtTheLastCardLikesSharesAndOpensGoods() throws Exception {
        seed(HomeJobsTest::moreGoodsAndTopics);
        MainActivity main = home().get();
        // The second home plate opens TOP50.
        plate(main.findViewById(R.id.id_recyclerview), 1);
        TOP50Activity top = opens(main, TOP50Activity.class, "zhuanti/zhuanti/top_fifty");
        AdapterView<?> cards = top.findViewById(R.id.fancyCoverFlow);
        // The first page fills ten cards.
        Loopers.idleMainUntil(() -> "1/10".equals(shown(top, R.id.page)), 10000);
        View first = cards.getSelectedView();
        assertNotNull(find(first, "编织数据线 1米"));                // the best seller first

        ((View) find(first, "喜欢").getParent()).performClick();    // a guest is asked to log in
        // A guest tapping like is sent to the login screen first; after signIn() the same tap
        // sends the like.
        opens(top, LoginAcitivty.class, null);
        signIn();
        ((View) find(first, "喜欢").getParent()).performClick();
        Loopers.idleMainUntil(() -> served("goods/shop/add_like") == 1, 10000);
        assertTrue(sent(last("goods/shop/add_like"), "goods_id=106"));
        // The heart is the first child of the like control's parent. Its background must switch to
        // the liked image.
        View heart = (View) ((ViewGroup) find(cards.getSelectedView(), "喜欢").getParent()).getChildAt(0);
        assertEquals(R.mipmap.xihuan_yes, res(heart.getBackground()));

        ((View) find(cards.getSelectedView(), "分享").getParent()).performClick();
        // Share opens a list dialog; position 1 is picked.
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        board.getListView().performItemClick(null, 1, 1);          // 微信
        // Sharing also earns daily share points, and both toasts are checked.
        Loopers.idleMainUntil(() -> ShadowToast.showedToast("每日分享积分+10"), 10000);
        assertTrue(ShadowToast.showedToast("WEIXIN 分享成功啦"));

        cards.setSelection(9);                                       // the last card loads the next page
        // Reaching the last card loads nine more cards, making 19.
        Loopers.idleMainUntil(() -> cards.getAdapter().getCount() == 19, 10000);
        cards.setSelection(18);
        // Selecting the new last card asks again; an empty answer only shows a toast and keeps the
        // count at 19.
        Loopers.idleMainUntil(() -> ShadowToast.showedToast("暂无相关数据"), 10000);
        assertEquals(19, cards.getAdapter().getCount());
        assertEquals("19/19", shown(top, R.id.page));
        click(cards, 18);
        // The last card is goods 201, the first of the extra goods.
        assertEquals("201", opens(top, GoodsActivity.class, "goods/goods_info").getIntent().getStringExtra("goodsId"));
    }

    @Test
    public void emptySectionsAndDealTabsAreHiddenAndCountdownsOverADayShowDots() throws Exception {
        seed(s -> {
            // An empty activity list for the home page should hide its whole section.
            s.getJSONObject("settings").getJSONObject("home").put("activity", new JSONArray());
            s.getJSONArray("deals").remove(2);                                  // no upcoming deal
            // Ending two days from now, today's first deal runs over a day, so its countdown shows
            // dots instead of digits.
            s.getJSONArray("deals").getJSONObject(0).put("end_date_offset", 2 * 86400);
        });
        MainActivity main = home().get();
        assertEquals(View.GONE, main.findViewById(R.id.activity_lin).getVisibility());
        click((ListView) main.findViewById(R.id.promote_listview), 0);
        MRTHActivity deals = opens(main, MRTHActivity.class, "home/home_v14/loadPromote");
        Loopers.idleMainUntil(() -> "1/2".equals(shown(deals, R.id.page)), 10000);
        // With no upcoming deal, the tab for upcoming deals is hidden.
        assertEquals(View.GONE, deals.findViewById(R.id.latestary).getVisibility());
        Loopers.idleMainFor(1200);
        assertEquals("…", shown(deals, R.id.shi));
        assertEquals(View.VISIBLE, deals.findViewById(R.id.everday).getVisibility());
    }

    @Test
    public void dealCardsShowAllRowsCountdownsStopAtZeroAndEachReminderShowsItsOwnTime() throws Exception {
        long eight = java.time.LocalDate.now().plusDays(1).atTime(20, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
        // Home is built on the default seed first; the pull below reloads it with the changed
        // deals.
        MainActivity main = home().get();
        seed(s -> {
            JSONArray deals = s.getJSONArray("deals");
            // Today's first deal ends eight seconds from now.
            deals.getJSONObject(0).put("end_date_offset", 8);
            deals.getJSONObject(2).put("start_date_offset", eight - System.currentTimeMillis() / 1000 + 1);
            // A copy of the upcoming deal for goods 101 starts an hour after the other, at 21:00,
            // so the two reminders must differ.
            deals.put(new JSONObject(deals.getJSONObject(2).toString()).put("goods_id", "101").put("start_date_offset", eight + 3600 - System.currentTimeMillis() / 1000 + 1));
        });
        ListView homeDeals = main.findViewById(R.id.promote_listview);
        pull(main, main.findViewById(R.id.content_view), 400);               // now the first deal ends in 8 s
        // Waits until the home countdown is under ten seconds, which shows the refreshed deals
        // arrived.
        Loopers.idleMainUntil(() -> text(homeDeals.getChildAt(0), R.id.time).startsWith("00:00:0"), 10000);
        click(homeDeals, 0);
        MRTHActivity deals = opens(main, MRTHActivity.class, "home/home_v14/loadPromote");
        Loopers.idleMainUntil(() -> "1/2".equals(shown(deals, R.id.page)), 10000);
        AdapterView<?> today = deals.findViewById(R.id.fancyCoverFlow);
        View buttons = (View) find(today.getSelectedView(), "马上抢").getParent();
        // The card's button row must have height and fit inside the card, so no row is clipped.
        assertTrue(buttons.getHeight() > 0 && buttons.getBottom() <= today.getSelectedView().getHeight());
        // The wait is up to 15 s, enough for an eight-second deal to run out.
        Loopers.idleMainUntil(() -> "00:00:00".equals(shown(deals, R.id.shi) + ":" + shown(deals, R.id.fen) + ":" + shown(deals, R.id.miao)), 15000);
        Loopers.idleMainFor(2500);                                           // the deal has ended: both countdowns stay at zero
        assertEquals("00:00:00", shown(deals, R.id.shi) + ":" + shown(deals, R.id.fen) + ":" + shown(deals, R.id.miao));
        assertEquals("00:00:00", text(homeDeals.getChildAt(0), R.id.time));

        deals.findViewById(R.id.latestary).performClick();
        Loopers.idleMainFor(300);
        AdapterView<?> soon = deals.findViewById(R.id.fancyCoverFlow);
        buttons = (View) find(soon.getSelectedView(), "设置通知时间").getParent();
        assertTrue(buttons.getHeight() > 0 && buttons.getBottom() <= soon.getSelectedView().getHeight());
        find(soon.getSelectedView(), "设置通知时间").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView when = popup.getContentView().findViewById(R.id.time);
        // The reminder time defaults to the deal's own start time.
        assertTrue(when.getText().toString().endsWith(" 20:00"));
        popup.getContentView().findViewById(R.id.no).performClick();
        // The second upcoming card reuses the same popup view, which must now show that deal's
        // start, 21:00.
        soon.setSelection(1);
        Loopers.idleMainFor(100);
        find(soon.getSelectedView(), "设置通知时间").performClick();
        assertTrue(when.getText().toString(), when.getText().toString().endsWith(" 21:00"));
    }

    @Test
    public void dealsStopLoadingWhenARequestFails() throws Exception {
        // a deal of goods that are gone: the backend answers its list with an error
        seed(s -> s.getJSONArray("deals").put(new JSONObject(s.getJSONArray("deals").getJSONObject(2).toString()).put("goods_id", "999")));
        // Built without an intent, so it loads both deal lists at once.
        MRTHActivity deals = Robolectric.buildActivity(MRTHActivity.class).setup().get();   // the upcoming deals fail
        Loopers.idleMainUntil(() -> ShadowToast.showedToast("网络状态不好"), 10000);
        Loopers.idleMainFor(300);
        // The latest dialog must be closed after the failure, and today's deals still show.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1/2", shown(deals, R.id.page));                 // today's deals show
        // seed() reads the base file again, so the failing upcoming deal is gone and only today's
        // list fails now.
        seed(s -> s.getJSONArray("deals").getJSONObject(0).put("goods_id", "999"));
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildActivity(MRTHActivity.class).setup();        // today's deals fail
        // Waits for any new toast from the failing request.
        Loopers.idleMainUntil(() -> ShadowToast.shownToastCount() > toasts, 10000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRecreatedHomeShowsEachTabOnce() {
        ActivityController<MainActivity> controller = home();
        // Opening the "me" tab means two tab fragments exist before recreation.
        tab(controller.get(), R.id.me_lin);
        controller.recreate();                                               // e.g. a rotation: the restored tabs are reused
        Loopers.idleMainFor(300);
        assertTrue(shownTab(controller.get()) instanceof IndexFragment);
        // Only the two tabs opened before are restored, with no duplicates added.
        assertEquals(2, controller.get().getFragmentManager().getFragments().size());
    }

    @Test
    public void dealsAnsweredWhileTheScreenIsAwayShowOnReturn() {
        ActivityController<MRTHActivity> c = Robolectric.buildActivity(MRTHActivity.class).setup();
        c.pause().stop();                                                    // the user leaves before the answers come
        // State is saved after stop, as when the system may kill the hidden screen.
        c.saveInstanceState(new android.os.Bundle());
        // Both deals requests are answered while the screen is stopped, and the extra idle lets
        // the answers be handled.
        Loopers.idleMainUntil(() -> served("loadPromote") == 2, 10000);
        Loopers.idleMainFor(1000);
        // On return the screen must show the answers that came in while it was away.
        c.restart().start().resume();
        Loopers.idleMainFor(300);
        assertEquals("1/2", shown(c.get(), R.id.page));
    }
}
