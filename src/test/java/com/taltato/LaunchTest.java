package com.taltato;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.TabHost;
import android.widget.TextView;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void start() throws Exception {
		AppHost.locate(116.4, 39.92);
		AppHost.server().verbose = true;
		MainActivity main = AppHost.startToMain();
		AppHost.settle(3000);
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		System.out.println("TITLE " + ((TextView) main.findViewById(R.id.title)).getText() + " tab " + tabs.getCurrentTabTag() + " " + main.getLocalActivityManager().getCurrentActivity());
	}
}
