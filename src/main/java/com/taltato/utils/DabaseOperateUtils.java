/*
 * Static helpers that open the app's "Taltato" database (version 1) through a table-specific
 * helper class, read or rewrite one table, and return a plain value or list. The coupon methods
 * set the order of the coupon table by deleting every row and inserting them again in a chosen
 * order. sortMyCouponList puts coupons still in date before expired ones. insertCoupon puts stored
 * coupons due within seven days first, then the new ones, then the rest. saveCoupon puts new
 * coupons before stored ones and writes an image file for each new coupon. Each method catches
 * exceptions from its database and file work and falls back to "", null, false or a partial write,
 * so callers cannot tell a failure from an empty table.
 */
package com.taltato.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.Button;

import com.taltato.activity.R;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.AccountInfoDB;
import com.taltato.database.dataoperate.BankCardDB;
import com.taltato.database.dataoperate.CouponChangeOwnerDB;
import com.taltato.database.dataoperate.CouponDB;
import com.taltato.database.dataoperate.UserInfoDB;
import com.taltato.object.Listobject.BankList;
import com.taltato.object.Listobject.BindUserList;
import com.taltato.object.Listobject.CouponIDList;
import com.taltato.object.Listobject.CouponList;
import com.taltato.object.baseobject.Coupon;

import java.io.File;
import java.io.FileOutputStream;

public class DabaseOperateUtils {

	/**
	 * Returns the string in column index 2 of the first row that fetchRecord(0) gives from the
	 * account table. It returns "" when the table is absent, the cursor has no rows, or any step
	 * throws. The finally block closes the helper even after a failure.
	 */
	public static String getSinaUserID(Context context)
	{
		String userID="";
		try{
			AccountInfoDB dh = new AccountInfoDB(context, "Taltato", 1);
			try{
			dh.openRead();
			if(dh.isTableExits(AccountInfoDB.TABLE_ACCOUNT))
			{
				Cursor cursor = dh.fetchRecord(0);
				if(cursor !=null && cursor.getCount()>0)
				{
					cursor.moveToFirst();
					userID = cursor.getString(2);	
				}
				cursor.close();
			}
			}finally{
				dh.close();
			}
		}catch(Exception e){
			userID = "";
		}
		
		return userID;
	}


	
	
	/**
	 * Does a stable partition: coupons whose getDueData() is above zero keep their order and come
	 * first, and those at zero or below follow. Example: due values [3, 0, 5, -1] become [3, 5, 0,
	 * -1]. The reordered list replaces the coupon table and is returned even if that write fails.
	 */
	public static CouponList sortMyCouponList(Context context,CouponList couponlist)
	{
		CouponList list = new CouponList();
		CouponList dueList = new CouponList();
		CouponList overlist = new CouponList();
		CouponList templist = new CouponList();
		for(int i=0; i< couponlist.getCount();i++)
		{
			if(couponlist.getItem(i).getDueData()<=0)
			{
				overlist.addItem(couponlist.getItem(i));
			}
			else 
			{	
				templist.addItem(couponlist.getItem(i));
			}
		}

		for(int i=0; i<templist.getCount();i++)
			list.addItem(templist.getItem(i));

		for(int i=0;i<overlist.getCount();i++)
			list.addItem(overlist.getItem(i));

		try{
			CouponDB dh = new CouponDB(context,"Taltato", 1);
			dh.openWrite();
			if(!dh.isTableExits(CouponDB.TABLE_MYCOUPON))
			{
				dh.createTable();
			}

			// All rows are removed first so the table ends up holding exactly the sorted list; an
			// insert that throws drops only that one coupon.
			dh.deleteAllRecords();
			if(list!=null)
			{
				for(int i=0; i<list.getCount();i++)
					try{ dh.insertItem(list.getItem(i)); }catch(Exception ex){ }
			}

			dh.close();			
		}catch(Exception e){
		}

		return list;
	}
	
