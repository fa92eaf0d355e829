/*
 * Binds a list of Find posts to item_find rows, each showing a title, content, relative publish
 * time, praise count and icon, and a grid of up to nine images fed by a GridViewAdapter. Tapping
 * the row first asks FindManager for the post's details and opens FindDetailActivity only when the
 * server answers with status 1. Tapping the image grid or its blank area opens that activity
 * directly. The praise icon sends a toggle request; on success the new count and state are written
 * back into the shared datas list, and notifyDataSetChanged makes getView redraw the row. The view
 * fields are reassigned on every getView call, so they always hold the views of the row bound most
 * recently.
 */
package com.lm.robin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ViewHolder;
import com.lm.robin.R;
import com.lm.robin.activity.find.FindDetailActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.Find;
import com.lm.robin.bean.FindResult;
import com.lm.robin.logics.FindManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.util.CalendarUtil;
import com.lm.robin.util.DistanceUtil;
import com.lm.robin.views.LoadingDialog;
import com.lm.robin.views.NoScrollingBlankGridView;
import com.lm.robin.views.NoScrollingBlankGridView.OnTouchInvalidPositionListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class FindAdapter extends BaseAdapter
{

    private Context                     context;
    /**
     * Held by reference. The praise callback mutates its elements in place, and getCount and
     * getView read it again on every redraw.
     */
    private List<Find>                  datas;
    /**
     * This field and the other row-view fields below are overwritten in each getView call.
     * refreshView and praiseListener therefore write to whichever row was bound last, not to a row
     * chosen by position.
     */
    private TextView                    find_top;

    private NoScrollingBlankGridView    find_gv;

    /**
     * One manager instance serves the detail and praise requests of every row.
     */
    FindManager                         findManager = new FindManager();

    private TextView                    tv_find_content;

    private TextView                    tv_find_num;

    private ImageView                   iv_priase;

    private TextView                    tv_find_alltext;
    /**
     * Created once in the constructor and shared by all rows. It is shown before a praise request
     * and dismissed in that request's response and error callbacks.
     */
    private LoadingDialog               loadingDialog;

    public FindAdapter(Context context, List<Find> datas)
    {
        super();
        this.context = context;
        this.datas = datas;
        loadingDialog = new LoadingDialog(context);
    }

    @Override
    public int getCount()
    {
        // The count follows the list size, so any add or remove on datas must be followed by
        // notifyDataSetChanged.
        return datas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return datas.get(position);
    }

    @Override
    public long getItemId(int id)
    {
        // Every row reports id 0, so nothing here can tell rows apart by item id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A view is inflated only when none is recycled. The ViewHolder.get lookups below then
        // return children of a possibly reused row, so every text, visibility and listener must be
        // reset on each bind.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_find, null);
        }
        find_top = ViewHolder.get(convertView, R.id.find_top);
        find_top.setText(datas.get(position).title);
        // 设置标题的字体大小和颜色
        find_top.setTextColor(Color.BLACK);
        // Size is given in sp units (16sp), so it scales with the user's font setting.
        find_top.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        tv_find_content = ViewHolder.get(convertView, R.id.tv_find_content);
        tv_find_content.setText(datas.get(position).content);

        tv_find_alltext = ViewHolder.get(convertView, R.id.tv_find_alltext);
        // The full-text marker appears when DistanceUtil.calTextViewSpace returns 4 or more for
        // the content view. The else branch hides it so a recycled row does not keep the previous
        // post's state.
        if (DistanceUtil.calTextViewSpace(context, tv_find_content) >= 4)
        {
            tv_find_alltext.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_find_alltext.setVisibility(View.GONE);
        }
        find_gv = ViewHolder.get(convertView, R.id.find_gv);
        find_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除鼠标在item上单击的颜色

        // Read once at bind time and captured for the row-click request. The praise click reads
        // the uid again when it fires.
        final String userId = LoginManager.getInstance(context).getUid();

        TextView tv_find_time = ViewHolder.get(convertView, R.id.tv_find_time);
        String time = null;
        try
        {
            // If the publish time cannot be parsed, a fixed error text is shown instead, so the
            // row still binds.
            time = CalendarUtil.calTimeDifference(datas.get(position).publishTime);
        }
        catch (ParseException e)
        {
            time = "获取时间错误";
            e.printStackTrace();
        }
        tv_find_time.setText(time);

        LinearLayout ll_find = ViewHolder.get(convertView, R.id.ll_find);
        tv_find_num = ViewHolder.get(convertView, R.id.tv_find_num);
        tv_find_num.setText("" + datas.get(position).praiseNumber);
        ll_find.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // position is captured, but datas.get(position) is evaluated at click time. If the
                // list changed between bind and click, the request uses the item now at that
                // index.
                findManager.getFindDetail("" + datas.get(position).id, userId, new BaseLogic.NListener<BaseData>()
                {

                    @Override
                    public void onResponse(BaseData response)
                    {
                        // Navigation happens only on status 1; any other status ends silently with
                        // no message.
                        if (response.status == 1)
                        {
                            Intent intent = new Intent(context, FindDetailActivity.class);
                            intent.putExtra("discoveryId", "" + datas.get(position).id);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onErrResponse(VolleyError error)
                    {
                        Toast.makeText(context, VolleyErrorHelper.getMessage(error, context), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAllPageLoaded(int nowPage, int allPage)
                    {

                    }

                });

            }
        });

        iv_priase = ViewHolder.get(convertView, R.id.iv_priase);
        // Only the value 1 counts as praised; 0, -1 or any other value shows the unpraised icon.
        if (datas.get(position).isPraised != 1)
        {
            // 没点赞
            iv_priase.setImageResource(R.drawable.prise_cancel);
        }
        else
        {
            // 已点赞
            iv_priase.setImageResource(R.drawable.prise_ok);
        }

        // The tag holds the praise count as it was when the row was bound.
        iv_priase.setTag(datas.get(position).praiseNumber);
        iv_priase.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The sent value flips the current state: isPraised 0 sends "1", and isPraised 1
                // sends "-1".
                int prise = 0;
                if (datas.get(position).isPraised != 1)
                {
                    prise = 1;
                }
                else
                {
                    prise = -1;
                }
                String uid = LoginManager.getInstance(context).getUid();
                // The dialog goes up before the request; both onResponse and onErrResponse below
                // dismiss it.
                loadingDialog.show();
                findManager.findPraiseAndCancel("" + prise, uid, "" + datas.get(position).id, new BaseLogic.NListener<BaseData>()
                {

                    @Override
                    public void onResponse(BaseData response)
                    {
                        loadingDialog.dismiss();
                        if (response.status == 1)
                        {
                            // If FindResult is absent, the model is left as is and the row keeps
                            // its old icon and count.
                            if(response.data.FindResult != null)
                            {
                                // The server's values are written into the model rather than into
                                // the views. notifyDataSetChanged then rebinds the row from datas,
                                // which picks the icon and count.
                                datas.get(position).praiseNumber = response.data.FindResult.praiseNumber;
                                datas.get(position).isPraised = response.data.FindResult.isPraised;
                                notifyDataSetChanged();
                            }

                        }
                    }

                    @Override
                    public void onErrResponse(VolleyError error)
                    {
                        loadingDialog.dismiss();
                        Toast.makeText(context, VolleyErrorHelper.getMessage(error, context), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAllPageLoaded(int nowPage, int allPage)
                    {

                    }

                });

            }
        });

        // Image URLs are collected in field order img1 to img9. Null entries, or entries five
        // characters long or shorter, are skipped. For example, a post with only img1 and img3 set
        // yields a two-element list in that order.
        ArrayList<String> ivs = new ArrayList<String>();
        if (datas.get(position).img1 != null && datas.get(position).img1.length() > 5)
        {
            ivs.add(datas.get(position).img1);
        }
        if (datas.get(position).img2 != null && datas.get(position).img2.length() > 5)
        {
            ivs.add(datas.get(position).img2);
        }
        if (datas.get(position).img3 != null && datas.get(position).img3.length() > 5)
        {
            ivs.add(datas.get(position).img3);
        }
        if (datas.get(position).img4 != null && datas.get(position).img4.length() > 5)
        {
            ivs.add(datas.get(position).img4);
        }
        if (datas.get(position).img5 != null && datas.get(position).img5.length() > 5)
        {
            ivs.add(datas.get(position).img5);
        }
        if (datas.get(position).img6 != null && datas.get(position).img6.length() > 5)
        {
            ivs.add(datas.get(position).img6);
        }
        if (datas.get(position).img7 != null && datas.get(position).img7.length() > 5)
        {
            ivs.add(datas.get(position).img7);
        }
        if (datas.get(position).img8 != null && datas.get(position).img8.length() > 5)
        {
            ivs.add(datas.get(position).img8);
        }
        if (datas.get(position).img9 != null && datas.get(position).img9.length() > 5)
        {
            ivs.add(datas.get(position).img9);
        }

        // Captured at bind time, unlike the row click, which looks the id up when tapped.
        final long discoveryId = datas.get(position).id;
        // A touch on the grid's blank area opens the detail screen directly, with no server check
        // first.
        find_gv.setOnTouchInvalidPositionListener(new OnTouchInvalidPositionListener()
        {
            @Override
            public boolean onTouchInvalidPosition(int motionPosition)
            {
                Intent intent = new Intent(context, FindDetailActivity.class);
                intent.putExtra("discoveryId", "" + discoveryId);
                context.startActivity(intent);
                return false;
            }
        });

        // A tap on any image opens the same detail screen; which image was tapped is ignored.
        find_gv.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(context, FindDetailActivity.class);
                intent.putExtra("discoveryId", "" + discoveryId);
                context.startActivity(intent);
            }
        });
        // A new grid adapter is built on every bind, so a recycled grid always shows the current
        // post's images.
        GridViewAdapter adapter = new GridViewAdapter(ivs, context);
        find_gv.setAdapter(adapter);
        return convertView;
    }

    /**
     * The handler is bound to the looper of the thread that constructed the adapter. Only messages
     * with what == 1 are handled; their obj must be a FindResult, which is logged and passed to
     * refreshView. Other messages are ignored.
     */
    private Handler mViewHandler = new Handler()
                                 {
                                     public void handleMessage(Message msg)
                                     {
                                         if (msg.what == 1)
                                         {
                                             FindResult bean = (FindResult) msg.obj;
                                             Log.e("ZGNLog", "bean.praiseNumber:" + bean.praiseNumber + " bean.isPraised:" + bean.isPraised);
                                             refreshView(bean.praiseNumber, bean.isPraised);
                                         }
                                     };
                                 };

    /**
     * Updates the tv_find_num and iv_priase fields, which point at the row bound most recently,
     * and leaves datas unchanged. Any value other than 1 shows the unpraised icon.
     */
    private void refreshView(int pariseNumber, int isPraised)
    {
        tv_find_num.setText("" + pariseNumber);
        if (isPraised != 1)
        {
            iv_priase.setImageResource(R.drawable.prise_cancel);
        }
        else
        {
            iv_priase.setImageResource(R.drawable.prise_ok);
        }

    }

    /**
     * On status 1 with a FindResult, this writes the count and icon straight into the last-bound
     * row's views, then calls notifyDataSetChanged. That rebinds rows from datas, which this
     * listener does not modify. Other statuses show response.msg. All three callbacks dismiss the
     * loading dialog.
     */
    BaseLogic.NListener<BaseData> praiseListener = new BaseLogic.NListener<BaseData>()
                                                 {
                                                     @Override
                                                     public void onErrResponse(VolleyError error)
                                                     {
                                                         loadingDialog.dismiss();
                                                     }

                                                     @Override
                                                     public void onResponse(BaseData response)
                                                     {
                                                         loadingDialog.dismiss();
                                                         if (response.status == 1)
                                                         {
                                                             if (response.data.FindResult != null)
                                                             {
                                                                 tv_find_num.setText("" + response.data.FindResult.praiseNumber);
                                                                 if (response.data.FindResult.isPraised != 1)
                                                                 {
                                                                     iv_priase.setImageResource(R.drawable.prise_cancel);
                                                                 }
                                                                 else
                                                                 {
                                                                     iv_priase.setImageResource(R.drawable.prise_ok);
                                                                 }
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
                                                         loadingDialog.dismiss();
                                                     }

                                                 };

}
