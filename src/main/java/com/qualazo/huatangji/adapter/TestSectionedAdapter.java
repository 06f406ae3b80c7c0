/*
 * Binds a list of notes to a pinned-header list in which every note is its own section holding a
 * single row. The section header shows the note's author with a follow button, and the row shows
 * the note's picture with positioned labels, favorite and like buttons, topic tags and text. Taps
 * on favorite, like and follow are passed to the hosting BaseActivity together with the note list,
 * the section index and this adapter, so the activity can change the data and the views. Because
 * those listeners cast the context, the context must be a BaseActivity.
 */
package com.qualazo.huatangji.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.qualazo.huatangji.LoginActivity;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.AccountActivity;
import com.qualazo.huatangji.activity.TagDetailActivity;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.activity.ui.tag.TagInfo;
import com.qualazo.huatangji.activity.ui.tag.TagView;
import com.qualazo.huatangji.activity.ui.tag.TagViewLeft;
import com.qualazo.huatangji.activity.ui.tag.TagViewRight;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.common.MyApplication;
import com.qualazo.huatangji.entity.DefaultImage;
import com.qualazo.huatangji.entity.NoteItem;
import com.qualazo.huatangji.entity.TagItem;
import com.qualazo.huatangji.entity.UserInfo;
import com.qualazo.huatangji.util.ToastUtil;
import com.qualazo.huatangji.view.pinnedheaderlistview.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The TagViewListener is registered on every label view created in addTagView.
 */
public class TestSectionedAdapter extends SectionedBaseAdapter implements TagView.TagViewListener {

	/**
	 * Shared by reference with the BaseActivity callbacks, and indexed by section because each
	 * section maps to one NoteItem.
	 */
	private final ArrayList<NoteItem> note_list;
	private final Context context;

    public TestSectionedAdapter(Context context,ArrayList<NoteItem> note_list){
        super();
        this.note_list = note_list;
        this.context = context;
    }
	
	
	
	/**
	 * Position is ignored because each section has exactly one row, so the note for the section is
	 * returned.
	 */
	@Override
	public NoteItem getItem(int section, int position) {
		return  note_list.get(section);
	}

