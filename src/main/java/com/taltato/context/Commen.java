/*
 * Gathers static helpers for background server calls, local database records, map intents and
 * widget coupon storage. Most network helpers start a new Thread, call one HttpConnectApi method
 * and, on status 200, parse the body with JsonParser; their exceptions are caught and dropped, so
 * callers never see failures. The coupon-owner flow ties several helpers together:
 * changeCouponOwner uploads a coupon id list and, when a first upload fails, stores it with
 * saveCouponChange and sets a failure flag through updateUploadCouponChange, which a later
 * successful upload resets. The widget coupon is serialized to one file on external storage and
 * read back by getWidgetCoupon.
 */
package com.taltato.context;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.taltato.database.dataoperate.CouponChangeOwnerDB;
import com.taltato.database.dataoperate.UploadUnSuccessDB;
import com.taltato.database.dataoperate.TaltaToAccountDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.CouponIDList;
import com.taltato.object.baseobject.WidgetCoupon;
import com.taltato.utils.DabaseOperateUtils;
import com.taltato.utils.LonlatCoder;
import com.taltato.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;

import org.apache.http.HttpResponse;

/**
 * related methods of mainService, widget, ContextApplication and Activity <br>
 * to share an interface for another one
 * 
 * 
 */
public class Commen {

	/**
	 * Action codes passed as the action argument of adv_action and forwarded to widget_action;
	 * adv_action also maps them to log labels.
	 */
	public static final int ADV_ACTION_SHOW = 0;
	public static final int ADV_ACTION_CLICK = 1;
	public static final int ADV_ACTION_GET = 2;

	/**
	 * for test send log to service
	 * 
	 * @param log
	 */
	public static void sendLog(final String log) {
		// Does nothing unless ContextApplication.is_debug is set; the log goes out through the
		// feedback request with fixed tg and id values, and the parsed result is not used.
		if (ContextApplication.is_debug) {
			new Thread() {

				@Override
				public void run() {
					try {
						HttpConnectApi httpConnect = HttpConnectApi
								.getInstance();
						String tg = "0";
						String id = "888888";

						HttpResponse response = httpConnect.feedBack(log, "",
								tg, id);
						if (response.getStatusLine().getStatusCode() == 200) {
							JsonParser jsonParser = JsonParser.getInstance();
							String result = jsonParser.getFeedback(response);
							if (result.equals("1")) {
							}
						}
					} catch (Exception e) {
					}

				}
			}.start();
		}
	}

	/**
	 * 优惠券的show、click、get行为
	 * 
	 * @param context
	 * @param widgetCoupon
	 * @param action
	 */
	public static void adv_action(final Context context,
			final WidgetCoupon widgetCoupon, final int action) {

		// Runs the request off the calling thread; the action code picks only the log label, and
		// any value other than ADV_ACTION_SHOW or ADV_ACTION_CLICK is logged as get.
		new Thread() {

			@Override
			public void run() {
				try {
					HttpConnectApi httpConnect = HttpConnectApi.getInstance();

					HttpResponse response = httpConnect.widget_action(context,
							widgetCoupon, action, widgetCoupon.isWidget());
					if (response.getStatusLine().getStatusCode() == 200) {
						JsonParser jsonParser = JsonParser.getInstance();
						int _show_ = jsonParser.getState(response);
						String ac = "get  ";
						if (action == ADV_ACTION_SHOW) {
							ac = "show  ";
						} else if (action == ADV_ACTION_CLICK) {
							ac = "click  ";
						} 
						// A state of 1 from the response is the only case that logs, tagged widget
						// or client by isWidget().
						if (_show_ == 1) {
							if (widgetCoupon.isWidget()) {
								Log.v("adv_action", "widget+" + ac + widgetCoupon.getId());
							} else {
								Log.v("adv_action", "client +" + ac + widgetCoupon.getId());
							}
						}
					}
				} catch (Exception e) {

				}

			}
		}.start();
	}

