/*
 * Builds the list rows for several list kinds, chosen by viewType, from ListContent items. getView
 * picks a row layout or reuses one and keeps a ViewCache as the row's tag. It then starts an image
 * load, and the load's callback finds the row again through listView, using the image key stored
 * as the ImageView's tag. Text fields are filled by shop type and view type. For viewType 0, 4 and
 * 1, the default image callback also marks the row's position in arrays held on the shared
 * ContextApplication.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.asyncimageadapter.AsyncBankImageLoaderFromFile;
import com.taltato.adapter.asyncimageadapter.AsyncImageLoader;
import com.taltato.adapter.asyncimageadapter.AsyncImageLoaderFromFile;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.adapter.viewcache.ViewCache;
import com.taltato.context.ContextApplication;
import com.taltato.utils.GraphicUtils;

import java.util.List;

public class mlistAdapter extends ArrayAdapter<ListContent> {
	/**
	 * Searched by tag when an image callback fires, so the drawable reaches only a row that still
	 * shows that image key.
	 */
	private ListView listView;
	private int viewType;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private AsyncImageLoaderFromFile asyncImageLoaderFromFile=new AsyncImageLoaderFromFile();
	private AsyncBankImageLoaderFromFile asyncBankImageLoaderFromFile=new AsyncBankImageLoaderFromFile();
	public ContextApplication app;
	public static int MY_COUPON_ADAPTER=2;
	/**
	 * When false, getView never reuses convertView and inflates a fresh layout for every call.
	 */
	boolean flag=true;
	
	public mlistAdapter(Activity context, List<ListContent> newsList,
			ListView listView,int viewType,boolean flag) {
		super(context, 0, newsList);
		this.listView = listView;
		this.viewType=viewType;
		app=(ContextApplication)context.getApplication();
		this.flag=flag;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		try{
			final int id=position;
			// Reuse ignores the item's shop type, so a recycled row may carry a layout that was
			// inflated for a different shop type.
			if (convertView != null&&flag) {
				viewCache = (ViewCache) convertView.getTag();
				} else {
					LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
					// For viewType 0 or 4, shop types 5 and 7 get fastfoodlist and all others get
					// mlist. Any other viewType gets coupon_row.
					if(viewType==0||viewType==4){
						if(getItem(position).getShopType()==5||getItem(position).getShopType()==7){
							convertView = inflater.inflate(R.layout.fastfoodlist, null);
						}else{
							convertView = inflater.inflate(R.layout.mlist, null);
						}
					}else{
						convertView = inflater.inflate(R.layout.coupon_row, null);
					}
					viewCache = new ViewCache(convertView);
					convertView.setTag(viewCache);
				}

			    ImageView imageView = viewCache.getImageView();
			    String imageUrl;
			    // A bank item is keyed by its bank ID turned into a string, for example 12 becomes
			    // "12", instead of by its image URL.
			    if(getItem(position).getIsBank()==1){
			    	imageUrl=getItem(position).getBanID()+"";
			    }else{
				    imageUrl=getItem(position).getImageUrl();
			    }
			    // The key is set before the load starts. A recycled row then holds only its newest
			    // key, and a late callback for an earlier key finds no view.
			    imageView.setTag(imageUrl);
			    Drawable cachedImage;
			    // viewType 2 is tested before the bank flag. A bank item in a viewType 2 list
			    // therefore goes to the file loader with its bank ID as the key, and the item's
			    // date is passed as well.
			    if(viewType==2){
			    	cachedImage = asyncImageLoaderFromFile.loadDrawable(imageUrl,
							new AsyncImageLoaderFromFile.ImageCallbackFromFile() {
								
								@Override
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										imageViewByTag.setImageDrawable(GraphicUtils.getRoundedCornerBitmap(imageDrawable, 10));
									}
								}
							},getItem(position).getDate());
			    	
			    }else if(getItem(position).getIsBank()==1){
					cachedImage = asyncBankImageLoaderFromFile.loadDrawable(imageUrl,
							new AsyncBankImageLoaderFromFile.BankImageCallbackFromFile() {
								
								@Override
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										imageViewByTag.setImageDrawable(GraphicUtils.getRoundedCornerBitmap(imageDrawable, 10));
									}
								}
							});
			    }else{
					 cachedImage = asyncImageLoader.loadDrawable(imageUrl,
							new AsyncImageLoader.ImageCallback() {
								
								@Override
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										imageViewByTag.setImageDrawable(GraphicUtils.getRoundedCornerBitmap(imageDrawable, 10));
										// mark this row's image as loaded for the current list type
										try{
											if(viewType==0){
												if(app.ImageLoadedFlag!=null)app.ImageLoadedFlag[id]=1;
											}else  if(viewType==4){
												if(app.otherLoadedFlag!=null)app.otherLoadedFlag[id]=1;
											}else  if(viewType==1){
												if(app.couponLoadedFlag!=null)app.couponLoadedFlag[id]=1;
											}
										}catch(Exception ex){}
									}
								}
							});
			    }

				// A null result shows the loading drawable until the callback sets the rounded
				// image.
				if (cachedImage == null) {
					imageView.setImageResource(R.drawable.loading);
				} else {
					imageView.setImageDrawable(GraphicUtils.getRoundedCornerBitmap(cachedImage, 10));
				}

				if(getItem(position).getShopType()==5||getItem(position).getShopType()==7){
					TextView name = viewCache.getName();
					name.setText(getItem(position).getTile());
				}

				
				// Shop type 11 rows fill only the name and description and skip the price,
				// distance and date handling below.
				if(getItem(position).getShopType()==11){
					TextView name = viewCache.getName();
					name.setText(getItem(position).getTile());
					TextView des = viewCache.getDes();
					des.setText(getItem(position).getDes());
				}else{
					
					if(viewType==0||viewType==4){
						TextView price = viewCache.getPrc();
						// The price text is hidden with INVISIBLE for "0", "0.0" or an empty
						// string, so the row keeps its space. For example, "12.5" shows as
						// "￥12.5".
						if(getItem(position).getPrice().equals("0")||getItem(position).getPrice().equals("0.0")||getItem(position).getPrice().equals("")){
							price.setVisibility(View.INVISIBLE);
						}else{
							price.setVisibility(View.VISIBLE);
							price.setText("￥" + getItem(position).getPrice());
						}
					}
					
					TextView name = viewCache.getName();
					name.setText(getItem(position).getTile());
					name.setSelected(true);
					TextView des;
					// viewType 4 writes the fixed "地址: " label into widget33 and shows the
					// distance with no unit.
					if(viewType==4){
							des = (TextView)convertView.findViewById(R.id.widget33);
							des.setText("地址: ");
							TextView distance = viewCache.getDistance();
							distance.setText(getItem(position).getDistance());
					}
					
					if(viewType==2){
						TextView date = (TextView)convertView.findViewById(R.id.duedata);
						date.setVisibility(View.VISIBLE);
						// A date of 0 or less shows "已过期" and greys the date and the name. A date
						// from 1 to 7 shows, for example, "3天后过期" for 3. A date above 7 hides the
						// date view.
						if(getItem(position).getDate()<=0){
							date.setText("已过期");
							date.setTextColor(0xff666666);
							TextView tile=(TextView)convertView.findViewById(R.id.name);
							tile.setTextColor(0xff666666);
						}else if(getItem(position).getDate()<=7){
							date.setVisibility(View.VISIBLE);
							date.setText(getItem(position).getDate()+"天后过期");
						}else date.setVisibility(View.GONE);
					}
					// Only viewType 0 adds the " 米" suffix to the distance and shows the t_icon2
					// badge for shop type 3. For any other shop type the badge is hidden, so a
					// recycled row does not keep it.
					if(viewType==0){
							TextView distance = viewCache.getDistance();
							distance.setText(getItem(position).getDistance()+" 米");
							if(getItem(position).getShopType()==3){
								ImageView ti=viewCache.getHot();
								ti.setVisibility(View.VISIBLE);
								ti.setImageResource(R.drawable.t_icon2);
							}else{
								ImageView ti=viewCache.getHot();
								ti.setVisibility(View.INVISIBLE);
							}
					}
				}
		}catch(Exception ex){}
		return convertView;
	}
}
