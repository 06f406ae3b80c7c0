/*
 * Shows a full-screen splash, starts Tencent MTA statistics, and after about one second on a
 * background thread picks the next screen from the config preferences. On the first launch it
 * opens FirstGuideActivity and clears the first-launch flag. Later launches parse the stored
 * user_info_vo JSON into Constants.userInfo and open MainActivity when it has a non-empty mobile
 * number, otherwise LoginActivity. JPush is told about each resume and pause.
 */
package com.qualazo.huatangji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.common.PreferencesUtils;
import com.qualazo.huatangji.entity.UserInfo;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;

public class StartActivity extends Activity {

    private Activity context;

    private PreferencesUtils preferencesUtils;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_start);

        context = this;

        preferencesUtils = new PreferencesUtils(context, "config");

        final String appkey = "YOUR_MTA_APP_KEY";
        String version = "2.0.3";

        // A failed MTA start is only logged, and the splash carries on.
        try {
            StatService.startStatService(this, appkey, version);
        } catch (MtaSDkException e) {
            Log.e(Constants.TAG, "MTA start failed.");
            Log.e(Constants.TAG, e.toString());
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // Left within the second (back pressed): open no screen after it.
                    if (isFinishing()) {
                        return;
                    }

                    // This code sits in finally, so it also runs after an interrupted sleep.
                    boolean isFirst = preferencesUtils.getBoolean("is_first_type_tag", true);
                    String userInfo = preferencesUtils.getString("user_info_vo", null);
                    Intent intent = new Intent();
                    if (isFirst) {
                        // The flag is cleared before navigating, so the guide appears only on the
                        // first launch that gets this far.
                        preferencesUtils.putBoolean("is_first_type_tag", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(getApplicationContext(), FirstGuideActivity.class);
                    } else {
                        // A null or empty stored string means no saved user, so the login screen
                        // opens.
                        if (userInfo != null && !"".equals(userInfo)) {
                            // The parsed user stays in Constants for later screens, such as
                            // MainActivity's onResume check; a saved user with no mobile number
                            // still goes to login.
                            Constants.userInfo = BaseJson.parser(new TypeToken<UserInfo>() {
                            }, userInfo);
                            if (Constants.userInfo != null && StringUtil.isNotEmpty(Constants.userInfo.getMobile())) {
                                intent.setClass(getApplicationContext(), MainActivity.class);
                            } else {
                                Log.d("loginType", "我执行了 Constants.userInfo.getMobile_is_bind()：" + (Constants.userInfo != null ? Constants.userInfo.getMobile() : null));
                                intent.setClass(getApplicationContext(), LoginActivity.class);
                            }
                        } else {
                            intent.setClass(getApplicationContext(), LoginActivity.class);

                        }
                    }

                    // finish drops the splash, so pressing back on the next screen does not return
                    // here.
                    startActivity(intent);
                    finish();
                }
            }

        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

}
