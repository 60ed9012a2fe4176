/*
 * Robolectric tests drive the home screen and the browsing screens it opens, after seeding the
 * backend through post calls. Most tests first run seller() to create a ranked seller with a
 * profile. They then publish listings with supply() and purchase(). Finally home() signs up ME and
 * opens MainActivity, which must come last so that ME is the device's login. Helpers read the
 * texts of laid-out RecyclerView children, press dialog buttons by label, switch tabs and consume
 * the queue of started activities, while waitFor polls until asynchronous loads have landed.
 */
package com.example.miaomu;

import static com.example.miaomu.R.id.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.miaomu.ui.Activity_fbgq;
import com.example.miaomu.ui.home.*;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.ui.person.wdgq.Activity_Qbgy;
import com.example.miaomu.ui.person.wdgq.Activity_Qbqg;
import com.previewlibrary.GPreviewActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Home and browsing, logged in: listings are published over HTTP by a VIP seller, then browsed by another user. */
public class HomeTest extends TestBase {
    /**
     * Both phone numbers are also the login names; SELLER is also the contact phone on every
     * listing, so the dial intents are checked against it.
     */
    private static final String SELLER = "13900000001", ME = "13900000002";
    /**
     * ME's token, set by home(); the storefront test publishes with it after raising ME's rank.
     */
    private String me;

    /** The seller's token; the seller stays logged in on the device until the next signUp. */
    private String seller() throws Exception {
        String token = signUp(SELLER, "123456");
        // The rank is set directly on the backend rather than through the app, before any listing
        // is published.
        backend.setRank(SELLER, 2);
        // The detail and storefront tests read these values back; the brief's HTML tags are
        // expected to be gone when the detail shows it as plain text.
        post("User/edit_user", "token", token, "nickname", "老王苗圃", "trueName", "王五", "brief", "<b>基地</b>直供");
        return token;
    }

    /**
     * chandi is what the supply detail shows in tv_cd and what the region filter matches on; the
     * two image paths give the detail gallery exactly two rows.
     */
    private static void supply(String token, String name, String chandi) throws Exception {
        post("Index/fb_gongying", "token", token, "name", name, "guige", "8cm", "chandi", chandi,
                "image", "uploads/a.jpg,uploads/b.jpg", "phone", SELLER, "content", "树形好");
    }

    /**
     * The detail shows number 50 in tv_number, and the test expects time 30 to appear as the
     * one-month label in tv_qgqx.
     */
    private static void purchase(String token, String name) throws Exception {
        post("Index/fb_qiugou", "token", token, "name", name, "guige", "10cm", "number", "50", "time", "30",
                "trueName", "王五", "phone", SELLER, "content", "要货急");
    }

    /** ME logged in opens the app. */
    private MainActivity home() throws Exception {
        // Signing up after seller() makes ME the app's login for everything opened from here on.
        me = signUp(ME, "123456");
        return open(MainActivity.class);
    }

