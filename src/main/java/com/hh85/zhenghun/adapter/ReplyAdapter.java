/*
 * Supplies ListView rows for a list of ReplyData, each showing an avatar, a nickname, a time and
 * the reply text. Each row is a MyViewHolder that inflates item_reply into itself and keeps its
 * own view references. getView reuses a recycled convertView by casting it back, then calls
 * setViewContent, which reads the entry at that position from the adapter's list.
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
import com.hh85.zhenghun.data.ReplyData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter {
    private ArrayList<ReplyData> list;
    private Context context;
    private MyViewHolder holder;
    public ReplyAdapter(Context context,ArrayList<ReplyData> list) {
        this.context=context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives back the index itself instead of the ReplyData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only setViewContent changes what it shows.
        if (convertView != null) {
            holder = (MyViewHolder) convertView;
        } else {
            holder = new MyViewHolder(context);
        }
        holder.setViewContent(position);
        return holder;
    }
    public class MyViewHolder extends LinearLayout {
        private ImageView avatar;
        private TextView nickname;
        private TextView shijian;
        private TextView info;
        public MyViewHolder(Context context) {
            super(context);
            View view = View.inflate(context, R.layout.item_reply, this);
            avatar = (ImageView) view.findViewById(R.id.id_avatar);
            nickname = (TextView) view.findViewById(R.id.id_nickname);
            shijian = (TextView) view.findViewById(R.id.id_shijian);
            info = (TextView) view.findViewById(R.id.id_info);
        }

        public void setViewContent(final int position) {
            // ImageLoader loads the avatar URL into the ImageView, and on a reused row the same
            // ImageView simply receives the new URL.
            ImageLoader.getInstance().displayImage(list.get(position).getAvatar(), avatar);
            nickname.setText(list.get(position).getNickname());
            shijian.setText(list.get(position).getShijian());
            info.setText(list.get(position).getInfo());
        }
    }
}