	/**
	 * 上传本地COUPON和新增的COUPON
	 * 
	 */
	public static void changeCouponOwner(final boolean isFirst,
			final Context context, final int type, final String userID) {
		new Thread() {
			@Override
			public void run() {
				try {
					boolean IS_OK = false;
					HttpConnectApi httpConnect = HttpConnectApi.getInstance();
					CouponIDList couponIDList;
					// The first upload sends the full list from getMyCouponIDList; later ones send
					// the list from getCouponCList.
					if (isFirst) {
						couponIDList = DabaseOperateUtils
								.getMyCouponIDList(context);
					} else {
						couponIDList = DabaseOperateUtils
								.getCouponCList(context);
					}

					try {

						// 上传优惠券
						if (couponIDList != null && couponIDList.getCount() > 0) {
							HttpResponse response = httpConnect
									.changeCouponOwner(type + "", userID,
											couponIDList);

							// Success needs both HTTP 200 and a parsed result of "1"; any other
							// status, result or exception leaves IS_OK false.
							if (response.getStatusLine().getStatusCode() == 200) {
								JsonParser jsonParser = JsonParser
										.getInstance();
								String _result_ = jsonParser
										.getChangeCouponOwner(response);
								if (_result_.equals("1")) {
									IS_OK = true;
								}
							}
						}
					} catch (Exception ee) {
					}

					// Only two of the four cases write to the database: a successful later upload
					// resets the flag with 0, an empty id and type 0, and a failed first upload
					// saves the list and sets the flag to 1 with this user and type. A failed
					// later upload and a successful first upload change nothing locally.
					if (IS_OK) {
						// 上传成功,删除上传失败的记录
						if (!isFirst) {
							updateUploadCouponChange(context, 0, "", 0);
						}
					} else {
						// 上传失败,保存数据
						if (isFirst) {
							saveCouponChange(context, couponIDList);
							updateUploadCouponChange(context, 1, userID, type); // 有上传失败
						}
					}
				} catch (Exception e) {
				}
			}
		}.start();

	}

	/**
	 * 绑定帐号
	 * 
	 * @param isFirst
	 * @param context
	 * @param type
	 * @param userID
	 * @param showName
	 * @param loginName
	 */
	public static void bindUser(final boolean isFirst, final Context context,
			final int type, final String userID, final String showName,
			final String loginName) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpConnectApi httpConnect = HttpConnectApi.getInstance();

