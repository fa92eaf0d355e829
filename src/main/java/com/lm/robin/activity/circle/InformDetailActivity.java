/*
 * Shows one notice post and lets the viewer acknowledge it, open its pictures or, when allowed,
 * delete it. onCreate reads the post, community and poster ids from the Intent. When a community
 * id is present it asks the server whether the current user manages that community, then requests
 * the post details. getDetailListener fills the header, text, received count and image grid from
 * the reply, and wires the avatar, name and receive button. The receive button sends a request
 * whose reply in praiseListener updates the count. The delete icon opens a confirmation dialog
 * that calls deleteCard and closes the screen on success. The ivs list is shared by the grid
 * adapter and onItemClick, which hands it to BigPicActivity.
 */
package com.lm.robin.activity.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.logic.BaseLogic.NListener;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.views.CircleImageView;
import com.bm.corelibs.views.NoScrollingGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.activity.dynamic.BigPicActivity;
import com.lm.robin.activity.dynamic.PraiseListActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.logics.DynamicManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.util.CalendarUtil;
import com.lm.robin.views.CustomDialog;
import com.lm.robin.views.NavigationBar;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知详情界面
 * 
 */
@SuppressLint("ResourceAsColor")
public class InformDetailActivity extends BaseActivity implements OnClickListener,OnItemClickListener{
	/** 标题 */
	private NavigationBar bar;
	/** 用户头像 */
	private CircleImageView iv_user;
	/** 用户名称 */
	private TextView tv_user_name;
	/** 用户班级 */
	private TextView tv_user_class;
	/** 用户发帖时间 */
	private TextView tv_user_time;
	/** 帖子的类容 */
	private TextView tv_user_content;
	/** 显示图片的gridview */
	private NoScrollingGridView gv;
	/** 收藏的人员ll */
	private LinearLayout ll_card_praise;
	/** 收到的多少 */
	private TextView tv_praise_number;
	/** / 多少( */
	private TextView tv_praise_number_right;
	/** 查看通知反馈 */
	private TextView tv_parise_number_all;
	/** 收藏按钮 */
	private Button btn_praise;
	/** 帖子的ID */
	private String tieziId;
	/** 删除dialog */
	private CustomDialog customDialog;
	private BitmapUtils bitmapUtils;
	/** 图片集合 */
	private ArrayList<String> ivs;
	private DynamicManager dynamicManager;
	private SharedPreferencesUtil sp;
	private Boolean isCheck = false;
	private String communityId;
	/** 判断是否为舆情管理员 */
	private int isTieziMananger;
	/**
	 * First holds the poster id from the Intent for the ownership check, then init replaces it
	 * with the id stored in preferences before requesting details.
	 */
	private String userId;
	/**
	 * Id of the logged-in user, used for the manager check, the ownership check and the receive
	 * request.
	 */
	private String uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informdetail);
		// findViews must run before init and addListeners, because both use the view fields it
		// assigns.
		findViews();
		init();
		addListeners();
	}
	
	@Override
	public void findViews() {
		bar = (NavigationBar) findViewById(R.id.navi);
		iv_user = (CircleImageView) findViewById(R.id.iv_user);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_class = (TextView) findViewById(R.id.tv_user_class);
		tv_user_time = (TextView) findViewById(R.id.tv_user_time);
		tv_user_content = (TextView) this.findViewById(R.id.tv_user_content);
		gv = (NoScrollingGridView) findViewById(R.id.gv);
		ll_card_praise = (LinearLayout) findViewById(R.id.ll_card_praise);
		tv_praise_number = (TextView) findViewById(R.id.tv_praise_number);
		tv_praise_number_right = (TextView) findViewById(R.id.tv_praise_number_right);
		tv_parise_number_all = (TextView) findViewById(R.id.tv_praise_number_all);
		btn_praise = (Button) findViewById(R.id.btn_praise);
	}

	@Override
	public void init() {
		// The "Robin" preferences hold the "userId" read here and again when deciding whether to
		// hide the receive button.
		sp = new SharedPreferencesUtil(this, "Robin");
		bar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		bar.setTitle("通知");
		bitmapUtils = new BitmapUtils(mActivity);
		dynamicManager = new DynamicManager(mActivity);
		uid = LoginManager.getInstance(mActivity).getUid();
		communityId = getIntent().getStringExtra("communityId");
		userId = getIntent().getStringExtra("userId");
		if (!TextUtils.isEmpty(communityId)) {
			// Asynchronous; the answer arrives in isManangerListener.
			dynamicManager.isMananger(uid, communityId + "", "", isManangerListener);
		}
		// isTieziMananger still holds its field default unless already set, so this test grants
		// delete only to the poster; the manager case is handled when isManangerListener receives
		// its reply.
		if (uid.equals(userId) || isTieziMananger == 1) {
			bar.setRightDeleteClickedListener(this);
		} else {
			bar.hideDeleteIcon();
		}
		CircleManager circleManager = new CircleManager(mActivity);
		tieziId = getIntent().getStringExtra("tieziId");
		// Dismissed by getDetailListener on success, failure and the all-pages callback alike.
		loadingDialog.show();
		// From here userId is the stored id, so the details request carries the viewer's id rather
		// than the poster id from the Intent.
		userId = sp.getStringByKey("userId");
		circleManager.getTieziDetails(tieziId, userId, getDetailListener);
	}
	@Override
	public void addListeners() {
		btn_praise.setOnClickListener(this);
		gv.setOnItemClickListener(this);
		ll_card_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,PraiseListActivity.class);
				intent.putExtra("tieziId", tieziId + "");
				// "1" marks the post as a notice, the same type code deleteCard receives below.
				intent.putExtra("tieziType", "1"); // 通知传1
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the delete icon is matched here; btn_praise also reaches this method until
		// getDetailListener installs its own listener, and no case handles it.
		switch (v.getId()) {
		// 删除按钮点击事件
		case R.id.iv_delete:
			customDialog = new CustomDialog(mActivity);
			customDialog.show();
			customDialog.showTitleAndMsg("删除", "您确认要删除该贴子吗？", new OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
					loadingDialog.show();
					// Runs only after the user confirms; the outcome is handled by deleteListener.
					dynamicManager.deleteCard(tieziId, "1", deleteListener);
				}
			});
			break;
		}
	}
	

	/** 获取数据成功后的监听 */
	BaseLogic.NListener<BaseData> getDetailListener = new NListener<BaseData>() {
		@Override
		public void onResponse(final BaseData data) {
			loadingDialog.dismiss();
			// Status 1 means success; any other status shows the server's message and leaves the
			// views unfilled.
			if (data.status == 1) {
				if (data.data != null) {
					if (!TextUtils.isEmpty(data.data.CardDetail.touxiangUrl)) {
						Picasso.with(mActivity).load(data.data.CardDetail.touxiangUrl).
						resize(Tools.dip2px(mActivity, 50), Tools.dip2px(mActivity, 50)).
						placeholder(R.drawable.headicon).error(R.drawable.headicon).
						into(iv_user);
					} else {
						// With no avatar URL the default drawable is still loaded at 50dp square,
						// so the view gets the same size either way.
						Picasso.with(mActivity).load(R.drawable.headicon).
						resize(Tools.dip2px(mActivity, 50), Tools.dip2px(mActivity, 50)).
						placeholder(R.drawable.headicon).error(R.drawable.headicon).
						into(iv_user);
					}
					tv_user_name.setText(data.data.CardDetail.userName);
					tv_user_class.setText(data.data.CardDetail.communityName);
					tv_user_class.setTextColor(Color.GRAY);
					tv_user_name
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Name and avatar open the poster's profile only for posts not
									// published as admin (isAdminPublish 0).
									if (data.data.CardDetail.isAdminPublish == 0) {//判断是否为管理员发帖
										Intent intent = new Intent(mActivity,
												OthersInformationActivity.class);
										intent.putExtra("userId",
												data.data.CardDetail.userId + "");
										mActivity.startActivity(intent);
									}
								}
							});
					iv_user.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (data.data.CardDetail.isAdminPublish == 0) {
								Intent intent = new Intent(mActivity,
										OthersInformationActivity.class);
								intent.putExtra("userId",
										data.data.CardDetail.userId + "");
								mActivity.startActivity(intent);
							}
						}
					});
					String time = "";
					try {
						// Turns publishTime into relative text; a ParseException shows a fixed
						// error text instead.
						time = CalendarUtil.calTimeDifference(data.data.CardDetail.publishTime);
					} catch (ParseException e) {
						time = "获取时间错误";
						e.printStackTrace();
					}
					tv_user_time.setText(time);
					tv_user_content.setText(data.data.CardDetail.content);
					tv_praise_number.setText(data.data.CardDetail.praiseNumber + "");
					// For example praiseNumber 3 and noticeNumber 10 give "3" and " / 10, ", so
					// the row reads "3 / 10,  查看通知反馈".
					tv_praise_number_right.setText(" / "+data.data.CardDetail.noticeNumber + ", ");
					tv_parise_number_all.setText(" 查看通知反馈");
					tv_parise_number_all.setTextColor(getResources().getColor(R.color.main_orange));
					// 如果userId为自己
					String mId = data.data.CardDetail.userId + "";
					// The author of the notice gets no receive button, since poster id and stored
					// user id match.
					if (mId.equals(sp.getStringByKey("userId"))) {
						btn_praise.setVisibility(View.GONE);
					} else {
						btn_praise.setVisibility(View.VISIBLE);
					}
					// 如果还没有收到该通知
					if (data.data.CardDetail.isPraised != 1) {
						btn_praise.setBackgroundColor(getResources().getColor(R.color.text_default));
						btn_praise.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Colour and isPraised change before the request so the button
								// looks received at once, and clicks are blocked to stop repeat
								// sends; praiseListener's error branch restores colour and
								// clickability.
								btn_praise.setBackgroundColor(getResources().getColor(R.color.main_orange));
								data.data.CardDetail.isPraised = 1;
								v.setClickable(false);
								dynamicManager.priaseAndCancel(data.data.CardDetail.isPraised + "", uid + "",data.data.CardDetail.tieziId + "", praiseListener);
							}
						});
					} else {
						btn_praise.setText("已收到");
						btn_praise.setBackgroundColor(getResources().getColor(R.color.main_orange));
					}
					// Rebuilt on every reply; img1 to img9 are added in order, so grid positions
					// match list indexes passed to BigPicActivity.
					ivs = new ArrayList<String>();
					// 判断是否有图片
					if (data.data.CardDetail.img1 != null && data.data.CardDetail.img1.length() > 5) {
						ivs.add(data.data.CardDetail.img1);
					}
					if (data.data.CardDetail.img2 != null && data.data.CardDetail.img2.length() > 5) {
						ivs.add(data.data.CardDetail.img2);
					}
					if (data.data.CardDetail.img3 != null && data.data.CardDetail.img3.length() > 5) {
						ivs.add(data.data.CardDetail.img3);
					}
					if (data.data.CardDetail.img4 != null && data.data.CardDetail.img4.length() > 5) {
						ivs.add(data.data.CardDetail.img4);
					}
					if (data.data.CardDetail.img5 != null && data.data.CardDetail.img5.length() > 5) {
						ivs.add(data.data.CardDetail.img5);
					}
					if (data.data.CardDetail.img6 != null && data.data.CardDetail.img6.length() > 5) {
						ivs.add(data.data.CardDetail.img6);
					}
					if (data.data.CardDetail.img7 != null && data.data.CardDetail.img7.length() > 5) {
						ivs.add(data.data.CardDetail.img7);
					}
					if (data.data.CardDetail.img8 != null && data.data.CardDetail.img8.length() > 5) {
						ivs.add(data.data.CardDetail.img8);
					}
					if (data.data.CardDetail.img9 != null && data.data.CardDetail.img9.length() > 5) {
						ivs.add(data.data.CardDetail.img9);
					}
					MyGvAdapter adapter = new MyGvAdapter(ivs);
					gv.setAdapter(adapter);
				}
			} else {
				showToast(data.msg);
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
	};
	
	/** 删除通知成功的监听 */
	BaseLogic.NListener<BaseData> deleteListener = new NListener<BaseData>() {
		@Override
		public void onResponse(BaseData data) {
			loadingDialog.dismiss();
			if (data.status==1) {
				Toast.makeText(mActivity, "删除成功!", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				showToast(data.msg);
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
	};

	
	/**
	 * Handles the receive request; the reply carries the new received count, where 0 hides the
	 * count row and any other value shows and updates it. No loading dialog is shown for this
	 * request, so none is dismissed.
	 */
	BaseLogic.NListener<BaseData> praiseListener = new NListener<BaseData>() {
		@Override
		public void onResponse(BaseData data) {
			if (data.status == 1) {
				if (data.data.NewPrariseNumber != null) {
					if (data.data.NewPrariseNumber.praiseNumber == 0) {
						ll_card_praise.setVisibility(View.GONE);
					} else {
						ll_card_praise.setVisibility(View.VISIBLE);
						tv_praise_number.setText(data.data.NewPrariseNumber.praiseNumber + "");
					}
				}
			} else {
				showToast(data.msg);
			}
		}

		@Override
		public void onErrResponse(VolleyError error) { // 没有保存：按钮恢复可点
			btn_praise.setBackgroundColor(getResources().getColor(R.color.text_default));
			btn_praise.setClickable(true);
			showToast(VolleyErrorHelper.getMessage(error, mActivity));
		}
		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {}
	};
	
	/**
	 * Errors are ignored here, leaving isTieziMananger at its prior value and delete access as
	 * init set it.
	 */
	BaseLogic.NListener<BaseData> isManangerListener = new NListener<BaseData>() {
		@Override
		public void onResponse(BaseData data) {
			if (data.status == 1) {
				if (data.data != null) {
					// A flag of 1 attaches the delete listener to the navigation bar at this
					// point, after init's own check has already run.
					isTieziMananger = data.data.Magager.flag;
					if (isTieziMananger == 1) {
						bar.setRightDeleteClickedListener(InformDetailActivity.this);
					}
				}
			} else {
				Toast.makeText(mActivity, data.msg, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onErrResponse(VolleyError error) {}
		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {}
	};
	
	/**
	 * Shows one picture URL per cell from the list it is given.
	 */
	private class MyGvAdapter extends BaseAdapter {
		private List<String> datas;

		public MyGvAdapter(List<String> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId 0, so clicks rely on the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int positoin, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(mActivity).inflate(R.layout.item_gv,null);
			ImageView iv_item_gv = (ImageView) view.findViewById(R.id.iv_item_gv);
			iv_item_gv.setScaleType(ScaleType.CENTER_CROP);
			// BitmapUtils loads the URL into the cell without blocking getView.
			bitmapUtils.display(iv_item_gv, datas.get(positoin));
			return view;
		}
	}

	/**
	 * The position indexes ivs; BigPicActivity receives the whole list and the tapped index to
	 * start from.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(mActivity,BigPicActivity.class);
		intent.putExtra("position", position);
		intent.putStringArrayListExtra("ivs",ivs);
		startActivity(intent);
	}
}