    private static int count(Activity a, int list) {
        // Counts every adapter item, including rows not laid out, unlike rows().
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    /** The texts (view textId) of the rows laid out in the list. */
    private static List<String> rows(Activity a, int list, int textId) {
        RecyclerView rv = a.findViewById(list);
        List<String> texts = new ArrayList<>();
        // Only children currently laid out are read, so the result can be shorter than count()
        // when the list runs past the screen.
        for (int i = 0; i < rv.getChildCount(); i++) texts.add(text(rv.getChildAt(i), textId));
        return texts;
    }

    /** Whether the list shows exactly these names. */
    private static boolean shows(Activity a, int list, String... names) {
        // List equality, so order and length must both match.
        return rows(a, list, tv_name).equals(asList(names));
    }

    private static void clickRow(Activity a, int list, int row, int id) {
        ((RecyclerView) a.findViewById(list)).getChildAt(row).findViewById(id).performClick();
        // Runs the main looper so the click's work, such as starting a screen, has happened before
        // the test goes on.
        idle();
    }

    private static View dialog() {
        // The decor view of the most recent dialog, so lookups cover its whole content.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static boolean press(View v, String label) {
        // Depth-first search; the first TextView whose text equals the label is clicked, and a
        // match whose click reports no listener lets the search go on to the siblings.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (press(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }

    private static void selectTab(Activity a, int index) {
        ((ViewGroup) ((ViewGroup) a.findViewById(tab_goods)).getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    /** Asserts that the next started screen is the given one (a screen that another test opens and checks). */
    private void opens(Class<?> type) {
        // getNextStartedActivity removes the intent from the queue, so each check consumes exactly
        // one start.
        assertEquals(type.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String web(Activity a) {
        // Reads the HTML last passed to loadDataWithBaseURL on web_introduction.
        return shadowOf((WebView) a.findViewById(web_introduction)).getLastLoadDataWithBaseURL().data;
    }

    /** The visits the backend counted on the detail's listing (type "2": supply), as its owner sees them. */
    private JSONArray visits(String owner, Activity detail, String type) throws Exception {
        // The listing id comes from the detail screen's "id" intent extra; the purchase test
        // passes type "1".
        return post("Index/liulan", "token", owner, "id", detail.getIntent().getStringExtra("id"), "type", type)
                .getJSONObject("data").getJSONArray("zuji");
    }

    @Test
    public void homeTabShowsBannerCategoriesAndListings() throws Exception {
        String token = seller();
        supply(token, "白蜡", "");
        MainActivity main = home();
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(bunner)).getChildAt(0);
        // Waits for three things: the banner's adapter, four category rows and the single listing
        // row.
        waitFor(() -> banner.getAdapter() != null && count(main, recy_title_one) == 4 && shows(main, recy_all, "白蜡"));
        assertEquals(3, banner.getAdapter().getCount());
        later();
        // After later() the banner has advanced from page 0 to page 1.
        assertEquals(1, banner.getCurrentItem());
        click(main, bunner);
        // The preview receives all three banner URLs and opens at the page currently shown.
        Intent preview = follow(GPreviewActivity.class).getIntent();
        assertEquals(3, preview.getStringArrayListExtra(GPreviewActivity.EXTRA_URLS).size());
        assertEquals(1, preview.getIntExtra(GPreviewActivity.EXTRA_POSITION, -1));

        ScrollView page = main.findViewById(mScrollView);
        page.scrollTo(0, 300);
        assertTrue(page.getScrollY() > 0);
        // img_fhdb scrolls the page back to the top with a smooth scroll, which only moves when
        // frames are computed.
        click(main, img_fhdb);
        later();
        page.computeScroll(); // the next drawn frame of the smooth scroll
        assertEquals(0, page.getScrollY());
    }

    @Test
    public void homePagingRefreshAndTabSwitch() throws Exception {
        String token = seller();
        // Twelve supplies against a page size of ten give a second page of two rows; the eleven
        // purchases are only shown once the purchase tab is chosen.
        for (int i = 1; i <= 12; i++) supply(token, "白蜡" + i, "");
        for (int i = 1; i <= 11; i++) purchase(token, "国槐" + i);
        MainActivity main = home();
        waitFor(() -> count(main, recy_all) == 10);
        // A negative drag loads more: page 2 appends the two oldest, so 白蜡1 ends up at index 11
        // because the newest come first.
        pull(main, -300);
        waitFor(() -> count(main, recy_all) == 12);
        assertEquals("白蜡1", rows(main, recy_all, tv_name).get(11));
        // the home tab's view rebuilt: its two tabs once, and the first page again
        Fragment homeTab = main.getSupportFragmentManager().findFragmentById(fl_content);
        main.getSupportFragmentManager().beginTransaction().detach(homeTab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(homeTab).commitNow();
        waitFor(() -> count(main, recy_all) == 10);
        // recy_title still holds two tabs after the rebuild, not four.
        assertEquals(2, count(main, recy_title));

        supply(token, "红叶石楠", "");
        // A positive drag refreshes: the new listing comes first and the list drops back to a
        // single page of ten.
        pull(main, 300);
        waitFor(() -> rows(main, recy_all, tv_name).indexOf("红叶石楠") == 0);
        assertEquals(10, count(main, recy_all));

        // Tab 1 switches the list to purchases, with the newest, 国槐11, first; loading more then
        // appends the eleventh, 国槐1, at index 10.
        clickRow(main, recy_title, 1, linner_check);
        waitFor(() -> rows(main, recy_all, tv_name).indexOf("国槐11") == 0);
        pull(main, -300);
        waitFor(() -> count(main, recy_all) == 11);
        assertEquals("国槐1", rows(main, recy_all, tv_name).get(10));
        // Back on tab 0, the supply list starts again from page 1.
        clickRow(main, recy_title, 0, linner_check);
        waitFor(() -> rows(main, recy_all, tv_name).indexOf("红叶石楠") == 0);
        assertEquals(10, count(main, recy_all));
    }

    @Test
    public void searchPurchasesAndSupplyByKeywordAndRegion() throws Exception {
        String token = seller();
        purchase(token, "国槐");
        // One 国槐 plus nine 白蜡 purchases make exactly one full page of ten.
        for (int i = 1; i <= 9; i++) purchase(token, "白蜡" + i);
        supply(token, "白蜡", "北京市 东城区");
        supply(token, "白蜡王", "山东省 潍坊市");
        supply(token, "国槐", "北京市 东城区");
        MainActivity main = home();
        click(main, img_qgdt);
        Activity_Serch qg = follow(Activity_Serch.class);
        waitFor(() -> count(qg, recyclerview) == 10);
        refreshFailsWhileScrolled(qg, qg.findViewById(recyclerview), "网络加载失败");
        // searched twice before the first answer, the rows come once
        type(qg, edit_serch_qg, "国槐");
        whileBackendWaits(() -> {
            click(qg, tv_serch_qg);
            click(qg, tv_serch_qg);
        });
        answered();
        // Read right after the answers are released, so a second set of rows would already be
        // counted here.
        assertEquals(1, count(qg, recyclerview));
        waitFor(() -> shows(qg, recyclerview, "国槐"));
        type(qg, edit_serch_qg, "樱花");
        click(qg, tv_serch_qg);
        // A keyword with no match shows the empty view tv_kong.
        waitFor(() -> qg.findViewById(tv_kong).getVisibility() == View.VISIBLE);
        click(qg, tv_fbqg);
        opens(Activity_fbqg.class);

        click(main, img_gydt);
        Activity_Serch_Gy gy = follow(Activity_Serch_Gy.class);
        // Supply search lists all three supplies; the keyword 白蜡 keeps 白蜡 and 白蜡王 (2), and
        // confirming the region dialog's selection, 东城区, leaves only 白蜡, because 白蜡王 has a
        // different origin.
        waitFor(() -> count(gy, recyclerview) == 3);
        type(gy, edit_serch_qg, "白蜡");
        click(gy, tv_serch_qg);
        waitFor(() -> count(gy, recyclerview) == 2);
        click(gy, linner_dingwei);
        press(dialog(), "确定");
        assertEquals("东城区", text(gy, tv_qu));
        waitFor(() -> shows(gy, recyclerview, "白蜡"));
    }

    @Test
    public void hallsListEverythingPagedAndOpenPublishing() throws Exception {
        String token = seller();
        for (int i = 1; i <= 11; i++) supply(token, "白蜡" + i, "");
        for (int i = 1; i <= 10; i++) purchase(token, "国槐" + i);
        MainActivity main = home();
        click(main, tv_gydt);
        Activity_Gydt gy = follow(Activity_Gydt.class);
        waitFor(() -> count(gy, recy_qgdt) == 10);
        // The newest supply, 白蜡11, is first on page 1.
        assertEquals("白蜡11", rows(gy, recy_qgdt, tv_name).get(0));
        // a load-more still waiting when the list is refreshed adds nothing to the new page 1
        whileBackendWaits(() -> {
            pull(gy, -300);
            pull(gy, 300);
        });
        answered();
        // Still ten: the refresh replaced the list, and the load-more answer that was held back
        // did not append to it.
        assertEquals(10, count(gy, recy_qgdt));
        pull(gy, -300);
        waitFor(() -> count(gy, recy_qgdt) == 11);
        pull(gy, -300);
        // Eleven supplies leave nothing for page 3, so another load-more only shows a toast.
        waitForToast("没有更多了");
        refreshFailsWhileScrolled(gy, gy.findViewById(recy_qgdt), "网络加载失败");
        click(gy, tv_fbgy);
        opens(Activity_fbgq.class);

        click(main, tv_qgdt);
        Activity_Qgdt qg = follow(Activity_Qgdt.class);
        waitFor(() -> count(qg, recy_qgdt) == 10);
        refreshFailsWhileScrolled(qg, qg.findViewById(recy_qgdt), "网络加载失败");
        click(qg, tv_fbqg);
        opens(Activity_fbqg.class);
    }

    @Test
    public void supplyDetailShowsTheListingCallsSharesAndRecordsTheVisit() throws Exception {
        String token = seller();
        supply(token, "白蜡", "山东省 潍坊市");
        purchase(token, "国槐");
        MainActivity main = home();
        // The home list starts on the supply tab, so it shows one row even though a purchase also
        // exists.
        waitFor(() -> count(main, recy_all) == 1);
        clickRow(main, recy_all, 0, linenr_gonguying);
        Activity_gydt_xq xq = follow(Activity_gydt_xq.class);
        waitFor(() -> text(xq, tv_name).equals("白蜡") && count(xq, recy_img) == 2 && count(xq, recy_gy) == 1
                && xq.findViewById(tv_db_phone).hasOnClickListeners());
        assertEquals("山东省 潍坊市", text(xq, tv_cd));
        assertEquals("王五", text(xq, tv_gyr));
        // Tapping the second gallery image opens the preview at position 1.
        clickRow(xq, recy_img, 1, img_);
        assertEquals(1, follow(GPreviewActivity.class).getIntent().getIntExtra(GPreviewActivity.EXTRA_POSITION, -1));
        selectTab(xq, 1);
        assertEquals(View.VISIBLE, xq.findViewById(tv_jianjie).getVisibility());
        // The seller's brief with its HTML tags removed.
        assertEquals("基地直供", text(xq, tv_jianjie));

        click(xq, relat_bh);
        // relat_bh asks before dialing the seller; confirming starts ACTION_DIAL with a tel: URI,
        // not a direct call.
        assertEquals("拨打" + SELLER, text(dialog(), tv_title));
        dialog().findViewById(btn_sure).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + SELLER, dial.getDataString());
        click(xq, tv_db_phone);
        // tv_db_phone offers a fixed number instead of the seller's.
        assertEquals("拨打400-000-0000", text(dialog(), tv_title));
        click(xq, linner_fenxiang);
        press(dialog(), "微信好友");
        waitForToast("分享成功");

        // Ten more supplies give the "see more" list a full first page.
        for (int i = 1; i <= 10; i++) supply(token, "白蜡" + i, "");
        click(xq, relat_ckgd);
        Activity_gydt_xq_tj more = follow(Activity_gydt_xq_tj.class);
        waitFor(() -> count(more, recy_qgdt) == 10);
        refreshFailsWhileScrolled(more, more.findViewById(recy_qgdt), "网络加载失败");

        // The view counter ends in 1, ME's visit, and the backend's visit log names ME's phone as
        // its first entry.
        assertTrue(text(xq, tv_ck_number).endsWith("：1"));
        assertEquals(ME, visits(token, xq, "2").getJSONObject(0).getString("phone"));
    }

    @Test
    public void purchaseDetailShowsTheRequestDialsAndRecordsTheVisit() throws Exception {
        String token = seller();
        purchase(token, "国槐");
        supply(token, "白蜡", "");
        MainActivity main = home();
        // Switches the home list to purchases before opening one.
        clickRow(main, recy_title, 1, linner_check);
        waitFor(() -> shows(main, recy_all, "国槐"));
        clickRow(main, recy_all, 0, linenr_qg);
        Activity_Qgdt_Xq xq = follow(Activity_Qgdt_Xq.class);
        waitFor(() -> text(xq, tv_name).equals("国槐") && count(xq, recy_qg) == 1);
        assertEquals("求购期限：一个月", text(xq, tv_qgqx));
        assertEquals("50", text(xq, tv_number));
        click(xq, relat_bh);
        assertEquals("tel:" + SELLER, shadowOf(app).getNextStartedActivity().getDataString());
        for (int i = 1; i <= 10; i++) purchase(token, "国槐" + i);
        // With the purchase tab selected, relat_gd opens the purchase "more" list; after tv_gy
        // switches the recommendations to supplies, the same button opens the supply list instead.
        click(xq, relat_gd);
        Activity_qgdt_xq_tj more = follow(Activity_qgdt_xq_tj.class);
        waitFor(() -> count(more, recy_qgdt) == 10);
        refreshFailsWhileScrolled(more, more.findViewById(recy_qgdt), "网络加载失败");
        click(xq, tv_gy);
        waitFor(() -> count(xq, recy_gy) == 1);
        click(xq, relat_gd);
        follow(Activity_gydt_xq_tj.class);
        // Exactly one visit is recorded on the purchase (type "1").
        assertEquals(1, visits(token, xq, "1").length());
    }

    @Test
    public void storefrontListsTheirItemsAndOwnItemsOpenTheOwnerViews() throws Exception {
        String token = seller();
        supply(token, "白蜡", "");
        purchase(token, "国槐");
        MainActivity main = home();
        // ME's rank is raised before ME publishes, just as seller() does for the seller.
        backend.setRank(ME, 2);
        supply(me, "红枫", "");
        purchase(me, "樱花");
        pull(main, 300);
        // The refresh shows ME's newer 红枫 above the seller's 白蜡.
        waitFor(() -> shows(main, recy_all, "红枫", "白蜡"));
        clickRow(main, recy_all, 1, linenr_gonguying);
        Activity_gydt_xq xq = follow(Activity_gydt_xq.class);
        // The storefront link becomes clickable only after the detail has loaded.
        waitFor(() -> xq.findViewById(tv_jindian).hasOnClickListeners());
        // Ten more supplies give the storefront's supply tab eleven items, so it can page.
        for (int i = 1; i <= 10; i++) supply(token, "白蜡" + i, "");
        click(xq, tv_jindian);
        Acvity_Other_zy zy = follow(Acvity_Other_zy.class);
        waitFor(() -> text(zy, tv_nicheng).equals("老王苗圃") && count(zy, recy_all_gy) == 10);
        // One visitor (ME) is counted on the seller's storefront.
        assertEquals("1", text(zy, tv_fangke));
        // the tab shown at start pages; chosen again after paging, it shows page 1 and pages on
        pull(zy, -300);
        waitFor(() -> count(zy, recy_all_gy) == 11);
        selectTab(zy, 1);
        waitFor(() -> shows(zy, recy_all_qg, "国槐"));
        clickRow(zy, recy_all_qg, 0, linenr_next);
        follow(Activity_Qgdt_Xq.class);
        selectTab(zy, 0);
        waitFor(() -> count(zy, recy_all_gy) == 10);
        pull(zy, -300);
        waitFor(() -> count(zy, recy_all_gy) == 11);
        pull(zy, 300);
        waitFor(() -> count(zy, recy_all_gy) == 10);
        // A row in another user's storefront opens the public supply detail.
        clickRow(zy, recy_all_gy, 0, linner_next);
        follow(Activity_gydt_xq.class);

        // relat_grzx opens the logged-in user's own storefront, where rows open the owner's
        // screens Activity_Qbgy and Activity_Qbqg instead of the public details.
        click(xq, relat_grzx);
        Acvity_Other_zy own = follow(Acvity_Other_zy.class);
        waitFor(() -> shows(own, recy_all_gy, "红枫"));
        clickRow(own, recy_all_gy, 0, linner_next);
        opens(Activity_Qbgy.class);
        selectTab(own, 1);
        waitFor(() -> shows(own, recy_all_qg, "樱花"));
        clickRow(own, recy_all_qg, 0, linenr_next);
        opens(Activity_Qbqg.class);
    }

    @Test
    public void categoriesOpenTheAllianceFeedFilteredByCityAndJoinWithAPhone() throws Exception {
        // No seller is needed: the category and alliance feeds come from the backend alone.
        MainActivity main = home();
        waitFor(() -> count(main, recy_title_one) == 4);
        clickRow(main, recy_title_one, 0, relat_dylm);
        Acvity_dylm dylm = follow(Acvity_dylm.class);
        waitFor(() -> rows(dylm, recy_all, tv_title).equals(asList("苗木短视频拍摄技巧")));
        clickRow(dylm, recy_all, 0, card);
        Acvity_douyin_xq post = follow(Acvity_douyin_xq.class);
        // The post's title appears in tv_nicheng, and its body is loaded as HTML into the web
        // view.
        waitFor(() -> text(post, tv_nicheng).equals("苗木短视频拍摄技巧"));
        assertTrue(web(post).contains("光线充足时拍摄"));

        click(dylm, img_join);
        assertEquals("加入抖音联盟", text(dialog(), tv_title));
        ((TextView) dialog().findViewById(edit_phone)).setText("1380000");
        dialog().findViewById(btn_sure).performClick();
        waitForToast("请输入正确的手机号");
        click(dylm, img_join);
        ((TextView) dialog().findViewById(edit_phone)).setText("13800000009");
        dialog().findViewById(btn_sure).performClick();
        waitForToast("申请已提交");

        click(dylm, linner_dingwei);
        press(dialog(), "确定");
        // Confirming the region dialog picks 东城区, and the feed has no posts there, so it empties.
        assertEquals("东城区", text(dylm, tv_qu));
        waitFor(() -> count(dylm, recy_all) == 0);

        // relat_jjrlm opens the same activity with a different feed and a different join title.
        click(main, relat_jjrlm);
        Acvity_dylm brokers = follow(Acvity_dylm.class);
        waitFor(() -> rows(brokers, recy_all, tv_title).equals(asList("经纪人代购服务")));
        click(brokers, img_join);
        assertEquals("加入经纪人联盟", text(dialog(), tv_title));
    }

    @Test
    public void exposureBoardOpensAPostAndPages() throws Exception {
        MainActivity main = home();
        for (int i = 1; i <= 11; i++) {
            post("Index/fb_fangpian", "token", me, "id", "", "content", "<p>骗子" + i + "</p>");
            // ME's list is filtered by status "0"; since every earlier post has already been
            // reviewed, its first entry is the one just published.
            post("Admin/fangpian_review", "id", post("Index/fangpian_my_list", "token", me, "status", "0")
                    .getJSONObject("data").getJSONArray("fangpian").getJSONObject(0).getString("id"), "status", "2", "reason", "");
        }
        click(main, img_fpzl);
        Activity_fpzl board = follow(Activity_fpzl.class);
        waitFor(() -> count(board, recy_fpzl) == 10);
        // Newest first, so the last post, 骗子11, heads the list; its time is kept to compare with
        // the detail.
        assertEquals("骗子11", rows(board, recy_fpzl, tv_name).get(0));
        String time = rows(board, recy_fpzl, tv_time).get(0);
        clickRow(board, recy_fpzl, 0, liner_qg);
        Activity_fpzl_xq xq = follow(Activity_fpzl_xq.class);
        waitFor(() -> text(xq, tv_time).equals(time));
        assertTrue(web(xq).contains("<p>骗子11</p>"));
        pull(board, -300);
        waitFor(() -> count(board, recy_fpzl) == 11);
        // This board shows a longer error message than the other lists.
        refreshFailsWhileScrolled(board, board.findViewById(recy_fpzl), "网络加载失败,请检查网络");
    }

    @Test
    public void unknownTokenSendsTheUserBackToLogin() throws Exception {
        supply(seller(), "白蜡", "");
        MainActivity main = home();
        // Replaces the stored login with a token the backend does not know; the detail's first
        // request then gets rejected.
        app.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit().putString("token", "gone").commit();
        waitFor(() -> count(main, recy_all) == 1);
        clickRow(main, recy_all, 0, linenr_gonguying);
        follow(Activity_gydt_xq.class);
        // Waits for any start: the rejection starts the login screen, clears the stored token and
        // finishes the home screen.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        follow(Loging_Mian.class);
        assertEquals("", app.getSharedPreferences("isloading", Context.MODE_PRIVATE).getString("token", ""));
        assertTrue(main.isFinishing());
    }
}