					HttpResponse response;
					// 绑定帐号到乐乐ID
					try {
						// Sends ContextApplication.TALTATO_ID, the value createTaltatoAccountTable
						// reads from the first account row.
						response = httpConnect.bindUser(type + "", userID,
								ContextApplication.TALTATO_ID, showName,
								loginName);
						if (response.getStatusLine().getStatusCode() == 200) {
							JsonParser jsonParser = JsonParser.getInstance();
							String _result_ = jsonParser
									.getBindUser(response);

							if (_result_.equals("1")) {
								// 绑定成功
							}

						}
					} catch (Exception e) {
					}

					
					// The attention request has its own try block, so it is still sent when the
					// bind request fails; both responses are parsed with getBindUser and neither
					// result changes any state.
					try {
						response = httpConnect.bindAttention(type, userID);

						if (response.getStatusLine().getStatusCode() == 200) {
							JsonParser jsonParser = JsonParser.getInstance();
							String _result_ = jsonParser
									.getBindUser(response);

							if (_result_.equals("1")) {
							}

						}
					} catch (Exception e) {

					}
				} catch (Exception e) {
				}

			}
		}.start();
	}

	/**
	 * save the changeOwner of Coupon on DB
	 * 
	 * @param context
	 * @param couponIDList
	 */
	public static void saveCouponChange(Context context,
			CouponIDList couponIDList) {
		// Replaces the whole table: all earlier records are deleted before one id and code row is
		// inserted per coupon. A null list throws after the delete, leaving the table empty.
		try {
			CouponChangeOwnerDB dh = new CouponChangeOwnerDB(context,
					"Taltato", 1);
			dh.openWrite();
			dh.deleteAllRecords();
			for (int i = 0; i < couponIDList.getCount(); i++) {
				dh.insertItem(couponIDList.getItem(i).getId(),
						couponIDList.getItem(i).getCode());
			}
			dh.close();

		} catch (Exception e) {
		}
	}

	/**
	 * update changeOwner information for give another person
	 * 
	 * @param context
	 * @param change
	 * @param cid
	 * @param cty
	 */

	public static void updateUploadCouponChange(final Context context,
			int change, final String cid, final int cty) {
		// A change of 1 with a user id and type marks a failed coupon-owner upload;
		// changeCouponOwner passes 0, an empty id and 0 to reset it.
		try {
			UploadUnSuccessDB dh = new UploadUnSuccessDB(context,
					"Taltato", 1);
			dh.openWrite();
			dh.updateChange(change, cid, cty);
			dh.close();
		} catch (Exception e) {

		}
	}

	public static void updateUploadBind(final Context context, int bind,
			final String bid, final int bt, final String bln, final String bsn) {
		// Records the bind state with its id, type and the bln and bsn strings in the same
		// UploadUnSuccessDB, opened and closed on each call like updateUploadCouponChange.
		try {
			UploadUnSuccessDB dh = new UploadUnSuccessDB(context,
					"Taltato", 1);
			dh.openWrite();
			dh.updateBind(bind, bid, bt, bln, bsn);
			dh.close();
		} catch (Exception e) {

		}
	}

	/**
	 * update CouponID list List when actually added/remove
	 * 
	 * @param app
	 * @param changeType
	 *            0移除 1添加
	 * @param couponID
	 */
	public static void changeLastestCouponID(ContextApplication app,
			int changeType, int couponID) {
		String[] temp = null;
		try {
			// Edits the cached array only when a user activity is active and the list has already
			// been loaded; otherwise nothing changes.
			if (ContextApplication.isUserActivity
					&& app.isGetMyCouponIDList == true) {
				// Removal copies every entry not equal to the id into an array one shorter.
				// Example: {"3","7","9"} with couponID 7 gives {"3","9"}. If the id is absent, the
				// last copy writes past the end and the catch leaves the array unchanged; an empty
				// array throws on the negative size the same way.
				if (changeType == 0) {
					// 删除优惠券列表中的一项
					int index = 0;
					temp = new String[app.lastestCouponID.length - 1];
					for (int i = 0; i < app.lastestCouponID.length; i++) {
						if (!app.lastestCouponID[i].equals(couponID + "")) {
							temp[index] = app.lastestCouponID[i];
							index++;
						}
					}
				} else if (changeType == 1) {
					// 添加优惠券列表中的一项
					int index = 0;
					// Adding copies all entries and appends the id as text, so {"3","9"} with 5
					// gives {"3","9","5"}; an id already present is appended again.
					temp = new String[app.lastestCouponID.length + 1];
					for (int i = 0; i < app.lastestCouponID.length; i++) {
						temp[index] = app.lastestCouponID[i];
						index++;
					}
					temp[index] = couponID + "";
				}
				// Copies temp into a fresh array; a changeType other than 0 or 1 leaves temp null,
				// so temp.length throws and the catch keeps the old array.
				app.lastestCouponID = new String[temp.length];
				for (int i = 0; i < temp.length; i++) {
					app.lastestCouponID[i] = temp[i];
				}
			}
		} catch (Exception e) {
		}
	}


	/**
	 * delete a selected coupon
	 * 
	 * @param cid
	 * @param ut
	 * @param uid
	 * @param cc
	 */
	public static void deleteCoupon(final String cid, final String ut,
			final String uid, final String cc) {
		// Fire-and-forget: the response is neither checked nor parsed.
		new Thread() {

			@Override
			public void run() {
				try {
					HttpConnectApi httpConnect = HttpConnectApi.getInstance();
					httpConnect.deleteCoupon(cid, ut, uid, cc);
				} catch (Exception ee) {
				}
			}
		}.start();

	}

	/**
	 * 跳转至地图
	 */
		public static void map(Context context, String name) {
		try {
			// Brackets are blanked because the name is placed inside parentheses in the query;
			// this overload clears both ASCII and full-width ones, the other overload only
			// full-width.
			name = name.replace('(', ' ');
			name = name.replace(')', ' ');
			name = name.replace('（', ' ');
			name = name.replace('）', ' ');

			// Decodes ContextApplication.map_ll and writes element 1 before element 0 in the q
			// parameter, followed by the URL-encoded name in parentheses.
			double[] lonlat = LonlatCoder
					.decodeLonlat(ContextApplication.map_ll);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://ditu.google.cn/maps?hl=zh-CN&mrt=loc&q="
							+ lonlat[1] + "," + lonlat[0] + "(" + Uri.encode(name) + ")"));
			// Any failure, such as a bad coordinate string or no activity to handle the intent, is
			// swallowed.
			context.startActivity(intent);
		} catch (Exception ee) {

		}

	}

	/**
	 * 跳转至地图
	 */
	public static void map(Context context, String name, String ll) {
		try {
			name = name.replace('（', ' ');
			name = name.replace('）', ' ');
			// Builds the same query as the other overload, but the coordinates come from the ll
			// argument instead of ContextApplication.map_ll.
			double[] lonlat = LonlatCoder.decodeLonlat(ll);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://ditu.google.cn/maps?hl=zh-CN&mrt=loc&q="
							+ lonlat[1] + "," + lonlat[0] + "(" + Uri.encode(name) + ")"));

			context.startActivity(intent);
		} catch (Exception ee) {

		}

	}

	public static void deleteAllImageCache() {

	}

	/**
	 * 在后台下载大图片
	 * 
	 * @param url
	 */
	public static void getlargerImage(final String url) {

		new Thread() {

			@Override
			public void run() {
				try {
					// URLs shorter than three characters are skipped; longer ones are appended to
					// the base image URL.
					if (url.length() >= 3) {
						Drawable d = null;
						String image_name = url;
						image_name = "http://img1.coupons.example/upload/image/coupon/web/"
								+ image_name;
						InputStream is = null;
						try {

							if (image_name.equals("")) {

							} else {
								// skip the download if the large image is already cached
								if (new File(Environment
										.getExternalStorageDirectory(),
										"taltato/cache/l"
												+ Utility
														.getPictureFileName(url))
										.exists()) {

								} else {
									// Saves under "l" plus getPictureFileName(url), the same name
									// the existence check above looks for under taltato/cache.
									URL m = new URL(image_name);
									is = (InputStream) m.getContent();
									d = Drawable.createFromStream(is, "src");
									if (!url.equals("")) {
										Utility.saveImage(
												"l"
														+ Utility
																.getPictureFileName(url),
												d);
									}
								}
							}

						} catch (Exception e) {
						}
						
						// The inner catch swallows decode and save failures, so the stream is
						// still closed here; a failure inside URL or getContent leaves is null and
						// nothing to close.
						if (is != null) {
							is.close();
							is = null;
							d = null;
						}

					}
				} catch (Exception e) {

				}
			}
		}.start();
	}

	/**
	 * @param context
	 * @param cid
	 */
	public static void readMessage(final Context context, final int cid) {
		new Thread() {

			@Override
			public void run() {
				try {
					HttpConnectApi httpConnect = HttpConnectApi.getInstance();

					// Sends the read mark for message cid; the body is parsed with
					// getChangeCouponOwner and the result is dropped.
					HttpResponse response = httpConnect.readMessage(cid);
					if (response.getStatusLine().getStatusCode() == 200) {
						JsonParser jsonParser = JsonParser.getInstance();
						jsonParser.getChangeCouponOwner(response);
					}
				} catch (Exception e) {

				}
			}
		}.start();
	}

	/**
	 * check and confirm if TaltaToAccount Table is created
	 * 
	 * @param context
	 */
	public static void createTaltatoAccountTable(Context context) {
		try {
			TaltaToAccountDB dh = new TaltaToAccountDB(context,
					"Taltato", 1);
			dh.openWrite();
			// Creates the account table on first use, so the fetch below has a table to read.
			if (!dh.isTableExits(TaltaToAccountDB.TABLE_ACCOUNT)) {
				dh.createTable();
			}
			Cursor c = dh.fetchAllRecords();
			// An empty table gets one row of "0" and "0", and TALTATO_ID and PHONE stay unchanged
			// for this call.
			if (c != null && c.getCount() > 0) {
				//有数据
				c.moveToFirst();
				// Column 0 is read as the TaltaTo ID and column 1 as the phone; only the first row
				// is used.
				ContextApplication.TALTATO_ID = c.getString(0);
				ContextApplication.PHONE = c.getString(1);
			}else{
				//无数据
				dh.insertItem("0", "0");
			}
			c.close();
			c = null;
			dh.close();
		} catch (Exception e) {

		}
	}
	
	/**
	 * 保存WidgetCoupon数据
	 * 
	 * @param widgetCoupon
	 */
	public static void saveWidgetCoupon(WidgetCoupon widgetCoupon) {
		// 保存优惠券信息
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Writes only when external storage is mounted; the taltato folder is created first
			// because FileOutputStream does not create missing directories.
			File f = new File(Environment.getExternalStorageDirectory(),
					"taltato");
			if (!f.exists()) {
				f.mkdirs();
			}

			ObjectOutputStream oos = null;
			try {
				oos = new ObjectOutputStream(new FileOutputStream(
						Environment.getExternalStorageDirectory()
								+ "/taltato/widgetcoupon.txt"));
				// Overwrites widgetcoupon.txt with the serialized object; getWidgetCoupon reads
				// the same path back.
				oos.writeObject(widgetCoupon);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	/**
	 * 取出WidgetCoupon对象
	 * 
	 * @return
	 */
	public static WidgetCoupon getWidgetCoupon() {
		// Returns null when the file is missing or unreadable, holds a rejected class, or is not a
		// WidgetCoupon, since every exception is dropped.
		WidgetCoupon widgetCoupon = null;

		FileInputStream fis = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(fis = new FileInputStream(
					Environment.getExternalStorageDirectory()
							+ "/taltato/widgetcoupon.txt")) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					Class<?> c = super.resolveClass(desc);
					Class<?> t = c;
					// Unwraps array types down to their element type, so an array is judged by
					// what it contains.
					while (t.isArray()) {
						t = t.getComponentType();
					}
					String n = t.getName();
					// Only primitives and classes under java.lang, java.util and com.taltato may be
					// deserialized; anything else aborts the read.
					if (!t.isPrimitive() && !n.startsWith("java.lang.")
							&& !n.startsWith("java.util.")
							&& !n.startsWith("com.taltato.")) {
						throw new InvalidClassException(n, "unexpected class");
					}
					return c;
				}
			};
			widgetCoupon = (WidgetCoupon) ois.readObject();
		} catch (Exception ex) {

		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return widgetCoupon;
	}

	
	
}
