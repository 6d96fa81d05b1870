/*
 * RecyclerView holder for a feed row. The constructor finds the avatar, the user and text fields,
 * and a nested info box with its own cover and title, and stores each in a public field for the
 * adapter to fill. An id missing from the layout leaves its field null.
 */
package com.hh85.zhenghun.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.zhenghun.R;

public class HomeDongtaiHolder extends RecyclerView.ViewHolder {
    public ImageView avatar;
    public TextView nickname;
    public TextView userinfo;
    public TextView juli;
    public TextView shijian;
    public TextView info;
    public TextView zan;
    public TextView comment;
    public TextView shang;
    public TextView address;

    /**
     * The last three fields belong to the embedded info box. They are searched from itemView, so
     * their ids must be unique within the whole row or the first match is taken.
     */
    public LinearLayout infobox;
    public ImageView infoCover;
    public TextView infoTitle;

    public HomeDongtaiHolder(View itemView) {
        super(itemView);
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        nickname = (TextView) itemView.findViewById(R.id.nickname);
        userinfo = (TextView) itemView.findViewById(R.id.user_info);
        juli = (TextView) itemView.findViewById(R.id.juli);
        shijian = (TextView) itemView.findViewById(R.id.shijian);
        info = (TextView) itemView.findViewById(R.id.info);
        zan = (TextView) itemView.findViewById(R.id.zan);
        comment = (TextView) itemView.findViewById(R.id.comment);
        shang = (TextView) itemView.findViewById(R.id.shang);
        address = (TextView) itemView.findViewById(R.id.address);

        infobox = (LinearLayout) itemView.findViewById(R.id.infobox);
        infoCover = (ImageView) itemView.findViewById(R.id.info_cover);
        infoTitle = (TextView) itemView.findViewById(R.id.info_title);

    }
}