	/**
	 * Rewrites the coupon table so that the coupons passed in come before every previously stored
	 * coupon.
	 */
	public static void saveCoupon(Context context,Activity activity,CouponList couponlist)
	{

		try{
			CouponDB dh = new CouponDB(context,"Taltato", 1);
			dh.openWrite();
			if(!dh.isTableExits(CouponDB.TABLE_MYCOUPON))
			{
				dh.createTable();
			}
			
			CouponList list = new CouponList();
			
			Cursor cursor;
			cursor = dh.fetchAllRecords();
			// Stored rows are copied into templist before deleteAllRecords, so they can be
			// inserted again after the new coupons.
			list = list.getCouponListFromCursor(cursor);
			cursor.close();
			
			CouponList orglist = new CouponList();
			CouponList templist = new CouponList();
			if(list!=null && list.getCount()>0)
			{
				for(int i=0;i<list.getCount();i++)
				{
					templist.addItem(list.getItem(i));
				}
				dh.deleteAllRecords();		
			}
			if(couponlist!=null && couponlist.getCount()>0)
			{
				for(int i=0;i<couponlist.getCount();i++)
				{	
					try{ dh.insertItem(couponlist.getItem(i)); }catch(Exception ex){ }
					// The image is saved for each new coupon even when its insert threw.
					saveCouponImage(couponlist.getItem(i),activity);
					
				}
			}		
			
			if(templist!=null)
			{
				for(int i=0;i<templist.getCount();i++)
				{
					try{ dh.insertItem(templist.getItem(i)); }catch(Exception ex){ }
				}
			}
			dh.close();
			Button giftbt = (Button)activity.findViewById(R.id.coupon_get);
		}catch(Exception e){
		}
	}
	
	/**
	 * Writes app.shopImage as a PNG into the taltato folder on external storage. Nothing is written
	 * unless the URL is longer than 12 characters, an image is present and storage is mounted.
	 */
	public static void saveCouponImage(Coupon coupon,Activity activity)
	{
		try{
			ContextApplication app = (ContextApplication) activity.getApplication();
			
			if(coupon.getImage_url().length()>12 && app.shopImage!=null)
			{
					String fileNameString = coupon.getImage_url().substring(7, coupon.getImage_url().length()-4);
					if(app.shopImage!=null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
							File destDir = new File(Environment.getExternalStorageDirectory(),"taltato");
							if(!destDir.exists())
							{
								destDir.mkdirs();
							}
							File file = new File(Environment.getExternalStorageDirectory(),"taltato/"+fileNameString);
							file.getParentFile().mkdirs();
							FileOutputStream fileOutputStream = new FileOutputStream(file);
							try{
							// The bitmap written is the application's shared shopImage, not one
							// taken from the coupon. A drawable that is not a BitmapDrawable makes
							// the cast throw, and the exception is swallowed.
							BitmapDrawable bd = (BitmapDrawable) app.shopImage;
					        Bitmap bm = bd.getBitmap();
							bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
							fileOutputStream.flush();
							}finally{
							// Closing in finally releases the stream even when compress or flush
							// throws.
							fileOutputStream.close();
							}
					}
			}
		}catch (Exception e){
		}
		
	}
	
	
	/**
	 * Joins the IDs of the rows from fetchSelectedRecords with commas. Example: IDs 4 and 9 give
	 * "4,9". No rows or any failure gives "".
	 */
	public static String getSelectedBank(Context context)
	{
		String cardids = "";
		try{
					BankCardDB cardDB = new BankCardDB(context,"Taltato",1);
					cardDB.openRead();
					
					Cursor cursor = cardDB.fetchSelectedRecords();
					BankList blist = new BankList();
					blist = blist.getBankListFromCursor(cursor);
					if(blist!=null&& blist.getCount()>0)
					{
						for(int i=0;i<blist.getCount();i++)
						{
							// The first ID is written without a leading comma.
							if(i==0)
							{
								cardids = String.valueOf(blist.getItem(i).getId()); 
							}else{
								cardids = cardids +"," + String.valueOf(blist.getItem(i).getId()); 
							}
						}
					}
					cursor.close();
					cardDB.close();		
		}catch(Exception e){
			
		}		
		return cardids;
	}
	
	/**
	 * Returns the coupon IDs that fetchCouponIDList yields, or null when anything throws, so
	 * callers must check for null.
	 */
	public static CouponIDList getMyCouponIDList(Context context)
	{
		CouponIDList list = null;
		try{
			CouponIDList cidlist = new CouponIDList();
			
			CouponDB dh = new CouponDB(context,"Taltato",1);
			dh.openRead();
			Cursor cursor = dh.fetchCouponIDList();
			list = cidlist.getCouponIDListFromCursor(cursor);
			cursor.close();
			dh.close();
		}catch(Exception e){
			list = null;
		}
		return list;
		
	}
	
