/*
 * Binds ListContent items to shop or coupon rows according to viewType, and loads each row's
 * picture asynchronously. viewType 0 and 4 use the shoplist layout and every other value uses
 * coupon_row; later branches fill distance, expiry, validity, price and hot-marker views only for
 * the types that use them. The picture comes from one of three loaders, and each callback finds
 * its target through listView.findViewWithTag, so an image lands only on a view that still carries
 * its key. When the network loader finishes, it also sets per-position flags in ContextApplication
 * arrays.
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

/**
 * 优惠券列表
 */
public class couponlistAdapter extends ArrayAdapter<ListContent> {
	
 	private AsyncImageLoaderFromFile asyncImageLoaderFromFile = new AsyncImageLoaderFromFile();
 	private AsyncBankImageLoaderFromFile asyncBankImageLoaderFromFile = new AsyncBankImageLoaderFromFile();
	/**
	 * Chooses both the layout and which row fields are filled. The branches below test the values
	 * 0, 1, 2, 4 and 5.
	 */
	private int viewType=0;
    /**
     * Image callbacks search this view by tag, so it has to be the list that shows this adapter's
     * rows.
     */
    private ListView listView;
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

   

	public  ContextApplication app;


	/**
	 * 构造方法
	 * @param activity
	 * @param newsList
	 * @param listView
	 * @param viewType
	 */
	public couponlistAdapter(Activity activity, List<ListContent> newsList,
			ListView listView, int viewType) {
		super(activity, 0, newsList);
		this.listView = listView;
		this.viewType = viewType;
		app = (ContextApplication) activity.getApplication();

	}

