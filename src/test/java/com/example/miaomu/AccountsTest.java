/*
 * Drives the login screens in Robolectric against a test backend, starting each time from a device
 * with no stored login. The tests cover phone and password login, and sign-up with an SMS code
 * followed by profile completion. They also cover WeChat sign-in with phone binding, password
 * reset, the two agreement pages, and recovery from a rejected token. Each test checks what the
 * screens show, what ends up in the isloading preferences, and what the backend holds when it is
 * read back through post.
 */
package com.example.miaomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.miaomu.ui.home.Activity_Qgdt_Xq;
import com.example.miaomu.ui.logion.Loging_Bangding;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.ui.logion.Loging_Regest;
import com.example.miaomu.ui.logion.Loging_wjmm;
import com.example.miaomu.ui.logion.Loging_ws;
import com.example.miaomu.ui.logion.Loging_yhxy;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

public class AccountsTest extends TestBase {

    /**
     * The app keeps its login token and user_id in these private preferences; the tests read and
     * clear them directly.
     */
    private SharedPreferences login() {
        return app.getSharedPreferences("isloading", Context.MODE_PRIVATE);
    }

    /** An account made through the backend, not logged in on the device. */
    private String account(String phone, String password) throws Exception {
        String token = signUp(phone, password);
        // commit writes before returning, so the following start already finds no token and shows
        // the login screen.
        login().edit().clear().commit();
        return token;
    }

    /** The app's start without a stored login: MainActivity opens Loging_Mian. */
    private Loging_Mian start() {
        // setup runs MainActivity up to resumed; with no token it starts Loging_Mian, which follow
        // then picks up.
        Robolectric.buildActivity(MainActivity.class).setup();
        return follow(Loging_Mian.class);
    }

    private <T extends Activity> T await(Class<T> type) {
        // The next screen is started only after an asynchronous backend answer, so this polls
        // until a start is queued before following it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return follow(type);
    }

    private void logIn(Loging_Mian mian, String phone, String password) {
        type(mian, R.id.edit_phone, phone);
        type(mian, R.id.edit_mima, password);
        click(mian, R.id.btn_logiong);
    }

    /** Asks for an SMS code on a screen with edit_phone/btn_hqyzm and types it into edit_yzm. */
    private void code(Activity a, String phone) {
        type(a, R.id.edit_phone, phone);
        click(a, R.id.btn_hqyzm);
        // Waiting for the toast makes sure the code request has been answered before lastCode
        // reads the code.
        waitForToast("验证码已发送");
        type(a, R.id.edit_yzm, backend.lastCode(phone));
    }

