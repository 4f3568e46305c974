/*
 * Runs the account step of the setup guide, which PhoneSet opens. Two buttons each open a login
 * dialog from SharePopuDialog in guide mode, and the skip button moves on to CardSet. The back key
 * is swallowed, so skip is the only way forward from this screen.
 */
package com.taltato.activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.activity.view.SharePopuDialog;

public class AccountSet extends Activity  implements OnClickListener{
	
	private Button sina,kaixin,skip;
	SharePopuDialog sharePopuDialog;
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The custom-title feature must be requested before setContentView, or Android throws.
		// setFeatureInt must come after it, to put the title layout in place.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.accountset);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView)findViewById(R.id.title)).setText("悦乐引导设置");
		
		sina =(Button)findViewById(R.id.sina);
		kaixin =(Button)findViewById(R.id.kaixin);
		skip =(Button)findViewById(R.id.skip);
		
		sina.setOnClickListener(this);
		kaixin.setOnClickListener(this);
		skip.setOnClickListener(this);
		
	}
	
	/**
	 * Any exception from starting CardSet is dropped, which leaves the user on this screen with no
	 * message.
	 */
	public void operateSkip(){
		try
		{	
			toNextStep();
		}
		catch(Exception ex){}
	}
	
	public void toNextStep(){
		Intent intent = new Intent(this, CardSet.class);
		startActivity(intent);
		// finish() takes this screen off the back stack, so it is not shown again once CardSet is
		// open.
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Returning true consumes the back press, so the activity stays open.
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.sina:
				sharePopuDialog = SharePopuDialog.getInstance(AccountSet.this, AccountSet.this, "", null, 
						SharePopuDialog.GUIDE_PAGE);
				// Both login buttons get the dialog with an empty string and null in guide-page
				// mode and set loginFor to 0. They differ only in the argument passed to
				// shareLoginDialog: 1 here and 2 below.
				sharePopuDialog.loginFor=0;
				sharePopuDialog.shareLoginDialog(1);
				break;
			case R.id.kaixin:
				sharePopuDialog = SharePopuDialog.getInstance(AccountSet.this, AccountSet.this, "", null, 
						SharePopuDialog.GUIDE_PAGE);
				sharePopuDialog.loginFor=0;
				sharePopuDialog.shareLoginDialog(2);
				break;
			case R.id.skip:
				operateSkip();
				break;
			default:
				break;
		}
	}
}
