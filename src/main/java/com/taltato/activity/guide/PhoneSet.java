/*
 * Runs the phone-number step of the setup guide and hands off to AccountSet. Next checks the
 * trimmed number with Utility.isMobileNO. A valid number is stored through TaltaToAccountDB and in
 * ContextApplication.PHONE before moving on, and an invalid one shows a toast and keeps the user
 * here. Skip moves on without saving, and the back key is swallowed.
 */
package com.taltato.activity.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.R;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.TaltaToAccountDB;
import com.taltato.utils.Utility;

public class PhoneSet extends Activity  implements OnClickListener{
	
	private Button next,skip;
	private EditText phone;
	/**
	 * Holds the trimmed text from the last Next press.
	 */
	private String sphone="";
	private InputMethodManager im;
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The custom title must be requested before setContentView; otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.phoneset);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView)findViewById(R.id.title)).setText("悦乐引导设置");
		
		im= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		next =(Button)findViewById(R.id.next);
		skip =(Button)findViewById(R.id.skip);
		phone =(EditText)findViewById(R.id.phone);
		
		//设置手机号输入类型为数字类型
		phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		// The keyboard request is posted with a 100 ms delay rather than made directly in
		// onCreate, so it runs after the field has been laid out.
		phone.postDelayed(new Runnable() {
		    public void run() {
		     im.showSoftInput(phone, 0);
		    }
		}, 100L);
		
		next.setOnClickListener(this);
		skip.setOnClickListener(this);
	}
	
	public void operateNext(){
		try
		{
			// Trimming keeps leading or trailing spaces from failing the number check.
			sphone=phone.getText().toString().trim();

			if(Utility.isMobileNO(sphone))
			{
				TaltaToAccountDB dh ;
				dh = new TaltaToAccountDB(this, "Taltato", 1);
				dh.openWrite();
				// The account table is created if missing, so updatePhone has a table to write to.
				if (!dh.isTableExits(TaltaToAccountDB.TABLE_ACCOUNT)) {
					
					dh.createTable();
				}
				
				dh.updatePhone(sphone);
				
				dh.close();
				
				// Set only after the database write. An exception before this point skips both
				// this assignment and the move to AccountSet, with no message.
				ContextApplication.PHONE = sphone;
				
				toNextStep();
			}else{
				Toast.makeText(this, "请输入正确的电话号码。", Toast.LENGTH_SHORT).show();
				// Focus returns to the field so the user can correct the number without leaving
				// the screen.
				phone.requestFocus();
			}
		}catch(Exception ex){}
	}
	
	public void operateSkip(){
		try
		{	
			toNextStep();
		}
		catch(Exception ex){}
	}
	
	public void toNextStep(){
		Intent intent = new Intent(this, AccountSet.class);
		startActivity(intent);
		// finish() removes this screen, so it is not shown again once AccountSet is open.
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// The back press is consumed, so the activity stays open.
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.skip:
				operateSkip();
				break;
			case R.id.next:
				operateNext();
				break;
			default:
				break;
		}
	}
}
