/*
 * Builds and shows a bottom share sheet in code and hands the chosen platform to the share
 * library. dialog_more lays out one row per entry of two index-matched arrays. A tap closes the
 * sheet and, on a platform row, calls share. share wraps the link in a UMWeb and reports the
 * outcome with a toast.
 */
package com.example.miaomu.uitls;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * The share sheet: a bottom dialog offering WeChat friends or Moments, sharing the page link
 * with its title and description.
 */
public class Dialog_Fx {
    public static void dialog_more(final Activity activity, final String url, final String title, final String description) {
        final Dialog dialog = new Dialog(activity);
        // Must run before setContentView, because window features can only be requested before
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        String[] names = {"微信好友", "微信朋友圈", "取消"};
        // Matched to names by index. The null entry marks the cancel row, which only dismisses the
        // sheet.
        final SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, null};
        for (int i = 0; i < names.length; i++) {
            // Copied into a final local on each pass, so each listener keeps its own platform.
            final SHARE_MEDIA platform = platforms[i];
            TextView item = new TextView(activity);
            item.setText(names[i]);
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            // The padding is in pixels, 36 above and 36 below.
            item.setPadding(0, 36, 0, 36);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (platform != null) {
                        share(activity, platform, url, title, description);
                    }
                }
            });
            content.addView(item);
        }
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // A transparent window background leaves only the white rows visible, placed at the bottom
        // and stretched to full width.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private static void share(final Activity activity, SHARE_MEDIA platform, String url, String title, String description) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        // onStart does nothing, while result, error and cancel each show their own toast.
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtils.showToast(activity, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtils.showToast(activity, "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ToastUtils.showToast(activity, "分享取消");
            }
        }).share();
    }
}
