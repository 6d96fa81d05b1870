/*
 * RecyclerView holder that keeps the RollPagerView with id side_view, so the adapter can configure
 * the rolling banner directly.
 */
package com.hh85.zhenghun.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hh85.zhenghun.R;
import com.jude.rollviewpager.RollPagerView;

public class SideHolder extends RecyclerView.ViewHolder {
    public RollPagerView mRollViewPager;

    public SideHolder(View itemView) {
        super(itemView);
        mRollViewPager = (RollPagerView) itemView.findViewById(R.id.side_view);
    }
}
