/*
 * Shows one circle post as a score record. On creation it asks the server whether the current user
 * manages the post and fetches the post details. The details fill in the author, community,
 * relative time, text and up to nine images in a grid. Tapping an image opens a full-size viewer
 * at that position with the whole image list. The delete icon is wired when the viewer wrote the
 * post or the manager check reports flag 1, and a confirmed delete closes the screen on success.
 * The listeners share the ivs list and the loading dialog from the base activity.
 */
package com.lm.robin.activity.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.views.NoScrollingGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.activity.dynamic.BigPicActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.logics.DynamicManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.util.CalendarUtil;
import com.lm.robin.views.CustomDialog;
import com.lm.robin.views.NavigationBar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 成绩详情
 */
public class RecordDetailsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private NavigationBar bar;
	/**
	 * Single list behind both the grid adapter and the extras sent to the big-picture screen; the
	 * details response appends to it in img1 to img9 order.
	 */
	private ArrayList<String> ivs = new ArrayList<>();
	private NoScrollingGridView dynamic_gv;
	private MyGvAdapter mAdapter;
	private BitmapUtils bitmapUtils;
	private DynamicManager dynamicManager;
	private String userId, tieziId;
	/**
	 * 1 when the server's manager check says the user manages this post; stays 0 until that
	 * asynchronous response arrives.
	 */
	private int isTieziMananger;
	private TextView score_name, score_time, score_class, tv_class_content;
	private CustomDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		// Order matters: init uses bar and dynamic_gv, so views must be looked up first.
		findViews();
		init();
		addListeners();

	}

	@Override
	public void findViews() {
		bar = (NavigationBar) findViewById(R.id.navi);
		score_name = (TextView) findViewById(R.id.score_name);
		score_time = (TextView) findViewById(R.id.score_time);
		score_class = (TextView) findViewById(R.id.score_class);
		tv_class_content = (TextView) findViewById(R.id.tv_class_content);
		dynamic_gv = (NoScrollingGridView) findViewById(R.id.dynamic_gv);

	}

	@Override
	public void init() {
		bar.setTitle("成绩");
		bar.setOnBackListener(null);
		mAdapter = new MyGvAdapter(ivs);
		dynamic_gv.setAdapter(mAdapter);
		bitmapUtils = new BitmapUtils(mActivity);
		CircleManager circleManager = new CircleManager(mActivity);
		dynamicManager = new DynamicManager(mActivity);
		String otherUserId = getIntent().getStringExtra("userId");
		String communityId = getIntent().getStringExtra("communityId");
		userId = LoginManager.getInstance(mActivity).getUid();
		tieziId = getIntent().getStringExtra("tieziId");
		// The check is asynchronous, so at the test below isTieziMananger is normally still 0, and
		// isManangerListener wires the delete icon itself once the flag arrives. communityId + ""
		// turns a missing extra into the text "null".
		dynamicManager.isMananger(userId, communityId + "", tieziId,
				isManangerListener);
		// The author of the post (matching the userId extra) may always delete it.
		if (userId.equals(otherUserId) || isTieziMananger == 1) {
			bar.setRightDeleteClickedListener(this);
		} else {
			bar.hideDeleteIcon();
		}

		// The response fills the views and images through getDetailListener.
		circleManager.getTieziDetails(tieziId, userId, getDetailListener);

	}

	@Override
	public void addListeners() {
		dynamic_gv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_delete:
			customDialog = new CustomDialog(mActivity);
			customDialog.show();
			// The confirm button closes the dialog and then shows the loading dialog, which
			// deleteListener dismisses on every outcome.
			customDialog.showTitleAndMsg("删除", "您确认要删除该贴子吗？",
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							customDialog.dismiss();
							loadingDialog.show();
							dynamicManager
									.deleteCard(tieziId, "2", deleteListener);
						}
					});
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		Intent intent = new Intent(this, BigPicActivity.class);
		intent.putExtra("position", position);
		// The position indexes into ivs, which is the same list and order the grid displays.
		intent.putStringArrayListExtra("ivs", ivs);
		startActivity(intent);
	}

	/**
	 * Inflates a fresh item view on every call instead of reusing convertView, which is fine for
	 * at most nine images.
	 */
	private class MyGvAdapter extends BaseAdapter {
		private List<String> datas;

		public MyGvAdapter(List<String> datas) {
			this.datas = datas;
		}

		public void refresh(List<String> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int arg0) {
			// onItemClick relies only on the position, so neither the item nor its id is used.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int positoin, View convertView,
				ViewGroup parent) {
			View view = LayoutInflater.from(mActivity).inflate(
					R.layout.item_gv, null);
			ImageView iv_item_gv = (ImageView) view
					.findViewById(R.id.iv_item_gv);
			iv_item_gv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Reads the outer ivs rather than datas; they are the same list, because refresh is
			// only called with ivs.
			bitmapUtils.display(iv_item_gv, ivs.get(positoin));
			return view;
		}
	}

	BaseLogic.NListener<BaseData> getDetailListener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {
			loadingDialog.dismiss();
			// Status 1 means success; any other status shows the server's message instead.
			if (data.status == 1) {
				if (data.data != null) {
					score_name.setText(data.data.CardDetail.userName);
					score_class.setText(data.data.CardDetail.communityName);
					score_class.setTextColor(Color.GRAY);
					String time;
					try {
						// Converts publishTime to a relative time text; a ParseException shows the
						// fallback text instead of failing the whole fill.
						time = CalendarUtil
								.calTimeDifference(data.data.CardDetail.publishTime);
					} catch (ParseException e) {
						time = "获取时间错误";
						e.printStackTrace();
					}
					score_time.setText(time);
					tv_class_content.setText(data.data.CardDetail.content);
					// An image field counts only if it is longer than five characters, so null,
					// empty or very short values are skipped. For example, img1 and img3 set with
					// img2 empty give ivs a size of 2 in that order.
					if (data.data.CardDetail.img1 != null
							&& data.data.CardDetail.img1.length() > 5) {
						ivs.add(data.data.CardDetail.img1);
					}
					if (data.data.CardDetail.img2 != null
							&& data.data.CardDetail.img2.length() > 5) {
						ivs.add(data.data.CardDetail.img2);
					}
					if (data.data.CardDetail.img3 != null
							&& data.data.CardDetail.img3.length() > 5) {
						ivs.add(data.data.CardDetail.img3);
					}
					if (data.data.CardDetail.img4 != null
							&& data.data.CardDetail.img4.length() > 5) {
						ivs.add(data.data.CardDetail.img4);
					}
					if (data.data.CardDetail.img5 != null
							&& data.data.CardDetail.img5.length() > 5) {
						ivs.add(data.data.CardDetail.img5);
					}
					if (data.data.CardDetail.img6 != null
							&& data.data.CardDetail.img6.length() > 5) {
						ivs.add(data.data.CardDetail.img6);
					}

					if (data.data.CardDetail.img7 != null
							&& data.data.CardDetail.img7.length() > 5) {
						ivs.add(data.data.CardDetail.img7);
					}

					if (data.data.CardDetail.img8 != null
							&& data.data.CardDetail.img8.length() > 5) {
						ivs.add(data.data.CardDetail.img8);
					}
					if (data.data.CardDetail.img9 != null
							&& data.data.CardDetail.img9.length() > 5) {
						ivs.add(data.data.CardDetail.img9);
					}
					// Passing ivs back into the adapter triggers notifyDataSetChanged so the grid
					// picks up the new images.
					mAdapter.refresh(ivs);
				}
			} else {
				showToast(data.msg);
			}
		}

		@Override
		public void onErrResponse(VolleyError arg0) {
			// The loading dialog is dismissed on every callback, so none leaves it showing.
			loadingDialog.dismiss();
			showToast(VolleyErrorHelper.getMessage(arg0, mActivity));
		}

		@Override
		public void onAllPageLoaded(int currentPage, int totalPage) {
			loadingDialog.dismiss();
		}
	};

	BaseLogic.NListener<BaseData> deleteListener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {
			loadingDialog.dismiss();
			if (data.status == 1) {
				Toast.makeText(mActivity, "删除成功!", Toast.LENGTH_SHORT).show();
				// On success, finish() returns to the previous screen; on failure the user stays
				// here with the server's message.
				finish();
			} else {
				showToast(data.msg);
			}
		}

		@Override
		public void onErrResponse(VolleyError arg0) {
			loadingDialog.dismiss();
			showToast(VolleyErrorHelper.getMessage(arg0, mActivity));
		}

		@Override
		public void onAllPageLoaded(int currentPage, int totalPage) {
			loadingDialog.dismiss();
		}
	};

	BaseLogic.NListener<BaseData> isManangerListener = new BaseLogic.NListener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {
			if (data.status == 1) {
				if (data.data != null) {
					// A flag of 1 grants manager rights, adding the delete action even when the
					// user is not the author.
					isTieziMananger = data.data.Magager.flag;
					if (isTieziMananger == 1) {
						bar.setRightDeleteClickedListener(RecordDetailsActivity.this);
					}
				}
			} else {
				showToast(data.msg);
			}

		}

		// Errors in the manager check are ignored, so delete access rests only on the author test
		// in init.
		@Override
		public void onErrResponse(VolleyError arg0) {

		}

		@Override
		public void onAllPageLoaded(int currentPage, int totalPage) {

		}
	};
}