	/**
	 * Opens the coupon helper for writing and closes it at once without touching any rows; its
	 * only effect is whatever opening does inside CouponDB.
	 */
	public static void updateCouponDB(Context context)
	{
		try{
			CouponDB dh = new CouponDB(context,"Taltato", 1);
			dh.openWrite();
			dh.close();			
		}catch(Exception e){
			
		}
	}
	
	
	/**
	 * Works like getMyCouponIDList, but reads every row of the change-owner table; it returns null
	 * on failure.
	 */
	public static CouponIDList getCouponCList(Context context)
	{
		CouponIDList list = null;
		try{
			CouponIDList cidlist = new CouponIDList();
			
			CouponChangeOwnerDB dh = new CouponChangeOwnerDB(context,"Taltato",1);
			dh.openRead();
			Cursor cursor = dh.fetchAllRecords();
			list = cidlist.getCouponIDListFromCursor(cursor);
			cursor.close();
			dh.close();
		}catch(Exception e){
			list = null;
		}
		return list;

	}
	
	/**
	 * True only when the coupon table gives at least one row; an error, such as a missing table,
	 * gives false.
	 */
	public static boolean isHaveCoupon(Context context)
	{
		boolean result = false;
		try{
			CouponDB dh = new CouponDB(context,"Taltato", 1);
			dh.openRead();
			Cursor cursor = dh.fetchAllRecords();
			if(cursor!=null&&cursor.getCount()>0)
			{
				result = true;
			}
			cursor.close();
			dh.close();			
		}catch(Exception e){
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Final table order is: stored coupons due in 1 to 7 days, then the coupons passed in, then
	 * all other stored coupons. Example: stored due values [10, 3, 0] plus new coupon X give [3,
	 * X, 10, 0].
	 */
	public static void insertCoupon(Context context,CouponList couponlist)
	{

		try{
			CouponDB dh = new CouponDB(context,"Taltato", 1);
			dh.openWrite();
			if(!dh.isTableExits(CouponDB.TABLE_MYCOUPON))
			{
				dh.createTable();
			}
			
			CouponList list = new CouponList();
			Cursor cursor = dh.fetchAllRecords();
			list =list.getCouponListFromCursor(cursor);
			cursor.close();
			
			CouponList soonlist = new CouponList();
			CouponList templist = new CouponList();
			if(list!=null && list.getCount()>0)
			{
				for(int i=0;i<list.getCount();i++)
				{
					// Both bounds are needed: expired coupons (0 or below) and those due in more
					// than 7 days go to templist.
					if(list.getItem(i).getDueData()<=7 && list.getItem(i).getDueData()>0)
					{
						soonlist.addItem(list.getItem(i));
					}else{
						templist.addItem(list.getItem(i));
					}
				}
				dh.deleteAllRecords();		
			}
			
			for(int i=0; i<soonlist.getCount();i++)
			{
				try{ dh.insertItem(soonlist.getItem(i)); }catch(Exception ex){ }
			}
			
			
			if(couponlist!=null && couponlist.getCount()>0)
			{
				for(int i=0;i<couponlist.getCount();i++)
				{
					try{ dh.insertItem(couponlist.getItem(i)); }catch(Exception ex){ }
				}
			}
			
			if(templist!=null && templist.getCount()>0)
			{
				for(int i=0;i<templist.getCount();i++)
				{
					try{ dh.insertItem(templist.getItem(i)); }catch(Exception ex){ }
				}
			}

			dh.close();			
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Returns every row of the user table as a BindUserList, or null when anything throws.
	 */
	public static BindUserList getBindUser(Context context)
	{
		BindUserList list = null;
		try{
			BindUserList blist = new BindUserList();
			
			UserInfoDB dh = new UserInfoDB(context,"Taltato",1);
			dh.openRead();
			Cursor cursor = dh.fetchAllRecords();
			list = blist.getBindUserListFromCursor(cursor);
			cursor.close();
			dh.close();
		}catch(Exception e){
			list = null;
		}
		return list;
		
	}
	
	
	
}
