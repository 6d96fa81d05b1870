/*
 * Backs a list of forum posts with one row view per post, built as an inner LinearLayout that
 * inflates item_forum into itself and caches its widgets. getView reuses a recycled row when one
 * is passed in, or else builds a new one, and always rebinds it with setViewContent. Tapping the
 * post text or any of its thumbnails opens ViewForumActivity with the post id.
 */
package com.hh85.zhenghun.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.zhenghun.R;
import com.hh85.zhenghun.activity.ViewForumActivity;
import com.hh85.zhenghun.data.ForumData;
import com.hh85.zhenghun.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ForumAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ForumData> list;

    public ForumAdapter(Context context, ArrayList<ForumData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the ForumData; item ids are positions too.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Overwritten on each getView call; it only holds the most recently returned row.
     */
    private MyViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // Every view this adapter returns is a MyViewHolder, so the recycled row can be cast
            // back and rebound.
            holder = (MyViewHolder) convertView;
        } else {
            holder = new MyViewHolder(context);
        }
        holder.setViewContent(position);
        return holder;
    }

    public class MyViewHolder extends LinearLayout {
        public TextView nickname, number, info, shijian, top, nianling, city;
        private ImageView avatar;
        private MyGridView photolist;

        public MyViewHolder(Context context) {
            super(context);
            // The layout is inflated with the holder as its root, so the lookups search the
            // holder's own children.
            View v = View.inflate(context, R.layout.item_forum, this);
            nickname = (TextView) v.findViewById(R.id.id_nickname);
            avatar = (ImageView) v.findViewById(R.id.id_avatar);
            number = (TextView) v.findViewById(R.id.id_number);
            info = (TextView) v.findViewById(R.id.id_info);
            shijian = (TextView) v.findViewById(R.id.id_shijian);
            top = (TextView) v.findViewById(R.id.id_top);
            photolist = (MyGridView) v.findViewById(R.id.photolist);
            nianling = (TextView) v.findViewById(R.id.id_nianling);
            city = (TextView) v.findViewById(R.id.id_city);
        }

        public void setViewContent(final int position) {
            // Visibility is set in both branches because a recycled row may still carry the
            // previous post's setting.
            if (list.get(position).getTop().equals("1")) {
                top.setVisibility(View.VISIBLE);
            } else {
                top.setVisibility(View.GONE);

            }
            nickname.setText(list.get(position).getNickname());
            nianling.setText(list.get(position).getNianling());
            Drawable drawable = null;
            // A gender of "1" gets nan_1; any other value gets nv_1.
            if (list.get(position).getGender().equals("1")) {
                drawable = context.getResources().getDrawable(R.mipmap.nan_1);
            } else {
                drawable = context.getResources().getDrawable(R.mipmap.nv_1);
            }
            // Needed because setCompoundDrawables uses the drawable's current bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nianling.setCompoundDrawables(drawable, null, null, null);
            nianling.setCompoundDrawablePadding(4);
            // An empty city shows fixed placeholder text instead of a blank.
            if (list.get(position).getCity().isEmpty()) {
                city.setText("未知城市");
            } else {
                city.setText(list.get(position).getCity());
            }
            ImageLoader.getInstance().displayImage(list.get(position).getAvatar(), avatar);
            // A new grid adapter is built per bind from this post's thumbnails.
            PhotoListAdapter adapter = new PhotoListAdapter(context, list.get(position).getThumb());
            photolist.setAdapter(adapter);
            // The tapped thumbnail index position1 is ignored; any tap opens the whole post using
            // the outer position.
            photolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    Intent intent = new Intent(context, ViewForumActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    context.startActivity(intent);
                }
            });
            // For example, a number of "3" becomes a leading space, then 3, then a fixed suffix.
            number.setText(" " + list.get(position).getNumber() + "人评论");
            info.setText(list.get(position).getInfo());
            info.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ViewForumActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    context.startActivity(intent);
                }
            });
            shijian.setText(list.get(position).getShijian());
        }
    }


}
