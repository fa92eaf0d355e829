/*
 * Shows one community's post feed in three tabs (all posts, notices, scores), each backed by its
 * own list that is filled page by page through CircleManager and a matching listener. init first
 * fills the header from values cached by ClassManager, works out communityId, then sends the
 * manager check and the first page of the "all" tab. Each successful list response updates the
 * header and SharedPreferences and appends items, and a single CommonAdapter reads mType to decide
 * which list to draw. Pull-down clears and reloads the current tab and pull-up fetches its next
 * page. Praise and confirm taps change the item in memory before sending the request, while
 * child-activity results and EventBus events reload the visible tab.
 */
package com.lm.robin.activity.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.utils.ViewHolder;
import com.bm.corelibs.views.AutoLoadingListView;
import com.bm.corelibs.views.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.activity.dynamic.CardDetailActivity;
import com.lm.robin.activity.dynamic.PraiseListActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.MsgEvent;
import com.lm.robin.bean.TieziList;
import com.lm.robin.logics.CircleManager;
import com.lm.robin.logics.ClassManager;
import com.lm.robin.logics.DynamicManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.util.CalendarUtil;
import com.lm.robin.util.DistanceUtil;
import com.lm.robin.util.NetUtils;
import com.lm.robin.views.CustomDialog;
import com.lm.robin.views.NavigationBar;
import com.lm.robin.views.NoScrollingBlankGridView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级
 *
 */
public class ClassActivity extends BaseActivity implements OnClickListener, OnRefreshListener2<ListView> {

    /**
     * One instance serves the manager check in init, every praise or confirm request from the
     * adapter, and the automatic confirmation sent after a notice is published.
     */
    DynamicManager dynamicManager = new DynamicManager(mActivity);
    private static final String TAG = "ClassActivity";
    private NavigationBar bar;
    /**
     * Segments of the tab switcher, mapped in onClick to Type.ALL, NOTICE and SCORE, and
     * recoloured by setCurrentSelected.
     */
    private RelativeLayout rl_category_1, rl_category_2, rl_category_3;
    private TextView tv_all, tv_notice, tv_score;
    private AutoLoadingListView lsv_circle_class;
    /**
     * These belong to the list header inflated in findViews, not to the activity layout, so they
     * exist only after findViews has run.
     */
    private TextView class_memeber, class_name; // 班级成员, 班级名字
    private String uid;
    /**
     * Rebuilt on every tap of the navigation bar's right button; the popup item cases in onClick
     * dismiss it, so they can only run after initPopupWindow has created it.
     */
    private PopupWindow popupWindow;
    private TextView tv_post, tv_sendNotice, tv_invite_code, tv_exit;
    private SharedPreferencesUtil sp;
    private CustomDialog customDialog;
    /**
     * One adapter for all three tabs; it never holds data itself and re-reads mType and the
     * matching list on every call.
     */
    private CommonAdapter commonAdapter; //综合条目适配器
    /**
     * Reassigned to the current row's button on every getView call, so outside a bind it refers to
     * whichever row was bound last.
     */
    private Button btn_notice_confirm;// 通知条目确认按钮
    /**
     * Also reassigned per row in getView; the three bind methods write the count text through this
     * field, so it must be set before they run.
     */
    private TextView tv_praise_number; // 赞的个数
    /**
     * Rows of the "all" tab; listeners only append, and refreshAll is the only place that empties
     * it, so a first-page load must go through refreshAll to avoid duplicates.
     */
    private List<TieziList> mAll = new ArrayList<TieziList>();
    /**
     * Notice rows, appended by classNoticeListener and emptied by refreshNotice.
     */
    private List<TieziList> mNotice = new ArrayList<TieziList>();
    /**
     * Score rows, appended by classScoreListener and emptied by refreshScore.
     */
    private List<TieziList> mScore = new ArrayList<TieziList>();
    /**
     * Which of the three tabs is showing; each value pairs with the type code "0", "1" or "2" sent
     * to circleManager.
     */
    public enum Type {
        ALL, NOTICE, SCORE
    }
    /**
     * Current tab; getCount, getItem, getView, onPullUpToRefresh and refreshWhat all branch on it,
     * so it must change before the matching refresh runs.
     */
    private Type mType = Type.ALL;
    /**
     * Request code for ReleaseNoticeActivity; onActivityResult handles it apart from every other
     * request code.
     */
    private static final int PUBLISH_NOTICE = 10; // 发布通知
    private CircleManager circleManager;

    /**
     * Ends both the pull-to-refresh header and the auto-loading footer; the list listeners post it
     * through mHandler instead of calling it directly.
     */
    private Runnable refreshCompleted = new Runnable() {

        @Override
        public void run() {
            lsv_circle_class.onRefreshComplete();
            lsv_circle_class.OnLoadingFinished();
        }
    };

    /**
     * communityId starts from ClassManager or the intent in init and is replaced by the id in
     * every successful list response; title stays the value read in init and is used in the exit
     * dialog.
     */
    private String title, communityId, communityName, communityType; // 班名, 班级ID,班级名称，班级类型
    private LoginManager loginManager;

