/*
 * Feeds a ListView with one row per CommentData in the list given to the constructor. getView
 * reuses a recycled row when the ListView offers one, else inflates a new MyViewHolder, and then
 * fills it from the item at that position. The adapter keeps the caller's list itself, not a copy,
 * so after changing it the caller must call notifyDataSetChanged.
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
import com.hh85.zhenghun.data.CommentData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * List adapter for the comments of a post: avatar, nickname with gender icon, city-district,
 * time and text.
 */
public class CommentAdapter extends BaseAdapter {
    private ArrayList<CommentData> list;
    private Context context;
    /**
     * Holds only the row from the latest getView call; each call reassigns it before use, so it
     * carries nothing between rows.
     */
    private MyViewHolder holder;

    public CommentAdapter(Context context, ArrayList<CommentData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the CommentData; to get the data, read the
        // list at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // The cast holds because every view this adapter returns is a MyViewHolder, and the
            // ListView hands back only views it got from this adapter.
            holder = (MyViewHolder) convertView;
        } else {
            holder = new MyViewHolder(context);
        }
        holder.setViewContent(position);
        return holder;
    }

    /**
     * The row is its own holder: it inflates item_comment into itself and keeps the child views,
     * so findViewById runs once per row, not once per bind.
     */
    public class MyViewHolder extends LinearLayout {
        private ImageView avatar;
        private ImageView gender;
        private TextView nickname;
        private TextView address;
        private TextView shijian;
        private TextView info;

        public MyViewHolder(Context context) {
            super(context);
            View view = View.inflate(context, R.layout.item_comment, this);
            avatar = (ImageView) view.findViewById(R.id.id_avatar);
            gender = (ImageView) view.findViewById(R.id.id_gender);
            nickname = (TextView) view.findViewById(R.id.id_nickname);
            address = (TextView) view.findViewById(R.id.id_address);
            shijian = (TextView) view.findViewById(R.id.id_shijian);
            info = (TextView) view.findViewById(R.id.id_info);
        }

        public void setViewContent(final int position) {
            // Every view is overwritten on each bind, so a recycled row keeps nothing from its
            // previous comment.
            CommentData data = list.get(position);
            // ImageLoader fetches the avatar asynchronously. Below, any gender other than "男",
            // null included, gets the woman icon.
            ImageLoader.getInstance().displayImage(data.getAvatar(), avatar);
            // dongtai/comment sends gender as "男"/"女".
            gender.setImageResource("男".equals(data.getGender()) ? R.mipmap.male_icon : R.mipmap.woman_icon);
            nickname.setText(data.getNickname());
            // A null part prints as "null", e.g. city "A" with no district shows "A-null".
            address.setText(data.getCity() + "-" + data.getDistrict());
            shijian.setText(data.getShijian());
            info.setText(data.getInfo());
        }
    }
}
