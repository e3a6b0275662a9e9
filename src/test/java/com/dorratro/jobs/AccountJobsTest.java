/*
 * Drives the account screens under Robolectric against the Backend. Each job test builds
 * activities, clicks views and opens the next screen from the intent the previous one started. It
 * then idles the main looper until a view, toast or request count shows the outcome. served()
 * reads Backend.requests, Backend.failing makes a path fail and Backend.outbox holds sent mail.
 * Three tests call SaveUser, GetJson and CheckMobileAndEmail directly with no screen. A toast read
 * right after a click without idling shows the screen refused before sending anything.
 */
package com.dorratro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.activity.BindPhoneActivity;
import com.dorratro.activity.ConfirmedOrderActivity;
import com.dorratro.activity.ForgetActivity;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.activity.LoginAcitivty;
import com.dorratro.activity.MainActivity;
import com.dorratro.activity.MeShezhiActivity;
import com.dorratro.activity.ModifyNameActivity;
import com.dorratro.activity.ModifyPasswordActivity;
import com.dorratro.activity.RegisterAcitvity;
import com.dorratro.activity.SheZhiActivity;
import com.dorratro.backend.Backend;
import com.dorratro.model.index.User;
import com.dorratro.model.index.WeiXingRequest;
import com.dorratro.testsupport.AppTest;
import com.dorratro.testsupport.Loopers;
import com.dorratro.utils.CheckMobileAndEmail;
import com.dorratro.utils.GetJson;
import com.dorratro.utils.SaveUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Account jobs J28–J37: log in, social login, register, forgotten password, the Me tab, profile edits, log out. */
public class AccountJobsTest extends AppTest {

    /** Opens the app on the Me tab and lets its summary (E46) arrive. */
    private ActivityController<MainActivity> meTab() {
        // setup() runs create, start and resume, so the tab bar can be clicked at once.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.me_lin).performClick();
        // served counts every matching request since the Backend's list began, so this ends at the
        // first homepage call. The extra 300 ms lets its reply reach the views.
        until(() -> served("user/homepage/index") > 0);
        Loopers.idleMainFor(300);
        return main;
    }

    /** Idles the main looper until {@code done} holds (the machine is shared and may be slow). */
    private static void until(BooleanSupplier done) {
        Loopers.idleMainUntil(done, 30000);
    }

    /** Number of requests the backend got on this path so far. */
    private static int served(String path) {
        // Matching is by substring, so a path also counts longer paths containing it and entries
        // such as "GET " plus a URL. Callers that repeat an action compare against an earlier
        // count, as pickPicture does.
        int n = 0;
        for (String r : Backend.requests) if (r.contains(path)) n++;
        return n;
    }

    /** Clicks a view and idles until {@code done} holds. */
    private static void tap(Activity a, int id, BooleanSupplier done) {
        a.findViewById(id).performClick();
        until(done);
    }

