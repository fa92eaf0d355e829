/*
 * A drop-down menu anchored under a TextView, listing the toString of each data item in a ListView
 * inside a PopupWindow. Each constructor stores the context, the anchor and an optional list and
 * selection, then builds the window and list. Picking a row updates the selection, writes the
 * item's text into the anchor, notifies the listener with the position and item, and closes the
 * window. The data list field is shared with the inner adapter, so setData and setSelectedItem
 * refresh the adapter after changing it.
 */
package com.lm.robin.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.utils.ViewHolder;
import com.lm.robin.R;

import java.util.ArrayList;
import java.util.List;

public class PopMenu implements AdapterView.OnItemClickListener {
	private TextView parent;

	private Context context;
	private PopupWindow menu;
	private ListView listView;
	private List data = new ArrayList();
	private MenuAdapter adapter;
	private OnMenuItemClickedListener listener;
	/**
	 * -1 means nothing is selected; a selection passed to a constructor is stored without writing
	 * text into the anchor, and only setSelectedItem does that.
	 */
	private int selectedItem = -1;
	private LinearLayout ll_parent;

	public PopMenu(Context context, TextView parent) {
		this.context = context;
		this.parent = parent;
		init();
	}

	public PopMenu(Context context, TextView parent, int selectedItem) {
		this.context = context;
		this.parent = parent;
		this.selectedItem = selectedItem;
		init();
	}

	public PopMenu(Context context, TextView parent, List datas) {
		this.context = context;
		this.parent = parent;
		this.data = datas;
		init();
	}

	public PopMenu(Context context, TextView parent, List datas, int selectedItem) {
		this.context = context;
		this.parent = parent;
		this.data = datas;
		this.selectedItem = selectedItem;
		init();
	}

	public void setOnMenuItemClickedListener(OnMenuItemClickedListener l) {
		listener = l;
	}

	public List getData() {
		return data;
	}

	public void setData(List data) {
		this.data = data;
		adapter.notifyDataSetChanged();
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
		adapter.notifyDataSetChanged();
		// selectedItem must be a valid index into data; -1 or an index past the end makes List.get
		// throw.
		parent.setText(data.get(selectedItem).toString());
	}

	private void init() {
		initMenu();
	}

	@SuppressLint("InflateParams")
	private void initMenu() {
		View view = LayoutInflater.from(context).inflate(R.layout.menu_search, null);

		// The width wraps the content, and the height is fixed at 200 dp converted to pixels.
		menu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, Tools.dip2px(context, 200));
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		// Setting a background drawable lets touches outside the window dismiss it together with
		// the outside-touchable flag.
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.update();

		initList(view);
	}

	private void initList(View view) {
		ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);
		// The anchor's width is read only once, here; it is 0 if the anchor has not been laid out
		// yet.
		int width = parent.getWidth();
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_parent.getLayoutParams();
		layoutParams.width = width;
		ll_parent.setLayoutParams(layoutParams);

		listView = (ListView) view.findViewById(R.id.lv_menu);
		adapter = new MenuAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The selection and the anchor text are updated before the listener runs, so the listener
		// already sees the new state.
		setSelectedItem(position);
		if (listener != null) {
			listener.onMenuItemClicked(position, data.get(position));
		}
		menu.dismiss();
	}

	public void show() {
		// Guarding on isShowing keeps a repeated call from showing the window a second time.
		if (!menu.isShowing()) {
			menu.showAsDropDown(parent);
		}
	}

	public void dismiss() {
		if (menu.isShowing()) {
			menu.dismiss();
		}
	}

	/**
	 * The adapter reads the outer data field on each call, so a list replaced through setData
	 * shows up once notifyDataSetChanged runs.
	 */
	class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and a new one is inflated only when none is passed in.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_search_menu, null);
			}
			TextView text = ViewHolder.get(convertView, R.id.tv_item_menu);
			text.setText(data.get(position).toString());
			// Every row gets the same color, since selectedItem is not read here.
			text.setTextColor(context.getResources().getColor(R.color.main_text));
			return convertView;
		}
	}

	public interface OnMenuItemClickedListener {
		public void onMenuItemClicked(int position, Object item);
	}
}
