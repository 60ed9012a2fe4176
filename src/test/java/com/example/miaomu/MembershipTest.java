/*
 * Robolectric tests for paid membership: buying a tier, certification, customer lists gated by
 * rank, and WeChat payment results. member() seeds users with a shared address and a rank, and the
 * user signed up last is the login, so call order decides whose view is shown. Each payment goes
 * through pay(): it sets PayAnswer.paidForTest, taps the pay button and waits for
 * WXPayEntryActivity. For a paid run it marks the order paid using the number read from the "AAA"
 * log, then follows to the success or failure page. Rows are found by adapter position through the
 * layout manager, and tab() reaches the root view of each ViewPager fragment.
 */
package com.example.miaomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.miaomu.adapter.MyFragmentAdapter;
import com.example.miaomu.ui.home.Activity_ktrz;
import com.example.miaomu.ui.logion.Loging_Mian;
import com.example.miaomu.ui.person.Activity_kthy;
import com.example.miaomu.ui.person.Zhifu_Sccse;
import com.example.miaomu.ui.person.Zhifu_Shibai;
import com.example.miaomu.ui.person.cksy.Activity_cksy;
import com.example.miaomu.ui.person.cksy.Activity_hyfb_sy;
import com.example.miaomu.ui.person.wdkf.Activity_ckwdkf;
import com.example.miaomu.ui.person.wdkf.Activity_gy_xq;
import com.example.miaomu.ui.person.wdkf.Activity_qg_xq;
import com.example.miaomu.wxapi.WXPayEntryActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayAnswer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Membership: buying a VIP tier, certification, the paid customer views and WeChat's payment answers. */
public class MembershipTest extends TestBase {
    /**
     * The phones double as login names; every member shares PASS.
     */
    private static final String ME = "13800000001", OTHER = "13800000002", THIRD = "13800000003", PASS = "123456";

    /** Signs a user up in 北京市 海淀区 with the given rank; the user signed up last is the app's login. */
    private String member(String phone, int rank) throws Exception {
        String token = signUp(phone, PASS);
        // Every member gets the same address_ids, so the area screen lists the other members and
        // shows the shared address in tv_address.
        post("Logreg/set_user", "phone", phone, "password", PASS, "nickname", "n" + phone, "address_ids", "11,1108");
        backend.setRank(phone, rank);
        return token;
    }

