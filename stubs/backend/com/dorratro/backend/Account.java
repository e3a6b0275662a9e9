/*
 * Stand-in for the app's backend: accounts (register, login and sessions, third-party login, password, nickname,
 * phone binding by SMS code, avatar and background upload), the "Me" summary, feedback, push messages and deal
 * reminders, invite codes. No SMS or mail leaves the machine: they go to the log and to Backend.outbox.
 */
package com.dorratro.backend;

import static com.dorratro.backend.Backend.db;
import static com.dorratro.backend.Backend.fail;
import static com.dorratro.backend.Backend.money;
import static com.dorratro.backend.Backend.now;
import static com.dorratro.backend.Backend.num;
import static com.dorratro.backend.Backend.o;
import static com.dorratro.backend.Backend.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Account {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Account() {}

    static void routes(Map<String, Backend.Handler> r) {
        r.put("user/homepage/index", q -> {
            JSONObject u = q.need();
            int[] n = new int[4];                                   // unpaid, unshipped, shipped, returns
            for (JSONObject ord : db.where("orders", "user_id", u.optString("user_id"))) {
                if (ord.optBoolean("deleted")) continue;
                if (ord.optString("status").equals("unpaid")) n[0]++;
                if (ord.optString("status").equals("unshipped")) n[1]++;
                if (ord.optString("status").equals("shipped")) n[2]++;
            }
            for (JSONObject rt : db.where("returns", "user_id", u.optString("user_id"))) {
                if (!rt.optBoolean("deleted") && (rt.optString("status").equals("applied") || rt.optString("status").equals("shipped"))) n[3]++;
            }
            int coupons = 0;
            for (JSONObject b : db.where("bonuses", "user_id", u.optString("user_id"))) if (b.optString("order_id").isEmpty()) coupons++;
            return ok(o("order_count", o("unpayed", String.valueOf(n[0]), "unshipped", String.valueOf(n[1]),
                            "unreceive", String.valueOf(n[2]), "return", String.valueOf(n[3])),
                    "user_data", o("user_id", u.optString("user_id"), "nickname", u.optString("nickname"),
                            "mobile_phone", u.optString("mobile_phone"), "user_head", u.optString("user_head"),
                            "background_pic", u.optString("background_pic"), "is_modify", u.optString("is_modify")),
                    "mypocket", u.optString("mypocket"), "bonus_count", String.valueOf(coupons),
                    "integral_count", String.valueOf(u.optInt("points"))));
        });
        r.put("user/login", q -> {
            JSONObject u = null;
            for (JSONObject c : db.rows("users")) {
                String name = q.p("username").trim();
                if (!name.isEmpty() && (c.optString("username").equalsIgnoreCase(name) || c.optString("mobile_phone").equals(name))) u = c;
            }
            if (u == null || !u.optString("password").equals(q.p("password"))) throw fail("用户名或密码错误");
            return ok("登录成功", session(u, q.p("uuid")));
        });
        r.put("user/reg", q -> {
            String name = q.p("username").trim();
            if (!name.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw fail("请输入正确的邮箱");
            if (q.p("password").length() < 6 || q.p("password").length() > 16) throw fail("密码长度为6-16位");
            String nick = q.p("nickname").trim();
            if (nick.isEmpty() || nick.length() > 16) throw fail("昵称长度为1-16个字符");
            for (JSONObject c : db.rows("users")) if (c.optString("username").equalsIgnoreCase(name)) throw fail("用户名已存在");
            JSONObject u = newUser(nick, "");
            u.put("username", name).put("password", q.p("password"));
            return ok("注册成功", o("user_id", u.optString("user_id")));
        });
        r.put("user/user/get_password", q -> {
            JSONObject u = db.find("users", "username", q.p("email").trim());
            if (u == null || q.p("email").trim().isEmpty()) throw fail("该邮箱未注册");
            String pass = code(8);
            u.put("password", pass);
            send("MAIL " + u.optString("username") + " 您的新密码是 " + pass);
            return ok("新密码已发送到您的邮箱", new JSONObject());
        });
        r.put("user/user/nickname", q -> {
            JSONObject u = q.need();
            String nick = q.p("nickname").trim();
            if (nick.isEmpty() || nick.length() > 16) throw fail("昵称长度为1-16个字符");
            u.put("nickname", nick).put("is_modify", "1");
            return ok("修改成功", o("nickname", nick));
        });
        r.put("user/user/edit_password", q -> {
            JSONObject u = q.need();
            if (!u.optString("password").equals(q.p("old_password"))) throw fail("原密码错误");
            if (q.p("password").length() < 6 || q.p("password").length() > 16) throw fail("密码长度为6-16位");
            u.put("password", q.p("password"));
            return ok("修改密码成功", new JSONObject());
        });
        r.put("user/homepage/sendCode", q -> {
            JSONObject u = q.need();
            String mobile = q.p("mobile").trim();
            if (!mobile.matches("1\\d{10}")) throw fail("手机号码格式不正确");
            JSONObject other = db.find("users", "mobile_phone", mobile);
            if (other != null && other != u) throw fail("该手机号已被绑定");
            String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
            db.add("sms", null, o("user_id", u.optString("user_id"), "mobile", mobile, "code", code, "time", now()));
            send("SMS " + mobile + " " + code);
            return ok("验证码发送成功", new JSONObject());
        });
        r.put("user/homepage/changeMobile", q -> {
            JSONObject u = q.need();
            JSONObject sent = null;
            for (JSONObject s : db.where("sms", "user_id", u.optString("user_id"))) if (s.optString("mobile").equals(q.p("mobile"))) sent = s;
            if (sent == null || !sent.optString("code").equals(q.p("sms_code").trim())) throw fail("验证码错误");
            JSONObject other = db.find("users", "mobile_phone", q.p("mobile"));
            if (other != null && other != u) throw fail("该手机号已被绑定");
            db.rows("sms").removeAll(db.where("sms", "user_id", u.optString("user_id")));
            u.put("mobile_phone", q.p("mobile"));
            return ok("绑定成功", o("mobile_phone", q.p("mobile")));
        });
        r.put("user/user/feedback", q -> {
            JSONObject u = q.need();
            if (q.p("content").trim().isEmpty()) throw fail("请填写反馈内容");
            db.add("feedback", "feedback_id", o("user_id", u.optString("user_id"), "content", q.p("content").trim(), "add_time", now()));
            return ok("提交成功", new JSONObject());
        });
        r.put("user/user/update_avatar", q -> upload(q, "user_head", "user_head"));
        r.put("user/user/set_bg_pic", q -> upload(q, "pic", "background_pic"));
        for (String platform : new String[] {"weixin", "weibo", "qqlogin"}) {
            r.put("unitelogin/" + platform, q -> {
                String id = first(q, "unionid", "openid", "uid", "usid");
                if (id.isEmpty()) throw fail("授权信息不完整");
                JSONObject u = null;
                for (JSONObject c : db.rows("users")) if (c.optString(platform + "_id").equals(id)) u = c;
                if (u == null) {
                    String nick = first(q, "nickname", "screen_name", "user_name");
                    u = newUser(nick.isEmpty() ? platform + "用户" : nick, first(q, "headimgurl", "avatar_large", "figureurl_qq_2", "user_head"));
                    u.put(platform + "_id", id);
                }
                return ok("登录成功", session(u, q.p("uuid")));
            });
        }
        r.put("user/push/promote", q -> {
            JSONObject u = q.need();
            if (Catalog.goods(q.p("goods_id")) == null) throw fail("商品不存在");
            if (!q.p("time").matches("\\d+")) throw fail("提醒时间不正确");
            db.add("reminders", "reminder_id", o("user_id", u.optString("user_id"), "goods_id", q.p("goods_id"),
                    "time", q.p("time"), "device_token", q.p("device_token")));
            return ok("提醒设置成功", new JSONObject());
        });
        r.put("user/push/pushList", q -> {
            List<JSONObject> all = new ArrayList<>(db.rows("messages"));
            all.sort(Comparator.comparing((JSONObject m) -> m.optString("add_time")).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject m : all) {
                out.put(o("id", m.optString("id"), "title", m.optString("title"), "content", m.optString("content"),
                        "add_time", m.optString("add_time"), "praise", String.valueOf(m.optInt("praise"))));
            }
            return ok(out);
        });
        r.put("user/push/praise", q -> {
            q.need();
            JSONObject m = db.find("messages", "id", q.p("id"));
            if (m == null) throw fail("消息不存在");
            m.put("praise", m.optInt("praise") + 1);
            return ok(o("praise", String.valueOf(m.optInt("praise"))));
        });
        r.put("user/push/comment", q -> {
            JSONObject u = q.need();
            if (db.find("messages", "id", q.p("id")) == null) throw fail("消息不存在");
            if (q.p("content").trim().isEmpty()) throw fail("请填写评论内容");
            db.add("message_comments", "comment_id", o("id", q.p("id"), "user_id", u.optString("user_id"),
                    "content", q.p("content").trim(), "add_time", now()));
            return ok("评论成功", new JSONObject());
        });
        r.put("user/invite/index", q -> {
            JSONObject u = q.need();
            List<JSONObject> ranked = new ArrayList<>();
            for (JSONObject c : db.rows("users")) if (c.optInt("invite_total") > 0) ranked.add(c);
            ranked.sort(Comparator.comparingInt((JSONObject c) -> c.optInt("invite_total")).reversed());
            JSONArray rank = new JSONArray();
            for (JSONObject c : Backend.page(ranked, 0, 0, 10)) {
                rank.put(o("user_id", c.optString("user_id"), "nickname", c.optString("nickname"),
                        "total", String.valueOf(c.optInt("invite_total")), "user_head", c.optString("user_head")));
            }
            JSONObject share = new JSONObject(db.settings.optJSONObject("share").toString());
            share.put("link", share.optString("link") + "?invite_code=" + u.optString("invite_code"));
            return ok(o("invite_code", u.optString("invite_code"), "invite_money", u.optString("invite_money"), "share", share, "rank", rank));
        });
        r.put("user/invite/rule", q -> ok(o("invite_money", db.settings.optString("invite_reward"))));
        r.put("user/invite/add", q -> {
            JSONObject u = q.need();
            if (u.optString("mobile_phone").isEmpty()) throw new Backend.Fail("123", "请先绑定手机号");
            String code = q.p("invite_code").trim().toUpperCase(Locale.ROOT);
            JSONObject inviter = code.isEmpty() ? null : db.find("users", "invite_code", code);
            if (inviter == null) throw new Backend.Fail("108", "邀请码不存在");
            if (inviter == u) throw new Backend.Fail("108", "不能填写自己的邀请码");
            if (!u.optString("invited_by").isEmpty()) throw new Backend.Fail("108", "您已经填写过邀请码");
            u.put("invited_by", inviter.optString("user_id"));
            double reward = num(db.settings.optString("invite_reward"));
            inviter.put("invite_total", inviter.optInt("invite_total") + 1)
                    .put("invite_money", money(num(inviter.optString("invite_money")) + reward))
                    .put("mypocket", money(num(inviter.optString("mypocket")) + reward));
            return ok("绑定成功", new JSONObject());
        });
    }

    /** A new session (token + timestamp that later calls must carry); the install's guest cart joins the user's. */
    private static JSONObject session(JSONObject u, String uuid) throws JSONException {
        String token = code(32).toLowerCase(Locale.ROOT);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        db.add("sessions", null, o("user_id", u.optString("user_id"), "token", token, "timestamp", timestamp));
        Shop.mergeGuestCart(uuid, u);
        return o("user_id", u.optString("user_id"), "nickname", u.optString("nickname"), "token", token, "timestamp", timestamp,
                "user_head", u.optString("user_head"), "mobile_phone", u.optString("mobile_phone"));
    }

    private static JSONObject newUser(String nickname, String head) {
        String invite;
        do {
            invite = code(6);
        } while (db.find("users", "invite_code", invite) != null);
        return db.add("users", "user_id", o("username", "", "password", "", "nickname", nickname, "mobile_phone", "",
                "user_head", head, "background_pic", "", "is_modify", "0", "points", 0, "mypocket", "0.00",
                "invite_code", invite, "invited_by", "", "invite_total", 0, "invite_money", "0.00"));
    }

    /** Multipart upload: the image part is kept and served back at /uploads/ID.jpg; the user's field points at it. */
    private static JSONObject upload(Backend.Req q, String part, String field) throws JSONException {
        JSONObject u = q.need();
        byte[] bytes = q.files.get(part);
        if (bytes == null || bytes.length == 0) throw fail("请选择图片");
        JSONObject up = db.add("uploads", "upload_id", o("user_id", u.optString("user_id")));
        up.put("bytes", bytes);
        String url = "http://api.shop.example/uploads/" + up.optString("upload_id") + ".jpg";
        u.put(field, url);
        return ok("上传成功", o(field, url));
    }

    private static String first(Backend.Req q, String... names) {
        for (String n : names) if (!q.p(n).trim().isEmpty()) return q.p(n).trim();
        return "";
    }

    private static String code(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    private static void send(String message) {
        System.out.println("[backend] " + message);
        Backend.outbox.add(message);
    }
}