	/**
	 * 每一项的显示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			// The position is copied into a local so that the network callback can still index the
			// loaded-flag arrays after getView has returned.
			int id = position;

			ViewCache viewCache;
			// Recycled rows keep their ViewCache in the tag. The layout depends only on viewType,
			// which is fixed per adapter, so a recycled row always has the expected views.
			if (convertView == null) {
				LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

				 if (viewType == 0 || viewType == 4) {
					 convertView = inflater.inflate(R.layout.shoplist, null);
				}
				 else
				 {	 convertView = inflater.inflate(R.layout.coupon_row, null);
				 
				 }
				viewCache = new ViewCache(convertView);

				convertView.setTag(viewCache);
			} else {

				viewCache = (ViewCache) convertView.getTag();
			}
			Drawable img = null;

			ImageView imageView =viewCache.getImageView();
			String imageURL;
			// Bank items are keyed by their bank id as a string and all other items by their image
			// URL. The same key serves as the loader's input and as the view's tag.
			if (getItem(position).getIsBank() == 1)
			    imageURL = getItem(position).getBanID() + "";
			else
			    imageURL = getItem(position).getImageUrl();

			// The tag lets the async callbacks find this ImageView later. If the row is reused for
			// another item before its image arrives, the tag changes and the late image is not
			// applied to it.
			imageView.setTag(imageURL);

			// Type 2 reads pictures through the file loader, which is also handed the item's date
			// value.
			if (viewType == 2)
			{
				img = asyncImageLoaderFromFile.loadDrawable(imageURL,
	                new AsyncImageLoaderFromFile.ImageCallbackFromFile() {
		                public void imageLoaded(Drawable imageDrawable,String imageUrl)
		                {
		                    ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
		                    if (imageViewByTag != null) {
		                    	imageViewByTag.setImageDrawable(GraphicUtils.getRoundedCornerBitmap(imageDrawable,10));
		                   }
		                }
		            }, getItem(position).getDate());

			}
			else if (getItem(position).getIsBank() == 1)
		    {
		    	// Outside type 2, bank items use the bank-image loader, and their callback applies
		    	// the same rounding as the other loaders.
		    	img = asyncBankImageLoaderFromFile.loadDrawable(imageURL,new AsyncBankImageLoaderFromFile.BankImageCallbackFromFile() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		                ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
		                if (imageViewByTag != null) {
		              	  imageViewByTag.setImageDrawable(GraphicUtils.getRoundedCornerBitmap(imageDrawable,10));
		                }
		            }
		        });
		    }
			else
		    {
		    	// Any other case uses the network loader. On arrival, the image is rounded and
		    	// shown, and position id is flagged in the array for this viewType:
		    	// ImageLoadedFlag for 0, otherLoadedFlag for 4, couponLoadedFlag for 1 or 5. A
		    	// null array is skipped, and index errors are swallowed.
		    	img = asyncImageLoader.loadDrawable(imageURL, new AsyncImageLoader.ImageCallback() {
	                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	                    ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
	                    if (imageViewByTag != null) {
	                    	imageViewByTag.setImageDrawable(GraphicUtils.getRoundedCornerBitmap(imageDrawable,10));
	                    	try {

	                    		if(viewType==0)
	                    		{
	                    		     if(app.ImageLoadedFlag != null)
			                    	   app.ImageLoadedFlag[id] = 1; // 图片是否已加载的标志
	                    		}
		                    	else if(viewType==4)
		                    	{
		                    		if(app.otherLoadedFlag != null)
			                    	app.otherLoadedFlag[id] = 1; // 图片是否已加载的标志
		                    	}
		                    	else if((viewType==1||viewType==5))
		                    	{
		                    		if(app.couponLoadedFlag != null)
			                    	   app.couponLoadedFlag[id] = 1; // 图片是否已加载的标志
		                    	}
		                    } catch (Exception e) {
		                    }
	                    }
	                }
		        });
		    }

			// A drawable returned immediately is shown at once with the same rounding. A null
			// means the image will arrive through the callback, so the loading placeholder is
			// shown until then.
			if (img == null)
			{
		       imageView.setImageResource( R.drawable.loading);
		    }
			else
		    	 imageView.setImageDrawable( GraphicUtils.getRoundedCornerBitmap(img,10) );

			TextView name = viewCache.getName();
			name.setText(this.getItem(position).getTile());
        	name.setSelected(true);


        	if (viewType == 5)
        	{
        	   name.setText(this.getItem(position).getTile());
            }
			if (viewType == 4)
			{
				((TextView)convertView.findViewById(R.id.widget33)).setText("地址: ");
				TextView distance = viewCache.getDistance();
				distance.setText(this.getItem(position).getDistance());
		    }
        	if (viewType == 2)
        	{
        		TextView dueData = (TextView) convertView.findViewById(R.id.duedata);
        		// getDate is used as days until expiry. Zero or less shows the expired text and
        		// greys the name. A value of 1 to 7, for example 3, shows "3天后过期". Anything above
        		// 7 hides the label.
        		if (getItem(position).getDate() <= 0)
        		{
        			dueData.setVisibility(View.VISIBLE);
        			dueData.setText("已过期");
        			dueData.setTextColor(0xff666666);
        			TextView name1 = (TextView) convertView.findViewById(R.id.name);
        			name1.setTextColor(0xff666666);

        		}
        		else if (getItem(position).getDate() <= 7)
        		{
                	  dueData.setVisibility(View.VISIBLE);
                	  dueData.setText(getItem(position).getDate() + "天后过期");
        		}
        	  else
        	  {
                  dueData.setVisibility(View.GONE);
        	  }
            }

            if(viewType==1){
            	// Type 1 reuses the distance field as the validity date, shown after the "有效期至："
            	// prefix.
            	TextView dueData = (TextView) convertView.findViewById(R.id.duedata);

            	  dueData.setVisibility(View.VISIBLE);
            	  dueData.setText("有效期至："+getItem(position).getDistance());
            	  dueData.setTextColor(0xff666666);
            }
            if(viewType==1){
            	TextView prc =  viewCache.getPrc();
            	// Prices "0.0", "0" or the empty string hide the label, and INVISIBLE keeps its
            	// space in the layout. Any other price is shown after "￥".
            	if(getItem(position).getPrice().equals("0.0")||getItem(position).getPrice().equals("0")||getItem(position).getPrice().equals("")){
            		prc.setVisibility(View.INVISIBLE);
            	}else{
            		prc.setVisibility(View.VISIBLE);
            		prc.setText("￥"+getItem(position).getPrice());
            	}
            }
           
			if (viewType == 0)
			{
			    // Type 0 appends " 米" to the distance. The hot marker is visible only when
			    // getIsHot is 1, and it is hidden otherwise so that recycled rows do not keep it.
			    TextView distance = viewCache.getDistance();
			    distance.setText(getItem(position).getDistance()+ " 米");
	            if (getItem(position).getIsHot() == 1)
	            {
	                ImageView vv =viewCache.getHot();
	                vv.setVisibility(View.VISIBLE);
	          	    // Hot items whose getType is 2 swap in the hot2 drawable, and other types keep
	          	    // the layout's default.
	          	    if(getItem(position).getType()==2)
	          	    {
		              vv.setBackgroundResource(R.drawable.hot2);
	          	    }
	            }
	            else
	               viewCache.getHot().setVisibility(View.INVISIBLE);

	        }

		} catch (Exception e) {
		}
		return convertView;
	}

}
