/*
 * Lists one post's comments and replies in item_comment rows, each with avatar, name, community
 * link, content, relative time, and delete and reply actions. The constructor asks DynamicManager
 * whether the current user manages the post; isManangerListener stores the returned flag and
 * redraws, so the delete action shows only when it is 1. Deleting removes the row locally right
 * after sending the request. Replying records the target user and sort time in the adapter, posts
 * the ReplyList on EventBus and opens a ReplyPopupWindow whose send button goes through
 * CardDetailActivity.getCommetAndReply. The type, repliedUserId and sortTime values set by a reply
 * are exposed through getters.
 */
package com.lm.robin.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.utils.ViewHolder;
import com.bm.corelibs.views.CircleImageView;
import com.lm.robin.R;
import com.lm.robin.activity.circle.ClassActivity;
import com.lm.robin.activity.circle.OthersInformationActivity;
import com.lm.robin.activity.dynamic.CardDetailActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.ReplyList;
import com.lm.robin.logics.DynamicManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.util.CalendarUtil;
import com.lm.robin.views.CustomDialog;
import com.lm.robin.views.ReplyPopupWindow;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.List;

public class MyCommentAdapter extends BaseAdapter
{

    /**
     * These are the values of the type field. The constructor starts in COMMENT and the reply
     * action switches to REPLY; no code in this class sets it back.
     */
    public static final int COMMENT = 0;
    public static final int REPLY   = 1;

    private Context            context;
    private List<ReplyList>    comments;
    private Button             btn_ok;
    private EditText           et_comment;
    private String             userId;
    private String             tieziId;
    /**
     * Set from the tapped row when the reply action fires, together with sortTime.
     */
    private long               repliedUserId;
    private String             sortTime;
    private String             communityId;
    private TextView           tv_renping;
    private TextView           tv_comment_number;
    private CustomDialog       customDialog;
    DynamicManager             dynamicManager = new DynamicManager();
    private View.OnClickListener listener;
    private int type;//0评论1回复
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stays 0 until the manager check answers, so rows bound before then show no delete action.
     */
    private int isTieziMananger = 0;

    public long getRepliedUserId() {
        return repliedUserId;
    }

    public void setRepliedUserId(long repliedUserId) {
        this.repliedUserId = repliedUserId;
    }

    public String getSortTime() {
        return sortTime;
    }

    public void setSortTime(String sortTime) {
        this.sortTime = sortTime;
    }

    public MyCommentAdapter(Context context, List<ReplyList> comments, Button btn_ok,
                            String userId, String tieziId, TextView tv_renping,
                            TextView tv_comment_number, String communityId, View.OnClickListener listener)
    {
        this.context = context;
        this.comments = comments;
        this.btn_ok = btn_ok;
        this.userId = userId;
        this.tieziId = tieziId;
        this.tv_comment_number = tv_comment_number;
        this.tv_renping = tv_renping;
        this.listener = listener;
        this.setType(COMMENT);
        this.communityId = communityId;

        String uid = LoginManager.getInstance(context).getUid();
        // The manager check is sent from the constructor, and its answer arrives later on
        // isManangerListener. Concatenating with "" turns a null communityId into the text "null".
        dynamicManager.isMananger(uid, "" + this.communityId, tieziId, isManangerListener);
    }

    @Override
    public int getCount()
    {
        // getView reads the list by index on every bind, so the count must match the list after
        // each add or remove.
        return comments.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for every position and getItemId returns 0, so callers must read the
        // comments list directly.
        return null;
    }

