/*
 * Shows one post with its comments and lets the user praise, delete, report, comment on and reply
 * to it. onCreate runs findViews, init and addListeners in that order. init reads the post id and
 * author from the intent and starts three DynamicManager requests: the manager check, the post
 * detail and the first page of comments. Each request's NListener field fills the views when its
 * answer arrives. listDatas backs MyCommentAdapter and only ever grows by appending, so every
 * reload clears it first. pageNo and totalPageCount hold the pager state that the comment
 * responses write and the footer refresh reads.
 */
package com.lm.robin.activity.dynamic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.logic.BaseLogic.NListener;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.views.CircleImageView;
import com.bm.corelibs.views.NoScrollingGridView;
import com.bm.corelibs.views.NoScrollingListView;
import com.lidroid.xutils.BitmapUtils;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.activity.circle.OthersInformationActivity;
import com.lm.robin.activity.circle.PopSendActivity;
import com.lm.robin.adapter.MyCommentAdapter;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.CardDetail;
import com.lm.robin.bean.MsgEvent;
import com.lm.robin.bean.ReplyList;
import com.lm.robin.logics.DynamicManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.util.CalendarUtil;
import com.lm.robin.views.CustomDialog;
import com.lm.robin.views.PullToRefreshView;
import com.lm.robin.views.PullToRefreshView.OnFooterRefreshListener;
import com.lm.robin.views.PullToRefreshView.OnHeaderRefreshListener;
import com.lm.robin.views.ReplyPopupWindow;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for clicks, grid-item taps, focus, both pull-to-refresh
 * directions and text changes, so each callback below tells views apart by id instead of using
 * separate listener objects.
 */
