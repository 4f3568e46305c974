/*
 * Binds each ListContent to a row of a ListView and loads the row's logo in the background. The
 * row layout depends on viewType and, for viewType 0 and 4, on the item's shop type. A ViewCache
 * kept in the row's tag saves repeated view lookups. The logo view is tagged with its image key,
 * so a loader callback can find it with listView.findViewWithTag and draw only into a row that
 * still shows that key. Logos loaded from the network also mark their position in one of the flag
 * arrays on ContextApplication. Any exception during binding is swallowed, and the row is returned
 * as far as it got.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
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

public class AroundlistAdapter extends ArrayAdapter<ListContent> {

	/**
	 * 优惠券模式
	 */
	public static int MY_COUPON_ADAPTER=2;

	/**
	 * When false, getView ignores convertView and inflates a fresh row on every call.
	 */
	boolean flag=true;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private AsyncImageLoaderFromFile asyncImageLoaderFromFile = new AsyncImageLoaderFromFile();

	private AsyncBankImageLoaderFromFile asyncBankImageLoaderFromFile = new AsyncBankImageLoaderFromFile();
	public ContextApplication app;
	/**
	 * 0 and 4 use shop layouts and show the price, and any other value uses coupon_row. 0 also
	 * shows the distance in meters, 2 shows expiry text and 4 shows an address label.
	 */
	private int viewType;

	public AroundlistAdapter(Activity activity, List<ListContent> newsList,
			ListView listViews, int viewType,boolean flag) {
		// Resource id 0 is passed because getView inflates its own layouts. The cast below throws
		// unless the activity's application is a ContextApplication.
		super(activity, 0, newsList);
		this.listView = listViews;
		this.viewType = viewType;
		app = (ContextApplication) activity.getApplication();
		this.flag=flag;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final int id = position;
			ViewCache viewCache;
			// A row is built here, and its cache stored, only when there is nothing to reuse or
			// recycling is turned off by flag.
			if (convertView == null ||  flag==false) {
				LayoutInflater lif = ((Activity) getContext())
						.getLayoutInflater();
				// Shop type 5 gets fastfoodlist, 3 gets aroundshoplisttg and any other type gets
				// aroundshoplist.
				if (viewType == 0 || viewType==4) {
					if (getItem(position).getShopType() == 5) {
						convertView = lif.inflate(R.layout.fastfoodlist, null);
					} else if (getItem(position).getShopType() == 3) {
						convertView = lif.inflate(R.layout.aroundshoplisttg,
								null);
					} else {
						convertView = lif.inflate(R.layout.aroundshoplist,
								null);
					}
				} else {
					convertView = lif.inflate(R.layout.coupon_row, null);
				}
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}

			if (getItem(position).getShopType() == 4) {
				final ImageView logoView = viewCache.getImageViewtypei();
				logoView.setVisibility(View.GONE);
			}
			final ImageView logoView = viewCache.getImageView();
			String imageUrl = "";
			// Bank items are keyed by their bank id as a string, so bank id 12 gives the key "12".
			// Other items use their image URL.
			if (getItem(position).getIsBank() == 1) {
				imageUrl = getItem(position).getBanID() + "";
			} else {
				imageUrl = getItem(position).getImageUrl();
			}
			// The tag must be set before loading starts. A callback looks the view up by this key,
			// so a row rebound to another key no longer matches the old key.
			logoView.setTag(imageUrl);
			Drawable cachedImage = null;
			// viewType 2 takes precedence: bank items in that mode still use the file loader,
			// which also receives the item's date.
			if (viewType == 2) {
				cachedImage = asyncImageLoaderFromFile.loadDrawable(imageUrl,
						new AsyncImageLoaderFromFile.ImageCallbackFromFile() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag
											.setImageDrawable(GraphicUtils
													.getRoundedCornerBitmap(
															imageDrawable, 10));

								}
							}
						}, getItem(position).getDate());
			} else if (getItem(position).getIsBank() == 1) {
				// Bank logos come from a separate loader keyed by the bank id string.
				cachedImage = asyncBankImageLoaderFromFile
						.loadDrawable(
								imageUrl,
								new AsyncBankImageLoaderFromFile.BankImageCallbackFromFile() {
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										ImageView imageViewByTag = (ImageView) listView
												.findViewWithTag(imageUrl);
										if (imageViewByTag != null) {
											imageViewByTag.setImageDrawable(GraphicUtils
													.getRoundedCornerBitmap(
															imageDrawable, 10));
										}
									}
								});
			} else {
				// 网络图片加载
			cachedImage = asyncImageLoader.loadDrawable(imageUrl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag
											.setImageDrawable(GraphicUtils
													.getRoundedCornerBitmap(
															imageDrawable, 10));

									// The flag is written at the position captured when the row
									// was bound. A null array is skipped, and an index outside the
									// array throws an exception that the empty catch absorbs.
									try {
										if (viewType == 0) {
											if (app.ImageLoadedFlag != null) {
												app.ImageLoadedFlag[id] = 1;
											}
										} else if (viewType == 4) {//其它
											if (app.otherLoadedFlag != null) {
												app.otherLoadedFlag[id] = 1;
											}
										} else if (viewType == 1) {
											if (app.couponLoadedFlag != null) {
												app.couponLoadedFlag[id] = 1;
											}
										}
									} catch (Exception e) {
									}

								}

							}
						});
			}

			// A null result shows the loading placeholder until the callback draws the image. A
			// cached result is drawn at once with the same corner radius of 10.
			if (cachedImage == null) {
				logoView.setImageResource(R.drawable.loading);
			} else {
				logoView.setImageDrawable(GraphicUtils.getRoundedCornerBitmap(
						cachedImage, 10));
			}

			try {
				final ImageView logoViewl = viewCache.getImageViewtypei();
				// Imtype 1 to 4 show the icons ti1 to ti4. Shop type 4, imtype 0 or any other
				// imtype hide the icon. If the cache returns no icon view, the exception is caught
				// here so the rest of the row still binds.
				if (getItem(position).getShopType() == 4 || getItem(position).getImtype() == 0) {
					logoViewl.setVisibility(View.GONE);
				} else if (getItem(position).getImtype() == 1) {
					logoViewl.setVisibility(View.VISIBLE);
					logoViewl.setImageResource(R.drawable.ti1);
				} else if (getItem(position).getImtype() == 2) {
					logoViewl.setVisibility(View.VISIBLE);
					logoViewl.setImageResource(R.drawable.ti2);
				} else if (getItem(position).getImtype() == 3) {
					logoViewl.setVisibility(View.VISIBLE);
					logoViewl.setImageResource(R.drawable.ti3);
				} else if (getItem(position).getImtype() == 4) {
					logoViewl.setVisibility(View.VISIBLE);
					logoViewl.setImageResource(R.drawable.ti4);
				} else {
					logoViewl.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}

			if (getItem(position).getShopType() == 5
					|| getItem(position).getShopType() == 7) {

				TextView textViewTitlet = viewCache.getName();

				textViewTitlet.setText(getItem(position).getTile());
			}
			// Shop type 11 shows the title parsed as HTML plus the description, and skips price,
			// distance and expiry.
			if (getItem(position).getShopType() == 11) {
				TextView textViewTitle0 = viewCache.getName();
				CharSequence html=Html.fromHtml(getItem(position).getTile());
				textViewTitle0.setText(html);
				TextView textViewDes0 = viewCache.getDes();
				textViewDes0.setText(getItem(position).getDes());
			} else {
				if (viewType == 0 || viewType==4) {
					TextView viewt = viewCache.getPrc();
					// A price of "0", "0.0" or "" is hidden with INVISIBLE, which keeps its space
					// in the layout. Otherwise "25" shows as "￥25". A null price throws, and the
					// outer catch ends binding for the row.
					if (getItem(position).getPrice().equals("0")
							|| getItem(position).getPrice().equals("0.0")
							|| getItem(position).getPrice().equals("")) {
						viewt.setVisibility(View.INVISIBLE);
					} else {
						viewt.setVisibility(View.VISIBLE);
						viewt.setText("￥" + getItem(position).getPrice());
					}
				}
				// 优惠券标题

				TextView textViewTitle = viewCache.getName();
				textViewTitle.setText(getItem(position).getTile());
				textViewTitle.setSelected(true);
				if (viewType==4) {
					// In viewType 4 the widget33 label is set to "地址: " (address), and the
					// distance field gets the raw value with no unit.
					TextView dd=(TextView) convertView.findViewById(R.id.widget33);
					dd.setText("地址: ");
					TextView textViewDistance = viewCache.getDistance();
					textViewDistance.setText(getItem(position).getDistance());
				}
				// 判断是否在我的优惠券中进行显示

				if (viewType == 2) {
					TextView duedata = (TextView) convertView
							.findViewById(R.id.duedata);
					duedata.setVisibility(View.VISIBLE);
					// The date counts days left. 0 or less shows "已过期" (expired) and greys both
					// the label and the name. 1 to 7 shows, for example, "3天后过期" for 3 days. More
					// than 7 hides the label.
					if (getItem(position).getDate() <= 0) {
						duedata.setText("已过期");
						duedata.setTextColor(0xff666666);
						TextView names = (TextView) convertView
								.findViewById(R.id.name);
						names.setTextColor(0xff666666);
					} else if (getItem(position).getDate() <= 7) {
						duedata.setVisibility(View.VISIBLE);
						duedata.setText(getItem(position).getDate() + "天后过期");
					} else {
						duedata.setVisibility(View.GONE);
					}
				}

				// 优惠券描述
				TextView textViewDes = viewCache.getDes();

				textViewDes.setText(getItem(position).getDes());

				// 优惠券距离
				if (viewType == 0) {
					TextView textViewDistance = viewCache.getDistance();
					// The distance gets a " 米" (meters) suffix, so "350" shows as "350 米".
					textViewDistance.setText(getItem(position).getDistance()
							+ " 米");

					// The hot icon stays invisible in both branches. Only shop type 3 also sets
					// its image to t_icon2.
					if (getItem(position).getShopType() == 3) {
						ImageView logoViews = viewCache.getHot();
						logoViews.setVisibility(View.INVISIBLE);
						logoViews.setImageResource(R.drawable.t_icon2);
					} else {
						ImageView logoViews = viewCache.getHot();
						logoViews.setVisibility(View.INVISIBLE);
					}
				}
			}
		} catch (Exception e) {

		}
		return convertView;
	}
};
