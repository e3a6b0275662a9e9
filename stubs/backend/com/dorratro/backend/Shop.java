/*
 * Stand-in for the app's backend: cart, buy now, checkout, orders, shipping traces, comments, returns,
 * addresses, regions, and the billing stand-in (always unpaid unless a test sets Backend.billingPaid).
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
            for (JSONObject l : lines(order(u, q.p("order_id")))) {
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
            JSONObject ord = order(q.need(), q.p("order_id"));
            return ok(o("order_id", ord.optString("order_id"), "order_sn", ord.optString("order_sn"),
                    "order_amount", ord.optString("order_amount"), "pay_status", ord.optString("status").equals("unpaid") ? "0" : "1"));
        });
        r.put("payment/payment/index", q -> {
            JSONObject ord = order(q.need(), q.p("order_id"));
            if (!ord.optString("status").equals("unpaid")) throw fail("该订单无需支付");
            if (!Backend.billingPaid.get()) throw fail("支付未完成");
            ord.put("status", "unshipped").put("pay_time", now());
            return ok("支付成功", o("order_id", ord.optString("order_id"), "order_sn", ord.optString("order_sn"),
                    "order_amount", ord.optString("order_amount"), "pay_status", "1"));
        });
        r.put("order/order/index", q -> {
            JSONObject u = q.need();
            String status = q.p("status");                          // 1 all, 2 unpaid, 3 unshipped, 4 shipped
            String want = status.equals("2") ? "unpaid" : status.equals("3") ? "unshipped" : status.equals("4") ? "shipped" : "";
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject ord : db.where("orders", "user_id", u.optString("user_id"))) {
                if (!ord.optBoolean("deleted") && (want.isEmpty() || ord.optString("status").equals(want))) mine.add(ord);
            }
            mine.sort(Comparator.comparing((JSONObject ord) -> ord.optString("add_time")).reversed());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject ord : page(mine, q.num("page", 1), 1, q.num("limit", 10))) {
                JSONArray images = new JSONArray();
                int number = 0;
                for (JSONObject l : lines(ord)) {
                    images.put(Catalog.goods(l.optString("goods_id")).optString("img"));
                    number += l.optInt("goods_number");
                }
                JSONObject row = o("order_id", ord.optString("order_id"), "order_sn", ord.optString("order_sn"),
                        "create_time", ord.optString("add_time"), "order_status", stateText(ord), "number", String.valueOf(number),
                        "total", ord.optString("order_amount"), "allow_handle", allow(ord), "images", images);
                if (images.length() == 1) {
                    JSONObject l = lines(ord).get(0);
                    row.put("goods_info", o("goods_name", Catalog.goods(l.optString("goods_id")).optString("goods_name"),
                            "goods_price", l.optString("goods_price")));
                }
                out.add(row);
            }
            return ok(out.isEmpty() ? "订单数据为空" : "成功", o("list", new JSONArray(out)));
        });
        r.put("order/order/detail", q -> {
            JSONObject ord = order(q.need(), q.p("order_id"));
            JSONArray goods = new JSONArray();
            for (JSONObject l : lines(ord)) {
                JSONObject g = Catalog.goods(l.optString("goods_id"));
                goods.put(o("goods_id", g.optString("goods_id"), "goods_name", g.optString("goods_name"), "goods_price", l.optString("goods_price"),
                        "goods_number", String.valueOf(l.optInt("goods_number")), "goods_img", g.optString("img"), "is_gift", l.optString("is_gift", "0")));
            }
            return ok(o("order_id", ord.optString("order_id"), "order_sn", ord.optString("order_sn"), "order_status", stateText(ord),
                    "consignee", ord.optString("consignee"), "consignee_tel", ord.optString("consignee_tel"),
                    "consignee_addr", ord.optString("consignee_addr"), "goods_total_money", ord.optString("goods_total_money"),
                    "shipping_fee", ord.optString("shipping_fee"), "discount", ord.optString("discount"),
                    "order_amount", ord.optString("order_amount"), "add_time", ord.optString("add_time"),
                    "express_info", o("pay_way", ord.optString("pay_id").equals("cod") ? "货到付款" : "在线支付",
                            "shipping_way", ord.optString("shipping_name").isEmpty() ? "快递" : ord.optString("shipping_name")),
                    "receipt_info", o("inv_payee", ord.optString("inv_payee").isEmpty() ? "不开发票" : ord.optString("inv_payee")),
                    "goods_list", goods, "allow_handle", allow(ord)));
        });
        r.put("order/order/cancelOrder", q -> {
            JSONObject u = q.need();
            JSONObject ord = order(u, q.p("order_id"));
            if (!allow(ord).optBoolean("allow_cancel")) throw fail("该订单不能取消");
            ord.put("status", "cancelled");
            for (JSONObject l : lines(ord)) {
                JSONObject g = Catalog.goods(l.optString("goods_id"));
                g.put("stock", g.optInt("stock") + l.optInt("goods_number")).put("sales", Math.max(0, g.optInt("sales") - l.optInt("goods_number")));
            }
            JSONObject bonus = db.find("bonuses", "order_id", ord.optString("order_id"));
            if (bonus != null) bonus.put("order_id", "");
            if (ord.optInt("integral") > 0) Rewards.points(u, ord.optInt("integral"), "取消订单退还积分", "refund");
            return ok("订单已取消", new JSONObject());
        });
        r.put("order/order/deleteOrder", q -> {
            JSONObject u = q.need();
            JSONObject ret = ret(u, q.p("order_id"));
            if (ret != null) {
                if (!returnAllow(ret).optBoolean("allow_delete")) throw fail("该申请不能删除");
                ret.put("deleted", true);
            } else {
                JSONObject ord = order(u, q.p("order_id"));
                if (!allow(ord).optBoolean("allow_delete")) throw fail("该订单不能删除");
                ord.put("deleted", true);
            }
            return ok("订单已删除", new JSONObject());
        });
        r.put("order/order/confirmOrder", q -> {
            JSONObject u = q.need();
            JSONObject ret = ret(u, q.p("order_id"));
            if (ret != null) {
                if (!ret.optString("status").equals("shipped")) throw fail("该申请不能确认收货");
                ret.put("status", "completed");
                return ok("收货成功", new JSONObject());
            }
            JSONObject ord = order(u, q.p("order_id"));
            if (!ord.optString("status").equals("shipped")) throw fail("该订单不能确认收货");
            ord.put("status", "completed");
            int earned = (int) num(ord.optString("order_amount"));      // rule "购物送积分": 1 point per yuan
            if (earned > 0) Rewards.points(u, earned, "购物送积分", "order");
            return ok("收货成功", new JSONObject());
        });
        r.put("order/order/trace", q -> {
            JSONObject u = q.need();
            JSONObject ret = ret(u, q.p("order_id"));
            JSONObject ord = order(u, q.p("order_id"));
            JSONObject parcel = ret != null ? ret : ord;
            JSONArray images = new JSONArray();
            int number = 0;
            List<JSONObject> lines = ret != null ? lines(ret) : lines(ord);
            for (JSONObject l : lines) {
                images.put(Catalog.goods(l.optString("goods_id")).optString("img"));
                number += l.optInt("goods_number");
            }
            JSONArray steps = parcel.optJSONArray("steps");
            if (steps == null || steps.length() == 0) steps = new JSONArray().put(o("step_desc", "订单已提交，等待发货", "step_time", ord.optString("add_time")));
            Object info = "";
            if (lines.size() == 1) {
                JSONObject g = Catalog.goods(lines.get(0).optString("goods_id"));
                info = o("goods_name", g.optString("goods_name"), "goods_price", lines.get(0).optString("goods_price", g.optString("promote_price")));
            }
            return ok(new JSONArray().put(o("order_id", ord.optString("order_id"), "order_sn", ord.optString("order_sn"),
                    "shipping_name", parcel.optString("shipping_name"),
                    "invoice_no", parcel.optString("invoice_no").isEmpty() ? "暂时没有该订单的运单号" : parcel.optString("invoice_no"),
                    "goods_number", String.valueOf(number), "goods_info", info, "steps", steps, "images", images)));
        });
        r.put("order/order/commentNew", q -> {
            JSONObject u = q.need();
            JSONObject ord = order(u, q.p("order_id"));
            if (!allow(ord).optBoolean("allow_comment")) throw fail("该订单不能评价");
            JSONArray cs = new JSONArray(q.p("comments"));
            for (int i = 0; i < cs.length(); i++) {
                JSONObject c = cs.optJSONObject(i);
                if (find(lines(ord), c.optString("goods_id")) == null) throw fail("商品不在该订单中");
            }
            for (int i = 0; i < cs.length(); i++) {
                JSONObject c = cs.optJSONObject(i);
                db.add("comments", "comment_id", o("goods_id", c.optString("goods_id"), "user_id", u.optString("user_id"),
                        "order_id", ord.optString("order_id"), "content", c.optString("content"), "quality", c.optString("quality", "5"),
                        "creative", c.optString("creative", "5"), "function", c.optString("function", "5"),
                        "is_anonymous", q.p("is_anonymous"), "add_time", now()));
            }
            ord.put("commented", true);
            return ok("发表成功", new JSONObject());
        });
        r.put("order/order/getReturnList", q -> {
            JSONObject u = q.need();
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject rt : db.where("returns", "user_id", u.optString("user_id"))) if (!rt.optBoolean("deleted")) mine.add(rt);
            mine.sort(Comparator.comparing((JSONObject rt) -> rt.optString("add_time")).reversed());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject rt : page(mine, q.num("page", 1), 1, q.num("limit", 10))) {
                JSONObject ord = db.find("orders", "order_id", rt.optString("order_id"));
                double real = 0;
                JSONArray goods = new JSONArray();
                for (JSONObject l : lines(rt)) {
                    JSONObject g = Catalog.goods(l.optString("goods_id"));
                    String unit = find(lines(ord), g.optString("goods_id")).optString("goods_price");
                    real += num(unit) * l.optInt("goods_number");
                    goods.put(o("goods_id", g.optString("goods_id"), "goods_name", g.optString("goods_name"),
                            "goods_number", String.valueOf(l.optInt("goods_number")), "goods_price", unit, "original_img", g.optString("img")));
                }
                String st = rt.optString("status");
                String desc = st.equals("applied") ? (rt.optString("type").equals("0") ? "退货申请审核中" : "换货申请审核中")
                        : st.equals("cancelled") ? "申请已取消" : st.equals("shipped") ? "换货商品已寄出" : "已完成";
                out.add(o("rid", rt.optString("rid"), "order_id", ord.optString("order_id"), "order_sn", ord.optString("order_sn"),
                        "invoice_no", rt.optString("invoice_no"), "order_amount", ord.optString("order_amount"),
                        "order_amount_real", money(real), "is_goodsreturn", "1", "status", st, "type", rt.optString("type"),
                        "add_time", rt.optString("add_time"), "desc", desc, "goods", goods, "allow_handle", returnAllow(rt)));
            }
            return ok(out.isEmpty() ? "订单数据为空" : "成功", o("list", new JSONArray(out)));
        });
        r.put("order/order/cancelReturn", q -> {
            JSONObject rt = ret(q.need(), q.p("rid"));
            if (rt == null || !rt.optString("status").equals("applied")) throw fail("该申请不能取消");
            rt.put("status", "cancelled");
            return ok("订单已取消", new JSONObject());
        });
        r.put("order/order/getReturnInfo", q -> {
            JSONObject rt = ret(q.need(), q.p("rid"));
            if (rt == null) throw fail("退换货申请不存在");
            JSONObject ord = db.find("orders", "order_id", rt.optString("order_id"));
            JSONArray goods = new JSONArray();
            for (JSONObject l : lines(rt)) {
                JSONObject g = Catalog.goods(l.optString("goods_id"));
                goods.put(o("goods_id", g.optString("goods_id"), "goods_name", g.optString("goods_name"), "original_img", g.optString("img"),
                        "goods_price", find(lines(ord), g.optString("goods_id")).optString("goods_price"), "goods_number", l.optInt("goods_number")));
            }
            return ok(o("goods", goods, "account", rt.optString("account"), "reason", rt.optString("reason"), "type", rt.optString("type")));
        });
        r.put("order/order/createReturn", q -> {
            JSONObject u = q.need();
            JSONObject rt = q.p("rid").isEmpty() ? null : ret(u, q.p("rid"));
            if (!q.p("rid").isEmpty() && (rt == null || !rt.optString("status").equals("applied"))) throw fail("该申请不能修改");
            JSONObject ord = rt != null ? db.find("orders", "order_id", rt.optString("order_id")) : order(u, q.p("order_id"));
            if (rt == null && !ord.optString("status").equals("completed")) throw fail("该订单不能申请退换货");
            JSONArray goods = new JSONArray(q.p("goods").isEmpty() ? "[]" : q.p("goods"));
            JSONArray kept = new JSONArray();
            for (int i = 0; i < goods.length(); i++) {
                JSONObject l = find(lines(ord), goods.optJSONObject(i).optString("goods_id"));
                int n = goods.optJSONObject(i).optInt("goods_number");
                if (l == null || n < 1 || n > l.optInt("goods_number")) throw fail("退换货数量不正确");
                kept.put(o("goods_id", l.optString("goods_id"), "goods_number", n));
            }
            if (kept.length() == 0) throw fail("请选择退换货商品");
            if (rt == null) {
                rt = db.add("returns", "rid", o("order_id", ord.optString("order_id"), "user_id", u.optString("user_id"),
                        "status", "applied", "add_time", now()));
            }
            rt.put("goods", kept).put("type", q.p("type").equals("0") ? "0" : "1").put("reason", q.p("reason")).put("account", q.p("account"));
            return ok("提交成功", o("rid", rt.optString("rid")));
        });
        r.put("order/address/get_address", q -> {
            JSONObject a = address(q.need(), q.p("address_id"));
            return ok(new JSONArray().put(addressView(a)));
        });
        r.put("order/address/get_all_address", q -> {
            List<JSONObject> mine = db.where("addresses", "user_id", q.need().optString("user_id"));
            mine.sort(Comparator.comparing((JSONObject a) -> a.optString("is_default")).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject a : mine) out.put(addressView(a));
            return ok(out);
        });
        r.put("order/address/add_address", q -> {
            JSONObject u = q.need();
            JSONObject a = o("user_id", u.optString("user_id"), "is_default", "0");
            fillAddress(a, q);
            db.add("addresses", "address_id", a);
            if (q.p("is_default").equals("1") || db.where("addresses", "user_id", u.optString("user_id")).size() == 1) makeDefault(a);
            return ok("保存成功", o("address_id", a.optString("address_id")));
        });
        r.put("order/address/update_address", q -> {
            JSONObject a = address(q.need(), q.p("address_id"));
            fillAddress(a, q);
            if (q.p("is_default").equals("1")) makeDefault(a);
            return ok("保存成功", o("address_id", a.optString("address_id")));
        });
        r.put("order/address/del_address", q -> {
            JSONObject u = q.need();
            JSONObject a = address(u, q.p("address_id"));
            db.rows("addresses").remove(a);
            List<JSONObject> left = db.where("addresses", "user_id", u.optString("user_id"));
            if (a.optString("is_default").equals("1") && !left.isEmpty()) makeDefault(left.get(0));
            return ok("删除成功", new JSONObject());
        });
        r.put("order/address/get_all_province", q -> ok(regions("0")));
        r.put("order/address/get_all_city", q -> ok(regions(q.p("province_id"))));
        r.put("order/address/get_all_district", q -> ok(regions(q.p("city_id"))));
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

    private static JSONObject find(List<JSONObject> lines, String goodsId) {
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
        JSONObject addr = address(u, q.p("addressid"));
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
                "consignee_addr", fullAddress(addr), "inv_payee", q.p("inv_payee"), "inv_content", q.p("inv_content"),
                "goods", goods, "goods_total_money", money(c.total), "shipping_fee", money(c.fee),
                "discount", money(c.reduce + c.bonus), "order_amount", money(c.amount()), "integral", c.hg,
                "bonus_id", bonus == null ? "" : bonus.optString("bonus_id")));
        if (bonus != null) bonus.put("order_id", id);
        if (c.hg > 0) Rewards.points(u, -c.hg, "积分换购", "exchange");
        db.rows("cart").removeAll(lines);
        return ok("下单成功", o("order_id", id, "order_sn", ord.optString("order_sn"), "order_amount", ord.optString("order_amount")));
    }

    // ---------------------------------------------------------------- orders and returns

    /** An order of this user by id; a return's id stands for its order (the return rows open orders by rid). */
    static JSONObject order(JSONObject u, String id) {
        JSONObject ord = db.find("orders", "order_id", id);
        JSONObject rt = ret(u, id);
        if (ord == null && rt != null) ord = db.find("orders", "order_id", rt.optString("order_id"));
        if (ord == null || !ord.optString("user_id").equals(u.optString("user_id")) || ord.optBoolean("deleted")) {
            throw fail("订单不存在");
        }
        return ord;
    }

    static JSONObject ret(JSONObject u, String rid) {
        JSONObject rt = db.find("returns", "rid", rid);
        return rt != null && rt.optString("user_id").equals(u.optString("user_id")) && !rt.optBoolean("deleted") ? rt : null;
    }

    static List<JSONObject> lines(JSONObject orderOrReturn) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = orderOrReturn.optJSONArray("goods");
        for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    private static String stateText(JSONObject ord) {
        switch (ord.optString("status")) {
            case "unpaid": return "待付款";
            case "unshipped": return "待发货";
            case "shipped": return "待收货";
            case "completed": return "已完成";
            default: return "已取消";
        }
    }

    static JSONObject allow(JSONObject ord) {
        String s = ord.optString("status");
        boolean done = s.equals("completed");
        return o("allow_pay", s.equals("unpaid"), "allow_cancel", s.equals("unpaid") || s.equals("unshipped") && ord.optString("pay_id").equals("cod"),
                "allow_delete", done || s.equals("cancelled"), "allow_comment", done && !ord.optBoolean("commented"),
                "have_shipping", (s.equals("shipped") || done) && !ord.optString("invoice_no").isEmpty(),
                "allow_rebuy", done || s.equals("cancelled"), "allow_confirm", s.equals("shipped"));
    }

    private static JSONObject returnAllow(JSONObject rt) {
        String s = rt.optString("status");
        return o("allow_cancel", s.equals("applied"), "allow_delete", s.equals("cancelled") || s.equals("completed"),
                "allow_modify", s.equals("applied"), "allow_reapply", s.equals("cancelled"), "allow_confirm", s.equals("shipped"),
                "have_shipping", !rt.optString("invoice_no").isEmpty());
    }

    // ---------------------------------------------------------------- addresses and regions

    private static JSONObject address(JSONObject u, String id) {
        JSONObject a = db.find("addresses", "address_id", id);
        if (a == null || !a.optString("user_id").equals(u.optString("user_id"))) throw fail("收货地址不存在");
        return a;
    }

    private static void fillAddress(JSONObject a, Backend.Req q) throws JSONException {
        if (q.p("consignee").trim().isEmpty() || q.p("address").trim().isEmpty()) throw fail("请填写完整的收货信息");
        if (!q.p("mobile").matches("1\\d{10}")) throw fail("手机号码格式不正确");
        JSONObject p = db.find("regions", "region_id", q.p("province"));
        JSONObject c = db.find("regions", "region_id", q.p("city"));
        JSONObject d = db.find("regions", "region_id", q.p("district"));
        if (p == null || c == null || d == null || !p.optString("parent_id").equals("0")
                || !c.optString("parent_id").equals(q.p("province")) || !d.optString("parent_id").equals(q.p("city"))) {
            throw fail("请选择所在地区");
        }
        a.put("consignee", q.p("consignee").trim()).put("mobile", q.p("mobile")).put("address", q.p("address").trim())
                .put("province", q.p("province")).put("city", q.p("city")).put("district", q.p("district"));
    }

    private static void makeDefault(JSONObject a) throws JSONException {
        for (JSONObject other : db.where("addresses", "user_id", a.optString("user_id"))) other.put("is_default", "0");
        a.put("is_default", "1");
    }

    private static String region(String id) {
        JSONObject r = db.find("regions", "region_id", id);
        return r == null ? "" : r.optString("region_name");
    }

    private static String fullAddress(JSONObject a) {
        return region(a.optString("province")) + region(a.optString("city")) + region(a.optString("district")) + a.optString("address");
    }

    private static JSONObject addressView(JSONObject a) {
        return o("address_id", a.optString("address_id"), "consignee", a.optString("consignee"), "mobile", a.optString("mobile"),
                "address", a.optString("address"), "is_default", a.optString("is_default"),
                "province", region(a.optString("province")), "province_id", a.optString("province"),
                "city", region(a.optString("city")), "city_id", a.optString("city"),
                "district", region(a.optString("district")), "district_id", a.optString("district"));
    }

    private static JSONArray regions(String parent) {
        JSONArray out = new JSONArray();
        if (parent.isEmpty()) return out;
        for (JSONObject r : db.where("regions", "parent_id", parent)) {
            out.put(o("region_id", r.optString("region_id"), "region_name", r.optString("region_name")));
        }
        return out;
    }
}
