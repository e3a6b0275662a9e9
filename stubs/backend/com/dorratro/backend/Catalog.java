/*
 * Stand-in for the app's backend: home page, topics, deals, goods, comments, favourites, categories, search.
 */
package com.dorratro.backend;

import static com.dorratro.backend.Backend.db;
import static com.dorratro.backend.Backend.fail;
import static com.dorratro.backend.Backend.list;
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
import java.util.Locale;
import java.util.Map;

final class Catalog {
    private Catalog() {}

    static void routes(Map<String, Backend.Handler> r) {
        r.put("home/home_v15/index", Catalog::home);
        r.put("home/home_v14/loadeveryday", q ->
                ok(new JSONArray(briefs(page(newest(), q.num("page", 1), 0, 10), q.user()))));
        r.put("home/home_v12/loadeveryday", q -> list(briefs(page(newest(), q.num("page", 0), 0, 10), q.user())));
        r.put("home/home_v14/loadPromote", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : db.rows("deals")) {
                boolean live = d.optString("start_date").compareTo(now()) <= 0 && now().compareTo(d.optString("end_date")) < 0;
                boolean soon = d.optString("start_date").compareTo(now()) > 0;
                if (q.p("status").equals("1") ? live : soon) out.add(deal(d, q.user()));
            }
            return ok(new JSONArray(page(out, q.num("page", 0), 0, 10)));
        });
        Backend.Handler topics = q -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : db.rows("topics")) if (t.optBoolean("listed", true)) out.add(topic(t));
            return ok(o("zhuanti_list", new JSONArray(page(out, q.num("page", 0), 0, 10))));
        };
        r.put("zhuanti/zhuanti/zhuanti_list_v14", topics);
        r.put("zhuanti/zhuanti/zhuanti_list", topics);
        r.put("zhuanti/zhuanti/zhuanti_list_an", topics);
        r.put("zhuanti/zhuanti/zhuantiNew", Catalog::topicGoods);
        r.put("zhuanti/zhuanti/everyweekSelect", Catalog::topicGoods);
        r.put("zhuanti/zhuanti/todayNine", q -> {
            List<JSONObject> nine = new ArrayList<>();
            for (JSONObject g : db.rows("goods")) if (g.optBoolean("nine")) nine.add(g);
            return ok(detail(nine, q.user()));
        });
        r.put("zhuanti/zhuanti/top_fifty", q -> {
            List<JSONObject> all = listed();
            all.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("sales")).reversed());
            List<JSONObject> p = briefs(page(all, q.num("page", 0), 0, 10), q.user());
            return ok(p.isEmpty() ? "暂无相关数据" : "成功", o("goods_list", new JSONArray(p)));
        });
        r.put("zhuanti/zhuanti/wolegequ", q -> {
            List<JSONObject> p = briefs(page(wolegequ(), q.num("page", 0), 0, q.num("pagesize", 10)), q.user());
            return ok(p.isEmpty() ? "暂无相关数据" : "成功", o("goods_list", new JSONArray(p)));
        });
        r.put("goods/goods_info", q -> {
            JSONObject g = goods(q.p("goods_id"));
            if (g == null) throw fail("商品不存在");
            List<JSONObject> variants = new ArrayList<>();
            variants.add(g);
            for (JSONObject v : db.rows("goods")) if (v != g && group(v).equals(group(g))) variants.add(v);
            return ok(detail(variants, q.user()));
        });
        r.put("goods/goods_info/get_link_goods_comment", q -> {
            JSONObject g = goods(q.p("goods_id"));
            if (g == null) throw fail("商品不存在");
            List<JSONObject> out = new ArrayList<>();
            List<JSONObject> cs = comments(g);
            for (JSONObject c : page(cs, q.num("page", 1), 1, q.num("pagesize", 10))) {
                JSONObject u = db.find("users", "user_id", c.optString("user_id"));
                out.add(o("user_id", c.optString("user_id"), "user_name", u == null ? "" : u.optString("nickname"),
                        "user_head", u == null ? "" : u.optString("user_head"), "content", c.optString("content"),
                        "add_time", c.optString("add_time")));
            }
            return ok(o("context", new JSONArray(out), "total", String.valueOf(cs.size())));
        });
        r.put("goods/shop/add_like", q -> {
            JSONObject u = q.need();
            if (goods(q.p("goods_id")) == null) throw fail("商品不存在");
            JSONObject fav = fav(u, q.p("goods_id"));
            boolean liked = "1".equals(q.p("favs_status"));      // favs_status: the state before the tap
            if (fav != null && liked) db.rows("favs").remove(fav);
            else if (fav == null && !liked) db.add("favs", null, o("user_id", u.optString("user_id"), "goods_id", q.p("goods_id"), "add_time", now()));
            return ok(o("is_like", liked ? 0 : 1));
        });
        r.put("user/homepage/myfavorites", q -> {
            JSONObject u = q.need();
            List<JSONObject> out = new ArrayList<>();
            List<JSONObject> favs = db.where("favs", "user_id", u.optString("user_id"));
            favs.sort(Comparator.comparing((JSONObject f) -> f.optString("add_time")).reversed());
            for (JSONObject f : page(favs, q.num("page", 0), 0, 10)) {
                JSONObject g = goods(f.optString("goods_id"));
                out.add(o("goods_id", g.optString("goods_id"), "goods_name", g.optString("goods_name"),
                        "goods_price", money(price(g)), "shop_price", g.optString("shop_price"), "goods_img", g.optString("img")));
            }
            return list(out);
        });
        r.put("goods/goods_category/index", q -> {
            if (q.p("cat_id").isEmpty()) return ok(o("cat_list", new JSONArray(categories("0"))));
            List<String> cats = new ArrayList<>();
            cats.add(q.p("cat_id"));
            for (JSONObject c : db.where("categories", "parent_id", q.p("cat_id"))) cats.add(c.optString("cat_id"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject g : listed()) if (cats.contains(g.optString("cat_id"))) found.add(g);
            String sort = q.p("sort").equals("1") ? "new" : q.p("sort").equals("2") ? "sales" : q.p("sort");
            List<JSONObject> p = briefs(page(sorted(found, sort), q.num("page", 0), 0, 10), q.user());
            return ok(p.isEmpty() ? "暂无相关数据" : "成功", o("cat_goods", new JSONArray(p)));
        });
        r.put("search/search/init_search", q -> ok(db.settings.optJSONArray("hot_words")));
        r.put("search/search/index", q -> {
            String k = q.p("keywords").trim().toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject g : listed()) {
                String text = (g.optString("goods_name") + " " + g.optString("goods_brand")).toLowerCase(Locale.ROOT);
                if (!k.isEmpty() && text.contains(k)) found.add(g);
            }
            String sort = q.p("sort").equals("2") ? "new" : q.p("sort").equals("1") ? "sales" : q.p("sort");
            return list(briefs(page(sorted(found, sort), q.num("page", 0), 0, 10), q.user()));
        });
    }

    /** E01: all sections; a signed-in user's first call of the day earns the launch points. */
    private static JSONObject home(Backend.Req q) throws JSONException {
        JSONObject u = q.user();
        JSONObject home = db.settings.optJSONObject("home");
        JSONArray banners = new JSONArray();
        for (int i = 0; i < home.optJSONArray("banner").length(); i++) {
            JSONObject b = new JSONObject(home.optJSONArray("banner").optJSONObject(i).toString());
            if (b.optString("config_type").equals("4")) b.put("goodsinfo", goodsInfo(goods(b.optString("id"))));
            banners.put(b);
        }
        List<JSONObject> topics = new ArrayList<>();
        for (JSONObject t : db.rows("topics")) if (t.optBoolean("listed", true)) topics.add(topic(t));
        List<JSONObject> deals = new ArrayList<>();
        for (JSONObject d : db.rows("deals")) {
            if (d.optString("start_date").compareTo(now()) <= 0 && now().compareTo(d.optString("end_date")) < 0) deals.add(deal(d, u));
        }
        return ok(o("integral", u == null ? "0" : Rewards.daily(u, "launch"),
                "banner", banners, "plate", home.optJSONArray("plate"), "activity", home.optJSONArray("activity"),
                "zhuanti_list", new JSONArray(page(topics, 0, 0, 3)), "promote", new JSONArray(deals),
                "wolegequ", new JSONArray(briefs(wolegequ(), u)),
                "everydaynew", new JSONArray(briefs(page(newest(), 0, 0, 10), u)), "notice", home.optJSONObject("notice")));
    }

    /** E06/E06b: one topic's header and goods. The message is "0" on a filled page (SpecialActivity clears its list on it). */
    private static JSONObject topicGoods(Backend.Req q) {
        JSONObject t = db.find("topics", "id", q.p("id"));
        if (t == null) throw fail("专题不存在");
        JSONArray ids = t.optJSONArray("goods_ids");
        List<JSONObject> all = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) all.add(goods(ids.optString(i)));
        JSONObject u = db.find("users", "user_id", q.p("used_id"));     // the app sends the user id as used_id
        List<JSONObject> p = briefs(page(all, q.num("page", 0), 0, 10), u);
        return ok(p.isEmpty() ? "暂无相关数据" : "0", o("top", o("specname", t.optString("config_specname"),
                        "wenan", t.optString("wenan"), "picture_url", t.optString("picture_url")),
                "share_link", "http://www.shop.example/topic/" + t.optString("id") + ".html", "goods_list", new JSONArray(p)));
    }

    // ---------------------------------------------------------------- goods, shared with the other areas

    static JSONObject goods(String id) {
        return db.find("goods", "goods_id", id);
    }

    static String group(JSONObject g) {
        return g.optString("group", g.optString("goods_id"));
    }

    /** Goods shown in lists: one per variant group, not the points-mall goods. */
    static List<JSONObject> listed() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : db.rows("goods")) {
            if (group(g).equals(g.optString("goods_id")) && !isPoints(g)) out.add(g);
        }
        return out;
    }

    static boolean isPoints(JSONObject g) {
        return g.optInt("huangou_integral") > 0;
    }

    private static List<JSONObject> newest() {
        return sorted(listed(), "new");
    }

    private static List<JSONObject> wolegequ() {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = db.settings.optJSONObject("home").optJSONArray("wolegequ");
        for (int i = 0; i < ids.length(); i++) out.add(goods(ids.optString(i)));
        return out;
    }

    /** sort: "new" (newest first), "sales" (best selling first), "3" (price high to low), "4" (price low to high). */
    private static List<JSONObject> sorted(List<JSONObject> goods, String sort) {
        Comparator<JSONObject> c;
        if (sort.equals("sales")) c = Comparator.comparingInt((JSONObject g) -> g.optInt("sales")).reversed();
        else if (sort.equals("3")) c = Comparator.comparingDouble((JSONObject g) -> price(g)).reversed();
        else if (sort.equals("4")) c = Comparator.comparingDouble(Catalog::price);
        else c = Comparator.comparing((JSONObject g) -> g.optString("add_time")).reversed();
        List<JSONObject> out = new ArrayList<>(goods);
        out.sort(c);
        return out;
    }

    /** A deal on sale now with units left, or null. */
    static JSONObject liveDeal(String goodsId) {
        for (JSONObject d : db.where("deals", "goods_id", goodsId)) {
            if (d.optString("start_date").compareTo(now()) <= 0 && now().compareTo(d.optString("end_date")) < 0
                    && d.optInt("app_promote_number") > 0) return d;
        }
        return null;
    }

    /** The unit price now: points-mall price, a live deal's price, or the goods' own promote_price. */
    static double price(JSONObject g) {
        if (isPoints(g)) return num(g.optString("huangou_price"));
        JSONObject d = liveDeal(g.optString("goods_id"));
        return num(d != null ? d.optString("promote_price") : g.optString("promote_price"));
    }

    static JSONObject fav(JSONObject u, String goodsId) {
        if (u == null) return null;
        for (JSONObject f : db.where("favs", "user_id", u.optString("user_id"))) {
            if (f.optString("goods_id").equals(goodsId)) return f;
        }
        return null;
    }

    /** The keys every goods tile reads (lists, feeds, topics, TOP50, coupon goods...). */
    static JSONObject brief(JSONObject g, JSONObject u) {
        JSONObject d = liveDeal(g.optString("goods_id"));
        return o("goods_id", g.optString("goods_id"), "goods_name", g.optString("goods_name"),
                "shop_price", g.optString("shop_price"), "promote_price", money(price(g)),
                "original_img", g.optString("img"), "app_original_img", g.optString("img"), "goods_thumb", g.optString("img"),
                "wenan", g.optString("wenan"), "share_link", shareLink(g), "is_like", fav(u, g.optString("goods_id")) == null ? 0 : 1,
                "promote_end_date", d == null ? "" : d.optString("end_date"),
                "huangou_price", g.optString("huangou_price", "0"), "huangou_integral", g.optString("huangou_integral", "0"));
    }

    static List<JSONObject> briefs(List<JSONObject> goods, JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : goods) out.add(brief(g, u));
        return out;
    }

    static String shareLink(JSONObject g) {
        return "http://www.shop.example/goods/" + g.optString("goods_id") + ".html";
    }

    private static JSONObject goodsInfo(JSONObject g) {
        JSONObject b = brief(g, null);
        return o("goods_id", b.opt("goods_id"), "goods_name", b.opt("goods_name"), "goods_thumb", b.opt("goods_thumb"),
                "promote_end_date", b.opt("promote_end_date"), "promote_price", b.opt("promote_price"), "shop_price", b.opt("shop_price"));
    }

    private static JSONObject topic(JSONObject t) throws JSONException {
        JSONObject c = o("config_type", "3", "config_specname", t.optString("config_specname"), "picture_url", t.optString("picture_url"),
                "sort", t.optString("sort", "0"), "id", t.optString("id"), "address", "", "zhuanti_type", t.optString("zhuanti_type"),
                "zhuanti_url", t.optString("zhuanti_url"));
        JSONArray ids = t.optJSONArray("goods_ids");
        if (ids != null && ids.length() > 0) c.put("goodsinfo", goodsInfo(goods(ids.optString(0))));
        return c;
    }

    private static JSONObject deal(JSONObject d, JSONObject u) throws JSONException {
        JSONObject g = goods(d.optString("goods_id"));
        boolean started = d.optString("start_date").compareTo(now()) <= 0;
        long left;
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            left = (f.parse(started ? d.optString("end_date") : d.optString("start_date")).getTime() - System.currentTimeMillis()) / 1000;
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        return brief(g, u).put("promote_price", d.optString("promote_price"))
                .put("app_promote_number", String.valueOf(d.optInt("app_promote_number")))
                .put("start_date", d.optString("start_date")).put("end_date", d.optString("end_date"))
                .put("status", started ? "1" : "0").put("time", String.valueOf(Math.max(0, left)));
    }

    /** E11/E07: the variants, promotions, "guess you like", comment count, ratings, detail HTML. */
    private static JSONObject detail(List<JSONObject> variants, JSONObject u) throws JSONException {
        if (variants.isEmpty()) throw fail("商品不存在");
        JSONObject first = variants.get(0);
        JSONArray goods = new JSONArray();
        for (JSONObject g : variants) {
            goods.put(brief(g, u).put("pic_arr", g.optJSONArray("pics")).put("small_pic", g.optString("img"))
                    .put("goods_num", String.valueOf(g.optInt("stock"))).put("goods_attr", g.optJSONArray("attrs"))
                    .put("goods_sellingpoint", g.optString("goods_sellingpoint")).put("goods_brand", g.optString("goods_brand"))
                    .put("goods_limit", g.optString("goods_limit", "0")).put("huangou_buy_limit", g.optString("huangou_buy_limit", "0")));
        }
        JSONArray acts = new JSONArray();
        for (JSONObject a : db.rows("promotions")) {
            if (Backend.has(a.optJSONArray("goods_ids"), first.optString("goods_id"))) {
                acts.put(o("act_id", a.optString("act_id"), "act_name", a.optString("act_name")));
            }
        }
        List<JSONObject> rec = new ArrayList<>();
        for (JSONObject g : listed()) {
            if (!group(g).equals(group(first)) && g.optString("cat_id").equals(first.optString("cat_id"))) rec.add(g);
        }
        for (JSONObject g : listed()) if (!group(g).equals(group(first)) && !rec.contains(g)) rec.add(g);
        List<JSONObject> cs = comments(first);
        double[] sum = new double[3];
        for (JSONObject c : cs) {
            sum[0] += num(c.optString("creative"));
            sum[1] += num(c.optString("function"));
            sum[2] += num(c.optString("quality"));
        }
        int n = Math.max(1, cs.size());
        String f = "%.1f";
        return o("goods", goods, "act_list_new", acts, "rec_goods", new JSONArray(briefs(page(rec, 0, 0, 4), u)),
                "comment", o("total", String.valueOf(cs.size())),
                "goods_rank", o("creative", String.format(Locale.US, f, sum[0] / n), "function", String.format(Locale.US, f, sum[1] / n),
                        "quality", String.format(Locale.US, f, sum[2] / n),
                        "rating ", String.format(Locale.US, f, (sum[0] + sum[1] + sum[2]) / 3 / n)),
                "goods_detail", first.optString("detail"));
    }

    /** Comments on any variant of the goods, newest first. */
    static List<JSONObject> comments(JSONObject g) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : db.rows("comments")) {
            JSONObject of = goods(c.optString("goods_id"));
            if (of != null && group(of).equals(group(g))) out.add(c);
        }
        out.sort(Comparator.comparing((JSONObject c) -> c.optString("add_time")).reversed());
        return out;
    }

    private static List<JSONObject> categories(String parent) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : db.where("categories", "parent_id", parent)) {
            out.add(o("cat_id", c.optString("cat_id"), "cat_name", c.optString("cat_name"), "cat_img", c.optString("cat_img"),
                    "children", new JSONArray(categories(c.optString("cat_id")))));
        }
        return out;
    }
}
