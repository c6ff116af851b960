/*
 * Lets a logged-in user change the password. onCreate builds the action bar, injects the annotated
 * views with ViewUtils and wires the submit button to onPressClick. A click reads the three fields
 * and checks them in order: current not empty, new not empty, confirmation not empty, new equal to
 * confirmation. When a hash is cached in MyApplication.sp, it also compares the MD5 of the entered
 * current password with that hash. The first failed check shows a toast and stops; otherwise
 * updatePassword posts both hashes to the server and, on success, replaces the cached hash and
 * closes the screen.
 */
package com.ralrevik.smartpark.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.util.DataUtil;
import com.ralrevik.smartpark.util.MD5tools;

/**
 * 类描述：修改密码
 */
public class UpdatePasswrodActivity extends BaseActivity {

    /**
     * These three fields are filled from the edit fields on each submit click, then read again by
     * updatePassword and its success callback, so they must be set before that method runs.
     */
    String new_password;
    String rep_password;
    String now_password;
    private Gson gson = new Gson();
    @ViewInject(R.id.txt_new_password)
    EditText txt_new_password;
    @ViewInject(R.id.txt_rep_password)
    EditText txt_rep_password;
    @ViewInject(R.id.txt_now_password)
    EditText txt_now_password;

    @ViewInject(R.id.tv_submit)
    TextView tv_submit;

    private String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        initActionBar();
        initView();
        setViewsValue();
    }
    @Override
    protected void initActionBar() {
        super.initActionBar();
        tittle.setText("修改密码");
    }
    @Override
    protected void initView() {
        // This must run before setViewsValue, because tv_submit is null until this injection fills
        // it from its @ViewInject id.
        ViewUtils.inject(this);

    }

    @Override
    protected void setViewsValue() {

        tv_submit.setOnClickListener(this);
    }

    @Override
    protected void onPressClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                new_password = txt_new_password.getText().toString();
                rep_password = txt_rep_password.getText().toString();
                now_password = txt_now_password.getText().toString();
                // The checks run top to bottom and each one returns after its toast, so only the
                // first problem found is reported.
                if (TextUtils.isEmpty(now_password)) {
                    CommonUtil.showToast(context, "当前密码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(new_password)) {
                    CommonUtil.showToast(context, "新密码不能为空");
                    return;

                } else if (TextUtils.isEmpty(rep_password)) {
                    CommonUtil.showToast(context, "确认密码不能为空");
                    return;
                }
                //两次输入的密码不同
                else if (!new_password.equals(rep_password)) {
                    CommonUtil.showToast(context, "两次输入的密码不一致");
                    return;
                }

                // An empty stored value skips the local comparison below, and the current password
                // then goes to the server only as the pastpassword field.
                String password = MyApplication.sp.getString("password","");
                // The cache holds the MD5tools hash of the current password, the same form written
                // by the success callback below, so the typed text is hashed before comparing.
                if (!TextUtils.isEmpty(password) && !MD5tools.encryption(now_password).equals(password)) {
                    CommonUtil.showToast(context, "当前密码输入错误");
                    return;
                }
                updatePassword();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * 提交修改密码
     */
    public void updatePassword() {
        SimpleHUD.showLoadingMessage(context, "正在修改密码...", true);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("userid", MyApplication.userInfo.getUserid());
        params.addBodyParameter("loginid", MyApplication.userInfo.getLoginid());
        // Both the new and the current password are sent only as MD5tools hashes, never as typed
        // text.
        params.addBodyParameter("password", MD5tools.encryption(new_password));
        params.addBodyParameter("pastpassword", MD5tools.encryption(now_password));

        String createURL = "https://api.parking.example/ypark_web/app/food/user/updatePassword.json";
        DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, params,
                new DataUtil.OnRequestServiceListener() {
                    @Override
                    public void onResponseSuccess(String responseJson) {
                        SimpleHUD.dismiss();
                        // Caching the new hash makes the next local check in onPressClick compare
                        // against the new password; new_password still holds the value read at the
                        // click that started this request.
                        MyApplication.sp.edit().putString("password",MD5tools.encryption(new_password)).commit();
                        finish();
                    }

                    @Override
                    public void onResponseServerFail(String code, String msg) {
                        CommonUtil.showToast(context, msg);
                    }

                    @Override
                    public void onResponseFail(HttpException error, String msg) {
                        CommonUtil.showToast(context, "网络访问异常");
                    }

                    @Override
                    public void noNetwork() {
                        CommonUtil.showToast(context, "网络访问异常");
                    }

                });
    }
    /**
     * 返回键关闭页面
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key finishes the screen, and returning false
        // leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                finish();
            }
        }
        return false;
    }

}
