package com.dorratro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.android.XSF.quwan.R;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.activity.MainActivity;
import com.dorratro.backend.Backend;
import com.dorratro.testsupport.AppTest;
import com.dorratro.testsupport.Loopers;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps shared by the member, address and reward job tests: opening screens as the app does, waiting for answers. */
abstract class MemberSteps extends AppTest {

    /** As Android does, a receiver registered for CONNECTIVITY_ACTION (MainActivity's) gets the sticky last one at once. */
    @Before
    public void stickyConnectivityBroadcast() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Every screen a test opened; they are closed after it, so that timers they leave (IndexFragment's) touch no window. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).destroy();
        opened.clear();
    }

    /** Opens a screen with this intent (null: none) and takes it to resumed, as Android does. */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen;
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the app on its home tab and waits for the home page (E01). */
    static ActivityController<MainActivity> home() {
        int before = served("home/home_v15/index");
        ActivityController<MainActivity> main = launch(MainActivity.class, null);
        answered("home/home_v15/index", before);
        return main;
    }

    /** Opens the app and switches to the Me tab (E46). */
    static ActivityController<MainActivity> meTab() {
        ActivityController<MainActivity> main = home();
        clickAndWait(main.get().findViewById(R.id.me_lin), "user/homepage/index");
        return main;
    }

    /** Brings a screen back to the front after the ones above it closed, and waits for what it asks on resuming. */
    static void backTo(ActivityController<?> screen, String path) {
        int before = served(path);
        screen.pause().stop().restart().start().resume();
        answered(path, before);
    }

    static int served(String path) {
        int n = 0;
        for (String r : Backend.requests) if (r.contains(path)) n++;
        return n;
    }

    /** The last request on this path, as the backend logged it. */
    static String last(String path) {
        String found = null;
        for (String r : Backend.requests) if (r.contains(path)) found = r;
        return found;
    }

    static void answered(String path, int before) {
        Loopers.idleMainUntil(() -> served(path) > before, 10000);
        Loopers.idleMainFor(300);
    }

    static void clickAndWait(View v, String path) {
        int before = served(path);
        v.performClick();
        answered(path, before);
    }

    /** The activity that was started last, which must be of this class, set up as Android would. */
    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    /** The same, once the request on this path that the new screen sends has been answered. */
    static <T extends Activity> T next(Activity from, Class<T> type, String path) {
        int before = served(path);
        T a = next(from, type);
        answered(path, before);
        return a;
    }

    /** The class of the screen that was started last. */
    static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** A screen opened as its caller opens it (no extras), once the request on this path is answered. */
    static <T extends Activity> T open(Class<T> type, String path) {
        int before = served(path);
        T a = launch(type, null).get();
        answered(path, before);
        return a;
    }

    /** A goods page opened with this intent, once its goods (E11) are shown. */
    static GoodsActivity goods(Intent intent) {
        GoodsActivity goods = launch(GoodsActivity.class, intent).get();
        Loopers.idleMainUntil(() -> text(goods.findViewById(R.id.name)).length() > 0, 20000);
        return goods;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Picks a platform (1 = 微信) on the share board that the screen just opened, and waits for the points answer (E71). */
    static void shareTo(int platform) {
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no share board", board);
        int before = served("integral/integral/integral_change");
        shadowOf(board).clickOnItem(platform);
        answered("integral/integral/integral_change", before);
    }

    /** The adapter of a list's own items (without its header and footer views). */
    static Adapter items(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row view that a list's adapter makes for its item i. */
    static View row(AdapterView<?> list, int i) {
        return items(list).getView(i, null, list);
    }

    /** Taps item i of a list, as the user taps its row; returns the row. */
    static View tapRow(AdapterView<?> list, int i) {
        View row = row(list, i);
        list.performItemClick(row, i + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0), 0);
        return row;
    }

    /** The first view under root whose text is this. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(text(root))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the home page's plate with this name (IndexPlateRAdapter). */
    static void plate(MainActivity main, String name) {
        tapRecyclerItem(main.findViewById(R.id.id_recyclerview), name);
    }

    /** Taps the item of a horizontal strip that shows this text, bound as the strip binds it. */
    static void tapRecyclerItem(RecyclerView strip, String name) {
        RecyclerView.Adapter adapter = strip.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (withText(holder.itemView, name) != null) {
                holder.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }

    /** The resource a view's background was made from. */
    static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** The value of one form field of a logged request. */
    static String param(String request, String name) {
        for (String pair : request.substring(request.indexOf("body=") + 5).split("&")) {
            if (pair.startsWith(name + "=")) return java.net.URLDecoder.decode(pair.substring(name.length() + 1), java.nio.charset.StandardCharsets.UTF_8);
        }
        return null;
    }

    /** The texts of this view id in every row of a list. */
    static List<String> column(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items(list).getCount(); i++) out.add(text(row(list, i).findViewById(id)));
        return out;
    }
}
