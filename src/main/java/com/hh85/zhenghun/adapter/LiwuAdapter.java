/*
 * Feeds a grid with one cell per LiwuData from the caller's list. getView casts a given
 * convertView back to MyViewHolder or inflates a new one, then binds the item at that position.
 * The same cell serves both the gift catalog and received gifts; only the count line tells them
 * apart.
 */
package com.hh85.zhenghun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.zhenghun.R;
import com.hh85.zhenghun.data.LiwuData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid adapter for gifts: cover, name, price in coins and, for received gifts, how many.
 */
public class LiwuAdapter extends BaseAdapter {
    private ArrayList<LiwuData> list;
    private Context context;
    /**
     * Only the cell from the latest getView call; it is reassigned before each use.
     */
    private MyViewHolder holder;

    public LiwuAdapter(Context context, ArrayList<LiwuData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the LiwuData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            holder = (MyViewHolder) convertView;
        } else {
            holder = new MyViewHolder(context);
        }
        holder.setViewContent(position);
        return holder;
    }

    /**
     * Inflates item_liwu into itself once and keeps the four child views for every later bind.
     */
    public class MyViewHolder extends LinearLayout {
        private ImageView cover;
        private TextView name;
        private TextView jifen;
        private TextView number;

        public MyViewHolder(Context context) {
            super(context);
            View view = View.inflate(context, R.layout.item_liwu, this);
            cover = (ImageView) view.findViewById(R.id.id_cover);
            name = (TextView) view.findViewById(R.id.id_name);
            jifen = (TextView) view.findViewById(R.id.id_jifen);
            number = (TextView) view.findViewById(R.id.id_number);
        }

        public void setViewContent(final int position) {
            LiwuData data = list.get(position);
            ImageLoader.getInstance().displayImage(data.getCover(), cover);
            name.setText(data.getName());
            // The price gets a coin suffix, e.g. jifen "50" shows "50金币", and a null jifen shows
            // "null金币". For the count below, null or "" shows nothing and "3" shows "x3"; every
            // bind sets it, so a recycled cell never keeps an old count.
            jifen.setText(data.getJifen() + "金币");
            // The gift catalog has no count (LiwuActivity sets ""), received gifts do.
            number.setText(data.getNumber() == null || data.getNumber().isEmpty() ? "" : "x" + data.getNumber());
        }
    }
}
