/*
 * RecyclerView holder that caches a forum row's avatar, name, nickname, remark and id_forum
 * container, found once so binding does not search the view tree again.
 */
package com.hh85.zhenghun.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.zhenghun.R;

public class HomeForumHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView nicknameText;
    public TextView nameText;
    public TextView remarkText;
    public LinearLayout forum;

    public HomeForumHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.id_avatar);
        nameText = (TextView) itemView.findViewById(R.id.id_name);
        remarkText = (TextView) itemView.findViewById(R.id.id_remark);
        // id_forum must be a LinearLayout or this cast fails.
        forum = (LinearLayout) itemView.findViewById(R.id.id_forum);
        nicknameText = (TextView) itemView.findViewById(R.id.id_nickname);
    }
}
