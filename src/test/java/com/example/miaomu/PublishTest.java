/*
 * Robolectric tests for publishing supply and purchase listings from the halls on the main screen.
 * They cover the form's checks for region, photos and VIP rank, an expired login, and the owner's
 * listings screen with paging, editing, republishing and deleting. member signs the user up and
 * sets a rank. form opens a publishing form through its hall, region and photos fill it, and tile
 * reads the photo grid. mine reads the newest listing back from the backend, while supply and
 * purchase publish straight through the backend. The token field is set by member and read by
 * mine, supply and purchase, so member must run first in every test.
 */
package com.example.miaomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.miaomu.ui.Activity_fbgq;
import com.example.miaomu.ui.home.Activity_Gydt;
import com.example.miaomu.ui.home.Activity_Qgdt;
import com.example.miaomu.ui.home.Activity_fbqg;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.ui.person.Activity_kthy;
import com.example.miaomu.ui.person.Activity_wdgq;
import com.example.miaomu.ui.person.Fragment_wdgq;
import com.example.miaomu.ui.person.Fragment_wdqg;
import com.example.miaomu.ui.person.wdgq.Activity_Qbgy;
import com.example.miaomu.ui.person.wdgq.Activity_Qbqg;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.previewlibrary.GPreviewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishTest extends TestBase {
    /**
     * A login phone of its own, and the value every form is expected to prefill.
     */
    private static final String PHONE = "13800000009";
    /**
     * The member's backend token, set by member.
     */
    private String token;

    /** Signs up 王五 (nickname 小王) with the given rank, logged in on the device. */
    private void member(int rank) throws Exception {
        token = signUp(PHONE, "123456");
        post("User/edit_user", "token", token, "nickname", "小王", "trueName", "王五");
        backend.setRank(PHONE, rank);
    }

    /** The main screen's supply (or purchase) hall and its publish button. */
    private <T extends Activity> T form(boolean supply, Class<T> type) {
        // Opens the main screen, goes to the supply or purchase hall, and then to that hall's
        // publish form.
        MainActivity main = open(MainActivity.class);
        click(main, supply ? R.id.tv_gydt : R.id.tv_qgdt);
        Activity hall = supply ? follow(Activity_Gydt.class) : follow(Activity_Qgdt.class);
        click(hall, supply ? R.id.tv_fbgy : R.id.tv_fbqg);
        T form = follow(type);
        // The prefilled phone appearing marks the form's asynchronous load as finished.
        waitFor(() -> PHONE.equals(text(form, R.id.edit_gmr_phone)));
        return form;
    }

    private void started(Class<?> type) {
        waitFor(() -> {
            // peekNextStartedActivity leaves the intent queued, so the poll can repeat; only the
            // head of the queue is checked.
            Intent i = shadowOf(app).peekNextStartedActivity();
            return i != null && type.getName().equals(i.getComponent().getClassName());
        });
    }

    /** Confirms the area picker on its first entry. */
    private static void region(Activity_fbgq f) {
        click(f, R.id.relat_cd);
        // The dialog's layout is walked by position: first child, its first child, then button
        // index 2; the default first entries give 北京市 东城区.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(2).performClick(); // 确定
    }

    /** Picks n new photos from the gallery and waits for their uploads. */
    private void photos(Activity_fbgq f, int n) throws Exception {
        Thread.sleep(800); // PictureSelector drops a second pick within 800 ms
        GridView grid = f.findViewById(R.id.gv_pic);
        // The count includes the add tile, so the wait below looks for exactly n more items.
        int before = grid.getCount();
        // Tile 0 is the add tile; clicking it opens a popup whose gallery button starts the picker
        // for a result.
        tile(f, 0, R.id.riv_pic).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.relat_tp).performClick();
        Intent pick = shadowOf(f).getNextStartedActivityForResult().intent;
        List<LocalMedia> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each temp file holds only the first four bytes of the PNG signature.
            String path = Files.write(File.createTempFile("tree", ".png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'}).toString();
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            media.setCompressPath(path);
            list.add(media);
        }
        shadowOf(f).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(list));
        // Each photo adds one grid item only after its upload, so the count is what is awaited.
        waitFor(() -> grid.getCount() == before + n);
    }

    /** A view of the photo grid's tile at the position, the grid laid out as shown. */
    private static View tile(Activity_fbgq f, int position, int id) {
        GridView grid = f.findViewById(R.id.gv_pic);
        // A GridView creates its tile views only when measured and laid out: width exactly 1080,
        // height at most 1920.
        grid.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        // Only tiles that fit in that layout exist as children.
        return grid.getChildAt(position).findViewById(id);
    }

    /** The detail of my newest supply (or purchase) on the backend, or null. */
    private JSONObject mine(boolean supply) throws Exception {
        // Both list endpoints return their rows under the key qiugou, even for supplies.
        JSONArray rows = post(supply ? "Index/gongying_list" : "Index/qiugou_list", "page", "1", "token", token)
                .getJSONObject("data").getJSONArray("qiugou");
        if (rows.length() == 0) return null;
        // Row 0 is taken as the newest listing, and its detail is fetched by id.
        return post(supply ? "Index/gongying_detail" : "Index/qiugou_detail", "id", rows.getJSONObject(0).getString("id"),
                "token", token).getJSONObject("data").getJSONObject(supply ? "gongying" : "qiugou");
    }

    /** My supply (or purchase) list in my listings, laid out. */
    private static RecyclerView list(Activity_wdgq w, boolean supply) {
        // Finds the page fragment of the right class among those attached to the listings screen.
        for (Fragment page : w.getSupportFragmentManager().getFragments()) {
            if (!(supply ? page instanceof Fragment_wdgq : page instanceof Fragment_wdqg)) continue;
            return laidOut(page.getView().findViewById(R.id.recy_wdgq));
        }
        // Reached when no matching fragment is attached.
        throw new AssertionError();
    }

    private static int rows(Activity_wdgq w, boolean supply) {
        return list(w, supply).getAdapter().getItemCount();
    }

    /** Whether the first row of my supply (or purchase) list shows no medal beside my name. */
    private static boolean noMedal(Activity_wdgq w, boolean supply) {
        View row = list(w, supply).getChildAt(0);
        // A row that is not yet laid out counts as false, so a waitFor on this keeps polling.
        return row != null && ((ImageView) row.findViewById(R.id.img_vip)).getDrawable() == null;
    }

    /** Opens my first supply (Activity_Qbgy) or purchase (Activity_Qbqg) in my listings. */
    private <T extends Activity> T owner(Activity_wdgq w, Class<T> type) {
        boolean supply = type == Activity_Qbgy.class;
        // Supply rows open their detail from linner_gy and purchase rows from liner_qg.
        list(w, supply).getChildAt(0).findViewById(supply ? R.id.linner_gy : R.id.liner_qg).performClick();
        return follow(type);
    }

    private void supply(String name) throws Exception {
        // Publishes straight to the backend; the image list is comma-separated with a trailing
        // comma, and the edit form later shows it as one photo beside the add tile.
        post("Index/fb_gongying", "token", token, "image", "uploads/a.png,", "name", name, "guige", "胸径10公分",
                "chandi", "山东省 潍坊市", "trueName", "王五", "phone", PHONE, "content", "现货");
    }

    private void purchase() throws Exception {
        // A time of 30 is what the screens show as 一个月.
        post("Index/fb_qiugou", "token", token, "name", "国槐", "guige", "胸径8公分", "time", "30", "trueName", "王五",
                "phone", PHONE, "number", "500", "content", "带土球");
    }

    @Test
    public void publishSupplyWithPhotosAndRegion() throws Exception {
        member(2);
        Activity_fbgq f = form(true, Activity_fbgq.class);
        // The true name is prefilled from the profile.
        assertEquals("王五", text(f, R.id.edit_gmrxm));
        type(f, R.id.edit_pz, "白蜡");
        type(f, R.id.edit_cpgg, "胸径10公分");
        region(f);
        assertEquals("北京市 东城区", text(f, R.id.tv_address));
        photos(f, 2);
        GridView grid = f.findViewById(R.id.gv_pic);
        // Position 0 is the add tile, so the two uploaded paths sit at positions 1 and 2.
        String first = (String) grid.getItemAtPosition(1), second = (String) grid.getItemAtPosition(2);
        tile(f, 1, R.id.riv_pic).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        // The preview gets the URL list with the host prefix, and its position points at the
        // clicked photo.
        assertEquals("https://nursery.example/" + first,
                preview.getStringArrayListExtra(GPreviewActivity.EXTRA_URLS).get(preview.getIntExtra(GPreviewActivity.EXTRA_POSITION, -1)));
        // Deleting the first photo leaves only the second to be published.
        tile(f, 1, R.id.ib_del).performClick();
        click(f, R.id.tv_tj);
        waitForToast("发布成功");
        assertTrue(f.isFinishing());
        JSONObject item = mine(true);
        // One joined string checks the name, region, phone and the single remaining image
        // together.
        assertEquals("白蜡 北京市 东城区 " + PHONE + " " + new JSONArray(Collections.singletonList(second)), item.getString("name") + " " + item.getString("chandi")
                + " " + item.getString("phone") + " " + item.getJSONArray("image"));
    }

    @Test
    public void publishPurchaseWithPeriod() throws Exception {
        member(2);
        Activity_fbqg q = form(false, Activity_fbqg.class);
        assertEquals("王五", text(q, R.id.edit_cgr_name));
        type(q, R.id.edit_pz_name, "国槐");
        type(q, R.id.edit_num, "500");
        ListView[] periods = new ListView[1];
        // The period options load asynchronously, so the popup is reopened until its ListView,
        // child 1 of the content, holds four entries.
        waitFor(() -> {
            click(q, R.id.relat_cg_time);
            periods[0] = (ListView) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(1);
            return periods[0].getCount() == 4;
        });
        // Option 1 is the one-month period, stored as time_name.
        periods[0].performItemClick(null, 1, 1);
        assertEquals("一个月", text(q, R.id.tv_cgqx));
        click(q, R.id.tv_tj);
        waitForToast("发布成功");
        assertTrue(q.isFinishing());
        JSONObject item = mine(false);
        assertEquals("国槐 500 一个月", item.getString("name") + " " + item.getString("number") + " " + item.getString("time_name"));
    }

    /**
     * The checks run in order: region, then photos, then VIP.
     */
    @Test
    public void publishingChecksRegionPhotosAndVip() throws Exception {
        member(1);
        Activity_fbgq f = form(true, Activity_fbgq.class);
        type(f, R.id.edit_pz, "白蜡");
        click(f, R.id.tv_tj);
        // The first two toasts are checked without waiting, so these checks happen on the device
        // before any backend call.
        assertEquals("请选择供苗产地", ShadowToast.getTextOfLatestToast());
        region(f);
        click(f, R.id.tv_tj);
        assertEquals("请上传图片介绍", ShadowToast.getTextOfLatestToast());
        photos(f, 1);
        click(f, R.id.tv_tj);
        // The VIP refusal comes from the backend and also starts the VIP purchase screen.
        waitForToast("开通VIP才能发布信息");
        started(Activity_kthy.class);
        assertNull(mine(true));
        assertEquals(2, ((GridView) f.findViewById(R.id.gv_pic)).getAdapter().getCount()); // the add tile and the photo stay
        // Raising the rank is enough for the same form to be submitted again and succeed.
        backend.setRank(PHONE, 2);
        click(f, R.id.tv_tj);
        waitForToast("发布成功");
        assertEquals(1, mine(true).getJSONArray("image").length());

        backend.setRank(PHONE, 1);
        // With only the name typed, the purchase form goes straight to the VIP check.
        Activity_fbqg q = form(false, Activity_fbqg.class);
        type(q, R.id.edit_pz_name, "国槐");
        click(q, R.id.tv_tj);
        waitForToast("开通VIP才能发布信息");
        started(Activity_kthy.class);
        assertNull(mine(false));
    }

    @Test
    public void expiredLoginLeadsToLogin() throws Exception {
        member(2);
        Activity_fbgq f = form(true, Activity_fbgq.class);
        type(f, R.id.edit_pz, "白蜡");
        region(f);
        photos(f, 1);
        // The reset drops the login after the form is filled, so the submit itself meets the
        // expired token.
        backend.reset();
        click(f, R.id.tv_tj);
        started(Loging_Mian.class);
        // The stored token is left empty or removed.
        assertEquals("", app.getSharedPreferences("isloading", Context.MODE_PRIVATE).getString("token", ""));
    }

    @Test
    public void myListingsFromTheMinePage() throws Exception {
        member(2);
        // Eleven of each is one more than the first page of ten rows, so a load-more is needed for
        // the last one.
        for (int i = 1; i <= 11; i++) {
            supply("白蜡" + i);
            purchase();
        }
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tv_mine);
        // Waits for the mine page view to exist before clicking it.
        waitFor(() -> main.findViewById(R.id.tv_wdgq) != null);
        click(main, R.id.tv_wdgq);
        Activity_wdgq w = follow(Activity_wdgq.class);
        waitFor(() -> "小王".equals(text(w, R.id.tv_name)));
        assertEquals(PHONE, text(w, R.id.tv_phone));
        waitFor(() -> rows(w, true) == 10);
        Activity_Qbgy gy = owner(w, Activity_Qbgy.class);
        // The newest supply, 白蜡11, is the first row.
        waitFor(() -> "白蜡11".equals(text(gy, R.id.tv_name)));
        // a load-more that fails is asked for again; a refresh that waits and then fails leaves no stale rows to scroll through
        loadMoreFailsThenAgain(w.findViewById(R.id.refreshLayout));
        waitFor(() -> rows(w, true) == 11);
        RecyclerView supplies = list(w, true);
        supplies.requestLayout(); // back to its size on the screen, shorter than its rows
        refreshFailsWhileScrolled(w, supplies, "网络加载失败");

        waitFor(() -> rows(w, false) == 10);
        Activity_Qbqg qb = owner(w, Activity_Qbqg.class);
        waitFor(() -> "国槐".equals(text(qb, R.id.tv_name)));
        // The purchase list's parent is handed over as the view that loads more.
        loadMoreFailsThenAgain((View) list(w, false).getParent());
        waitFor(() -> rows(w, false) == 11);
    }

    @Test
    public void mySupplyEditRepublishDelete() throws Exception {
        member(2);
        supply("白蜡");
        Activity_wdgq w = open(Activity_wdgq.class);
        waitFor(() -> rows(w, true) == 1);
        Activity_Qbgy gy = owner(w, Activity_Qbgy.class);
        waitFor(() -> "白蜡".equals(text(gy, R.id.tv_name)));
        click(gy, R.id.relat_grzx);
        Activity_fbgq f = follow(Activity_fbgq.class);
        // The form opens filled from the listing, with a grid count of 2: the add tile plus one
        // photo.
        assertEquals("白蜡 山东省 潍坊市 2", text(f, R.id.edit_pz) + " " + text(f, R.id.tv_address) + " " + ((GridView) f.findViewById(R.id.gv_pic)).getCount());
        type(f, R.id.edit_pz, "金叶白蜡");
        click(f, R.id.tv_tj);
        waitForToast("修改成功");
        waitFor(() -> "金叶白蜡".equals(text(gy, R.id.tv_name)));
        // After the edit, the stored images hold the single path with no empty entry.
        assertEquals(new JSONArray(Collections.singletonList("uploads/a.png")).toString(), mine(true).getJSONArray("image").toString());

        backend.setRank(PHONE, 1); // the VIP ended: the row reloaded by the republish shows no medal
        // Republishing finishes the detail screen and reloads the list behind it.
        click(gy, R.id.relat_bh);
        waitForToast("重发成功");
        assertTrue(gy.isFinishing());
        waitFor(() -> noMedal(w, true));
        waitFor(() -> "金叶白蜡".equals(text(list(w, true).getChildAt(0), R.id.tv_name)));

        Activity_Qbgy gy2 = owner(w, Activity_Qbgy.class);
        waitFor(() -> "金叶白蜡".equals(text(gy2, R.id.tv_name)));
        click(gy2, R.id.relat_grzx);
        Activity_fbgq del = follow(Activity_fbgq.class);
        // Deleting from the edit form finishes both the form and the detail screen.
        click(del, R.id.tv_shanchu);
        waitFor(gy2::isFinishing);
        assertTrue(del.isFinishing());
        assertNull(mine(true));

        // a listing without photos opens for editing with the add tile
        backend.setRank(PHONE, 2);
        // An image value of a lone comma gives a listing with no photos.
        post("Index/fb_gongying", "token", token, "name", "国槐", "chandi", "山东省 潍坊市", "image", ",");
        // The detail screen is opened directly with the listing id as its id extra.
        Activity_Qbgy bare = open(Activity_Qbgy.class, "id", mine(true).getString("id"));
        waitFor(() -> "国槐".equals(text(bare, R.id.tv_name)));
        click(bare, R.id.relat_grzx);
        // A count of 1 means only the add tile is shown.
        assertEquals(1, ((GridView) follow(Activity_fbgq.class).findViewById(R.id.gv_pic)).getCount());
    }

    @Test
    public void myPurchaseEditRepublishDelete() throws Exception {
        member(2);
        purchase();
        Activity_wdgq w = open(Activity_wdgq.class);
        waitFor(() -> rows(w, false) == 1);
        Activity_Qbqg qb = owner(w, Activity_Qbqg.class);
        // The purchase period is shown with its label prefix.
        waitFor(() -> "求购期限：一个月".equals(text(qb, R.id.tv_qgqx)));
        click(qb, R.id.relat_bj);
        Activity_fbqg q = follow(Activity_fbqg.class);
        assertEquals("国槐 一个月 500", text(q, R.id.edit_pz_name) + " " + text(q, R.id.tv_cgqx) + " " + text(q, R.id.edit_num));
        type(q, R.id.edit_num, "800");
        click(q, R.id.tv_tj);
        waitForToast("修改成功");
        // The detail screen still open underneath refreshes the quantity after the edit.
        waitFor(() -> "800".equals(text(qb, R.id.tv_number)));
        // Editing only the quantity keeps the stored period at 30.
        assertEquals("30", mine(false).getString("time"));

        backend.setRank(PHONE, 1); // the VIP ended: the row reloaded by the republish shows no medal
        // relat_cf is the purchase detail's republish button.
        click(qb, R.id.relat_cf);
        waitForToast("重发成功");
        assertTrue(qb.isFinishing());
        waitFor(() -> noMedal(w, false));
        waitFor(() -> "800".equals(text(list(w, false).getChildAt(0), R.id.tv_num)));

        Activity_Qbqg qb2 = owner(w, Activity_Qbqg.class);
        waitFor(() -> "800".equals(text(qb2, R.id.tv_number)));
        click(qb2, R.id.relat_bj);
        Activity_fbqg del = follow(Activity_fbqg.class);
        // Deleting from the edit form leaves no purchase on the backend.
        click(del, R.id.tv_shanchu);
        waitForToast("删除成功");
        assertTrue(del.isFinishing());
        assertNull(mine(false));
    }
}