    /** Clicks a view and idles until this toast shows. */
    private static void tap(Activity a, int id, String toast) {
        // If the latest toast already has this text before the click, the wait ends at once.
        tap(a, id, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * setText involves no key events; text-change listeners still see the new text.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The intent that {@code from} started next, which must open this class. */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent from the queue, so successive calls check
        // intents in the order they were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen that {@code from} started next, which must be of this class. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Built from the started intent, so the new screen receives the extras the previous one
        // put there.
        return Robolectric.buildActivity(type, started(from, type)).setup();
    }

    /** Hands a finished child's result to the parent that started it for a result. */
    private static void handBack(Activity parent, Activity child) {
        // receiveResult pairs the child's intent with the request the parent made for it. It then
        // calls the parent's onActivityResult with the child's result code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Brings the Me tab back after the screens above it closed; idles until {@code done} holds. */
    private static void backTo(ActivityController<MainActivity> main, BooleanSupplier done) {
        // This is the lifecycle of returning to a stopped activity, so whatever it does on coming
        // back to the front runs again before the wait.
        main.pause().stop().restart().start().resume();
        until(done);
    }

    /** Presses a button of the dialog on screen (its listener runs from the main looper). */
    private static void press(int button) {
        // The latest alert dialog has to be the one the preceding click opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void j28_logInWhenTheCartChecksOutThenTheMeTabShowsTheUser() {
        // The test starts logged out. The goods screen is opened directly for goods 105, and the
        // cart tab is used from MainActivity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent stand = new Intent(main.get(), GoodsActivity.class).putExtra("goodsId", "105");
        GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class, stand).setup().get();
        until(() -> goods.findViewById(R.id.jiarugouwuche).isClickable());
        tap(goods, R.id.jiarugouwuche, () -> "1".equals(text(goods, R.id.shoppingcat_num)));   // this install's cart
        // With one unit in the cart, ￥19.90 is that unit's total.
        tap(main.get(), R.id.shoppingcat_lin, () -> text(main.get(), R.id.zonge).equals("￥19.90"));
        // Checking out while logged out opens the login screen instead of the order.
        main.get().findViewById(R.id.jiesuan).performClick();
        LoginAcitivty login = next(main.get(), LoginAcitivty.class).get();
        type(login, R.id.account, EMAIL);
        // Read right after the click with no idling, so the empty password is refused before any
        // request.
        login.findViewById(R.id.login).performClick();
        assertEquals("请填写密码", toast());
        type(login, R.id.pwd, "test12345");
        // The wrong password needs a Backend answer, so the tap waits for its toast; the right one
        // below ends with the login screen finishing.
        tap(login, R.id.login, "用户名或密码错误");
        type(login, R.id.pwd, PASSWORD);
        tap(login, R.id.login, login::isFinishing);

        main.pause().stop().restart().start().resume();
        // The same checkout click now starts ConfirmedOrderActivity, so login is no longer asked
        // for.
        main.get().findViewById(R.id.jiesuan).performClick();
        started(main.get(), ConfirmedOrderActivity.class);
        // The points and name come from the logged-in account's summary. user_lin, which j32 shows
        // visible while logged out, is hidden.
        tap(main.get(), R.id.me_lin, () -> "500".equals(text(main.get(), R.id.jifen_text)));
        assertEquals("测试用户", text(main.get(), R.id.user_name));
        assertEquals(View.GONE, main.get().findViewById(R.id.user_lin).getVisibility());
    }

    @Test
    public void saveUserKeepsWhatALaterWriteLeavesEmptyAndClearEmptiesAll() {
        Context context = RuntimeEnvironment.getApplication();
        User profile = new User();                            // as the Me tab's summary (E46) stores it
        profile.setUser_id("2");
        profile.setUser_name("好友小王");
        profile.setUser_head("http://h/1.png");
        profile.setBackground_pic("http://h/2.png");
        profile.setMobile_phone("13800000002");
        profile.setIs_modify("1");
        SaveUser.writeuser(context, profile);
        User login = new User();                              // a later login brings id, token and time only
        login.setUser_id("2");
        login.setToken("t2");
        login.setTimestamp("9");
        SaveUser.writeuser(context, login);
        // Fields the later User leaves empty keep their stored values, while the token it carries
        // replaces the old one.
        User read = SaveUser.readuser(context);
        assertEquals("t2", read.getToken());
        assertEquals("好友小王", read.getUser_name());
        assertEquals("http://h/1.png", read.getUser_head());
        assertEquals("http://h/2.png", read.getBackground_pic());
        assertEquals("13800000002", read.getMobile_phone());
        assertEquals("1", read.getIs_modify());

        // Joining the six getters into one string checks that each reads as "", since a null would
        // add the text "null".
        SaveUser.clear(context);
        read = SaveUser.readuser(context);
        assertEquals("", read.getUser_name() + read.getUser_head() + read.getBackground_pic() + read.getMobile_phone()
                + read.getIs_modify() + read.getTimestamp());
    }

    @Test
    public void j29_socialLoginSaysThatNoSignInServiceAnswers() {
        ActivityController<MainActivity> main = meTab();
        main.get().findViewById(R.id.login).performClick();
        LoginAcitivty login = next(main.get(), LoginAcitivty.class).get();
        // Each social button fails at once with a toast naming its platform; the screen stays open
        // and no user id is stored.
        login.findViewById(R.id.weixin).performClick();
        assertEquals("WEIXIN 授权失败", toast());
        login.findViewById(R.id.weibo).performClick();
        assertEquals("SINA 授权失败", toast());
        login.findViewById(R.id.qq).performClick();
        assertEquals("QQ 授权失败", toast());
        assertFalse(login.isFinishing());
        assertEquals("", SaveUser.readuser(login).getUser_id());
    }

    @Test
    public void platformAnswersAreParsedOnlyWhenComplete() throws Exception {
        // A new User reads its fields as empty strings, which the checks below rely on.
        User user = new User();
        WeiXingRequest wx = new WeiXingRequest();
        JSONObject profile = new JSONObject("{\"sex\":\"1\",\"nickname\":\"wx\",\"province\":\"p\",\"openid\":\"o1\","
                + "\"language\":\"zh\",\"headimgurl\":\"http://h/1.png\",\"country\":\"c\",\"city\":\"x\"}");
        GetJson.setweixingUser2(profile, wx, user);          // no unionid: the user keeps nothing
        // Even without unionid the platform object takes the profile fields.
        assertEquals("wx", wx.getNickname());
        assertEquals("", user.getUser_name());
        // JSONObject.put returns the same object, so this second call sees the earlier fields plus
        // unionid.
        GetJson.setweixingUser2(profile.put("unionid", "u1"), wx, user);
        assertEquals("wx", user.getUser_name());
        assertEquals("http://h/1.png", user.getUser_head());
        assertEquals("o1", wx.getOpenid());

        // The other two platform setters read their own key names for name and avatar, overwriting
        // what the user held.
        GetJson.setqqUser2(new JSONObject("{\"nickname\":\"qq\",\"figureurl_qq_2\":\"http://h/2.png\"}"), user);
        assertEquals("qq", user.getUser_name());
        assertEquals("http://h/2.png", user.getUser_head());
        GetJson.setweiboUser2(new JSONObject("{\"screen_name\":\"wb\",\"avatar_large\":\"http://h/3.png\"}"), user);
        assertEquals("wb", user.getUser_name());
        assertEquals("http://h/3.png", user.getUser_head());

        String session = "{\"data\":{\"timestamp\":\"9\",\"token\":\"t\",\"user_id\":\"7\"},\"message\":\"";
        // With this message the session fields are not copied, so user_id stays empty; with 登录成功
        // below they are.
        GetJson.setqqUser(new JSONObject(session + "授权信息不完整\"}"), user);
        assertEquals("", user.getUser_id());
        GetJson.setweiboUser(new JSONObject(session + "登录成功\"}"), user);
        assertEquals("7", user.getUser_id());
        assertEquals("t", user.getToken());
        assertEquals("9", user.getTimestamp());
    }

    @Test
    public void j30_registerRefusesATakenNameThenLogsTheNewUserIn() {
        ActivityController<MainActivity> main = meTab();
        main.get().findViewById(R.id.register).performClick();
        RegisterAcitvity reg = next(main.get(), RegisterAcitvity.class).get();
        // EMAIL is already registered, so this attempt is refused by the Backend after the request
        // goes out.
        type(reg, R.id.account, EMAIL);
        type(reg, R.id.pwd, "secret1");
        type(reg, R.id.nicheng, "newbuyer");
        tap(reg, R.id.register, () -> served("user/reg") > 0);
        // The extra idling lets the reply's toast and the dialog's dismissal run before the
        // checks.
        Loopers.idleMainFor(300);
        assertFalse(reg.isFinishing());                       // taken: the screen stays and says why
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // showedToast looks at every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("用户名已存在"));
        assertEquals(0, served("user/login"));
        // Until the list is cleared, every user/reg request fails, so the retry gets no usable
        // answer.
        Backend.failing.add("user/reg");                      // no answer: the screen is usable again and says so
        tap(reg, R.id.register, "网络状态不好");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cleared before the next tap, otherwise that attempt would fail too.
        Backend.failing.clear();
        type(reg, R.id.account, "new@shop.example");
        tap(reg, R.id.register, reg::isFinishing);

        // The Me tab shows the new nickname, so registering leaves the new user logged in.
        backTo(main, () -> "newbuyer".equals(text(main.get(), R.id.user_name)));
        assertEquals(View.GONE, main.get().findViewById(R.id.user_lin).getVisibility());
    }

    @Test
    public void registerChecksEmailPasswordAndNicknameBeforeSending() {
        // Built on its own, without MainActivity, since only the checks made before sending are
        // exercised.
        RegisterAcitvity reg = Robolectric.buildActivity(RegisterAcitvity.class).setup().get();
        String[][] cases = {                                  // e-mail, password, nickname, refusal
                {"test@shop", "secret1", "newbuyer", "邮箱格式错误"},
                {"a b@shop.example", "secret1", "newbuyer", "邮箱格式错误"},
                {"a@shop.example", "12345", "newbuyer", "密码格式错误"},
                {"a@shop.example", "12345678901234567", "newbuyer", "密码格式错误"},
                {"a@shop.example", "123456", "buyer", "昵称格式错误"},
                {"a.b+c@shop.example", "1234567890123456", "12345678901234567", "昵称格式错误"},
        };
        // Each toast is read right after the click. From the rows, 5- and 17-character passwords
        // are refused and 6 and 16 accepted. Nicknames of 5 and 17 characters are refused, and a
        // dot and plus before the @ are allowed.
        for (String[] c : cases) {
            type(reg, R.id.account, c[0]);
            type(reg, R.id.pwd, c[1]);
            type(reg, R.id.nicheng, c[2]);
            reg.findViewById(R.id.register).performClick();
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], toast());
        }
        Loopers.idleMainFor(200);
        // No user/reg request went out for any row, so every refusal happens on the device.
        assertEquals(0, served("user/reg"));
    }

    @Test
    public void mobileNumbersAreElevenDigitsStartingWith13To19() {
        assertTrue(CheckMobileAndEmail.checkMobileNumber("13912345678"));
        assertTrue(CheckMobileAndEmail.checkMobileNumber("19912345678"));
        // A second digit of 2 is outside 3–9.
        assertFalse(CheckMobileAndEmail.checkMobileNumber("12912345678"));
        // Ten digits here and twelve below both miss the exact length of eleven.
        assertFalse(CheckMobileAndEmail.checkMobileNumber("1391234567"));
        assertFalse(CheckMobileAndEmail.checkMobileNumber("139123456789"));
        assertFalse(CheckMobileAndEmail.checkMobileNumber("1391234567a"));
        assertFalse(CheckMobileAndEmail.checkMobileNumber(""));
    }

    @Test
    public void j31_forgotPasswordForUnknownThenKnownEmail() {
        LoginAcitivty login = Robolectric.buildActivity(LoginAcitivty.class).setup().get();
        login.findViewById(R.id.forget).performClick();
        ForgetActivity forget = next(login, ForgetActivity.class).get();
        type(forget, R.id.edit, "nobody@shop.example");
        // An unknown address keeps the form (lin) visible for another try.
        tap(forget, R.id.text, "该邮箱未注册");
        assertEquals(View.VISIBLE, forget.findViewById(R.id.lin).getVisibility());
        type(forget, R.id.edit, EMAIL);
        tap(forget, R.id.text, () -> forget.findViewById(R.id.lin).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, forget.findViewById(R.id.fanhui).getVisibility());
        assertTrue(Backend.outbox.get(Backend.outbox.size() - 1).startsWith("MAIL " + EMAIL));
    }

    @Test
    public void j32_meTabLoggedOutThenLoggedIn() {
        ActivityController<MainActivity> main = meTab();
        // Logged out: the login panel shows and the name is hidden. The pending-payment badge is
        // INVISIBLE rather than GONE, and points read 0.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.user_lin).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.user_name).getVisibility());
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.wait_pay_num).getVisibility());
        assertEquals("0", text(main.get(), R.id.jifen_text));

        signIn();
        // The tab loaded while logged out, so backTo replays its return to the front and waits for
        // the signed-in points.
        backTo(main, () -> "500".equals(text(main.get(), R.id.jifen_text)));
        assertEquals("测试用户", text(main.get(), R.id.user_name));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.wait_pay_num).getVisibility());
        // The badge counts, balance and coupon count are those of the seeded account the Backend
        // resets to.
        assertEquals("1", text(main.get(), R.id.wait_pay_num));
        assertEquals("1", text(main.get(), R.id.wait_deliver_num));
        assertEquals("1", text(main.get(), R.id.wait_take_num));
        assertEquals("2", text(main.get(), R.id.return_take_num));
        assertEquals("0.00", text(main.get(), R.id.yue_text));
        assertEquals("1", text(main.get(), R.id.youhuiquan_text));
    }

    /** Signed in, on the Me tab: 设置 → 个人信息. */
    private MeShezhiActivity profile(ActivityController<MainActivity> main) {
        // Here R.id.me_lin is looked up on the settings screen, where it opens 个人信息, not on the
        // tab bar.
        main.get().findViewById(R.id.shezhi).performClick();
        SheZhiActivity shezhi = next(main.get(), SheZhiActivity.class).get();
        shezhi.findViewById(R.id.me_lin).performClick();
        return next(shezhi, MeShezhiActivity.class).get();
    }

    @Test
    public void j33_changeTheNickname() {
        // Signed in before meTab, so the tab's first load is already the user's.
        signIn();
        ActivityController<MainActivity> main = meTab();
        MeShezhiActivity profile = profile(main);
        profile.findViewById(R.id.name_lin).performClick();
        ModifyNameActivity modify = next(profile, ModifyNameActivity.class).get();
        assertEquals("测试用户", text(modify, R.id.name_edit));
        // A lone space is refused with the length message even though it is one character long.
        type(modify, R.id.name_edit, " ");
        tap(modify, R.id.baochun, "昵称长度为1-16个字符");
        type(modify, R.id.name_edit, "新的昵称");
        tap(modify, R.id.baochun, modify::isFinishing);
        // The name editor was started for a result, so handing it back updates the profile screen
        // without a reload.
        handBack(profile, modify);
        assertEquals("新的昵称", text(profile, R.id.name));

        backTo(main, () -> "新的昵称".equals(text(main.get(), R.id.user_name)));
    }

    @Test
    public void j34_changeThePasswordThenLogInWithIt() {
        signIn();
        MeShezhiActivity profile = profile(meTab());
        profile.findViewById(R.id.modify_lin).performClick();
        ModifyPasswordActivity modify = next(profile, ModifyPasswordActivity.class).get();
        type(modify, R.id.old_account, PASSWORD);
        type(modify, R.id.account1, "newpass1");
        type(modify, R.id.account2, "newpass2");
        // The mismatch is checked on the device, so its toast is read without waiting. The old
        // password is checked by the Backend only once the two new entries match.
        modify.findViewById(R.id.queding).performClick();
        assertEquals("两次密码不一样", toast());
        type(modify, R.id.account2, "newpass1");
        type(modify, R.id.old_account, "wrong12");
        tap(modify, R.id.queding, "原密码错误");
        type(modify, R.id.old_account, PASSWORD);
        tap(modify, R.id.queding, "修改密码成功");

        // A fresh login screen shows the Backend now refuses the old password and accepts
        // newpass1.
        LoginAcitivty login = Robolectric.buildActivity(LoginAcitivty.class).setup().get();
        type(login, R.id.account, EMAIL);
        type(login, R.id.pwd, PASSWORD);
        tap(login, R.id.login, "用户名或密码错误");
        type(login, R.id.pwd, "newpass1");
        tap(login, R.id.login, login::isFinishing);
    }

    @Test
    public void j35_bindAPhoneWithTheSmsCode() {
        signIn();
        MeShezhiActivity profile = profile(meTab());
        assertEquals("未绑定", text(profile, R.id.phone));
        profile.findViewById(R.id.phone_lin).performClick();
        BindPhoneActivity bind = next(profile, BindPhoneActivity.class).get();
        // Ten digits fail the mobile format check before any code is requested.
        type(bind, R.id.phone, "1391234567");
        tap(bind, R.id.yanzhengma, "手机号码格式不正确");
        type(bind, R.id.phone, "13912345678");
        tap(bind, R.id.yanzhengma, "验证码发送成功");
        // lastSmsCode gives the code the Backend just sent; the "x" prefix makes this entry wrong.
        type(bind, R.id.verification, "x" + Backend.lastSmsCode());
        tap(bind, R.id.bangding, "验证码错误");
        type(bind, R.id.verification, Backend.lastSmsCode());
        tap(bind, R.id.bangding, bind::isFinishing);
        // The bound number reaches the profile screen through the activity result.
        handBack(profile, bind);
        assertEquals("13912345678", text(profile, R.id.phone));
    }

    /** 头像 or 背景 → 相册: the gallery hands back a picture (a small JPEG file); waits for its upload. */
    private static void pickPicture(MeShezhiActivity profile, int row, String path, int colour) throws Exception {
        profile.findViewById(row).performClick();
        // The negative button is the one that starts the gallery pick, as the ACTION_PICK check
        // below confirms.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The colour goes into the file name, so the avatar and background pictures are separate
        // files.
        File file = new File(profile.getCacheDir(), "picked" + colour + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The count is taken before the result is delivered, so the wait is for this upload and
        // not an earlier one on the same path.
        int before = served(path);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        until(() -> served(path) > before);
    }

    @Test
    public void j36_changeTheAvatarAndTheBackgroundFromTheGallery() throws Exception {
        signIn();
        ActivityController<MainActivity> main = meTab();
        MeShezhiActivity profile = profile(main);
        profile.findViewById(R.id.head_lin).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);                // 取消: no picture is asked for
        assertNull(shadowOf(profile).peekNextStartedActivity());
        pickPicture(profile, R.id.head_lin, "user/user/update_avatar", Color.RED);
        // JPEG shifts colours slightly, so the pixel checks allow a margin rather than exact red.
        int shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.head)).getDrawable()).getBitmap().getPixel(16, 16);
        assertTrue(Color.red(shown) > 240 && Color.green(shown) < 16);      // the picked picture (JPEG-red)
        pickPicture(profile, R.id.background_lin, "user/user/set_bg_pic", Color.BLUE);
        File broken = new File(profile.getCacheDir(), "broken.jpg");          // a file that is no picture
        // Three bytes cannot be decoded as an image.
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        profile.findViewById(R.id.head_lin).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(broken)));
        // The toast shows at once, with no upload to wait for.
        assertEquals("获取图片失败", toast());

        backTo(main, () -> !SaveUser.readuser(profile).getBackground_pic().isEmpty());
        User user = SaveUser.readuser(profile);                // as the Me tab's summary (E46) left it
        // Uploaded pictures come back as numbered .jpg files under the uploads path.
        assertTrue(user.getUser_head().matches("http://api.shop.example/uploads/\\d+\\.jpg"));
        assertTrue(user.getBackground_pic().matches("http://api.shop.example/uploads/\\d+\\.jpg"));
        // The Backend records image fetches as "GET " plus the URL, so this waits until both saved
        // pictures are loaded.
        until(() -> served("GET " + user.getUser_head()) > 0 && served("GET " + user.getBackground_pic()) > 0);
    }

    @Test
    public void j37_logOutThenGatedEntriesAskForLoginAgain() {
        signIn();
        ActivityController<MainActivity> main = meTab();
        main.get().findViewById(R.id.shezhi).performClick();
        SheZhiActivity shezhi = next(main.get(), SheZhiActivity.class).get();
        shezhi.findViewById(R.id.exit).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);                // 取消 keeps the session
        assertEquals(USER_ID, SaveUser.readuser(shezhi).getUser_id());
        shezhi.findViewById(R.id.exit).performClick();
        // The positive button confirms logging out and closes the settings screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shezhi.isFinishing());

        backTo(main, () -> main.get().findViewById(R.id.user_lin).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.get().findViewById(R.id.user_name).getVisibility());
        // Each gated entry, and the login button itself, has to start LoginAcitivty. started
        // consumes each intent, so every check sees the one its own click started.
        for (int id : new int[] {R.id.youhuiquan, R.id.index_all_indent_lin, R.id.index_like_lin, R.id.index_address_lin,
                R.id.index_friend, R.id.login}) {
            main.get().findViewById(id).performClick();
            started(main.get(), LoginAcitivty.class);
        }
        main.get().findViewById(R.id.shezhi).performClick();
        shezhi = next(main.get(), SheZhiActivity.class).get();
        // Logged out, the settings screen hides the exit row and sends its personal-info row to
        // login.
        assertEquals(View.GONE, shezhi.findViewById(R.id.exit).getVisibility());
        shezhi.findViewById(R.id.me_lin).performClick();
        started(shezhi, LoginAcitivty.class);
    }
}