public class CardDetailActivity extends BaseActivity implements OnClickListener,
        OnItemClickListener, OnFocusChangeListener, OnHeaderRefreshListener,
        OnFooterRefreshListener, TextWatcher {
    private static final String TAG = "CardDetailActivity";
    private NoScrollingListView lv_comment;
    private PullToRefreshView mPullToRefreshView;
    private ScrollView sl_et_comment;
    private TextView left_num;
    private DynamicManager dynamicManager;
    private String communityId;
    /**
     * Page number last reported by the server. onFooterRefresh increments it before requesting,
     * and every comment response overwrites it with data.page.pageNo.
     */
    private int pageNo;
    /**
     * Page count from the latest comment response. Footer refresh sends no request once pageNo has
     * passed it.
     */
    private int totalPageCount;
    private TextView iv_card_back;
    private TextView tv_title;
    private TextView ib_more;
    private TextView iv_card_delete;
    private CircleImageView iv_user;
    private TextView tv_user_name;
    private TextView tv_user_class;
    private TextView tv_user_time;
    private TextView tv_user_content;
    private NoScrollingGridView gv;
    private ImageView iv_praise;
    private TextView tv_praise_number;
    private TextView tv_comment_number;
    /**
     * Post id taken from the intent extra and sent with every request this screen makes.
     */
    private String tieziId;
    /**
     * Author id from the intent. It is compared with the logged-in uid to choose between the
     * delete and more buttons, and is passed to the profile and report screens.
     */
    private String userId;
    /**
     * Copied from the loaded post's isAdminPublish flag in cardDetailListener.
     */
    private int isAdmin;
    /**
     * Comment rows shared with MyCommentAdapter. Responses append to it, so reload paths clear it
     * first to avoid duplicated rows.
     */
    List<ReplyList> listDatas = new ArrayList<ReplyList>();
    /**
     * Post image URLs that passed the length filter in cardDetailListener. The same list feeds the
     * grid adapter and the BigPicActivity extra.
     */
    public ArrayList<String> ivs;
    private LinearLayout ll_card_praise;
    private Dialog dialog;
    private TextView tv_praise_ren;
    private LinearLayout ll_command;
    private TextView tv_praise_number_right;
    private LinearLayout ll_carddetail_write;
    /**
     * Manager flag from isManangerListener. A value of 1 means the user may delete this post and
     * gets the delete button instead of the report menu.
     */
    private int isTieziMananger;
    private PopupWindow popupWindow;
    private TextView tv_renping;
    private MyCommentAdapter myCommentAdapter;
    /**
     * Read from the intent. When it is 1, tapping the avatar or the name opens no profile.
     */
    private int isAdminPublish;
    /**
     * Post type from the intent extra tieziType. Type 3 hides ll_command and blocks both profile
     * and praise-list navigation.
     */
    private int curType;
    private String uid;
    private CustomDialog customDialog;
    private CustomDialog customDialog2;
    /**
     * Post loaded by cardDetailListener. It is the same object the praise click edits, which lets
     * praiseListener roll back a failed toggle through this field.
     */
    private CardDetail cardDetail;
    private Button btn_cancel;
    private Button btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this call has to stay
        // ahead of setContentView; Android throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_card);
        // findViews must run first because init and addListeners both dereference the views it
        // looks up.
        findViews();
        init();
        addListeners();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void findViews() {
        Log.d(TAG, "findView");
        iv_card_back = (TextView) findViewById(R.id.iv_card_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_more = (TextView) findViewById(R.id.ib_more);
        iv_card_delete = (TextView) findViewById(R.id.iv_card_delete);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        sl_et_comment = (ScrollView) findViewById(R.id.sl_et_comment);
        left_num = (TextView) findViewById(R.id.left_num);

        iv_user = (CircleImageView) findViewById(R.id.iv_user);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_class = (TextView) findViewById(R.id.tv_user_class);
        tv_user_time = (TextView) findViewById(R.id.tv_user_time);
        tv_user_content = (TextView) findViewById(R.id.tv_user_content);
        gv = (NoScrollingGridView) findViewById(R.id.gv);

        ll_card_praise = (LinearLayout) findViewById(R.id.ll_card_praise);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        tv_praise_number = (TextView) findViewById(R.id.tv_praise_number);
        tv_praise_ren = (TextView) findViewById(R.id.tv_praise_ren);
        tv_praise_number_right = (TextView) findViewById(R.id.tv_praise_number_right);
        tv_renping = (TextView) findViewById(R.id.tv_renping);
        tv_comment_number = (TextView) findViewById(R.id.tv_comment_number);
        lv_comment = (NoScrollingListView) findViewById(R.id.lv_comment);
        ll_carddetail_write = (LinearLayout) findViewById(R.id.ll_carddetail_write);
        ll_command = (LinearLayout) findViewById(R.id.ll_command);
    }

    @Override
    public void init() {
        tv_title.setText("帖子");
        Intent intent = getIntent();
        tieziId = intent.getStringExtra("tieziId");
        communityId = intent.getStringExtra("communityId");
        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(
                mActivity, "Robin");
        // Saves the post id into the Robin preferences file. Appending "" makes a missing extra
        // store the text null instead of passing null.
        preferencesUtil.saveString("tieziId", tieziId + "");
        userId = intent.getStringExtra("userId");
        uid = LoginManager.getInstance(mActivity).getUid();
        dynamicManager = new DynamicManager(mActivity);
        // The answer arrives later in isManangerListener, which itself switches to the delete
        // button when the flag is 1.
        dynamicManager.isMananger(uid, "", tieziId, isManangerListener);
        // uid must be non-null because equals is called on it. The post's author sees the delete
        // button and everyone else sees the more button, which opens the report sheet.
        if (uid.equals(userId) || isTieziMananger == 1) {
            iv_card_delete.setVisibility(View.VISIBLE);
            ib_more.setVisibility(View.GONE);
        } else {
            iv_card_delete.setVisibility(View.GONE);
            ib_more.setVisibility(View.VISIBLE);
        }
        // The callbacks of the requests dismiss this loading dialog when they answer.
        loadingDialog.show();
        dynamicManager.getCardDetial(tieziId, uid, cardDetailListener);
        // The adapter shares listDatas and both comment-count views with this screen.
        // defaultListener receives its delete taps.
        myCommentAdapter = new MyCommentAdapter(mActivity, listDatas, btn_ok,
                userId, tieziId, tv_comment_number, tv_renping, communityId,
                defaultListener);
        lv_comment.setAdapter(myCommentAdapter);
        // With always-scroll transcript mode, the list jumps to its end whenever the data set
        // changes.
        lv_comment.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        initCommentAndReply();
        curType = getIntent().getIntExtra("tieziType", 0);
        isAdminPublish = getIntent().getIntExtra("isAdminPublish", 0);
        // Type 3 posts hide the ll_command row, and the click handlers below block navigation for
        // them too.
        if (curType == 3) {
            ll_command.setVisibility(View.GONE);
        } else {
            ll_command.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests page "0" with page size "10". commantAndReplyListener appends the rows, so callers
     * that reload must clear listDatas before calling this.
     */
    private void initCommentAndReply() {
        loadingDialog.show();
        dynamicManager.getCommentAndReply("0", "10", tieziId,
                commantAndReplyListener);
    }

    @Override
    public void addListeners() {
        iv_card_back.setOnClickListener(this);
        ib_more.setOnClickListener(this);
        gv.setOnItemClickListener(this);
        iv_card_delete.setOnClickListener(this);
        iv_user.setOnClickListener(this);
        tv_user_name.setOnClickListener(this);
        ll_card_praise.setOnClickListener(this);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        ll_carddetail_write.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Besides the views registered in addListeners, this handler also receives the two
        // report-sheet buttons wired up in the ib_more case.
        switch (v.getId()) {

            case R.id.et_comment:
                // Opens PopSendActivity without extras.
                Intent intent = new Intent(this, PopSendActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_user:// 头像
                // A profile opens only for ordinary posts, meaning ones that are not
                // admin-published and not type 3.
                if (isAdminPublish != 1 && curType != 3) {
                    Intent intent_icon = new Intent(this,
                            OthersInformationActivity.class);
                    intent_icon.putExtra("userId", userId);
                    startActivity(intent_icon);
                }

                break;
            case R.id.tv_user_name:// 用户名称
                if (isAdminPublish != 1 && curType != 3) {
                    Intent intent_name = new Intent(mActivity,
                            OthersInformationActivity.class);
                    intent_name.putExtra("userId", userId);
                    mActivity.startActivity(intent_name);
                    // Unlike the avatar case, this branch also closes the detail screen after
                    // opening the profile.
                    finish();
                }

                break;
            case R.id.ll_card_praise:// 点赞
                Log.e("ZGNLog","curType:"+curType);
                // The praise list opens only when the post is not type 3. It receives the post id
                // and a fixed type of "0".
                if(curType!=3){
                    Intent praiseIntent = new Intent(mActivity,
                            PraiseListActivity.class);
                    praiseIntent.putExtra("tieziType", "0");
                    praiseIntent.putExtra("tieziId", tieziId);
                    startActivity(praiseIntent);
                }

                break;
            case R.id.btn_report:
                // dialog is the report sheet built in the ib_more case, so the report and cancel
                // cases are reached only after that sheet has been shown.
                dialog.dismiss();
                Intent intent_circle = new Intent(this, ReportActivity.class);
                intent_circle.putExtra("tieziId", tieziId + "");
                intent_circle.putExtra("userId", userId + "");
                startActivity(intent_circle);
                break;

            case R.id.btn_cancel:
                dialog.dismiss();
                break;
            case R.id.iv_card_back:// 返回

                // The back button returns result code 1, the same code the hardware back key
                // returns in onKeyDown.
                setResult(1);
                finish();
                break;

            case R.id.ib_more:
                View view = getLayoutInflater().inflate(R.layout.dialog_report,
                        null);
                Button btn_report = (Button) view.findViewById(R.id.btn_report);
                // A new sheet is inflated on every tap, and its buttons route back to this same
                // onClick.
                btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
                btn_report.setOnClickListener(this);
                btn_cancel.setOnClickListener(this);

                dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
                dialog.setContentView(
                        view,
                        new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT));

                Window window = dialog.getWindow();
                window.setWindowAnimations(R.style.main_menu_animstyle);

                WindowManager.LayoutParams wl = window.getAttributes();
                wl.x = 0;
                // Offsets the window downward by the display height so the sheet sits at the lower
                // edge. With MATCH_PARENT width it spans the full screen.
                wl.y = getWindowManager().getDefaultDisplay().getHeight();
                wl.width = LayoutParams.MATCH_PARENT;
                wl.height = LayoutParams.WRAP_CONTENT;

                // Applies the edited attributes to the dialog's window. The sheet can be closed by
                // touching outside it.
                dialog.onWindowAttributesChanged(wl);
                dialog.setCanceledOnTouchOutside(true);

                dialog.show();

                break;
            case R.id.iv_card_delete:
                // Deletion waits for confirmation. The confirm handler closes the prompt, shows
                // loading and calls deleteCard with type "0", whose answer goes to deleteListener.
                customDialog = new CustomDialog(mActivity);
                customDialog.show();
                customDialog.showTitleAndMsg("删除", "您确认要删除该贴子吗？",
                        new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                customDialog.dismiss();
                                loadingDialog.show();
                                dynamicManager.deleteCard(tieziId, "0",
                                        deleteListener);
                            }
                        });

                break;

            case R.id.ll_carddetail_write:// 点击评论栏弹出评论输入框
                // A new popup is created on each tap. The send handler posts a top-level comment
                // with flag "0" and closes the popup only when getCommetAndReply accepted the
                // text, so rejected input stays in the box for editing.
                final ReplyPopupWindow replyPopupWindow = new ReplyPopupWindow(
                        CardDetailActivity.this);
                replyPopupWindow.showAtLocation(
                        (View) findViewById(R.id.ll_carddetail_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                        0, 0);
                replyPopupWindow.setMessageSendListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean flag = getCommetAndReply("0",
                                replyPopupWindow.getMessage());
                        if (flag) {
                            replyPopupWindow.dismiss();
                        }
                    }

                });
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tapped position matches the index in ivs because MyGvAdapter draws ivs in order.
        // BigPicActivity receives the whole list plus the starting index.
        Intent intent = new Intent(CardDetailActivity.this,
                BigPicActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("ivs", ivs);
        startActivity(intent);
    }

    @Override
    public void onFocusChange(View v, boolean havaFocus) {
        // toggleSoftInput flips the keyboard in both branches. The flag only sets the conditions
        // under which a hide is allowed: gaining focus uses HIDE_NOT_ALWAYS and losing focus uses
        // HIDE_IMPLICIT_ONLY.
        if (havaFocus) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * MyCommentAdapter calls this on comment delete taps. The tapped view's tag carries the
     * comment id, and String.valueOf turns a missing tag into the text null.
     */
    private OnClickListener defaultListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            final String id = String.valueOf(v.getTag());
            customDialog2 = new CustomDialog(mActivity);
            customDialog2.show();
            customDialog2.showTitleAndMsg("删除", "您确认要删除该评论吗？",
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // On success, delteleListener clears the list and reloads it. The
                            // notify here only redraws the rows currently held.
                            dynamicManager.delteleCommandAndReply(id,
                                    delteleListener);

                            myCommentAdapter.notifyDataSetChanged();

                        }

                    });

        }

    };

    /**
     * The reload starts one second after the pull. It clears the rows, redraws the empty list and
     * requests page "0" again. The header spinner closes right after the request is sent, not when
     * the response arrives.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadingDialog.show();
                listDatas.clear();
                myCommentAdapter.notifyDataSetChanged();
                dynamicManager.getCommentAndReply("0", "10", tieziId,
                        commantAndReplyListener);

                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    /**
     * For example, with pageNo 1 and totalPageCount 3, a pull sets pageNo to 2 and requests page
     * 2. Once pageNo exceeds the count, no request is sent but pageNo still grows. The footer
     * spinner closes in both cases.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                pageNo++;
                if (pageNo <= totalPageCount) {
                    loadingDialog.show();
                    dynamicManager.getCommentAndReply(pageNo + "", "10",
                            tieziId, commantAndReplyListener);
                }
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        // Shows the current text length in left_num; after 12 characters it reads "12".
        left_num.setText(s.toString().length() + "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns result code 1 and consumes the event, so the default back handling
        // is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dismisses loading first. With status 1 and a data block, it fills the avatar, the text
     * fields, the praise state and the image grid. Any other status shows the server message as a
     * toast.
     */
    BaseLogic.NListener<BaseData> cardDetailListener = new NListener<BaseData>() {

        @Override
        public void onResponse(BaseData data) {
            loadingDialog.dismiss();
            if (data.status == 1) {
                if (data.data != null) {
                    if (!TextUtils.isEmpty(data.data.CardDetail.touxiangUrl)) {
                        // The avatar is resized to a 50dp square converted to pixels. headicon
                        // covers the loading state, errors and an empty URL.
                        Picasso.with(mActivity)
                                .load(data.data.CardDetail.touxiangUrl)
                                .placeholder(R.drawable.headicon).error(R.drawable.headicon)
                                .resize(Tools.dip2px(mActivity,50), Tools.dip2px(mActivity,50)).into(iv_user);
                    } else {
                        Picasso.with(mActivity)
                                .load(R.drawable.headicon)
                                .placeholder(R.drawable.headicon).error(R.drawable.headicon)
                                .resize(Tools.dip2px(mActivity,50), Tools.dip2px(mActivity,50)).into(iv_user);
                    }

                    cardDetail = data.data.CardDetail;
                    isAdmin = data.data.CardDetail.isAdminPublish;
                    String time;
                    try {
                        // calTimeDifference turns publishTime into a relative time string. A
                        // ParseException shows a fixed error text instead.
                        time = CalendarUtil.calTimeDifference(data.data.CardDetail.publishTime);
                    } catch (ParseException e) {
                        time = "获取时间错误";
                        e.printStackTrace();
                    }
                    tv_user_time.setText(time);
                    tv_user_content.setText(data.data.CardDetail.content);
                    tv_user_name.setText(data.data.CardDetail.userName);
                    tv_user_class.setText(data.data.CardDetail.communityName);


                    // A praise count of zero hides the number and both of its labels; any other
                    // count shows all three.
                    if (data.data.CardDetail.praiseNumber == 0) {
                        tv_praise_ren.setVisibility(View.GONE);
                        tv_praise_number.setVisibility(View.GONE);
                        tv_praise_number_right.setVisibility(View.GONE);
                    } else {
                        tv_praise_ren.setVisibility(View.VISIBLE);
                        tv_praise_number.setVisibility(View.VISIBLE);
                        tv_praise_number_right.setVisibility(View.VISIBLE);
                    }
                    tv_praise_number.setText(data.data.CardDetail.praiseNumber
                            + "");

                    if (data.data.CardDetail.isPraised == 1) {
                        iv_praise.setImageResource(R.drawable.prise_ok);
                    } else {
                        iv_praise.setImageResource(R.drawable.prise_cancel);
                    }


                    // The click flips isPraised before the request is sent: 1 becomes -1 and any
                    // other value becomes 1. The new value is what priaseAndCancel sends. The flip
                    // writes into the object cardDetail also points to, which is what lets
                    // praiseListener undo it on failure.
                    iv_praise.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            if (data.data.CardDetail.isPraised == 1) {
                                iv_praise
                                        .setImageResource(R.drawable.prise_cancel);
                                data.data.CardDetail.isPraised = -1;
                            } else {
                                iv_praise.setImageResource(R.drawable.prise_ok);
                                data.data.CardDetail.isPraised = 1;
                            }
                            String uid = LoginManager.getInstance(mActivity)
                                    .getUid();

                            dynamicManager.priaseAndCancel(
                                    data.data.CardDetail.isPraised + "", uid
                                            + "", tieziId + "", praiseListener);

                        }
                    });

                    // 解析图片
                    ivs = new ArrayList<>();
                    // An entry counts only if it is non-null and longer than five characters, so
                    // empty and very short values are skipped. Kept URLs stay in img1 to img9
                    // order.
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
                    // A new adapter is set on every load, so the grid always reflects the latest
                    // ivs.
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
        }

        @Override
        public void onAllPageLoaded(int nowPage, int totalPage) {


        }
    };
    /**
     * After a toggle, updates the count from NewPrariseNumber. The icon was already switched by
     * the click handler, so only the count and its labels change here.
     */
    BaseLogic.NListener<BaseData> praiseListener = new NListener<BaseData>() {

        @Override
        public void onResponse(BaseData data) {
            if (data.status == 1) {
                if (data.data.NewPrariseNumber.praiseNumber == 0) {
                    tv_praise_ren.setVisibility(View.GONE);
                    tv_praise_number.setVisibility(View.GONE);
                    tv_praise_number_right.setVisibility(View.GONE);
                } else {
                    tv_praise_ren.setVisibility(View.VISIBLE);
                    tv_praise_number.setVisibility(View.VISIBLE);
                    tv_praise_number_right.setVisibility(View.VISIBLE);
                }
                tv_praise_number
                        .setText(data.data.NewPrariseNumber.praiseNumber + "");
            } else {
                showToast(data.msg);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            // 没有点成：还原
            cardDetail.isPraised = cardDetail.isPraised == 1 ? -1 : 1;
            iv_praise.setImageResource(cardDetail.isPraised == 1 ? R.drawable.prise_ok : R.drawable.prise_cancel);
            showToast(VolleyErrorHelper.getMessage(error, mActivity));
        }

        @Override
        public void onAllPageLoaded(int nowPage, int totalPage) {


        }
    };
    /**
     * Handles one page of comments. totalCount drives the visible comment count, and the page
     * block becomes the pager state used by footer refresh.
     */
    BaseLogic.NListener<BaseData> commantAndReplyListener = new NListener<BaseData>() {

        @Override
        public void onResponse(BaseData data) {
            loadingDialog.dismiss();
            if (data.status == 1) {
                if (data.data != null) {
                    // A total of zero hides the count and its label; otherwise both are shown with
                    // the number.
                    if (data.page.totalCount == 0) {
                        tv_comment_number.setVisibility(View.GONE);
                        tv_renping.setVisibility(View.GONE);
                    } else {
                        tv_comment_number.setVisibility(View.VISIBLE);
                        tv_renping.setVisibility(View.VISIBLE);
                    }

                    tv_comment_number.setText(data.page.totalCount + "");
                    // addAll appends rather than replaces. That is why the header refresh, send
                    // and delete paths clear listDatas before reloading page "0".
                    listDatas.addAll(data.data.ReplyList);
                    myCommentAdapter.notifyDataSetChanged();
                }
                // The pager state is updated whenever a page block is present, even if data.data
                // was null.
                if (data.page != null) {
                    pageNo = data.page.pageNo;
                    totalPageCount = data.page.pageCount;
                }
            } else {
                showToast(data.msg);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            loadingDialog.dismiss();
        }

        @Override
        public void onAllPageLoaded(int nowPage, int totalPage) {


        }
    };
    /**
     * On success, closes this screen and posts a MsgEvent carrying -1 and null on the default
     * EventBus so MsgEvent subscribers can react to the deletion.
     */
    BaseLogic.NListener<BaseData> deleteListener = new NListener<BaseData>() {

        @Override
        public void onResponse(BaseData data) {
            loadingDialog.dismiss();
            if (data.status == 1) {
                Toast.makeText(mActivity, "删除成功!", Toast.LENGTH_SHORT).show();
                finish();
                EventBus.getDefault().post(new MsgEvent(-1, null));
            } else {
                showToast(data.msg);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            loadingDialog.dismiss();
        }

        @Override
        public void onAllPageLoaded(int nowPage, int totalPage) {


        }
    };

    /**
     * After a comment or reply is sent, reloads from page "0" only when the response carries a
     * CommentResult. The clear must come before initCommentAndReply because the reload appends.
     */
    BaseLogic.NListener<BaseData> sendListener = new NListener<BaseData>() {

        @Override
        public void onResponse(BaseData data) {
            loadingDialog.dismiss();
            if (data.status == 1) {
                if (data.data != null && data.data.CommentResult != null) {
                    listDatas.clear();
                    myCommentAdapter.notifyDataSetChanged();
                    initCommentAndReply();
                }
            } else {
                showToast(data.msg);
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            loadingDialog.dismiss();
        }

        @Override
        public void onAllPageLoaded(int nowPage, int totalPage) {
            loadingDialog.dismiss();
        }
    };
    /**
     * Can only switch to the delete button: a flag of 1 shows delete and hides more, and any other
     * flag keeps the author-based choice made in init. Status 1 with no data block shows the
     * message as a toast.
     */
    BaseLogic.NListener<BaseData> isManangerListener = new NListener<BaseData>() {

        @Override
        public void onResponse(BaseData data) {
            loadingDialog.dismiss();
            if (data.status == 1) {
                if (data.data != null) {
                    isTieziMananger = data.data.Magager.flag;
                    if (isTieziMananger == 1) {
                        iv_card_delete.setVisibility(View.VISIBLE);
                        ib_more.setVisibility(View.GONE);
                    }
                } else {
                    showToast(data.msg);
                }
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {
            loadingDialog.dismiss();
        }

        @Override
        public void onAllPageLoaded(int nowPage, int totalPage) {
            loadingDialog.dismiss();
        }
    };
    /**
     * On success, closes the confirm prompt, clears the rows and reloads page "0". The notify
     * right after the request shows the empty list until the response appends the new rows.
     */
    BaseLogic.NListener<BaseData> delteleListener = new NListener<BaseData>() {

        @Override
        public void onResponse(BaseData data) {
            if (data.status == 1) {
               customDialog2.dismiss();
                Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
                listDatas.clear();
                dynamicManager.getCommentAndReply("0", "10", tieziId,
                        commantAndReplyListener);
                myCommentAdapter.notifyDataSetChanged();
                mPullToRefreshView.onHeaderRefreshComplete();
            } else {
                Toast.makeText(mActivity, data.msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onErrResponse(VolleyError error) {

        }

        @Override
        public void onAllPageLoaded(int nowPage, int totalPage) {


        }
    };

    /**
     * Grid adapter over the post's image URLs. Each getView call inflates a new cell and loads its
     * image with xUtils BitmapUtils.
     */
    private class MyGvAdapter extends BaseAdapter {
        public List<String> datas;

        public MyGvAdapter(List<String> datas) {

            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size() == 0 ? 0 : datas.size();
        }

        @Override
        public Object getItem(int arg0) {
            // No item objects or ids are exposed; onItemClick uses only the position.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int positoin, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_gv,
                    null);
            ImageView iv_item_gv = (ImageView) view
                    .findViewById(R.id.iv_item_gv);
            // CENTER_CROP fills the square cell and trims whatever overflows.
            iv_item_gv.setScaleType(ScaleType.CENTER_CROP);
            BitmapUtils bitmapUtils = new BitmapUtils(mActivity);
            // A null or empty entry leaves the cell's default image. ivs already filters these out
            // before the adapter sees them.
            if (datas.get(positoin) != null && datas.get(positoin).length() > 0) {
                bitmapUtils.display(iv_item_gv, datas.get(positoin));
            }
            return view;
        }

    }

    /**
     * Returns true only when a request was sent, which lets callers close the popup. Empty text
     * shows a toast and returns false. Text of 1 to 150 chars is sent. Text of 151 or more shows
     * the length-limit toast and returns false. Flag "0" posts a comment. Any other flag sends a
     * reply using the replied user id and sortTime the adapter currently holds. sendListener
     * handles both results.
     */
    public boolean getCommetAndReply(String flag, String comment_content) {
        if (TextUtils.isEmpty(comment_content)) {
            ToastMgr.show("输入内容不能为空");
        } else if(comment_content.length()<=150){
            loadingDialog.show();
            if (flag.equals("0")) {
                dynamicManager.sendCommentAndReply(flag, tieziId, uid, "",
                        comment_content, sendListener);
            } else {
                dynamicManager.sendReplay(flag, tieziId, uid,
                        myCommentAdapter.getRepliedUserId() + "",
                        comment_content, myCommentAdapter.getSortTime(),
                        sendListener);
            }
            return true;
        } else {
            ToastMgr.show("评论的字数不能超过150字！");
        }
        return false;
    }

    public enum CommentType {
        COMMENT, REPLY
    }

    private CommentType type = CommentType.COMMENT;

    /**
     * EventBus delivers this on the main thread when a ReplyList is posted. It opens the reply
     * popup only when the adapter's current type is REPLY, with a hint naming the user being
     * replied to.
     */
    public void onEventMainThread(ReplyList bean) {
        if (myCommentAdapter.getType() == MyCommentAdapter.REPLY) {
            final ReplyPopupWindow replyPopupWindow = new ReplyPopupWindow(
                    CardDetailActivity.this);
            replyPopupWindow.showAtLocation(
                    (View) findViewById(R.id.ll_carddetail_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    0);
            replyPopupWindow.setHint("//回复:" + bean.userName);
            replyPopupWindow.setMessageSendListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flag "1" sends this through the reply branch of getCommetAndReply. The popup
                    // closes only if the text passed validation.
                    boolean flag = getCommetAndReply("1",
                            replyPopupWindow.getMessage());
                    if (flag) {
                        replyPopupWindow.dismiss();
                    }
                }

            });
        }
    }
}