    @Override
    public long getItemId(int id)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
        }

        CircleImageView iv_comment_user = ViewHolder.get(convertView, R.id.iv_comment_user);
        // Both branches resize the avatar to a 40dp square. With no URL, the default head icon
        // resource is loaded instead, so a recycled row never keeps another user's picture.
        if (!TextUtils.isEmpty(comments.get(position).touxiangUrl))
        {
            Picasso.with(context).load(comments.get(position).touxiangUrl).placeholder(R.drawable.headicon).error(R.drawable.headicon)
                    .resize(Tools.dip2px(context, 40), Tools.dip2px(context, 40)).into(iv_comment_user);
        }
        else
        {
            Picasso.with(context).load(R.drawable.headicon).placeholder(R.drawable.headicon).error(R.drawable.headicon)
                    .resize(Tools.dip2px(context, 40), Tools.dip2px(context, 40)).into(iv_comment_user);
        }

        // The avatar and the name both open OthersInformationActivity, passing the commenter's
        // userId as a string.
        iv_comment_user.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, OthersInformationActivity.class);
                intent.putExtra("userId", "" + comments.get(position).userId);
                context.startActivity(intent);
            }
        });

        TextView tv_comment_name = ViewHolder.get(convertView, R.id.tv_comment_name);
        tv_comment_name.setText(comments.get(position).userName);
        tv_comment_name.setOnClickListener(new OnClickListener()
        {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(context, OthersInformationActivity.class);
                        intent.putExtra("userId", "" + comments.get(position).userId);
                        context.startActivity(intent);
                    }
                });
        TextView tv_comment_class = ViewHolder.get(convertView, R.id.tv_comment_class);
        // Opens ClassActivity for the commenter's community, with icode set to 1. This method does
        // not set the link's text.
        tv_comment_class.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, ClassActivity.class);
                intent.putExtra("communityId", "" + comments.get(position).communityId);
                intent.putExtra("icode", 1);
                context.startActivity(intent);
            }
        });

        TextView tv_comment_content = ViewHolder.get(convertView, R.id.tv_comment_content);
        // Only a reply (flag 1) with a replied-user name gets the styled prefix. For the name
        // "Ann" and content "hi", the text is "回复 @Ann:hi" and the style covers characters 0
        // through 7, up to and including the colon. Comments, and replies without a name, show the
        // bare content.
        if(comments.get(position).flag==1){//回复
            if(!TextUtils.isEmpty(comments.get(position).repliedUserName)){
                String replyPrefix = "回复 @"+comments.get(position).repliedUserName +":";
                SpannableString contextInfo = TransferText(replyPrefix+comments.get(position).content);
                tv_comment_content.setText(contextInfo, BufferType.SPANNABLE);
            }else{
                tv_comment_content.setText(comments.get(position).content);
            }
        }else{//评论
            tv_comment_content.setText(comments.get(position).content);
        }

        TextView tv_comment_time = ViewHolder.get(convertView, R.id.tv_comment_time);
        String time = null;
        try
        {
            // If the publish time cannot be parsed, a fixed error text is shown so the row still
            // binds.
            time = CalendarUtil.calTimeDifference(comments.get(position).publishTime);
        }
        catch (ParseException e)
        {
            time = "获取时间错误";

            e.printStackTrace();
        }
        tv_comment_time.setText(time);

        final TextView tv_comment_delete = ViewHolder.get(convertView, R.id.tv_comment_delete);
        // Visibility is set in both branches on every bind, so recycled rows follow the current
        // manager flag.
        if(isTieziMananger == 1){
            tv_comment_delete.setVisibility(View.VISIBLE);
        }else{
            tv_comment_delete.setVisibility(View.GONE);
        }
        tv_comment_delete.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new dialog is made for each tap. The field keeps the latest one so
                // delteleListener can dismiss it.
                customDialog = new CustomDialog(context);
                customDialog.show();
                customDialog.showTitleAndMsg("删除", "您确认要删除该评论吗？", new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        customDialog.dismiss();
                        // The row is removed locally right after the request is sent, without
                        // waiting for the answer; a failed request only shows a toast.
                        // remove(Object) drops the first element equal to the one at this
                        // position.
                        dynamicManager.delteleCommandAndReply("" + comments.get(position).id, delteleListener);
                        comments.remove(comments.get(position));
                        notifyDataSetChanged();
                    }

                });
            }
        });

        TextView tv_comment_replay = ViewHolder.get(convertView, R.id.tv_comment_replay);
        tv_comment_replay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e("ZGNLog","点击了回复");
                // The adapter switches to reply mode and records who is being replied to before
                // the event is posted and the input popup opens.
                final ReplyList bean = comments.get(position);
                setType(REPLY);//回复
                setRepliedUserId(comments.get(position).userId);
                setSortTime(comments.get(position).sortTime);
                EventBus.getDefault().post(bean);
                //弹出输入评论的框
                final ReplyPopupWindow replyPopupWindow = new ReplyPopupWindow(((CardDetailActivity) context));
                replyPopupWindow.showAtLocation((View) ((CardDetailActivity) context).findViewById(R.id.ll_carddetail_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                replyPopupWindow.setHint("//回复:"+bean.userName);

                replyPopupWindow.setMessageSendListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "1" is passed with the typed text. The popup closes only when
                        // getCommetAndReply returns true; otherwise it stays open with the text
                        // kept.
                        boolean flag = ((CardDetailActivity) context).getCommetAndReply("1", replyPopupWindow.getMessage());
                        if (flag) {
                            replyPopupWindow.dismiss();
                        }
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Status 1 shows a success toast and dismisses the confirm dialog; any other status shows
     * response.msg. Errors show the Volley error message. The list was already changed in the
     * click handler, so none of these paths touches it.
     */
    BaseLogic.NListener<BaseData> delteleListener = new BaseLogic.NListener<BaseData>()
                                                 {
                                                     @Override
                                                     public void onErrResponse(VolleyError error)
                                                     {
                                                         Toast.makeText(context, VolleyErrorHelper.getMessage(error, context), Toast.LENGTH_SHORT).show();
                                                     }

                                                     @Override
                                                     public void onResponse(BaseData response)
                                                     {
                                                         if (response.status == 1)
                                                         {
                                                             Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                                             customDialog.dismiss();

                                                         }
                                                         else
                                                         {
                                                             Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
                                                         }
                                                     }

                                                     @Override
                                                     public void onAllPageLoaded(int nowPage, int allPage)
                                                     {

                                                     }
                                                 };
    /**
     * On status 1 with a CommentResult, the new entry is appended at the end of the list and the
     * view redraws. Other statuses show response.msg, and network errors are ignored.
     */
    BaseLogic.NListener<BaseData> sendReplyListener = new BaseLogic.NListener<BaseData>()
                                                    {
                                                        @Override
                                                        public void onErrResponse(VolleyError error)
                                                        {

                                                        }

                                                        @Override
                                                        public void onResponse(BaseData response)
                                                        {

                                                            if (response.status == 1)
                                                            {
                                                                if (response.data != null && response.data.CommentResult != null)
                                                                {
                                                                    comments.add(response.data.CommentResult);
                                                                    notifyDataSetChanged();
                                                                }

                                                            }
                                                            else
                                                            {
                                                                Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
                                                            }
                                                        }

                                                        @Override
                                                        public void onAllPageLoaded(int nowPage, int allPage)
                                                        {

                                                        }
                                                    };

    /**
     * Only status 1 with non-null data updates the flag; response.data.Magager must then be
     * present. Null data shows response.msg. Other statuses and network errors leave
     * isTieziMananger at its previous value.
     */
    BaseLogic.NListener<BaseData> isManangerListener = new BaseLogic.NListener<BaseData>()
                                                    {
                                                        @Override
                                                        public void onErrResponse(VolleyError error)
                                                        {

                                                        }

                                                        @Override
                                                        public void onResponse(BaseData response)
                                                        {
                                                            if (response.status == 1)
                                                            {
                                                                if (response.data !=null)
                                                                {
                                                                     isTieziMananger = response.data.Magager.flag;
                                                                     notifyDataSetChanged();
                                                                }else{
                                                                     Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
                                                                }

                                                            }

                                                        }

                                                        @Override
                                                        public void onAllPageLoaded(int nowPage, int allPage)
                                                        {

                                                        }
                                                    };

    /**
     * Styles the text from its start through the first colon with textviewstyle2. A colon inside
     * the replied user's name would end the styled part early. If there is no colon, the text is
     * returned without a span.
     */
    private SpannableString TransferText(String content)
    {
        SpannableString styledText = new SpannableString(content);
        int i = styledText.toString().indexOf(":");
        if (i != -1)
        {
            styledText.setSpan(new TextAppearanceSpan(context, R.style.textviewstyle2), 0, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styledText;
    }
}
