/*
 * Receives WeChat's payment result and forwards a success as a local broadcast. It then opens the
 * success or failure screen, passing along the response type and the prepay id, and closes itself.
 */
package com.example.miaomu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.miaomu.ui.person.Zhifu_Sccse;
import com.example.miaomu.ui.person.Zhifu_Shibai;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands the payment's answer here. A paid answer sends "sucss" (wechar=yes) to the screens
 * waiting for it and opens Zhifu_Sccse; any other answer opens Zhifu_Shibai.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent WeChat started this activity with and calls onReq or
        // onResp on this handler.
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent;
        // An errCode of 0 is WeChat's success code; any other code, such as a cancel or an error,
        // takes the failure branch.
        if (resp.errCode == 0) {
            Intent sucss = new Intent("sucss");
            sucss.putExtra("wechar", "yes");
            // LocalBroadcastManager delivers this only to receivers registered inside this app.
            LocalBroadcastManager.getInstance(this).sendBroadcast(sucss);
            intent = new Intent(this, Zhifu_Sccse.class);
        } else {
            intent = new Intent(this, Zhifu_Shibai.class);
        }
        intent.putExtra("type", String.valueOf(resp.getType()));
        intent.putExtra("order_id", ((PayResp) resp).prepayId);
        startActivity(intent);
        // Finishing removes this blank entry screen, so pressing back on the result screen does
        // not land on it.
        finish();
    }
}
