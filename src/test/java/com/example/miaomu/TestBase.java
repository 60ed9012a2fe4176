package com.example.miaomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.miaomu.uitls.OkHttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.Backend;

/** Shared steps of the tests (native graphics, so that images have their pixels): the backend stand-in in-process, a signed-up user, screens and waits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class TestBase {
    protected static final Backend backend = Backend.start();
    private static final OkHttpClient client = new OkHttpClient();
    protected Application app;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void resetAll() throws Exception {
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // screens of earlier tests must not hear this test's local broadcasts
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    /** Posts form fields (name, value, ...) to the backend as the app does and returns the parsed answer. */
    protected static JSONObject post(String path, String... fields) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) body.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url("https://api.example/index/" + path).post(body.build()).build();
        return new JSONObject(client.newCall(request).execute().body().string());
    }

    /** Signs a user up through the backend and stores the login as Loging_Mian does; returns the token. */
    protected String signUp(String phone, String password) throws Exception {
        post("Logreg/getCode", "phone", phone);
        post("Logreg/register", "phone", phone, "password", password, "code", backend.lastCode(phone), "yqm", "");
        JSONObject data = post("Logreg/do_login", "phone", phone, "password", password).getJSONObject("data");
        app.getSharedPreferences("isloading", Context.MODE_PRIVATE).edit().putString("token", data.getString("token"))
                .putString("user_id", data.getString("user_id")).commit();
        return data.getString("token");
    }

    /** Opens a screen with string extras (name, value, ...) and takes it through its start. */
    protected <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(app, type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return launch(type, intent);
    }

    /** Asserts that the next started screen is of the given type and opens it with the intent it was given. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** Takes a screen through its start; it is closed after the test, so that it hears nothing of later ones. */
    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), failing after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for a toast with the given text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Lays the list out on a 1080 x 1920 screen, so that its rows stand as children. */
    protected static RecyclerView laidOut(RecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler;
    }

    /** Runs the steps while the backend holds its answers, so that the app's requests wait until they are done. */
    protected static void whileBackendWaits(Steps steps) throws Exception {
        Field api = Backend.class.getDeclaredField("api");
        api.setAccessible(true);
        synchronized (api.get(backend)) {
            steps.run();
        }
    }

    /** The app's own requests (OkHttpUtils'). */
    private static Dispatcher requests() throws Exception {
        Field client = OkHttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        return ((OkHttpClient) client.get(null)).dispatcher();
    }

    /** Fails the app's requests now waiting for an answer, as a broken connection would. */
    protected static void failRequests() throws Exception {
        requests().cancelAll();
    }

    /** Waits until the app's requests have all been answered and their answers handled. */
    protected static void answered() throws Exception {
        Dispatcher requests = requests();
        waitFor(() -> requests.runningCallsCount() == 0);
        idle();
    }

    /**
     * A refresh that waits and then fails, the list scrolled meanwhile: it leaves no stale rows to scroll through.
     * Earlier requests are answered first, so that only this one fails and the toast is its own.
     */
    protected static void refreshFailsWhileScrolled(Activity a, RecyclerView list, String toast) throws Exception {
        ShadowToast.reset();
        answered();
        whileBackendWaits(() -> {
            pull(a, 300);
            later();
            list.scrollBy(0, 3000);
            failRequests();
        });
        waitForToast(toast);
    }

    /** A load-more on the refresh layout that fails, then the same pull again, which asks for that page once more. */
    protected static void loadMoreFailsThenAgain(View refreshLayout) throws Exception {
        ShadowToast.reset();
        answered();
        whileBackendWaits(() -> {
            pull(refreshLayout, -300);
            failRequests();
        });
        waitForToast("网络加载失败");
        pull(refreshLayout, -300);
    }

    protected interface Steps {
        void run() throws Exception;
    }

    /** Lets the refresh layout's finish delay pass. */
    protected static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void scroll(View v, int dy) {
        if (v instanceof ScrollView || v instanceof RecyclerView) v.scrollBy(0, dy);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) scroll(((ViewGroup) v).getChildAt(i), dy);
    }

    /** Scrolls to the end and pulls up (dy < 0), or to the top and pulls down (dy > 0). */
    protected static void pull(Activity a, int dy) {
        pull(a.findViewById(R.id.refreshLayout), dy);
    }

    /** The same on the given refresh layout. */
    protected static void pull(View v, int dy) {
        later();
        scroll(v, -dy * 1000);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f + (action > 0 ? dy : 0), 0));
        idle();
    }
}
