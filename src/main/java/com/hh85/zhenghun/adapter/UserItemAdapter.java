/*
 * Feeds a list of UserData to a list view, one user card per entry. Each row is a MyViewHolder, a
 * LinearLayout that inflates item_user_home into itself and keeps its child views, so the row is
 * both the view and its holder. getView reuses a recycled row by casting it back, then calls
 * setViewContent to fill it from the entry at that position.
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
import com.hh85.zhenghun.data.UserData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserItemAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserData> list;
    public UserItemAdapter(Context c, ArrayList<UserData> list){
        this.context = c;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder = null;
        // Every row this adapter returns is a MyViewHolder, so a recycled convertView can be cast
        // back and its cached child views reused.
        if (convertView != null){
            holder = (MyViewHolder)convertView;
        }else{
            holder = new MyViewHolder(context);
        }
        holder.setViewContent(position);
        return holder;
    }
    public class MyViewHolder extends LinearLayout{
        TextView nickname,info,remark,juli;
        ImageView avatar;
        public MyViewHolder(Context context) {
            super(context);
            View view = View.inflate(context, R.layout.item_user_home,this);
            nickname = (TextView) view.findViewById(R.id.id_nickname);
            avatar = (ImageView) view.findViewById(R.id.id_avatar);
            info = (TextView) view.findViewById(R.id.id_info);
            remark = (TextView) view.findViewById(R.id.id_remark);
            juli = (TextView) view.findViewById(R.id.id_juli);
        }
        public void setViewContent(int position){
            nickname.setText(list.get(position).getNickname());
            ImageLoader.getInstance().displayImage(list.get(position).getAvatar(),avatar);
            // Joins four fields with "|" and adds 岁 after the age, e.g. city A, gender B, nian 28
            // and xueli C give A|B|28岁|C.
            info.setText(list.get(position).getCity()+"|"+list.get(position).getGender()+"|"+list.get(position).getNian()+"岁|"+list.get(position).getXueli());
            remark.setText(list.get(position).getRemark());
            juli.setText(list.get(position).getJuli());
        }
    }
}
