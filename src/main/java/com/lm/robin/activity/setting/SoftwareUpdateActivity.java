/*
 * Checks the server for a newer build and, if one is offered, downloads it through the system
 * DownloadManager. init reads the installed version name and code and shows the name. It then
 * shows the loading dialog and sends the code to SettingManager.getNewVersion with this activity
 * as listener; every listener callback dismisses that dialog. onResponse chooses between an update
 * prompt, an up-to-date toast and the server's message. The prompt's positive button calls
 * startAppUpdate, which queues the download and registers a completion receiver.
 */
package com.lm.robin.activity.setting;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.VersionBean;
import com.lm.robin.logics.SettingManager;
import com.lm.robin.util.CheckNetworkType;
import com.lm.robin.views.CommonDialog;
import com.lm.robin.views.NavigationBar;

public class SoftwareUpdateActivity extends BaseActivity implements View.OnClickListener, BaseLogic.NListener<BaseData> {

	private NavigationBar bar;
	private Context context;

	private boolean is_wifi = false;

	private TextView tv_version;

	private String versionName;

	private SettingManager settingManager;
	private VersionBean version;

	private CommonDialog commonDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_software_update);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		bar = (NavigationBar) findViewById(R.id.navi);
		tv_version = (TextView) findViewById(R.id.tv_version);
	}

	@Override
	public void init() {
		bar.setOnBackListener(null);
		bar.setTitle("在线升级");
		if (CheckNetworkType.isWifiConnected(SoftwareUpdateActivity.this)) {
			is_wifi = true;
		} else {
			is_wifi = false;
		}

		versionName = Tools.getVerName(SoftwareUpdateActivity.this);

		tv_version.setText(versionName);

		// The code is sent as a decimal string, so a code of 12 goes out as "12". The loading
		// dialog is shown before the request because each callback below dismisses it.
		int versionCode = Tools.getVerCode(SoftwareUpdateActivity.this);

		loadingDialog.show();
		settingManager = new SettingManager();
		settingManager.getNewVersion(versionCode + "", this);

	}

	@Override
	public void addListeners() {
	}

	@Override
	public void onResponse(BaseData data) {
		loadingDialog.dismiss();
		// status 1 means the request succeeded and flag 0 means a newer version exists. With flag
		// 0 and an empty or null URL, nothing happens beyond closing the loading dialog.
		if (data.status == 1) {
			if (data.data.flag == 0) {
				if (!TextUtils.isEmpty(data.data.versionUrl)) {
					showUpdateDialog(data.data.versionUrl);
				}
			} else {
				ToastMgr.show("当前版本已是最新版本");
			}
		} else {
			// Any status other than 1 shows the server's msg text as a short toast.
			Toast.makeText(SoftwareUpdateActivity.this, data.msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onErrResponse(VolleyError error) {
		loadingDialog.dismiss();
		showToast(VolleyErrorHelper.getMessage(error, mActivity));
	}

	@Override
	public void onAllPageLoaded(int nowPage, int totalPage) {
		loadingDialog.dismiss();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Queues the APK download into the public Downloads folder as Robin.apk, over Wi-Fi or mobile
	 * data. An unparsable URL or any exception from the download service is caught and reported
	 * with a toast.
	 */
	@SuppressLint("ServiceCast")
	@SuppressWarnings("deprecation")
	private void startAppUpdate(String appLoaderUrl) {

		try {
			DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(appLoaderUrl); // 下载地址
			DownloadManager.Request request = new DownloadManager.Request(uri);

			request.setTitle("优校"); // 标题

			request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "Robin.apk"); // 下载路径

			request.setDescription("全新版本,重磅归来"); // 下载描述
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE); // 可选网络类型
			request.allowScanningByMediaScanner(); // 允许系统扫描

			// The completion receiver below is registered on the application context, so it is
			// tied to the application rather than to this activity. Each call to this method
			// registers a new receiver instance.
			downloadManager.enqueue(request);
			// 注册更新广播
			getApplicationContext().registerReceiver(new UpdateVersionBroadCast(getApplicationContext()), new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		} catch (Exception ex) {
			ex.printStackTrace();
			ToastMgr.show("新版本下载失败");
		}

	}

	/**
	 * Builds a fresh CommonDialog on each call and keeps it in commonDialog so the positive
	 * listener can dismiss it once the download has been queued.
	 */
	private void showUpdateDialog(final String upgradePath) {
		commonDialog = new CommonDialog(SoftwareUpdateActivity.this, "提示", "发现新版本，您需要更新吗？", 2);
		commonDialog.show();
		commonDialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 升级app
				startAppUpdate(upgradePath);
				commonDialog.dismiss();
			}
		});
	}

}
