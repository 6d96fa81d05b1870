/*
 * Feeds a ListView from a list of TixianData, one item_tixian row per entry. getView reuses a
 * recycled row when one is passed in, then fills its time, amount, account and status fields from
 * the entry at that position. The adapter holds the list by reference, so changes made to it show
 * up after notifyDataSetChanged.
 */
package com.hh85.zhenghun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hh85.zhenghun.R;
import com.hh85.zhenghun.data.TixianData;

import java.util.ArrayList;

public class TixianAdapter extends BaseAdapter {
    public TixianAdapter(Context c, ArrayList<TixianData> list){
        this.list = list;
        this.context = c;
    }

    private ArrayList<TixianData> list;
    private Context context;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view = v;
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_tixian,parent,false);
        }
        TextView shijian = (TextView)view.findViewById(R.id.id_shijian);
        shijian.setText(list.get(position).getShijian());
        TextView price = (TextView)view.findViewById(R.id.id_price);
        // The amount is shown with 元 appended, e.g. a price of 50 reads 50元.
        price.setText(list.get(position).getPrice()+"元");
        TextView account = (TextView)view.findViewById(R.id.id_account);
        account.setText(list.get(position).getAccount());
        TextView zhuangtai = (TextView)view.findViewById(R.id.id_zhuangtai);
        // Only a status of exactly "1" gets the paid label (已打款); every other value, such as "0",
        // shows the waiting label (等待打款).
        if(list.get(position).getStatus().equals("1")){
            zhuangtai.setText("已打款");
        }else{
            zhuangtai.setText("等待打款");
        }
        return view;
    }
}
