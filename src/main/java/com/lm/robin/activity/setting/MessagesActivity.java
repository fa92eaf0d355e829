/*
 * Shows the user's messages as a paged pull-to-refresh swipe list. init and pull-down both ask for
 * page "0" with size "20". Pull-up increments pageNo and requests that page only while it stays
 * below totalPageCount; otherwise it calls onAllPageLoaded directly to switch off load-more. The
 * shared mineListListener rebuilds the adapter for a first page, appends later pages, and records
 * the page count. Tapping a row opens InformDetailActivity for that letter's post and user.
 */
package com.lm.robin.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.utils.ViewHolder;
import com.bm.corelibs.views.LoadingSwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.activity.circle.InformDetailActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.Letters;
import com.lm.robin.bean.Messages;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.logics.MineManager;
import com.lm.robin.util.CalendarUtil;
import com.lm.robin.views.NavigationBar;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.List;

/**
 * 私信
 */
public class MessagesActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>,
        AdapterView.OnItemClickListener {
    private NavigationBar bar;
    private MineManager mineManager = new MineManager();
    /**
     * Zero-based index of the page last asked for. It is reset to 0 when a first page arrives and
     * incremented on every pull-up, even when no request follows.
     */
    private int pageNo;
    /**
     * Taken from data.page.pageCount of the latest response that carries page info. It stays 0
     * until then, so an early pull-up goes straight to onAllPageLoaded.
     */
    private int totalPageCount;
    private String userId;
    private Messages messages;
    private LoadingSwipeMenuListView lv_message;
    private MessageAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        bar = (NavigationBar) findViewById(R.id.navi);
        // The navigation bar is configured here in findViews rather than in init.
        bar.setOnBackListener(null);
        bar.setTitle(R.string.message_title);
        lv_message = (LoadingSwipeMenuListView) findViewById(R.id.lv_message);
    }

    @Override
    public void init() {
        userId = LoginManager.getInstance(mActivity).getUid();
        loadingDialog.show();
        // The loading dialog shown above is dismissed by whichever mineListListener callback runs.
        mineManager.getMinePlushMessage(userId, "0", "20", mineListListener);
    }

    /**
     * Posted through mHandler after each response or error so that both the load-more footer and
     * the pull-down header stop spinning.
     */
    private Runnable refreshCompleted = new Runnable() {

        @Override
        public void run() {
            lv_message.OnLoadingFinished();
            lv_message.onRefreshComplete();// 停止刷新
        }
    };

    @Override
    public void addListeners() {
        lv_message.setOnRefreshListener(this);
        lv_message.setOnItemClickListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        mineManager.getMinePlushMessage(userId, "0", "20", mineListListener);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        // Trace with totalPageCount 3: the first two pulls move pageNo to 1 and 2 and send
        // requests. The third makes it 3, which is not below 3, so loading is disabled instead.
        pageNo++;
        if (pageNo < totalPageCount) {
            mineManager.getMinePlushMessage(userId, pageNo + "", "20", mineListListener);
        } else {
            mineListListener.onAllPageLoaded(pageNo, totalPageCount);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's Letters item is taken from the adapter, and its tieziId and userId are passed
        // on as string extras.
        Letters letter = (Letters) parent.getAdapter().getItem(position);
        String tieziid = letter.tieziId + "";
        Intent intent = new Intent(mActivity, InformDetailActivity.class);
        intent.putExtra("userId", letter.userId + "");
        intent.putExtra("tieziId", tieziid);
        startActivity(intent);
    }

    BaseLogic.NListener<BaseData> mineListListener = new BaseLogic.NListener<BaseData>() {
        @Override
        public void onResponse(BaseData data) {
            loadingDialog.dismiss();
            // This is posted before the status check, so the refresh indicators stop even when the
            // status is not 1.
            mHandler.post(refreshCompleted);

            if (data.status == 1) {
                // A response counts as a first page when it has no page info or its pageNo is 0.
                // Loading is re-enabled because onAllPageLoaded may have disabled it, and a fresh
                // adapter replaces the old list.
                if (data.data != null && (data.page == null || data.page.pageNo == 0)) { // 第一页：重新加载
                    pageNo = 0;
                    lv_message.enableLoading();
                    messageAdapter = new MessageAdapter(mActivity, data.data.Letters);
                    lv_message.setAdapter(messageAdapter);
                    lv_message.enablePullDownToRefresh();
                } else if (data.data != null) { // 之后的页加在列表后面
                    // Later pages are appended to the existing adapter's list, which requires that
                    // an earlier first-page response already created messageAdapter.
                    messageAdapter.datas.addAll(data.data.Letters);
                    messageAdapter.notifyDataSetChanged();
                }

                if (data.page != null) {
                    // The page count is updated only when the response includes page info;
                    // otherwise the previous value is kept.
                    totalPageCount = data.page.pageCount;
                }
            } else {
                Toast.makeText(mActivity, data.msg, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onErrResponse(VolleyError error) {
            loadingDialog.dismiss();
            mHandler.post(refreshCompleted);
            // Errors here show the raw VolleyError text, not the VolleyErrorHelper message used
            // elsewhere.
            Toast.makeText(mActivity, error.toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAllPageLoaded(int nowPage, int totalPage) {
            loadingDialog.dismiss();
            // Load-more stays off until the next first-page response calls enableLoading again.
            lv_message.disableLoading();
        }
    };

    /**
     * Keeps the list it was given in the public datas field, so mineListListener can append later
     * pages to it.
     */
    private class MessageAdapter extends BaseAdapter implements View.OnClickListener {
        protected Context context;
        public List<Letters> datas;

        public MessageAdapter(Context context, List<Letters> datas) {
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // item_message is inflated only when no recycled row view is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_message,
                        null);
            }
            ImageView iv_img = ViewHolder.get(convertView, R.id.iv_img);
            TextView tv_content = ViewHolder.get(convertView, R.id.tv_title);
            TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
            LinearLayout ll_mine_message = ViewHolder.get(convertView, R.id.ll_mine_message);
            // Every row shows the same fixed message_new text; only the time and the image differ
            // between rows.
            tv_content.setText(R.string.message_new);

            String timeStr = "";

            try {
                // The time label is the text CalendarUtil.calTimeDifference returns for
                // publishTime; a ParseException replaces it with a fixed error string.
                timeStr = CalendarUtil.calTimeDifference(datas.get(position).publishTime);
            } catch (ParseException e) {
                timeStr = "获取时间错误";
                e.printStackTrace();
            }

            tv_time.setText(timeStr);
            // img1 is loaded with headicon as both placeholder and error image, resized to 50dp
            // square and center-cropped.
            Picasso.with(context).load(datas.get(position).img1).placeholder(R.drawable.headicon)
                    .error(R.drawable.headicon).resize(Tools.dip2px(context, 50), Tools.dip2px(context, 50))
                    .centerCrop().into(iv_img);
            return convertView;
        }

        @Override
        public void onClick(View v) {
        }
    }
}
