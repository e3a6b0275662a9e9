/*
 * Stand-in for the app's backend: coupons (codes, coupon centre, checkout use) and points (ledger,
 * once-a-day launch and share rewards, points mall, rules).
 */
package com.dorratro.backend;

import static com.dorratro.backend.Backend.db;
import static com.dorratro.backend.Backend.fail;
import static com.dorratro.backend.Backend.list;
import static com.dorratro.backend.Backend.now;
import static com.dorratro.backend.Backend.num;
import static com.dorratro.backend.Backend.o;
import static com.dorratro.backend.Backend.ok;
import static com.dorratro.backend.Backend.page;
import static com.dorratro.backend.Backend.today;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Rewards {
    private Rewards() {}

    static void routes(Map<String, Backend.Handler> r) {
        r.put("activity/activity/bonus_list", q -> {
            JSONObject u = q.need();
            List<JSONObject> mine = db.where("bonuses", "user_id", u.optString("user_id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : mine) out.add(view(b, valid(b)));
            out.sort(Comparator.comparing((JSONObject v) -> v.optString("available")).reversed());
            return ok(new JSONArray(page(out, q.num("page", 1), 1, q.num("pagesize", 10))));
        });
        r.put("activity/activity/add_bonus", q -> {
            JSONObject u = q.need();
            JSONObject b = db.find("bonuses", "bonus_sn", q.p("bonus_sn").trim());
            if (q.p("bonus_sn").trim().isEmpty() || b == null || !b.optString("user_id").isEmpty()) throw fail("优惠码无效或已被使用");
            b.put("user_id", u.optString("user_id"));
            return ok("领取成功", view(b, valid(b)));
        });
        r.put("activity/activity/get_available_bonus", q -> {
            JSONObject u = q.need();
            List<JSONObject> lines = Shop.checkoutLines("u" + u.optString("user_id"), q.all("goods_arr[]"));
            List<JSONObject> usable = usable(u, lines);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : db.where("bonuses", "user_id", u.optString("user_id"))) {
                if (valid(b)) out.add(view(b, usable.contains(b)));
            }
            out.sort(Comparator.comparing((JSONObject v) -> v.optString("available")).reversed());
            return ok(new JSONArray(page(out, q.num("page", 1), 1, q.num("pagesize", 10))));
        });
        r.put("activity/activity/bonus_center", q -> {
            JSONObject u = q.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : db.where("bonus_types", "send_type", "1")) {
                out.add(typeView(t).put("status", u != null && has(u, t) ? "1" : "0").put("used", String.valueOf(usedPercent(t))));
            }
            return ok(new JSONArray(page(out, q.num("page", 1), 1, q.num("pagesize", 100))));
        });
        r.put("activity/activity/receive_bonus", q -> {
            JSONObject u = q.need();
            JSONObject t = db.find("bonus_types", "type_id", q.p("type_id"));
            if (t == null || !t.optString("send_type").equals("1")) throw fail("优惠券不存在");
            if (has(u, t)) throw fail("您已领取过该优惠券");
            if (usedPercent(t) >= 100) throw fail("优惠券已领完");
            JSONObject b = db.add("bonuses", "bonus_id", o("bonus_type_id", t.optString("type_id"), "bonus_sn", "",
                    "user_id", u.optString("user_id"), "order_id", ""));
            return ok("领取成功", view(b, true));
        });
        r.put("activity/activity/get_bonus_goods", q -> {
            JSONObject t = db.find("bonus_types", "type_id", q.p("bonus_type_id"));
            if (t == null) throw fail("优惠券不存在");
            List<JSONObject> goods = new ArrayList<>();
            for (JSONObject g : Catalog.listed()) if (appliesTo(t, g.optString("goods_id"))) goods.add(g);
            return list(Catalog.briefs(page(goods, q.num("page", 1), 1, 10), q.user()));
        });
        r.put("integral/integral/integral_change", q -> {
            JSONObject u = q.need();
            if (!q.p("type").equals("13")) throw fail("不支持的积分操作");
            String got = daily(u, "share");
            if (got.equals("0")) throw fail("今日分享积分已领取");
            return ok("每日分享积分+" + got, o("integral", got));
        });
        r.put("integral/integral/huangou", q -> ok(new JSONArray(db.rows("jf_configs"))));
        r.put("integral/integral/goods", q -> {
            JSONObject u = q.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject g : db.rows("goods")) {
                if (!Catalog.isPoints(g) || !(q.p("config_id").isEmpty() || g.optString("huangou_config_id").equals(q.p("config_id")))) continue;
                out.add(Catalog.brief(g, u).put("promote_price", g.optString("promote_price")));
            }
            return ok(o("total", u == null ? "0" : String.valueOf(u.optInt("points")),
                    "goods_list", new JSONArray(page(out, 0, 0, q.num("pagesize", 100)))));
        });
        r.put("integral/integral/bonus", q -> {
            JSONObject u = q.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : db.where("bonus_types", "is_integral", "1")) {
                out.add(typeView(t).put("integral", t.optString("integral")).put("is_integral", "1")
                        .put("status", u != null && has(u, t) ? "1" : "0").put("used", String.valueOf(usedPercent(t))));
            }
            return ok(new JSONArray(page(out, q.num("page", 1), 1, q.num("pagesize", 100))));
        });
        r.put("integral/integral/rules_v15", q -> {
            JSONObject u = q.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject rule : db.rows("rules")) {
                boolean done = u != null && !rule.optString("kind").isEmpty() && doneToday(u, rule.optString("kind"));
                out.add(o("type", rule.optString("type"), "description", rule.optString("description"), "info", rule.optString("info"),
                        "detail", rule.optString("detail"), "available", done ? "1" : "0"));
            }
            return ok(new JSONArray(page(out, q.num("page", 1), 1, q.num("pagesize", 100))));
        });
        r.put("integral/integral/howto", q -> ok(db.settings.optString("points_max_percent")));
        r.put("integral/integral/detail", q -> {
            JSONObject u = q.need();
            List<JSONObject> log = db.where("points_log", "user_id", u.optString("user_id"));
            log.sort(Comparator.comparing((JSONObject l) -> l.optString("log_time")).reversed());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject l : page(log, q.num("page", 1), 1, q.num("pagesize", 10))) {
                out.add(o("integral", l.optString("integral"), "log_time", l.optString("log_time"), "desc", l.optString("desc")));
            }
            return ok(new JSONArray(out));
        });
    }

    // ---------------------------------------------------------------- points

    /** Adds (or takes) points with a ledger row. */
    static void points(JSONObject u, int delta, String desc, String kind) throws JSONException {
        u.put("points", u.optInt("points") + delta);
        db.add("points_log", null, o("user_id", u.optString("user_id"), "integral", (delta > 0 ? "+" : "") + delta,
                "desc", desc, "kind", kind, "log_time", now()));
    }

    private static boolean doneToday(JSONObject u, String kind) {
        for (JSONObject l : db.where("points_log", "user_id", u.optString("user_id"))) {
            if (l.optString("kind").equals(kind) && l.optString("log_time").startsWith(today())) return true;
        }
        return false;
    }

    /** A once-a-day reward ("launch", "share"): the points given now, or "0" when already given today. */
    static String daily(JSONObject u, String kind) throws JSONException {
        if (doneToday(u, kind)) return "0";
        int amount = db.settings.optInt(kind + "_points");
        points(u, amount, kind.equals("share") ? "每日分享" : "每日启动", kind);
        return String.valueOf(amount);
    }

    // ---------------------------------------------------------------- coupons

    static JSONObject type(JSONObject bonus) {
        return db.find("bonus_types", "type_id", bonus.optString("bonus_type_id"));
    }

    /** Not used on an order and within its dates. */
    private static boolean valid(JSONObject b) {
        JSONObject t = type(b);
        return b.optString("order_id").isEmpty() && t.optString("use_start_date").compareTo(now()) <= 0
                && now().compareTo(t.optString("use_end_date")) < 0;
    }

    private static boolean appliesTo(JSONObject t, String goodsId) {
        return t.optString("act_range").equals("0") || Arrays.asList(t.optString("act_range_ext").split(",")).contains(goodsId);
    }

    /** The user's coupons that these checkout lines may use: valid, and the goods they cover reach the minimum. */
    static List<JSONObject> usable(JSONObject u, List<JSONObject> lines) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : db.where("bonuses", "user_id", u.optString("user_id"))) {
            JSONObject t = type(b);
            double sum = 0;
            for (JSONObject l : lines) {
                if (appliesTo(t, l.optString("goods_id"))) {
                    sum += Catalog.price(Catalog.goods(l.optString("goods_id"))) * l.optInt("goods_number");
                }
            }
            if (valid(b) && sum > 0 && sum >= num(t.optString("min_goods_amount"))) out.add(b);
        }
        return out;
    }

    private static boolean has(JSONObject u, JSONObject t) {
        for (JSONObject b : db.where("bonuses", "user_id", u.optString("user_id"))) {
            if (b.optString("bonus_type_id").equals(t.optString("type_id"))) return true;
        }
        return false;
    }

    /** Share of the type's issue already handed out, in whole percent. */
    private static int usedPercent(JSONObject t) {
        int given = 0;
        for (JSONObject b : db.where("bonuses", "bonus_type_id", t.optString("type_id"))) if (!b.optString("user_id").isEmpty()) given++;
        return Math.min(100, given * 100 / Math.max(1, t.optInt("total")));
    }

    private static JSONObject typeView(JSONObject t) {
        return o("type_id", t.optString("type_id"), "type_name", t.optString("type_name"), "show_name", t.optString("show_name"),
                "type_money", t.optString("type_money"), "min_goods_amount", t.optString("min_goods_amount"),
                "send_type", t.optString("send_type"), "use_start_date", t.optString("use_start_date"),
                "use_end_date", t.optString("use_end_date"), "act_range", t.optString("act_range"), "act_range_ext", t.optString("act_range_ext"));
    }

    private static JSONObject view(JSONObject b, boolean available) throws JSONException {
        String status = !b.optString("order_id").isEmpty() ? "1" : valid(b) ? "0" : "2";
        return typeView(type(b)).put("bonus_id", b.optString("bonus_id")).put("bonus_type_id", b.optString("bonus_type_id"))
                .put("bonus_sn", b.optString("bonus_sn")).put("order_id", b.optString("order_id"))
                .put("status", status).put("available", available ? "1" : "0");
    }
}
