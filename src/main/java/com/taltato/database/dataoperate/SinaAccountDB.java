/*
 * Stores the signed-in Weibo account, with its profile fields and access token pair, in the
 * "sinaacount" table through the db handle inherited from DBHandler. createTable must run before
 * inserts. insertItem(User) flattens a User into the twelve-argument insert, and fetchAllRecords
 * and deleteAllRecords read or clear the whole table. A missing table gives -1, null or false,
 * except in the twelve-argument insert, which has no existence check of its own.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.database.DBHandler;
import com.taltato.openInterface.weibo4andriod.User;

public class SinaAccountDB extends DBHandler{
	
	public static String TABLE_SINAACOUNT = "sinaacount"; 
	
	public static String COLUMN_ID = "id";
	
	public static String COLUMN_NAME = "name";
	
	public static String COLUMN_GENDER = "gender";
	
	public static String COLUMN_PROVINCE = "province";

	public static String COLUMN_CITY = "city";
	
	public static String COLUMN_LOCATION = "location";
	
	public static String COLUMN_BLOG_URL = "blog_url";
	
	public static String COLUMN_iMG_URL = "image_url";
	
	public static String COLUMN_CREATE_TIME = "creat_time";
	
	public static String COLUMN_TOKEN = "token";
	
	public static String COLUMN_TOKEN_SECRET = "tokensecret";
	
	public static String COLUMN_ISUPLOAD = "isupload";
	
	
	public SinaAccountDB( Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	public void createTable() {
		if( ! isTableExits(TABLE_SINAACOUNT) ){
			// All columns but isupload are text and none is a key, so each insert appends a row
			// even when the same account id is already stored.
			String sql = "create table " + TABLE_SINAACOUNT + " (" +
					COLUMN_ID + " text , " +
					COLUMN_NAME + " text , " +
					COLUMN_GENDER + " text, " +
					COLUMN_PROVINCE+ " text, " +
					COLUMN_CITY+ " text, " +
					COLUMN_LOCATION+ " text, " +
					COLUMN_BLOG_URL + " text, " +
					COLUMN_iMG_URL + " text, " +
					COLUMN_CREATE_TIME + " text, " +
					COLUMN_TOKEN + " text, " +
					COLUMN_TOKEN_SECRET + " text," +
					COLUMN_ISUPLOAD + " INTEGER" +
					");";
				db.execSQL(sql);
		}
	}

	public void deleteTable() {
		db.execSQL( "DROP TABLE IF EXISTS " + TABLE_SINAACOUNT );
	}

	public long insertItem(	String id,
							String name,
							String gender,
							String province,
							String city,
							String location,
							String blog_url,
							String image_url,
							String creat_time,
							String token,
							String tokensecret,
							int isupload
		){
		ContentValues initialValues = new ContentValues();
		initialValues.put( COLUMN_ID, id );
		initialValues.put( COLUMN_NAME, name );
		initialValues.put( COLUMN_GENDER, gender );
		initialValues.put( COLUMN_PROVINCE, province );
		initialValues.put( COLUMN_CITY, city );
		initialValues.put( COLUMN_LOCATION, location );
		initialValues.put( COLUMN_BLOG_URL, blog_url );
		initialValues.put( COLUMN_iMG_URL, image_url );
		initialValues.put( COLUMN_CREATE_TIME, creat_time );
		initialValues.put( COLUMN_TOKEN, token );
		initialValues.put( COLUMN_TOKEN_SECRET, tokensecret );
		initialValues.put( COLUMN_ISUPLOAD, isupload );
		
		// Unlike the User overload, this calls db.insert directly; on a missing table or any other
		// insert error, db.insert returns -1.
		return  db.insert( TABLE_SINAACOUNT, null, initialValues );
	}
	
	
	public long insertItem(User user){
		// The table check and the null check come before any getter call, so a null user returns
		// -1 instead of throwing.
		if( isTableExits(TABLE_SINAACOUNT) && user != null){
			// The numeric user id is stored as its decimal string, so 1234 becomes "1234", and
			// both URLs are stored through toString().
			return insertItem(String.valueOf(user.getId()),
							  user.getScreenName(),
							  user.getGender(),
							  user.getProvince(),
							  user.getCity(),
							  user.getLocation(),
							  user.getURL().toString(),
							  user.getProfileImageURL().toString(),
							  user.getCreatedAt(),
							  user.getToken(),
							  user.getTokenSceret(),
							  user.getIsUpLoad()
						);
		}else{
			return -1;
		}
	}
	
	
	public Cursor fetchAllRecords(){
		// Cursor columns follow this array, so index 9 is the token and index 10 the token secret;
		// the caller closes the cursor.
		return isTableExits(TABLE_SINAACOUNT) ? db.query( TABLE_SINAACOUNT, 
				new String[]{
				COLUMN_ID, COLUMN_NAME, COLUMN_GENDER,
				COLUMN_PROVINCE,COLUMN_CITY,COLUMN_LOCATION,COLUMN_BLOG_URL,
				COLUMN_iMG_URL,COLUMN_CREATE_TIME,COLUMN_TOKEN,COLUMN_TOKEN_SECRET,COLUMN_ISUPLOAD}
				, null, null,
				  null, null, null ) : null;
	}
	
	public boolean deleteAllRecords(){
		// Deletes every row and returns false when nothing was stored.
		return isTableExits(TABLE_SINAACOUNT) && db.delete( TABLE_SINAACOUNT, null, null) > 0;
	}

}
