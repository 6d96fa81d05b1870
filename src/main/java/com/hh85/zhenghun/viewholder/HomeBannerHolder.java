/*
 * RecyclerView holder that caches a banner row's cover image, title, info text and the id_item
 * LinearLayout, each looked up once when the holder is created.
 */
package com.hh85.zhenghun.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.zhenghun.R;

public class HomeBannerHolder extends RecyclerView.ViewHolder {
    public ImageView coverImg;
    public TextView infoText;
    public TextView titleText;
    public LinearLayout item;
    public HomeBannerHolder(View itemView) {
        super(itemView);
        coverImg = (ImageView) itemView.findViewById(R.id.id_cover);
        infoText = (TextView) itemView.findViewById(R.id.id_info);
        titleText = (TextView) itemView.findViewById(R.id.id_title);
        // The cast throws if id_item is not a LinearLayout in the row layout.
        item = (LinearLayout) itemView.findViewById(R.id.id_item);

    }
}
