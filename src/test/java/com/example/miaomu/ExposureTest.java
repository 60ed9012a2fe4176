/*
 * Tests exposure posts end to end in Robolectric. It starts with writing a post from the public
 * board's editor, and with how the editor handles empty content and an expired login. It then
 * covers the my-posts screen, whose four tabs split posts by review state, and the detail screen
 * for each state. It also checks publishing by the site admin and refreshes that fail. Posts are
 * created and reviewed directly on the backend through submit. The lists the app shows are
 * compared with what the backend returns for the same account.
 */
package com.example.miaomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.miaomu.ui.home.ActivityFpzl;
import com.example.miaomu.ui.home.Activity_fpzl;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.ui.person.fpzl.Activity_bcxbgl;
import com.example.miaomu.ui.person.fpzl.Activity_fpzl_order_xq;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;


public class ExposureTest extends TestBase {
    /**
     * Token of the account made in start, used for every backend call in submit and mine.
     */
    private String token;
    private MainActivity main;

    /** Signs up and starts the app on its home tab. */
    private void start() throws Exception {
        token = signUp("13800000012", "123456");
        main = open(MainActivity.class);
    }

    /** Submits a post as the app does and returns its id; a status other than 0 is then set by the site admin. */
    private String submit(String content, int status, String reason) throws Exception {
        // The new post is read back as entry 0 of the full list, which the backend returns newest
        // first.
        post("Index/fb_fangpian", "token", token, "content", content);
        String id = mine(10).getJSONObject(0).getString("id");
        // Review status 1 rejects with the given reason and 2 publishes; these backend codes
        // differ from the tab indexes.
        if (status > 0) post("Admin/fangpian_review", "id", id, "status", "" + status, "reason", reason);
        return id;
    }

    /**
     * Backend list of this account's posts for a status filter; the tests use 0 for under review,
     * 1 for rejected and 10 for all.
     */
    private JSONArray mine(int status) throws Exception {
        return post("Index/fangpian_my_list", "token", token, "page", "1", "status", "" + status)
                .getJSONObject("data").getJSONArray("fangpian");
    }

    /** The mine tab's row to my exposure posts. */
    private Activity_bcxbgl myPosts() {
        click(main, R.id.tv_mine);
        click(main, R.id.tv_bcxbgl);
        return follow(Activity_bcxbgl.class);
    }

    /** The list of a tab (0 all, 1 under review, 2 rejected, 3 published), laid out. */
    private static RecyclerView tab(Activity_bcxbgl screen, int index) {
        ViewPager pager = screen.findViewById(R.id.vp_goods);
        // The adapter gives the fragment the pager holds for that page, so a tab can be read
        // without selecting it.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        return laidOut(page.getView().findViewById(R.id.recy_wdgq));
    }

    private static int rows(Activity_bcxbgl screen, int index) {
        // Child count is read after laying out, so it counts the rows actually shown.
        return tab(screen, index).getChildCount();
    }

    /** Starts a refresh of every tab, as pulling its list down does. */
    private static void refreshTabs(Activity_bcxbgl screen) {
        later();
        // Each list's parent is its SmartRefreshLayout; autoRefresh starts the same reload a
        // pull-down does.
        for (int i = 0; i < 4; i++) ((SmartRefreshLayout) tab(screen, i).getParent()).autoRefresh();
    }

    private static String shown(View root, int id) {
        // Returns null for a hidden view, so assertions can expect null where a field is not
        // shown.
        return root.findViewById(id).getVisibility() == View.VISIBLE ? text(root, id) : null;
    }

    @Test
    public void writePostFromPublicBoardGoesUnderReview() throws Exception {
        start();
        click(main, R.id.img_fpzl);
        Activity_fpzl board = follow(Activity_fpzl.class);
        click(board, R.id.img_fb);
        ActivityFpzl editor = follow(ActivityFpzl.class);
        // The editor opens with no content.
        assertEquals("", text(editor, R.id.edit_content));
        type(editor, R.id.edit_content, "<p>苗圃甲收款不发货</p>");
        click(editor, R.id.tv_tj);
        waitForToast("提交成功,等待审核");
        // A successful submit closes the editor, and the backend then holds exactly one post,
        // under review.
        assertTrue(editor.isFinishing());
        JSONObject post = mine(0).getJSONObject(0);
        assertEquals("<p>苗圃甲收款不发货</p>", post.getString("content"));
        assertEquals(1, mine(10).length());
    }

