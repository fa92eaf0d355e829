/*
 * Feeds a grid at most three image cells from a list of image addresses, each cell built by
 * inflating item_gv and letting Picasso load its address into the cell's ImageView,
 * center-cropped, with the login drawable shown if loading fails.
 */
package com.lm.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bm.corelibs.utils.Tools;
import com.lm.robin.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GridViewAdapter extends BaseAdapter
{

    private List<String> ivs;
    private Context      context;

    public GridViewAdapter(List<String> ivs, Context context)
    {
        super();
        this.ivs = ivs;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // Caps the count at three, so a list of five addresses shows only its first three, and an
        // empty list shows no cells.
        return ivs.size() <= 3 ? ivs.size() : 3;
    }

    @Override
    public Object getItem(int positoin)
    {
        return ivs.get(positoin);
    }

    @Override
    public long getItemId(int id)
    {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Inflates a new cell on every call, without using convertView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gv, null);
        ImageView iv_item_gv = (ImageView) view.findViewById(R.id.iv_item_gv);
        iv_item_gv.setScaleType(ScaleType.CENTER_CROP);
        // Both target sides come from Tools.dip2px with 100 for this context.
        Picasso.with(context).load(ivs.get(position)).resize(Tools.dip2px(context, 100), Tools.dip2px(context, 100)).error(R.drawable.login)
                .centerCrop().into(iv_item_gv);
        return view;
    }

}
