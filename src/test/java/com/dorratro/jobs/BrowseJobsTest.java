/*
 * Tests the browsing screens by opening each activity directly with Robolectric, letting the main
 * looper run until the backend's replies show in the views, then tapping and asserting the views,
 * the intents passed on and the requests sent. Navigation is checked through follow, which takes
 * the intent the previous screen started and opens that screen with it, not through a real back
 * stack. Requests are read back from Backend.requests by sent, which turns each recorded body into
 * a field map so tests can compare sort, page and keyword fields, often as a column through
 * column. tapItem, expectOrder and pullUp stand in for a user tapping rows, waiting for a sorted
 * grid and dragging up for the next page.
 */
package com.dorratro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.activity.ClassifyOneActivity;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.activity.MainActivity;
import com.dorratro.activity.SearchActivity;
import com.dorratro.activity.SearchInfoAcitvity;
import com.dorratro.activity.WLGQActivity;
import com.dorratro.activity.XPTJActivity;
import com.dorratro.backend.Backend;
import com.dorratro.fragment.ClassifyFragment;
import com.dorratro.fragment.GoodsFragment1;
import com.dorratro.fragment.GoodsFragment2;
import com.dorratro.fragment.GoodsFragment3;
import com.dorratro.testsupport.AppTest;
import com.dorratro.testsupport.Loopers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Browsing jobs J7–J12: today's 9.9, the 我乐个趣 strip, new arrivals, categories, search, goods detail. */
public class BrowseJobsTest extends AppTest {
    /** As Android does, a receiver registered for CONNECTIVITY_ACTION (MainActivity's) gets the sticky last one at once. */
    @Before
    public void stickyConnectivityBroadcast() {
        // Sent before each test, so the receiver MainActivity registers for connectivity changes
        // gets the sticky broadcast at once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void todaysNinePlateOpensTheDaysGoodsAsVariants() {
        MainActivity main = open(MainActivity.class, null);
        RecyclerView plates = main.findViewById(R.id.id_recyclerview);
        // The plates are filled from a reply, so the test waits until the recycler has bound a
        // child.
        until(() -> plates.getChildCount() > 0);
        plates.getChildAt(0).performClick();                                 // plate "9块9" (type 0)
        GoodsActivity goods = follow(main, GoodsActivity.class);
        assertEquals("1", goods.getIntent().getStringExtra("goodsId"));
        TextView name = goods.findViewById(R.id.name);
        until(() -> name.getText().length() > 0);
        assertEquals("编织数据线 1米", name.getText().toString());
        assertEquals("￥9.90", text(goods, R.id.promote_price));
        AbsListView variants = goods.findViewById(R.id.gridview);
        // The day's 9.9 goods come as two variants in one grid; picking the second swaps the name
        // and price in place.
        assertEquals(2, variants.getAdapter().getCount());
        tapItem(variants, 1);
        assertEquals("小黄鸭钥匙扣", name.getText().toString());
        assertEquals("￥15.00", text(goods, R.id.price));
        // Switching variant sends no second todayNine request: the variants come from the one
        // reply.
        assertEquals(1, sent("zhuanti/zhuanti/todayNine").size());
        goods.findViewById(R.id.lijigoumai).performClick();                  // buy popup: − below 1 stays 1
        View pop = popup().getContentView();
        pop.findViewById(R.id.ruduce).performClick();
        assertEquals("1", ((TextView) pop.findViewById(R.id.num)).getText().toString());
        pop.findViewById(R.id.add).performClick();
        // Two at ￥9.90 makes ￥19.80, so the popup shows the line total, not the unit price.
        assertEquals("￥19.80", ((TextView) pop.findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void wolegequStripOpensTheShowcaseAtTheTappedItem() {
        MainActivity main = open(MainActivity.class, null);
        RecyclerView strip = main.findViewById(R.id.wlgq_recycler);
        until(() -> strip.getChildCount() > 2);
        strip.getChildAt(2).performClick();
        WLGQActivity wlgq = follow(main, WLGQActivity.class);
        // The tapped strip position goes on as wlgq_posion and the showcase scrolls to it, as the
        // visibility check shows.
        assertEquals(2, wlgq.getIntent().getIntExtra("wlgq_posion", -1));
        AbsListView grid = wlgq.findViewById(R.id.content_view);
        until(() -> grid.getAdapter().getCount() == 3);
        assertTrue(grid.getFirstVisiblePosition() <= 2 && 2 <= grid.getLastVisiblePosition());
        tapItem(grid, 2);
        assertEquals("101", follow(wlgq, GoodsActivity.class).getIntent().getStringExtra("goodsId"));
        pullUp(wlgq.findViewById(R.id.refresh));                            // past the last page
        until(() -> sent("zhuanti/zhuanti/wolegequ").size() == 2);
        until(() -> "暂无相关数据".equals(ShadowToast.getTextOfLatestToast()));
        // The grid keeps its three items when the next-page reply is empty; the second request is
        // the one made by the pull.
        assertEquals("1", sent("zhuanti/zhuanti/wolegequ").get(1).get("page"));
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void newArrivalsGridPagesWhenStarted() {
        XPTJActivity xptj = open(XPTJActivity.class, null);
        AbsListView grid = xptj.findViewById(R.id.content_view);
        // Seven goods fill the first page; the pull below finds nothing more and the count stays
        // seven.
        until(() -> grid.getAdapter().getCount() == 7);
        assertEquals("创意夜灯", itemText(grid, 0, R.id.name));                 // newest first
        pullUp(xptj.findViewById(R.id.refresh));
        until(() -> "暂无相关数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", sent("home/home_v12/loadeveryday").get(1).get("page"));
        assertEquals(7, grid.getAdapter().getCount());
        tapItem(grid, 1);
        assertEquals("103", follow(xptj, GoodsActivity.class).getIntent().getStringExtra("goodsId"));
    }

    @Test
    public void categoryTabListsCategoriesAndTheirGoodsReorder() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.classify_lin).performClick();
        ListView cats = fragment(main, ClassifyFragment.class).getView().findViewById(R.id.listview);
        until(() -> cats.getAdapter().getCount() == 5);
        // Full-width spaces indent a subcategory under its parent, so 杯具 sits below 家居 at row 0.
        assertEquals("　　杯具", itemText(cats, 1, android.R.id.text1));
        tapItem(cats, 0);                                                     // 家居, with 杯具 and 灯具
        ClassifyOneActivity one = follow(main, ClassifyOneActivity.class);
        assertEquals("家居", text(one, R.id.name));
        AbsListView grid = one.findViewById(R.id.content_view);
        expectOrder(grid, "创意夜灯", "木纹台灯", "小黄鸭马克杯 黄色");            // 最新
        one.findViewById(R.id.xiaoliang_re).performClick();
        expectOrder(grid, "小黄鸭马克杯 黄色", "创意夜灯", "木纹台灯");            // 销量
        one.findViewById(R.id.jiage_re).performClick();
        expectOrder(grid, "创意夜灯", "小黄鸭马克杯 黄色", "木纹台灯");            // 价格 up (a deal makes the lamp 29.90)
        one.findViewById(R.id.jiage_re).performClick();
        expectOrder(grid, "木纹台灯", "小黄鸭马克杯 黄色", "创意夜灯");            // 价格 down
        pullUp(one.findViewById(R.id.refresh));
        until(() -> "暂无相关数据".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> calls = sent("goods/goods_category/index");
        // Six requests: the first carries no sort field, so column gives an empty string for it;
        // the last is the pull-up, which asks for page 1.
        assertEquals("[, 1, 2, 4, 3, 3]", String.valueOf(column(calls, "sort")));
        assertEquals("1", calls.get(5).get("page"));
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void searchResultsSortAndPageAndHistoryOutlivesTheScreen() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.sousuo).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        AbsListView hot = search.findViewById(R.id.gridview);
        until(() -> hot.getAdapter().getCount() == 3);
        SearchInfoAcitvity results = searchFor(search, "小黄鸭");
        AbsListView grid = results.findViewById(R.id.content_view);
        expectOrder(grid, "小黄鸭钥匙扣", "小黄鸭支架", "小黄鸭马克杯 黄色");           // 最新
        results.findViewById(R.id.xiaoliang_re).performClick();
        expectOrder(grid, "小黄鸭马克杯 黄色", "小黄鸭钥匙扣", "小黄鸭支架");           // 销量
        results.findViewById(R.id.jiage_re).performClick();
        expectOrder(grid, "小黄鸭钥匙扣", "小黄鸭支架", "小黄鸭马克杯 黄色");           // 价格 up
        results.findViewById(R.id.jiage_re).performClick();
        expectOrder(grid, "小黄鸭马克杯 黄色", "小黄鸭支架", "小黄鸭钥匙扣");           // 价格 down
        pullUp(results.findViewById(R.id.refresh));
        // The pull makes the fifth search request, after the first search and three sort changes.
        until(() -> sent("search/search/index").size() == 5);
        assertEquals("[2, 1, 4, 3, 3]", String.valueOf(column(sent("search/search/index"), "sort")));
        assertEquals("1", sent("search/search/index").get(4).get("page"));
        assertEquals(3, grid.getAdapter().getCount());
        EditText word = results.findViewById(R.id.like);                    // a new search with Enter pages from its start
        word.setText("台灯");
        word.requestFocus();
        // Enter is sent as a down then an up key event to the results screen, with the word field
        // focused.
        results.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        results.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        until(() -> sent("search/search/index").size() == 6);
        pullUp(results.findViewById(R.id.refresh));
        until(() -> sent("search/search/index").size() == 7);
        // The seventh request is the pull after the new search: it carries the new word, and its
        // page field is 1.
        assertEquals("[台灯, 1]", "[" + sent("search/search/index").get(6).get("keywords") + ", " + sent("search/search/index").get(6).get("page") + "]");

        search = open(SearchActivity.class, null);                          // the next time search opens
        AbsListView hot2 = search.findViewById(R.id.gridview);
        until(() -> hot2.getAdapter().getCount() == 3);
        tapItem(hot2, 1);                                                    // hot word 台灯
        assertEquals("台灯", follow(search, SearchInfoAcitvity.class).getIntent().getStringExtra("searchInfo"));
        search = open(SearchActivity.class, null);
        ListView history = search.findViewById(R.id.listview);
        // History outlives the screen and lists the words in the order they were searched.
        assertEquals("[小黄鸭, 台灯]", String.valueOf(historyOf(history)));
        tapItem(history, 0);                                                 // the header and footer rows around the words
        tapItem(history, history.getCount() - 1);
        // Neither tap started a screen, since tapItem skips rows the adapter disables.
        assertNull(shadowOf(search).getNextStartedActivity());
        tapItem(history, 1);
        assertEquals("小黄鸭", follow(search, SearchInfoAcitvity.class).getIntent().getStringExtra("searchInfo"));
        search = open(SearchActivity.class, null);
        search.findViewById(R.id.clear).performClick();
        assertEquals("[]", String.valueOf(historyOf(search.findViewById(R.id.listview))));
        // A fresh screen still shows no history, so clearing reached what is kept between screens.
        assertEquals("[]", String.valueOf(historyOf(open(SearchActivity.class, null).findViewById(R.id.listview))));
    }

    @Test
    public void unknownOrEmptyWordsShowTheNoGoodsPanelAndAWordIsKeptOnce() {
        // An unknown word, an empty word and the same unknown word again.
        for (String word : new String[] {"飞机", "", "飞机"}) {
            SearchInfoAcitvity results = searchFor(open(SearchActivity.class, null), word);
            until(() -> results.findViewById(R.id.no_shopping).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, results.findViewById(R.id.content_view).getVisibility());
        }
        // All three searches reach the backend, the empty one included.
        assertEquals("[飞机, , 飞机]", String.valueOf(column(sent("search/search/index"), "keywords")));
        // History keeps each word once, the empty word too, so the repeat adds no row.
        assertEquals("[飞机, ]", String.valueOf(historyOf(open(SearchActivity.class, null).findViewById(R.id.listview))));
    }

    @Test
    public void goodsDetailFollowsTheVariantAndShowsItsPopupsAndTabs() {
        MainActivity main = open(MainActivity.class, null);
        ListView feed = main.findViewById(R.id.content_view);
        until(() -> feed.getCount() == 8);                                   // header + the day's 7 new goods
        tapItem(feed, 6);                                                    // the yellow mug
        GoodsActivity goods = follow(main, GoodsActivity.class);
        TextView name = goods.findViewById(R.id.name);
        until(() -> name.getText().length() > 0);
        assertEquals("小黄鸭马克杯 黄色", name.getText().toString());
        assertEquals("￥39.90", text(goods, R.id.promote_price));
        assertEquals("商品评论（1）", text(goods, R.id.goods_comment_text));
        ViewPager pictures = goods.findViewById(R.id.home_billboard);
        // The yellow mug has two pictures; the blue variant below has one, so the pager follows
        // the variant.
        assertEquals(2, pictures.getAdapter().getCount());
        AbsListView variants = goods.findViewById(R.id.gridview);
        assertEquals(View.GONE, goods.findViewById(R.id.xiangou).getVisibility());
        tapItem(variants, 1);                                                 // the blue one: sold out, own price and limit
        assertEquals("小黄鸭马克杯 蓝色", name.getText().toString());
        assertEquals("￥35.90", text(goods, R.id.promote_price));
        assertEquals("限购1个", text(goods, R.id.xiangou));
        assertEquals(1, pictures.getAdapter().getCount());
        assertEquals(View.VISIBLE, goods.findViewById(R.id.souqing).getVisibility());
        // A sold-out variant shows the 售罄 mark in place of the buy button.
        assertEquals(View.GONE, goods.findViewById(R.id.lijigoumai).getVisibility());
        tapItem(variants, 0);
        assertEquals(View.VISIBLE, goods.findViewById(R.id.lijigoumai).getVisibility());

        goods.findViewById(R.id.lijigoumai).performClick();                  // buy popup, then 参数 popup
        tapItem(popup().getContentView().findViewById(R.id.gridview), 1);    // a sold-out variant can't be picked
        assertEquals("小黄鸭马克杯 黄色", ((TextView) popup().getContentView().findViewById(R.id.name)).getText().toString());
        popup().dismiss();
        goods.findViewById(R.id.canping).performClick();
        ListView attrs = popup().getContentView().findViewById(R.id.listview);
        assertEquals("陶瓷", itemText(attrs, 0, R.id.content));
        popup().dismiss();
        goods.findViewById(R.id.lijigoumai).performClick();
        // With the picker back on the yellow variant, one item costs ￥39.90.
        assertEquals("￥39.90", ((TextView) popup().getContentView().findViewById(R.id.price)).getText().toString());
        popup().dismiss();

        goods.findViewById(R.id.detail2).performClick();
        View tab = fragment(goods, GoodsFragment2.class).getView();
        ListView comments = tab.findViewById(R.id.list);
        until(() -> comments.getCount() == 2);                               // header + the one comment
        assertEquals("杯子很可爱，容量刚好。", itemText(comments, 1, R.id.content));
        pullUp(tab.findViewById(R.id.refresh));
        until(() -> sent("goods/goods_info/get_link_goods_comment").size() == 2);
        // Pulling up on the comments asks for page 2, one past the page already shown.
        assertEquals("2", sent("goods/goods_info/get_link_goods_comment").get(1).get("page"));
        goods.findViewById(R.id.detail3).performClick();
        assertTrue(fragment(goods, GoodsFragment3.class).isVisible());
        goods.findViewById(R.id.detail2).performClick();                     // back on the comments: from the first page
        until(() -> sent("goods/goods_info/get_link_goods_comment").size() == 3);
        // The third request starts again from page 1.
        assertEquals("1", sent("goods/goods_info/get_link_goods_comment").get(2).get("page"));
        goods.findViewById(R.id.detail1).performClick();
        WebView web = fragment(goods, GoodsFragment1.class).getView().findViewById(R.id.webview);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;        // pictures asked smaller, text and names kept
        assertTrue(html, html.contains("附赠jpg壁纸") && html.contains("/MUG.JPG?imageView2/2/w/"));
    }

    @Test
    public void goodsTheBackendDoesNotKnowKeepTheirButtonsDisabled() {
        // An id the backend has no goods for.
        GoodsActivity goods = open(GoodsActivity.class, new Intent().putExtra("goodsId", "999"));
        until(() -> sent("goods/goods_info").size() == 1);
        // Waits after the reply so any late view updates have run before the checks.
        Loopers.idleMainFor(300);
        assertEquals("", text(goods, R.id.name));
        for (int id : new int[] {R.id.jiarugouwuche, R.id.lijigoumai, R.id.canping, R.id.like, R.id.detail2}) {
            // None of these buttons became clickable, so the screen has no goods for them to act
            // on.
            assertTrue(!goods.findViewById(id).isClickable());
        }
    }

    // ---------------------------------------------------------------- helpers

    private static SearchInfoAcitvity searchFor(SearchActivity search, String word) {
        ((EditText) search.findViewById(R.id.like)).setText(word);
        // The sousuo button sends the word typed into the like field.
        search.findViewById(R.id.sousuo).performClick();
        return follow(search, SearchInfoAcitvity.class);
    }

    private static List<String> historyOf(ListView history) {
        List<String> out = new ArrayList<>();
        // Header and footer rows are skipped, so only the saved words are read.
        for (int i = history.getHeaderViewsCount(); i < history.getCount() - history.getFooterViewsCount(); i++) {
            out.add(itemText(history, i, R.id.text));
        }
        return out;
    }

    private static PopupWindow popup() {
        // Popups are tracked on the application, so this gets the one the last tap opened,
        // whichever screen showed it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start, resume and visible, so its views are laid
        // out and can take taps.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that {@code from} started last, opened with the caller's intent. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails here if the screen started is not the expected class.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    private static void until(BooleanSupplier done) {
        // Waits up to 20 seconds for the condition, running main-looper work in between.
        Loopers.idleMainUntil(done, 20_000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap on a row as the list takes it: a row that the adapter disables (a header, a footer) does nothing. */
    private static void tapItem(AbsListView list, int position) {
        // Children are only the visible rows, so the position is offset by the first visible one;
        // the row at 6 with 0 first visible is child 6.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (list.getAdapter().isEnabled(position)) list.performItemClick(row, position, 0);
        Loopers.idleMainFor(50);
    }

    /**
     * A fresh view from the adapter, so rows off screen can be read too.
     */
    private static String itemText(AbsListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void expectOrder(AbsListView grid, String... names) {
        until(() -> {
            // Waits until the count and every name match in order, as a sort reply can arrive
            // after the click.
            if (grid.getAdapter().getCount() != names.length) return false;
            for (int i = 0; i < names.length; i++) if (!names[i].equals(itemText(grid, i, R.id.name))) return false;
            return true;
        });
    }

    /** The list scrolled to its end, a finger drags up across the refresh layout: it asks for the next page. */
    private static void pullUp(ViewGroup layout) {
        // The list is taken as the refresh layout's first child.
        AbsListView list = (AbsListView) layout.getChildAt(0);
        // Selecting the last row scrolls to the end, and the idle lets that layout pass run, so
        // the drag is taken as a load-more rather than a scroll.
        list.setSelection(list.getCount() - 1);
        Loopers.idleMainFor(100);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The finger moves from y 500 to 100 in two steps, 400px upward, before lifting.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 100, 0));
    }

    private static <F extends Fragment> F fragment(Activity a, Class<F> type) {
        List<F> found = new ArrayList<>();
        until(() -> {
            // Only fragments with a view count, as the tests read views from them; the first match
            // is returned.
            for (Fragment f : a.getFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) found.add(type.cast(f));
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** The form fields of each request to this path, oldest first. */
    private static List<Map<String, String>> sent(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        for (String r : Backend.requests) {
            // The trailing space keeps goods/goods_info from also matching
            // goods/goods_info/get_link_goods_comment.
            if (!r.contains("/" + path + " ")) continue;
            Map<String, String> form = new HashMap<>();
            // The form starts after " body=", six characters, and its fields are split on &.
            for (String kv : r.substring(r.indexOf(" body=") + 6).split("&")) {
                // Split with a limit of 2, so an = inside the value stays in it; a field without =
                // gets an empty value.
                String[] p = kv.split("=", 2);
                form.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length < 2 ? "" : URLDecoder.decode(p[1], StandardCharsets.UTF_8));
            }
            out.add(form);
        }
        return out;
    }

    private static List<String> column(List<Map<String, String>> calls, String key) {
        List<String> out = new ArrayList<>();
        // A call without the key yields an empty string, so every call keeps its place in the
        // column.
        for (Map<String, String> c : calls) out.add(c.getOrDefault(key, ""));
        return out;
    }
}
