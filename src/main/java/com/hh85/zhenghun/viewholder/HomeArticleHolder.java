/*
 * RecyclerView holder that looks up the title and info TextViews once, when it is created, so
 * adapters bind text without repeated findViewById calls.
 */
package com.hh85.zhenghun.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hh85.zhenghun.R;

public class HomeArticleHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView info;

    public HomeArticleHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.id_title);
        info = (TextView) itemView.findViewById(R.id.id_info);

    }
}
