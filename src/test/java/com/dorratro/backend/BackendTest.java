/*
 * Checks business rules of the Backend over plain HttpURLConnection form posts. setUp starts the
 * Backend, resets its data and logs in once, keeping user_id, token and timestamp. session() puts
 * those session fields in front of a call's own pairs, and post() sends any pairs and parses the
 * reply as a JSON object. The hosts named in the URLs vary between calls, and the expected answers
 * do not depend on them.
 */
package com.dorratro.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The backend stand-in's rules that the jobs rest on: sessions, the guest cart, checkout totals, once-a-day points. */
public class BackendTest {
    private String userId;
    private String token;
    private String timestamp;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Resetting after start means each test begins from the same seeded data, whatever an
        // earlier test changed.
        Backend.reset();
        JSONObject data = post("https://api.shop.example/user/login/", "username", "test@shop.example", "password", "test1234",
                "uuid", "install-1", "from", "Android").getJSONObject("data");
        userId = data.getString("user_id");
        token = data.getString("token");
        timestamp = data.getString("timestamp");
    }

    @Test
    public void callsMustCarryTheSessionOfTheLogin() throws Exception {
        assertEquals("0", me(token, timestamp).getString("error"));
        // Altering either the token or the timestamp breaks the session with the same error code.
        assertEquals("100", me(token + "x", timestamp).getString("error"));
        assertEquals("100", me(token, "1").getString("error"));
        assertEquals("用户名或密码错误", post("http://api.mall.example/user/login/", "username", "test@shop.example",
                "password", "wrong1", "uuid", "", "from", "Android").getString("message"));
    }

    @Test
    public void guestCartJoinsTheUserCartAtLogin() throws Exception {
        // Added with empty session fields, so the unit belongs to the cart of uuid install-2.
        post("http://api.shop.example/flow/flow_v15/index", "act", "add_to_cart", "buy_number", "1", "goods_id", "105",
                "user_id", "", "token", "", "timestamp", "", "uuid", "install-2");
        // Logging in with that same uuid moves the guest's unit into the user's cart. The count
        // below is asked with a third uuid, so it can only come from the session's cart.
        post("http://api.shop.example/user/login/", "username", "test@shop.example", "password", "test1234", "uuid", "install-2");
        // seed cart: 1 + 2 units; the guest's one unit joins them
        assertEquals("4", session("https://api.cart.example/flow/flow_v15/index", "act", "cart_goods_count", "uuid", "install-3")
                .getJSONObject("data").getString("cart_goods_number"));
    }

    @Test
    public void checkoutAppliesPromotionCouponAndShippingThreshold() throws Exception {
        buyNow("103");
        JSONObject count = session("http://api.shop.example/flow/flowcheckout_v15/cart_count", "goods_arr[]", "103")
                .getJSONObject("data").getJSONObject("goods_count");
        // 129.00 minus the 10.00 reduction gives the 119.00 checked below.
        assertEquals("129.00", count.getString("total_price"));
        assertEquals("10.00", count.getString("goods_reduce"));          // 满99减10 on home goods
        assertEquals("0.00", count.getString("shipping_fee"));           // 119 is over the free-shipping 99
        assertEquals("119.00", count.getString("goods_total_price"));
        assertEquals("500", count.getString("integral"));                // all 500 points, under half the order
        assertEquals("5.00", count.getString("integral_discount"));

        // Adds the coupon code to the account; its bonus_id is then looked up among the coupons
        // usable for goods 103.
        assertEquals("0", session("http://api.shopping.example/activity/activity/add_bonus", "bonus_sn", "SAVE2024").getString("error"));
        JSONArray coupons = session("http://api.shopping.example/activity/activity/get_available_bonus", "goods_arr[]", "103",
                "page", "1", "pagesize", "10").getJSONArray("data");
        String bonusId = "";
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("bonus_sn").equals("SAVE2024")) bonusId = coupons.getJSONObject(i).getString("bonus_id");
        }
        String order = "http://api.shop.example/flow/flowcheckout_v15/create_order";
        // goods_arr is the checkout goods_list JSON from a fresh buyNow. No points field is sent,
        // so the expected 109.00 holds no point discount.
        JSONObject created = session(order, "addressid", "701", "goods_arr", buyNow("103"), "bonus_id", bonusId, "pay_id", "online");
        // 129 - 10 - 20 = 99 is not over the threshold: shipping 10 comes back
        assertEquals("109.00", created.getJSONObject("data").getString("order_amount"));
        // A second order with the same bonus_id is refused with this message, so a coupon serves
        // one order.
        assertEquals("优惠券不可用", session(order, "addressid", "701", "goods_arr", buyNow("103"), "bonus_id", bonusId,
                "pay_id", "online").getString("message"));
    }

    /** Buy now, then the checkout's goods list as the app echoes it to create_order. */
    private String buyNow(String goodsId) throws Exception {
        // Always bought with uuid install-1, the uuid setUp logged in with.
        session("http://api.shop.example/flow/flow_v15/right_buy", "goods_id", goodsId, "buy_number", "1", "uuid", "install-1");
        return session("http://api.shop.example/flow/flowcheckout_v15/cart_count", "goods_arr[]", goodsId)
                .getJSONObject("data").getJSONArray("goods_list").toString();
    }

    @Test
    public void launchAndSharePointsComeOncePerDay() throws Exception {
        assertEquals("10", session("http://api.store.example/home/home_v15/index").getJSONObject("data").getString("integral"));
        assertEquals("0", session("http://api.store.example/home/home_v15/index").getJSONObject("data").getString("integral"));
        assertEquals("0", session("http://api.shop.example/integral/integral/integral_change", "type", "13").getString("error"));
        // The same change asked again is refused, so type 13 counts once.
        assertTrue(!"0".equals(session("http://api.funshop.example/integral/integral/integral_change", "type", "13").getString("error")));
        // 500 points at the start plus 10 for the first home call makes 510, so the one accepted
        // type 13 change added 10.
        assertEquals("520", me(token, timestamp).getJSONObject("data").getString("integral_count"));
    }

    private JSONObject me(String token, String timestamp) throws Exception {
        // token and timestamp are parameters so tests can send altered ones; user_id always comes
        // from setUp.
        return post("https://api.shop.example/user/homepage/index", "user_id", userId, "token", token, "timestamp", timestamp, "from", "Android");
    }

    private JSONObject session(String url, String... kv) throws Exception {
        // Eight slots for the four session pairs, then the caller's pairs; kv must hold an even
        // count.
        String[] all = new String[kv.length + 8];
        System.arraycopy(new String[] {"user_id", userId, "token", token, "timestamp", timestamp, "from", "Android"}, 0, all, 0, 8);
        System.arraycopy(kv, 0, all, 8, kv.length);
        return post(url, all);
    }

    private static JSONObject post(String url, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // URLEncoder turns spaces into '+' and encodes other text as UTF-8 percent escapes; an
            // odd number of arguments throws ArrayIndexOutOfBoundsException on the last key.
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // getInputStream throws IOException on an HTTP error status, failing the test before any
        // JSON is read.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bytes);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
