package com.taltato.adapter.asyncimageadapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.taltato.activity.MainActivity;
import com.taltato.database.dataoperate.BankCardDB;
import com.taltato.database.dataoperate.BankDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.utils.Utility;

import java.io.File;

/**
 * 银行卡图片 by bank (card) id, the key the bank-card rows pass. The card's picture file ("im" of
 * getcardlist, column image_url of table bankcard, or bank for a bank's own id) lives under
 * HttpConnectApi.IMG_BANK_URL; it is read from taltato/cache on the sd card, and fetched and kept
 * there the first time. The tables are read through MainActivity.group, the screen all lists live
 * in.
 */
public class AsyncBankImageLoaderFromFile extends AsyncImageLoader {

	public Drawable loadDrawable(String bankId,
			final BankImageCallbackFromFile imageCallback) {
		return loadDrawable(bankId, (ImageCallback) imageCallback);
	}

	@Override
	protected Drawable loadImage(String bankId) throws Exception {
		String image = getBankImage(MainActivity.group, Integer.parseInt(bankId));
		if (image == null || image.equals("")) {
			return null;
		}
		String url = HttpConnectApi.IMG_BANK_URL + image;
		String fileName = Utility.getPictureFileName(url);
		if (!fileName.equals("")
				&& Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory(), "taltato/cache/"
					+ fileName);
			if (file.exists()) {
				Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
				if (drawable != null) {
					return drawable;
				}
			}
		}
		Drawable drawable = loadImageFromUrl(url);
		if (drawable != null && !fileName.equals("")) {
			Utility.saveImage(fileName, drawable);
		}
		return drawable;
	}

	/**
	 * image_url of the card with this id, or of the bank when no card has it; null if neither.
	 */
	private String getBankImage(Context context, int id) {
		String image = null;
		BankCardDB cardDB = new BankCardDB(context, "Taltato", 1);
		try {
			cardDB.openRead();
			Cursor cursor = cardDB.fetchRecordN(id);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					image = cursor.getString(3);
				}
				cursor.close();
			}
		} finally {
			cardDB.close();
		}
		if (image == null) {
			BankDB bankDB = new BankDB(context, "Taltato", 1);
			try {
				bankDB.openRead();
				Cursor cursor = bankDB.fetchAllRecords();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						if (cursor.getInt(0) == id) {
							image = cursor.getString(3);
							break;
						}
					}
					cursor.close();
				}
			} finally {
				bankDB.close();
			}
		}
		return image;
	}

	public interface BankImageCallbackFromFile extends ImageCallback {
	}
}