    @Test
    public void editorKeepsEmptyPostAndRelogsWhenLoginExpired() throws Exception {
        start();
        click(main, R.id.img_fpzl);
        Activity_fpzl board = follow(Activity_fpzl.class);
        click(board, R.id.img_fb);
        ActivityFpzl editor = follow(ActivityFpzl.class);
        click(editor, R.id.tv_tj);
        waitForToast("请填写曝光内容");
        // An empty post is refused on the device: the editor stays open and nothing reaches the
        // backend.
        assertFalse(editor.isFinishing());
        assertEquals(0, mine(10).length());

        // A token the backend rejects is stored before the next submit.
        app.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        click(board, R.id.img_fb);
        editor = follow(ActivityFpzl.class);
        type(editor, R.id.edit_content, "骗子");
        click(editor, R.id.tv_tj);
        waitForToast("登录已失效,请重新登录");
        follow(Loging_Mian.class);
        assertEquals("", app.getSharedPreferences("isloading", Context.MODE_PRIVATE).getString("token", ""));
        // The expired login clears the token, opens login and finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void myPostsByReviewStateRefreshWhenRejectedOneIsRewritten() throws Exception {
        start();
        submit("待审", 0, "");
        submit("被拒", 1, "证据不足");
        submit("已发", 2, "");
        Activity_bcxbgl screen = myPosts();
        assertEquals("园林杂谈", text(screen, R.id.tv_title));
        TabLayout tabs = screen.findViewById(R.id.tab_goods);
        for (int i = 0; i < 4; i++) assertEquals(new String[]{"全部", "审核中", "异常", "发布成功"}[i], tabs.getTabAt(i).getText().toString());
        // Tab rows load asynchronously; the all tab ends with the three posts and each state tab
        // with one.
        waitFor(() -> rows(screen, 0) == 3 && rows(screen, 1) == 1 && rows(screen, 2) == 1 && rows(screen, 3) == 1);

        View rejected = tab(screen, 2).getChildAt(0);
        assertEquals("拒绝", text(rejected, R.id.tv_shzt));
        // The rewrite button of a rejected row opens the editor filled with that post's old
        // content.
        rejected.findViewById(R.id.tv_zctx).performClick();
        ActivityFpzl editor = follow(ActivityFpzl.class);
        assertEquals("被拒", text(editor, R.id.edit_content));
        type(editor, R.id.edit_content, "被拒，补充证据");
        click(editor, R.id.tv_tj);
        // the emptied tab says so once its reload has answered
        View empty = ((View) tab(screen, 2).getParent().getParent()).findViewById(R.id.tv_kong);
        // Rewriting updates the same post, so all still holds three while under review gains the
        // formerly rejected one.
        waitFor(() -> rows(screen, 2) == 0 && rows(screen, 1) == 2 && rows(screen, 0) == 3 && empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void reviewDetailShowsReasonAndResubmitReturnsItToReview() throws Exception {
        start();
        String id = submit("<p>苗木款未结</p>", 1, "证据不足,请补充转账记录");
        Activity_bcxbgl screen = myPosts();
        waitFor(() -> rows(screen, 2) == 1);
        // Clicking a row opens the review detail of that post.
        tab(screen, 2).getChildAt(0).findViewById(R.id.liner_qg).performClick();
        Activity_fpzl_order_xq detail = follow(Activity_fpzl_order_xq.class);
        View root = detail.getWindow().getDecorView();
        JSONObject post = mine(1).getJSONObject(0);
        assertEquals("审核编号：" + post.getString("order_sn"), text(root, R.id.tv_bh));
        assertEquals("上传时间：" + post.getString("add_time"), text(root, R.id.tv_sc_time));
        // A rejected post shows its feedback time, taken from shenhe_time.
        assertEquals("反馈时间：" + post.getString("shenhe_time"), shown(root, R.id.tv_fk_time));
        click(detail, R.id.tv_shfk);
        // The feedback button shows the admin's rejection reason as the dialog's title text.
        assertEquals("证据不足,请补充转账记录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

        click(detail, R.id.tv_zctx);
        ActivityFpzl editor = follow(ActivityFpzl.class);
        assertEquals("<p>苗木款未结</p>", text(editor, R.id.edit_content));
        type(editor, R.id.edit_content, "<p>苗木款未结，附转账记录</p>");
        click(editor, R.id.tv_tj);
        // Resubmitting from the detail closes both the detail and the editor.
        waitFor(detail::isFinishing);
        assertTrue(editor.isFinishing());
        JSONObject again = mine(0).getJSONObject(0);
        // The resubmitted post keeps its id, carries the new content and has left the rejected
        // list.
        assertEquals(id, again.getString("id"));
        assertEquals("<p>苗木款未结，附转账记录</p>", again.getString("content"));
        assertEquals(0, mine(1).length());
        // The my-posts screen underneath reloads its tabs after the resubmission.
        waitFor(() -> rows(screen, 1) == 1 && rows(screen, 2) == 0);
    }

    /** Whether the row's picture shows the red photo of the post, not a placeholder. */
    private static boolean showsPhoto(View row) {
        ImageView pic = row.findViewById(R.id.riv_pic);
        // Draws the ImageView into a bitmap of its own size and reads the center pixel; the
        // all-red photo, once loaded, makes that pixel red.
        Bitmap shown = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
        pic.draw(new Canvas(shown));
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.RED;
    }

    @Test
    public void postPublishedBySiteAdminShowsOnPublicBoardAndPublishedTab() throws Exception {
        start();
        // The file is written under target/uploads at the same relative path that the post's img
        // tag names.
        File photo = new File("target/uploads/exposure/photo.png");
        photo.getParentFile().mkdirs();
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String id = submit("<p>某苗圃以次充好</p><img src=\"uploads/exposure/photo.png\">", 0, "");
        click(main, R.id.img_fpzl);
        Activity_fpzl before = follow(Activity_fpzl.class);
        // Before publishing, the public board lists nothing and shows its empty view.
        waitFor(() -> before.findViewById(R.id.tv_kong).getVisibility() == View.VISIBLE);

        // A code of "1" means the review call succeeded.
        assertEquals("1", post("Admin/fangpian_review", "id", id, "status", "2", "reason", "").getString("code"));
        click(main, R.id.img_fpzl);
        // The board is opened again so that it loads after the post was published.
        Activity_fpzl board = follow(Activity_fpzl.class);
        waitFor(() -> laidOut(board.findViewById(R.id.recy_fpzl)).getChildCount() == 1);
        // The row title is the post's text without its HTML tags or image.
        assertEquals("某苗圃以次充好", text(((RecyclerView) board.findViewById(R.id.recy_fpzl)).getChildAt(0), R.id.tv_name));

        Activity_bcxbgl screen = myPosts();
        waitFor(() -> rows(screen, 3) == 1 && rows(screen, 0) == 1);
        // Once published, the post is gone from the under-review tab.
        assertEquals(0, rows(screen, 1));
        assertEquals("发布成功", text(tab(screen, 3).getChildAt(0), R.id.tv_shzt));
        // Images load asynchronously, so the test waits until both rows show the red photo.
        waitFor(() -> showsPhoto(tab(screen, 0).getChildAt(0)) && showsPhoto(tab(screen, 3).getChildAt(0)));
    }

    @Test
    public void statusBranchesOfRowsAndDetail() throws Exception {
        start();
        submit("已发", 2, "");
        submit("被拒", 1, "内容不实");
        submit("待审", 0, "");
        // opened on an expired login, each tab opens the login screen; logged in again, a refresh lists the posts
        click(main, R.id.tv_mine);
        app.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        click(main, R.id.tv_bcxbgl);
        Activity_bcxbgl screen = follow(Activity_bcxbgl.class);
        for (int i = 0; i < 4; i++) {
            // Each of the four tabs loads on its own and each opens login, so four queued starts
            // are taken one by one.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals(Loging_Mian.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        app.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        // With the token restored, refreshing every tab lists the posts again.
        refreshTabs(screen);
        waitFor(() -> rows(screen, 0) == 3 && rows(screen, 1) == 1 && rows(screen, 2) == 1 && rows(screen, 3) == 1);
        // newest first: under review, rejected, published
        String[] words = {"审核中", "拒绝", "发布成功"};
        // Rejected rows use the reds color and the other two states green.
        int[] colors = {R.color.green, R.color.reds, R.color.green};
        for (int i = 0; i < 3; i++) {
            View row = tab(screen, 0).getChildAt(i);
            assertEquals(words[i], text(row, R.id.tv_shzt));
            assertEquals(screen.getColor(colors[i]), ((TextView) row.findViewById(R.id.tv_shzt)).getCurrentTextColor());
            // Only the rejected row, index 1, shows relat_zt.
            assertEquals(i == 1, row.findViewById(R.id.relat_zt).getVisibility() == View.VISIBLE);
            row.findViewById(R.id.liner_qg).performClick();
            Activity_fpzl_order_xq detail = follow(Activity_fpzl_order_xq.class);
            View root = detail.getWindow().getDecorView();
            // Rows follow the backend's full list in order, so post i holds the times shown for
            // row i.
            JSONObject post = mine(10).getJSONObject(i);
            assertEquals(words[i], text(root, R.id.tv_shzt));
            // Only a rejected post shows a feedback time, and only a published post shows a pass
            // time.
            assertEquals(i == 1 ? "反馈时间：" + post.getString("shenhe_time") : null, shown(root, R.id.tv_fk_time));
            assertEquals(i == 2 ? "通过时间：" + post.getString("shenhe_time") : null, shown(root, R.id.tv_tg_time));
            // relat_shsb is shown on the detail only for the rejected post.
            assertEquals(i == 1, root.findViewById(R.id.relat_shsb).getVisibility() == View.VISIBLE);
        }

        // refreshes that wait and then fail leave no stale rows
        whileBackendWaits(() -> {
            // These reloads start while the backend holds its answers; failRequests then makes the
            // held requests fail.
            refreshTabs(screen);
            later();
            failRequests();
        });
        waitForToast("网络加载失败");
        // After the failure toast each of the four tabs has zero rows instead of keeping the
        // earlier ones.
        for (int i = 0; i < 4; i++) assertEquals(0, rows(screen, i));
    }
}
