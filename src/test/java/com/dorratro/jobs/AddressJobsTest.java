/*
 * Walks one signed-in member through delivery addresses as a single Robolectric test, from the
 * loading screen to the Me tab's address book, where it adds, edits, re-defaults and deletes
 * addresses and checks the toast and list rows after each server round trip. It then puts one line
 * on the application's shipping list, opens the order confirmation screen, and chooses another
 * address through the book opened for a result. It ends by ending the backend sessions, so the
 * book's reload is refused. Each step relies on the row order and names left by the step before
 * it, so steps cannot be reordered freely.
 */
package com.dorratro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.android.XSF.quwan.R;
import com.dorratro.activity.AddAddressActivity;
import com.dorratro.activity.AddressActivity;
import com.dorratro.activity.ConfirmedOrderActivity;
import com.dorratro.activity.LoadingActivity;
import com.dorratro.activity.MainActivity;
import com.dorratro.activity.UpdateAddressActivity;
import com.dorratro.application.Myapplication;
import com.dorratro.backend.Backend;
import com.dorratro.model.index.Shopping;
import com.dorratro.testsupport.Loopers;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J38: delivery addresses from the Me tab (add with the region picker, edit, default, delete) and at checkout. */
public class AddressJobsTest extends MemberSteps {

    @Test
    public void j38_addEditMakeDefaultAndDeleteAddressesAndCheckoutPicksOne() {
        signIn();
        LoadingActivity loading = launch(LoadingActivity.class, null).get();
        Loopers.idleMainUntil(loading::isFinishing, 10000);                 // the start fetches the region lists
        MainActivity main = next(loading, MainActivity.class, "home/home_v15/index");
        clickAndWait(main.findViewById(R.id.me_lin), "user/homepage/index");
        main.findViewById(R.id.index_address_lin).performClick();
        // The request count is read before the screen opens and handed to answered, which ties
        // that check to a get_all_address made after this point.
        int before = served("order/address/get_all_address");
        ActivityController<AddressActivity> book = nextController(main, AddressActivity.class);
        answered("order/address/get_all_address", before);
        ListView list = book.get().findViewById(R.id.listview);
        // The book starts with two addresses, so the add footer sits at adapter position 2.
        assertEquals(List.of("张三", "李四"), column(list, R.id.name));

        list.getAdapter().getView(2, null, list).findViewById(R.id.address).performClick();   // footer 新增地址
        AddAddressActivity add = next(book.get(), AddAddressActivity.class);
        add.findViewById(R.id.baochun).performClick();
        // The name is checked before the phone, so an empty form reports the missing receiver
        // first.
        assertEquals("请填写收货人", ShadowToast.getTextOfLatestToast());
        type(add, R.id.name, "王五");
        // Ten digits: this is rejected by the add screen's own check, before anything is sent.
        type(add, R.id.phone, "1380000000");
        add.findViewById(R.id.baochun).performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.phone, "13800000005");
        pickRegion(add, 1, 1, 0);                                           // 广东's second city: its own district
        assertEquals("广东深圳市南山区", text(add.findViewById(R.id.privince)));
        type(add, R.id.address, "中关村3号");
        // Only a complete form reaches add_address; the screen then toasts and finishes itself.
        clickAndWait(add.findViewById(R.id.baochun), "order/address/add_address");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        backTo(book, "order/address/get_all_address");
        // The new address is listed first, which pushes 张三 and 李四 to rows 1 and 2.
        assertEquals(List.of("王五", "张三", "李四"), column(list, R.id.name));
        assertEquals("广东深圳市南山区中关村3号", text(row(list, 0).findViewById(R.id.address)));   // the stand-in names the stored ids
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.checkbox)).isChecked());   // a new address is the default

        row(list, 2).findViewById(R.id.edit).performClick();                // 李四
        UpdateAddressActivity edit = next(book.get(), UpdateAddressActivity.class);
        type(edit, R.id.phone, "1380000000");
        edit.findViewById(R.id.baochun).performClick();
        // The edit screen words its local length check differently from the add screen.
        assertEquals("手机号为11位", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.phone, "23800000003");                              // eleven digits, yet no mobile number
        type(edit, R.id.address, "科技园9号");
        pickRegion(edit, 2, 0, 0);                                          // moved to 浙江
        assertEquals("浙江杭州市西湖区", text(edit.findViewById(R.id.privince)));
        clickAndWait(edit.findViewById(R.id.baochun), "order/address/update_address");
        // This toast comes after the update_address round trip, so the number was refused there
        // and the screen stays open for another try.
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        type(edit, R.id.phone, "13800000003");
        clickAndWait(edit.findViewById(R.id.baochun), "order/address/update_address");
        assertTrue(edit.isFinishing());
        backTo(book, "order/address/get_all_address");
        assertEquals("浙江杭州市西湖区科技园9号", text(row(list, 2).findViewById(R.id.address)));

        clickAndWait(row(list, 1).findViewById(R.id.checkbox), "order/address/update_address");   // 张三 becomes the default
        // After the change exactly one checkbox is set, so 王五 lost its default.
        assertEquals(List.of(false, true, false), checked(list));
        row(list, 0).findViewById(R.id.delete).performClick();              // 王五
        // Delete asks first; only the dialog's positive button sends del_address.
        clickAndWait(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE), "order/address/del_address");
        assertEquals("地址已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("张三", "李四"), column(list, R.id.name));

        Shopping line = new Shopping();                                     // checkout of the night light, as the cart hands it on
        line.setGoods_id("104");
        ((Myapplication) main.getApplication()).getShippinglist().add(line);
        ConfirmedOrderActivity order = launch(ConfirmedOrderActivity.class, null).get();
        // The order screen starts out on the default address, 张三 since the step above.
        Loopers.idleMainUntil(() -> text(order.findViewById(R.id.name2)).equals("张三"), 10000);
        order.findViewById(R.id.address2).performClick();
        // The intent the order screen asked a result for is captured, so the book can be launched
        // with it by hand and its answer fed back below.
        Intent pick = shadowOf(order).getNextStartedActivityForResult().intent;
        before = served("order/address/get_all_address");
        ActivityController<AddressActivity> choose = launch(AddressActivity.class, pick);
        answered("order/address/get_all_address", before);
        ListView rows = choose.get().findViewById(R.id.listview);
        View footer = (View) withText(rows, "+ 新增地址").getParent();
        // The tap lands 5px into the footer row, away from its text, and must not pick an address
        // or close the screen.
        tap(rows, 5, footer.getTop() + 5);                                  // beside 新增地址: no address is chosen
        assertFalse(choose.get().isFinishing());
        tapRow(rows, 1);
        // Robolectric does not route the result by itself, so the book's result code and intent
        // are handed to the order screen directly.
        shadowOf(order).receiveResult(pick, shadowOf(choose.get()).getResultCode(), shadowOf(choose.get()).getResultIntent());
        assertEquals("李四", text(order.findViewById(R.id.name2)));
        assertEquals("浙江杭州市西湖区科技园9号", text(order.findViewById(R.id.address_context)));

        before = served("order/address/get_all_address");
        ActivityController<AddressActivity> plain = launch(AddressActivity.class, null);   // opened with no extras: a row tap does nothing
        answered("order/address/get_all_address", before);
        tapRow(plain.get().findViewById(R.id.listview), 0);
        assertFalse(plain.get().isFinishing());

        Backend.endSessions();                                              // the session ran out: the list is refused
        backTo(book, "order/address/get_all_address");
        assertEquals("网络状态不好", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());                                   // only the footer is left
    }

    /** A finger tap on a view at this point of it. */
    private static void tap(View v, int x, int y) {
        // Down and up carry the same point, relative to v, 50ms apart, so the view takes them as a
        // click rather than a long press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The idle lets the click handlers posted by the up event run before the caller asserts.
        Loopers.idleMainFor(300);
    }

    /** Opens the region picker of an address screen and turns its three wheels to these rows, one after the other. */
    private static void pickRegion(android.app.Activity screen, int... rows) {
        // The region wheels are filled from lists fetched at start-up, so this needs the loading
        // screen to have finished.
        screen.findViewById(R.id.privince).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 3; i++) {
            // The dialog's view holds the province, city and district wheels as children 0, 1 and
            // 2.
            NumberPicker wheel = (NumberPicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(i);
            int old = wheel.getValue();
            wheel.setValue(rows[i]);
            // setValue does not call the change listener, so it is called by hand; it refills the
            // later wheels, which is why they are set in order, e.g. 1, 1, 0 picks the second city
            // of the second province before its first district.
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, rows[i]);
        }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Loopers.idleMainFor(50);
    }

    /**
     * Reads one checkbox per row of items(list), in list order.
     */
    private static List<Boolean> checked(ListView list) {
        List<Boolean> out = new java.util.ArrayList<>();
        for (int i = 0; i < items(list).getCount(); i++) out.add(((CheckBox) row(list, i).findViewById(R.id.checkbox)).isChecked());
        return out;
    }
}
