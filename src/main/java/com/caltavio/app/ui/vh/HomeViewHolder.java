/*
 * Binds one row of a home-screen ad list to its views, choosing the layout work by the row's item
 * view type. bind() hands off to one method per type; each reads the row's ad list from
 * data.getChild() and routes taps to the OnClickAdListener it is given. The four-across and
 * two-across rows keep their inflated cells between binds, add cells only when more are needed,
 * and let showCells hide the surplus. The group row instead clears and rebuilds its children on
 * every bind. The screen width captured in the constructor sizes the two-across cells and scales
 * the three stacked images.
 */
package com.caltavio.app.ui.vh;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.PreferenceUtils;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.caltavio.app.R;
import com.caltavio.app.model.Ads;
import com.caltavio.app.ui._HomeFragment;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.LocalDisplay;
import com.caltavio.app.util.ViewUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.PageIndicator;
import com.wefika.flowlayout.FlowLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeViewHolder extends ViewHolder {
	
	@ViewById(R.id.pager)
	protected  AutoScrollViewPager mPager;
	@ViewById(R.id.indicator)
	protected  PageIndicator mIndicator;
	
	//一行两个模块的view
	@ViewById(R.id.picx2_layout)
	private  FlowLayout picx2_layout;
	
	//一行四个模块的view
	@ViewById(R.id.circle_layout)
	private  LinearLayout circle_layout;
	
	//广告块-图片
	@ViewById(R.id.image)
	private ImageView mImage;
	/**
	 * Screen width in pixels, read once in the constructor; while it is zero the two-across cells
	 * fall back to WRAP_CONTENT width.
	 */
	private int w_screen = 0; 
	private int h_screen = 0;
	//3个一行、以不同大小混排的模块view 左侧广告
	@ViewById(R.id.iv_left)
	private ImageView ivLeft;
	//3个一行、以不同大小混排的模块view 右上广告
	@ViewById(R.id.iv_right1)
	private ImageView ivRight1;
	//3个一行、以不同大小混排的模块view 右下广告
	@ViewById(R.id.iv_right2)
	private ImageView ivRight2;
	//垂直图片块-图1
	@ViewById(R.id.imageView1)
	private ImageView ivPicx3_1;
	//垂直图片块-图2
	@ViewById(R.id.imageView2)
	private ImageView ivPicx3_2;
	//垂直图片块-图3
	@ViewById(R.id.imageView3)
	private ImageView ivPicx3_3;
	//纵向布局view
	@ViewById(R.id.layout_content)
	private LinearLayout group_layout;
	
	public HomeViewHolder(View itemView) {
		super(itemView);
		 // These display metrics come from the item view's resources, so they give the full screen
		 // size rather than the size of this row.
		 DisplayMetrics dm = itemView.getResources().getDisplayMetrics();  
		 w_screen = dm.widthPixels;  
	     h_screen = dm.heightPixels; 
	}
	/**
	 * The item view type picks the method, and each method touches only the views its own row type
	 * needs.
	 */
	public void bind(_HomeFragment.AdsItem data,final OnClickAdListener listener) {
		// VIEW_TYPE_AD_UNDEFINED has no case here, so a row of that type keeps whatever its views
		// already show.
		switch (getItemViewType()) {
		case _HomeFragment.VIEW_TYPE_AD_FLASH:
			bindAdFlash(data,listener);
			break;
		case _HomeFragment.VIEW_TYPE_AD_CIRCLE:
			bindAdCircle2(data,listener);
			break;
		case _HomeFragment.VIEW_TYPE_AD_PICX1:
			bindAdPicx1(data,listener);
			break;
		case _HomeFragment.VIEW_TYPE_AD_PICX2:
			bindAdPicx2(data,listener);
			break;
		case _HomeFragment.VIEW_TYPE_AD_PICX3:
			bindAdPicx3(data,listener);
			break;
		case _HomeFragment.VIEW_TYPE_AD_GROUP:
			bindAdGroup(data,listener);
			break;
		case _HomeFragment.VIEW_TYPE_AD_PICX_MIX:
			bindAdPicxMix(data,listener);
			break;

		default:
			break;
		}
	}
	
	public void bindAdFlash(_HomeFragment.AdsItem data,final OnClickAdListener listener) {
		// The new AdFlashPager is not kept here; it receives the pager, the indicator, the ads and
		// the listener.
		new AdFlashPager(itemView.getContext(), mPager, mIndicator, data.getChild(),listener);
		mPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asking the parent not to intercept keeps a horizontal swipe inside the pager
				// instead of letting the scrolling list take it. The listener's onTouch result is
				// then returned, and a true result means the event counts as consumed by this
				// touch listener.
				mPager.getParent().requestDisallowInterceptTouchEvent(true);
				if(listener != null ){
					return  listener.onTouch(v, event);
				}else{
					return false;
				}
			}
		});
		mPager.setInterval(3000);
		// Stopping first and then starting again restarts auto-scroll with the 3000 ms interval on
		// every bind.
		mPager.stopAutoScroll();
		mPager.startAutoScroll();
		
		int viewWidth = LocalDisplay.getAdsFlashImageWidth();
		int viewHeight = LocalDisplay.getAdsFlashImageHeight();
		// If either size from LocalDisplay is not positive, the pager keeps its existing layout
		// params; otherwise it gets a fixed size as a RelativeLayout child.
		if (viewWidth > 0 && viewHeight > 0) {	
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);  
			mPager.setLayoutParams(lp);
		}
	}
	
	/**
	 * On every bind, cells beyond the needed count are hidden with GONE, cells past the ad count but
	 * within it stay INVISIBLE as placeholders that hold their weight in the row, and the others are
	 * shown again.
	 */
	private static void showCells(ViewGroup layout, int viewItemCount, int adSize) {
		// The loop walks from the last child down. With 8 children, viewItemCount 8 and adSize 5,
		// children 5 to 7 end INVISIBLE and 0 to 4 end VISIBLE. With viewItemCount 4 and adSize 3,
		// children 4 to 7 become GONE and child 3 becomes INVISIBLE.
		for (int i = layout.getChildCount()-1; i >= 0; i--) {
			View convertView = layout.getChildAt(i);
			if(i > viewItemCount-1){
				convertView.setVisibility(View.GONE);
			}else{
				convertView.setVisibility(View.VISIBLE);
				if(i > adSize-1){
					convertView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

    public void bindAdCircle2(_HomeFragment.AdsItem data,final OnClickAdListener listener) {
		// Child count is padded up to a multiple of four, e.g. 5 ads gives 8 views and 6 ads gives 8.
		int viewItemCount = data.getChild().size() +  (4 - data.getChild().size()%4)%4;
		//当前广告数量
		int adSize = data.getChild().size();
		// Missing cells are inflated only for indexes from the current child count up.
		if(circle_layout.getChildCount() < viewItemCount){
			for (int i = circle_layout.getChildCount(); i < viewItemCount; i++) {
				
				int itemWidth = 0;
				if(w_screen > 0){
					itemWidth = (int) (w_screen * 1.0f / 4);
				}
				
				View convertView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.fragment_home_home_list_item_circle_item,null, false);
				
				// Zero width with weight 1 makes every cell take an equal share of circle_layout's
				// space along its orientation.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1.0f;
				convertView.setLayoutParams(layoutParams);
				
				// The sub-holder is stored as the cell's tag, so later binds reuse its looked-up
				// views instead of searching the cell again.
				CircleViewHolder subVh = new CircleViewHolder(convertView); 
				convertView.setTag(subVh);
				circle_layout.addView(convertView);
			}
		}
		showCells(circle_layout, viewItemCount, adSize);
		
		// Only the first adSize cells get an image, a title and a click handler; padding cells are
		// left as showCells set them.
		for (int i = 0; i < data.getChild().size(); i++) {
			final Ads ad = data.getChild().get(i);
			View convertView = circle_layout.getChildAt(i);
			CircleViewHolder subVh = (CircleViewHolder) convertView.getTag();
			if(subVh != null){
				if(ad != null){
					ViewUtils.setImageUrl(ad.getImage(),  subVh.icon);
					subVh.title.setText(ad.getTitle());
					ViewUtils.setGone(subVh.title, true);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onClickAd(ad);
					}
				});
			}
		}
	}
	
	/**
	 * Only the first ad is used. With null data or an empty list, the image gets an empty URL and
	 * a tap passes a null ad to the listener.
	 */
	public void bindAdPicx1(_HomeFragment.AdsItem data,final OnClickAdListener listener) {
		Ads ad = null;
		String imageUrl = "";
		if(data != null && data.getChild().size()>0){
			ad = data.getChild().get(0);
			imageUrl = ad.getImage();
		}
		ViewUtils.setImageUrl(imageUrl, mImage);
		final Ads finalAd = ad;
		mImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickAd(finalAd);
			}
		});
	}

	public void bindAdPicx2(_HomeFragment.AdsItem data,final OnClickAdListener listener) {
		
		//需要的子view数量
		int viewItemCount = data.getChild().size() +  data.getChild().size()%2;
		//当前广告数量
		int adSize = data.getChild().size();
		// An odd ad count is rounded up to even, so 3 ads need 4 cells and the last pair keeps an
		// INVISIBLE placeholder. New cells are added only from the current child count up.
		if(picx2_layout.getChildCount() < viewItemCount){
			for (int i = picx2_layout.getChildCount(); i < viewItemCount; i++) {
				
				int itemWidth = 0;
				if(w_screen > 0){
					itemWidth = (int) (w_screen * 1.0f / 2);
				}
				
				View convertView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.fragment_home_home_list_item_picx2_item,null, false);
				// With a known screen width, each cell is half of it, so 1080 px gives 540 px and
				// two cells fit on each FlowLayout line; otherwise the cell wraps its content.
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(itemWidth > 0 ?itemWidth:LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(layoutParams);
				
				Picx2ViewHolder subVh = new Picx2ViewHolder(convertView); 
				
				int viewWidth = LocalDisplay.getAdsPicx2ImageWidth();
				int viewHeight = LocalDisplay.getAdsPicx2ImageHeight();
				// The cell's image gets a fixed size from LocalDisplay only when both dimensions
				// are positive, and only once, when the cell is inflated.
				if (viewWidth > 0 && viewHeight > 0) {	
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewWidth, viewHeight);  
					subVh.image.setLayoutParams(lp);//设置图片大小
				}
				convertView.setTag(subVh);
				picx2_layout.addView(convertView);
			}
		}
		showCells(picx2_layout, viewItemCount, adSize);
		
		for (int i = 0; i < data.getChild().size(); i++) {
			final Ads ad = data.getChild().get(i);
			View convertView = picx2_layout.getChildAt(i);
			Picx2ViewHolder subVh = (Picx2ViewHolder) convertView.getTag();
			if(subVh != null){
				
				// Even indexes are left-hand cells and show the left view; odd indexes show the
				// right view. For example, index 3 shows right and hides left.
				if(i % 2 != 0){
					subVh.left.setVisibility(View.GONE);
					subVh.right.setVisibility(View.VISIBLE);
				}else{
					subVh.left.setVisibility(View.VISIBLE);
					subVh.right.setVisibility(View.GONE);
				}
				
				if(ad != null){
					ViewUtils.setImageUrl(ad.getImage(), subVh.image);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onClickAd(ad);
					}
				});
			}
		}
	}
	
	
	/**
	 * 垂直图片块的数据加载
	 * @param data
	 * @param listener
	 */
	private void bindAdPicx3(_HomeFragment.AdsItem data,final OnClickAdListener listener) {
		//广告集合
		List<Ads> adList = data.getChild();
		// A null list leaves all three images as an earlier bind left them. Otherwise each image
		// is shown only if the list has an ad at its index, and is hidden with GONE if not.
		if(adList != null){
			//第一张图的数据加载
			if(!adList.isEmpty()){
				final Ads ad1 = adList.get(0);
				
				ivPicx3_1.setVisibility(View.VISIBLE);
				ViewUtils.setImageUrl(ad1.getImage(), ivPicx3_1,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The height follows the bitmap's aspect ratio at a third of the screen
						// width. w_screen / 3 is integer division, so 1080 px gives 360, and an
						// 800 by 400 bitmap (scale 0.5) gives a height of 180.
						double scale = (double)loadedImage.getHeight() / loadedImage.getWidth();
					
						int height = (int) (w_screen / 3 * scale);
						ViewGroup.LayoutParams lp = view.getLayoutParams();
						lp.height = height;
						view.setLayoutParams(lp);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
				ivPicx3_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike in the grid rows, taps here check for a null listener before
						// calling it.
						if(listener != null){
							listener.onClickAd(ad1);
						}
					}
				});
			}else{
				ivPicx3_1.setVisibility(View.GONE);
			}
			
			//第二张图的数据加载
			if(adList.size() >= 2){
				final Ads ad2 = adList.get(1);
				ivPicx3_2.setVisibility(View.VISIBLE);
				ViewUtils.setImageUrl(ad2.getImage(), ivPicx3_2,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The second image uses the same third-of-width sizing as the first.
						double scale = (double)loadedImage.getHeight() / loadedImage.getWidth();
						
						int height = (int) (w_screen / 3 * scale);
						ViewGroup.LayoutParams lp = view.getLayoutParams();
						lp.height = height;
						view.setLayoutParams(lp);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
				ivPicx3_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null){
							listener.onClickAd(ad2);
						}
					}
				});
			}else{
				ivPicx3_2.setVisibility(View.GONE);
			}
			
			//第三张图的数据加载
			if(adList.size() >= 3){
				final Ads ad3 = adList.get(2);
				ivPicx3_3.setVisibility(View.VISIBLE);
				ViewUtils.setImageUrl(ad3.getImage(), ivPicx3_3, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The third image is sized the same way, from its own bitmap's ratio.
						double scale = (double)loadedImage.getHeight() / loadedImage.getWidth();
						int height = (int) (w_screen / 3 * scale);
						ViewGroup.LayoutParams lp = view.getLayoutParams();
						lp.height = height;
						view.setLayoutParams(lp);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
		
						
					}
				});
				ivPicx3_3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null){
							listener.onClickAd(ad3);
						}
					}
				});
			}else{
				ivPicx3_3.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 根据返回集合 依次在尾部添加 
	 * @param data
	 * @param listener
	 */
	private void bindAdGroup(_HomeFragment.AdsItem data,final OnClickAdListener listener) {
			// The image views of an earlier bind are removed before this bind appends its own.
			group_layout.removeAllViews();
			// A null ad list leaves the layout empty after the removal above. Otherwise each ad
			// appends one ImageView, built with PreferenceUtils.getContext(), in list order.
			if(data.getChild() != null){
				for (int i = 0; i < data.getChild().size(); i++) {
					final Ads ad = data.getChild().get(i);
					ImageView imageView = new ImageView(PreferenceUtils.getContext());
					ViewUtils.setImageUrl(ad.getImage(), imageView);
						
					group_layout.addView(imageView);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(listener != null){
								listener.onClickAd(ad);
							}
						}
					});
				}
			}
	}
	
	/**
	 * 左侧一个广告 右侧两个广告堆叠 
	 * @param data
	 * @param listener
	 */
	private void bindAdPicxMix(_HomeFragment.AdsItem data,final OnClickAdListener listener) {
		if(data.getChild() != null){
			// The ads are sorted in place by ascending getPlace(), so the row's own child list
			// stays in this order after the bind.
			Collections.sort(data.getChild(), new Comparator<Ads>(){
				public int compare(Ads lhs,Ads rhs){
					return lhs.getPlace() - rhs.getPlace();
				}
			});
			
			for (int i = 0; i < data.getChild().size(); i++) {
				final Ads ad = data.getChild().get(i);
				
				ImageView imageView;
				// The first ad goes left and the second goes upper right; index 2 and every later
				// ad all land on ivRight2, so with four ads the fourth is what it shows.
				if(i == 0){
					imageView = ivLeft;
				}else if(i == 1){
					imageView = ivRight1;
				}else{
					imageView = ivRight2;
				}
				
				ViewUtils.setImageUrl(ad.getImage(), imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null){
							listener.onClickAd(ad);
						}
					}
				});
			}
		}
}

	/**
	 * Holds the views looked up once in a two-across cell; it is kept as that cell's tag.
	 */
	public class Picx2ViewHolder {

		View left;
		ImageView image;
		View right;

		public Picx2ViewHolder(View convertView) {
			left = convertView.findViewById(R.id.left);
			image = (ImageView) convertView.findViewById(R.id.image);
			right = convertView.findViewById(R.id.right);
		}


	}
	
	/**
	 * Holds the icon and title of a four-across cell; it is kept as that cell's tag.
	 */
	public class CircleViewHolder {

		ImageView icon;
		TextView title;

		public CircleViewHolder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.icon);
			title = (TextView) convertView.findViewById(R.id.title);
		}
		
	}
	 /**
	  * onTouch gets every touch on the flash pager, and its result is returned as the pager's
	  * touch result. onClickAd gets the ad behind a tapped cell or image.
	  */
	 public interface OnClickAdListener{
    	boolean onTouch(View v, MotionEvent event); 
    	void onClickAd(Ads ad);
    }
}
