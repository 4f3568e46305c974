/*
 * Pressing pay hands the order string and this screen's handler to AlipayStandIn.pay, and Alipay's
 * answer comes back as an RQF_PAY message. A paid answer starts Task, which runs doQueryOrder off
 * the main thread; onPostExecute turns its string result into RESULT_QUERY_OK or RESULT_QUERY_FAIL
 * and posts it to the same handler. So every outcome is handled in one switch on the main thread.
 * The order itself is read from ContextApplication's static fields, and one progress dialog
 * created in onCreate covers both the payment and the query.
 */
package com.taltato.activity.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.requestobject.RequestQueryOrderData;
import com.taltato.openInterface.alipay.AlixId;
import com.taltato.openInterface.alipay.AlipayStandIn;
import com.taltato.openInterface.alipay.PartnerConfig;

import org.apache.http.HttpResponse;

/**
 * Pays the order PlaceOrder created (ContextApplication.OrderID, money, count, coupon) through
 * Alipay. Once Alipay answers paid, the order is queried on the server (queryorder) for its coupon
 * codes, and the screen returns RESULT_OK with "state"="ok" to PlaceOrder (request code 7).
 */
public class AlipayOrder extends Activity implements android.view.View.OnClickListener{
	private Button back,pay;
	private TextView goodsName,count,t_money;
	/**
	 * This one dialog stays up from the pay click until the query answers; only its message
	 * changes between the steps.
	 */
	private ProgressDialog mypDialog;
	/**
	 * These two codes share the handler's switch with AlixId.RQF_PAY, so they must not equal it.
	 */
	private static final int RESULT_QUERY_OK = 11;
	private static final int RESULT_QUERY_FAIL = 12;
	
	/**
	 * Alipay's answer (AlixId.RQF_PAY) and the order query's result both arrive here.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) { 
		@Override 
		public void handleMessage(Message msg) { 
			super.handleMessage(msg); 
			switch (msg.what) { 
			case AlixId.RQF_PAY: 
				// equals is called on the constant, so a null msg.obj counts as not paid instead
				// of throwing.
				if(AlipayStandIn.RESULT_PAID.equals(msg.obj)){
					mypDialog.setMessage("正在查询订单...");
					// The dialog stays on screen with the new message. The network query runs in
					// an AsyncTask because it cannot run on the main thread.
					new Task().execute();
				}else{
					mypDialog.hide();
					new AlertDialog.Builder(AlipayOrder.this).setTitle("提示").setMessage("订单尚未支付，请重新支付。")
					.setPositiveButton("确定", null).show();
				}
				break;
			case RESULT_QUERY_OK: 
				mypDialog.dismiss();
				// PlaceOrder reads the "state" extra, together with RESULT_OK, to learn that
				// payment and query both succeeded.
				Bundle bd = new Bundle();
				bd.putString("state", "ok");
				Intent it = new Intent();
				it.putExtras(bd);
				setResult(Activity.RESULT_OK, it);
				finish();
				break;
			case RESULT_QUERY_FAIL: 
				mypDialog.hide();
				new AlertDialog.Builder(AlipayOrder.this).setTitle("对不起").setMessage("查询订单失败，请稍候再试！")
				.setPositiveButton("确定", null).show();
				break;
			}
		}
	};
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.alipayorder);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.title)).setText("支付宝支付");
		
		goodsName=(TextView)findViewById(R.id.name);
		goodsName.setText("商品："+ContextApplication.coupon.getName());
		count=(TextView)findViewById(R.id.num);
		count.setText("数量："+ContextApplication.count+" 张");
		t_money=(TextView)findViewById(R.id.zj);
		t_money.setText("总价：￥ "+ContextApplication.money);
		pay=(Button)findViewById(R.id.pay);
		pay.setOnClickListener(this);
		back=(Button)findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setIndeterminate(false);
		// Not cancelable, so Back cannot remove the dialog while a payment or query is still
		// pending.
		mypDialog.setCancelable(false);
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pay:
			mypDialog.setMessage("正在支付...");
			mypDialog.show();
			// A false return means no RQF_PAY message will arrive, so the dialog is hidden here
			// and an error is shown.
			if(!AlipayStandIn.pay(getOrderInfo(), handler, AlixId.RQF_PAY)){
				mypDialog.hide();
				new AlertDialog.Builder(this).setTitle("对不起").setMessage("无法连接支付宝，请稍候再试！")
				.setPositiveButton("确定", null).show();
			}
			break;
		case R.id.back:
			// Cancelling returns no data intent.
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
	}
	
	/**
	 * The order as Alipay takes it: partner, seller, order number, subject, body, total fee.
	 */
	public String getOrderInfo(){
		// Each value is wrapped in double quotes and the pairs are joined with &. For example:
		// partner="P"&seller="S"&out_trade_no="123"&subject="Cake"&body="Cake x
		// 2"&total_fee="20.0".
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PartnerConfig.PARTNER).append("\"");
		sb.append("&seller=\"").append(PartnerConfig.SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(ContextApplication.OrderID).append("\"");
		sb.append("&subject=\"").append(ContextApplication.coupon.getName()).append("\"");
		sb.append("&body=\"").append(ContextApplication.coupon.getName()).append(" x ").append(ContextApplication.count).append("\"");
		sb.append("&total_fee=\"").append(ContextApplication.money).append("\"");
		return sb.toString();
	}
	
	/**
	 * Queries the paid order; its first coupon code becomes the coupon's code. Any failure, a
	 * state other than 1 or an order the server does not hold as paid (ost 1) gives "query_fail".
	 */
	public String doQueryOrder(){
		// Stays "query_fail" unless every check below passes.
		String result = "query_fail";
		try{
			HttpResponse response = HttpConnectApi.getInstance().queryOrder(ContextApplication.OrderID);
			// Any status other than 200 skips parsing and leaves the failure result.
			if (response.getStatusLine().getStatusCode() == 200){
				RequestQueryOrderData data = JsonParser.getInstance().getQueryOrder(response);
				if(data.getState() == 1 && data.getOrder_status() == 1){
					// A paid order with no codes still counts as "query_ok"; the coupon's existing
					// code is then left unchanged.
					if(data.getCodes() != null && data.getCodes().size() > 0)
						ContextApplication.coupon.setUniqueCode(data.getCodes().get(0));
					result = "query_ok";
				}
			}
		}catch(Exception e){}
		return result;
	}
	
	private class Task extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			return doQueryOrder();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = Message.obtain();
			// onPostExecute already runs on the main thread. It still goes through the handler so
			// that query results and Alipay's answer share one code path.
			msg.what = result.equals("query_ok") ? RESULT_QUERY_OK : RESULT_QUERY_FAIL;
			handler.sendMessage(msg);
		}
	}
}
