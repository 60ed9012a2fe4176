/*
 * Changes the user's password. onCreate reads the token from the "isloading" preferences, binds
 * the three input fields and attaches the click handlers. Tapping btn_bc sends the old, new and
 * repeated passwords with the token in one request. The reply's msg is shown as a toast, and the
 * screen closes only when the reply code is "1".
 */
package com.example.miaomu.ui.person;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.miaomu.R;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.leaf.library.StatusBarUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_xgmm extends AppCompatActivity {

    private RelativeLayout relat_back;
    private Toolbar toolbar;
    private TextView tv_title;
    private TextView btn_bc;
    private EditText edit_ymm, edit_xmm, edit_qrmm;
    /**
     * Read once in onCreate and sent unchanged with every save request.
     */
    private String token;
    private SharedPreferences sharedPreferences;

    /**
     * findId must run before btn, because btn attaches listeners to the views that findId looks
     * up.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xgmm);
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        findId();
        btn();
    }

    private void findId() {
        edit_qrmm = findViewById(R.id.edit_qrmm);
        edit_xmm = findViewById(R.id.edit_xmm);
        edit_ymm = findViewById(R.id.edit_ymm);
        btn_bc = findViewById(R.id.btn_bc);
        relat_back = findViewById(R.id.relat_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("返回");
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Baocun();
            }
        });
    }

    /**
     * Sends the typed text of the three fields as oldpassword, password and repassword, exactly as
     * entered and including empty text; this method compares nothing itself.
     */
    private void Baocun() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("oldpassword", edit_ymm.getText().toString());
        params.put("password", edit_xmm.getText().toString());
        params.put("repassword", edit_qrmm.getText().toString());
        OkHttpUtils.sendRequest("https://api.example/index/User/edit_password", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure only shows a toast; the entered text stays in place, so the user
                        // can tap save again.
                        ToastUtils.showToast(Activity_xgmm.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_xgmm.this == null || Activity_xgmm.this.isFinishing()) {

                } else {
                    Activity_xgmm.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("AAA", response);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                // Shows the server's msg for every parsed reply, success or not. A
                                // reply without msg throws here before the code is checked, so the
                                // screen stays open.
                                ToastUtils.showToast(Activity_xgmm.this, jsonObject.getString("msg"));
                                if (jsonObject.getString("code").equals("1")) {
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }
}
