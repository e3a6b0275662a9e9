/*
 * Stand-in for the app's backend: cart (guest cart by install id), buy now, checkout totals, order creation, buy again,
 * and the billing stand-in (answers unpaid unless a test sets Backend.billingPaid).
 */
package com.dorratro.backend;

import static com.dorratro.backend.Backend.db;
import static com.dorratro.backend.Backend.fail;
import static com.dorratro.backend.Backend.has;
import static com.dorratro.backend.Backend.money;
import static com.dorratro.backend.Backend.now;
import static com.dorratro.backend.Backend.num;
import static com.dorratro.backend.Backend.o;
import static com.dorratro.backend.Backend.ok;
import static com.dorratro.backend.Backend.page;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Shop {
    private Shop() {}

    static void routes(Map<String, Backend.Handler> r) {
        r.put("flow/flow_v15/index", Shop::cart);
        r.put("flow/flow_v15/right_buy", q -> {
            String owner = "u" + q.need().optString("user_id");
            JSONObject g = Catalog.goods(q.p("goods_id"));
            if (g == null) throw fail("商品不存在");
            int n = Math.max(1, q.num("buy_number", 1));
            checkQty(g, n);
            JSONObject line = line(owner, "buy", q.p("goods_id"));
            if (line == null) line = db.add("cart", "rec_id", o("owner", owner, "kind", "buy", "goods_id", q.p("goods_id")));
            line.put("goods_number", n);
            return ok(o("rec_id", line.optString("rec_id")));
        });
        r.put("flow/flowcheckout_v15/cart_count", Shop::confirm);
        r.put("flow/flowcheckout_v15/create_order", Shop::createOrder);
        r.put("flow/flow/buy_again", q -> {
            JSONObject u = q.need();
            int added = 0;
            for (JSONObject l : Orders.lines(Orders.order(u, q.p("order_id")))) {
                JSONObject g = Catalog.goods(l.optString("goods_id"));
                if (l.optString("is_gift").equals("1") || g == null) continue;
                JSONObject line = line("u" + u.optString("user_id"), "cart", g.optString("goods_id"));
                int have = line == null ? 0 : line.optInt("goods_number");
                int want = Math.min(have + l.optInt("goods_number"), g.optInt("stock"));
                if (want <= have) continue;
                if (line == null) line = db.add("cart", "rec_id", o("owner", "u" + u.optString("user_id"), "kind", "cart", "goods_id", g.optString("goods_id")));
                line.put("goods_number", want);
                added++;
            }
            if (added == 0) throw fail("商品库存不足");
            return ok(new JSONObject());
        });
        r.put("flow/flowcheckout/goPay", q -> {
            JSONObject ord = Orders.order(q.need(), q.p("order_id"));
            return ok(o("order_id", ord.optString("order_id"), "order_sn", ord.optString("order_sn"),
                    "order_amount", ord.optString("order_amount"), "pay_status", ord.optString("status").equals("unpaid") ? "0" : "1"));
        });
        r.put("payment/payment/index", q -> {
            JSONObject ord = Orders.order(q.need(), q.p("order_id"));
            if (!ord.optString("status").equals("unpaid")) throw fail("该订单无需支付");
            if (!Backend.billingPaid.get()) throw fail("支付未完成");
            ord.put("status", "unshipped").put("pay_time", now());
            return ok("支付成功", o("order_id", ord.optString("order_id"), "order_sn", ord.optString("order_sn"),
                    "order_amount", ord.optString("order_amount"), "pay_status", "1"));
        });
    }

    // ---------------------------------------------------------------- cart

    /** The cart belongs to the signed-in user, else to the install (uuid): the guest cart. */
    static String owner(Backend.Req q) {
        JSONObject u = q.user();
        if (u != null) return "u" + u.optString("user_id");
        if (q.p("uuid").isEmpty()) throw new Backend.Fail("100", "请先登录");
        return "g" + q.p("uuid");
    }

    static List<JSONObject> lines(String owner, String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : db.where("cart", "owner", owner)) if (l.optString("kind").equals(kind)) out.add(l);
        return out;
    }

    static JSONObject line(String owner, String kind, String goodsId) {
        return find(lines(owner, kind), goodsId);
    }

    static JSONObject find(List<JSONObject> lines, String goodsId) {
        for (JSONObject l : lines) if (l.optString("goods_id").equals(goodsId) && !l.optString("is_gift").equals("1")) return l;
        return null;
    }

    private static void checkQty(JSONObject g, int qty) {
        if (qty > g.optInt("stock")) throw fail("商品库存不足");
        int limit = g.optInt("goods_limit");
        if (limit > 0 && qty > limit) throw fail("限购" + limit + "件");
    }

    private static JSONObject cart(Backend.Req q) throws JSONException {
        String owner = owner(q);
        String act = q.p("act");
        if (act.equals("cart_goods_count")) return ok(o("cart_goods_number", String.valueOf(count(owner))));
        if (act.equals("cart_list")) {
            db.rows("cart").removeAll(lines(owner, "buy"));      // back in the cart: a pending "buy now" is dropped
            List<JSONObject> lines = lines(owner, "cart");
            if (lines.isEmpty()) {
                List<JSONObject> hot = Catalog.listed();
                hot.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("sales")).reversed());
                return ok("购物车还是空的哦", o("list", new JSONArray(Catalog.briefs(page(hot, 0, 0, 6), q.user()))));
            }
            return ok(cartList(lines));
        }
        JSONObject g = Catalog.goods(q.p("goods_id"));
        if (g == null) throw fail("商品不存在");
        JSONObject line = line(owner, "cart", q.p("goods_id"));
        if (act.equals("add_to_cart")) {
            int qty = (line == null ? 0 : line.optInt("goods_number")) + Math.max(1, q.num("buy_number", 1));
            checkQty(g, qty);
            if (line == null) line = db.add("cart", "rec_id", o("owner", owner, "kind", "cart", "goods_id", g.optString("goods_id")));
            line.put("goods_number", qty);
            return ok("加入购物车成功", o("cart_goods_number", String.valueOf(count(owner))));
        }
        if (line == null) throw fail("购物车中没有该商品");
        if (act.equals("plus")) {
            checkQty(g, line.optInt("goods_number") + 1);
            line.put("goods_number", line.optInt("goods_number") + 1);
        } else if (act.equals("minus")) {
            if (line.optInt("goods_number") <= 1) throw fail("数量不能少于1件");
            line.put("goods_number", line.optInt("goods_number") - 1);
        } else if (act.equals("cart_del")) {
            db.rows("cart").remove(line);
        } else {
            throw fail("未知操作");
        }
        return ok(o("cart_goods_number", String.valueOf(count(owner))));
    }

    private static int count(String owner) {
        int n = 0;
        for (JSONObject l : lines(owner, "cart")) n += l.optInt("goods_number");
        return n;
    }

    /** Guest cart lines of this install join the user's cart (login). */
    static void mergeGuestCart(String uuid, JSONObject u) throws JSONException {
        if (uuid.isEmpty()) return;
        String owner = "u" + u.optString("user_id");
        for (JSONObject l : lines("g" + uuid, "cart")) {
            JSONObject mine = line(owner, "cart", l.optString("goods_id"));
            int stock = Catalog.goods(l.optString("goods_id")).optInt("stock");
            if (mine == null) {
                l.put("owner", owner);
            } else {
                mine.put("goods_number", Math.min(stock, mine.optInt("goods_number") + l.optInt("goods_number")));
                db.rows("cart").remove(l);
            }
        }
    }

    private static JSONObject lineView(JSONObject l) {
        JSONObject g = Catalog.goods(l.optString("goods_id"));
        int stock = g.optInt("stock");
        return o("rec_id", l.optString("rec_id"), "goods_id", g.optString("goods_id"), "goods_number", String.valueOf(l.optInt("goods_number")),
                "goods_price", money(Catalog.price(g)), "goods_name", g.optString("goods_name"), "original_img", g.optString("img"),
                "lack_number", String.valueOf(Math.max(0, l.optInt("goods_number") - stock)), "stock", String.valueOf(stock),
                "hgintegral", String.valueOf(g.optInt("huangou_integral")), "is_gift", "0");
    }

    private static JSONObject cartList(List<JSONObject> lines) throws JSONException {
        JSONArray goods = new JSONArray();
        for (JSONObject l : lines) goods.put(lineView(l));
        JSONArray reduces = new JSONArray();
        JSONArray gifts = new JSONArray();
        for (JSONObject a : db.rows("promotions")) {
            JSONObject v = o("act_id", a.optString("act_id"), "act_name", a.optString("act_name"), "min_amount", a.optString("min_amount"),
                    "max_amount", a.optString("max_amount"), "goods_ids", a.optJSONArray("goods_ids"));
            if (a.optString("act_type").equals("reduce")) {
                reduces.put(v.put("reduce", a.optString("reduce")).put("act_type_ext", a.optString("reduce")));
            } else {
                JSONArray gg = new JSONArray();
                for (int i = 0; i < a.optJSONArray("gift_ids").length(); i++) {
                    JSONObject g = Catalog.goods(a.optJSONArray("gift_ids").optString(i));
                    gg.put(o("goods_id", g.optString("goods_id"), "goods_name", g.optString("goods_name"),
                            "stock", String.valueOf(g.optInt("stock")), "goods_num", "1"));
                }
                gifts.put(v.put("goods", gg));
            }
        }
        Checkout c = new Checkout(null, lines, null);
        return o("goods_list", goods, "reduce_list", reduces, "gift_list", gifts,
                "goods_count", o("total_price", money(c.total), "total_reduce", c.reduce == 0 ? "0" : money(c.reduce)));
    }

    // ---------------------------------------------------------------- checkout

    /** The totals of an order from these lines: promotions (满减 reduce, 满赠 gifts), coupon, points, shipping. */
    static final class Checkout {
        double total;
        double reduce;
        double bonus;
        double fee;
        int quantity;
        int hg;
        final List<JSONObject> gifts = new ArrayList<>();

        Checkout(JSONObject u, List<JSONObject> lines, JSONObject coupon) {
            for (JSONObject l : lines) {
                JSONObject g = Catalog.goods(l.optString("goods_id"));
                total += Catalog.price(g) * l.optInt("goods_number");
                quantity += l.optInt("goods_number");
                hg += g.optInt("huangou_integral") * l.optInt("goods_number");
            }
            for (JSONObject a : db.rows("promotions")) {
                double sum = amountFor(lines, a.optJSONArray("goods_ids"));
                double min = num(a.optString("min_amount"));
                double max = num(a.optString("max_amount"));
                if (a.optString("act_type").equals("reduce") && sum > 0 && sum >= min && (max == 0 || sum < max)) {
                    reduce += num(a.optString("reduce"));
                } else if (a.optString("act_type").equals("gift") && sum > 0 && sum >= min && (max == 0 || sum <= max)) {
                    for (int i = 0; i < a.optJSONArray("gift_ids").length(); i++) {
                        JSONObject g = Catalog.goods(a.optJSONArray("gift_ids").optString(i));
                        if (g.optInt("stock") > 0) gifts.add(g);
                    }
                }
            }
            if (coupon != null) bonus = num(Rewards.type(coupon).optString("type_money"));
            double after = total - reduce - bonus;
            fee = after > num(db.settings.optString("free_shipping")) ? 0 : num(db.settings.optString("shipping_fee"));
        }

        double amount() {
            return Math.max(0, total - reduce - bonus) + fee;
        }

        /** Points that may pay part of the order (shown at checkout): at most points_max_percent of it. */
        int usablePoints(JSONObject u) {
            int rate = db.settings.optInt("points_per_yuan");
            int cap = (int) ((total - reduce) * num(db.settings.optString("points_max_percent")) / 100 * rate);
            return Math.max(0, Math.min(u.optInt("points") - hg, cap));
        }
    }

    /** Sum of the lines whose goods are listed in ids (empty list: all lines). */
    static double amountFor(List<JSONObject> lines, JSONArray ids) {
        double sum = 0;
        for (JSONObject l : lines) {
            if (ids == null || ids.length() == 0 || has(ids, l.optString("goods_id"))) {
                sum += Catalog.price(Catalog.goods(l.optString("goods_id"))) * l.optInt("goods_number");
            }
        }
        return sum;
    }

    /** The lines being checked out: a pending "buy now" of the one goods, else the cart lines of these goods. */
    static List<JSONObject> checkoutLines(String owner, List<String> ids) {
        if (ids.size() == 1 && line(owner, "buy", ids.get(0)) != null) return Arrays.asList(line(owner, "buy", ids.get(0)));
        List<JSONObject> out = new ArrayList<>();
        for (String id : ids) {
            JSONObject l = line(owner, "cart", id);
            if (l != null && !out.contains(l)) out.add(l);
        }
        return out;
    }

    private static JSONObject confirm(Backend.Req q) {
        JSONObject u = q.need();
        List<JSONObject> lines = checkoutLines("u" + u.optString("user_id"), q.all("goods_arr[]"));
        if (lines.isEmpty()) throw fail("请选择要结算的商品");
        Checkout c = new Checkout(u, lines, null);
        JSONArray goods = new JSONArray();
        boolean cod = true;
        for (JSONObject l : lines) {
            goods.put(lineView(l));
            cod &= !Catalog.isPoints(Catalog.goods(l.optString("goods_id")));
        }
        for (JSONObject g : c.gifts) {
            goods.put(o("rec_id", "0", "goods_id", g.optString("goods_id"), "goods_number", "1", "goods_price", "0.00",
                    "goods_name", g.optString("goods_name"), "original_img", g.optString("img"), "is_gift", "1", "hgintegral", "0"));
        }
        JSONObject addr = null;
        for (JSONObject a : db.where("addresses", "user_id", u.optString("user_id"))) if (a.optString("is_default").equals("1")) addr = a;
        int points = c.usablePoints(u);
        int rate = db.settings.optInt("points_per_yuan");
        return ok(o("address", o("address_id", addr == null ? "" : addr.optString("address_id"), "address", addr == null ? "" : addr.optString("address")),
                "goods_count", o("total_price", money(c.total), "goods_reduce", c.reduce == 0 ? "0" : money(c.reduce),
                        "shipping_fee", money(c.fee), "shipping_fee_real", db.settings.optString("shipping_fee"),
                        "shipping", db.settings.optString("free_shipping"), "goods_total_price", money(c.amount()),
                        "quantity", String.valueOf(c.quantity), "integral", String.valueOf(points),
                        "integral_discount", money((double) points / rate), "hg_integral", c.hg),
                "is_receive", cod ? "1" : "0", "available_bonus_count", String.valueOf(Rewards.usable(u, lines).size()),
                "goods_list", goods));
    }

    private static JSONObject createOrder(Backend.Req q) throws JSONException {
        JSONObject u = q.need();
        String owner = "u" + u.optString("user_id");
        JSONObject addr = Orders.address(u, q.p("addressid"));
        JSONArray items = new JSONArray(q.p("goods_arr").isEmpty() ? "[]" : q.p("goods_arr"));
        List<JSONObject> lines = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.optJSONObject(i);
            if (it.optString("is_gift").equals("1")) continue;           // gifts are worked out again below
            JSONObject l = db.find("cart", "rec_id", it.optString("rec_id"));
            if (l == null || !l.optString("owner").equals(owner)) throw fail("商品已不在购物车中，请重新结算");
            checkQty(Catalog.goods(l.optString("goods_id")), l.optInt("goods_number"));
            lines.add(l);
        }
        if (lines.isEmpty()) throw fail("请选择要结算的商品");
        JSONObject bonus = null;
        if (!q.p("bonus_id").isEmpty()) {
            bonus = db.find("bonuses", "bonus_id", q.p("bonus_id"));
            if (bonus == null || !Rewards.usable(u, lines).contains(bonus)) throw fail("优惠券不可用");
        }
        Checkout c = new Checkout(u, lines, bonus);
        if (c.hg > u.optInt("points")) throw fail("积分不足");
        int used = q.p("use_integral").equals("1") ? c.usablePoints(u) : 0;     // the points switch: points pay part of it
        double off = (double) used / db.settings.optInt("points_per_yuan");
        boolean cod = q.p("pay_id").equals("cod");
        if (cod && c.hg > 0) throw fail("积分换购商品不支持货到付款");
        JSONArray goods = new JSONArray();
        for (JSONObject l : lines) {
            JSONObject g = Catalog.goods(l.optString("goods_id"));
            goods.put(o("goods_id", g.optString("goods_id"), "goods_number", l.optInt("goods_number"),
                    "goods_price", money(Catalog.price(g)), "is_gift", "0", "hgintegral", g.optInt("huangou_integral")));
            g.put("stock", g.optInt("stock") - l.optInt("goods_number")).put("sales", g.optInt("sales") + l.optInt("goods_number"));
            JSONObject deal = Catalog.liveDeal(g.optString("goods_id"));
            if (deal != null) deal.put("app_promote_number", Math.max(0, deal.optInt("app_promote_number") - l.optInt("goods_number")));
        }
        for (JSONObject g : c.gifts) {
            goods.put(o("goods_id", g.optString("goods_id"), "goods_number", 1, "goods_price", "0.00", "is_gift", "1", "hgintegral", 0));
            g.put("stock", g.optInt("stock") - 1);
        }
        String id = db.newId();
        JSONObject ord = db.add("orders", null, o("order_id", id, "order_sn", now().replaceAll("\\D", "") + id,
                "user_id", u.optString("user_id"), "status", cod ? "unshipped" : "unpaid", "pay_id", cod ? "cod" : "online",
                "add_time", now(), "consignee", addr.optString("consignee"), "consignee_tel", addr.optString("mobile"),
                "consignee_addr", Orders.fullAddress(addr), "inv_payee", q.p("inv_payee"), "inv_content", q.p("inv_content"),
                "goods", goods, "goods_total_money", money(c.total), "shipping_fee", money(c.fee),
                "discount", money(c.reduce + c.bonus + off), "order_amount", money(c.amount() - off), "integral", c.hg + used,
                "bonus_id", bonus == null ? "" : bonus.optString("bonus_id")));
        if (bonus != null) bonus.put("order_id", id);
        if (c.hg > 0) Rewards.points(u, -c.hg, "积分换购", "exchange");
        if (used > 0) Rewards.points(u, -used, "积分抵扣", "deduct");
        db.rows("cart").removeAll(lines);
        return ok("下单成功", o("order_id", id, "order_sn", ord.optString("order_sn"), "order_amount", ord.optString("order_amount")));
    }
}
