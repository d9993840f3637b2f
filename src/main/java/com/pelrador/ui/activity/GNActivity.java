/*
 * Menu screen with seven buttons that each open another screen. The first opens MainActivity
 * directly. Five open Pb1Activity with an integer "type" telling it which page to build, most of
 * them also with a "title_id" string resource. The last opens Pb2Activity, titled with the current
 * profile's name. The first back press only shows a hint, and a second one within two seconds
 * finishes the activity and exits the application. Push and analytics sessions follow the
 * activity's resume and pause.
 */
package com.pelrador.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.BaseApplication;
import com.pelrador.manager.UserManger;
import com.pelrador.ui.activity.imp.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import muguo.mygrowth.R;

public class GNActivity extends BaseActivity {
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at zero
     * makes the first press always show it.
     */
    private long firsttime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl);
        // Binds the OnClick annotation on onAction to the layout's buttons, so it has to run after
        // setContentView.
        ViewUtils.inject(this);

    }
    @OnClick({R.id.gl_1,R.id.gl_2,R.id.gl_3,R.id.gl_4,R.id.gl_5,R.id.gl_6,R.id.gl_7})
    public void onAction(View v){
        // A fresh bundle per click; "type" picks the page the target activity builds and
        // "title_id" the string resource for its title.
        Bundle bundle=new Bundle();
        switch (v.getId()){
            case R.id.gl_1:
                Intent intent = new Intent(GNActivity.this, MainActivity.class);
                startActivity(intent);


                break;
            case R.id.gl_2:
                bundle.putInt("type",1);
                bundle.putInt("title_id",R.string.gopwd_title);
                impContext.startActivity(Pb1Activity.class,bundle);
                break;
            case R.id.gl_3:
                bundle.putInt("type",2);
                bundle.putInt("title_id",R.string.addjfstudent_title);
                impContext.startActivity(Pb1Activity.class,bundle);
                break;
            case R.id.gl_4:
                bundle.putInt("type",4);
                bundle.putInt("title_id",R.string.new_user_register);
                impContext.startActivity(Pb1Activity.class,bundle);
                break;
            case R.id.gl_5:
                // the role page is a fragment: Pb1Activity hosts it as type 6
                bundle.putInt("type",6);
                impContext.startActivity(Pb1Activity.class,bundle);
                break;
            case R.id.gl_6:
                bundle.putInt("type",3);
                bundle.putInt("title_id",R.string.addmanager_title);
                impContext.startActivity(Pb1Activity.class,bundle);
                break;
            case R.id.gl_7:
                bundle.putInt("type",0);
                getSharedPreferences("muguo",0);
                String role = UserManger.getInstance().getCurrentProfile().name;

                // The profile's name becomes the first title line, with the search string resource
                // as the second.
                bundle.putString("title1",role);
                bundle.putInt("title2_id", R.string.search);
                impContext.startActivity(Pb2Activity.class,bundle);
                break;
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a hint at t=10000 and a press at t=11500 give a gap of 1500, not over 2000,
            // so the activity finishes; a press at t=13000 gives 3000, shows the hint again and
            // resets the time.
            if (System.currentTimeMillis() - firsttime > 2000) {
                impContext.ShowmToast(R.string.exit_hint);
                firsttime = System.currentTimeMillis();

                // Consuming the event keeps the default back handling from closing the activity on
                // the first press.
                return true;
            } else {
                finish();
            }
            // Reached only after finish(), because the hint branch has already returned.
            BaseApplication.GetInstance().exit();
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // JPush and Umeng analytics are told of each resume and pause so their session tracking
        // matches the time the screen is visible.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }
}
