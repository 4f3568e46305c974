/*
 * Stand-in for Renren's (人人网) web sign-in page: not the vendor's page. Started for result (request
 * code 5) by SharePopuDialog, it answers at once as a granted sign-in: RESULT_OK with "state"="ok"
 * and "param"=a fresh local OAuth token, which RenrenStandIn then exchanges for a session key.
 * Needs an <activity> entry in the manifest.
 */
package com.taltato.openInterface.renren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class RenrenAuthActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = UUID.randomUUID().toString().replace("-", "");
		Intent it = new Intent();
		it.putExtra("state", "ok");
		it.putExtra("param", token);
		setResult(RESULT_OK, it);
		finish();
	}
}
