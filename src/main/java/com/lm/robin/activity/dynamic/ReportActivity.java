/*
 * Lets the user pick one of four fixed report reasons for a post and submit it. onCreate calls
 * findViews, init and addListeners in that order, because init and addListeners use the views
 * found first. Tapping a row marks it in MyAdapter and stores its label in content. The confirm
 * button maps that label to a type from 0 to 3 and sends it, with the "tieziId" and "userId"
 * Intent extras, through DynamicManager. The response listener opens ReportSuccessActivity on
 * status 1 and otherwise shows the server's message.
 */
package com.lm.robin.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.DynamicManager;
import com.lm.robin.views.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态举报
 * 
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button btn_comfirm;
	private ListView lv_report;
	private NavigationBar dynamic_title;

	private List<String> reportDatas;
	private MyAdapter adapter;
	/**
	 * Label of the selected row; it stays null until a row is tapped, and onClick checks for that
	 * before sending.
	 */
	private String content;
	private String tieziId;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		btn_comfirm = (Button) findViewById(R.id.btn_comfirm);
		lv_report = (ListView) findViewById(R.id.lv_report);
		dynamic_title = (NavigationBar) findViewById(R.id.dynamic_title);
	}

	@Override
	public void init() {
		// getStringExtra gives null for an absent extra, and the value is passed unchanged to the
		// report request.
		tieziId = getIntent().getStringExtra("tieziId");
		userId = getIntent().getStringExtra("userId");
		dynamic_title.setTitle("举报");
		dynamic_title.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The order of these labels fixes both the row positions and the type codes that onClick
		// derives from the labels.
		reportDatas = new ArrayList<String>();
		reportDatas.add("欺诈骗钱");
		reportDatas.add("色情暴力");
		reportDatas.add("广告骚扰");
		reportDatas.add("其他");

		adapter = new MyAdapter(reportDatas);
		lv_report.setAdapter(adapter);
	}

	@Override
	public void addListeners() {
		btn_comfirm.setOnClickListener(this);
		lv_report.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no row chosen yet, only a prompt is shown and no request is sent.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(mActivity, "请选着您要举报的内容", Toast.LENGTH_SHORT).show();
		} else {
			loadingDialog.show();
			// Maps the label back to its index, so the third label gives type 2; any label
			// matching none of the first three gives 3.
			if (content.equals("欺诈骗钱")) {
				type = 0;
			} else if (content.equals("色情暴力")) {
				type = 1;
			} else if (content.equals("广告骚扰")) {
				type = 2;
			} else {
				type = 3;
			}
			// type goes out as a string, such as "2"; both listener callbacks dismiss the dialog
			// shown above.
			DynamicManager.getInstance(mActivity).sendReportContent(userId,
					tieziId, type + "", listener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class ViewHolder {
		ImageView iv_report;
		TextView tv_report;
	}

	private class MyAdapter extends BaseAdapter {
		private List<String> datas;
		/**
		 * -1 means no row is selected, so getView hides every row's marker.
		 */
		int currentItem = -1;

		public MyAdapter(List<String> datas) {
			this.datas = datas;
		}

		public List<String> getDatas() {
			return datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		/**
		 * Records the selection and redraws the list so that only that row shows its marker;
		 * returns the position it was given.
		 */
		public int setCurrentItem(int position) {
			currentItem = position;
			notifyDataSetChanged();
			return position;
		}

		;

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is given; otherwise it reuses the
			// ViewHolder stored in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_report, null);
				holder = new ViewHolder();
				holder.iv_report = (ImageView) convertView
						.findViewById(R.id.iv_report);
				holder.tv_report = (TextView) convertView
						.findViewById(R.id.tv_report);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility is set in both branches because a recycled view may still show the marker
			// from another row.
			if (currentItem == position) {
				holder.iv_report.setVisibility(View.VISIBLE);
			} else {
				holder.iv_report.setVisibility(View.GONE);

			}
			holder.tv_report.setText(datas.get(position));

			return convertView;
		}
	}

	/**
	 * Report code set in onClick just before the request; it is -1 until then.
	 */
	int type = -1;
	BaseLogic.NListener<BaseData> listener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {
			loadingDialog.dismiss();
			// Only status 1 counts as success and leaves this screen; any other status keeps it
			// open with the message.
			if (data.status == 1) {
				Intent intent = new Intent(ReportActivity.this,
						ReportSuccessActivity.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(mActivity, data.msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {
			loadingDialog.dismiss();
			Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// Selection is kept in two places: the adapter for display and content for submission.
		adapter.setCurrentItem(position);
		content = adapter.getDatas().get(position);
	}
}
