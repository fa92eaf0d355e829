/*
 * Base for screens: each one joins AppManager's stack when created and leaves it when destroyed,
 * and owns a loading dialog, a main-thread Handler and toast helpers. Subclasses call findViews,
 * init and addListeners themselves after setContentView; onDestroy dismisses the dialog and drops
 * pending Handler work so nothing runs against a destroyed screen.
 */
package com.lm.robin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.bm.corelibs.AppManager;
import com.lm.robin.views.LoadingDialog;

/**
 * 类描述：所有界面的基类（加入/移出界面栈，加载框，提示）
 *
 */
public abstract class BaseActivity extends FragmentActivity {

    /** 当前界面，子类字段初始化时即可使用 */
    protected BaseActivity mActivity = this;

    /** 加载框 */
    protected LoadingDialog loadingDialog;

    /** 主线程Handler */
    protected Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Created here, after super.onCreate, so subclasses can use loadingDialog in their own
        // onCreate once they have called super.
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        loadingDialog.dismiss();
        mHandler.removeCallbacksAndMessages(null);
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /** 查找控件 */
    public abstract void findViews();

    /** 初始化数据 */
    public abstract void init();

    /** 设置监听 */
    public abstract void addListeners();

    /** 提示 */
    public void showToast(String msg) {
        // Null or empty messages are skipped; the resource-id overload has no such check.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** 提示 */
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
