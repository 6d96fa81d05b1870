/*
 * Shows a grid of images given as URL strings, one cell per entry, using the same item_photo cell
 * as PhotoAdapter. getView reuses a recycled cell or inflates a new one, then has ImageLoader
 * fetch that position's URL into it.
 */
package com.hh85.zhenghun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hh85.zhenghun.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid adapter for a post's photos, given as image URLs.
 */
public class PhotoListAdapter extends BaseAdapter {
    /**
     * The caller's list, kept by reference; changes show only after notifyDataSetChanged.
     */
    private ArrayList<String> list;
    private Context context;
    private MyViewHolder holder;

    public PhotoListAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the URL string at that position.
        return list.get(position);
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

    public class MyViewHolder extends LinearLayout {
        private ImageView photo;

        public MyViewHolder(Context context) {
            super(context);
            View view = View.inflate(context, R.layout.item_photo, this);
            photo = (ImageView) view.findViewById(R.id.photo);
        }

        public void setViewContent(int position) {
            // displayImage returns at once and fills the ImageView when the image arrives.
            ImageLoader.getInstance().displayImage(list.get(position), photo);
        }
    }
}
