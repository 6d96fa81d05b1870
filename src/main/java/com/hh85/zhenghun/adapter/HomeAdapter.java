/*
 * Shows a mixed home feed in a RecyclerView, where each HomeData entry's type string, read as an
 * integer, picks both the layout to create and the way it is filled. getItemViewType feeds
 * onCreateViewHolder, which maps the codes 1 to 12 onto seven holder classes, and onBindViewHolder
 * switches on the same code again to fill the views and attach click listeners that open other
 * activities or external intents. All bindings share the stored list and Context. Each listener
 * reads list.get(position) only when it is tapped, so it acts on whatever entry holds that
 * position at that moment.
 */
package com.hh85.zhenghun.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hh85.zhenghun.R;
import com.hh85.zhenghun.activity.ArticleActivity;
import com.hh85.zhenghun.activity.ForumActivity;
import com.hh85.zhenghun.activity.ForumCateActivity;
import com.hh85.zhenghun.activity.HomeActivity;
import com.hh85.zhenghun.activity.QQActivity;
import com.hh85.zhenghun.activity.ViewArticleActivity;
import com.hh85.zhenghun.activity.ViewForumActivity;
import com.hh85.zhenghun.data.HomeData;
import com.hh85.zhenghun.viewholder.HomeArticleHolder;
import com.hh85.zhenghun.viewholder.HomeBannerHolder;
import com.hh85.zhenghun.viewholder.HomeDongtaiHolder;
import com.hh85.zhenghun.viewholder.HomeForumHolder;
import com.hh85.zhenghun.viewholder.HomeNewUserHolder;
import com.hh85.zhenghun.viewholder.SideHolder;
import com.hh85.zhenghun.viewholder.TitleHolder;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The caller's own list is kept, not copied, so later changes to it show up in the next count
	 * or bind.
	 */
	private ArrayList<HomeData> list;
	private Context context;

	public HomeAdapter(Context context,ArrayList<HomeData> list){
		this.list=list;
		this.context=context;
	}

	@Override
	public int getItemViewType(int position) {
		// A numeric type such as "7" becomes view type 7 (the dongtai layout); a non-numeric
		// string makes Integer.parseInt throw NumberFormatException.
		int type= Integer.parseInt(list.get(position).getType());
		return type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Several codes share one layout: 2, 4, 6, 8 and 10 all get a TitleHolder, and 3 and 5
		// both get a HomeNewUserHolder, so what each row shows is decided later in
		// onBindViewHolder by code, not by holder class.
		switch (viewType){
			case 1:
				View view1 = LayoutInflater.from(context).inflate(R.layout.item_home_side,
						parent, false);
				SideHolder vh1 = new SideHolder(view1);
				return vh1;
			case 2:
			case 4:
			case 6:
			case 8:
			case 10:
				View view2 = LayoutInflater.from(context).inflate(R.layout.item_home_title,
						parent, false);
				TitleHolder vh2 = new TitleHolder(view2);
				return vh2;
			case 3:
			case 5:
				View view3 = LayoutInflater.from(context).inflate(R.layout.item_home_newuser,
						parent, false);
				HomeNewUserHolder vh3 = new HomeNewUserHolder(view3);
				return vh3;

			case 7:
				View view7 = LayoutInflater.from(context).inflate(R.layout.item_home_dongtai,
						parent, false);
				HomeDongtaiHolder vh7 = new HomeDongtaiHolder(view7);
				return vh7;
			case 9:
				View view9 = LayoutInflater.from(context).inflate(R.layout.item_home_forum,
						parent, false);
				HomeForumHolder vh9 = new HomeForumHolder(view9);
				return vh9;
			case 11:
				View view11 = LayoutInflater.from(context).inflate(R.layout.item_home_article,
						parent, false);
				HomeArticleHolder vh11 = new HomeArticleHolder(view11);
				return vh11;
			case 12:
				View view12 = LayoutInflater.from(context).inflate(R.layout.holder_home_banner,
						parent, false);
				HomeBannerHolder vh12 = new HomeBannerHolder(view12);
				return vh12;
		}
		// Any view type not listed above falls through to here and gets no holder.
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The type is worked out again from the position, so it always matches the holder class
		// created for that type in onCreateViewHolder.
		switch (getItemViewType(position)){
			case 1:
				// Declared final so the anonymous pager adapter below can read it after this
				// method returns.
				final JSONArray sideData = list.get(position).getSideData();
				SideHolder sideHolder=(SideHolder) holder;
				// 2000 is passed to the roll view pager as its auto-play delay.
				sideHolder.mRollViewPager.setPlayDelay(2000);
				// A new StaticPagerAdapter is built on every bind, and its pages come straight
				// from the entries of sideData.
				sideHolder.mRollViewPager.setAdapter(new StaticPagerAdapter() {
					@Override
					public View getView(ViewGroup container, int position) {
						ImageView view = new ImageView(container.getContext());
						view.setScaleType(ImageView.ScaleType.FIT_XY);
						try {
							JSONObject json = sideData.getJSONObject(position);
							String str = json.getString("cover");
							// Each page loads the entry's "cover" URL. If an entry lacks that key
							// or is not an object, the JSONException is printed and a blank
							// ImageView is still returned, so the page count stays equal to the
							// array length.
							ImageLoader.getInstance().displayImage(str,view);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return view;
					}

					@Override
					public int getCount() {
						// An empty array gives a pager with zero pages.
						return sideData.length();
					}
				});

				break;
			case 2:
				TitleHolder titleHolder0=(TitleHolder) holder;
				titleHolder0.title.setText(list.get(position).getTitle());
				titleHolder0.info.setText(list.get(position).getInfo());
				// Type 2 titles replace the "more" label with fixed text, and tapping it sends a
				// chat URI with a fixed uin.
				titleHolder0.more.setText("加入展示");
				titleHolder0.more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An ACTION_VIEW intent on the mqqwpa scheme. If no installed app handles
						// that scheme, startActivity throws ActivityNotFoundException.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
						context.startActivity(intent);
					}
				});
				break;
			// RecyclerView pools holders by view type, so a type 4 holder never carries text or
			// listeners left over from a type 2 bind; its "more" view keeps the layout's defaults.
			case 4:
				TitleHolder titleHolder1=(TitleHolder) holder;
				titleHolder1.title.setText(list.get(position).getTitle());
				titleHolder1.info.setText(list.get(position).getInfo());
				break;
			case 6:
				TitleHolder titleHolder2=(TitleHolder) holder;
				titleHolder2.title.setText(list.get(position).getTitle());

				break;
			case 8:
				TitleHolder titleHolder3=(TitleHolder) holder;
				titleHolder3.title.setText(list.get(position).getTitle());
				// Type 8 ignores the entry's info and shows fixed text, and its "more" button
				// opens ForumCateActivity with no extras.
				titleHolder3.info.setText("交流生活中遇到的情感问题");
				titleHolder3.more.setText("更多");
				titleHolder3.more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent fc=new Intent(context,ForumCateActivity.class);
						context.startActivity(fc);
					}
				});
				break;
			case 10:
				TitleHolder titleHolder4=(TitleHolder) holder;
				titleHolder4.title.setText(list.get(position).getTitle());
				// Type 10 sets the info line to a single space rather than leaving the layout's
				// text in place.
				titleHolder4.info.setText(" ");
				titleHolder4.more.setText("更多");
				titleHolder4.more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent ar=new Intent(context,ArticleActivity.class);
						context.startActivity(ar);
					}
				});
				break;

			case 3:
				HomeNewUserHolder homeNewUserHolder5=(HomeNewUserHolder) holder;
				homeNewUserHolder5.info.setText(list.get(position).getInfo());
				ImageLoader.getInstance().displayImage(list.get(position).getCover(),homeNewUserHolder5.imageView);
				homeNewUserHolder5.qqText.setText("QQ: 点击联系");
				// The listeners capture the final position parameter and look the entry up again
				// when tapped, so they read its current QQ number and phone number at that time.
				homeNewUserHolder5.qqText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String qqurl="mqqwpa://im/chat?chat_type=wpa&uin="+list.get(position).getQq();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl));
						context.startActivity(intent);
					}
				});
				homeNewUserHolder5.phoneText.setText("手机：点击拨打");
				homeNewUserHolder5.phoneText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_DIAL only opens the dialer with the number filled in and places
						// no call.
						Intent intent = new Intent(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + list.get(position).getPhone());
						intent.setData(data);
						context.startActivity(intent);
					}
				});

				break;

			case 5:
				HomeNewUserHolder homeNewUserHolder=(HomeNewUserHolder) holder;
				homeNewUserHolder.info.setText(list.get(position).getInfo());
				// Tapping the image opens HomeActivity with the entry's uid passed as the "userid"
				// extra.
				homeNewUserHolder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent hi=new Intent(context,HomeActivity.class);
						hi.putExtra("userid",list.get(position).getUid());
						context.startActivity(hi);
					}
				});
				// Only an exact match with "男" selects the nan_1 icon; any other gender string,
				// including an empty one, gets nv_1.
				if (list.get(position).getGender().equals("男")) {
					Drawable nan = context.getResources().getDrawable(R.mipmap.nan_1);
					// setCompoundDrawables draws with the drawable's current bounds, so without
					// setBounds the icon would have zero size and not appear.
					nan.setBounds(0, 0, nan.getMinimumWidth(), nan.getMinimumHeight());
					homeNewUserHolder.info.setCompoundDrawables(nan, null, null, null);
					homeNewUserHolder.info.setCompoundDrawablePadding(4);
				} else {
					Drawable nv = context.getResources().getDrawable(R.mipmap.nv_1);
					nv.setBounds(0, 0, nv.getMinimumWidth(), nv.getMinimumHeight());
					homeNewUserHolder.info.setCompoundDrawables(nv, null, null, null);
					homeNewUserHolder.info.setCompoundDrawablePadding(4);
				}
				ImageLoader.getInstance().displayImage(list.get(position).getCover(),homeNewUserHolder.imageView);
				break;
			case 7:
				HomeDongtaiHolder homeDongtaiHolder=(HomeDongtaiHolder) holder;
				ImageLoader.getInstance().displayImage(list.get(position).getAvatar(),homeDongtaiHolder.avatar);
				homeDongtaiHolder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent hi=new Intent(context,HomeActivity.class);
						hi.putExtra("userid",list.get(position).getUid());
						context.startActivity(hi);
					}
				});
				homeDongtaiHolder.nickname.setText(list.get(position).getNickname());
				// The else branch clears the icon, because a holder reused from a VIP row would
				// otherwise still show it.
				if(list.get(position).getVip().equals("1")){
					Resources res = context.getResources();
					Drawable vip = res.getDrawable(R.mipmap.vip);
					vip.setBounds(0, 0, vip.getMinimumWidth(), vip.getMinimumHeight());
					homeDongtaiHolder.nickname.setCompoundDrawables(vip, null,null, null);
					homeDongtaiHolder.nickname.setCompoundDrawablePadding(4);
				}else{
					homeDongtaiHolder.nickname.setCompoundDrawables(null, null,null, null);
				}
				homeDongtaiHolder.userinfo.setText(list.get(position).getUserinfo());
				homeDongtaiHolder.juli.setText(list.get(position).getJuli());
				homeDongtaiHolder.shijian.setText(list.get(position).getShijian());
				// The types "0" and "1", and any unknown value, all hide the infobox and show the
				// entry's own info. Only "2" replaces the text with a fixed label and shows a
				// clickable box that opens ViewForumActivity with goid as "id".
				switch (list.get(position).getTypes()){
					case "0":
						homeDongtaiHolder.infobox.setVisibility(View.GONE);
						homeDongtaiHolder.info.setText(list.get(position).getInfo());
						break;
					case "1":
						homeDongtaiHolder.infobox.setVisibility(View.GONE);
						homeDongtaiHolder.info.setText(list.get(position).getInfo());
						break;
					case "2":
						homeDongtaiHolder.info.setText("发布了帖子");
						homeDongtaiHolder.infobox.setVisibility(View.VISIBLE);
						homeDongtaiHolder.infobox.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i =new Intent(context,ViewForumActivity.class);
								i.putExtra("id",list.get(position).getGoid());
								context.startActivity(i);
							}
						});
						if(!(list.get(position).getCover().isEmpty())){
							ImageLoader.getInstance().displayImage(list.get(position).getCover(),homeDongtaiHolder.infoCover);
						}else{
							// A recycled holder would otherwise keep the previous post's cover.
							ImageLoader.getInstance().cancelDisplayTask(homeDongtaiHolder.infoCover);
							homeDongtaiHolder.infoCover.setImageDrawable(null);
						}
						homeDongtaiHolder.infoTitle.setText(list.get(position).getTitle());
						break;
					default:
						homeDongtaiHolder.infobox.setVisibility(View.GONE);
						homeDongtaiHolder.info.setText(list.get(position).getInfo());
						break;
				}

				// zan, comment and shang are passed to setText as strings from HomeData; no
				// counting is done here.
				homeDongtaiHolder.zan.setText(list.get(position).getZan());
				homeDongtaiHolder.comment.setText(list.get(position).getComment());
				homeDongtaiHolder.shang.setText(list.get(position).getShang());
				// An empty address hides the view, and a non-empty one makes it visible again,
				// which matters when a hidden holder is reused.
				if(list.get(position).getAddress().isEmpty()){
					homeDongtaiHolder.address.setVisibility(View.GONE);
				}else{
					homeDongtaiHolder.address.setVisibility(View.VISIBLE);
					homeDongtaiHolder.address.setText(list.get(position).getAddress());
				}
				if (list.get(position).getGender().equals("男")) {
					Drawable nan = context.getResources().getDrawable(R.mipmap.nan_1);
					nan.setBounds(0, 0, nan.getMinimumWidth(), nan.getMinimumHeight());
					homeDongtaiHolder.userinfo.setCompoundDrawables(nan, null, null, null);
					homeDongtaiHolder.userinfo.setCompoundDrawablePadding(4);
				} else {
					Drawable nv = context.getResources().getDrawable(R.mipmap.nv_1);
					nv.setBounds(0, 0, nv.getMinimumWidth(), nv.getMinimumHeight());
					homeDongtaiHolder.userinfo.setCompoundDrawables(nv, null, null, null);
					homeDongtaiHolder.userinfo.setCompoundDrawablePadding(4);
				}
				break;
			case 9:
				HomeForumHolder homeForumHolder=(HomeForumHolder) holder;
				ImageLoader.getInstance().displayImage(list.get(position).getAvatar(),homeForumHolder.imageView);
				// Fixed labels are put in front of the title, the info and, further down, the
				// nickname.
				homeForumHolder.nameText.setText("所属社区:"+list.get(position).getTitle());
				homeForumHolder.remarkText.setText("专家介绍："+list.get(position).getInfo());
				homeForumHolder.forum.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent fo=new Intent(context,ForumActivity.class);
						// The forum screen receives this entry's id as the "id" extra.
						fo.putExtra("id",list.get(position).getId());
						context.startActivity(fo);
					}
				});
				homeForumHolder.nicknameText.setText("社区专家："+list.get(position).getNickname());
				break;
			case 11:
				HomeArticleHolder homeArticleHolder=(HomeArticleHolder) holder;
				homeArticleHolder.title.setText(list.get(position).getTitle());
				homeArticleHolder.info.setText(list.get(position).getInfo());
				// The title and the info share one click action: both open ViewArticleActivity
				// with the entry's id and title.
				homeArticleHolder.info.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent view=new Intent(context,ViewArticleActivity.class);
						view.putExtra("id",list.get(position).getId());
						view.putExtra("title",list.get(position).getTitle());
						context.startActivity(view);
					}
				});
				homeArticleHolder.title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent view=new Intent(context,ViewArticleActivity.class);
						view.putExtra("id",list.get(position).getId());
						view.putExtra("title",list.get(position).getTitle());
						context.startActivity(view);
					}
				});
				break;
			case 12:
				HomeBannerHolder homeBannerHolder=(HomeBannerHolder) holder;
				homeBannerHolder.titleText.setText(list.get(position).getTitle());
				homeBannerHolder.infoText.setText(list.get(position).getInfo());
				// The whole banner row opens QQActivity with no extras, whatever the entry is.
				homeBannerHolder.item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent q=new Intent(context,QQActivity.class);
						context.startActivity(q);
					}
				});
				break;

		}
	}



	@Override
	public int getItemCount() {
		// The row count is read from the list each time it is asked for, with no caching.
		return list.size();
	}

}
