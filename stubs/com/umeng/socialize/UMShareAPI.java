// Stand-in for UMeng social (com.umeng.socialize.UMShareAPI): WeChat sign-in answered locally with a stable device identity.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sign-in calls report onStart at once and complete on the main looper. WEIXIN completes with the
 * map uid, openid, unionid, access_token, refresh_token (all the local id), expires_in, name,
 * gender and iconurl (empty). The local id is made once and kept in the SharedPreferences
 * PREFS under "openid"; the authorization state is kept there under "auth_" + platform.
 */
public class UMShareAPI {
    public static final String PREFS = "umeng_local";
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return prefs.getBoolean("auth_" + platform, false);
    }

    public void setShareConfig(UMShareConfig config) {
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, 2, listener);
    }

    /** Forgets the authorization and completes with a null map. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        handler.post(() -> {
            prefs.edit().remove("auth_" + platform).apply();
            listener.onComplete(platform, 1, null);
        });
    }

    private void signIn(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        listener.onStart(platform);
        handler.post(() -> {
            if (platform != SHARE_MEDIA.WEIXIN) {
                listener.onError(platform, action, new UnsupportedOperationException("sign-in only with WEIXIN"));
                return;
            }
            String id = prefs.getString("openid", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("openid", id).apply();
            }
            prefs.edit().putBoolean("auth_" + platform, true).apply();
            Map<String, String> data = new HashMap<>();
            for (String key : new String[]{"uid", "openid", "unionid", "access_token", "refresh_token"}) {
                data.put(key, id);
            }
            data.put("expires_in", "7200");
            data.put("name", "微信用户" + id.substring(0, 4));
            data.put("gender", "");
            data.put("iconurl", "");
            listener.onComplete(platform, action, data);
        });
    }
}
