package com.taltato.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.taltato.database.dataoperate.BizAreaDB;
import com.taltato.database.dataoperate.CityDB;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Static helpers: device data sent to the server, the image caches on the sd card, dates, city
 * and area names from the local database, input checks and the push socket's framing.
 */
public class Utility {

	/**
	 * 手机设备号 (IMEI). A device without a telephony id (or one that refuses it) sends its
	 * ANDROID_ID instead, and "" when neither can be had.
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (id == null || id.equals("")) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}
		}
		if (id == null) {
			id = "";
		}
		return id;
	}

	/**
	 * 手机型号
	 */
	public static String getPhoneType() {
		return Build.MODEL;
	}

	/**
	 * 屏幕像素: [0] is the height, [1] the width.
	 */
	public static int[] getPiex(Activity activity) {
		int[] piex = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		piex[0] = dm.heightPixels;
		piex[1] = dm.widthPixels;
		return piex;
	}

	/**
	 * The name a picture is cached under in taltato/cache: the url without its scheme, with every
	 * character other than letters, digits, '.', '-' and '_' turned into '_'. For example
	 * "http://img.example/upload/a.jpg" gives "img.example_upload_a.jpg". A url with no path
	 * (or null) gives "", which callers take as "do not cache".
	 */
	public static String getPictureFileName(String url) {
		if (url == null) {
			return "";
		}
		String name = url.trim();
		int index = name.indexOf("://");
		if (index >= 0) {
			name = name.substring(index + 3);
		}
		if (name.indexOf('/') <= 0 || name.endsWith("/")) {
			return "";
		}
		return name.replaceAll("[^0-9A-Za-z._-]", "_");
	}

	/**
	 * 保存图片到 sd卡 taltato/cache/fileName as a PNG. Nothing is written when the card is not
	 * mounted or the drawable is null.
	 */
	public static void saveImage(String fileName, Drawable drawable) {
		try {
			if (drawable != null
					&& Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
				File destDir = new File(Environment.getExternalStorageDirectory(),
						"taltato/cache");
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				writePng(new File(destDir, fileName), drawable);
			}
		} catch (Exception e) {
		}
	}

	/** Reads back a picture that saveImage cached as taltato/cache/fileName; throws when it is missing. */
	public static Drawable readImage(String fileName) throws Exception {
		FileInputStream fis = new FileInputStream(new File(Environment.getExternalStorageDirectory(),
				"taltato/cache/" + fileName));
		try {
			return new BitmapDrawable(BitmapFactory.decodeStream(fis, null, null));
		} finally {
			fis.close();
		}
	}

	private static void writePng(File file, Drawable drawable) throws Exception {
		Bitmap bm;
		if (drawable instanceof BitmapDrawable) {
			bm = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
			bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			fileOutputStream.flush();
		} finally {
			fileOutputStream.close();
		}
	}

	/**
	 * Whole days from now (milliseconds) to end (epoch seconds), rounded up: 1 while less than a
	 * day is left, 0 or less once end has passed. For example an end 36 hours ahead gives 2 and
	 * one 36 hours back gives -1.
	 */
	public static int getDaysBetween(long now, long end) {
		long left = end * 1000 - now;
		long day = 24L * 60 * 60 * 1000;
		if (left > 0) {
			return (int) ((left + day - 1) / day);
		}
		return (int) (left / day);
	}

	/**
	 * Epoch seconds as yyyy-MM-dd in Beijing time, like Coupon's *Show getters; "" when the text
	 * is not a number.
	 */
	public static String getTimeShow(String time) {
		String date = "";
		try {
			Long timestamp = Long.parseLong(time) * 1000;
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
			sd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			date = sd.format(new Date(timestamp));
		} catch (Exception e) {
			return "";
		}
		return date;
	}

	/**
	 * 城市名 of a city id from the city table, "" when it is not there.
	 */
	public static String getCity(Context context, int cityId) {
		CityDB dh = new CityDB(context, "Taltato", 1);
		try {
			dh.openRead();
			return firstString(dh.fetchCityRecord(cityId), 1);
		} catch (Exception e) {
			return "";
		} finally {
			dh.close();
		}
	}

	/**
	 * 商圈名 of an area id from the biz table, "" when it is not there.
	 */
	public static String getArea(Context context, int areaId) {
		BizAreaDB dh = new BizAreaDB(context, "Taltato", 1);
		try {
			dh.openRead();
			return firstString(dh.fetchAreaRecord(areaId), 2);
		} catch (Exception e) {
			return "";
		} finally {
			dh.close();
		}
	}

	/** The given column of the cursor's first row, "" when there is none; closes the cursor. */
	private static String firstString(Cursor cursor, int column) {
		String value = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getString(column);
			}
			cursor.close();
		}
		return value == null ? "" : value;
	}

	/**
	 * A shop name as the title bar shows it: names longer than 10 characters keep their first 9
	 * and end in "…".
	 */
	public static String getName(String name) {
		if (name == null) {
			return "";
		}
		if (name.length() > 10) {
			return name.substring(0, 9) + "…";
		}
		return name;
	}

	/**
	 * 推送请求的编码: one request on the push socket is the UTF-8 text followed by '\n'.
	 */
	public static byte[] getEncode(String str) {
		try {
			return (str + "\n").getBytes("UTF-8");
		} catch (Exception e) {
			return (str + "\n").getBytes();
		}
	}

	/**
	 * Reads one reply from the push socket: UTF-8 text up to '\n' or the end of the stream,
	 * parsed as a JSON object.
	 */
	public static JSONObject inputToJson(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int b;
		while ((b = is.read()) != -1) {
			if (b == '\n') {
				break;
			}
			bos.write(b);
		}
		return new JSONObject(new String(bos.toByteArray(), "UTF-8").trim());
	}

	/**
	 * 密码: 6-16个字符
	 */
	public static boolean isPwdValid(String pwd) {
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 16;
	}

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 邮箱地址
	 */
	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 多个邮箱, separated by commas; every one must be an address.
	 */
	public static boolean isEmails(String emails) {
		if (emails == null || emails.trim().equals("")) {
			return false;
		}
		String[] list = emails.split(",", -1);
		for (int i = 0; i < list.length; i++) {
			if (!isEmail(list[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 手机号码: 11 digits starting with 13-19.
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * dp to pixels for this screen's density.
	 */
	public static float dp2Px(Context context, int dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
