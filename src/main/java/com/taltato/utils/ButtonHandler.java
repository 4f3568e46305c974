package com.taltato.utils;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Put in place of an AlertDialog's own button handler (by reflection, see PlaceOrder and
 * TuangouActivity), it calls the button's listener and leaves the dialog open: the listener
 * dismisses it when the input is good.
 */
public class ButtonHandler extends Handler {

	private WeakReference<DialogInterface> mDialog;

	public ButtonHandler(DialogInterface dialog) {
		mDialog = new WeakReference<DialogInterface>(dialog);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DialogInterface.BUTTON_POSITIVE:
		case DialogInterface.BUTTON_NEGATIVE:
		case DialogInterface.BUTTON_NEUTRAL:
			if (msg.obj != null) {
				((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
			}
			break;
		}
	}
}
