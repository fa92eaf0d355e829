/*
 * Shows another user's profile header above a pull-to-refresh list of that user's posts. init
 * reads the userId extra, then sends a profile request and a request for the first page.
 * personInfoListener fills the header. mineListListener appends rows to datas, stores the page
 * count and posts refreshCompleted to end the list's loading state. Pull-down clears the list and
 * starts again at page 0, while pull-up moves pageNo on until it reaches totalPageCount.
 * MineAdapter binds each post row and toggles praise at once, reverting the change if the request
 * fails, and MyGvAdapter shows up to three of a post's images.
 */
package com.lm.robin.activity.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.utils.ViewHolder;
import com.bm.corelibs.views.AutoLoadingListView;
import com.bm.corelibs.views.CircleImageView;
import com.bm.corelibs.views.NoScrollingGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.BitmapUtils;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.activity.dynamic.CardDetailActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.JoinDetails;
import com.lm.robin.bean.Topic;
import com.lm.robin.logics.DynamicManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.logics.MineManager;
import com.lm.robin.util.CalendarUtil;
import com.lm.robin.util.DistanceUtil;
import com.lm.robin.util.NetUtils;
import com.lm.robin.views.NavigationBar;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class OthersInformationActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private AutoLoadingListView lv_topic;
	private ImageView iv_othersmine_bg;
	private CircleImageView mine_head;
	private NavigationBar bar;
	private TextView mine_name;
	private TextView mine_desc;
	private LinearLayout id_desc;
	private MineManager mineManager;
	/**
	 * Static because the static nested MineAdapter calls it for praise requests and cannot reach
	 * instance fields. It is assigned in init, before any row is bound.
	 */
	private static DynamicManager dynamicManager;
	private String userId;
	/**
	 * Zero-based index of the last page requested; the first page is requested as "0".
	 */
	private int pageNo;
	/**
	 * Page count from the last list response carrying page info. It stays 0 until one arrives, so
	 * an earlier pull-up makes pageNo 1, fails 1 < 0 and only ends the loading state.
	 */
	private int totalPageCount;
	private View v_divider;
	private List<Topic> topic = new ArrayList<Topic>();

	/**
	 * Backing list shared with mineAdapter. Listeners add to it and then call
	 * notifyDataSetChanged, and pull-down clears it in place so the adapter keeps the same list
	 * reference.
	 */
	List<JoinDetails> datas = new ArrayList<JoinDetails>();
	MineAdapter mineAdapter = new MineAdapter(mActivity, datas);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_othersinformation);
		// init uses bar and lv_topic, which findViews sets, so findViews must run first.
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		lv_topic = (AutoLoadingListView) this.findViewById(R.id.lv_topic);
		// The navigation bar, cover image, avatar, name and signature live in a separate layout
		// that is added as a list header, so they scroll with the posts.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.item_othersinfo, null);
		bar = (NavigationBar) view.findViewById(R.id.navi);
		ImageView headset = (ImageView) view.findViewById(R.id.civ_mine_head_set);
		headset.setVisibility(View.INVISIBLE);
		id_desc = (LinearLayout) view.findViewById(R.id.id_desc);
		iv_othersmine_bg = (ImageView) view.findViewById(R.id.iv_othersmine_bg);
		mine_name = (TextView) view.findViewById(R.id.mine_name);
		mine_desc = (TextView) view.findViewById(R.id.mine_desc);
		mine_head = (CircleImageView) view.findViewById(R.id.civ_mine_head);
		lv_topic.getRefreshableView().addHeaderView(view);
	}

	@Override
	public void init() {
		bar.setOnBackListener(null);
		bar.setTransparentBackground();
		bar.setTitle("个人信息");
		userId = this.getIntent().getStringExtra("userId");
		dynamicManager = new DynamicManager(mActivity);
		// Both listeners dismiss this dialog, whichever of the two requests answers first.
		loadingDialog.show();
		mineManager = new MineManager();
		mineManager.getPersonInfo(userId, personInfoListener);
		// The first page is requested directly here, so pageNo keeps its default of 0.
		mineManager.getMineList("0", "10", userId, mineListListener);
		initListDate();
	}

	private void initListDate() {
		lv_topic.setAdapter(mineAdapter);
		lv_topic.enablePullDownToRefresh();
	}

	@Override
	public void addListeners() {
		lv_topic.setOnRefreshListener(this);
		lv_topic.getRefreshableView().setOnItemClickListener(this);
	}

	/** 下拉刷新 , 加载最新数据*/
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing before the new responses arrive stops page 0 from being appended onto the old
		// rows, because mineListListener only ever adds.
		datas.clear();
		mineAdapter.notifyDataSetChanged();
		pageNo = 0;
		mineManager.getPersonInfo(userId, personInfoListener);
		mineManager.getMineList("0", "10", userId, mineListListener);
	}

	/** 上拉加载更多*/
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example with totalPageCount 3: the first two pull-ups request pages 1 and 2. The third
		// makes pageNo 3, so no request is sent and onAllPageLoaded only ends the loading state.
		// Later pull-ups keep raising pageNo until a pull-down resets it.
		this.pageNo += 1;
		if (pageNo < totalPageCount) {
			mineManager.getMineList(pageNo + "", "10", userId, mineListListener);
		} else {
			mineListListener.onAllPageLoaded(this.pageNo, this.totalPageCount);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/** 个人信息接口监听器的回调 */
	BaseLogic.NListener<BaseData> personInfoListener = new BaseLogic.NListener<BaseData>() {
		public void onResponse(BaseData response) {
			loadingDialog.dismiss();

			if (response.status == 1) {
				if (response.data != null) {
					// A null signature hides the whole signature row, while an empty string still
					// shows the row, blank.
					mine_name.setText(response.data.PersonDetails.userName);
					if (response.data.PersonDetails.signature == null) {
						id_desc.setVisibility(View.GONE);
					} else {
						id_desc.setVisibility(View.VISIBLE);
						mine_desc.setText(response.data.PersonDetails.signature);
					}
					// The avatar is resized to 50dp square in pixels, and headicon covers both
					// loading and failure. The cover image below has no placeholder or error
					// image.
					Picasso.with(mActivity).load(response.data.PersonDetails.touxiang_Url)
							.placeholder(R.drawable.headicon).error(R.drawable.headicon)
							.resize(Tools.dip2px(mActivity, 50), Tools.dip2px(mActivity, 50)).into(mine_head);
					Picasso.with(mActivity).load(response.data.PersonDetails.background_Url).into(iv_othersmine_bg);
					iv_othersmine_bg.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			} else {
				showToast(response.msg);
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {
			loadingDialog.dismiss();
			showToast(error.toString());

		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {
			loadingDialog.dismiss();
		}
	};
	
	/** 结束列表的加载与刷新状态*/
	private Runnable refreshCompleted = new Runnable() {
		@Override
		public void run() {
			// Ends both the footer loading state and the pull-to-refresh state, since one listener
			// serves both pull directions.
			lv_topic.OnLoadingFinished();
			lv_topic.onRefreshComplete();
		}
	};
	
	/** 获取我的帖子列表接口的回调 */
	BaseLogic.NListener<BaseData> mineListListener = new BaseLogic.NListener<BaseData>() {
		public void onResponse(BaseData response) {
			loadingDialog.dismiss();
			// Posted to mHandler, so it runs as a later message rather than inside this callback.
			mHandler.post(refreshCompleted);
			if (response.status == 1) {
				if (response.data != null) {
					// Rows are appended and never replaced; pull-down depends on clearing datas
					// first.
					datas.addAll(response.data.JoinDetails);
					mineAdapter.notifyDataSetChanged();
				}
				if (response.page != null) {
					// Updated only when the response carries page info; otherwise the previous
					// count still governs pull-up.
					totalPageCount = response.page.pageCount;
				}
			} else {
				showToast(response.msg);
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {
			loadingDialog.dismiss();
			mHandler.post(refreshCompleted);
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {
			loadingDialog.dismiss();
			mHandler.post(refreshCompleted);
		}
	};

	/** MineList的适配器 */
	public static class MineAdapter extends BaseAdapter {
		protected Context context;
		public List<JoinDetails> topicList;
		/**
		 * Holds only the praise count view from the most recent getView call; each bind overwrites
		 * it.
		 */
		private TextView tv_praise_number;
		/** 正在点赞或取消的帖子 */
		private JoinDetails praised;

		/** 点赞与取消的监听器的回调 */
		BaseLogic.NListener<BaseData> praiseListener = new BaseLogic.NListener<BaseData>() {
			public void onResponse(BaseData response) {
				if (response.status == 1) {
					if (response.data != null) {
						// The server's count replaces the count set at tap time.
						praised.praiseNumber = response.data.NewPrariseNumber.praiseNumber;
						notifyDataSetChanged();
					}
				} else {
					ToastMgr.show(response.msg);
				}
			}

			@Override
			public void onErrResponse(VolleyError error) { // 没有保存：恢复点赞前的状态
				// Example: a post at 5 praises and not praised is tapped, which sets isPraised 1
				// and the count 6. On error, isPraised flips to -1 and, since it is no longer 1, 1
				// is subtracted, leaving 5.
				praised.isPraised = praised.isPraised == 1 ? -1 : 1;
				praised.praiseNumber += praised.isPraised == 1 ? 1 : -1;
				notifyDataSetChanged();
				ToastMgr.show(VolleyErrorHelper.getMessage(error, context));
			}

			@Override
			public void onAllPageLoaded(int nowPage, int totalPage) {
			}
		};

		public MineAdapter(Context context, List<JoinDetails> topicList) {
			this.context = context;
			this.topicList = topicList;
		}

		@Override
		public int getCount() {
			// A null list is treated as empty.
			return topicList == null ? 0 : topicList.size();
		}

		@Override
		public Object getItem(int position) {
			return topicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@SuppressLint({ "InflateParams", "SimpleDateFormat" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are. Every child view and listener below is rebound
			// on each call, so the captured position always matches the row being shown.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_topic, null);
			}

			TextView tv_user_name = ViewHolder.get(convertView, R.id.tv_user_name);
			tv_user_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, OthersInformationActivity.class);
					intent.putExtra("userId", topicList.get(position).userId + "");
					context.startActivity(intent);
				}
			});
			tv_user_name.setText(topicList.get(position).userName);

			TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);

			String time;
			try {
				// calTimeDifference can throw ParseException on a publishTime it cannot parse. The
				// row then shows a fixed error text instead of failing to bind.
				time = CalendarUtil.calTimeDifference(topicList.get(position).publishTime);
			} catch (ParseException e) {
				time = "获取时间错误";
				e.printStackTrace();
			}
			tv_time.setText(time);
			TextView tv_user_class = ViewHolder.get(convertView, R.id.tv_mine_class);
			tv_user_class.setText(topicList.get(position).communityName);
			CircleImageView user_icon = ViewHolder.get(convertView, R.id.iv_user_icon);
			
			/** 头像加载 */
			if (!TextUtils.isEmpty(topicList.get(position).touxiangUrl)) {
				Picasso.with(context).load(topicList.get(position).touxiangUrl).placeholder(R.drawable.headicon).error(R.drawable.headicon)
						.resize(480, 480).centerCrop().transform(new RoundedTransformationBuilder().oval(true).build()).into(user_icon);
			} else {
				Picasso.with(context).load(R.drawable.headicon).placeholder(R.drawable.headicon).error(R.drawable.headicon).resize(480, 480)
						.centerCrop().transform(new RoundedTransformationBuilder().oval(true).build()).into(user_icon);
			}
			user_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, OthersInformationActivity.class);
					intent.putExtra("userId", topicList.get(position).userId + "");
					context.startActivity(intent);
				}

			});

			// Tapping the row body, the content text or any grid image opens CardDetailActivity
			// with the post, user and community ids. The "read all" link passes only the post and
			// user ids.
			LinearLayout ll_mine = ViewHolder.get(convertView, R.id.ll_mine);
			ll_mine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, CardDetailActivity.class);
					intent.putExtra("tieziId", topicList.get(position).tieziId + "");
					intent.putExtra("userId", topicList.get(position).userId + "");
					intent.putExtra("communityId", topicList.get(position).communityId + "");
					context.startActivity(intent);
				}
			});
			
			/**文本内容*/
			TextView class_content = ViewHolder.get(convertView, R.id.tv_mine_content);
			class_content.setText(topicList.get(position).content);
			TextView tv_mine_alltext = ViewHolder.get(convertView, R.id.tv_mine_alltext);
			/** 通过DistanceUtil的方法来判断是否需要查看全文 */
			int space = DistanceUtil.calTextViewSpace(context, tv_mine_alltext);
			if (space >= 4) {
				tv_mine_alltext.setVisibility(View.VISIBLE);
				tv_mine_alltext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, CardDetailActivity.class);
						intent.putExtra("tieziId", topicList.get(position).tieziId + "");
						intent.putExtra("userId", topicList.get(position).userId + "");
						context.startActivity(intent);
					}
				});
			} else {
				tv_mine_alltext.setVisibility(View.GONE);
			}
			class_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, CardDetailActivity.class);
					intent.putExtra("tieziId", topicList.get(position).tieziId + "");
					intent.putExtra("userId", topicList.get(position).userId + "");
					intent.putExtra("communityId", topicList.get(position).communityId + "");
					context.startActivity(intent);
				}
			});

			NoScrollingGridView topic_gv = ViewHolder.get(convertView, R.id.topic_gv);
			topic_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			LinearLayout ll_mine_praise = ViewHolder.get(convertView, R.id.ll_mine_praise);
			tv_praise_number = ViewHolder.get(convertView, R.id.tv_praise_number);
			/** 点赞数 */
			if (topicList.get(position).praiseNumber == 0) {
				ll_mine_praise.setVisibility(View.GONE);
			} else {
				ll_mine_praise.setVisibility(View.VISIBLE);
			}
			/** 评论数 */
			TextView tv_mine_comment = ViewHolder.get(convertView, R.id.tv_mine_comment);
			// A count of 0 or less hides the comment count; for example, 3 shows "3人评".
			if (topicList.get(position).discussNumber > 0) {
				tv_mine_comment.setVisibility(View.VISIBLE);
				tv_mine_comment.setText(topicList.get(position).discussNumber + "人评");
			} else {
				tv_mine_comment.setVisibility(View.GONE);
			}
			tv_praise_number.setText(topicList.get(position).praiseNumber + "");
			
			/** 点赞 */
			final ImageView iv_praise = ViewHolder.get(convertView, R.id.iv_praise);
			if (topicList.get(position).isPraised == 1) {
				iv_praise.setImageResource(R.drawable.prise_ok);
			} else {
				iv_praise.setImageResource(R.drawable.prise_cancel);
			}
			/** 判断是否有网来决定点赞接口是否可调用*/
			if (NetUtils.isConnected(context)) {
				iv_praise.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// isPraised 1 means praised; any other value counts as not praised, so the
						// tap praises. Un-praising never takes the count below 0.
						if (topicList.get(position).isPraised == 1) {
							if (topicList.get(position).praiseNumber > 0) {
								topicList.get(position).praiseNumber--;
							}
							iv_praise.setImageResource(R.drawable.prise_cancel);
							topicList.get(position).isPraised = -1;
							notifyDataSetChanged();
						} else {
							topicList.get(position).praiseNumber++;
							iv_praise.setImageResource(R.drawable.prise_ok);
							topicList.get(position).isPraised = 1;
							notifyDataSetChanged();
						}
						String uid = LoginManager.getInstance(context).getUid();
						// The new state, 1 or -1, is sent with the request, and praised lets the
						// listener update this post or revert it.
						praised = topicList.get(position);
						dynamicManager.priaseAndCancel(topicList.get(position).isPraised + "", uid + "", topicList.get(position).tieziId + "",
								praiseListener);
					}
				});
			} else {
				iv_praise.setClickable(false);
				ToastMgr.show("您的手机当前没有连网！");
			}

			/** 加载九宫格图片 */
			final List<String> ivs = new ArrayList<String>();
			if (topicList.get(position).img1 != null) {
				ivs.add(topicList.get(position).img1);
			}
			if (topicList.get(position).img2 != null) {
				ivs.add(topicList.get(position).img2);
			}
			if (topicList.get(position).img3 != null) {
				ivs.add(topicList.get(position).img3);
			}
			if (topicList.get(position).img4 != null) {
				ivs.add(topicList.get(position).img4);
			}
			if (topicList.get(position).img5 != null) {
				ivs.add(topicList.get(position).img5);
			}
			if (topicList.get(position).img6 != null) {
				ivs.add(topicList.get(position).img6);
			}
			if (topicList.get(position).img7 != null) {
				ivs.add(topicList.get(position).img7);
			}
			if (topicList.get(position).img8 != null) {
				ivs.add(topicList.get(position).img8);
			}
			if (topicList.get(position).img9 != null) {
				ivs.add(topicList.get(position).img9);
			}
			// Copied into finals because the grid listener's own position parameter hides the
			// row's position.
			final long tieziId = topicList.get(position).tieziId;
			final long userId = topicList.get(position).userId;
			final long communityId = topicList.get(position).communityId;
			topic_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					Intent intent = new Intent(context, CardDetailActivity.class);
					intent.putExtra("tieziId", tieziId + "");
					intent.putExtra("userId", userId + "");
					intent.putExtra("communityId", communityId + "");
					context.startActivity(intent);
				}
			});
			// A new grid adapter is created on every bind, holding this row's images.
			MyGvAdapter adapter = new MyGvAdapter(ivs);
			topic_gv.setAdapter(adapter);

			return convertView;
		}

		/** 九宫格的适配器 */
		private class MyGvAdapter extends BaseAdapter {
			private List<String> ivs;

			public MyGvAdapter(List<String> ivs) {
				this.ivs = ivs;

			}

			@Override
			public int getCount() {
				// At most three cells are shown: a post with 5 images shows the first 3, and one
				// with none shows an empty grid.
				return ivs.size() <= 3 ? ivs.size() : 3;// 最多显示3张
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(int positoin, View convertView, ViewGroup parent) {
				// A fresh cell is inflated every time, ignoring convertView, and a new BitmapUtils
				// loads the image URL into it.
				View view = LayoutInflater.from(context).inflate(R.layout.item_gv, null);
				ImageView iv_item_gv = (ImageView) view.findViewById(R.id.iv_item_gv);
				iv_item_gv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.display(iv_item_gv, ivs.get(positoin));
				return view;
			}

		}

	}
}
