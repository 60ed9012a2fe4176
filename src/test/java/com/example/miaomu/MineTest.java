/*
 * Robolectric tests for the mine tab and the screens it leads to: settings, logout, profile and
 * avatar editing, phone and password changes, the team list, the invite QR code and system
 * messages. Each test creates a member on the backend through signUp and post, sets a rank, and
 * then drives the app by clicking view ids and following the activities those clicks start.
 * Results are checked in the UI and also read back from the backend with post. Loads are
 * asynchronous, so the tests poll with waitFor or waitForToast before they assert. The mine helper
 * stores the MainActivity controller in main, and row and the tests read it, so mine must run
 * first.
 */
package com.example.miaomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.miaomu.ui.home.Activity_ktrz;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.ui.logion.Loging_yhxy;
import com.example.miaomu.ui.person.Activity_Person_Up;
import com.example.miaomu.ui.person.Activity_kthy;
import com.example.miaomu.ui.person.Activity_shezhi;
import com.example.miaomu.ui.person.Activity_wdgq;
import com.example.miaomu.ui.person.Activity_wdtd;
import com.example.miaomu.ui.person.Activity_xgmm;
import com.example.miaomu.ui.person.Activity_xtxx;
import com.example.miaomu.ui.person.Activity_xtxx_xq;
import com.example.miaomu.ui.person.Activity_yqhy;
import com.example.miaomu.ui.person.Person_up_phone;
import com.example.miaomu.ui.person.cksy.Activity_cksy;
import com.example.miaomu.ui.person.fpzl.Activity_bcxbgl;
import com.example.miaomu.ui.person.wdkf.Activity_ckwdkf;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

public class MineTest extends TestBase {
    /**
     * The member's login phone, which is also the phone value the settings intent and edit screen
     * are expected to show.
     */
    private static final String PHONE = "13800000001";
    /**
     * Registration link prefix that the invite QR code is expected to encode, followed by the
     * inviter's user_id as the yqm value.
     */
    private static final String SIGN_UP = "https://backend.example/index/Logreg/register?yqm=";
    /**
     * Set by mine and null until then; row, and the tests that finish or pause the main screen,
     * read it.
     */
    private ActivityController<MainActivity> main;

    /** Signs up as 小王 with the given rank, starts the app and opens the mine tab. */
    private String mine(int rank) throws Exception {
        // Password 123456 is the old password that changePasswordAndLogInWithTheNewOne types
        // later.
        String token = signUp(PHONE, "123456");
        // Sets the nickname, true name and brief so they can be checked in the mine page and in
        // the settings intent extras.
        post("User/edit_user", "token", token, "nickname", "小王", "trueName", "王五", "brief", "育苗");
        // Rank decides the badge: rank 3 shows img_hy and rank 1 leaves it GONE, as the first two
        // tests assert.
        backend.setRank(PHONE, rank);
        // setup() drives the activity through create, start and resume before the tab click.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.tv_mine);
        // The nickname arrives from an asynchronous profile load, so its appearance marks the mine
        // page as loaded.
        waitFor(() -> "小王".equals(text(main.get(), R.id.tv_name)));
        TextView home = main.get().findViewById(R.id.tv_home), tab = main.get().findViewById(R.id.tv_mine), hall = main.get().findViewById(R.id.tv_gydt);
        // Tab highlighting: home and the supply hall share one text colour, and the chosen mine
        // tab must differ from them.
        assertTrue("only 我的 shows chosen", home.getCurrentTextColor() == hall.getCurrentTextColor() && tab.getCurrentTextColor() != hall.getCurrentTextColor());
        return token;
    }

    /**
     * Clicks a row of the mine page and returns the activity of the expected class that the click
     * started.
     */
    private <T extends Activity> T row(int id, Class<T> type) {
        click(main.get(), id);
        return follow(type);
    }

    /**
     * The most recently created dialog in the app, whichever activity showed it.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The list is laid out first because a RecyclerView that has not been laid out has no child
     * views, and getChildAt returns null for rows that are not on screen.
     */
    private static View item(Activity activity, int list, int position) {
        return laidOut(activity.findViewById(list)).getChildAt(position);
    }

    /**
     * The current profile as the backend stores it for this token, read from the data object of
     * User/index.
     */
    private static JSONObject profile(String token) throws Exception {
        return post("User/index", "token", token).getJSONObject("data");
    }

