/*
 * Binds a list of Dynamic posts to rows of the item_dynamic layout: avatar, author, community,
 * relative publish time, text, praise count and state, comment count, and a grid of up to three
 * images. getView reads every value from datas at the row's position. Most tappable parts of a row
 * start CardDetailActivity with the same five extras; the avatar and name open
 * OthersInformationActivity, and the praise strip opens PraiseListActivity. Tapping the praise
 * icon flips the item's isPraised and praiseNumber at once and sends the new state through
 * DynamicManager.priaseAndCancel; the listener from praiseListener later overwrites the count or
 * reverses the flip, each time followed by notifyDataSetChanged so rows redraw from datas.
 */
package com.lm.robin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.utils.ViewHolder;
import com.bm.corelibs.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lm.robin.R;
import com.lm.robin.activity.circle.OthersInformationActivity;
import com.lm.robin.activity.dynamic.CardDetailActivity;
import com.lm.robin.activity.dynamic.PraiseListActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.Dynamic;
import com.lm.robin.logics.DynamicManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.util.CalendarUtil;
import com.lm.robin.util.DistanceUtil;
import com.lm.robin.util.NetUtils;
import com.lm.robin.views.NoScrollingBlankGridView;
import com.lm.robin.views.NoScrollingBlankGridView.OnTouchInvalidPositionListener;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends BaseAdapter {

	/**
	 * Used for inflating, Picasso, toasts and starting every activity the rows open.
	 */
	protected Context context;
	/**
	 * Public and held by reference, so the caller's list and this adapter share the same Dynamic
	 * objects; the praise handlers write into them directly.
	 */
	public List<Dynamic> datas;
	/**
	 * These view fields are reassigned on each getView call, so they only point at the views of
	 * the row bound most recently; click handlers read the list through the captured position
	 * instead.
	 */
	private LinearLayout ll_praise;
	private NoScrollingBlankGridView dynamic_gv;
	private LinearLayout dynamic_main;
	private CircleImageView iv_user;
	private TextView tv_user_name;
	private TextView tv_user_class;
	private TextView tv_dynamic_comment;
	private TextView tv_user_content;
	private TextView tv_dynamic_praisenum;
	private TextView tv_dynamic_alltext;

	/**
	 * Keeps the given list rather than copying it; later changes to it show once
	 * notifyDataSetChanged is called.
	 */
	public DynamicAdapter(Context context, List<Dynamic> datas) {

		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// Counts all posts; the list must not be null.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row position doubles as its id.
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old listeners and visibility, which is why each branch below
		// sets or clears them explicitly rather than only in one case.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dynamic, null);
		}
		iv_user = ViewHolder.get(convertView, R.id.iv_user);
		// Captured as final so the anonymous listeners can read the list at this position when
		// clicked, not when bound.
		final int mCurPosition = position;
		Log.e("ZGNLog", mCurPosition+" position:"+position);
		// Both branches load a 50dp square, center-cropped, oval avatar with the headicon
		// placeholder; an empty or null touxiangUrl loads headicon itself.
		if (!TextUtils.isEmpty(datas.get(mCurPosition).touxiangUrl)) {

			Picasso.with(context).load(datas.get(mCurPosition).touxiangUrl)
					.placeholder(R.drawable.headicon)
					.error(R.drawable.headicon)
					.resize(Tools.dip2px(context, 50), Tools.dip2px(context, 50)).centerCrop()
					.transform(new RoundedTransformationBuilder().oval(true).build())
					.into(iv_user);
		} else {
			Picasso.with(context).load(R.drawable.headicon)
					.placeholder(R.drawable.headicon)
					.error(R.drawable.headicon)
					.resize(Tools.dip2px(context, 50), Tools.dip2px(context, 50)).centerCrop()
					.transform(new RoundedTransformationBuilder().oval(true).build())
					.into(iv_user);
		}

		tv_dynamic_comment = ViewHolder.get(convertView, R.id.tv_dynamic_comment);
		dynamic_main = ViewHolder.get(convertView, R.id.dynamic_main);
		tv_user_name = ViewHolder.get(convertView, R.id.tv_user_name);
		tv_user_class = ViewHolder.get(convertView, R.id.tv_user_class);
		tv_dynamic_alltext = ViewHolder.get(convertView, R.id.tv_dynamic_alltext);
		// The comment label reads, for example, 3人评 for a discussNumber of 3, and is hidden at
		// zero or below.
		if(datas.get(position).discussNumber>0){
			tv_dynamic_comment.setVisibility(View.VISIBLE);
			tv_dynamic_comment.setText(datas.get(position).discussNumber+"人评");
		}
		else{
			tv_dynamic_comment.setVisibility(View.GONE);
		}
				
		tv_user_name.setText(datas.get(position).userName);// 设置用户名
		tv_user_class.setText(datas.get(position).communityName);// 设置班级名称
		// 是否为系统发贴/如果为系统发的则点击头像默认话题则没有点击效果
		if (datas.get(position).isAdminPublish == 1
				|| datas.get(position).tieziType == 3) {
			// Posts with isAdminPublish 1 or tieziType 3 get no avatar or name handlers; the class
			// label is only cleared here and gets no handler in the other branch either.
			iv_user.setClickable(false);
			iv_user.setOnClickListener(null);
			tv_user_name.setClickable(false);
			tv_user_name.setOnClickListener(null);
			tv_user_class.setClickable(false);
			tv_user_class.setOnClickListener(null);
		} else {
			// Avatar and name both open the author's profile, passing userId as a string.
			iv_user.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							OthersInformationActivity.class);
					intent.putExtra("userId", ""
							+ datas.get(mCurPosition).userId);
					context.startActivity(intent);
				}
			});
			tv_user_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							OthersInformationActivity.class);
					intent.putExtra("userId", ""
							+ datas.get(mCurPosition).userId);
					context.startActivity(intent);
				}
			});
		}

		TextView tv_user_time = ViewHolder.get(convertView,
				R.id.tv_user_time);
		// When CalendarUtil cannot parse publishTime, the row shows the error text instead of a
		// time.
		String time = null;
		try {
			time = CalendarUtil
					.calTimeDifference(datas.get(position).publishTime);
		} catch (ParseException e1) {
			time = "获取时间错误";
			e1.printStackTrace();
		}
		tv_user_time.setText(time);
		
		
		LinearLayout ll_dynamic = ViewHolder.get(convertView,
				R.id.ll_dynamic);
		// This handler and those on dynamic_main, the content text, the full-text link and the
		// image grid all open CardDetailActivity with tieziId, userId and communityId as strings
		// and tieziType and isAdminPublish as ints.
		ll_dynamic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						CardDetailActivity.class);
				intent.putExtra("tieziId", "" + datas.get(mCurPosition).tieziId);
				intent.putExtra("userId", "" + datas.get(mCurPosition).userId);
				intent.putExtra("communityId", ""+datas.get(mCurPosition).communityId);
				intent.putExtra("tieziType", datas.get(mCurPosition).tieziType);
				intent.putExtra("isAdminPublish", datas.get(mCurPosition).isAdminPublish);
				context.startActivity(intent);
			}
		});
		dynamic_main.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, CardDetailActivity.class);
				intent.putExtra("tieziId", "" + datas.get(mCurPosition).tieziId);
				intent.putExtra("userId", "" + datas.get(mCurPosition).userId);
				intent.putExtra("communityId", ""+datas.get(mCurPosition).communityId);
				intent.putExtra("tieziType", datas.get(mCurPosition).tieziType);
				intent.putExtra("isAdminPublish", datas.get(mCurPosition).isAdminPublish);
				context.startActivity(intent);
			}
		});

		tv_user_content = ViewHolder.get(convertView,
				R.id.tv_dynamic_content);
		tv_user_content.setText(datas.get(position).content);
		// The full-text link shows, with its own detail handler, only when DistanceUtil reports 4
		// or more for the content view after its text is set; otherwise it is hidden.
		if (DistanceUtil.calTextViewSpace(context,
				tv_user_content) >= 4) {
			tv_dynamic_alltext.setVisibility(View.VISIBLE);
			tv_dynamic_alltext.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							CardDetailActivity.class);
					intent.putExtra("tieziId", ""
							+ datas.get(mCurPosition).tieziId);
					intent.putExtra("userId", ""
							+ datas.get(mCurPosition).userId);
					intent.putExtra("communityId", ""+datas.get(mCurPosition).communityId);
					intent.putExtra("tieziType", datas.get(mCurPosition).tieziType);
					intent.putExtra("isAdminPublish", datas.get(mCurPosition).isAdminPublish);
					context.startActivity(intent);
				}
			});
		} else {
			tv_dynamic_alltext.setVisibility(View.GONE);
		}
		
		tv_user_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, CardDetailActivity.class);
				intent.putExtra("tieziId", "" + datas.get(mCurPosition).tieziId);
				intent.putExtra("userId", "" + datas.get(mCurPosition).userId);
				intent.putExtra("communityId", ""+datas.get(mCurPosition).communityId);
				intent.putExtra("tieziType", datas.get(mCurPosition).tieziType);
				intent.putExtra("isAdminPublish", datas.get(mCurPosition).isAdminPublish);
				context.startActivity(intent);
			}
		});
		
		dynamic_gv = ViewHolder.get(convertView,
				R.id.gv_dynamic_noblank);
		// A transparent selector keeps grid cells from drawing a highlight when pressed.
		dynamic_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ll_praise = ViewHolder.get(convertView, R.id.ll_praise);
		final ImageView iv_praise = ViewHolder.get(convertView,
				R.id.iv_praise);
		// isPraised 1 shows the praised icon; any other value shows the unpraised one.
		if (datas.get(position).isPraised == 1) {// 是否点赞过/是
			Picasso.with(context).load(R.drawable.prise_ok)
					.into(iv_praise);
		} else {//否
			Picasso.with(context).load(R.drawable.prise_cancel)
			.into(iv_praise);
		}
		// The network check happens at bind time; when offline, the icon is made unclickable and a
		// toast is shown for each row bound while offline.
		if (NetUtils.isConnected(context)) {
			iv_praise.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Local state flips before the request. From praised, the count drops by one
					// unless it is already zero, and isPraised becomes -1; otherwise the count
					// rises by one and isPraised becomes 1. For example, praised with a count of 5
					// gives -1 and 4.
					if (datas.get(mCurPosition).isPraised == 1) {
						if (datas.get(mCurPosition).praiseNumber > 0) {
							datas.get(mCurPosition).praiseNumber--;
						}
						iv_praise.setImageResource(R.drawable.prise_cancel);
						datas.get(mCurPosition).isPraised = -1;
						// Redraws rows so the count label and praise strip follow the new count;
						// the icon was already set directly above.
						notifyDataSetChanged();
					} else {
						datas.get(mCurPosition).praiseNumber++;
						iv_praise.setImageResource(R.drawable.prise_ok);
						datas.get(mCurPosition).isPraised = 1;
						notifyDataSetChanged();
					}
					// An empty uid from getUid falls back to the SMS login uid; getUid must not
					// return null here.
					String uid = LoginManager.getInstance(context).getUid();
					if (uid.isEmpty()) {
						uid = LoginManager.getInstance(context)
								.getSmsResultUid();
					}
					long tieziId = datas.get(mCurPosition).tieziId;
					// The new isPraised, 1 or -1, is sent as the action, with uid and tieziId as
					// strings. The listener is bound to this Dynamic object rather than to the
					// position, so it updates the same post even if rows shift before the reply.
					dynamicManager.priaseAndCancel(
							datas.get(mCurPosition).isPraised + "", uid + "", tieziId
									+ "", praiseListener(datas.get(mCurPosition)));
					notifyDataSetChanged();
				}
			});
		} else {
			iv_praise.setClickable(false);
			ToastMgr.show("您的手机当前没有连网！");
		}

		// The praise strip is hidden only when the count is exactly zero.
		if (datas.get(position).praiseNumber == 0) {
			ll_praise.setVisibility(View.GONE);
		} else {
			ll_praise.setVisibility(View.VISIBLE);
		}

		tv_dynamic_praisenum = ViewHolder.get(convertView,
				R.id.tv_dynamic_praisenum);
		tv_dynamic_praisenum
				.setText(datas.get(position).praiseNumber + "");
		// 是否为系统发贴/如果为系统发的则点赞头像没有点击效果
		if (datas.get(position).isAdminPublish == 1
				|| datas.get(position).tieziType == 3) {
			// System posts, by the same rule as the author handlers, get no praise-list handler.
			ll_praise.setOnClickListener(null);
		} else {
			ll_praise.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,
							PraiseListActivity.class);
					// The praise list always receives tieziType "0", whatever the post's own type.
					intent.putExtra("tieziType", "0");
					intent.putExtra("tieziId", "" + datas.get(mCurPosition).tieziId);
					intent.putExtra("userId", "" + datas.get(mCurPosition).userId);
					context.startActivity(intent);
				}
			});
		}

		// Only image paths longer than five characters are kept, in slot order img1 to img9; null
		// or shorter ones are skipped. For example, with only img1, img4 and img7 set, the list
		// has those three in that order.
		List<String> ivs = new ArrayList<String>();
		if (datas.get(position).img1 != null
				&& datas.get(position).img1.length() > 5) {
			ivs.add(datas.get(position).img1);
		}
		if (datas.get(position).img2 != null
				&& datas.get(position).img2.length() > 5) {
			ivs.add(datas.get(position).img2);
		}
		if (datas.get(position).img3 != null
				&& datas.get(position).img3.length() > 5) {
			ivs.add(datas.get(position).img3);
		}
		if (datas.get(position).img4 != null
				&& datas.get(position).img4.length() > 5) {
			ivs.add(datas.get(position).img4);
		}
		if (datas.get(position).img5 != null
				&& datas.get(position).img5.length() > 5) {
			ivs.add(datas.get(position).img5);
		}
		if (datas.get(position).img6 != null
				&& datas.get(position).img6.length() > 5) {
			ivs.add(datas.get(position).img6);
		}
		if (datas.get(position).img7 != null
				&& datas.get(position).img7.length() > 5) {
			ivs.add(datas.get(position).img7);
		}
		if (datas.get(position).img8 != null
				&& datas.get(position).img8.length() > 5) {
			ivs.add(datas.get(position).img8);
		}
		if (datas.get(position).img9 != null
				&& datas.get(position).img9.length() > 5) {
			ivs.add(datas.get(position).img9);
		}
		// Read at bind time; the grid handlers use these copies, while communityId, tieziType and
		// isAdminPublish are read from the list when tapped.
		final long tieziId = datas.get(position).tieziId;
		final long userId = datas.get(position).userId;
		MyGvAdapter adapter = new MyGvAdapter(ivs);
		dynamic_gv.setAdapter(adapter);
		// 点击图片网格的空白处也进入帖子详情
		dynamic_gv.setOnTouchInvalidPositionListener(new OnTouchInvalidPositionListener() {

			@Override
			public boolean onTouchInvalidPosition(int motionPosition) {
				Intent intent = new Intent(context, CardDetailActivity.class);
				intent.putExtra("tieziId", "" + tieziId);
				intent.putExtra("userId", "" + userId);
				intent.putExtra("communityId", ""+datas.get(mCurPosition).communityId);
				intent.putExtra("tieziType", datas.get(mCurPosition).tieziType);
				intent.putExtra("isAdminPublish", datas.get(mCurPosition).isAdminPublish);
				context.startActivity(intent);
				return false;
			}
		});
		// Tapping any image opens the post detail rather than the image itself; the clicked cell
		// position is not used.
		dynamic_gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(context, CardDetailActivity.class);
				intent.putExtra("tieziId", "" + tieziId);
				intent.putExtra("userId", "" + userId);
				intent.putExtra("communityId", ""+datas.get(mCurPosition).communityId);
				intent.putExtra("tieziType", datas.get(mCurPosition).tieziType);
				intent.putExtra("isAdminPublish", datas.get(mCurPosition).isAdminPublish);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Shared by the praise clicks of every row.
	 */
	DynamicManager dynamicManager = new DynamicManager(context);
	/** 点赞的回应，写回被点的那一条（getView按它显示赞数） */
	BaseLogic.NListener<BaseData> praiseListener(final Dynamic item) {
		return new BaseLogic.NListener<BaseData>() {

			@Override
			public void onResponse(BaseData t) {
				// Status 1 with a NewPrariseNumber replaces the local count with the server's;
				// status 1 without one keeps the local count; any other status only shows t.msg
				// and leaves the local toggle as it is.
				if (t.status == 1) {
					if (t.data.NewPrariseNumber != null) {
						item.praiseNumber = t.data.NewPrariseNumber.praiseNumber;
						notifyDataSetChanged();
					}
				} else {
					Toast.makeText(context, t.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onErrResponse(VolleyError arg0) {
				// 没有点成：还原
				item.isPraised = item.isPraised == 1 ? -1 : 1;
				// Reverses the click: isPraised flips back, and the count moves one step toward
				// the restored state. For example, a click from praised 5 gave -1 and 4, and the
				// error restores 1 and 5.
				item.praiseNumber += item.isPraised == 1 ? 1 : -1;
				notifyDataSetChanged();
				Toast.makeText(context, VolleyErrorHelper.getMessage(arg0, context), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAllPageLoaded(int arg0, int arg1) {
			}

		};
	}

	/**
	 * Feeds the image grid of one row; a new instance is built on every getView with that row's
	 * kept paths.
	 */
	private class MyGvAdapter extends BaseAdapter {
		private List<String> ivs;

		public MyGvAdapter(List<String> ivs) {
			this.ivs = ivs;
		}

		@Override
		public int getCount() {
			// Caps the grid at three cells, so a post with five kept images shows only the first
			// three.
			return ivs.size() <= 3 ? ivs.size() : 3;
		}

		@Override
		public Object getItem(int arg0) {
			// The grid's item click handler does not use the item, so none is returned.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int positoin, View convertView, ViewGroup parent) {
			// Each cell is inflated anew without reusing convertView, and a new BitmapUtils loads
			// the path into a center-cropped image.
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_gv, null);
			ImageView iv_item_gv = (ImageView) view.findViewById(R.id.iv_item_gv);
			iv_item_gv.setScaleType(ScaleType.CENTER_CROP);

			if (ivs.get(positoin) != null && ivs.get(positoin).length() > 0) {
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.display(iv_item_gv, ivs.get(positoin));
			}
			return view;
		}

	}

}
