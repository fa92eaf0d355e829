/*
 * Renders a community's member list grouped by role, with a role header on the first row bound for
 * each role, a round avatar, a name, a creator tag, a phone button and a delete button.
 * keyIndexMap, which getView fills as rows are bound, decides which row carries a header, and each
 * call also overwrites the shared roleType field. setDelete turns edit mode on or off, and
 * refreshAdmin sets the flag that shows phone buttons; both redraw the list. A delete tap calls
 * CircleManager.deleteMemember, and on success deleteMememberListener leaves edit mode and posts
 * MsgEvent(-2, null) on EventBus.
 */
package com.lm.robin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.views.CircleImageView;
import com.lm.robin.R;
import com.lm.robin.activity.circle.OthersInformationActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.MsgEvent;
import com.lm.robin.bean.Result;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.views.CustomDialog;
import com.lm.robin.views.LoadingDialog;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class CircleMememberAdapter extends BaseAdapter {
	private Context context;
	private List<Result> result;
	public boolean isDelete;

	private LoadingDialog loadingDialog;

	private CircleManager circleManager = new CircleManager();
	/**
	 * Starts at -1 and is overwritten by each getView call with that row's userRole, so
	 * getRoleType returns the role of the most recently bound row.
	 */
	private int roleType = -1;
	private String communityId;
	private String communityType;
	/**
	 * Indexed by userRole, which must be 0 to 3 or the lookups below go out of bounds. Index 3 is
	 * the title compared against to detect admin rows.
	 */
	String[] roleTitle = { "老师 ", "学生", "家长", "管理员" };
	private CustomDialog customDialog;

	public int getRoleType() {
		return roleType;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

	private SparseIntArray mMark = new SparseIntArray();

	public CircleMememberAdapter(Context context, List<Result> result, LoadingDialog loadingDialog,
			String communityType, String communityId) {
		this.context = context;
		this.result = result;
		this.loadingDialog = loadingDialog;
		this.communityType = communityType;
		this.communityId = communityId;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return result == null ? 0 : result.size();
	}

	@Override
	public Object getItem(int position) {
		return result.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 是否处于编辑状态
	 */
	public void setDelete(boolean delete) {
		isDelete = delete;
		notifyDataSetChanged();
	}

	/**
	 * Set through refreshAdmin; when it is 1, every row shows the phone button.
	 */
	private int flag;

	public void refreshAdmin(int flag) {
		this.flag = flag;
		notifyDataSetChanged();
	}

	/**
	 * Maps each userRole to the first position bound for it. Entries are only added, so the header
	 * stays at the position recorded first.
	 */
	Map<Integer, Integer> keyIndexMap = new HashMap<Integer, Integer>();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled plain TextView is not reused; a full row is inflated and given a new holder
		// instead.
		if (convertView == null || convertView instanceof TextView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_emember, null);
			holder = new ViewHolder();
			holder.tv_memeber_roleName = (TextView) convertView.findViewById(R.id.tv_memeber_roleName);
			holder.iv_memeber_delete = (TextView) convertView.findViewById(R.id.iv_memeber_delete);
			holder.iv_memeber_user = (CircleImageView) convertView.findViewById(R.id.iv_memeber_user);
			holder.tv_memeber_name = (TextView) convertView.findViewById(R.id.tv_memeber_name);
			holder.iv_memeber_phone = (TextView) convertView.findViewById(R.id.iv_memeber_phone);
			holder.ll_roleTitle = (LinearLayout) convertView.findViewById(R.id.ll_roleTitle);
			holder.tv_memeber_isCreator = (TextView) convertView.findViewById(R.id.tv_memeber_isCreator);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A header shows when the role has no recorded position or when this row is the recorded
		// one. For roles [0, 0, 1] bound in order, row 0 records 0→0 and shows a header, row 1
		// finds 0→0 and hides it, and row 2 records 1→2 and shows it.
		if (!keyIndexMap.containsKey(result.get(position).userRole)
				|| (keyIndexMap.containsKey(result.get(position).userRole)
						&& (keyIndexMap.get(result.get(position).userRole) == position))) {
			keyIndexMap.put(result.get(position).userRole, position);
			holder.tv_memeber_roleName.setText(roleTitle[result.get(position).userRole]);
			holder.tv_memeber_roleName.setClickable(false);
			holder.ll_roleTitle.setVisibility(View.VISIBLE);
		} else {

			holder.ll_roleTitle.setVisibility(View.GONE);

		}
		roleType = result.get(position).userRole;
		// A single-member list always shows the header, whatever the map holds.
		if (result != null && result.size() == 1) {
			holder.ll_roleTitle.setVisibility(View.VISIBLE);
			holder.tv_memeber_roleName.setText(roleTitle[result.get(position).userRole]);
			holder.tv_memeber_roleName.setClickable(false);
		}

		// A non-empty URL is loaded with the default avatar as placeholder and error image;
		// otherwise the default avatar itself is loaded. Both are resized to 50dp square,
		// center-cropped and made oval.
		if (!TextUtils.isEmpty(result.get(position).touxiang_Url)) {
			Picasso.with(context).load(result.get(position).touxiang_Url).placeholder(R.drawable.headicon)
					.error(R.drawable.headicon).resize(Tools.dip2px(context, 50), Tools.dip2px(context, 50))
					.centerCrop().transform(new RoundedTransformationBuilder().oval(true).build())
					.into(holder.iv_memeber_user);

		} else {
			Picasso.with(context).load(R.drawable.headicon).placeholder(R.drawable.headicon)
					.error(R.drawable.headicon).resize(Tools.dip2px(context, 50), Tools.dip2px(context, 50))
					.centerCrop().transform(new RoundedTransformationBuilder().oval(true).build())
					.into(holder.iv_memeber_user);
		}
		// Avatar taps on admin rows do nothing. Other avatars, and every name, open
		// OthersInformationActivity with the member id as a string extra.
		if ("管理员".equals(roleTitle[roleType])) {
			holder.iv_memeber_user.setOnClickListener(null);
		} else {
			holder.iv_memeber_user.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, OthersInformationActivity.class);
					intent.putExtra("userId", result.get(position).id + "");
					context.startActivity(intent);
				}
			});
		}

		holder.tv_memeber_name.setText(result.get(position).userName);

		holder.tv_memeber_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OthersInformationActivity.class);
				intent.putExtra("userId", result.get(position).id + "");
				context.startActivity(intent);

			}
		});

		// isCreator 1 always shows the tag. Otherwise a type "0" community tags role 0 rows and a
		// type "1" community tags role 2 rows; for any other type the tag keeps the visibility of
		// the recycled view.
		if (result.get(position).isCreator == 1) {
			holder.tv_memeber_isCreator.setVisibility(View.VISIBLE);
		} else {
			if (communityType.equals("0")) {
				if (result.get(position).userRole == 0) {
					holder.tv_memeber_isCreator.setVisibility(View.VISIBLE);
				} else {
					holder.tv_memeber_isCreator.setVisibility(View.GONE);
				}
			} else if (communityType.equals("1")) {
				if (result.get(position).userRole == 2) {
					holder.tv_memeber_isCreator.setVisibility(View.VISIBLE);
				} else {
					holder.tv_memeber_isCreator.setVisibility(View.GONE);
				}
			}

		}

		if (flag == 1) {
			holder.iv_memeber_phone.setVisibility(View.VISIBLE);
		} else {
			holder.iv_memeber_phone.setVisibility(View.GONE);
		}

		// The delete button appears only in edit mode and never on the creator's row. Type "0"
		// allows deleting roles 1 and 2, and type "1" only role 1. For example, a role 2 row in a
		// type "1" community stays hidden.
		if (communityType.equals("0")) {
			if ("学生".equals(roleTitle[roleType]) || "家长".equals(roleTitle[roleType])) {
				if (isDelete) {
					if (result.get(position).isCreator == 1) {
						holder.iv_memeber_delete.setVisibility(View.GONE);
					} else {
						holder.iv_memeber_delete.setVisibility(View.VISIBLE);
						holder.iv_memeber_delete.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								circleManager.deleteMemember("" + result.get(position).id, communityId,
										deleteMememberListener);

							}
						});
					}

				} else {
					holder.iv_memeber_delete.setVisibility(View.GONE);
				}
			} else {
				holder.iv_memeber_delete.setVisibility(View.GONE);
			}
		} else if (communityType.equals("1")) {
			if ("学生".equals(roleTitle[roleType])) {
				if (isDelete) {
					if (result.get(position).isCreator == 1) {
						holder.iv_memeber_delete.setVisibility(View.GONE);
					} else {
						holder.iv_memeber_delete.setVisibility(View.VISIBLE);
						holder.iv_memeber_delete.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								circleManager.deleteMemember("" + result.get(position).id, communityId,
										deleteMememberListener);

							}
						});
					}

				} else {
					holder.iv_memeber_delete.setVisibility(View.GONE);
				}
			} else {
				holder.iv_memeber_delete.setVisibility(View.GONE);
			}
		}

		// Tapping asks for confirmation before starting an ACTION_CALL to the member's phone; that
		// intent needs the CALL_PHONE permission.
		holder.iv_memeber_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// customDialog is replaced on each tap, so both inner listeners dismiss the dialog
				// opened by the latest tap.
				customDialog = new CustomDialog(context);
				customDialog.show();
				customDialog.justShowMsg("您确认要呼叫" + result.get(position).userName + "吗？", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + result.get(position).phone));
						context.startActivity(intent);
						customDialog.dismiss();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

			}
		});

		return convertView;
	}

	/**
	 * 删除成员的监听
	 */
	BaseLogic.NListener<BaseData> deleteMememberListener = new BaseLogic.NListener<BaseData>() {

		// On success this leaves edit mode, which also redraws the list, and posts MsgEvent(-2,
		// null) so that subscribers can react. Failures show the server's msg.
		@Override
		public void onResponse(BaseData data) {
			loadingDialog.dismiss();
			if (data.status == 1) {
				ToastMgr.show("删除成功");
				setDelete(false);
				EventBus.getDefault().post(new MsgEvent(-2, null));
			} else {
				ToastMgr.show(data.msg);
			}
		}

		// Network errors only close the dialog, with no message to the user.
		@Override
		public void onErrResponse(VolleyError error) {
			loadingDialog.dismiss();
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {
			loadingDialog.dismiss();

		}
	};

	private static class ViewHolder {
		TextView tv_memeber_roleName;
		TextView iv_memeber_delete;
		CircleImageView iv_memeber_user;
		TextView tv_memeber_name;
		TextView iv_memeber_phone;
		LinearLayout ll_roleTitle;
		TextView tv_memeber_isCreator;
	}
}