    @Test
    public void minePageShowsMeAndOpensEachScreen() throws Exception {
        mine(3);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.img_hy).getVisibility());
        // Settings receives the profile through intent extras with the keys name, name_ture, phone
        // and jieshao.
        Intent settings = row(R.id.tv_shezhi, Activity_shezhi.class).getIntent();
        assertEquals("小王", settings.getStringExtra("name"));
        assertEquals("王五", settings.getStringExtra("name_ture"));
        assertEquals(PHONE, settings.getStringExtra("phone"));
        assertEquals("育苗", settings.getStringExtra("jieshao"));
        // rows[i] must start screens[i], so any row added here needs its screen added at the same
        // index.
        int[] rows = {R.id.tv_wdgq, R.id.tv_kthy, R.id.tv_ktrz, R.id.tv_wdtd, R.id.tv_xtxx, R.id.tv_cksy, R.id.tv_ckwdkf, R.id.tv_bcxbgl};
        Class<?>[] screens = {Activity_wdgq.class, Activity_kthy.class, Activity_ktrz.class, Activity_wdtd.class, Activity_xtxx.class,
                Activity_cksy.class, Activity_ckwdkf.class, Activity_bcxbgl.class};
        for (int i = 0; i < rows.length; i++) {
            click(main.get(), rows[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void plainMemberWithoutTeamSeesNoBadgeAndEmptyTeamThenRelogsWhenLoginExpires() throws Exception {
        mine(1);
        assertEquals(View.GONE, main.get().findViewById(R.id.img_hy).getVisibility());
        Activity_wdtd team = row(R.id.tv_wdtd, Activity_wdtd.class);
        // A member with no invitees gets the tv_kong empty view.
        waitFor(() -> team.findViewById(R.id.tv_kong).getVisibility() == View.VISIBLE);
        click(main.get(), R.id.tv_home);
        // After the reset the backend no longer accepts the token, so returning to the tab reloads
        // the profile and that load fails.
        backend.reset();
        click(main.get(), R.id.tv_mine);
        waitFor(() -> main.get().isFinishing());
        // The empty default accepts either an emptied or a removed token entry.
        assertEquals("", app.getSharedPreferences("isloading", Context.MODE_PRIVATE).getString("token", ""));
        // The login screen is started with an empty phone extra.
        assertEquals("", follow(Loging_Mian.class).getIntent().getStringExtra("phone"));
    }

    @Test
    public void settingsOpenAgreementsAndLogOutAfterConfirming() throws Exception {
        mine(1);
        Activity_shezhi settings = row(R.id.tv_shezhi, Activity_shezhi.class);
        click(settings, R.id.linner_yhxy);
        follow(Loging_yhxy.class);
        click(settings, R.id.linner_yszc);
        follow(Loging_yhxy.class);
        click(settings, R.id.tv_tcdl);
        // Cancel closes the confirm dialog and leaves the app logged in, with main still running.
        dialog().findViewById(R.id.btn_qx).performClick();
        assertFalse(dialog().isShowing());
        assertFalse(main.get().isFinishing());
        click(settings, R.id.tv_tcdl);
        dialog().findViewById(R.id.btn_sure).performClick();
        waitFor(() -> main.get().isFinishing());
        // The null default here, unlike the empty one in the expired-login test, proves that the
        // token key is removed and not just emptied.
        assertNull(app.getSharedPreferences("isloading", Context.MODE_PRIVATE).getString("token", null));
        follow(Loging_Mian.class);
    }

    @Test
    public void editProfileUploadsAvatarAndSavesAndTheMinePageShowsIt() throws Exception {
        String token = mine(1);
        Activity_shezhi settings = row(R.id.tv_shezhi, Activity_shezhi.class);
        click(settings, R.id.linner_xggezl);
        Activity_Person_Up up = follow(Activity_Person_Up.class);
        // The true name arriving in its field marks the edit form as loaded.
        waitFor(() -> "王五".equals(text(up, R.id.edit_xingming)));
        assertEquals(PHONE, text(up, R.id.tv_phone));
        click(up, R.id.relat_tx);
        // The avatar tile opens a popup, and its photo button starts the picker for a result.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("avatar", ".png");
        // The file holds only the first four bytes of the PNG signature.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setCompressPath(photo.getPath());
        // Returns the photo to the edit screen as the picker's result, packed by
        // PictureSelector.putIntentResult.
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // The latest dialog closing is what marks the avatar upload as done.
        waitFor(() -> !dialog().isShowing());
        type(up, R.id.edit_nicheng, "老王");
        type(up, R.id.edit_gyxq, "白蜡基地");
        click(up, R.id.tv_tj);
        waitForToast("修改成功");
        assertTrue(up.isFinishing());
        // A successful save finishes both the edit screen and the settings screen beneath it.
        assertTrue(settings.isFinishing());
        JSONObject me = profile(token);
        // The backend stores the avatar as a path under uploads/.
        assertTrue(me.getString("pic").startsWith("uploads/"));
        assertEquals("白蜡基地", me.getString("brief"));
        // Pausing and resuming makes the mine page reload, so the new nickname shows without
        // restarting the app.
        main.pause().resume();
        waitFor(() -> "老王".equals(text(main.get(), R.id.tv_name)));
    }

    @Test
    public void changePhoneWithSmsCodeAndTheProfileReloads() throws Exception {
        String token = mine(1);
        click(row(R.id.tv_shezhi, Activity_shezhi.class), R.id.linner_xggezl);
        Activity_Person_Up up = follow(Activity_Person_Up.class);
        click(up, R.id.reelat_zhuce);
        Person_up_phone phone = follow(Person_up_phone.class);
        type(phone, R.id.edit_phone, "13900000002");
        click(phone, R.id.btn_hqyzm);
        // Once the send toast appears, the backend holds the code for the new number, and lastCode
        // reads it.
        waitForToast("验证码已发送");
        type(phone, R.id.edit_yzm, backend.lastCode("13900000002"));
        click(phone, R.id.btn_sure);
        waitForToast("修改成功");
        assertTrue(phone.isFinishing());
        // The edit screen still open underneath refreshes its phone field after the change.
        waitFor(() -> "13900000002".equals(text(up, R.id.tv_phone)));
        assertEquals("13900000002", profile(token).getString("tel"));
    }

    @Test
    public void changePasswordAndLogInWithTheNewOne() throws Exception {
        mine(1);
        click(row(R.id.tv_shezhi, Activity_shezhi.class), R.id.linner_xgmm);
        Activity_xgmm xgmm = follow(Activity_xgmm.class);
        type(xgmm, R.id.edit_ymm, "123456");
        type(xgmm, R.id.edit_xmm, "654321");
        type(xgmm, R.id.edit_qrmm, "654321");
        click(xgmm, R.id.btn_bc);
        waitForToast("修改成功");
        assertTrue(xgmm.isFinishing());
        // A do_login code of "1" means the login was accepted, so the new password works and the
        // old one is refused.
        assertEquals("1", post("Logreg/do_login", "phone", PHONE, "password", "654321").getString("code"));
        assertNotEquals("1", post("Logreg/do_login", "phone", PHONE, "password", "123456").getString("code"));
    }

    @Test
    public void wrongOldPasswordOrSmsCodeIsRefusedAndTheFormStays() throws Exception {
        String token = signUp(PHONE, "123456");
        // The screens are opened directly with only a backend sign-up, with no mine tab involved.
        Activity_xgmm xgmm = open(Activity_xgmm.class);
        type(xgmm, R.id.edit_ymm, "000000");
        type(xgmm, R.id.edit_xmm, "654321");
        type(xgmm, R.id.edit_qrmm, "654321");
        click(xgmm, R.id.btn_bc);
        waitForToast("原密码错误");
        assertFalse(xgmm.isFinishing());
        // The refused change leaves the original password valid.
        assertEquals("1", post("Logreg/do_login", "phone", PHONE, "password", "123456").getString("code"));

        Person_up_phone phone = open(Person_up_phone.class);
        type(phone, R.id.edit_phone, "13900000002");
        // With only a phone typed, the confirm button stays disabled until a code is entered.
        assertFalse(phone.findViewById(R.id.btn_sure).isEnabled());
        type(phone, R.id.edit_yzm, "000000");
        click(phone, R.id.btn_sure);
        waitForToast("验证码错误");
        assertFalse(phone.isFinishing());
        // The wrong code leaves the stored phone unchanged.
        assertEquals(PHONE, profile(token).getString("tel"));
    }

    @Test
    public void myTeamListsInviteesWithTheRewardAndInviteShowsMyQrCode() throws Exception {
        mine(1);
        // The member's stored user_id is what invitees pass as yqm, the invite code.
        String id = app.getSharedPreferences("isloading", Context.MODE_PRIVATE).getString("user_id", "");
        // Registers six invitees, 13900000010 to 13900000015, each with a fresh SMS code.
        for (int i = 0; i < 6; i++) {
            post("Logreg/getCode", "phone", "1390000001" + i);
            post("Logreg/register", "phone", "1390000001" + i, "password", "1", "code", backend.lastCode("1390000001" + i), "yqm", id);
        }
        post("Logreg/getCode", "phone", "13900000003");
        // The seventh invitee, registered last, is the one expected in row 0 once it has a
        // nickname.
        post("Logreg/register", "phone", "13900000003", "password", "1", "code", backend.lastCode("13900000003"), "yqm", id);
        JSONObject friend = post("Logreg/do_login", "phone", "13900000003", "password", "1").getJSONObject("data");
        post("User/edit_user", "token", friend.getString("token"), "nickname", "小李");
        Activity_wdtd team = row(R.id.tv_wdtd, Activity_wdtd.class);
        RecyclerView list = team.findViewById(R.id.recy_wdtd);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        // a refresh that waits and then fails leaves no stale rows to scroll through; the next one reloads them
        refreshFailsWhileScrolled(team, list, "网络加载失败");
        // A pull of 300 triggers a refresh, which this time reloads all seven rows.
        pull(team, 300);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("小李", text(item(team, R.id.recy_wdtd, 0), R.id.tv_name));
        assertEquals(View.GONE, team.findViewById(R.id.tv_kong).getVisibility());
        // The reward rule text loads separately from the list.
        waitFor(() -> text(team, R.id.tv_tjjl).startsWith("每邀请一位好友"));
        // a plain member bound to the row that showed a silver one keeps no medal of theirs
        post("Logreg/getCode", "phone", "13900000004");
        post("Logreg/register", "phone", "13900000004", "password", "1", "code", backend.lastCode("13900000004"), "yqm", id);
        // Rank 2 gives this eighth invitee a medal, and as the newest invitee it lands at position
        // 0.
        backend.setRank("13900000004", 2);
        RecyclerView again = row(R.id.tv_wdtd, Activity_wdtd.class).findViewById(R.id.recy_wdtd);
        waitFor(() -> again.getAdapter().getItemCount() == 8);
        RecyclerView.ViewHolder silver = laidOut(again).findViewHolderForAdapterPosition(0);
        assertNotNull(((ImageView) silver.itemView.findViewById(R.id.img_vips)).getDrawable());
        // Rebinding the medal holder to position 1, a plain member, must clear the image rather
        // than keep the recycled one.
        again.getAdapter().onBindViewHolder(silver, 1);
        assertNull(((ImageView) silver.itemView.findViewById(R.id.img_vips)).getDrawable());
        click(team, R.id.tv_lltj);
        Activity_yqhy invite = follow(Activity_yqhy.class);
        // The QR code encodes the sign-up link with the member's own user_id as yqm.
        assertEquals(SIGN_UP + id, qrCode(invite));
        // commit() writes synchronously, so the invite screen opened next already sees the
        // friend's token.
        app.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit().putString("token", friend.getString("token")).commit();
        // The QR code follows the logged-in token, so it now carries the friend's user_id.
        assertEquals(SIGN_UP + friend.getString("user_id"), qrCode(open(Activity_yqhy.class)));
    }

    /** The text of the QR code that the invite screen shows, once loaded. */
    private static String qrCode(Activity_yqhy invite) throws Exception {
        ImageView view = invite.findViewById(R.id.img_ewm);
        // Waits until the QR bitmap has been set on the view.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // Copies the ARGB pixels row by row, with a stride equal to the width.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        // ZXing binarizes the luminance and decodes it; decode throws if no QR code is found,
        // which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void systemMessagesListAndOneMessageOpens() throws Exception {
        mine(1);
        Activity_xtxx list = row(R.id.tv_xtxx, Activity_xtxx.class);
        // The message list loads two entries.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recy_xtxx)).getAdapter().getItemCount() == 2);
        View first = item(list, R.id.recy_xtxx, 0);
        assertEquals("春季苗木行情", text(first, R.id.tv_name));
        // Clicking the first row's container opens the detail screen for that message.
        first.findViewById(R.id.relat_xtxx).performClick();
        Activity_xtxx_xq message = follow(Activity_xtxx_xq.class);
        waitFor(() -> "春季苗木行情".equals(text(message, R.id.name)));
        // The detail screen shows the message time in full, including seconds.
        assertEquals("2024-03-01 09:00:00", text(message, R.id.tv_time));
    }
}
