/*
 * Stand-in for the app's backend: orders (lists by state, detail, cancel, delete, confirm receipt), shipping traces,
 * comments on goods, returns and exchanges, delivery addresses and regions.
 */
package com.dorratro.backend;

import static com.dorratro.backend.Backend.db;
import static com.dorratro.backend.Backend.fail;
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
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Orders {
    private Orders() {}

    static void routes(Map<String, Backend.Handler> r) {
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
                g.put("stock", g.optInt("stock") + l.optInt("goods_number"));
                if (!l.optString("is_gift").equals("1")) g.put("sales", g.optInt("sales") - l.optInt("goods_number"));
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
                if (Shop.find(lines(ord), c.optString("goods_id")) == null) throw fail("商品不在该订单中");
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
                    String unit = Shop.find(lines(ord), g.optString("goods_id")).optString("goods_price");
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
                        "goods_price", Shop.find(lines(ord), g.optString("goods_id")).optString("goods_price"), "goods_number", l.optInt("goods_number")));
            }
            return ok(o("goods", goods, "account", rt.optString("account"), "reason", rt.optString("reason"), "type", rt.optString("type")));
        });
        r.put("order/order/createReturn", q -> {
            JSONObject u = q.need();
            JSONObject rt = q.p("rid").isEmpty() ? null : ret(u, q.p("rid"));
            if (!q.p("rid").isEmpty() && (rt == null || !rt.optString("status").matches("applied|cancelled"))) throw fail("该申请不能修改");   // a cancelled one is applied again
            JSONObject ord = rt != null ? db.find("orders", "order_id", rt.optString("order_id")) : order(u, q.p("order_id"));
            if (rt == null && !ord.optString("status").equals("completed")) throw fail("该订单不能申请退换货");
            JSONArray goods = new JSONArray(q.p("goods").isEmpty() ? "[]" : q.p("goods"));
            JSONArray kept = new JSONArray();
            for (int i = 0; i < goods.length(); i++) {
                JSONObject l = Shop.find(lines(ord), goods.optJSONObject(i).optString("goods_id"));
                int n = goods.optJSONObject(i).optInt("goods_number");
                if (l == null || n < 1 || n > l.optInt("goods_number")) throw fail("退换货数量不正确");
                kept.put(o("goods_id", l.optString("goods_id"), "goods_number", n));
            }
            if (kept.length() == 0) throw fail("请选择退换货商品");
            if (rt == null) {
                rt = db.add("returns", "rid", o("order_id", ord.optString("order_id"), "user_id", u.optString("user_id"),
                        "status", "applied", "add_time", now()));
            }
            rt.put("status", "applied").put("goods", kept).put("type", q.p("type").equals("0") ? "0" : "1").put("reason", q.p("reason")).put("account", q.p("account"));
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

    static JSONObject address(JSONObject u, String id) {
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

    static String fullAddress(JSONObject a) {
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
