/*
 * Hosts the home screen: a bottom RadioGroup swaps four tab fragments in one container. onCreate
 * calls findViews, init and addListeners in that order, because init uses the badge view and
 * addListeners needs the fragment list before it selects the first tab. init either forwards to
 * ClassActivity when launched with icode 1, or, unless flag is "1", logs in again with the stored
 * phone and decrypted password. A failed login opens LoginActivity. The back key exits only on a
 * second press within two seconds.
 */
package com.lm.robin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.bm.corelibs.AppManager;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.ToastMgr;
import com.lm.robin.R;
import com.lm.robin.activity.circle.CircleFragment;
import com.lm.robin.activity.circle.ClassActivity;
import com.lm.robin.activity.dynamic.DynamicFragment;
import com.lm.robin.activity.find.FindFragment;
import com.lm.robin.activity.login.LoginActivity;
import com.lm.robin.activity.mine.MineFragment;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：首页
 *
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup rg_content_fragment;
    /**
     * The list order must match the tab indices 0–3 used in onCheckedChanged, and onActivityResult
     * relies on the last entry being MineFragment.
     */
    private List<Fragment> fragments;
    private boolean isExit = false;
    private ImageView iv_circle_badge;

    private LoginManager loginManager;
    private SharedPreferencesUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        switch (checkId) {
            case R.id.rb_content_fragment_dynamic:
                // 动态
                changeFragment(0);
                break;
            case R.id.rb_content_fragment_circle:
                // 圈子
                changeFragment(1);
                break;
            case R.id.rb_content_fragment_find:
                // 发现
                changeFragment(2);
                break;
            case R.id.rb_content_fragment_mine:
                // 我的
                changeFragment(3);
                break;
        }
    }

    /**
     * 切换底部Fragment
     */
    private void changeFragment(int index) {
        // Reselecting the tab that is already showing does nothing, so that fragment is not
        // replaced with itself.
        if (fragments.get(index).isAdded()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever fragment is in the container, so only one tab fragment is
        // attached at a time.
        transaction.replace(R.id.fl_container, fragments.get(index));
        transaction.commit();
        // Running the transaction now makes isAdded accurate by the time of the next tab switch.
        fm.executePendingTransactions();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is always consumed and never reaches super, so the activity does not
            // close on a single press.
            exit();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void exit() {
        if (!isExit) {
            isExit = true;
            ToastMgr.show("2秒内再次点击退出系统");
        } else {
            // A second press while isExit is still true finishes every activity tracked by
            // AppManager.
            AppManager.getAppManager().finishAllActivity();
        }
        // 利用handler延迟发送更改状态信息
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every press schedules its own reset 2000 ms later. For example, presses at 0 s
                // and 1.5 s exit, but a second press at 2.5 s only shows the toast again.
                isExit = false;
            }
        }, 2000);
    }

    @Override
    public void findViews() {
        rg_content_fragment = (RadioGroup) findViewById(R.id.rg_content_fragment);
        iv_circle_badge = (ImageView) findViewById(R.id.iv_circle_badge);
    }

    @Override
    public void init() {
        fragments = new ArrayList<>();
        fragments.add(new DynamicFragment());
        fragments.add(new CircleFragment());
        fragments.add(new FindFragment());
        fragments.add(new MineFragment());

        // When the extra is absent the value is 0, and only 1 forwards to ClassActivity; that
        // branch skips the automatic login.
        int icode = getIntent().getIntExtra("icode", 0);
        if (icode == 1) {
            String value = getIntent().getStringExtra("communityId");
            Intent intent = new Intent(MainActivity.this, ClassActivity.class);
            intent.putExtra("communityId", value);
            intent.putExtra("icode", icode);
            MainActivity.this.startActivity(intent);

        } else {
            String flag = getIntent().getStringExtra("flag");
            Log.e("ZGNLog", "zgn flag:" + flag);
            // A flag of "1" means the caller has already logged in; any other value, or none,
            // triggers the login below.
            if (flag != null && flag.equals("1")) {
                System.out.println("直接登录成功..");
            } else {
                sp = new SharedPreferencesUtil(this, "Robin");
                loginManager = new LoginManager();
                if (sp != null) {
                    String tel = sp.getStringByKey("tel");
                    // tel is "" if it was never saved, and psw is "" if it is missing or cannot be
                    // decrypted; login is attempted anyway and its outcome reaches listener.
                    String psw = sp.getSecretByKey("psw");
                    loginManager.login(tel, psw, listener);
                }
            }

        }

        iv_circle_badge.setVisibility(View.GONE);

    }

    @Override
    public void addListeners() {
        rg_content_fragment.setOnCheckedChangeListener(this);
        // check fires onCheckedChanged through the listener set on the line above, which loads
        // DynamicFragment as the first tab, so these two lines must stay in this order.
        rg_content_fragment.check(R.id.rb_content_fragment_dynamic);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the last fragment, whatever the requestCode.
        Fragment f = fragments.get(fragments.size() - 1);
        f.onActivityResult(requestCode, resultCode, data);
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;// 修改状态
        }
    };

    /**
     * 登录监听
     */
    BaseLogic.NListener<BaseData> listener = new BaseLogic.NListener<BaseData>() {
        @Override
        public void onResponse(BaseData object) {
            // Status 1 means the stored credentials were accepted; otherwise LoginActivity opens
            // on top, and MainActivity stays in the back stack.
            if (object.status == 1) {
                System.out.println("登录成功");
            } else {
                showToast("账号密码错误,请重新登录");
                System.out.println("账号密码错误,请重新登录");
                // 跳出登录页面
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            // A network failure is handled like rejected credentials and also opens the login
            // screen.
            showToast("网络错误,请重新登录");
            // 跳出登录页面
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
        }

        @Override
        public void onAllPageLoaded(int nowPage, int totalPage) {
        }
    };
}
