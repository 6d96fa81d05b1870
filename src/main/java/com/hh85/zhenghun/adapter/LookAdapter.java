/*
 * Supplies ListView rows for a list of UserData. Each row is a MyViewHolder, a LinearLayout that
 * inflates item_look into itself and shows an avatar, a nickname with a gender icon, a prefixed
 * time and a one-line summary. getView either builds a new row or casts the recycled convertView
 * back, then calls setViewContent with the position, which reads the entry from the enclosing
 * adapter's list.
 */
package com.hh85.zhenghun.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.zhenghun.R;
import com.hh85.zhenghun.data.UserData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LookAdapter extends BaseAdapter {
    private ArrayList<UserData> list;
    private Context context;
    private MyViewHolder holder;
    public LookAdapter(Context context,ArrayList<UserData> list) {
        this.context=context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the UserData, so callers must look the entry up in the
        // list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // Works only because every row view this adapter hands out is a MyViewHolder.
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
            View view = View.inflate(context, R.layout.item_look, this);
            avatar = (ImageView) view.findViewById(R.id.id_avatar);
            nickname = (TextView) view.findViewById(R.id.id_nickname);
            shijian = (TextView) view.findViewById(R.id.id_shijian);
            info = (TextView) view.findViewById(R.id.id_info);
        }

        /**
         * Every field is set again on each call, so nothing from the entry shown before carries
         * over into a reused row.
         */
        public void setViewContent(final int position) {
            ImageLoader.getInstance().displayImage(list.get(position).getAvatar(), avatar);
            nickname.setText(list.get(position).getNickname());
            Drawable drawable = null;
            // An exact match with "男" picks nan_1; every other value picks nv_1.
            if (list.get(position).getGender().equals("男")) {
                drawable = context.getResources().getDrawable(R.mipmap.nan_1);
            } else {
                drawable = context.getResources().getDrawable(R.mipmap.nv_1);
            }
            // setBounds gives the icon its natural size, because setCompoundDrawables uses the
            // bounds as they are.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nickname.setCompoundDrawables(drawable, null, null, null);
            nickname.setCompoundDrawablePadding(4);
            shijian.setText("来访时间："+list.get(position).getShijian());
            // The three fields are joined with "|", so city "A", nian "30" and xueli "B" give
            // "A|30|B".
            info.setText(list.get(position).getCity()+"|"+list.get(position).getNian()+"|"+list.get(position).getXueli());
        }
    }
}
