// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.openapi.WXAPIFactory): a local WeChat that answers payments unpaid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayAnswer;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * sendReq(PayReq) answers as WeChat does: it starts the app's <package>.wxapi.WXPayEntryActivity
 * (on the main looper) with the PayResp in the Intent; handleIntent hands it to onResp. The answer
 * is errCode -2 (unpaid), or 0 once when a test has set PayAnswer.paidForTest.
 */
public class WXAPIFactory {
    private static final String TYPE = "wx_command_type", CODE = "wx_err_code", TEXT = "wx_err_str", PREPAY = "wx_prepay_id";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) return false;
                boolean paid = PayAnswer.paidForTest;
                PayAnswer.paidForTest = false;
                String pkg = context.getPackageName();
                final Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(TYPE, ConstantsAPI.COMMAND_PAY_BY_WX)
                        .putExtra(CODE, paid ? 0 : -2)
                        .putExtra(TEXT, paid ? "" : "not paid")
                        .putExtra(PREPAY, ((PayReq) req).prepayId);
                new Handler(Looper.getMainLooper()).post(() -> context.startActivity(intent));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(CODE, -1);
                resp.errStr = intent.getStringExtra(TEXT);
                resp.prepayId = intent.getStringExtra(PREPAY);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
