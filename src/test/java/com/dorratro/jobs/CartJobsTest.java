package com.dorratro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.activity.MainActivity;
import com.dorratro.activity.ShoppingActivity;
import com.dorratro.backend.Backend;
import com.dorratro.fragment.ShoppingcatFragment;
import com.dorratro.testsupport.AppTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Cart jobs J16 (add to cart from the goods page) and J17 (the cart tab and ShoppingActivity); helpers for CheckoutJobsTest. */
public class CartJobsTest extends AppTest {

    /**
     * Idles the main looper until the condition holds (real time; the machine is shared and slow). Unlike
     * Loopers.idleMainUntil, each 10 ms step runs only the tasks due by its end: Robolectric's vsync advances the
     * clock inside idle(), so a view that asks for layout on every frame could keep idle() from ever returning.
     */
    static void until(BooleanSupplier done) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met within 60 s");
            long end = SystemClock.uptimeMillis() + 10;
            for (int n = 0; n < 1000; n++) {
                long next = looper.getNextScheduledTaskTime().toMillis();
                if (next == 0 || next > end) break;
                looper.runOneTask();
            }
            if (SystemClock.uptimeMillis() < end) ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }

    static int served(String part) {
        int n = 0;
        for (String r : Backend.requests) if (r.contains(part)) n++;
        return n;
    }

    /** Runs the action, then waits until the backend got one more request containing {@code part} and its answer is shown. */
    static void andWait(String part, Runnable action) {
        int before = served(part);
        action.run();
        until(() -> served(part) > before);
        idleFor(500);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) {
        until(() -> text.equals(toast()));
    }

    /** The activity started next (after those already looked at), which must be of this class, created and resumed. */
    static <T extends Activity> ActivityController<T> nextC(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextC(from, type).get();
    }

    /** Hands a finished child's result to the parent that started it for a result. */
    static void handBack(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void confirmDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Every text shown under {@code root}, joined by "|". */
    static String texts(View root) {
        if (!root.isShown()) return "";
        if (root instanceof TextView) return ((TextView) root).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out.toString();
    }

    /** Taps the shown view under {@code root} whose text is {@code label}. */
    static void tapText(View root, String label) {
        if (root.isShown() && root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tapText(((ViewGroup) root).getChildAt(i), label);
        }
    }

    /** Waits until the screen under {@code root} shows this text (texts joined by "|"). */
    static void shows(View root, String part) {
        try {
            until(() -> texts(root).contains(part));
        } catch (AssertionError e) {
            throw new AssertionError("not shown: " + part + " in " + texts(root));
        }
    }

    /** Row {@code i} of the list with id content_view (a cart or an order list). */
    static View row(View root, int i) {
        ListView list = (ListView) root.findViewById(R.id.content_view);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** The cart's select-all box: beside the total in the bottom bar (rows have checkboxes of the same id). */
    static View selectAll(View root) {
        return ((View) root.findViewById(R.id.zonge).getParent().getParent()).findViewById(R.id.checkbox);
    }

    /** A pull-down gesture on a MaterialRefreshLayout. */
    static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float[] ys = {10, 100, 300, 600};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x, ys[i], 0));
        }
    }

    /** A finger on a view at x that moves through these heights (one: a tap; falling: a pull up). */
    static void touch(View view, float x, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x, ys[Math.min(i, ys.length - 1)], 0));
        }
    }

    /** The cart tab's view (the home tab, hidden behind it, has a list of the same id). */
    static View cartTab(MainActivity main) {
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof ShoppingcatFragment) return f.getView();
        }
        throw new AssertionError("no cart tab");
    }

    /** The goods page as a goods tile opens it, once E11 has answered (its buttons become clickable). */
    static GoodsActivity goods(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("goodsId", id);
        GoodsActivity g = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        until(() -> g.findViewById(R.id.jiarugouwuche).isClickable());
        idleFor(300);
        return g;
    }

    /** Taps 加入购物车 and waits for the goods page's cart badge to read {@code badge}. */
    static void addToCart(GoodsActivity g, String badge) {
        g.findViewById(R.id.jiarugouwuche).performClick();
        until(() -> badge.equals(text(g, R.id.shoppingcat_num)));
    }

    /** The app's main screen, as the start-up screens open it. */
    static ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Brings a main screen that was left back to the front (its onResume asks for the cart badge). */
    static void backTo(ActivityController<MainActivity> main) {
        main.pause().stop().restart().start().resume();
    }

    @Test
    public void j16_addToCartFromTheGoodsPageLoggedOutAndIn() {
        ActivityController<MainActivity> main = main();         // logged out: the cart of this install
        GoodsActivity cup = goods("101");
        addToCart(cup, "1");
        ((GridView) cup.findViewById(R.id.gridview)).performItemClick(null, 1, 1);   // the blue one: none left
        assertEquals(View.VISIBLE, cup.findViewById(R.id.souqing).getVisibility());
        assertEquals(View.GONE, cup.findViewById(R.id.jiarugouwuche).getVisibility());
        backTo(main);
        until(() -> "1".equals(text(main.get(), R.id.shoppingcat_num)));

        signIn();                                               // the seed cart holds 3 pieces
        GoodsActivity stand = goods("109");                     // 10 in stock
        until(() -> "3".equals(text(stand, R.id.shoppingcat_num)));
        for (int i = 4; i <= 13; i++) addToCart(stand, "" + i);
        andWait("act=add_to_cart", () -> stand.findViewById(R.id.jiarugouwuche).performClick());
        waitForToast("商品库存不足");
        assertEquals("13", text(stand, R.id.shoppingcat_num));
        backTo(main);
        until(() -> "13".equals(text(main.get(), R.id.shoppingcat_num)));

        stand.findViewById(R.id.shoppingcat).performClick();    // the cart: no more than the stock
        ShoppingActivity cart = next(stand, ShoppingActivity.class);
        until(() -> row(cart.getWindow().getDecorView(), 2) != null);
        View line = row(cart.getWindow().getDecorView(), 2);
        assertEquals("小黄鸭支架|10|只剩10件", text(line, R.id.name) + "|" + text(line, R.id.num) + "|" + text(line, R.id.image_text));
        int plus = served("act=plus");
        line.findViewById(R.id.add).performClick();
        assertEquals("库存不足", toast());
        assertEquals("10", text(line, R.id.num));
        assertEquals(plus, served("act=plus"));
    }

    @Test
    public void aPlusTheServerRefusesIsTakenBackWithItsMessage() {
        signIn();
        main();
        GoodsActivity lamp = goods("103");                      // 限购2个, 8 in stock
        addToCart(lamp, "4");
        lamp.findViewById(R.id.shoppingcat).performClick();
        ShoppingActivity cart = next(lamp, ShoppingActivity.class);
        View screen = cart.getWindow().getDecorView();
        until(() -> row(screen, 2) != null);
        View line = row(screen, 2);
        assertEquals("木纹台灯|￥168.70", text(line, R.id.name) + "|" + text(screen, R.id.zonge));   // 满99减10 taken off
        andWait("act=plus", () -> line.findViewById(R.id.add).performClick());
        assertEquals("2|￥297.70", text(line, R.id.num) + "|" + text(screen, R.id.zonge));          // and still after +
        andWait("act=plus", () -> line.findViewById(R.id.add).performClick());
        waitForToast("限购2件");
        until(() -> "2|￥297.70".equals(text(line, R.id.num) + "|" + text(screen, R.id.zonge)));
    }

    @Test
    public void j17_cartTabEditsRowsAndItsTotalsAndTagsFollowTheCheckedRows() {
        signIn();
        MainActivity main = main().get();
        andWait("act=cart_list", () -> main.findViewById(R.id.shoppingcat_lin).performClick());
        View screen = cartTab(main);
        until(() -> row(screen, 1) != null);
        View lamp = row(screen, 0);                             // 创意夜灯 29.90 ×1 (a live deal), 编织数据线 9.90 ×2
        assertEquals("创意夜灯|1|￥49.70", text(lamp, R.id.name) + "|" + text(lamp, R.id.num) + "|" + text(screen, R.id.zonge));
        lamp.findViewById(R.id.reduce).performClick();          // not below 1: nothing is sent
        assertEquals("1", text(lamp, R.id.num));
        for (int i = 2; i <= 4; i++) andWait("act=plus", () -> lamp.findViewById(R.id.add).performClick());
        assertEquals("4|￥129.40|6", text(lamp, R.id.num) + "|" + text(screen, R.id.zonge) + "|" + text(main, R.id.shoppingcat_num));
        assertTrue(texts(screen), texts(screen).contains("满减|[满减]家居满99减10|"));   // 4 × 29.90 ≥ 99: 10 off
        assertEquals("已经优惠10.0元", text(screen, R.id.zonge_youhui));
        View cable = row(screen, 1);
        for (int i = 3; i <= 6; i++) andWait("act=plus", () -> cable.findViewById(R.id.add).performClick());
        assertTrue(texts(screen), texts(screen).contains("满减|[满减]家居满99减10|赠品|小黄鸭支架×1|"));   // 6 × 9.90 ≥ 50: both rows
        assertEquals("￥169.00", text(screen, R.id.zonge));

        lamp.findViewById(R.id.checkbox).performClick();        // uncheck the lamp: its promotion goes
        idleFor(300);
        assertEquals("￥59.40", text(screen, R.id.zonge));
        assertTrue(!texts(screen).contains("满减") && !((android.widget.CheckBox) selectAll(screen)).isChecked());
        selectAll(screen).performClick();                       // all checked again: the promotion is back
        idleFor(300);
        assertEquals("￥169.00", text(screen, R.id.zonge));
        assertTrue(texts(screen).contains("[满减]家居满99减10"));
        andWait("act=minus", () -> lamp.findViewById(R.id.reduce).performClick());
        assertEquals("￥149.10", text(screen, R.id.zonge));
        assertTrue(!texts(screen).contains("满减"));

        ListView rows = (ListView) screen.findViewById(R.id.content_view);
        andWait("act=cart_list", () -> {                        // the quantities were kept
            pullDown(screen.findViewById(R.id.refresh));
            assertEquals(rows.getAdapter().getCount(), rows.getCount());   // the list knows its rows went (else its next layout throws)
        });
        assertEquals("3", text(row(screen, 0), R.id.num));
        assertEquals("6", text(row(screen, 1), R.id.num));
        andWait("act=cart_list", () -> {
            row(screen, 1).findViewById(R.id.delete).performClick();
            confirmDialog();
        });
        assertEquals("删除成功", toast());
        until(() -> "3".equals(text(main, R.id.shoppingcat_num)));
        andWait("act=cart_list", () -> {
            row(screen, 0).findViewById(R.id.delete).performClick();
            confirmDialog();
        });
        until(() -> screen.findViewById(R.id.no_shopping).getVisibility() == View.VISIBLE);
        assertEquals(6, ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount());   // suggested goods
    }

    @After
    public void seedBack() {
        System.clearProperty("backend.seed");
    }

    @Test
    public void theCartAfterARefreshAndADeleteAndPromotionsOfOtherGoods() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        seed.put("cart", new JSONArray("[{rec_id:'901',owner:'u1',kind:'cart',goods_id:'102',goods_number:1},"
                + "{rec_id:'902',owner:'u1',kind:'cart',goods_id:'103',goods_number:1}]"));   // the blue mug: none left
        seed.getJSONArray("promotions").put(new JSONObject("{act_id:'3',act_type:'reduce',act_name:'[满减]新品满10减5',"
                + "min_amount:'10.00',max_amount:'0.00',reduce:'5.00',goods_ids:['1030']}"));   // not the lamp (103)
        File file = new File("target/cart-jobs-seed.json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.seed", file.getPath());
        Backend.reset();
        signIn();
        ShoppingActivity cart = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        View screen = cart.getWindow().getDecorView();
        until(() -> row(screen, 1) != null);
        ListView rows = (ListView) screen.findViewById(R.id.content_view);
        View mug = row(screen, 0);
        assertEquals("无货", text(mug, R.id.image_text));
        View reused = rows.getAdapter().getView(1, mug, rows);  // its row recycled for the lamp, 8 in stock
        assertEquals("只剩8件|" + View.GONE, text(reused, R.id.image_text) + "|" + reused.findViewById(R.id.mengban).getVisibility());
        andWait("act=cart_list", () -> {
            pullDown(screen.findViewById(R.id.refresh));
            assertEquals(rows.getAdapter().getCount(), rows.getCount());
        });
        andWait("act=cart_list", () -> {
            row(screen, 0).findViewById(R.id.delete).performClick();
            confirmDialog();
        });
        shows(screen, "只剩8件|木纹台灯|");
        assertTrue(texts(screen), texts(screen).contains("|删除|满减|[满减]家居满99减10|全选|"));   // the tags are back after the reload, just those of the lamp
        selectAll(screen).performClick();
        idleFor(300);
        selectAll(screen).performClick();
        idleFor(300);
        assertEquals("￥119.00", text(screen, R.id.zonge));     // 10 off, not 15: 1030 is not 103

        MainActivity main = main().get();                       // the cart tab likewise
        andWait("act=cart_list", () -> main.findViewById(R.id.shoppingcat_lin).performClick());
        View tab = cartTab(main);
        shows(tab, "只剩8件|木纹台灯|");
        idleFor(300);
        assertTrue(texts(tab), texts(tab).endsWith("满减|[满减]家居满99减10|"));
        selectAll(tab).performClick();
        idleFor(300);
        selectAll(tab).performClick();
        idleFor(300);
        assertEquals("￥119.00", text(tab, R.id.zonge));
    }
}
