/*
 * Lets the user choose how many of the coupon held in ContextApplication to buy (1 to 10), shows
 * the total, creates an order through HttpConnectApi and then opens AlipayOrder. Network and
 * waiting work runs in the inner Task. Its onPreExecute and onPostExecute post message codes to
 * the main-thread handler, which shows or hides the progress dialog and starts the next step. When
 * type is not 1, the flow first asks for a phone number, sends an SMS to it and polls
 * ContextApplication.isChecked for up to 20 seconds before creating the order. preTask picks the
 * progress text, so it is set before each Task.execute.
 */
package com.taltato.activity.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.R;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.requestobject.RequestOrderData;
import com.taltato.utils.ButtonHandler;
import com.taltato.utils.Utility;

import java.lang.reflect.Field;

import org.apache.http.HttpResponse;

public class PlaceOrder extends Activity implements android.view.View.OnClickListener{
	public ContextApplication app;
	private Button	back,create;
	private ImageView ali;
	/**
	 * Payment method. The alipay image sets it to 1, which goes straight to order creation; any
	 * other value runs the phone check first.
	 */
	int type=1;
	private EditText view=null;
	private TextView t_money;
	private TextView price,goodsName; 
	/**
	 * Message codes for handler: 1 to 3 belong to order creation and 31 to 33 to the phone check,
	 * posted from Task callbacks.
	 */
	private static final int ALERT_CREATE = 1;
	private static final int RESULT_CREATE_OK = 2;
	private static final int RESULT_CREATE_FAIL = 3;
	private static final int DO_CHECK_PHONE = 31;
	private static final int CHECK_PHONE_OK= 32;
	private static final int CHECK_PHONE_FAIL =33;
	
