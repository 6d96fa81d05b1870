/*
 * RecyclerView holder for a section heading that caches its title, more and info TextViews, so the
 * adapter can set text and click handlers on them.
 */
package com.hh85.zhenghun.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hh85.zhenghun.R;

public class TitleHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView more;
    public TextView info;

    public TitleHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.id_title);
        more = (TextView) itemView.findViewById(R.id.id_more);
        info = (TextView) itemView.findViewById(R.id.id_info);
    }
}
