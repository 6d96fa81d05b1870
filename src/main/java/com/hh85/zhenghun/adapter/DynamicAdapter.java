/*
 * Backs a list of posts with one row view per item, in one of three styles chosen by the type
 * string given at construction: "my", "home" or "viewhome". getView reuses a recycled row when the
 * list hands one back, or else builds a new MyViewHolder, and then always calls setViewContent to
 * fill it from the shared list. MyViewHolder's constructor and setViewContent both switch on the
 * same type, so the widgets looked up at construction are exactly the ones bound later. Click
 * listeners are rebuilt on every bind and read the list at click time. Depending on the view
 * clicked and the post's type code, a click opens ViewDongtaiActivity, ViewForumActivity or
 * HomeActivity.
 */
package com.hh85.zhenghun.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.zhenghun.R;
import com.hh85.zhenghun.activity.HomeActivity;
import com.hh85.zhenghun.activity.ViewDongtaiActivity;
import com.hh85.zhenghun.activity.ViewForumActivity;
import com.hh85.zhenghun.data.DynamicData;
import com.hh85.zhenghun.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DynamicAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied: getCount and every bind read this same list, so changes the
     * caller makes to it are what later rows show.
     */
    private ArrayList<DynamicData> list;
    /**
     * Set only in the constructor and read on every row build and bind. A value other than the
     * three handled cases inflates nothing and binds nothing.
     */
    private String type;

    public DynamicAdapter(Context context, ArrayList<DynamicData> list, String type) {
        this.list = list;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, boxed as an Integer, not the DynamicData at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a post's id changes if rows before it are added or removed.
        return position;
    }

    /**
     * Shared by all rows and overwritten by each "home" bind, so it holds only the latest grid
     * adapter. Each grid keeps its own adapter through setAdapter.
     */
    private PhotoListAdapter photoListAdapter;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast holds because every view this adapter returns is a MyViewHolder built with the
        // same type, so a recycled row already has the right layout and widgets.
        if (convertView != null) {
            holder = (MyViewHolder) convertView;
        } else {
            holder = new MyViewHolder(context);
        }
        // Runs for new and recycled rows alike, so every field and listener is reset to the item
        // now at this position.
        holder.setViewContent(position);
        return holder;
    }

    /**
     * Overwritten on every getView call; it points at whichever row was returned last, not at the
     * row for any particular position.
     */
    private MyViewHolder holder;

    /**
     * Acts as both the row view and its widget cache: a LinearLayout that inflates the item layout
     * into itself and keeps references to the child views.
     */
    public class MyViewHolder extends LinearLayout {
        TextView comment, zan, shijian, info, nickname, juli, shang, address, userinfo;
        ImageView avatar;
        MyGridView photolist;

        public MyViewHolder(Context context) {
            super(context);
            // "home" and "viewhome" inflate the same layout and look up the same ids. "my" uses a
            // smaller layout and fills only shijian, info, comment and zan, leaving the other
            // widget fields null.
            switch (type) {
                case "my":
                    // Passing this as the root attaches the layout as children of the holder, and
                    // the call returns the holder itself, so the lookups search the new children.
                    View v = View.inflate(context, R.layout.item_dynamic_my, this);
                    shijian = (TextView) v.findViewById(R.id.id_shiijan);
                    info = (TextView) v.findViewById(R.id.id_info);
                    comment = (TextView) v.findViewById(R.id.comment);
                    zan = (TextView) v.findViewById(R.id.zan);
                    break;
                case "home":
                    View view = View.inflate(context, R.layout.item_dynamic, this);
                    nickname = (TextView) view.findViewById(R.id.nickname);
                    shijian = (TextView) view.findViewById(R.id.shijian);
                    info = (TextView) view.findViewById(R.id.info);
                    comment = (TextView) view.findViewById(R.id.comment);
                    zan = (TextView) view.findViewById(R.id.zan);
                    avatar = (ImageView) view.findViewById(R.id.avatar);
                    photolist = (MyGridView) view.findViewById(R.id.photo_list);
                    juli = (TextView) view.findViewById(R.id.juli);
                    shang = (TextView) view.findViewById(R.id.shang);
                    address = (TextView) view.findViewById(R.id.address);
                    userinfo = (TextView) view.findViewById(R.id.user_info);
                    break;
                case "viewhome":
                    View vi = View.inflate(context, R.layout.item_dynamic, this);
                    nickname = (TextView) vi.findViewById(R.id.nickname);
                    shijian = (TextView) vi.findViewById(R.id.shijian);
                    info = (TextView) vi.findViewById(R.id.info);
                    comment = (TextView) vi.findViewById(R.id.comment);
                    zan = (TextView) vi.findViewById(R.id.zan);
                    avatar = (ImageView) vi.findViewById(R.id.avatar);
                    photolist = (MyGridView) vi.findViewById(R.id.photo_list);
                    juli = (TextView) vi.findViewById(R.id.juli);
                    shang = (TextView) vi.findViewById(R.id.shang);
                    address = (TextView) vi.findViewById(R.id.address);
                    userinfo = (TextView) vi.findViewById(R.id.user_info);
                    break;
            }
        }

        /**
         * Must run with the same type the holder was built with, because each branch uses only the
         * widgets that branch's constructor case found. position is final because the listeners
         * below capture it and look the item up only when they are clicked.
         */
        public void setViewContent(final int position) {
            switch (type) {
                // Text only; no listeners are attached in this style.
                case "my":
                    shijian.setText(list.get(position).getShijian());
                    info.setText(list.get(position).getInfo());
                    // The count is appended after a fixed label prefix, e.g. a comment count of
                    // "4" shows as the label followed by 4.
                    comment.setText("评论：" + list.get(position).getComment());
                    zan.setText("赞：" + list.get(position).getZan());
                    break;
                case "home":
                    shijian.setText(list.get(position).getShijian());
                    // A view keeps a single click listener, so the one set later on info in this
                    // branch replaces this one and is the one that runs.
                    info.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ViewDongtaiActivity.class);
                            intent.putExtra("id", list.get(position).getId());
                            context.startActivity(intent);
                        }
                    });
                    comment.setText("评论：" + list.get(position).getComment());
                    // Comment, like and tip counts all open ViewDongtaiActivity with the post id
                    // under the "id" extra.
                    comment.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ViewDongtaiActivity.class);
                            intent.putExtra("id", list.get(position).getId());
                            context.startActivity(intent);
                        }
                    });
                    zan.setText("赞：" + list.get(position).getZan());
                    zan.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ViewDongtaiActivity.class);
                            intent.putExtra("id", list.get(position).getId());
                            context.startActivity(intent);
                        }
                    });
                    // ImageLoader loads the avatar asynchronously into the view. In this style,
                    // tapping the avatar opens HomeActivity with the poster's uid under "userid".
                    ImageLoader.getInstance().displayImage(list.get(position).getAvatar(), avatar);
                    avatar.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomeActivity.class);
                            intent.putExtra("userid", list.get(position).getUid());
                            context.startActivity(intent);
                        }
                    });
                    // A new PhotoListAdapter is built from the item's thumbnails on every bind, so
                    // a recycled row never keeps showing the previous item's pictures.
                    photoListAdapter = new PhotoListAdapter(context, list.get(position).getThumb());
                    photolist.setAdapter(photoListAdapter);
                    juli.setText(list.get(position).getJuli());
                    nickname.setText(list.get(position).getNickname());
                    shang.setText("打赏：" + list.get(position).getShang());
                    shang.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ViewDongtaiActivity.class);
                            intent.putExtra("id", list.get(position).getId());
                            context.startActivity(intent);
                        }
                    });
                    // An empty address hides the view with GONE, which frees its space; a
                    // non-empty one makes it visible again, which a recycled row that was hidden
                    // needs. getAddress must not return null here.
                    if (!list.get(position).getAddress().isEmpty()) {
                        address.setVisibility(View.VISIBLE);
                        address.setCompoundDrawablePadding(5);
                        address.setText(list.get(position).getAddress());
                    } else {
                        address.setVisibility(View.GONE);
                    }
                    // In this style, a gender of "1" gets the nan_1 icon and any other value,
                    // including an empty one, gets nv_1.
                    if (list.get(position).getGender().equals("1")) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.nan_1);
                        // setCompoundDrawables draws with the drawable's current bounds, so
                        // without setting them to its size the icon would not show.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        userinfo.setCompoundDrawables(drawable, null, null, null);
                        userinfo.setCompoundDrawablePadding(5);
                        userinfo.setText(list.get(position).getUserinfo());
                    } else {
                        Drawable drawable = getResources().getDrawable(R.mipmap.nv_1);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        userinfo.setCompoundDrawables(drawable, null, null, null);
                        userinfo.setCompoundDrawablePadding(5);
                        userinfo.setText(list.get(position).getUserinfo());
                    }
                    info.setText(list.get(position).getInfo());
                    info.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs the type code and post id on every tap of the text.
                            Log.i("TAG", "类型ID" + list.get(position).getTypes());
                            Log.i("TAG", "动态ID" + list.get(position).getId());
                            // Type "0" or "1" opens ViewDongtaiActivity with the post id. Type "2"
                            // opens ViewForumActivity with getGoid instead, so a post with goid
                            // "15" opens forum post 15. Any other code does nothing on tap.
                            switch (list.get(position).getTypes()) {
                                case "0":
                                    Intent intent = new Intent(context, ViewDongtaiActivity.class);
                                    intent.putExtra("id", list.get(position).getId());
                                    context.startActivity(intent);
                                    break;
                                case "1":
                                    Intent intent1 = new Intent(context, ViewDongtaiActivity.class);
                                    intent1.putExtra("id", list.get(position).getId());
                                    context.startActivity(intent1);
                                    break;
                                case "2":
                                    Intent intent2 = new Intent(context, ViewForumActivity.class);
                                    intent2.putExtra("id", list.get(position).getGoid());
                                    context.startActivity(intent2);
                                    break;
                            }

                        }
                    });
                    break;
                // Same layout and fields as "home", but this branch sets no photo grid adapter and
                // no avatar click listener.
                case "viewhome":
                    shijian.setText(list.get(position).getShijian());
                    info.setText(list.get(position).getInfo());
                    // Replaced by the listener set on info further down in this branch, which is
                    // the one that runs.
                    info.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ViewDongtaiActivity.class);
                            intent.putExtra("id", list.get(position).getId());
                            context.startActivity(intent);
                        }
                    });
                    comment.setText("评论：" + list.get(position).getComment());
                    comment.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ViewDongtaiActivity.class);
                            intent.putExtra("id", list.get(position).getId());
                            context.startActivity(intent);
                        }
                    });
                    zan.setText("赞：" + list.get(position).getZan());
                    zan.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ViewDongtaiActivity.class);
                            intent.putExtra("id", list.get(position).getId());
                            context.startActivity(intent);
                        }
                    });
                    ImageLoader.getInstance().displayImage(list.get(position).getAvatar(), avatar);
                    juli.setText(list.get(position).getJuli());
                    nickname.setText(list.get(position).getNickname());
                    shang.setText("打赏：" + list.get(position).getShang());
                    shang.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ViewDongtaiActivity.class);
                            intent.putExtra("id", list.get(position).getId());
                            context.startActivity(intent);
                        }
                    });
                    if (!list.get(position).getAddress().isEmpty()) {
                        address.setVisibility(View.VISIBLE);
                        address.setCompoundDrawablePadding(5);
                        address.setText(list.get(position).getAddress());
                    } else {
                        address.setVisibility(View.GONE);
                    }
                    // Compares against a fixed text value rather than the "1" used by "home". Any
                    // gender that doesn't match gets the nv_1 icon.
                    if (list.get(position).getGender().equals("男")) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.nan_1);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        userinfo.setCompoundDrawables(drawable, null, null, null);
                        userinfo.setCompoundDrawablePadding(5);
                        userinfo.setText(list.get(position).getUserinfo());
                    } else {
                        Drawable drawable = getResources().getDrawable(R.mipmap.nv_1);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        userinfo.setCompoundDrawables(drawable, null, null, null);
                        userinfo.setCompoundDrawablePadding(5);
                        userinfo.setText(list.get(position).getUserinfo());
                    }
                    // Sets the same text already set at the start of this branch.
                    info.setText(list.get(position).getInfo());
                    info.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same type-code dispatch as in "home", without the logging.
                            switch (list.get(position).getTypes()) {
                                case "0":
                                    Intent intent = new Intent(context, ViewDongtaiActivity.class);
                                    intent.putExtra("id", list.get(position).getId());
                                    context.startActivity(intent);
                                    break;
                                case "1":
                                    Intent intent1 = new Intent(context, ViewDongtaiActivity.class);
                                    intent1.putExtra("id", list.get(position).getId());
                                    context.startActivity(intent1);
                                    break;
                                case "2":
                                    Intent intent2 = new Intent(context, ViewForumActivity.class);
                                    intent2.putExtra("id", list.get(position).getGoid());
                                    context.startActivity(intent2);
                                    break;
                            }

                        }
                    });
                    break;
            }

        }
    }

}
