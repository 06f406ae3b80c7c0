/*
 * Settings screen that connects each row of its layout to a click handler. Most rows open another
 * settings activity, one clears the image cache after a confirmation dialog, one runs an update
 * check, and the exit button drops the stored login and restarts at the login screen. onCreate
 * must inflate the layout before any AQuery lookup, because every id is resolved against that
 * content view.
 */
package com.qualazo.huatangji.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.androidquery.AQuery;
import com.qualazo.huatangji.LoginActivity;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.util.DialogUtil;
import com.qualazo.huatangji.util.FileUtils;
import com.umeng.update.UmengUpdateAgent;

public class SettingActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous listeners below can build intents without writing
     * SettingActivity.this each time.
     */
    private Activity context;
    private AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        context = this;
        // AQuery finds views in this activity's content, so it only works once setContentView has
        // run above.
        aq=new AQuery(this);

        aq.id(R.id.top_title).text("设置");
        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {

        // Finishing returns to whichever screen launched settings; no result is set.
        aq.id(R.id.btn_left).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        aq.id(R.id.notify_btn_tv).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, NotifySettingActivity.class));
            }
        });
        aq.id(R.id.change_password_btn_tv).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ChangePasswordActivity.class));
            }
        });
        aq.id(R.id.about_btn_tv).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AboutActivity.class));
            }
        });

        aq.id(R.id.clean_cache_btn_tv).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives the pressed button; only whichButton 1 deletes anything,
                // so any other button leaves the cache untouched.
                DialogUtil.showDialog(getString(R.string.del_title),
                        getString(R.string.clear_cache_message), context, null, new DialogUtil.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton, Object dialog) {
                                if (whichButton == 1) {
                                    // The boolean from delFolder alone picks the success or error
                                    // toast.
                                    boolean result= FileUtils.delFolder(Constants.imageCachePath);
                                    if(result){
                                        showToast(getString(R.string.clear_cache_success));
                                    }else{
                                        showToast(getString(R.string.clear_cache_error));
                                    }
                                }
                            }
                        }).show();
            }
        });
        aq.id(R.id.feedback_btn_tv).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the update agent to its default configuration before forcing a check, so
                // earlier settings on the agent do not shape this manual check.
                UmengUpdateAgent.setDefault();
                UmengUpdateAgent.forceUpdate(SettingActivity.this);
            }
        });

        aq.id(R.id.exit_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears both the in-memory user and the persisted "user_info_vo" entry, so
                // neither this process nor a later launch still sees the old user.
                Constants.userInfo=null;
                preferencesUtils.putString("user_info_vo",null);
                Intent intent = new Intent(context,LoginActivity.class);
                // NEW_TASK with CLEAR_TASK wipes the whole back stack, so Back on the login screen
                // cannot return to settings or any other logged-in screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

//noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The action_settings item is consumed here with no action; every other id falls
            // through to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
