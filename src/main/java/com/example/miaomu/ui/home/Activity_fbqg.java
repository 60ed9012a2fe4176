/*
 * Lets the user publish a purchase request or, when the launching intent's type is "2", edit or
 * delete an existing one. onCreate reads the prefilled extras and the stored token, fills the form
 * in findId and wires the clicks in btn. It then starts two background requests: Qx loads the
 * deadline choices into mData for the picker, and User replaces the buyer name and phone with the
 * logged-in profile. The deadline label and the time field change together: the label shows a
 * choice's name and time holds the value posted. A successful submit or delete broadcasts "QGSX"
 * with SX=yes and closes the screen.
 */
package com.example.miaomu.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.miaomu.Card.BankModel;
import com.example.miaomu.Card.BankPopupWindow;
import com.example.miaomu.R;
import com.example.miaomu.bean.UserBean;
import com.example.miaomu.ui.person.Activity_kthy;
import com.example.miaomu.uitls.BaseActivity;
import com.example.miaomu.uitls.LogUtil;
import com.example.miaomu.uitls.OkHttpUtils;
import com.example.miaomu.uitls.ToastUtils;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_fbqg extends BaseActivity {

  private TextView tv_shanchu;
  private SharedPreferences sharedPreferences;
  private String token;
  private String cgpz;
  private String cgqx;
  private String cpgg;
  private String cpsl;
  private String cgms;
  private String cgr;
  private String cgdh;
  /**
   * Id of the request being edited, taken from the extras; Tj sends it for any type other than
   * "1", and Delat always sends it.
   */
  private String id;
  private RelativeLayout relat_back;
  private TextView tv_title;
  private Toolbar toolbar;
  /**
   * Read from the extras and compared with equals in findId and Tj, so the launching intent must
   * supply it.
   */
  private String type;
  private EditText edit_pz_name;
  private EditText edit_cdgg;
  private TextView tv_cgqx;
  private RelativeLayout relat_cg_time;
  private EditText edit_cgr_name;
  private EditText edit_gmr_phone;
  private EditText edit_num;
  private EditText edit_gyxq;
  private TextView tv_tj;
  /**
   * Deadline choices appended by Qx; the picker is handed this same list on every click, so it
   * stays empty until Qx's answer has been parsed.
   */
  private List<BankModel>mData=new ArrayList<>();
  /**
   * Value posted as time: it starts from the cgqx_id extra and is replaced by the id of each
   * deadline picked.
   */
  private String time="";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fbgq);

    // Login token read from the "isloading" preferences; every request here sends it except Qx.
    sharedPreferences = this.getSharedPreferences("isloading", Context.MODE_PRIVATE);
    token=sharedPreferences.getString("token","");

    Bundle extras=getIntent().getExtras();
    cgpz=extras.getString("cgpz");
    cgqx=extras.getString("cgqx");
    cpgg=extras.getString("cpgg");
    cpsl=extras.getString("cpsl");
    cgms=extras.getString("cgms");
    cgr=extras.getString("cgr");
    cgdh=extras.getString("cgdh");
    type=extras.getString("type");
    id=extras.getString("id");
    time=extras.getString("cgqx_id");

    // findId must run before btn because btn uses the views, and before User so that the profile
    // answer overwrites the extras in the name and phone fields rather than the reverse.
    findId();
    btn();
    Qx();
    User();
  }
  private void findId() {

    tv_shanchu=findViewById(R.id.tv_shanchu);
    tv_tj=findViewById(R.id.tv_tj);
    edit_pz_name=findViewById(R.id.edit_pz_name);
    edit_cdgg=findViewById(R.id.edit_cdgg);
    edit_cgr_name=findViewById(R.id.edit_cgr_name);
    edit_gmr_phone=findViewById(R.id.edit_gmr_phone);
    edit_num=findViewById(R.id.edit_num);
    edit_gyxq=findViewById(R.id.edit_gyxq);
    relat_cg_time=findViewById(R.id.relat_cg_time);
    tv_cgqx=findViewById(R.id.tv_cgqx);

    relat_back=findViewById(R.id.relat_back);
    tv_title=findViewById(R.id.tv_title);
    toolbar = findViewById(R.id.toolbar);
    tv_title.setText("发布求购");
    StatusBarUtil.setGradientColor(this, toolbar);
    StatusBarUtil.setDarkMode(this);

    // Prefill from the extras; tv_cgqx receives the deadline name while its matching value was
    // already put in time by onCreate.
    edit_pz_name.setText(cgpz);
    edit_cdgg.setText(cpgg);
    tv_cgqx.setText(cgqx);
    edit_cgr_name.setText(cgr);
    edit_gmr_phone.setText(cgdh);
    edit_num.setText(cpsl);
    edit_gyxq.setText(cgms);

    // The delete action is shown and wired only in edit mode; otherwise tv_shanchu keeps its
    // layout state.
    if(type.equals("2")){
      tv_shanchu.setVisibility(View.VISIBLE);
      tv_shanchu.setText("删除");
      tv_shanchu.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Delat();
        }
      });
    }
  }


  private void btn() {
    relat_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // One picker is built per screen and reused; a null selection changes nothing.
    final  BankPopupWindow popupWindow = new BankPopupWindow(Activity_fbqg.this);
    popupWindow.setOnBankSelectListener(new BankPopupWindow.OnBankSelectListener() {
      @Override
      public void onBankSelect(BankModel bankModel) {
        if (bankModel == null) {
          return;
        }
        tv_cgqx.setText(bankModel.bankName);
        // Keeps the posted value in step with the label, e.g. picking an entry sets tv_cgqx to its
        // name and time to its "time" value from Qx.
        time=bankModel.getBankID();
      }
    });
    relat_cg_time.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
        // 显示框
        popupWindow.show();
        // Passes the live mData list after showing the picker, so whatever Qx has appended by then
        // is shown.
        popupWindow.setData(mData);
      }
    });
    tv_tj.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LogUtil.e("AAA","time=="+time);
        Tj();
      }
    });
  }

