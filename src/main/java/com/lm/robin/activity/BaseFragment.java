/*
 * Base for fragments: onCreateView takes the host activity, makes a loading dialog, then runs
 * initView, initData and setOnLisenter in that order and returns the view. onDestroyView dismisses
 * the dialog and clears pending Handler work.
 */
package com.lm.robin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lm.robin.views.LoadingDialog;

/**
 * 类描述：所有Fragment的基类（initView → initData → setOnLisenter）
 *
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /** 所在界面 */
    protected FragmentActivity mActivity;

    /** 加载框 */
    protected LoadingDialog mLoadingDialog;

    /** 主线程Handler */
    protected Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mActivity = getActivity();
        mLoadingDialog = new LoadingDialog(mActivity);
        // initData and setOnLisenter run after initView, so they can use the views it found;
        // getView() still returns null while they run, because the view has not been returned yet.
        View view = initView(inflater);
        initData();
        setOnLisenter();
        return view;
    }

    @Override
    public void onDestroyView() {
        mLoadingDialog.dismiss();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /** 加载布局，查找控件 */
    public abstract View initView(LayoutInflater inflater);

    /** 初始化数据 */
    public abstract void initData();

    /** 设置监听 */
    public abstract void setOnLisenter();
}