    /**
     * Depth-first search that returns the first TextView, buttons included, whose whole text
     * equals the given string, or null when none matches.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        String token = account("13800000001", "123456");
        Loging_Mian mian = start();
        // The agreement box must be ticked before a login is accepted, as logInRefusals shows.
        click(mian, R.id.check_box);
        logIn(mian, "13800000001", "123456");
        // A successful login finishes the login screen once the token and user_id have been saved.
        waitFor(mian::isFinishing);
        assertEquals(token, login().getString("token", ""));
        assertFalse(login().getString("user_id", "").isEmpty());
        await(MainActivity.class);
    }

    @Test
    public void logInRefusals() throws Exception {
        account("13800000001", "123456");
        Loging_Mian mian = start();
        type(mian, R.id.edit_phone, "13800000001");
        // With only the phone filled in, the login button stays disabled.
        assertFalse(mian.findViewById(R.id.btn_logiong).isEnabled());
        logIn(mian, "13800000001", "123456");
        // The agreement refusal happens on the device, so its toast is already there without
        // waiting for the backend.
        assertEquals("同意用户协议后可登录", ShadowToast.getTextOfLatestToast());
        click(mian, R.id.check_box);
        logIn(mian, "13800000001", "654321");
        waitForToast("密码错误");
        // A wrong password stores no token and leaves the login screen open.
        assertEquals("", login().getString("token", ""));
        assertFalse(mian.isFinishing());
    }

    @Test
    public void signUpAndCompleteProfile() throws Exception {
        Loging_Mian mian = start();
        click(mian, R.id.tv_zhuce);
        Loging_Regest regest = follow(Loging_Regest.class);
        click(regest, R.id.btn_hqyzm);
        // Asking for a code with no phone typed is refused on the device with a toast.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        code(regest, "13800000002");
        // After sending, the code button is disabled and shows a countdown whose text ends in S.
        assertFalse(regest.findViewById(R.id.btn_hqyzm).isEnabled());
        assertTrue(text(regest, R.id.btn_hqyzm).endsWith("S"));
        type(regest, R.id.edit_mima, "abc123");
        click(regest, R.id.btn_sure);
        Loging_ws ws = await(Loging_ws.class);

        click(ws, R.id.img_tx);
        // The avatar opens a popup whose photo button starts the picker for a result; that intent
        // is taken back so the result can be delivered to it.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        Intent pick = shadowOf(ws).getNextStartedActivityForResult().intent;
        // A small temporary file is given as the picked photo, both as its path and as its
        // compressed path, and is deleted when the JVM exits.
        File photo = File.createTempFile("avatar", ".png");
        photo.deleteOnExit();
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setCompressPath(photo.getPath());
        // putIntentResult packs the media list the way the picker returns it, and receiveResult
        // hands it to the screen's result handler.
        shadowOf(ws).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // The upload shows a dialog while it runs, so waiting for it to close means the avatar has
        // reached the backend.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        click(ws, R.id.relat_dq);
        // The region dialog is confirmed without touching its wheels, so the default region is
        // taken.
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("北京市东城区", text(ws, R.id.tv_address));
        type(ws, R.id.edit_name, "苗圃小王");
        type(ws, R.id.edit_name_zs, "王五");
        click(ws, R.id.btn_sure);
        waitFor(ws::isFinishing);
        await(MainActivity.class);
        // The profile is read back from the backend with the saved token, so each field is checked
        // where it was stored, not only on screen.
        JSONObject me = post("User/index", "token", login().getString("token", "")).getJSONObject("data");
        assertEquals("苗圃小王", me.getString("nickname"));
        assertEquals("王五", me.getString("trueName"));
        assertTrue(me.getString("pic").startsWith("uploads/"));
        assertTrue(me.getString("address").startsWith("北京市"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        Loging_Mian mian = start();
        click(mian, R.id.tv_zhuce);
        Loging_Regest regest = follow(Loging_Regest.class);
        code(regest, "13800000002");
        // Picks a code that surely differs from the real one: 111111 if the real code happens to
        // be 000000, otherwise 000000.
        type(regest, R.id.edit_yzm, backend.lastCode("13800000002").equals("000000") ? "111111" : "000000");
        type(regest, R.id.edit_mima, "abc123");
        click(regest, R.id.btn_sure);
        waitForToast("验证码错误");
        // The wrong code opens no screen, and a login with this phone afterwards proves that no
        // account was created.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("该手机号未注册", post("Logreg/do_login", "phone", "13800000002", "password", "abc123").getString("msg"));
    }

    @Test
    public void weChatSignInBindsAPhoneThenLogsStraightIn() throws Exception {
        Loging_Mian mian = start();
        click(mian, R.id.img_wechar);
        Loging_Bangding bind = await(Loging_Bangding.class);
        code(bind, "13800000003");
        assertNull(shadowOf(app).getNextStartedActivity()); // one bind screen, not one per sign-in callback
        type(bind, R.id.edit_mima, "wx1234");
        click(bind, R.id.btn_sure);
        // A new phone bound to WeChat goes through profile completion before the main screen.
        Loging_ws ws = await(Loging_ws.class);
        type(ws, R.id.edit_name, "小李");
        click(ws, R.id.btn_sure);
        await(MainActivity.class);
        String token = login().getString("token", "");
        assertFalse(token.isEmpty());
        assertEquals("小李", post("User/index", "token", token).getJSONObject("data").getString("nickname"));

        // With the login cleared, a second WeChat sign-in finds the bound account and logs in with
        // the same token, with no bind screen.
        login().edit().clear().commit();
        mian = start();
        click(mian, R.id.img_wechar);
        waitFor(mian::isFinishing);
        assertEquals(token, login().getString("token", ""));
        assertFalse(login().getString("user_id", "").isEmpty());
        follow(MainActivity.class);
    }

    @Test
    public void weChatBindsAnExistingAccount() throws Exception {
        String token = account("13800000006", "pw6666");
        Loging_Mian mian = start();
        click(mian, R.id.img_wechar);
        Loging_Bangding bind = await(Loging_Bangding.class);
        code(bind, "13800000006");
        type(bind, R.id.edit_mima, "pw6666");
        click(bind, R.id.btn_sure);
        // Binding to an account that already exists skips profile completion and logs into that
        // account with its own token.
        await(MainActivity.class);
        assertEquals(token, login().getString("token", ""));
        assertFalse(login().getString("user_id", "").isEmpty());
    }

    @Test
    public void forgotPasswordThenLogInWithTheNewOne() throws Exception {
        String token = account("13800000004", "old111");
        Loging_Mian mian = start();
        click(mian, R.id.tv_wjmm);
        Loging_wjmm wjmm = follow(Loging_wjmm.class);
        // The reset button starts disabled before any field is filled.
        assertFalse(wjmm.findViewById(R.id.btn_sure).isEnabled());
        code(wjmm, "13800000004");
        type(wjmm, R.id.edit_mima, "new222");
        click(wjmm, R.id.btn_sure);
        // The reset screen finishes back to the login screen that opened it, which is why mian is
        // still used below.
        waitFor(wjmm::isFinishing);
        assertEquals("密码已重置,请登录", ShadowToast.getTextOfLatestToast());
        // The agreement box still has to be ticked before logging in with the new password.
        click(mian, R.id.check_box);
        logIn(mian, "13800000004", "new222");
        waitFor(mian::isFinishing);
        assertEquals(token, login().getString("token", ""));
    }

    @Test
    public void readTheAgreements() {
        Loging_Mian mian = start();
        click(mian, R.id.tv_yhxy);
        Loging_yhxy page = follow(Loging_yhxy.class);
        assertEquals("用户协议", text(page, R.id.tv_title));
        // The text comes from the backend and is shown through loadDataWithBaseURL, so the test
        // waits until the WebView has received data.
        waitFor(() -> article(page) != null);
        assertTrue(article(page).contains("注册即表示您同意"));

        click(mian, R.id.tv_ysxy);
        // Both agreements open the same activity, and its title tells them apart.
        Loging_yhxy privacy = follow(Loging_yhxy.class);
        assertEquals("隐私协议", text(privacy, R.id.tv_title));
        waitFor(() -> article(privacy) != null);
        assertTrue(article(privacy).contains("我们仅在"));
    }

    private static String article(Activity page) {
        WebView web = page.findViewById(R.id.web_introduction);
        // Returns the HTML last given to loadDataWithBaseURL, or null before any has been given.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aStaleTokenSendsBackToLogInWhichLetsTheUserIn() throws Exception {
        String token = account("13800000005", "123456");
        // A token the backend rejects is stored, so opening Activity_Qgdt_Xq with id 1 meets a
        // refusal that must send the user back to login.
        login().edit().putString("token", "stale").commit();
        open(Activity_Qgdt_Xq.class, "id", "1");
        Loging_Mian mian = await(Loging_Mian.class);
        // The rejected token is already cleared by the time the login screen is up.
        assertEquals("", login().getString("token", ""));
        click(mian, R.id.check_box);
        logIn(mian, "13800000005", "123456");
        waitFor(mian::isFinishing);
        assertEquals(token, login().getString("token", ""));
    }
}