//type  =1是发布 2是修改
  private void Tj() {
    // Both branches send the same seven form fields plus token; only the non-"1" branch adds id,
    // and both go to the same endpoint.
    final HashMap<String, Object> params = new HashMap<String, Object>();
    if(type.equals("1")){
      params.put("token",token);
      params.put("name",edit_pz_name.getText().toString());
      params.put("guige",edit_cdgg.getText().toString());
      params.put("time", time);
      params.put("trueName",edit_cgr_name.getText().toString());
      params.put("phone",edit_gmr_phone.getText().toString());
      params.put("number",edit_num.getText().toString());
      params.put("content",edit_gyxq.getText().toString());
    }else {
      params.put("id",id);
      params.put("token",token);
      params.put("name",edit_pz_name.getText().toString());
      params.put("guige",edit_cdgg.getText().toString());
      params.put("time",  time);
      params.put("trueName",edit_cgr_name.getText().toString());
      params.put("phone",edit_gmr_phone.getText().toString());
      params.put("number",edit_num.getText().toString());
      params.put("content",edit_gyxq.getText().toString());
    }


    String url ="https://shop.example/index/Index/fb_qiugou";

    OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
      @Override
      public void onFailure(IOException e) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ToastUtils.showToast(Activity_fbqg.this,"网络加载失败");
          }
        });
      }
      @Override
      public void onResponse(final String response) {

        // Answers arriving after the screen started finishing are dropped.
        if(Activity_fbqg.this ==null || Activity_fbqg.this.isFinishing()){
          return;
        }

        Activity_fbqg.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              JSONObject jsonObject=new JSONObject(response);

              // The server's msg is shown for every parsed answer, whatever its code; a missing
              // msg or code throws JSONException, which is only printed.
              ToastUtils.showToast(Activity_fbqg.this,jsonObject.getString("msg"));

              // Code "1" tells listeners to refresh and closes the screen; code "2" opens
              // Activity_kthy and leaves this screen open; any other code only shows the toast.
              if(jsonObject.getString("code").equals("1")){
                Intent intent=new Intent("QGSX");
                intent.putExtra("SX","yes");
                LocalBroadcastManager.getInstance(Activity_fbqg.this).sendBroadcast(intent);
                finish();
              }else if(jsonObject.getString("code").equals("2")){
                Intent intent=new Intent(Activity_fbqg.this, Activity_kthy.class);
                startActivity(intent);
              }

            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        });
      }
    });
  }

  /**
   * Deletes the edited request by token and id; on code "1" it sends the same "QGSX" broadcast as
   * Tj, so listeners react to delete and submit alike.
   */
  private void Delat() {

    final HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("token",token);
    params.put("id",id);

    String url ="https://shop.example/index/Index/qiugou_delete";

    OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
      @Override
      public void onFailure(IOException e) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ToastUtils.showToast(Activity_fbqg.this,"网络加载失败");
          }
        });
      }
      @Override
      public void onResponse(final String response) {

        if(Activity_fbqg.this ==null || Activity_fbqg.this.isFinishing()){
          return;
        }

        Activity_fbqg.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              JSONObject jsonObject=new JSONObject(response);

              ToastUtils.showToast(Activity_fbqg.this,jsonObject.getString("msg"));

              if(jsonObject.getString("code").equals("1")){
                Intent intent=new Intent("QGSX");
                intent.putExtra("SX","yes");
                LocalBroadcastManager.getInstance(Activity_fbqg.this).sendBroadcast(intent);
                finish();
              }

            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        });
      }
    });
  }

  /**
   * Fetches the deadline list once, from onCreate; each entry's name becomes a choice's label and
   * its time becomes the value stored in time. Entries are appended to mData without clearing it
   * first.
   */
  private void Qx() {

   final HashMap<String, Object> params = new HashMap<String, Object>();

    params.put("","");

    String url ="https://shop.example/index/Index/qg_qixian";

    OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
      @Override
      public void onFailure(IOException e) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ToastUtils.showToast(Activity_fbqg.this,"网络加载失败");
          }
        });
      }
      @Override
      public void onResponse(final String response) {

        if(Activity_fbqg.this ==null || Activity_fbqg.this.isFinishing()){
          return;
        }

        Activity_fbqg.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {

            try {
              JSONObject jsonObject=new JSONObject(response);
              if(jsonObject.getString("code").equals("1")){
                 // The data member is read as text and parsed again as an array.
                 JSONArray jsonArray=new JSONArray(jsonObject.getString("data"));

                 for (int i=0;i<jsonArray.length();i++){
                  BankModel bankModel=new BankModel();
                  JSONObject object=jsonArray.getJSONObject(i);
                  bankModel.setBankName(object.getString("name"));
                  bankModel.setBankID(object.getString("time"));
                  mData.add(bankModel);
                 }

              }
            } catch (JSONException e) {
              e.printStackTrace();
            }

          }
        });
      }
    });
  }

  /**
   * Fetches the logged-in user's profile; on code "1" its trueName and tel replace whatever the
   * extras put in the buyer name and phone fields, in both publish and edit mode.
   */
  private void User() {

    final HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("token",token);

    String url ="https://shop.example/index/User/index";

    OkHttpUtils.sendRequest(url, params, new OkHttpUtils.MyCallBack() {
      @Override
      public void onFailure(IOException e) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
          ToastUtils.showToast(Activity_fbqg.this,"网络加载失败");
          }
        });
      }
      @Override
      public void onResponse(final String response) {

        if(Activity_fbqg.this ==null || Activity_fbqg.this.isFinishing()){
          return;
        }

        Activity_fbqg.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              JSONObject jsonObject=new JSONObject(response);
              if(jsonObject.getString("code").equals("1")){

                // Gson parses the whole response again into UserBean after the code check passed.
                UserBean userBean = new Gson().fromJson(response, UserBean.class);

               edit_cgr_name.setText(userBean.getData().getTrueName());
               edit_gmr_phone.setText(userBean.getData().getTel());

              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        });
      }
    });
  }


  /**
   * On a press, hides the keyboard when the focused view is an EditText and the touch lands
   * outside it, then dispatches the press normally. Every other action goes straight to the window
   * and falls back to onTouchEvent.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();
      if (isShouldHideInput(v, ev)) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
      }
      return super.dispatchTouchEvent(ev);
    }
    // 必不可少，否则所有的组件都不会有TouchEvent了
    if (getWindow().superDispatchTouchEvent(ev)) {
      return true;
    }
    return onTouchEvent(ev);
  }
  /**
   * Returns true only for an EditText whose window-relative bounds do not strictly contain the
   * touch. Example: a field at (40, 300) sized 600 by 100 covers x 40 to 640 and y 300 to 400; a
   * tap at (100, 350) returns false, a tap at (100, 500) returns true, and a tap exactly on an
   * edge also counts as outside.
   */
  public boolean isShouldHideInput(View v, MotionEvent event) {
    if (v != null && (v instanceof EditText)) {
      int[] leftTop = {0, 0};
      //获取输入框当前的location位置
      v.getLocationInWindow(leftTop);
      int left = leftTop[0];
      int top = leftTop[1];
      int bottom = top + v.getHeight();
      int right = left + v.getWidth();
      if (event.getX() > left && event.getX() < right
              && event.getY() > top && event.getY() < bottom) {
        // 保留点击EditText的事件
        return false;
      } else {
        return true;
      }
    }
    return false;
  }

}