	/**
	 * Command strings that doInBackground matches to choose the work method.
	 */
	private static final String TASK_CREATE = "create";
	private static final String TASK_CHECK_PHONE = "checkphone";
	private ProgressDialog mypDialog;
	private HttpConnectApi httpConnect;
	public Task task;
	public String phone="";
	AlertDialog dlg;
	/**
	 * 1 means an order is being created and 2 means a phone check; onPreExecute reads it to choose
	 * the progress message.
	 */
	int preTask = 0;
	/**
	 * Start time and latest clock reading for the 20-second wait in doCheckPhone.
	 */
	long timeTick = 0;
	long currentTimeTick = 0;
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);     				//标题定义
        setContentView(R.layout.placeorder);    //设置layout布局文件
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("提交订单");
        app = (ContextApplication)this.getApplication();
        create=(Button)findViewById(R.id.pay);
        create.setOnClickListener(this);
        intView();
        // count is static and shared, so it is reset to 1 to match the spinner's first entry "1"
        // shown on entry.
        ContextApplication.count =1;
     } 
	public void intView(){
		goodsName=(TextView)findViewById(R.id.name);
		goodsName.setText(ContextApplication.coupon.getName());
		price=(TextView)findViewById(R.id.price);
		price.setText("￥ "+ContextApplication.coupon.getPrice());
		// money starts as the price of one unit; the spinner listener recomputes it whenever a
		// quantity is chosen.
		ContextApplication.money=ContextApplication.coupon.getPrice();
		t_money=(TextView)findViewById(R.id.zj);
		t_money.setText("￥ "+ContextApplication.money);
		ali=(ImageView)findViewById(R.id.alipay);
		ali.setOnClickListener(this);
		ali.setBackgroundResource(R.drawable.s_1);  //选中
		
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在定位...");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		// The Back key hides the progress dialog and cancels a running Task instead of leaving the
		// screen.
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
		back=(Button)findViewById(R.id.back);    //返回
		back.setVisibility(TextView.VISIBLE);
        back.setOnClickListener(this);
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Entries "1" to "10", so position p means quantity p+1.
        for(int i=1;i<11;i++)
        	adapter.add(i+"");
        Spinner spinner=(Spinner)findViewById(R.id.number);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
            	// Example: position 2 gives count 3, and a price of 5 gives money 15.
            	ContextApplication.count = position+1;
            	ContextApplication.money = ContextApplication.coupon.getPrice()*ContextApplication.count;
            	t_money.setText("￥ "+ContextApplication.money);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
	}
	public void pay(){
		if(type==1){
			preTask = 1;
			task = new Task();
			task.execute(TASK_CREATE);
		}else{
			phoneDialog();
		}
		
	}
	
	public void sendCheckSMS(String num,String message){
			//创建一个SmsManager 对象 
			SmsManager msg = SmsManager.getDefault(); 
			String toNumber = num; 
			String messageString = message;
			Intent   intent =new Intent();
			// The sent-status PendingIntent wraps an empty Intent, and no delivery intent is
			// passed.
			PendingIntent pi =PendingIntent.getBroadcast(this, 0, intent, 0); 
			msg.sendTextMessage
			(toNumber,null, messageString,pi, null ); 
		}
	/**
	 * Builds a dialog with an EditText for the number, prefilled with ContextApplication.PHONE
	 * when isChecked is already true. On OK, an empty number or one rejected by Utility.isMobileNO
	 * shows a toast and refocuses the field. A valid number dismisses the dialog, sends the check
	 * SMS and starts the TASK_CHECK_PHONE Task.
	 */
	public void phoneDialog(){
		try{
			dlg = new AlertDialog.Builder(this).create();
			dlg.setButton("确定",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
					try{
						phone = view.getText().toString().trim();
						
						if(phone.equals("")) {
							Toast.makeText(PlaceOrder.this, "请输入您的手机号码", Toast.LENGTH_LONG).show();
							view.requestFocus();
						}
						else if(!Utility.isMobileNO(phone)){
							Toast.makeText(PlaceOrder.this, "您输入手机号码有误，请重新输入", Toast.LENGTH_LONG).show();
							view.requestFocus();
						}
						else{
							dlg.dismiss();
							sendCheckSMS(phone,"selfismy");
							// Cleared before the wait, so doCheckPhone succeeds only if isChecked
							// becomes true again while it polls.
							ContextApplication.isChecked =false;
							preTask = 2;
							task = new Task();
							task.execute(TASK_CHECK_PHONE);
						}
					}catch(Exception e){}
				}});
			dlg.setButton2("取消",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
					dlg.dismiss();
			}});
			
			 
			dlg.setTitle("请输入您的手机号");
			// The field is created after the button listeners but before show, so it exists by the
			// time OK is pressed.
			view = new EditText(this);
			if(ContextApplication.isChecked)
				view.setText(ContextApplication.PHONE);
			
			view.setMinLines(1);
			dlg.setView(view);
			try{
				// Replaces the handler in the dialog's internal controller with a ButtonHandler
				// for this dialog. If reflection fails, the dialog still shows with its default
				// handler. The OK listener dismisses the dialog itself only after validation
				// passes.
				Field field = dlg.getClass().getDeclaredField("mAlert");
				field.setAccessible(true);      
				Object obj = field.get(dlg);        
				field = obj.getClass().getDeclaredField("mHandler");        
				field.setAccessible(true);      
				field.set(obj, new ButtonHandler(dlg));
			}catch(Exception e){
			}
			dlg.show();
		}catch(Exception e){}
	}
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case(R.id.alipay):
			ali.setBackgroundResource(R.drawable.s_1);
			type=1;
			break;
		case(R.id.pay):
			// Rejects quantities above the remaining stock. getRemaindNum is a string, so a
			// non-numeric value throws NumberFormatException here.
			if(ContextApplication.count > Integer.parseInt(ContextApplication.coupon.getRemaindNum())){
				new AlertDialog.Builder(this)    																//生成自定义AlertDialog
				.setTitle("提示") 
				.setMessage("此优惠券还剩余"+ContextApplication.coupon.getRemaindNum()+"张，您购买的张数超过限额") 
				.setPositiveButton("确定", new DialogInterface.OnClickListener(){    //点击具体按钮后的响应事件   
					public void onClick(DialogInterface dialog,int whichButton){                
					}
				})
				.show();
				
			}else
				pay();

			break;
		case(R.id.back):    //返回
	        finish();
			break;
		}
	}
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener{
		public boolean onKey(DialogInterface dialog, int KeyCode, KeyEvent event){			
			if(KeyCode==KeyEvent.KEYCODE_BACK)
			{
				try{
					mypDialog.hide();
					// task is null until a Task has been started; the catch absorbs that case.
					if(task.getStatus() == AsyncTask.Status.RUNNING)
						task.cancel(true);
				}catch(Exception e){
					
				}
			}
			// Returning true for every key makes the dialog consume all key events.
			return true;
		}		
	}
	/**
	 * Runs on the Task's background thread with money, coupon id, a fixed 0 and count. Only HTTP
	 * 200 with a parsed state of 1 gives "create_ok" and stores the order id in
	 * ContextApplication.OrderID. Any other status, state or exception leaves "create_fail".
	 */
	public String doCreateOrder(){
		String result = "create_fail";
		httpConnect = HttpConnectApi.getInstance();
		
		try{
			HttpResponse response = httpConnect.createOrder(ContextApplication.money, ContextApplication.coupon.getId(), 0, ContextApplication.count);			
			if (response.getStatusLine().getStatusCode() == 200)				
			{									
				JsonParser jsonParser = JsonParser.getInstance();
				RequestOrderData requestOrderData = jsonParser.getCreateOrder(response);
				if (requestOrderData.getState() == 1){
					ContextApplication.OrderID = requestOrderData.getOrderID();
					result = "create_ok";				
				}
			}
			else{   //协议错误
				// After a non-200 status the cached reference is dropped; the next call fetches it
				// again through getInstance.
				httpConnect = null ;
			}
		}catch(Exception e){}
		return result;
	}
	/**
	 * Polls isChecked in a loop on the background thread until it turns true or more than 20000 ms
	 * pass. Example: started at t=0, it returns "check_fail" at the first pass after t=20000
	 * unless the flag was set.
	 */
	public String doCheckPhone(){
		String result = "check_fail";
		timeTick = System.currentTimeMillis();
		boolean waiting = true;
		
		// Wait up to 20 seconds for the verification SMS to be received
		while(waiting){
			
			if(ContextApplication.isChecked){
				result = "check_ok";
				break;
			}

			currentTimeTick = System.currentTimeMillis();
			if(currentTimeTick - timeTick > 20000){
				// The flag is read again at timeout, so a success that arrives at the last moment
				// still counts.
				if(!ContextApplication.isChecked)
					result = "check_fail";
				else
					result = "check_ok";
				waiting = false;
			}
		}
		
		return result;
	}
	/**
	 * Bound to the main looper, so all dialog and Activity calls triggered by Task results run on
	 * the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) { 
		@Override 
		public void handleMessage(Message msg) { 
			
			super.handleMessage(msg); 
			switch (msg.what) { 
			case ALERT_CREATE: 
				mypDialog.setMessage("正在生成订单..."); 
				mypDialog.show(); 
				break;
			case RESULT_CREATE_OK: 
				mypDialog.hide();
				Intent intent = new Intent(PlaceOrder.this, AlipayOrder.class); 
				// Request code 7 is matched in onActivityResult.
				startActivityForResult(intent, 7);
				break; 
			case RESULT_CREATE_FAIL: 
				try{
					mypDialog.hide(); 															
					new AlertDialog.Builder(PlaceOrder.this).setTitle("对不起").setMessage("正在生成订单失败！")   //生成自定义AlertDialog
					.setPositiveButton("确定", null).show(); 
				}catch(Exception e){}
				break; 
			case DO_CHECK_PHONE: 
				try{
					mypDialog.setMessage("正在验证您的手机号..."); 
					mypDialog.show(); 
				}catch(Exception e){}
				break; 
			case CHECK_PHONE_OK: 
				try{
					mypDialog.hide();  
					// The verified number is saved to preferences and ContextApplication, then
					// order creation starts with preTask set to 1.
					savePhone(phone);
					ContextApplication.PHONE = phone;
					preTask = 1;
					task = new Task();
					task.execute(TASK_CREATE);
				}catch(Exception e){}
				break; 
			case CHECK_PHONE_FAIL: 
				try{
					mypDialog.hide();  
					// Reopens the phone prompt so the user can enter the number again.
					phoneDialog();
					Toast.makeText(PlaceOrder.this, "您输入的不是本手机的手机号，请重新输入！", Toast.LENGTH_LONG).show();
				}catch(Exception e){}
				break; 

			} 
		} 
	}; 
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Only RESULT_OK with state "ok" from AlipayOrder passes state "ok" to this screen's
			// caller and closes the screen. A missing extra throws and is ignored.
			if (requestCode == 7&&resultCode==Activity.RESULT_OK) {
				if(data.getStringExtra("state").equals("ok"))
				{
					Bundle bd = new Bundle();
					bd.putString("state", "ok");
					Intent it = new Intent();
					it.putExtras(bd);
					setResult(Activity.RESULT_OK, it);
					finish();
				}
				
			}
		}catch(Exception e){}
	}
	@Override
	protected void onDestroy() {
		// Dismissing here stops the progress dialog's window from outliving the Activity.
		mypDialog.dismiss();
		super.onDestroy();
	}
	/**
	 * Each AsyncTask instance runs once, so a new Task is created for every step. doInBackground
	 * maps the command to a work method, and onPostExecute maps the result string to a handler
	 * message. An unknown command returns "", which sends no message.
	 */
	private class Task extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {		//在doInBackground方法中处理异步任务
			String result = ""; 
			if(params[0].equals(TASK_CREATE))
				result = doCreateOrder();
			else if(params[0].equals(TASK_CHECK_PHONE))
				result = doCheckPhone();
			return result; 
		}
		@Override
		protected void onPostExecute(String result) {		//onPostExecute方法用于在执行完后台任务后更新UI,显示结果
			super.onPostExecute(result); 	
			if(result.equals("create_fail")){
				Message msg = Message.obtain(); 
				msg.what = RESULT_CREATE_FAIL; 
				handler.sendMessage(msg); 
			}
			else if(result.equals("create_ok")){
				Message msg = Message.obtain(); 
				msg.what = RESULT_CREATE_OK; 
				handler.sendMessage(msg); 
			}
			else if(result.equals("check_ok")){
				Message msg = Message.obtain(); 
				msg.what = CHECK_PHONE_OK; 
				handler.sendMessage(msg); 
			}
			else if(result.equals("check_fail")){
				Message msg = Message.obtain(); 
				msg.what = CHECK_PHONE_FAIL; 
				handler.sendMessage(msg); 
			}

		}
		@Override
		protected void onPreExecute() {		//onPreExecute方法用于在执行后台任务前做一些UI操作
			super.onPreExecute(); 
			if(preTask == 1){
				Message msg = Message.obtain(); 
				msg.what = ALERT_CREATE; 
				handler.sendMessage(msg); 
			}
			else if(preTask == 2){
				Message msg = Message.obtain(); 
				msg.what = DO_CHECK_PHONE; 
				handler.sendMessage(msg); 
			}
		}
		
}
	/**
	 * Stored under key "phone" in the private preferences file "taltato"; commit() writes
	 * synchronously.
	 */
	public void savePhone(String phone){
		SharedPreferences sp = PlaceOrder.this.getSharedPreferences("taltato", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("phone",phone);
		editor.commit();
	}
}