    /** Starts the app, opens the mine tab and taps the row that opens the given screen. */
    private <T extends Activity> T fromMine(int row, Class<T> type) {
        // Opens a fresh MainActivity each time, so it loads with the current login.
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tv_mine);
        click(main, row);
        return follow(type);
    }

    private static int rank(String token) throws Exception {
        // Reads user_rank from User/index; the tests compare it before and after payment.
        return post("User/index", "token", token).getJSONObject("data").getInt("user_rank");
    }

    /** Publishes a supply (gongying) or purchase (qiugou) listing and returns its id. */
    private static String publish(String token, String kind, String name) throws Exception {
        post("Index/fb_" + kind, "token", token, "name", name, "guige", "胸径10公分", "number", "50", "time", "30");
        // Returns the id of the first entry on page 1 of the list, read under the "qiugou" key for
        // both kinds; callers use it right after publishing.
        return post("Index/" + kind + "_list", "token", token, "page", "1").getJSONObject("data")
                .getJSONArray("qiugou").getJSONObject(0).getString("id");
    }

    private static View row(View root, int list, int position) {
        RecyclerView recycler = root.findViewById(list);
        // findViewByPosition returns null until that position is laid out, so this polls rather
        // than reading once.
        waitFor(() -> recycler.getLayoutManager().findViewByPosition(position) != null);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    private static View row(Activity activity, int list, int position) {
        return row(activity.getWindow().getDecorView(), list, position);
    }

    /** The root view of a tab of the screen's ViewPager vp_goods. */
    private static View tab(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.vp_goods);
        // The fragment comes from the adapter; its view exists only after the pager has created
        // it.
        return ((MyFragmentAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Binds the list's second row, a member without a picture, to the holder of its first, once that shows its avatar. */
    private static void avatarGoesOnRebind(Activity activity, int list, int avatar) {
        RecyclerView recycler = activity.findViewById(list);
        View first = row(activity, list, 0);
        ImageView image = first.findViewById(avatar);
        waitFor(() -> image.getDrawable() != null);
        Drawable shown = image.getDrawable();
        recycler.getAdapter().onBindViewHolder(recycler.getChildViewHolder(first), 1);
        // Compares drawable identity, so the rebind must replace or clear the image rather than
        // keep the old one.
        assertNotSame(shown, image.getDrawable());
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** WeChat pay in the order popup that the last tap opened. */
    private View popupPay() {
        // Waits until the popup is both created and showing before reaching into its content.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.linner_wx_pay);
    }

    /**
     * Taps the view that starts a payment and follows WeChat's answer to the page it opens. The stand-in
     * answers unpaid; when paid, the test switches it and marks the order paid at the backend, as WeChat would.
     */
    private Activity pay(View button, boolean paid) throws Exception {
        // Set before the tap so the answer that follows the tap uses it.
        PayAnswer.paidForTest = paid;
        button.performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The order is marked paid before following the entry screen, so the success page's
        // requests see it as paid.
        if (paid) backend.markPaid(orderSn());
        // The entry screen only routes the answer and finishes itself.
        assertTrue(follow(WXPayEntryActivity.class).isFinishing());
        idle();
        return paid ? follow(Zhifu_Sccse.class) : follow(Zhifu_Shibai.class);
    }

    /** Lets late network answers arrive (1 s). */
    private static void settle() throws InterruptedException {
        // Fifty rounds of idle plus 20 ms make about one second.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    /** The number of the last order the app placed, from the answer it logged. */
    private static String orderSn() throws Exception {
        String last = null;
        // The last log line mentioning order_sn wins; its JSON starts at the first '{'.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AAA")) if (item.msg.contains("order_sn")) last = item.msg;
        return new JSONObject(last.substring(last.indexOf('{'))).getJSONObject("data").getString("order_sn");
    }

    @Test
    public void buyVipTier() throws Exception {
        String token = member(ME, 1);
        Activity_kthy kthy = fromMine(R.id.tv_kthy, Activity_kthy.class);
        waitFor(() -> text(kthy, R.id.tv_sm).equals("您还不是会员，开通共享资源~"));
        assertEquals("会员开通年限为1年", text(kthy, R.id.tv_hyqx));
        // Position 1 is the gold tier, at a yearly fee of 599.
        View gold = row(kthy, R.id.recy_all, 1);
        assertEquals("金牌VIP", text(gold, R.id.tv_title));
        assertEquals("一年费用:599", text(gold, R.id.tv_fy));
        gold.findViewById(R.id.tv_ljkt).performClick();
        pay(popupPay(), true);
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        assertTrue(kthy.isFinishing());
        // Paying for gold takes the rank from 1 to 3; reopening the screen shows the member text
        // and disables btn_kkhy.
        assertEquals(3, rank(token));
        Activity_kthy again = open(Activity_kthy.class);
        waitFor(() -> text(again, R.id.tv_sm).equals("您已经开通会员了~"));
        assertFalse(again.findViewById(R.id.btn_kkhy).isEnabled());
    }

    @Test
    public void certifyIdentity() throws Exception {
        String token = member(ME, 1);
        Activity_ktrz ktrz = fromMine(R.id.tv_ktrz, Activity_ktrz.class);
        // The price text is loaded asynchronously, so the wait also proves the page has loaded.
        waitFor(() -> text(ktrz, R.id.tv_ktrz).equals("开通认证98元"));
        assertTrue(text(ktrz, R.id.tv_name).startsWith("开通认证后"));
        pay(ktrz.findViewById(R.id.relat_wechar), true);
        assertTrue(ktrz.isFinishing());
        // Asked again after paying, the backend refuses and answers that certification is already
        // active.
        assertEquals("您已开通认证", post("Index/kt_renzheng", "token", token).getString("msg"));
    }

    @Test
    public void customersInMyArea() throws Exception {
        // OTHER has a picture and eleven listings of each kind, so both shop tabs have a second
        // page.
        String other = member(OTHER, 2);
        post("User/edit_user", "token", other, "pic", "uploads/a.png");
        for (int i = 0; i < 11; i++) {
            publish(other, "gongying", "白蜡");
            publish(other, "qiugou", "国槐");
        }
        // ME, signed up last, is the login; rank 4 shows the customer list instead of the upsell.
        member(ME, 4);
        Activity_cksy cksy = fromMine(R.id.tv_cksy, Activity_cksy.class);
        waitFor(() -> shown(cksy, R.id.relat_VIP));
        assertFalse(shown(cksy, R.id.vip_no));
        assertEquals("北京市 海淀区", text(cksy, R.id.tv_address));
        View customer = row(cksy, R.id.recy_all, 0);
        assertEquals(OTHER, text(customer, R.id.tv_phone));
        customer.findViewById(R.id.tv_ck).performClick();
        Activity_hyfb_sy shop = follow(Activity_hyfb_sy.class);
        View supply = row(tab(shop, 0), R.id.recy_wdgq, 0);
        assertEquals("白蜡", text(supply, R.id.tv_name));
        supply.findViewById(R.id.relat_all).performClick();
        assertEquals("白蜡", text(follow(Activity_gy_xq.class), R.id.tv_name));
        // a load-more that fails is asked for again; a refresh that waits and then fails leaves no stale rows to scroll through
        RecyclerView supplies = tab(shop, 0).findViewById(R.id.recy_wdgq);
        loadMoreFailsThenAgain(shop.findViewById(R.id.refreshLayout));
        // After the failed load-more is asked for again, the supply tab holds all eleven.
        waitFor(() -> supplies.getAdapter().getItemCount() == 11);
        refreshFailsWhileScrolled(shop, supplies, "网络加载失败");
        View purchase = row(tab(shop, 1), R.id.recy_wdgq, 0);
        assertEquals("国槐", text(purchase, R.id.tv_name));
        purchase.findViewById(R.id.relat_all).performClick();
        assertEquals("国槐", text(follow(Activity_qg_xq.class), R.id.tv_name));
        // nor does the purchase tab's
        RecyclerView purchases = tab(shop, 1).findViewById(R.id.recy_wdgq);
        whileBackendWaits(() -> {
            ((SmartRefreshLayout) tab(shop, 1).findViewById(R.id.refreshLayout)).autoRefresh();
            later();
            purchases.scrollBy(0, 3000);
            failRequests();
        });
        avatarGoesOnRebind(cksy, R.id.recy_all, R.id.img_tx);
    }

    @Test
    public void myCustomers() throws Exception {
        // ME is signed up last and is the login; only OTHER gets a picture.
        String visitor = member(OTHER, 1), plain = member(THIRD, 1), token = member(ME, 3);
        post("User/edit_user", "token", visitor, "pic", "uploads/a.png");
        String gy = publish(token, "gongying", "白蜡");
        // Two users view the supply and only OTHER views the purchase, giving counts of 2 and 1.
        post("Index/gongying_detail", "id", gy, "token", plain);
        post("Index/gongying_detail", "id", gy, "token", visitor);
        post("Index/qiugou_detail", "id", publish(token, "qiugou", "国槐"), "token", visitor);
        Activity_ckwdkf ckwdkf = fromMine(R.id.tv_ckwdkf, Activity_ckwdkf.class);
        waitFor(() -> shown(ckwdkf, R.id.linner_VIP));
        View supply = row(tab(ckwdkf, 0), R.id.recy_wdgq, 0);
        assertEquals("最近游览：2", text(supply, R.id.tv_ll_num));
        supply.findViewById(R.id.tv_ck).performClick();
        Activity_gy_xq visits = follow(Activity_gy_xq.class);
        // The test expects OTHER, the later of the two visitors, at the top.
        assertEquals(OTHER, text(row(visits, R.id.recy_gy, 0), R.id.tv_phone));
        avatarGoesOnRebind(visits, R.id.recy_gy, R.id.img_xt);
        View purchase = row(tab(ckwdkf, 1), R.id.recy_wdgq, 0);
        assertEquals("国槐", text(purchase, R.id.tv_name));
        assertEquals("最近游览：1", text(purchase, R.id.tv_ll_num));
        purchase.findViewById(R.id.relat_tz).performClick();
        Activity_qg_xq qg = follow(Activity_qg_xq.class);
        assertEquals(OTHER, text(row(qg, R.id.recy_gy, 0), R.id.tv_phone));

        // refreshes that wait and then fail leave no stale rows
        whileBackendWaits(() -> {
            pull(ckwdkf, 300);
            ((SmartRefreshLayout) tab(ckwdkf, 1).findViewById(R.id.refreshLayout)).autoRefresh();
            pull(visits, 300);
            pull(qg, 300);
            failRequests();
        });
        waitForToast("网络加载失败");
        later();
        for (RecyclerView list : new RecyclerView[]{tab(ckwdkf, 0).findViewById(R.id.recy_wdgq), tab(ckwdkf, 1).findViewById(R.id.recy_wdgq), visits.findViewById(R.id.recy_gy), qg.findViewById(R.id.recy_gy)}) {
            // Every list is empty once the failed refreshes have settled.
            assertEquals(0, list.getChildCount());
        }
    }

    @Test
    public void entitlementBranches() throws Exception {
        // At rank 2 the customer screen shows the upsell offering the gold tier.
        member(OTHER, 2);
        Activity_ckwdkf silver = open(Activity_ckwdkf.class);
        waitFor(() -> shown(silver, R.id.vip_no) && text(silver, R.id.tv_hy).equals("开通金牌"));
        assertFalse(shown(silver, R.id.linner_VIP));
        member(ME, 3);
        Activity_ckwdkf gold = open(Activity_ckwdkf.class);
        waitFor(() -> shown(gold, R.id.linner_VIP));
        assertFalse(shown(gold, R.id.vip_no));
        assertTrue(text(gold, R.id.tv_hyqx).startsWith("有效期日期："));
        Activity_cksy cksy = open(Activity_cksy.class);
        // At rank 3 the area screen still upsells the next tier, at ¥999 with an original price of
        // 1299.
        waitFor(() -> text(cksy, R.id.tv_price).equals("¥999") && text(cksy, R.id.tv_hyqx).equals("会员开通年限为1年"));
        assertTrue(shown(cksy, R.id.vip_no));
        assertFalse(shown(cksy, R.id.relat_VIP));
        assertEquals("开通钻石", text(cksy, R.id.tv_dl));
        assertEquals("原价1299", text(cksy, R.id.tv_remark_price));
        // orders placed after the login has expired (the backend forgets every login) open the login screen
        backend.reset();
        for (Activity screen : new Activity[]{silver, cksy}) {
            // Each upsell button places an order, which the backend rejects, so the login screen
            // starts.
            click(screen, R.id.btn_kkhy);
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            follow(Loging_Mian.class);
        }
    }

    @Test
    public void paymentAnswers() throws Exception {
        // Both members are in the same area, so the list holds two entries.
        member(OTHER, 1);
        String token = member(ME, 3);
        Activity_cksy cksy = open(Activity_cksy.class);
        RecyclerView customers = cksy.findViewById(R.id.recy_all);
        waitFor(() -> text(cksy, R.id.tv_price).equals("¥999") && customers.getAdapter().getItemCount() == 2);
        // Unpaid, as a real run answers: the failure page, the rank and the upsell stay.
        cksy.findViewById(R.id.btn_kkhy).performClick();
        Activity failed = pay(popupPay(), false);
        click(failed, R.id.btn_hdsy);
        assertTrue(failed.isFinishing());
        // An unpaid answer leaves the rank at 3 and keeps the upsell visible.
        assertEquals(3, rank(token));
        assertTrue(shown(cksy, R.id.vip_no));
        // Paid: "sucss" turns the screen into the customer view, each customer listed once.
        cksy.findViewById(R.id.btn_kkhy).performClick();
        pay(popupPay(), true);
        waitFor(() -> shown(cksy, R.id.relat_VIP) && customers.getAdapter().getItemCount() == 2);
        // Waits for late answers so the check below can see whether any of them appended duplicate
        // rows.
        settle();
        assertEquals(2, customers.getAdapter().getItemCount());
        // Paying takes the rank from 3 to 4.
        assertEquals(4, rank(token));
    }
}
