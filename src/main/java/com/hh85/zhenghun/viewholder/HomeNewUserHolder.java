/*
 * RecyclerView holder for a new-user row that keeps the avatar, info, phone and qq views found in
 * the item view, for the adapter to bind.
 */
package com.hh85.zhenghun.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hh85.zhenghun.R;

public class HomeNewUserHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView phoneText;
    public TextView qqText;
    public TextView info;

    public HomeNewUserHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.id_avatar);
        info= (TextView) itemView.findViewById(R.id.id_info);
        // A missing id leaves its field null.
        phoneText = (TextView) itemView.findViewById(R.id.phone);
        qqText = (TextView) itemView.findViewById(R.id.qq);

    }
}
