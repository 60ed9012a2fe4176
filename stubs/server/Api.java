// Part of the backend stand-in (see Backend): the endpoints' rules over an in-memory store, with the
// admin-managed content read from data.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Api {
    private static final int PAGE = 10;
    private static final Set<String> NEED_TOKEN = new HashSet<>(Arrays.asList("Index/fb_gongying", "Index/fb_qiugou",
            "Index/gongying_delete", "Index/qiugou_delete", "Index/gongying_chongfa", "Index/qiugou_chongfa",
            "Index/liulan", "Index/fangpian_my_list", "Index/fb_fangpian", "Index/kt_renzheng", "User/index",
            "User/add_user_order", "User/edit_password", "User/edit_user", "User/edit_phone",
            "User/tuiGuang", "User/tuanDui", "news/add_news_user"));
    private static final Pattern IMG = Pattern.compile("<img[^>]*src=[\"']([^\"']+)[\"']");
    final Map<String, String> codes = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    private final Set<String> joins = new HashSet<>();
    private final Random random = new Random();
    private JsonObject data;
    private int seq;
    private User me;

    static class User {
        int id, rank = 1, nian, visits;
        Integer inviter;
        String phone = "", password = "", openid = "", token, nickname = "", trueName = "", pic = "", address = "",
                brief = "";
        long registered, start, end;
        boolean certified;
    }

    static class Item {
        int id, owner;
        boolean supply;
        String name, guige, chandi = "", number = "", time = "", trueName, phone, content;
        List<String> images = new ArrayList<>();
        long added;
        final List<long[]> visits = new ArrayList<>(); // {visitor id, time}
    }

    static class Order {
        int id, user, rank; // rank 0: identity certification
        String sn, amount;
        boolean paid;
    }

    static class Post {
        int id, user, status;
        String sn, content, reason = "";
        long added, reviewed;
    }

    Api() {
        reset();
    }

    void reset() {
        // The admin-managed content comes from stubs/server/data.json under the working directory
        // when that file exists, else from the data.json resource beside this class. Everything
        // users create lives only in the lists above, is dropped here, and gets ids from seq
        // starting again at 1.
        File f = new File("stubs/server/data.json");
        try (InputStream in = f.exists() ? new FileInputStream(f) : Api.class.getResourceAsStream("data.json");
             Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("data.json not readable", e);
        }
        codes.clear();
        users.clear();
        items.clear();
        orders.clear();
        posts.clear();
        joins.clear();
        seq = 0;
    }

    JsonObject call(String route, Map<String, String> p) {
        String token = s(p, "token");
        me = users.stream().filter(u -> !token.isEmpty() && token.equals(u.token)).findFirst().orElse(null);
        if (me == null && (!token.isEmpty() || NEED_TOKEN.contains(route))) return res("1000", "登录已失效,请重新登录", o());
        String mark = s(p, "mark");
        switch (route) {
            case "Logreg/getCode": return getCode(s(p, "phone"));
            case "Logreg/register": return register(p);
            case "Logreg/do_login": return login(byPhone(s(p, "phone")), s(p, "password"));
            case "Logreg/do_login_wx": return loginWx(p);
            case "Logreg/bd_phone": return bindPhone(p);
            case "Logreg/set_user": return setUser(p);
            case "Logreg/forget_password": return forgetPassword(p);
            case "Index/site_wenzhang": return ok("获取成功", o("wenzhang",
                    text(mark.equals("2") ? "agreement_user" : mark.equals("1") ? "agreement_privacy" : "site_wenzhang")));
            case "Index/banner": return ok("获取成功", data.get("banners"));
            case "Index/kefu": return ok("获取成功", o("kf_phone", text("kf_phone")));
            case "Index/qg_qixian": return ok("获取成功", data.get("qixian"));
            case "news/cate": return ok("获取成功", o("list", data.get("categories")));
            case "User/rank": return ok("获取成功", data.get("ranks"));
            case "User/rank2": return ok("获取成功", rank2());
            case "Index/gongying_list": return list(p, true);
            case "Index/qiugou_list": return list(p, false);
            case "Index/gongying_detail": return detail(s(p, "id"), true);
            case "Index/qiugou_detail": return detail(s(p, "id"), false);
            case "Index/fb_gongying": return publish(p, true);
            case "Index/fb_qiugou": return publish(p, false);
            case "Index/gongying_delete": case "Index/qiugou_delete":
            case "Index/gongying_chongfa": case "Index/qiugou_chongfa": return manage(route, s(p, "id"));
            case "Index/liulan": return visits(p);
            case "Index/get_kh": return customers(s(p, "address"));
            case "Index/news_list": return ok("获取成功", o("news", data.get("news")));
            case "Index/news_detail": return newsDetail(s(p, "id"));
            case "Index/fangpian_list": return exposures(p);
            case "Index/fangpian_detail": return exposure(s(p, "id"));
            case "Index/fangpian_my_list": return myExposures(p);
            case "Index/fb_fangpian": return submitExposure(s(p, "id"), s(p, "content"));
            case "Admin/fangpian_review": return review(p);
            case "Index/kt_renzheng_money": return ok("获取成功", o("kt_money", text("kt_money"), "kt_desc", text("kt_desc")));
            case "Index/kt_renzheng": return me.certified ? fail("您已开通认证") : order(0, text("kt_money"));
            case "User/index": return profile();
            case "User/add_user_order": return rankOrder(n(p, "user_rank", 0), s(p, "order_amount"));
            case "Wechat/WechatPayment": return pay(s(p, "order_sn"), s(p, "order_amount"));
            case "User/edit_password": return editPassword(p);
            case "User/edit_user": return editUser(p);
            case "User/edit_phone": return editPhone(s(p, "phone"), s(p, "code"));
            case "User/tuiGuang": return ok("获取成功", o("ewm", "https://api.example/ewm/" + me.id + ".png"));
            case "User/tuanDui": return team(p);
            case "news/news_four_list": return alliance(p);
            case "news/news_four_detail": return allianceDetail(s(p, "id"));
            case "news/add_news_user": return join(s(p, "cat_id"), s(p, "phone"));
            case "news/zhuye": return storefront(s(p, "user_id"));
            case "news/gongying_list": return storefrontList(p, true);
            case "news/qiugou_list": return storefrontList(p, false);
            default: return null;
        }
    }

    // ---- accounts ----

    private JsonObject getCode(String phone) {
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        // The six-digit code is only printed to standard output and kept in codes, never sent by
        // SMS. A later getCode for the same phone replaces it.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": " + code);
        return ok("验证码已发送", o());
    }

    private boolean wrongCode(String phone, String code) {
        return code.isEmpty() || !code.equals(codes.get(phone));
    }

    private JsonObject register(Map<String, String> p) {
        String phone = s(p, "phone"), password = s(p, "password"), yqm = s(p, "yqm");
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        if (wrongCode(phone, s(p, "code"))) return fail("验证码错误");
        if (password.isEmpty()) return fail("请输入密码");
        if (byPhone(phone) != null) return fail("该手机号已注册");
        User inviter = user(yqm);
        if (!yqm.isEmpty() && inviter == null) return fail("邀请码不存在");
        User u = newUser();
        u.phone = phone;
        u.password = password;
        u.inviter = inviter == null ? null : inviter.id;
        return ok("注册成功", o("phone", phone, "password", password));
    }

    private JsonObject login(User u, String password) {
        if (u == null) return fail("该手机号未注册");
        if (!u.password.equals(password)) return fail("密码错误");
        return ok("登录成功", o("token", u.token, "user_id", "" + u.id));
    }

    /** "1": the openid has no phone yet and must be bound; "2": logged in. */
    private JsonObject loginWx(Map<String, String> p) {
        String openid = s(p, "openid");
        if (openid.isEmpty()) return fail("微信授权失败");
        User u = byOpenid(openid);
        if (u != null && !u.phone.isEmpty()) return res("2", "登录成功", o("token", u.token, "user_id", "" + u.id));
        if (u == null) {
            u = newUser();
            u.openid = openid;
            u.nickname = s(p, "nickname");
            u.pic = s(p, "pic");
        }
        return res("1", "请绑定手机号", o());
    }

    /** "1": the phone's account now holds the openid (log in); "2": a new account, whose profile is still to fill. */
    private JsonObject bindPhone(Map<String, String> p) {
        String phone = s(p, "phone"), password = s(p, "password"), openid = s(p, "openid");
        if (openid.isEmpty()) return fail("微信授权失败");
        if (wrongCode(phone, s(p, "code"))) return fail("验证码错误");
        if (password.isEmpty()) return fail("请输入密码");
        User u = byPhone(phone), w = byOpenid(openid);
        if (u == null) {
            if (w == null) {
                w = newUser();
                w.openid = openid;
            }
            w.phone = phone;
            w.password = password;
            return res("2", "请完善个人资料", o("phone", phone, "password", password));
        }
        if (!u.password.equals(password)) return fail("密码错误");
        if (!u.openid.isEmpty() && !u.openid.equals(openid)) return fail("该手机号已绑定其他微信");
        String joined = joinOpenid(u, openid);
        return joined != null ? fail(joined) : ok("绑定成功", o());
    }

    /** Moves the openid (and the WeChat name and avatar where u has none) from its phoneless record onto u. */
    private String joinOpenid(User u, String openid) {
        User w = byOpenid(openid);
        if (w != null && w != u) {
            if (!w.phone.isEmpty()) return "该微信已绑定其他手机号";
            users.remove(w);
            if (u.nickname.isEmpty()) u.nickname = w.nickname;
            if (u.pic.isEmpty()) u.pic = w.pic;
        }
        u.openid = openid;
        return null;
    }

    private JsonObject setUser(Map<String, String> p) {
        User u = byPhone(s(p, "phone"));
        if (u == null || !u.password.equals(s(p, "password"))) return fail("账号或密码错误");
        String yqm = s(p, "yqm"), openid = s(p, "openid"), ids = s(p, "address_ids");
        User inviter = user(yqm);
        if (!yqm.isEmpty() && (inviter == null || inviter == u)) return fail("邀请码不存在");
        if (!openid.isEmpty()) {
            String joined = joinOpenid(u, openid);
            if (joined != null) return fail(joined);
        }
        if (inviter != null && u.inviter == null) u.inviter = inviter.id;
        if (!s(p, "pic").isEmpty()) u.pic = s(p, "pic");
        u.nickname = s(p, "nickname");
        u.trueName = s(p, "trueName");
        if (!ids.isEmpty()) u.address = area(ids);
        return ok("保存成功", o());
    }

    private JsonObject forgetPassword(Map<String, String> p) {
        String phone = s(p, "phone"), password = s(p, "password");
        User u = byPhone(phone);
        if (u == null) return fail("该手机号未注册");
        if (wrongCode(phone, s(p, "code"))) return fail("验证码错误");
        if (password.isEmpty()) return fail("请输入新密码");
        u.password = password;
        return ok("密码已重置,请登录", o());
    }

    private JsonObject profile() {
        boolean member = rank(me) > 1;
        return ok("获取成功", o("pic", me.pic, "nickname", me.nickname, "phone", me.phone, "tel", me.phone,
                "trueName", me.trueName, "address", me.address, "brief", me.brief, "user_rank", rank(me),
                "start_time", member ? date(me.start) : "", "end_time", member ? date(me.end) : "", "rank_time", "" + years()));
    }

    private JsonObject editPassword(Map<String, String> p) {
        String password = s(p, "password");
        if (!me.password.equals(s(p, "oldpassword"))) return fail("原密码错误");
        if (password.isEmpty()) return fail("请输入新密码");
        if (!password.equals(s(p, "repassword"))) return fail("两次输入的密码不一致");
        me.password = password;
        return ok("修改成功", o());
    }

    private JsonObject editUser(Map<String, String> p) {
        if (!s(p, "pic").isEmpty()) me.pic = s(p, "pic");
        me.nickname = s(p, "nickname");
        me.trueName = s(p, "trueName");
        me.brief = s(p, "brief");
        return ok("修改成功", o());
    }

    private JsonObject editPhone(String phone, String code) {
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        if (wrongCode(phone, code)) return fail("验证码错误");
        User other = byPhone(phone);
        if (other != null && other != me) return fail("该手机号已被使用");
        me.phone = phone;
        return ok("修改成功", o());
    }

    private JsonObject team(Map<String, String> p) {
        List<JsonObject> rows = users.stream().filter(u -> u.inviter != null && u.inviter == me.id)
                .sorted(Comparator.comparingLong((User u) -> u.registered).reversed())
                .map(u -> o("nickname", u.nickname, "pic", u.pic, "register_time", time(u.registered), "user_rank", rank(u)))
                .collect(Collectors.toList());
        return ok("获取成功", o("all_page", (rows.size() + PAGE - 1) / PAGE, "tg_user", page(rows, p)));
    }

    private JsonObject customers(String address) {
        List<JsonObject> rows = users.stream().filter(u -> !address.isEmpty() && !u.phone.isEmpty() && address.equals(u.address))
                .map(u -> o("nickname", u.nickname, "phone", u.phone, "register_time", time(u.registered), "token", u.token, "pic", u.pic))
                .collect(Collectors.toList());
        return ok("获取成功", o("kehu", rows.stream().collect(JsonArray::new, JsonArray::add, JsonArray::addAll)));
    }

    // ---- listings ----

    private JsonObject list(Map<String, String> p, boolean supply) {
        User owner = s(p, "type").equals("1") ? null : me;
        String search = s(p, "search"), chandi = s(p, "chandi");
        boolean tj = s(p, "is_tj").equals("1");
        List<JsonObject> rows = sorted(supply).stream()
                .filter(i -> owner == null || i.owner == owner.id)
                .filter(i -> search.isEmpty() || i.name.contains(search) || i.guige.contains(search))
                .filter(i -> chandi.isEmpty() || i.chandi.contains(chandi))
                .filter(i -> !tj || rank(user(i.owner)) > 1)
                .map(this::row).collect(Collectors.toList());
        return ok("获取成功", o("qiugou", page(rows, p)));
    }

    private JsonObject detail(String id, boolean supply) {
        Item i = item(id, supply);
        if (i == null) return fail("信息不存在");
        if (me != null && me.id != i.owner) i.visits.add(new long[]{me.id, System.currentTimeMillis()});
        User w = user(i.owner);
        JsonObject d = row(i);
        d.addProperty("content", i.content);
        d.addProperty("trueName", i.trueName.isEmpty() ? w.trueName : i.trueName);
        d.addProperty("phone", i.phone.isEmpty() ? w.phone : i.phone);
        d.addProperty("pic", w.pic);
        d.addProperty("fx_url", "https://app.example/fx/" + (supply ? "gongying/" : "qiugou/") + i.id);
        if (supply) {
            d.addProperty("brief", w.brief);
            d.add("image", i.images.stream().collect(JsonArray::new, JsonArray::add, JsonArray::addAll));
        } else {
            d.addProperty("time", i.time);
            d.addProperty("time_name", periodName(i.time));
        }
        return ok("获取成功", o(supply ? "gongying" : "qiugou", d));
    }

    /** Publishes, or edits the listing named by id; members below VIP (user_rank 1) get "2". */
    private JsonObject publish(Map<String, String> p, boolean supply) {
        if (rank(me) < 2) return res("2", "开通VIP才能发布信息", o());
        String id = s(p, "id");
        Item i = id.isEmpty() ? null : item(id, supply);
        if (!id.isEmpty() && (i == null || i.owner != me.id)) return fail("信息不存在");
        if (s(p, "name").isEmpty()) return fail("请填写品种名称");
        if (i == null) {
            i = new Item();
            i.id = ++seq;
            i.owner = me.id;
            i.supply = supply;
            i.added = System.currentTimeMillis();
            items.add(i);
        }
        i.name = s(p, "name");
        i.guige = s(p, "guige");
        i.trueName = s(p, "trueName");
        i.phone = s(p, "phone");
        i.content = s(p, "content");
        if (supply) {
            i.chandi = s(p, "chandi");
            i.images = Arrays.stream(s(p, "image").split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
        } else {
            i.number = s(p, "number");
            i.time = period(s(p, "time"));
        }
        return ok(id.isEmpty() ? "发布成功" : "修改成功", o());
    }

    private JsonObject manage(String route, String id) {
        Item i = item(id, route.startsWith("Index/gongying"));
        if (i == null || i.owner != me.id) return fail("信息不存在");
        if (route.endsWith("delete")) {
            items.remove(i);
            return ok("删除成功", o());
        }
        i.added = System.currentTimeMillis();
        return ok("重发成功", o());
    }

    private JsonObject visits(Map<String, String> p) {
        Item i = item(s(p, "id"), s(p, "type").equals("2"));
        if (i == null) return fail("信息不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (int k = i.visits.size() - 1; k >= 0; k--) {
            User v = user((int) i.visits.get(k)[0]);
            if (v != null) rows.add(o("nickname", v.nickname, "phone", v.phone, "add_time", time(i.visits.get(k)[1]), "pic", v.pic));
        }
        return ok("获取成功", o("zuji", page(rows, p)));
    }

    private JsonObject storefront(String userId) {
        User w = user(userId);
        if (w == null || w.phone.isEmpty()) return fail("用户不存在");
        if (me != w) w.visits++;
        return ok("获取成功", o("nickname", w.nickname, "fk_number", "" + w.visits, "user_rank", rank(w),
                "add_nian", "" + w.nian, "pic", w.pic, "fx_url", "https://app.example/fx/zhuye/" + w.id));
    }

    private JsonObject storefrontList(Map<String, String> p, boolean supply) {
        User w = user(s(p, "user_id"));
        if (w == null) return fail("用户不存在");
        List<JsonObject> rows = sorted(supply).stream().filter(i -> i.owner == w.id).map(i -> {
            JsonObject r = row(i);
            r.addProperty("is_own", me == w ? 1 : 0);
            return r;
        }).collect(Collectors.toList());
        return ok("获取成功", o("qiugou", page(rows, p)));
    }

    private JsonObject row(Item i) {
        User w = user(i.owner);
        return o("id", "" + i.id, "user_id", "" + w.id, "name", i.name, "guige", i.guige, "number", i.number,
                "chandi", i.chandi, "pic", i.supply ? (i.images.isEmpty() ? "" : i.images.get(0)) : w.pic,
                "nickname", w.nickname, "user_rank", rank(w), "add_nian", "" + w.nian, "add_time", time(i.added),
                "zuji_number", "" + i.visits.size());
    }

    private List<Item> sorted(boolean supply) {
        return items.stream().filter(i -> i.supply == supply)
                .sorted(Comparator.comparingLong((Item i) -> i.added).thenComparingInt(i -> i.id).reversed())
                .collect(Collectors.toList());
    }

    /** The purchase period's "time" if the form sent one of the periods' times, else "". */
    private String period(String v) {
        for (JsonElement e : data.getAsJsonArray("qixian")) {
            JsonObject q = e.getAsJsonObject();
            if (v.equals(q.get("time").getAsString())) return v;
        }
        return "";
    }

    private String periodName(String time) {
        JsonObject q = find("qixian", "time", time);
        return q == null ? "" : q.get("name").getAsString();
    }

    // ---- exposure posts ----

    private JsonObject submitExposure(String id, String content) {
        Post post = id.isEmpty() ? null : posts.stream().filter(x -> id.equals("" + x.id) && x.user == me.id).findFirst().orElse(null);
        if (!id.isEmpty() && post == null) return fail("信息不存在");
        if (content.isEmpty()) return fail("请填写曝光内容");
        if (post == null) {
            post = new Post();
            post.id = ++seq;
            post.user = me.id;
            post.sn = sn(post.id);
            posts.add(post);
        }
        post.content = content;
        post.status = 0;
        post.reason = "";
        post.reviewed = 0;
        post.added = System.currentTimeMillis();
        return ok("提交成功,等待审核", o());
    }

    private JsonObject review(Map<String, String> p) {
        Post post = posts.stream().filter(x -> s(p, "id").equals("" + x.id)).findFirst().orElse(null);
        int status = n(p, "status", -1);
        if (post == null) return fail("信息不存在");
        if (status != 1 && status != 2) return fail("审核状态错误");
        post.status = status;
        post.reason = s(p, "reason");
        post.reviewed = System.currentTimeMillis();
        return ok("审核完成", o());
    }

    private JsonObject exposures(Map<String, String> p) {
        List<JsonObject> rows = posts(2, 0).stream()
                .map(x -> o("id", "" + x.id, "new_content", x.content.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim(),
                        "add_time", time(x.added), "pic", pic(x.content)))
                .collect(Collectors.toList());
        return ok("获取成功", o("fangpian", page(rows, p)));
    }

    private JsonObject exposure(String id) {
        Post post = posts(2, 0).stream().filter(x -> id.equals("" + x.id)).findFirst().orElse(null);
        return post == null ? fail("信息不存在") : ok("获取成功", o("fangpian", o("add_time", time(post.added), "content", post.content)));
    }

    private JsonObject myExposures(Map<String, String> p) {
        List<JsonObject> rows = posts(n(p, "status", 10), me.id).stream()
                .map(x -> o("id", "" + x.id, "order_sn", x.sn, "add_time", time(x.added), "shenhe_time", time(x.reviewed),
                        "status", x.status, "reason", x.reason, "content", x.content, "pic", pic(x.content)))
                .collect(Collectors.toList());
        return ok("获取成功", o("fangpian", page(rows, p)));
    }

    /** Posts with the status (10: any) of the user (0: anyone's), newest first. */
    private List<Post> posts(int status, int user) {
        return posts.stream().filter(x -> (status == 10 || x.status == status) && (user == 0 || x.user == user))
                .sorted(Comparator.comparingLong((Post x) -> x.added).thenComparingInt(x -> x.id).reversed())
                .collect(Collectors.toList());
    }

    /** The first image of the HTML, as a path relative to the site root. */
    private static String pic(String html) {
        Matcher m = IMG.matcher(html);
        return m.find() ? m.group(1).replaceFirst("^https?://[^/]+/", "") : "";
    }

    // ---- orders and memberships ----

    private JsonObject rankOrder(int rank, String amount) {
        JsonObject tier = rank < 2 ? null : find("ranks", "user_rank", "" + rank);
        if (tier == null) return fail("会员等级不存在");
        if (!sameAmount(tier.get("now_price").getAsString(), amount)) return fail("订单金额错误");
        return order(rank, amount);
    }

    private JsonObject order(int rank, String amount) {
        Order order = new Order();
        order.id = ++seq;
        order.user = me.id;
        order.rank = rank;
        order.amount = amount;
        order.sn = sn(order.id);
        orders.add(order);
        return ok("下单成功", o("order_id", "" + order.id, "order_sn", order.sn, "order_amount", amount));
    }

    /** Answers the parameters of a WeChat app payment; the order stays unpaid. */
    private JsonObject pay(String sn, String amount) {
        Order order = orders.stream().filter(x -> x.sn.equals(sn)).findFirst().orElse(null);
        if (order == null) return fail("订单不存在");
        if (order.paid) return fail("订单已支付");
        if (!sameAmount(order.amount, amount)) return fail("订单金额错误");
        String appid = text("appid"), partnerid = text("partnerid"), nonce = UUID.randomUUID().toString().replace("-", "");
        // The prepay id is made here from the clock and the nonce, while WeChat Pay issues a
        // prepay_id only through its own unified-order call, so this answer only has the shape of
        // real payment parameters.
        String prepayid = "wx" + System.currentTimeMillis() + nonce.substring(0, 8), timestamp = "" + System.currentTimeMillis() / 1000;
        String sign = md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partnerid
                + "&prepayid=" + prepayid + "&timestamp=" + timestamp + "&key=" + text("pay_key"));
        return ok("获取成功", o("appid", appid, "partnerid", partnerid, "prepayid", prepayid, "noncestr", nonce,
                "timestamp", timestamp, "sign", sign, "money", order.amount));
    }

    /**
     * No route in call() leads here or to setRank, so an order becomes paid only through a direct
     * call with its sn. With WeChat Pay, a merchant server instead learns of a payment from
     * WeChat's result notification.
     */
    void markPaid(String sn) {
        Order order = orders.stream().filter(x -> x.sn.equals(sn)).findFirst().orElseThrow(() -> new IllegalArgumentException("no order " + sn));
        if (order.paid) return;
        order.paid = true;
        User u = user(order.user);
        if (order.rank == 0) {
            u.certified = true;
            return;
        }
        long now = System.currentTimeMillis();
        if (rank(u) < 2) u.start = now;
        u.end = plusYears(rank(u) < 2 ? now : u.end, years());
        u.rank = order.rank;
        u.nian += years();
    }

    void setRank(String phone, int rank) {
        User u = byPhone(phone);
        if (u == null) throw new IllegalArgumentException("no user " + phone);
        long now = System.currentTimeMillis();
        u.rank = Math.max(1, rank);
        u.start = rank > 1 ? now : 0;
        u.end = rank > 1 ? plusYears(now, years()) : 0;
        u.nian = rank > 1 ? Math.max(u.nian, years()) : 0;
    }

    private JsonArray rank2() {
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("ranks")) if (e.getAsJsonObject().get("user_rank").getAsInt() > 1) a.add(e);
        return a;
    }

    /** The user's rank, 1 once the membership has ended. */
    private static int rank(User u) {
        return u.rank > 1 && u.end < System.currentTimeMillis() ? 1 : u.rank;
    }

    private int years() {
        return data.get("rank_time").getAsInt();
    }

    private static boolean sameAmount(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---- alliance ----

    private JsonObject alliance(Map<String, String> p) {
        String cat = s(p, "cat_id"), address = s(p, "address");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("alliance")) {
            JsonObject a = e.getAsJsonObject();
            if ((cat.isEmpty() || cat.equals(a.get("cat_id").getAsString())) && (address.isEmpty() || a.get("address").getAsString().contains(address)))
                rows.add(o("id", a.get("id").getAsInt(), "title", a.get("title").getAsString(), "profile", a.get("profile").getAsString(), "pic", a.get("pic").getAsString()));
        }
        return ok("获取成功", o("list", page(rows, p)));
    }

    private JsonObject allianceDetail(String id) {
        JsonObject a = find("alliance", "id", id);
        return a == null ? fail("信息不存在") : ok("获取成功", o("news", o("title", a.get("title").getAsString(),
                "pic", a.get("pic").getAsString(), "content", a.get("content").getAsString())));
    }

    private JsonObject join(String cat, String phone) {
        if (find("categories", "id", cat) == null) return fail("联盟不存在");
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        if (!joins.add(me.id + ":" + cat)) return fail("您已提交过申请");
        System.out.println("[backend] join " + cat + " by user " + me.id + " phone " + phone);
        return ok("申请已提交", o());
    }

    private JsonObject newsDetail(String id) {
        JsonObject n = find("news", "id", id);
        return n == null ? fail("消息不存在") : ok("获取成功", o("news", o("title", n.get("title").getAsString(),
                "add_time", n.get("add_time").getAsString(), "content", n.get("content").getAsString())));
    }

    // ---- helpers ----

    static JsonObject ok(String msg, JsonElement data) {
        return res("1", msg, data);
    }

    static JsonObject fail(String msg) {
        return res("0", msg, o());
    }

    static JsonObject res(String code, String msg, JsonElement data) {
        return o("code", code, "msg", msg, "data", data);
    }

    /** A JSON object of key/value pairs: JsonElements as they are, numbers as numbers, the rest as strings. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) j.add((String) kv[k], (JsonElement) v);
            else if (v instanceof Number) j.addProperty((String) kv[k], (Number) v);
            else j.addProperty((String) kv[k], v == null ? "" : v.toString());
        }
        return j;
    }

    private static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.equals("null") ? "" : v.trim();
    }

    private static int n(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(s(p, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JsonArray page(List<JsonObject> rows, Map<String, String> p) {
        int from = (Math.max(1, n(p, "page", 1)) - 1) * PAGE;
        JsonArray a = new JsonArray();
        for (int k = from; k < Math.min(rows.size(), from + PAGE); k++) a.add(rows.get(k));
        return a;
    }

    private String text(String key) {
        return data.get(key).getAsString();
    }

    private JsonObject find(String array, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(array))
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        return null;
    }

    private User newUser() {
        User u = new User();
        u.id = ++seq;
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.registered = System.currentTimeMillis();
        users.add(u);
        return u;
    }

    private User byPhone(String phone) {
        return users.stream().filter(u -> !phone.isEmpty() && phone.equals(u.phone)).findFirst().orElse(null);
    }

    private User byOpenid(String openid) {
        return users.stream().filter(u -> !openid.isEmpty() && openid.equals(u.openid)).findFirst().orElse(null);
    }

    /** The user by id; the id is also the user's invitation code (yqm). */
    User user(String id) {
        return users.stream().filter(u -> id.equals("" + u.id)).findFirst().orElse(null);
    }

    private User user(int id) {
        return user("" + id);
    }

    private Item item(String id, boolean supply) {
        return items.stream().filter(i -> i.supply == supply && id.equals("" + i.id)).findFirst().orElse(null);
    }

    private static String sn(int id) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", id);
    }

    private static String time(long t) {
        return t == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    private static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
    }

    private static long plusYears(long t, int years) {
        return Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).plusYears(years).toInstant().toEpochMilli();
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "provinceId,cityId" as "Province City" by src/main/assets/area.json; the ids as given when that is not readable. */
    private static String area(String ids) {
        String[] id = ids.split(",");
        File f = new File("src/main/assets/area.json");
        if (id.length != 2 || !f.exists()) return ids;
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("data")) {
                JsonObject prov = e.getAsJsonObject();
                if (!prov.get("id").getAsString().equals(id[0].trim())) continue;
                for (JsonElement c : prov.getAsJsonArray("attr"))
                    if (c.getAsJsonObject().get("id").getAsString().equals(id[1].trim()))
                        return prov.get("name").getAsString() + " " + c.getAsJsonObject().get("name").getAsString();
            }
        } catch (Exception e) {
            System.out.println("[backend] area.json: " + e);
        }
        return ids;
    }
}