    /**
     * Response to exitCircle; both the loading dialog and the confirmation dialog are closed on
     * success, failure and network error alike.
     */
    BaseLogic.NListener<BaseData> exitListener = new BaseLogic.NListener<BaseData>() {


        @Override
        public void onResponse(BaseData basedata) {
            loadingDialog.dismiss();
            customDialog.dismiss();

            // Status 1 is success: result code 1 goes back to the caller and the screen closes;
            // any other status shows the server message and leaves the user in the circle.
            if (basedata.status == 1) {
                showToast("退出成功");
                setResult(1);
                finish();
            }else {
                showToast(basedata.msg);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            loadingDialog.dismiss();
            customDialog.dismiss();
            showToast(VolleyErrorHelper.getMessage(error, mActivity));
        }

        @Override
        public void onAllPageLoaded(int nowPage, int maxPage) {
        }
    };

    /**
     * Handles pages of the "all" tab for the first load in init, refreshAll and pull-up; it
     * updates the header and appends posts to mAll.
     */
    private BaseLogic.NListener<BaseData> classAllListener = new BaseLogic.NListener<BaseData>() {

        @Override
        public void onResponse(BaseData basedata) {

            loadingDialog.dismiss();
            // Posted before the status check, so the refresh indicators stop even when the server
            // reports a failure.
            mHandler.post(refreshCompleted);
            if (basedata.status == 1) {

                // The same header update appears in all three list listeners, so whichever tab
                // loads last decides the title, member count and the saved communityId and
                // communityType.
                if (basedata.data != null) {
                    communityName = basedata.data.communityName;
                    bar.setTitle(communityName);
                    int comUserNumber = basedata.data.comUserNumber;
                    // Example: comUserNumber 12 shows as 圈子成员(12); the same number is stored as
                    // the string "12" under the key "comUserNumber".
                    class_memeber.setText("圈子成员(" + comUserNumber + ")");
                    class_name.setText(basedata.data.communityName);
                    sp.saveString("comUserNumber", "" + comUserNumber);
                    // String concatenation turns the numeric id into text; communityId and
                    // communityType stay strings because intents and the managers take them that
                    // way.
                    communityId = "" + basedata.data.communityId;
                    sp.saveString("communityId", communityId);
                    communityType = "" + basedata.data.communityType;
                }

                // Appends rather than replaces, which is how pull-up pages accumulate; a missing
                // TieziList leaves mAll and the adapter untouched.
                if (basedata.data != null && basedata.data.TieziList != null) {
                    mAll.addAll(basedata.data.TieziList);
                    commonAdapter.notifyDataSetChanged();
                }
                // The page count goes to circleManager through setMaxPage, and this step is
                // skipped when the response has no page block.
                if (basedata.page != null)
                    circleManager.setMaxPage(basedata.page.pageCount);
            } else {
                ToastMgr.show(basedata.msg);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            loadingDialog.dismiss();
            mHandler.post(refreshCompleted);
        }

        // Besides closing the indicators, this turns off the list's auto-loading footer.
        @Override
        public void onAllPageLoaded(int nowPage, int maxPage) {
            loadingDialog.dismiss();
            mHandler.post(refreshCompleted);
            lsv_circle_class.disableLoading();
        }
    };

    /**
     * Same flow as classAllListener but writes to mNotice, and skips the append and notify when
     * the page is empty.
     */
    private BaseLogic.NListener<BaseData> classNoticeListener = new BaseLogic.NListener<BaseData>() {

        @Override
        public void onResponse(BaseData basedata) {

            loadingDialog.dismiss();
            mHandler.post(refreshCompleted);
            if (basedata.status == 1) {

                if(basedata.data != null){
                    communityName = basedata.data.communityName;
                    bar.setTitle(communityName);
                    int comUserNumber = basedata.data.comUserNumber;
                    class_memeber.setText("圈子成员(" + comUserNumber + ")");
                    class_name.setText(basedata.data.communityName);
                    sp.saveString("comUserNumber", "" + comUserNumber);
                    communityId = "" + basedata.data.communityId;
                    sp.saveString("communityId", communityId);
                    communityType = "" + basedata.data.communityType;
                }

                // The size check means an empty page causes no redraw; mNotice keeps whatever it
                // already held.
                if (basedata.data != null && basedata.data.TieziList != null && basedata.data.TieziList.size() > 0) {
                    mNotice.addAll(basedata.data.TieziList);
                    commonAdapter.notifyDataSetChanged();
                }
                if (basedata.page != null)
                    circleManager.setMaxPage(basedata.page.pageCount);
            } else {

                ToastMgr.show(basedata.msg);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            mHandler.post(refreshCompleted);
            loadingDialog.dismiss();
        }

        @Override
        public void onAllPageLoaded(int nowPage, int maxPage) {
            mHandler.post(refreshCompleted);
            loadingDialog.dismiss();
            lsv_circle_class.disableLoading();
        }
    };

    /**
     * Same flow as the notice listener, appending to mScore for the score tab.
     */
    private BaseLogic.NListener<BaseData> classScoreListener = new BaseLogic.NListener<BaseData>() {

        @Override
        public void onResponse(BaseData basedata) {

            loadingDialog.dismiss();
            mHandler.post(refreshCompleted);
            if (basedata.status == 1) {

                if(basedata.data != null){
                    communityName = basedata.data.communityName;
                    bar.setTitle(communityName);
                    int comUserNumber = basedata.data.comUserNumber;
                    class_memeber.setText("圈子成员(" + comUserNumber + ")");
                    class_name.setText(basedata.data.communityName);
                    sp.saveString("comUserNumber", "" + comUserNumber);
                    communityId = "" + basedata.data.communityId;
                    sp.saveString("communityId", communityId);
                    communityType = "" + basedata.data.communityType;
                }

                // An empty or missing list leaves mScore and the adapter as they were.
                if (basedata.data != null && basedata.data.TieziList != null && basedata.data.TieziList.size() > 0) {
                    mScore.addAll(basedata.data.TieziList);
                    commonAdapter.notifyDataSetChanged();
                }
                if (basedata.page != null)
                    circleManager.setMaxPage(basedata.page.pageCount);
            } else {
                ToastMgr.show(basedata.msg);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            loadingDialog.dismiss();
            mHandler.post(refreshCompleted);
        }

        @Override
        public void onAllPageLoaded(int nowPage, int maxPage) {
            loadingDialog.dismiss();
            mHandler.post(refreshCompleted);
            lsv_circle_class.disableLoading();
        }
    };

    /**
     * Shared result handler for praise toggles and notice confirmations; the item was already
     * changed in memory before the request, so this only closes the loading dialog or shows the
     * server message on a non-1 status.
     */
    private BaseLogic.NListener<BaseData> praiseListener = new BaseLogic.NListener<BaseData>() {

        @Override
        public void onResponse(BaseData basedata) {

            loadingDialog.dismiss();
            if (basedata.status == 1) {

                if (basedata.data.NewPrariseNumber != null) {

                }

            } else {

                showToast(basedata.msg);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            loadingDialog.dismiss();
        }

        @Override
        public void onAllPageLoaded(int nowPage, int maxPage) {
            loadingDialog.dismiss();
        }
    };

    /**
     * Manager flag from isManangerListener; it stays 0, the int default, until that response
     * arrives, so a popup opened earlier hides the notice item.
     */
    private int isTieziMananger;

    /**
     * Result of isMananger; the flag decides whether the popup offers notice publishing and
     * whether the community name header can be tapped.
     */
    private BaseLogic.NListener<BaseData> isManangerListener = new BaseLogic.NListener<BaseData>() {

        @Override
        public void onResponse(BaseData basedata) {
            if (basedata.status == 1) {

                if (basedata.data != null) {
                    isTieziMananger = basedata.data.Magager.flag;
                    // addListeners later calls setOnClickListener on class_name, which makes a
                    // view clickable again, so this holds only when the response arrives after
                    // addListeners has run.
                    if (basedata.data.Magager.flag == 0) {
                        class_name.setClickable(false);
                    }
                }
            } else {
                showToast(basedata.msg);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
        }

        @Override
        public void onAllPageLoaded(int nowPage, int maxPage) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must come before init because init writes to the header views and the list,
        // and addListeners comes last so handlers are attached to fully built views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);
        findViews();
        init();
        addListeners();
    }

    @Override
    @SuppressLint("InflateParams")
    public void findViews() {
        bar = (NavigationBar) findViewById(R.id.navi);
        rl_category_1 = (RelativeLayout) findViewById(R.id.rl_category_1);
        rl_category_2 = (RelativeLayout) findViewById(R.id.rl_category_2);
        rl_category_3 = (RelativeLayout) findViewById(R.id.rl_category_3);

        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_score = (TextView) findViewById(R.id.tv_score);

        lsv_circle_class = (AutoLoadingListView) findViewById(R.id.lsv_circle_class);

        // Inflated with no parent because it becomes a list header rather than part of the
        // activity layout.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_class_name, null);
        class_memeber = (TextView) view.findViewById(R.id.class_memeber);
        class_name = (TextView) view.findViewById(R.id.class_name);
        // The header is added before init calls setAdapter, which older ListView versions require
        // for headers to show.
        lsv_circle_class.getRefreshableView().addHeaderView(view);
    }

    @Override
    public void init() {
        // Starts on the "all" tab, matching the circleClassAll request sent below with type "0".
        mType = Type.ALL;
        setCurrentSelected();
        commonAdapter = new CommonAdapter();
        lsv_circle_class.setAdapter(commonAdapter);
        // BOTH turns on pull-down and pull-up, which arrive at onPullDownToRefresh and
        // onPullUpToRefresh.
        lsv_circle_class.setMode(Mode.BOTH);

        // Preferences file "Robin" holds the values written by the list listeners and the "userId"
        // read when deciding who sees the confirm button.
        sp = new SharedPreferencesUtil(this, "Robin");
        circleManager = new CircleManager(mActivity);
        uid = LoginManager.getInstance(mActivity).getUid();

        title = ClassManager.getInstance(mActivity).getCommunityName();
        bar.setTitle(title);

        // getCommunityId must not return null, since equals is called on it; "0" means no cached
        // community, and the intent extra is used instead.
        communityId = ClassManager.getInstance(mActivity).getCommunityId();
        // 没有班级id时从Intent中获取
        if (communityId.equals("0")) {
            communityId = getIntent().getStringExtra("communityId");
        }

        // An icode extra of 1 makes the intent's communityId win even when ClassManager had a real
        // id.
        int icode = getIntent().getIntExtra("icode", 0);
        if (icode == 1) {
            communityId = getIntent().getStringExtra("communityId");
        }

        // Cached member count and name fill the header at once; the first list response replaces
        // them.
        String comUserNumber = ClassManager.getInstance(mActivity).getComUserNumber();
        String className = ClassManager.getInstance(mActivity).getCommunityName();
        class_memeber.setText("圈子成员(" + comUserNumber + ")");
        class_name.setText(className);

        // Dismissed by one of classAllListener's callbacks; the manager-check listener never
        // touches it.
        loadingDialog.show();

        // Manager check and first page are sent back to back, so their responses may arrive in
        // either order.
        dynamicManager.isMananger(uid, "" + communityId, "", isManangerListener);
        circleManager.circleClassAll("0", communityId, uid, classAllListener);

        // Read after both requests have been sent; a successful list response later overwrites it
        // with the server's value.
        communityType = getIntent().getStringExtra("communityType");
        // Paired with unregister in onDestroy; while registered, onEventMainThread receives
        // MsgEvent posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void addListeners() {
        bar.setOnBackListener(null);
        bar.setRightAddClickedListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current flag, so a manager response that arrived after an earlier
                // popup is used when the menu opens again.
                initPopupWindow(v, isTieziMananger);
            }
        });

        rl_category_1.setOnClickListener(this);
        rl_category_2.setOnClickListener(this);
        rl_category_3.setOnClickListener(this);

        // Header taps go through the shared onClick: the member count opens the member list and
        // the name opens renaming.
        class_memeber.setOnClickListener(this);
        class_name.setOnClickListener(this);

        // One listener covers both directions because mode BOTH was set in init.
        lsv_circle_class.setOnRefreshListener(this);
    }

    private void initPopupWindow(View v, int tag) {
        // The content view is rebuilt each time, so the tv_post and related fields always point at
        // the popup now on screen.
        popupWindow = new PopupWindow(showPopupWindow(tag), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A background plus focusable and outside-touchable is the usual PopupWindow setup that
        // lets a tap outside or the back key close the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Anchored under the button that was tapped, with no offset.
        popupWindow.showAsDropDown(v, 0, 0);
    }

    /**
     * Builds the menu view: post, invite code and exit always go to the activity's onClick, and
     * whether the notice item shows depends on the isTieziMananger field.
     */
    @SuppressLint({"ResourceAsColor", "InflateParams"})
    @SuppressWarnings("deprecation")
    private View showPopupWindow(int tag) {
        LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_layout, null);

        tv_post = (TextView) ll.findViewById(R.id.tv_post);
        tv_sendNotice = (TextView) ll.findViewById(R.id.tv_sendNotice);
        tv_invite_code = (TextView) ll.findViewById(R.id.tv_invite_code);
        tv_exit = (TextView) ll.findViewById(R.id.tv_exit);
        tv_post.setText("发布帖子");
        tv_invite_code.setText("生成邀请码");
        tv_exit.setText("退出并删除圈子");

        tv_post.setOnClickListener(this);
        tv_invite_code.setOnClickListener(this);
        tv_exit.setOnClickListener(this);

        // With flag 0 both the notice item and the view id_v are hidden, so no gap is left in the
        // menu.
        if (isTieziMananger == 0) {
            tv_sendNotice.setVisibility(View.GONE);
            View vSendNotice = ll.findViewById(R.id.id_v);
            vSendNotice.setVisibility(View.GONE);
        } else {
            tv_sendNotice.setText("发布通知");
            tv_sendNotice.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stores an empty notice content before opening the editor; the editor's
                    // result comes back to onActivityResult with PUBLISH_NOTICE.
                    LoginManager.getInstance(mActivity).saveNoticeContent("");
                    Intent intent_notice = new Intent(mActivity, ReleaseNoticeActivity.class);
                    intent_notice.putExtra("communityId", communityId);
                    intent_notice.putExtra("communityType", communityType);
                    startActivityForResult(intent_notice, PUBLISH_NOTICE);
                }
            });
        }

        return ll;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // mType changes before the refresh so the notify inside it already counts rows of the
            // new tab, which are zero right after the clear.
            case R.id.rl_category_1:
                mType = Type.ALL;
                refreshAll();
                setCurrentSelected();
                break;
            case R.id.rl_category_2:
                mType = Type.NOTICE;
                refreshNotice();
                setCurrentSelected();
                break;
            case R.id.rl_category_3:
                mType = Type.SCORE;
                refreshScore();
                setCurrentSelected();
                break;
            // Opened for result with request code 1; a result code of 1 makes onActivityResult
            // reload the current tab.
            case R.id.class_name:
                Intent intent2 = new Intent(mActivity, UpdateNameActivity.class);
                intent2.putExtra("communityId", communityId);
                intent2.putExtra("communityName", communityName);
                startActivityForResult(intent2, 1);
                break;
            case R.id.class_memeber:
                Intent intent1 = new Intent(mActivity, CircleMememberActivity.class);
                intent1.putExtra("communityType", communityType);
                intent1.putExtra("communityId", communityId);
                // icode 2 is passed as a fixed value to CircleMememberActivity.
                intent1.putExtra("icode", 2);
                startActivity(intent1);
                break;
            case R.id.tv_post:
                popupWindow.dismiss();
                // A fresh LoginManager stores the community id and an empty content before the
                // post editor opens with request code 1.
                loginManager = new LoginManager(mActivity);
                loginManager.saveCommunityId(communityId);
                loginManager.saveContent("");
                Intent intent_post = new Intent(mActivity, ReleasePostActivity.class);
                intent_post.putExtra("communityId", communityId);
                startActivityForResult(intent_post, 1);
                break;

            case R.id.tv_invite_code:
                popupWindow.dismiss();
                Intent intent_code = new Intent(mActivity, InviteCodeActivity.class);
                // The manager flag is forwarded so the invite screen receives the same 0 or
                // non-zero value the popup used.
                intent_code.putExtra("isTieziMananger", isTieziMananger);
                intent_code.putExtra("communityId", communityId);
                Log.e("ZGNLog", isTieziMananger + " before:");
                startActivity(intent_code);
                break;
            // Exit asks first; only the dialog's confirm button shows the loading dialog and calls
            // exitCircle, and exitListener closes both dialogs.
            case R.id.tv_exit:
                popupWindow.dismiss();
                customDialog = new CustomDialog(mActivity);
                customDialog.show();
                customDialog.showTitleAndMsg("是否确认退出", title + "这个圈子？", new OnClickListener() {
                    public void onClick(View v) {
                        loadingDialog.show();
                        circleManager.exitCircle("" + uid, communityId, exitListener);
                    }
                });
                break;

            default:
                break;
        }

    }

    /**
     * Exactly one segment gets its selected background (the _s drawable) and white text; the other
     * two get the plain drawable and the main colour.
     */
    private void setCurrentSelected() {
        switch (mType) {
            case ALL:
                rl_category_1.setBackgroundResource(R.drawable.round_cornershape_left_s);
                tv_all.setTextColor(getResources().getColor(R.color.white));
                rl_category_2.setBackgroundResource(R.drawable.round_cornershape_center);
                tv_notice.setTextColor(getResources().getColor(R.color.main));
                rl_category_3.setBackgroundResource(R.drawable.round_cornershape_right);
                tv_score.setTextColor(getResources().getColor(R.color.main));

                break;
            case NOTICE:
                rl_category_1.setBackgroundResource(R.drawable.round_cornershape_left);
                tv_all.setTextColor(getResources().getColor(R.color.main));
                rl_category_2.setBackgroundResource(R.drawable.round_cornershape_center_s);
                tv_notice.setTextColor(getResources().getColor(R.color.white));
                rl_category_3.setBackgroundResource(R.drawable.round_cornershape_right);
                tv_score.setTextColor(getResources().getColor(R.color.main));
                break;
            case SCORE:
                rl_category_1.setBackgroundResource(R.drawable.round_cornershape_left);
                tv_all.setTextColor(getResources().getColor(R.color.main));
                rl_category_2.setBackgroundResource(R.drawable.round_cornershape_center);
                tv_notice.setTextColor(getResources().getColor(R.color.main));
                rl_category_3.setBackgroundResource(R.drawable.round_cornershape_right_s);
                tv_score.setTextColor(getResources().getColor(R.color.white));

                break;

            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshWhat();
    }

    /**
     * Pull-up asks for the next page of the current tab, pairing type codes "0", "1" and "2" with
     * the all, notice and score listeners, which append the results.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        switch (mType) {
            case ALL:
                circleManager.getNext("0", communityId, uid, classAllListener);
                break;
            case NOTICE:
                circleManager.getNext("1", communityId, uid, classNoticeListener);
                break;
            case SCORE:
                circleManager.getNext("2", communityId, uid, classScoreListener);
                break;
            default:
                break;
        }
    }

    /**
     * Clears and notifies before requesting, so the list empties at once; the listener appends the
     * new first page to the empty list.
     */
    private void refreshAll() {
        mAll.clear();
        commonAdapter.notifyDataSetChanged();
        circleManager.getFirst("0", communityId, uid, classAllListener);
    }

    /**
     * Same pattern as refreshAll, for the notice tab with type "1".
     */
    private void refreshNotice() {
        mNotice.clear();
        commonAdapter.notifyDataSetChanged();
        circleManager.getFirst("1", communityId, uid, classNoticeListener);
    }

    /**
     * Same pattern as refreshAll, for the score tab with type "2".
     */
    private void refreshScore() {
        mScore.clear();
        commonAdapter.notifyDataSetChanged();
        circleManager.getFirst("2", communityId, uid, classScoreListener);
    }

    /**
     * Single entry point for reloading whatever tab is showing; pull-down, child results and
     * EventBus events all go through it.
     */
    private void refreshWhat() {
        switch (mType) {
            case ALL:
                refreshAll();
                break;
            case NOTICE:
                refreshNotice();
                break;
            case SCORE:
                refreshScore();
                break;
            default:
                break;
        }
    }

    /**
     * Only result code 1 does anything; a PUBLISH_NOTICE result with no data is ignored, and any
     * other request code just reloads the current tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        if (responseCode == 1) {
            if (requestCode == PUBLISH_NOTICE) {
                if (data != null) {
                    // The new notice's id comes back from the editor; a confirmation with flag "1"
                    // is sent for it, the same call the confirm button makes, and the tab reloads
                    // once the server answers with status 1 and a praise number.
                    String tieziId = data.getStringExtra("tieziId");
                    dynamicManager.priaseAndCancel("1", "" + uid, tieziId, new BaseLogic.NListener<BaseData>() {

                        @Override
                        public void onResponse(BaseData basedata) {

                            if (basedata.status == 1) {

                                if (basedata.data.NewPrariseNumber != null) {
                                    refreshWhat();
                                }

                            } else {

                                showToast(basedata.msg);
                            }
                        }

                        @Override
                        public void onErrResponse(VolleyError error) {

                        }

                        @Override
                        public void onAllPageLoaded(int nowPage, int maxPage) {
                        }
                    });
                }
            } else {
                refreshWhat();
            }
        }
    }

    /**
     * EventBus calls methods with this name on the main thread; only an event whose what is -1
     * reloads the current tab, and other values are ignored.
     */
    public void onEventMainThread(MsgEvent event) {
        if (event.getWhat() == -1) {
            System.out.println("ClassActivity 收到Event Bus消息");
            refreshWhat();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super keeps the bus from holding this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The flag argument is a post's tieziType: 0 opens the post detail for result with code 1, 1
     * opens the notice detail for result with code 0, and any other value opens the record detail
     * without a result.
     */
    private void JumpToWhichActivity(final int isAdminPublish, final int flag, final long tieziId, final long userId, final int noticeNumber) {
        if (flag == 0) {
            Intent intent = new Intent(mActivity, CardDetailActivity.class);
            intent.putExtra("isAdminPublish", isAdminPublish);
            intent.putExtra("tieziId", "" + tieziId);
            intent.putExtra("communityId", communityId);
            intent.putExtra("userId", "" + userId);
            startActivityForResult(intent, 1);

        } else if (flag == 1) {

            Intent intent = new Intent(mActivity, InformDetailActivity.class);
            intent.putExtra("communityId", communityId);
            intent.putExtra("userId", "" + userId);
            intent.putExtra("tieziId", "" + tieziId);
            intent.putExtra("noticeNumber", "" + noticeNumber);
            startActivityForResult(intent, 0);

        } else {

            Intent intent = new Intent(mActivity, RecordDetailsActivity.class);
            intent.putExtra("tieziId", "" + tieziId);
            // Unlike the other two branches, userId is put here as a long rather than as a string.
            intent.putExtra("userId", userId);
            intent.putExtra("communityId", communityId);
            startActivity(intent);

        }
    }

    /**
     * 圈子帖子列表适配
     */
    class CommonAdapter extends BaseAdapter {

        /**
         * These three are rebound to the current row on each getView, so only the row being bound
         * can use them safely.
         */
        private TextView tv_alltext_content; // 帖子综合的文本内容
        private TextView tv_praise_right; // 通知反馈提示
        private TextView tv_user_alltext; // 展开全文
        /**
         * Indexed by tieziType, so getContextText accepts only types 0, 1 and 2; any other value
         * throws ArrayIndexOutOfBoundsException.
         */
        private String[] titleText = {"", "通知", "成绩"};
        /**
         * Parallel to titleText: style i is applied to the bracketed title of a type-i post.
         */
        private int[] fontStyles = {R.style.textviewstyle0, R.style.textviewstyle1, R.style.textviewstyle2};

        /**
         * Row count follows the current tab, so changing mType and notifying switches the whole
         * list with no other state.
         */
        @Override
        public int getCount() {

            int result = 0;
            switch (mType) {
                case ALL:
                    result = mAll == null ? 0 : mAll.size();
                    break;
                case NOTICE:
                    result = mNotice == null ? 0 : mNotice.size();
                    break;
                case SCORE:
                    result = mScore == null ? 0 : mScore.size();
                    break;
                default:
                    result = 0;
                    break;
            }
            return result;
        }

        /**
         * Reads from the list of the current tab; default leaves the result null.
         */
        @Override
        public Object getItem(int position) {
            Object obj = null;
            switch (mType) {
                case ALL:
                    obj = mAll.get(position);
                    break;
                case NOTICE:
                    obj = mNotice.get(position);
                    break;
                case SCORE:
                    obj = mScore.get(position);
                    break;
                default:
                    break;
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every bind method must reset each visibility, text and
            // listener it changes on some path, or an older row's state can show through.
            if (convertView == null)
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_class_notice, null);
            CircleImageView iv_user = ViewHolder.get(convertView, R.id.iv_user);
            LinearLayout ll_all_praise = ViewHolder.get(convertView, R.id.ll_all_praise);
            LinearLayout main_context = ViewHolder.get(convertView, R.id.main_context);

            TextView tv_user_name = ViewHolder.get(convertView, R.id.tv_user_name);
            TextView tv_class_user = ViewHolder.get(convertView, R.id.tv_class_user);
            TextView tv_user_time = ViewHolder.get(convertView, R.id.tv_user_time);

            LinearLayout ll_context = ViewHolder.get(convertView, R.id.ll_context);
            tv_alltext_content = ViewHolder.get(convertView, R.id.tv_alltext_content);

            RelativeLayout rl_readed = ViewHolder.get(convertView, R.id.rl_readed);
            btn_notice_confirm = ViewHolder.get(convertView, R.id.btn_notice_confirm);
            TextView tv_praise_ren = ViewHolder.get(convertView, R.id.tv_praise_ren);
            tv_praise_number = ViewHolder.get(convertView, R.id.tv_praise_number);
            NoScrollingBlankGridView dynamic_gv = ViewHolder.get(convertView, R.id.gv_class_blank);
            tv_praise_right = ViewHolder.get(convertView, R.id.tv_praise_right);

            tv_user_alltext = ViewHolder.get(convertView, R.id.tv_user_alltext);
            TextView tv_comment_all = ViewHolder.get(convertView, R.id.tv_comment_all);// 多少人评论
            ImageView iv_praise = ViewHolder.get(convertView, R.id.iv_praise); // 赞
            // 公用部分
            switch (mType) {
                case ALL:
                    getPublicCommonView(position, iv_user, tv_user_name, mAll);
                    getAllDataView(position, tv_comment_all, rl_readed, ll_all_praise, tv_class_user, tv_user_time, ll_context, btn_notice_confirm,
                            tv_praise_ren, dynamic_gv, tv_praise_right, iv_praise, main_context);
                    break;
                case NOTICE:
                    getPublicCommonView(position, iv_user, tv_user_name, mNotice);
                    getNoticeView(position, tv_comment_all, ll_all_praise, tv_class_user, tv_user_time, ll_context, tv_alltext_content, btn_notice_confirm,
                            tv_praise_ren, dynamic_gv, tv_praise_right, iv_praise, main_context);
                    break;
                case SCORE:
                    getPublicCommonView(position, iv_user, tv_user_name, mScore);
                    getScoreView(position, tv_comment_all, ll_all_praise, tv_class_user, tv_user_time, ll_context, tv_alltext_content, btn_notice_confirm, rl_readed, dynamic_gv, iv_praise, main_context);
                    break;

                default:
                    break;
            }

            return convertView;
        }

        /**
         * Avatar and name taps open the poster's profile only when isAdminPublish is 0; for other
         * values the taps do nothing.
         */
        private void getPublicCommonView(final int position, CircleImageView iv_user, TextView tv_user_name, final List<TieziList> datas) {
            // 头像
            iv_user.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (datas.get(position).isAdminPublish == 0) {
                        Intent intent = new Intent(mActivity, OthersInformationActivity.class);
                        intent.putExtra("userId", "" + datas.get(position).userId);
                        mActivity.startActivity(intent);
                    }
                }
            });

            // An empty or null URL loads the bundled headicon through the same 480 by 480
            // centre-crop oval pipeline, so avatars look the same either way.
            if (!TextUtils.isEmpty(datas.get(position).touxiangUrl)) {
                Picasso.with(mActivity).load(datas.get(position).touxiangUrl).placeholder(R.drawable.headicon).error(R.drawable.headicon).resize(480, 480).centerCrop()
                        .transform(new RoundedTransformationBuilder().oval(true).build()).into(iv_user);
            } else {
                Picasso.with(mActivity).load(R.drawable.headicon).placeholder(R.drawable.headicon).error(R.drawable.headicon).resize(480, 480).centerCrop()
                        .transform(new RoundedTransformationBuilder().oval(true).build()).into(iv_user);
            }

            tv_user_name.setText(datas.get(position).userName);
            tv_user_name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (datas.get(position).isAdminPublish == 0) {
                        Intent intent = new Intent(mActivity, OthersInformationActivity.class);
                        intent.putExtra("userId", "" + datas.get(position).userId);
                        mActivity.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Binds a row of the "all" tab, where posts of every type mix; a tieziType other than 1
         * takes the praise path, and type 1 takes the notice-confirm path.
         */
        private void getAllDataView(final int position, TextView tv_comment_all, RelativeLayout rl_readed, LinearLayout ll_all_praise, TextView tv_class_user, TextView tv_user_time,
                                    LinearLayout ll_context, Button btn_notice_confirm, TextView tv_praise_ren, NoScrollingBlankGridView dynamic_gv, TextView tv_praise_right, final ImageView iv_praise,
                                    LinearLayout main_context) {
            ll_all_praise.setVisibility(View.VISIBLE);
            // The praise list opens only for types 0 and 1, passing the type as a string; a tap on
            // other types does nothing.
            ll_all_praise.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAll.get(position).tieziType == 0) {
                        Intent intent = new Intent(mActivity, PraiseListActivity.class);
                        intent.putExtra("tieziId", "" + mAll.get(position).tieziId);
                        String tieziType = "" + mAll.get(position).tieziType;
                        intent.putExtra("tieziType", tieziType);
                        startActivity(intent);
                    } else if (mAll.get(position).tieziType == 1) {
                        Intent intent = new Intent(mActivity, PraiseListActivity.class);
                        intent.putExtra("tieziId", "" + mAll.get(position).tieziId);
                        String tieziType = "" + mAll.get(position).tieziType;
                        intent.putExtra("tieziType", tieziType);
                        startActivity(intent);
                    }
                }
            });


            // Clears the notice-only texts and hides the confirm button, since a recycled row may
            // last have shown a notice.
            if (mAll.get(position).tieziType != 1) {
                tv_praise_right.setText("");
                tv_praise_ren.setText("");
                iv_praise.setVisibility(View.VISIBLE);
                btn_notice_confirm.setVisibility(View.GONE);
                // Writes through the field getView just pointed at this row's count view, for
                // example "3人赞".
                tv_praise_number.setText(mAll.get(position).praiseNumber + "人赞");

                if (mAll.get(position).isPraised == 1) {
                    iv_praise.setImageResource(R.drawable.prise_ok);
                } else {
                    iv_praise.setImageResource(R.drawable.prise_cancel);
                }
                // Type 2, scores, hides both the praise strip and the praise icon.
                if (mAll.get(position).tieziType == 2) {
                    ll_all_praise.setVisibility(View.GONE);
                    iv_praise.setVisibility(View.GONE);
                } else {
                    Log.e("ZGNLog", "position:" + position + " tieziType:" + mAll.get(position).tieziType);
                    iv_praise.setVisibility(View.VISIBLE);
                    // A praise count of 0 hides the praiser strip, so recycled rows do not keep an
                    // older count visible.
                    if (mAll.get(position).praiseNumber == 0) {
                        ll_all_praise.setVisibility(View.GONE);
                    } else {
                        ll_all_praise.setVisibility(View.VISIBLE);
                    }
                    if (mAll.get(position).discussNumber == 0) {
                        tv_comment_all.setVisibility(View.GONE);
                    } else {
                        // The comment count appears only for type 0 with a non-zero discussNumber;
                        // all other cases hide it.
                        if (mAll.get(position).tieziType == 0) {
                            tv_comment_all.setVisibility(View.VISIBLE);
                            tv_comment_all.setText(mAll.get(position).discussNumber + "人评");
                        } else {
                            tv_comment_all.setVisibility(View.GONE);
                            tv_comment_all.setText("");
                        }
                    }
                }
                // Connectivity is checked when the row is bound, not when tapped; when offline the
                // icon is made unclickable and a toast shows on every such bind.
                if (NetUtils.isConnected(mActivity)) {
                    iv_praise.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Toggle example: praiseNumber 3 with isPraised 1 becomes 2 and -1,
                            // and the request carries "-1"; from any other state the count rises
                            // by one, isPraised becomes 1 and "1" is sent.
                            if (mAll.get(position).isPraised == 1) {
                                if (mAll.get(position).praiseNumber > 0) {
                                    mAll.get(position).praiseNumber--;
                                }
                                iv_praise.setImageResource(R.drawable.prise_cancel);
                                mAll.get(position).isPraised = -1;
                                commonAdapter.notifyDataSetChanged();
                            } else {
                                mAll.get(position).praiseNumber++;
                                iv_praise.setImageResource(R.drawable.prise_ok);
                                mAll.get(position).isPraised = 1;
                                commonAdapter.notifyDataSetChanged();
                            }
                            loadingDialog.show();
                            commonAdapter.notifyDataSetChanged();
                            // isPraised is read after the toggle, so the server gets the new
                            // state, not the old one.
                            dynamicManager.priaseAndCancel("" + mAll.get(position).isPraised, "" + uid, "" + mAll.get(position).tieziId, praiseListener);
                        }
                    });
                } else {
                    iv_praise.setClickable(false);
                    ToastMgr.show("您的手机当前没有连网！");
                }

            } else if (mAll.get(position).tieziType == 1) {
                tv_comment_all.setVisibility(View.GONE);
                iv_praise.setVisibility(View.GONE);
                String mId = "" + mAll.get(position).userId;
                // The poster, matched by the "userId" stored in preferences, gets no confirm
                // button for their own notice.
                if (mId.equals(sp.getStringByKey("userId"))) {
                    btn_notice_confirm.setVisibility(View.GONE);
                } else {
                    btn_notice_confirm.setVisibility(View.VISIBLE);
                }
                tv_praise_number.setText(mAll.get(position).praiseNumber + "");
                tv_praise_ren.setText(" / " + mAll.get(position).noticeNumber + ", ");
                tv_praise_ren.setTextColor(getResources().getColor(R.color.black));
                tv_praise_right.setText(" 查看通知反馈");
                tv_praise_right.setTextColor(getResources().getColor(R.color.main_orange));

                // Any value below 1, such as 0 or -1, counts as not yet confirmed; getNoticeView
                // tests != 1 instead, so the two differ only for values above 1.
                if (mAll.get(position).isPraised < 1) {
                    btn_notice_confirm.setText("确认收到");
                    btn_notice_confirm.setBackgroundColor(getResources().getColor(R.color.text_default));
                    btn_notice_confirm.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The branch was bound with isPraised below 1, so the click normally
                            // takes the else path; the request always sends "1", and the button is
                            // disabled and recoloured at once without waiting for the server.
                            loadingDialog.show();
                            if (mAll.get(position).isPraised == 1) {
                                if (mAll.get(position).praiseNumber > 0) {
                                    mAll.get(position).praiseNumber--;
                                }
                                iv_praise.setImageResource(R.drawable.prise_cancel);
                                mAll.get(position).isPraised = -1;
                                commonAdapter.notifyDataSetChanged();
                            } else {
                                mAll.get(position).praiseNumber++;
                                iv_praise.setImageResource(R.drawable.prise_ok);
                                mAll.get(position).isPraised = 1;
                                commonAdapter.notifyDataSetChanged();
                            }
                            dynamicManager.priaseAndCancel("1", "" + uid, "" + mAll.get(position).tieziId, praiseListener);
                            commonAdapter.notifyDataSetChanged();
                            v.setClickable(false);
                            v.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        }
                    });
                } else {
                    btn_notice_confirm.setText("已收到");
                    btn_notice_confirm.setBackgroundColor(getResources().getColor(R.color.main_orange));
                    btn_notice_confirm.setOnClickListener(null);
                }

            } else {
                iv_praise.setVisibility(View.VISIBLE);
                btn_notice_confirm.setVisibility(View.GONE);
            }

            // Every row shows the community name from the latest list response rather than a value
            // stored per post.
            tv_class_user.setText(communityName);
            // The tieziType picks the bracket title and its style, and the result goes into the
            // field bound to this row's content view.
            SpannableString contextInfo = getContextText(mAll.get(position).tieziType, mAll.get(position).content);
            tv_alltext_content.setText(contextInfo, BufferType.SPANNABLE);

            if (mAll.get(position).tieziType == 2) { // 成绩
                tv_comment_all.setVisibility(View.GONE);
            }

            // The expand-text label shows when DistanceUtil.calTextViewSpace returns 4 or more,
            // and is hidden otherwise.
            int space = DistanceUtil.calTextViewSpace(ClassActivity.this, tv_alltext_content);
            if (space >= 4) {
                tv_user_alltext.setVisibility(View.VISIBLE);
            } else {
                tv_user_alltext.setVisibility(View.GONE);
            }

            // 逐个判断图片地址
            List<String> ivs1 = new ArrayList<>();
            // An address counts only when it is non-null and longer than five characters, and
            // order is kept; for example an empty img1 and a valid img2 give a list holding only
            // img2.
            if (mAll.get(position).img1 != null && mAll.get(position).img1.length() > 5) {
                ivs1.add(mAll.get(position).img1);
            }
            if (mAll.get(position).img2 != null && mAll.get(position).img2.length() > 5) {
                ivs1.add(mAll.get(position).img2);
            }
            if (mAll.get(position).img3 != null && mAll.get(position).img3.length() > 5) {
                ivs1.add(mAll.get(position).img3);
            }
            if (mAll.get(position).img4 != null && mAll.get(position).img4.length() > 5) {
                ivs1.add(mAll.get(position).img4);
            }
            if (mAll.get(position).img5 != null && mAll.get(position).img5.length() > 5) {
                ivs1.add(mAll.get(position).img5);
            }
            if (mAll.get(position).img6 != null && mAll.get(position).img6.length() > 5) {
                ivs1.add(mAll.get(position).img6);
            }
            if (mAll.get(position).img7 != null && mAll.get(position).img7.length() > 5) {
                ivs1.add(mAll.get(position).img7);
            }
            if (mAll.get(position).img8 != null && mAll.get(position).img8.length() > 5) {
                ivs1.add(mAll.get(position).img8);
            }
            if (mAll.get(position).img9 != null && mAll.get(position).img9.length() > 5) {
                ivs1.add(mAll.get(position).img9);
            }

            // A new grid adapter is made on every bind, because each row has its own image list.
            MyGvAdapter adapter = new MyGvAdapter(ivs1);
            dynamic_gv.setAdapter(adapter);

            String time = "";
            try {
                // publishTime goes through CalendarUtil.calTimeDifference, and a ParseException
                // shows the fixed error text in place of the time.
                time = CalendarUtil.calTimeDifference(mAll.get(position).publishTime);
            } catch (ParseException e) {
                time = "获取时间错误";
                e.printStackTrace();
            }

            // Captured when the row is bound, so these jumps do not look up mAll at click time
            // like the praise handlers above do.
            final int tieziType = mAll.get(position).tieziType;
            final long tieziId = mAll.get(position).tieziId;
            final long userId = mAll.get(position).userId;
            final int noticeNumber = mAll.get(position).noticeNumber;
            final int isAdminPublish = mAll.get(position).isAdminPublish;

            main_context.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpToWhichActivity(isAdminPublish, tieziType, tieziId, userId, noticeNumber);
                }
            });

            // Touches on the grid's empty area open the same detail screen as the row body.
            dynamic_gv.setOnTouchInvalidPositionListener(new NoScrollingBlankGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionPosition) {
                    JumpToWhichActivity(isAdminPublish, tieziType, tieziId, userId, noticeNumber);
                    return false;
                }
            });

            // Tapping an image opens the post's detail, not the image; the listener's own position
            // parameter hides the row position, which is not needed here.
            dynamic_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    JumpToWhichActivity(isAdminPublish, tieziType, tieziId, userId, noticeNumber);
                }
            });


            tv_user_time.setText(time);
            // The tag records the post type on the content container; it is not read anywhere in
            // this activity.
            ll_context.setTag(mAll.get(position).tieziType);
        }

        /**
         * Binds a row of the notice tab: praise icon and comment count are hidden, and the confirm
         * button and the "confirmed / total" counter are shown.
         */
        private void getNoticeView(int position, TextView tv_comment_all, LinearLayout ll_all_praise, TextView tv_class_user,
                                   TextView tv_user_time, LinearLayout ll_context, TextView tv_user_content, Button btn_notice_confirm,
                                   TextView tv_praise_ren, NoScrollingBlankGridView dynamic_gv, TextView tv_praise_right,
                                   ImageView iv_praise, LinearLayout main_context) {
            // 通知
            final List<TieziList> notice = mNotice;

            ll_all_praise.setVisibility(View.VISIBLE);
            iv_praise.setVisibility(View.GONE);
            tv_comment_all.setVisibility(View.GONE);
            tv_praise_ren.setText(" / " + notice.get(position).noticeNumber + ", ");
            tv_praise_ren.setTextColor(getResources().getColor(R.color.black));
            // Same owner check as the "all" tab: the poster sees no confirm button.
            String mId = "" + notice.get(position).userId;
            if (mId.equals(sp.getStringByKey("userId"))) {
                btn_notice_confirm.setVisibility(View.GONE);
            } else {
                System.out.println("不相等:" + mId);
                btn_notice_confirm.setVisibility(View.VISIBLE);
            }
            tv_praise_right.setText(" 查看通知反馈");
            tv_praise_right.setTextColor(getResources().getColor(R.color.main_orange));
            // 确认收到
            if (notice.get(position).isPraised != 1) {

                btn_notice_confirm.setText("确认收到");
                btn_notice_confirm.setBackgroundColor(getResources().getColor(R.color.text_default));
                btn_notice_confirm.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Bound only while isPraised was not 1, so the tap normally takes the else
                        // path; "1" is sent either way, and the button locks and turns orange at
                        // once.
                        if (notice.get(position).isPraised == 1) {
                            if (notice.get(position).praiseNumber > 0) {
                                notice.get(position).praiseNumber--;
                            }
                            notice.get(position).isPraised = -1;
                            commonAdapter.notifyDataSetChanged();
                        } else {
                            notice.get(position).praiseNumber++;
                            notice.get(position).isPraised = 1;
                            commonAdapter.notifyDataSetChanged();
                        }
                        loadingDialog.show();
                        dynamicManager.priaseAndCancel("1", "" + uid, "" + notice.get(position).tieziId, praiseListener);
                        commonAdapter.notifyDataSetChanged();
                        v.setClickable(false);
                        v.setBackgroundColor(getResources().getColor(R.color.main_orange));
                    }
                });
            } else {
                btn_notice_confirm.setText("已收到");
                btn_notice_confirm.setBackgroundColor(getResources().getColor(R.color.main_orange));
                btn_notice_confirm.setOnClickListener(null);
            }

            // Opens the notice detail directly, using the row's own communityId rather than the
            // activity's, with request code 0.
            main_context.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, InformDetailActivity.class);
                    intent.putExtra("tieziId", "" + notice.get(position).tieziId);
                    intent.putExtra("communityId", "" + notice.get(position).communityId);
                    intent.putExtra("userId", "" + notice.get(position).userId);
                    intent.putExtra("noticeNumber", "" + notice.get(position).noticeNumber);
                    startActivityForResult(intent, 0);
                }
            });

            tv_class_user.setText(communityName);
            SpannableString noticeContextInfo = getContextText(notice.get(position).tieziType, notice.get(position).content);
            tv_user_content.setText(noticeContextInfo, BufferType.SPANNABLE);

            final int tieziType = notice.get(position).tieziType;
            final long tieziId = notice.get(position).tieziId;
            final long userId = notice.get(position).userId;
            final int noticeNumber = notice.get(position).noticeNumber;
            final int isAdminPublish = notice.get(position).isAdminPublish;

            // Content taps route through JumpToWhichActivity using the row's tieziType, while taps
            // on the body open the notice detail above.
            tv_user_content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpToWhichActivity(isAdminPublish, tieziType, tieziId, userId, noticeNumber);
                }
            });

            // 逐个判断图片地址
            List<String> ivs2 = new ArrayList<>();
            if (notice.get(position).img1 != null && notice.get(position).img1.length() > 5) {
                ivs2.add(notice.get(position).img1);
            }
            if (notice.get(position).img2 != null && notice.get(position).img2.length() > 5) {
                ivs2.add(notice.get(position).img2);
            }
            if (notice.get(position).img3 != null && notice.get(position).img3.length() > 5) {
                ivs2.add(notice.get(position).img3);
            }
            if (notice.get(position).img4 != null && notice.get(position).img4.length() > 5) {
                ivs2.add(notice.get(position).img4);
            }
            if (notice.get(position).img5 != null && notice.get(position).img5.length() > 5) {
                ivs2.add(notice.get(position).img5);
            }
            if (notice.get(position).img6 != null && notice.get(position).img6.length() > 5) {
                ivs2.add(notice.get(position).img6);
            }
            if (notice.get(position).img7 != null && notice.get(position).img7.length() > 5) {
                ivs2.add(notice.get(position).img7);
            }
            if (notice.get(position).img8 != null && notice.get(position).img8.length() > 5) {
                ivs2.add(notice.get(position).img8);
            }
            if (notice.get(position).img9 != null && notice.get(position).img9.length() > 5) {
                ivs2.add(notice.get(position).img9);
            }

            final MyGvAdapter adapter2 = new MyGvAdapter(ivs2);
            dynamic_gv.setAdapter(adapter2);

            dynamic_gv.setOnTouchInvalidPositionListener(new NoScrollingBlankGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionPosition) {
                    JumpToWhichActivity(isAdminPublish, tieziType, tieziId, userId, noticeNumber);
                    return false;
                }
            });

            dynamic_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    JumpToWhichActivity(isAdminPublish, tieziType, tieziId, userId, noticeNumber);
                }
            });

            String time = "";
            try {
                time = CalendarUtil.calTimeDifference(notice.get(position).publishTime);
            } catch (ParseException e) {
                time = "获取时间错误";
                e.printStackTrace();
            }
            tv_user_time.setText(time);
            // Set through the shared field, which getView pointed at this row before calling this
            // method.
            tv_praise_number.setText(notice.get(position).praiseNumber + "");
            ll_context.setTag(notice.get(position).tieziType);

            ll_all_praise.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The praise strip opens the confirmer list with tieziType fixed to "1",
                    // whatever the row's own type.
                    Intent intent = new Intent(mActivity, PraiseListActivity.class);
                    intent.putExtra("tieziId", "" + notice.get(position).tieziId);
                    String tieziType = "1";
                    intent.putExtra("tieziType", tieziType);
                    startActivity(intent);
                }
            });
        }

        /**
         * Binds a score row: the comment count, praise icon, confirm button and praise strip are
         * all hidden, and the row body opens the record detail.
         */
        private void getScoreView(final int position, TextView tv_comment_all, LinearLayout ll_all_praise, TextView tv_class_user,
                                  TextView tv_user_time, LinearLayout ll_context, TextView tv_user_content, Button btn_notice_confirm,
                                  RelativeLayout rl_readed, NoScrollingBlankGridView dynamic_gv, final ImageView iv_praise, LinearLayout main_context) {

            final List<TieziList> score = mScore;
            tv_comment_all.setVisibility(View.GONE);
            iv_praise.setVisibility(View.GONE);
            btn_notice_confirm.setVisibility(View.GONE);

            // The praise image is still set from isPraised, so the icon is correct if another path
            // makes it visible.
            if (score.get(position).isPraised == 1) {
                iv_praise.setImageResource(R.drawable.prise_ok);
            } else {
                iv_praise.setImageResource(R.drawable.prise_cancel);
            }

            if (NetUtils.isConnected(mActivity)) {
                iv_praise.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same toggle arithmetic as the "all" tab: 1 becomes -1 with the count
                        // lowered but not below 0, and anything else becomes 1 with the count
                        // raised.
                        if (score.get(position).isPraised == 1) {
                            if (score.get(position).praiseNumber > 0) {
                                score.get(position).praiseNumber--;
                            }
                            iv_praise.setImageResource(R.drawable.prise_cancel);
                            score.get(position).isPraised = -1;
                            commonAdapter.notifyDataSetChanged();
                        } else {
                            score.get(position).praiseNumber++;
                            iv_praise.setImageResource(R.drawable.prise_ok);
                            score.get(position).isPraised = 1;
                            commonAdapter.notifyDataSetChanged();
                        }
                        // The user id is read again at tap time from LoginManager rather than
                        // taken from the activity's uid field.
                        String uid = LoginManager.getInstance(mActivity).getUid();
                        dynamicManager.priaseAndCancel("" + score.get(position).isPraised, "" + uid, "" + score.get(position).tieziId, praiseListener);
                    }
                });
            } else {
                iv_praise.setClickable(false);
                ToastMgr.show("您的手机当前没有连网！");
            }
            ll_all_praise.setVisibility(View.GONE);

            main_context.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the tieziId is passed here, while JumpToWhichActivity's record branch
                    // also sends the user and community ids.
                    Intent intent = new Intent(mActivity, RecordDetailsActivity.class);
                    intent.putExtra("tieziId", "" + score.get(position).tieziId);
                    startActivity(intent);
                }
            });

            tv_class_user.setText(communityName);
            SpannableString scoreContextInfo = getContextText(score.get(position).tieziType, score.get(position).content);
            tv_user_content.setText(scoreContextInfo, BufferType.SPANNABLE);

            final int tieziType = score.get(position).tieziType;
            final long tieziId = score.get(position).tieziId;
            final long userId = score.get(position).userId;
            final int noticeNumber = score.get(position).noticeNumber;
            final int isAdminPublish = score.get(position).isAdminPublish;

            tv_user_content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpToWhichActivity(isAdminPublish, tieziType, tieziId, userId, noticeNumber);
                }
            });

            // 逐个判断图片地址
            List<String> ivs3 = new ArrayList<>();
            if (score.get(position).img1 != null && score.get(position).img1.length() > 5) {
                ivs3.add(score.get(position).img1);
            }
            if (score.get(position).img2 != null && score.get(position).img2.length() > 5) {
                ivs3.add(score.get(position).img2);
            }
            if (score.get(position).img3 != null && score.get(position).img3.length() > 5) {
                ivs3.add(score.get(position).img3);
            }
            if (score.get(position).img4 != null && score.get(position).img4.length() > 5) {
                ivs3.add(score.get(position).img4);
            }
            if (score.get(position).img5 != null && score.get(position).img5.length() > 5) {
                ivs3.add(score.get(position).img5);
            }
            if (score.get(position).img6 != null && score.get(position).img6.length() > 5) {
                ivs3.add(score.get(position).img6);
            }
            if (score.get(position).img7 != null && score.get(position).img7.length() > 5) {
                ivs3.add(score.get(position).img7);
            }
            if (score.get(position).img8 != null && score.get(position).img8.length() > 5) {
                ivs3.add(score.get(position).img8);
            }
            if (score.get(position).img9 != null && score.get(position).img9.length() > 5) {
                ivs3.add(score.get(position).img9);
            }
            final MyGvAdapter adapter3 = new MyGvAdapter(ivs3);
            dynamic_gv.setAdapter(adapter3);

            dynamic_gv.setOnTouchInvalidPositionListener(new NoScrollingBlankGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionPosition) {
                    JumpToWhichActivity(isAdminPublish, tieziType, tieziId, userId, noticeNumber);
                    return false;
                }
            });

            dynamic_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    JumpToWhichActivity(isAdminPublish, tieziType, tieziId, userId, noticeNumber);
                }
            });

            String time = "";
            try {
                time = CalendarUtil.calTimeDifference(score.get(position).publishTime);
            } catch (ParseException e) {
                time = "获取时间错误";
                e.printStackTrace();
            }
            tv_user_time.setText(time);
            tv_praise_number.setText(score.get(position).praiseNumber + "");
            ll_context.setTag(score.get(position).tieziType);
        }


        // 拼接title
        private SpannableString getContextText(int tieziType, String content) {
            // A null content becomes the text "null", because of string concatenation.
            SpannableString styledText = new SpannableString("[" + titleText[tieziType] + "] " + content);
            int index = styledText.toString().indexOf("]");
            if (index != -1) {
                styledText.setSpan(new TextAppearanceSpan(ClassActivity.this, fontStyles[tieziType]), 0, index + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return styledText;
        }

        /**
         * Image grid for one post; it always shows at most three cells, whatever the number of
         * addresses.
         */
        class MyGvAdapter extends BaseAdapter {

            private List<String> ivs;

            public MyGvAdapter(List<String> ivs) {
                this.ivs = ivs;
            }

            @Override
            public int getCount() {

                // Example: five valid addresses give three cells, and two give two.
                if (ivs.size() <= 3) {
                    return ivs.size();
                } else {
                    return 3;
                }
            }

            @Override
            public Object getItem(int position) {
                // getItem and getItemId return placeholders; the grid's click listener never reads
                // them.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int positoin, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_gv, null);
                }
                ImageView iv_item_gv = (ImageView) convertView.findViewById(R.id.iv_item_gv);
                iv_item_gv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each image is resized to 100 dp square, converted to pixels, and centre-cropped,
                // so cells stay uniform whatever the source size.
                Picasso.with(mActivity).load(ivs.get(positoin)).resize(Tools.dip2px(mActivity, 100), Tools.dip2px(mActivity, 100)).centerCrop().into(iv_item_gv);
                return convertView;
            }
        }
    }
}