	@Override
	public long getItemId(int section, int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getSectionCount() {
		return note_list.size();
	}

	@Override
	public int getCountForSection(int section) {
		return 1;
	}

	@Override
	public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
         // The click listeners below read this field when they fire rather than when they are
         // created, so it is set on every bind before any click can happen.
         adapter = this;
        ViewHolder holder = null;
		final View layout; 
		 // A holder is built only for a newly inflated view, and its two tag lists are created
		 // once here; on a recycled view they are cleared and refilled further down.
		 if(convertView == null) {
             holder = new ViewHolder();
	         LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         layout = inflator.inflate(R.layout.list_item, null);
	         holder.content_tv = ((TextView) layout.findViewById(R.id.content_tv));
	         holder.collect_btn_tv = ((TextView) layout.findViewById(R.id.collect_btn_tv));
	         holder.zan_btn_tv = ((TextView) layout.findViewById(R.id.zan_btn_tv));
	         holder.st_image = (ImageView) layout.findViewById(R.id.st_image);

	         holder.is_best_img = (ImageView) layout.findViewById(R.id.is_best_img);
             holder.tag_layout = (LinearLayout) layout.findViewById(R.id.tag_layout);
	         holder.st_image_layout = (RelativeLayout) layout.findViewById(R.id.st_image_layout);
             holder.tagInfoList = new ArrayList<>();
             holder.tagViews = new ArrayList<>();
             layout.setTag(holder);
		 }else{
         layout = convertView;
            holder = (ViewHolder) layout.getTag();
        }
         final NoteItem noteItem = note_list.get(section);

        //是否收藏
        Drawable drawable;
        // The value "1" means the note is already a favorite: the icon and text turn pink and a
        // tap calls removeCollect. Any other value shows grey and calls addCollect. The listener
        // is replaced on every bind, so a recycled view never keeps the previous note's action.
        if(noteItem.getIsFavorite().equals("1")){//你已经收藏了
            drawable= context.getResources().getDrawable(R.drawable.home_collect_h);
            // setCompoundDrawables draws a drawable only at the bounds already set on it, so the
            // bounds are set to the drawable's own minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.collect_btn_tv.setCompoundDrawables(drawable,null,null,null);
            holder.collect_btn_tv.setTextColor(0xFFFF609E);
            holder.collect_btn_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).removeCollect(noteItem.getId(),(TextView)v,note_list,section,adapter);



                }
            });
		}else{
            drawable= context.getResources().getDrawable(R.drawable.home_collect);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.collect_btn_tv.setCompoundDrawables(drawable, null, null, null);
            holder.collect_btn_tv.setTextColor(0xFF9C9C9C);
            holder.collect_btn_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ((BaseActivity) context).addCollect(noteItem.getId(),(TextView)v,note_list,section,adapter);
                }
            });
		}

        //是否赞
        if(noteItem.getIsLike().equals("1")){//你点过赞
            drawable = context.getResources().getDrawable(R.drawable.home_praise_h);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.zan_btn_tv.setCompoundDrawables(drawable,null,null,null);
            holder.zan_btn_tv.setTextColor(0xFFFF609E);
            holder.zan_btn_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).removeZan(noteItem.getId(),note_list,section,adapter);



                }
            });
        }else{
            drawable = context.getResources().getDrawable(R.drawable.home_praise);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.zan_btn_tv.setCompoundDrawables(drawable, null, null, null);
            holder.zan_btn_tv.setTextColor(0xFF9C9C9C);
            holder.zan_btn_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ((BaseActivity) context).addZan(noteItem.getId(),note_list,section,adapter);
                }
            });
        }
        holder.zan_btn_tv.setText(noteItem.getNum_of_likes());
		//图片最小高度设为屏幕宽度
        holder.st_image_layout.setMinimumHeight(Integer.valueOf(MyApplication.screenWidth));
        holder.st_image.setMinimumHeight(Integer.valueOf(MyApplication.screenWidth));
         DefaultImage defaultImage = noteItem.getDefaultImage();
		ArrayList<DefaultImage.LableItem> labels = defaultImage.getLabels();
        // The list is cleared because the holder is reused. Each label's left and top strings
        // become pic_x and pic_y, and a missing coordinate keeps TagInfo's default. Every label
        // gets direction Left here, so the Right branch of addTagView is not reached from this
        // method.
        holder.tagInfoList.clear();//清空之前的数据
		for(int i = 0;i < labels.size();i++){
			TagInfo tagInfo = new TagInfo();
			DefaultImage.LableItem lable = labels.get(i);
			String top = lable.getTop();
			String left = lable.getLeft();
			if(left != null){
				// Double.parseDouble throws NumberFormatException on a non-numeric string.
				tagInfo.pic_x = Double.parseDouble(left);
			}
			if(top != null){
				tagInfo.pic_y = Double.parseDouble(top);
			}
			tagInfo.bname = lable.getText();
			tagInfo.direct = TagInfo.Direction.Left;
            holder.tagInfoList.add(tagInfo);
		}
		if(noteItem.getIs_best().equals("1")){
            holder.is_best_img.setVisibility(View.VISIBLE);
		}else{
            holder.is_best_img.setVisibility(View.GONE);
			
		}
        // The tag click listeners read holder.tags when clicked; since they are rebuilt on each
        // bind, they see the tags of the note currently shown.
        holder.tags = noteItem.getTags();
        holder.tagViews.clear();//清空之前的数据
        // addTagView first removes every existing child of the image layout and then adds one
        // TagView per label.
        holder.tagViews.addAll(addTagView(holder.st_image_layout, holder.tagInfoList));
        // AQuery loads the picture from its URL into the image view.
        AQuery aq = new AQuery(layout);
		aq.id(holder.st_image).image(defaultImage.getPicture().getPic_url_real());
		// After removeAllViews the child count is always zero, so one pink TextView per tag is
		// rebuilt on every bind.
		holder.tag_layout.removeAllViews();
		if(holder.tag_layout.getChildCount()== 0){
			for (int i = 0; i < holder.tags.size(); i++) {
                TextView tag = new TextView(context);
                tag.setText(holder.tags.get(i).getName());
                tag.setPadding(10, 10, 10, 10);
                tag.setTextColor(0xFFFF609E);
                // The index is copied into a final variable so that each listener opens its own
                // tag, passing the name, id and follow state to TagDetailActivity.
                final int finalI = i;
                final ViewHolder finalHolder = holder;
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TagDetailActivity.class);
                        intent.putExtra("title", finalHolder.tags.get(finalI).getName());
                        intent.putExtra("lable_id", finalHolder.tags.get(finalI).getId());
                        intent.putExtra("is_follow", finalHolder.tags.get(finalI).getIsFollowing());
                        context.startActivity(intent);
                    }
                });
                holder.tag_layout.addView(tag);
			}
		}
        holder.content_tv.setText(noteItem.getContent());

		return layout;    
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		final View layout;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflator.inflate(R.layout.header_item, null);
		} else {
			layout = convertView; 
		}
		final TextView follow_top_tv = ((TextView) layout.findViewById(R.id.tuijian_follow_top));
		TextView username_tv  = ((TextView) layout.findViewById(R.id.userName_tv));
		ImageView user_avatar = (ImageView) layout.findViewById(R.id.user_avatar_img);
		AQuery aq = new AQuery(layout);
		final UserInfo user = note_list.get(section).getUser();

		// If the user is null, nothing in the header is updated and the recycled view keeps what
		// it showed before.
		if(user != null){
			final TextView follow_btn_tv = ((TextView) layout.findViewById(R.id.follow_btn_tv));
			// The follow button is hidden on the logged-in user's own notes. A follow state of "1"
			// shows the followed text with no icon and unfollows on tap; "0" shows the follow text
			// with an add icon and follows on tap. A null or other value leaves the button as the
			// previous bind left it.
			if(Constants.userInfo != null){
				if(user.getId().equals(Constants.userInfo.getId())){
					follow_btn_tv.setVisibility(View.GONE);
				}else{
					if(user.getIsFollowing() != null && user.getIsFollowing().equals("1")){
						follow_btn_tv.setVisibility(View.VISIBLE);
						follow_btn_tv.setText("已关注");
						follow_btn_tv.setCompoundDrawables(null, null, null, null);
						follow_btn_tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((BaseActivity)context).removefollowUser(user.getId(),follow_btn_tv,user);
							}
						});
					}else if(user.getIsFollowing() != null && user.getIsFollowing().equals("0"))
					{
						follow_btn_tv.setVisibility(View.VISIBLE);
						follow_btn_tv.setText("关注");
						Drawable drawable = context.getResources().getDrawable(R.drawable.icon_add);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						follow_btn_tv.setCompoundDrawables(drawable, null, null, null);
						follow_btn_tv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								((BaseActivity)context).followUser(user.getId(),follow_btn_tv,user);
							}
						});
					}
			}
		}else{
			ToastUtil.show(context, "用户信息失效，请重新登录.");
			context.startActivity(new Intent(context, LoginActivity.class));
		}

			
		// The VIP badge shows only for "1". Both the avatar and the username open AccountActivity
		// for this user's id.
		aq.id(R.id.is_vip_img).visibility(user.getIs_vip().equals("1") ? View.VISIBLE : View.GONE);
		aq.id(user_avatar).image(user.getAvatar()).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AccountActivity.class);
				intent.putExtra("user_id", user.getId());
				context.startActivity(intent);
			}
		});
		aq.id(username_tv).text(user.getUsername()).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AccountActivity.class);
				intent.putExtra("user_id", user.getId());
				context.startActivity(intent);
			}
		});
		}

		return layout;
	}
	
	 /**
	  * Label positions are taken as fractions of a 300-unit display width scaled by
	  * Constants.scale. For example, pic_x 0.5 with scale 2 gives pointX 300. A Left tag then gets
	  * leftMargin 300 − 30 = 270, and a Right tag gets rightMargin 600 − 300 − 30 = 270. The
	  * result is both added to the layout and returned, and the caller keeps it in the holder.
	  */
	 private List<TagView> addTagView(RelativeLayout mImageRootLayout, List<TagInfo> tagInfoList) {
	        List<TagView> tagViews = new ArrayList<TagView>();

	        // Clearing the layout stops labels from an earlier bind of this recycled view from
	        // piling up.
	        if(mImageRootLayout.getChildCount() > 0){
	        	mImageRootLayout.removeAllViews();  
	        }
	        for(TagInfo tagInfo : tagInfoList){
	            TagView tagView = null;
	            double pointX = tagInfo.pic_x * IMAGEDISPLAYWIDTH *Constants.scale;
	            double pointY = tagInfo.pic_y * IMAGEDISPLAYWIDTH *Constants.scale;
	            switch (tagInfo.direct) {
	                case Left:
	                    tagView = new TagViewLeft(context, null);
	                    tagInfo.leftMargin = (int) (pointX - 15 * Constants.scale);
	                    tagInfo.topMargin = (int) (pointY - 15 * Constants.scale);
	                    tagInfo.rightMargin =0;
	                    tagInfo.bottomMargin = 0;
	                    break;
	                case Right:
	                    tagView = new TagViewRight(context, null);
	                    tagInfo.leftMargin = 0;
	                    tagInfo.topMargin = (int) (pointY - 15 * Constants.scale);
	                    tagInfo.rightMargin = (int) (IMAGEDISPLAYWIDTH * Constants.scale) - (int)pointX - (int)(15 * Constants.scale);
	                    tagInfo.bottomMargin = 0;
	                    break;
	                default:
	                    break;
	            }

	            tagView.setData(tagInfo);
	            tagView.setTagViewListener(this);
	            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	            params.setMargins(tagInfo.leftMargin, tagInfo.topMargin, tagInfo.rightMargin, tagInfo.bottomMargin);

	            mImageRootLayout.addView(tagView, params);

	            tagViews.add(tagView);
	        }
	        return tagViews;
	    }
	 
	 /**
	  * Flips each view between GONE and VISIBLE and keeps isShow in step with that change. set
	  * writes the same object back at the same index.
	  */
	 private void showOrHideTagView(List<TagView> tagViews) {
	        for(int i = 0;i < tagViews.size();i++){
	        	TagView tagView = tagViews.get(i);
	            if(tagView.isShow){
	            	tagView.setVisibility(View.GONE);
	            	tagView.isShow = false;
	            	tagViews.set(i, tagView);
	            }else{
	            	tagView.setVisibility(View.VISIBLE);
	            	tagView.isShow = true;
	            	tagViews.set(i, tagView);
	            }
	         
	        }
	    }


	/**
	 * The body is empty, so tapping a label does nothing.
	 */
	@Override
	public void onTagViewClicked(View v, TagInfo tagInfo) {

	}

    /**
     * The base width that label fractions are multiplied by before scaling.
     */
    private static int IMAGEDISPLAYWIDTH = 300;


    private TestSectionedAdapter adapter;

    /**
	 * 优化listview
	 * 
	 */

	static class ViewHolder {
		TextView collect_btn_tv;
		TextView zan_btn_tv;
		TextView content_tv;

		ImageView st_image;

		ImageView is_best_img;
		LinearLayout tag_layout;
		RelativeLayout st_image_layout;

        /**
         * tagInfoList and tagViews live as long as the holder and are refilled on each bind, while
         * tags points at the current note's tag list.
         */
        List<TagInfo> tagInfoList;
		ArrayList<TagView> tagViews;

        ArrayList<TagItem> tags;

	}
}
