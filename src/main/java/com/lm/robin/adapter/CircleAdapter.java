/*
 * Lists communities, showing each one's name and member count, plus a marker when the community's
 * creator id matches the Uid passed to the constructor.
 */
package com.lm.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.corelibs.utils.ViewHolder;
import com.lm.robin.R;
import com.lm.robin.bean.CommunityList;

import java.util.List;

public class CircleAdapter extends BaseAdapter {
	public Context context;

	private List<CommunityList> datas;

	public String Uid;

	public CircleAdapter(Context context, List<CommunityList> list, String uid) {
		this.context = context;
		this.datas = list;
		Uid = uid;
	}

	@Override
	public int getCount() {
		// datas must not be null, because its size is the row count.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_list, null);
		}

		TextView tv_class_name = ViewHolder.get(convertView, R.id.class_name);
		tv_class_name.setText(datas.get(position).communityName);

		TextView iv_circle_myself = ViewHolder.get(convertView, R.id.iv_circle_myself);
		// comCreateUserId is turned into a string so it can be compared with Uid. An id of 42
		// becomes "42" and shows the marker only when Uid is "42"; a null Uid never matches.
		String circleUid = "" + datas.get(position).comCreateUserId;
		if (circleUid.equals(Uid)) {
			iv_circle_myself.setVisibility(View.VISIBLE);
		} else {
			iv_circle_myself.setVisibility(View.GONE);
		}

		TextView tv_class_num = ViewHolder.get(convertView, R.id.class_num);
		// The count is followed by a fixed suffix, so 15 displays as "15人".
		tv_class_num.setText(datas.get(position).comUserNumber + "人");

		return convertView;
	}
}
