/*
 * Supplies ListView rows for a list of JifenData. Each row is a MyViewHolder, a LinearLayout that
 * inflates item_jifen into itself and so serves as both the row view and its holder. getView
 * reuses a recycled row by casting it back and refilling it for the new position.
 */
package com.hh85.zhenghun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.zhenghun.R;
import com.hh85.zhenghun.data.JifenData;

import java.util.ArrayList;

public class JifenAdapter extends BaseAdapter {
    private ArrayList<JifenData> list;
    private Context context;
    /**
     * Overwritten on every getView call, so it only ever refers to the row built or reused most
     * recently.
     */
    private MyViewHolder holder;
    public JifenAdapter(Context context,ArrayList<JifenData> list) {
        this.context=context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the JifenData at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // The cast relies on every convertView having been made by this adapter as a
            // MyViewHolder.
            holder = (MyViewHolder) convertView;
        } else {
            holder = new MyViewHolder(context);
        }
        holder.setViewContent(position);
        return holder;
    }
    public class MyViewHolder extends LinearLayout {
        public TextView type,number,remark,shijian;
        public MyViewHolder(Context context) {
            super(context);
            // Passing this as the root attaches the inflated layout directly to the LinearLayout.
            View view = View.inflate(context, R.layout.item_jifen, this);
            type=(TextView) view.findViewById(R.id.id_type);
            number = (TextView) view.findViewById(R.id.id_number);
            remark = (TextView) view.findViewById(R.id.id_remark);
            shijian = (TextView) view.findViewById(R.id.id_shijian);
        }

        public void setViewContent(final int position) {
            // A type of "1" shows the increase label; any other value shows the decrease label.
            if(list.get(position).getType().equals("1")){
                type.setText("增加");
            }else{
                type.setText("减少");
            }
            number.setText(list.get(position).getNumber());
            remark.setText(list.get(position).getRemark());
            shijian.setText(list.get(position).getShijian());
        }
    }
}
