/*
 * Walks the user through the intro pages held in the ViewFlipper. The one button moves forward a
 * page at a time, and on the last page it opens PhoneSet and closes this screen.
 */
package com.taltato.activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.taltato.activity.R;

/**
 * First-run guide: a few pages introducing the app, then the setup steps
 * PhoneSet → AccountSet → CardSet → MainActivity.
 */
public class Guide extends Activity implements OnClickListener{
	
	private ViewFlipper flipper;
	private Button next;
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The custom title has to be requested before setContentView and filled in after it. If
		// the order is changed, the title layout is not applied.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.guide);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView)findViewById(R.id.title)).setText("悦乐引导设置");
		
		flipper =(ViewFlipper)findViewById(R.id.flipper);
		next =(Button)findViewById(R.id.next);
		
		next.setOnClickListener(this);
		// Labels the button for the page shown first. If the flipper holds only one page, that
		// page is also the last one and gets the start-setup label.
		setNextText();
	}
	
	/**
	 * The last page's button leads on to the setup steps.
	 */
	private void setNextText(){
		if(flipper.getDisplayedChild() == flipper.getChildCount() - 1)
			next.setText("开始设置");
		else
			next.setText("下一页");
	}
	
	public void toNextStep(){
		Intent intent = new Intent(this, PhoneSet.class);
		startActivity(intent);
		// Finishing here means Back from PhoneSet does not return to the guide.
		finish();
	}

	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.next:
				// With 3 pages, clicks on pages 0 and 1 flip forward. On page 2 the index equals
				// getChildCount() - 1, so the click goes to toNextStep.
				if(flipper.getDisplayedChild() < flipper.getChildCount() - 1){
					flipper.showNext();
					setNextText();
				}else{
					toNextStep();
				}
				break;
			default:
				break;
		}
	}
}
