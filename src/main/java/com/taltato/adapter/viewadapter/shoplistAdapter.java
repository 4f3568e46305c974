/*
 * Builds shop and coupon list rows from ListContent items. It follows the same flow as the other
 * adapter: choose or reuse a layout, keep a ViewCache in the row's tag, tag the ImageView with the
 * image key, and start one of three async loaders. Each loader's callback finds the row again
 * through listView before it sets a rounded image. After that it shows a type badge from the
 * item's imtype and fills the text by shop type and viewType. In viewType 2, coupon rows also show
 * how many days are left and colour the rows by expiry. The default loader's callback marks loaded
 * positions in the ContextApplication arrays for viewType 0, 4 and 1.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.content.res.ColorStateList;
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

public class shoplistAdapter extends ArrayAdapter<ListContent> {
	private ListView listView;
	private int viewType;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private AsyncImageLoaderFromFile asyncImageLoaderFromFile=new AsyncImageLoaderFromFile();
	private AsyncBankImageLoaderFromFile asyncBankImageLoaderFromFile=new AsyncBankImageLoaderFromFile();
	public static int MY_COUPON_ADAPTER=2;
	public ContextApplication app;
	boolean flag=true;
	/**
	 * Holds the duedata text colours from the first coupon row bound, captured before any change.
	 * Later rows restore these colours after an expired row has set them to grey.
	 */
	private ColorStateList dueDefaultColors;
	
	public shoplistAdapter(Activity context, List<ListContent> newsList,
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
		// When flag is false every call inflates a new row. When it is true, a recycled row keeps
		// whatever layout it was built with.
		if (convertView != null&&flag) {
			viewCache = (ViewCache) convertView.getTag();
			} else {
				LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
				// viewType 4 always uses othershoplist. viewType 0 picks fastfoodlist for shop
				// types 5 and 7, dianshanglist for 11 and 19, and othershoplist otherwise.
				// viewType 2 uses coupon_row1, and every other value uses coupon_row.
				if(viewType==0||viewType==4){
					if(viewType==4){
						convertView = inflater.inflate(R.layout.othershoplist, null);
					}else{
					if(getItem(position).getShopType()==5||getItem(position).getShopType()==7){
						convertView = inflater.inflate(R.layout.fastfoodlist, null);
					}else if(getItem(position).getShopType()==11||getItem(position).getShopType()==19){
						convertView = inflater.inflate(R.layout.dianshanglist, null);
					}else{
						convertView = inflater.inflate(R.layout.othershoplist, null);
					}
				}}
				else if(viewType==2){
					convertView = inflater.inflate(R.layout.coupon_row1, null);
				}
				else{
					convertView = inflater.inflate(R.layout.coupon_row, null);
				}
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			}
		    ImageView imageView = viewCache.getImageView();
		    String imageUrl;
		    // For a bank item the key is the bank ID as a string, for example 8 becomes "8". This
		    // key serves both as the tag and as the loader key.
		    if(getItem(position).getIsBank()==1){
		    	imageUrl=getItem(position).getBanID()+"";
		    }else{
			    imageUrl=getItem(position).getImageUrl();
		    }
		    imageView.setTag(imageUrl);
		    Drawable cachedImage;
		    // The viewType test comes first, so a bank item in a coupon list is loaded by the file
		    // loader with its date, not by the bank loader.
		    if(viewType==2){
		    	cachedImage = asyncImageLoaderFromFile.loadDrawable(imageUrl,
				new AsyncImageLoaderFromFile.ImageCallbackFromFile() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// The lookup uses the key that the callback returns. A row that has since
						// been rebound to another key is not found, and the drawable is dropped.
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

			// A drawable returned at once is shown unchanged. A null result shows the loading
			// image until the callback arrives.
			if (cachedImage == null) {
				imageView.setImageResource(R.drawable.loading);
			} else {
				imageView.setImageDrawable(cachedImage);
			}
		    try{
		    	 // This block has its own try, so a failure while reading the badge view does not
		    	 // stop the text binding after it.
		    	 ImageView imageViewl = viewCache.getImageViewtypei();
		    	 // imtype 0 hides the badge, and values 1 to 4 show ti1 to ti4. Any other value
		    	 // leaves the badge as a recycled row had it.
		    	 if(getItem(position).getImtype()==0){
		 			imageViewl.setVisibility(View.GONE);
		 		}else if(getItem(position).getImtype()==1){
		 			imageViewl.setVisibility(View.VISIBLE);
		 			imageViewl.setImageResource(R.drawable.ti1);
		 		}else if(getItem(position).getImtype()==2){
		 			imageViewl.setVisibility(View.VISIBLE);
		 			imageViewl.setImageResource(R.drawable.ti2);
		 		}else if(getItem(position).getImtype()==3){
		 			imageViewl.setVisibility(View.VISIBLE);
		 			imageViewl.setImageResource(R.drawable.ti3);
		 		}else if(getItem(position).getImtype()==4){
		 			imageViewl.setVisibility(View.VISIBLE);
		 			imageViewl.setImageResource(R.drawable.ti4);
		 		}
		    }catch(Exception ex){
		    	
		    }
		    if(getItem(position).getShopType()==5||getItem(position).getShopType()==7){
				TextView name = viewCache.getName();
				name.setText(getItem(position).getTile());
			}
		    
		// Shop types 11 and 19 skip this branch and set only the name and description in the else
		// branch below.
		if(getItem(position).getShopType()!=11&&getItem(position).getShopType()!=19){
			if(viewType==0||viewType==4){
				TextView price = viewCache.getPrc();
				// A price of "0", "0.0" or "" turns the view INVISIBLE so the row keeps its
				// layout. Any other value gets "￥" in front of it, for example "￥30".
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
			
			// Coupon rows also show the shop name in the title view.
			if(viewType==2){
				TextView date1=(TextView)convertView.findViewById(R.id.duedata);
				// The default colours are captured once, from the first coupon row bound, before
				// this method changes any colour.
				if(dueDefaultColors==null)dueDefaultColors=date1.getTextColors();
				date1.setVisibility(View.VISIBLE);
				TextView shopname=(TextView)convertView.findViewById(R.id.title);
				shopname.setText(getItem(position).getShopName());
				// Date 0 or below shows "已过期" and greys both the date and the name. Any positive
				// date, for example 5, shows "还剩5天", restores the default date colours and turns
				// the name orange (0xfff45e00), which undoes a grey name left on a recycled row.
				if(getItem(position).getDate()<=0){
					date1.setText("已过期");
					date1.setTextColor(0xff666666);
					TextView tile=(TextView)convertView.findViewById(R.id.name);
					tile.setTextColor(0xff666666);
				}else if(getItem(position).getDate()<=7){
					date1.setVisibility(View.VISIBLE);
					date1.setTextColor(dueDefaultColors);
					date1.setText("还剩"+getItem(position).getDate()+"天");
					TextView tile=(TextView)convertView.findViewById(R.id.name);
					tile.setTextColor(0xfff45e00);
				}else{
					TextView tile=(TextView)convertView.findViewById(R.id.name);
					tile.setTextColor(0xfff45e00);
					date1.setVisibility(View.VISIBLE);
					date1.setTextColor(dueDefaultColors);
					date1.setText("还剩"+getItem(position).getDate()+"天");
				}
			}
			TextView des = viewCache.getDes();
			des.setText(getItem(position).getDes());
			
			// Only viewType 0 shows the distance with " 米" and switches the t_icon2 badge, visible
			// for shop type 3 and invisible otherwise, so recycled rows are reset.
			if(viewType==0){
					TextView distance = viewCache.getDistance();
					distance.setText(getItem(position).getDistance() + " 米");
					if(getItem(position).getShopType()==3){
						ImageView ti=viewCache.getHot();
						ti.setVisibility(View.VISIBLE);
						ti.setImageResource(R.drawable.t_icon2);
					}else{
						ImageView ti=viewCache.getHot();
						ti.setVisibility(View.INVISIBLE);
					}
			}
		}else{
			// Shop types 11 and 19 use their own layout in viewType 0, and for them only the name
			// and description are filled.
			TextView name = viewCache.getName();
			name.setText(getItem(position).getTile());
			TextView des = viewCache.getDes();
			des.setText(getItem(position).getDes());
		}
		
		}catch(Exception ex){
			
		}

		return convertView;
	}
	
	
}
