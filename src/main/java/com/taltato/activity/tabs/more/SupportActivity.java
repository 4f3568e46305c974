/*
 * Shows one of several support pages under a custom title bar; the page is chosen by matching the
 * "type" intent extra against the PAGE_ constants. The help page is a list of rows, each of which
 * swaps in a detail layout. ceng records whether a detail is showing, and both the back button and
 * the back key restore the list before they finish the activity. The feedback page posts its text
 * and contact through a Task. The Task's lifecycle sends DO_POST, RESULT_POST_OK or
 * RESULT_POST_FAIL to a main-looper handler, which shows or dismisses the progress dialog and
 * toasts the outcome. Each setContentView is followed by initView, so the tab buttons and the
 * dialog refer to the current views.
 */
package com.taltato.activity.tabs.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * 帮助或者关于,意见反馈
 * @模块：更多->帮助或者关于,意见反馈
 */
public class SupportActivity extends Activity implements View.OnClickListener
{
	//底部按钮
	private ImageButton tabAround;
	private ImageButton tabMycoupon;
	private ImageButton tabCard;
	private ImageButton tabOther;
	private ImageButton tabSet;
	
	//页面参数
	public static final int PAGE_PHONE=1;//电话
	public static final int PAGE_MAIL=2;
	public static final int PAGE_HELP=3;//帮助
	public static final int PAGE_ABOUT=4;//关于
	public static final int PAGE_ADVICE=5;//意见反馈
	/**
	 * Set once in onCreate from the "type" extra; it is 0 when the extra is absent.
	 */
	private int page_type=0;//页面类型
	private Button back;//返回按钮
	
	/**application*/
	ContextApplication app;

	//帮助列表项
	public RelativeLayout h1;
	public RelativeLayout h3;
	public RelativeLayout h4;
	public RelativeLayout h5;
	public RelativeLayout h6;
	public RelativeLayout h7;
	public RelativeLayout h8;
	public RelativeLayout h9;
	public RelativeLayout h10;
	public RelativeLayout h11;
	public RelativeLayout h12;
	public RelativeLayout h13;
	
	//意见反馈
	private Button advice;
	private EditText tv_advice;
	private EditText tv_contact;
	private String s_advice="";
	private String s_contact="";
	
	/**
	 * True only on the help page; together with ceng, it decides whether back returns to the help
	 * list.
	 */
	public boolean isHelp=false;//是否是帮助
	/**
	 * 0 on a top-level page and 1 while a help detail layout is shown.
	 */
	public int ceng=0;//当前页面
	
	/*****************************************************************************/
	/*****************************意见反馈请求与响应****************************/
	/*****************************************************************************/
	private static final String TASK_POST = "post";
	
	/**
	 * Handler message codes: the task sends DO_POST before it runs and one of the other two once
	 * its result is known.
	 */
	private static final int RESULT_POST_OK = 2;
	private static final int RESULT_POST_FAIL = 3;
	private static final int DO_POST = 1;
	
	private ProgressDialog mypDialog;//自定义进度条
	
	/**
	 * Bound to the main looper, so the dialog and toast work runs on the UI thread whichever
	 * thread sends the message.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) 
	{
	    @Override
	    public void handleMessage(Message msg) 
	    {
	      super.handleMessage(msg);
	      switch (msg.what) 
	      {
		      	//正在提交反馈......
		        case DO_POST:
		        {
		        	try
			        {
		        		// Replaces the message set in initDialog before the dialog is shown.
		        		mypDialog.setMessage("正在提交反馈...");//设置进度条的消息
		        		mypDialog.show();//显示进度条
			        }
		        	catch(Exception e)
		        	{}
		        }
		        break;
		        
		        case RESULT_POST_OK:
			        {
			        	try
				        {
			        		// The dialog is dismissed. The next DO_POST shows it again
			        		// unless initView has replaced it.
			        		mypDialog.dismiss();
			        		Toast.makeText(SupportActivity.this, "提交反馈成功！", Toast.LENGTH_LONG).show();
				        }
			        	catch(Exception e)
			        	{}
			        
			        }
		        break;
		        
		        // Sent for a "fail" result, which doPost returns on a non-200 status, a feedback
		        // value other than "1", or any exception.
		        case RESULT_POST_FAIL:
			        {
			        	try
				        {
			        		mypDialog.dismiss();
			        		Toast.makeText(SupportActivity.this, "提交反馈失败,请重新提交。", Toast.LENGTH_LONG).show();
				        }
			        	catch(Exception e)
			        	{}
			        }
		        break;
	      }
	    }
	};
	
	/********************************************************************
	 * Method Name:         <SupportActivity: onCreate>
	 * Description:         <创建界面>
	 *******************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.page_type=this.getIntent().getIntExtra("type", 0);
		
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Picks the layout for the page; isHelp is set here and ceng is reset, so back handling
		// starts at the top level.
		switch(page_type)
		{
			case PAGE_PHONE:
				setContentView(R.layout.phone);
				isHelp=false;
				break;
			case PAGE_MAIL:
				setContentView(R.layout.set);
				isHelp=false;
				break;
			case PAGE_HELP:
				setContentView(R.layout.help);
				isHelp=true;
				ceng=0;
				break;
			case PAGE_ABOUT:
				setContentView(R.layout.about);
				isHelp=false;
				ceng=0;
				break;
			case PAGE_ADVICE:
				setContentView(R.layout.advice);
				isHelp=false;
				ceng=0;
				break;
		}
		
		// The custom title feature is requested before setContentView and its layout is set after
		// it; this makes the title and back views used below available.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		//底部按钮
		initView();
		
		back=(Button)findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		TextView title=(TextView)findViewById(R.id.title);
		// Only the help and feedback pages wire their own views here, after initView has run.
		switch(page_type)
		{
			case PAGE_PHONE:
				title.setText("");
				break;
			case PAGE_MAIL:
				title.setText("");
				break;
			case PAGE_HELP:
				title.setText("帮助");
				initHelpView();
				break;
			case PAGE_ABOUT:
				title.setText("关于");
				break;
			case PAGE_ADVICE:
				title.setText("意见反馈");
				initAdviceView();
				break;
		}
	}
	
	/********************************************************************
	 * Method Name:         <initHelpView: >
	 * Description:         <初始化帮助列表>
	 *******************************************************************/
	public void initHelpView()
	{
		// These lookups must follow setContentView(R.layout.help), because every layout swap
		// replaces the view tree and the old references.
		h1=(RelativeLayout)findViewById(R.id.h1);
		h3=(RelativeLayout)findViewById(R.id.h3);
		h4=(RelativeLayout)findViewById(R.id.h4);
		h5=(RelativeLayout)findViewById(R.id.h5);
		h6=(RelativeLayout)findViewById(R.id.h6);
		h7=(RelativeLayout)findViewById(R.id.h7);
		h8=(RelativeLayout)findViewById(R.id.h8);
		h9=(RelativeLayout)findViewById(R.id.h9);
		h10=(RelativeLayout)findViewById(R.id.h10);
		h11=(RelativeLayout)findViewById(R.id.h11);
		h12=(RelativeLayout)findViewById(R.id.h12);
		h13=(RelativeLayout)findViewById(R.id.h13);
		
		// Each row sends its click to onClick, which maps the row's id to a detail layout.
		h1.setOnClickListener(this);
		h3.setOnClickListener(this);
		h4.setOnClickListener(this);
		h5.setOnClickListener(this);
		h6.setOnClickListener(this);
		h7.setOnClickListener(this);
		h8.setOnClickListener(this);
		h9.setOnClickListener(this);
		h10.setOnClickListener(this);
		h11.setOnClickListener(this);
		h12.setOnClickListener(this);
		h13.setOnClickListener(this);
	}
	
	/********************************************************************
	 * Method Name:         <initView: >
	 * Description:         <底部按钮>
	 *******************************************************************/
	public void initView()
	{
		app=(ContextApplication)getApplication();
		// On the feedback page, the tab buttons are not looked up or wired. On other pages,
		// app.prePage values 1 to 5 mark the matching tab as selected, and any other value selects
		// none.
		if(page_type!=PAGE_ADVICE)
		{
			tabAround=(ImageButton)findViewById(R.id.h_around);
			tabMycoupon=(ImageButton)findViewById(R.id.h_mycoupon);
			tabCard=(ImageButton)findViewById(R.id.h_card);
			tabOther=(ImageButton)findViewById(R.id.h_other);
			tabSet=(ImageButton)findViewById(R.id.h_set);
			tabAround.setOnClickListener(SupportActivity.this);
			tabMycoupon.setOnClickListener(SupportActivity.this);
			tabCard.setOnClickListener(SupportActivity.this);
			tabOther.setOnClickListener(SupportActivity.this);
			tabSet.setOnClickListener(SupportActivity.this);
			
			try
			{
				//上一个标签页
				switch(app.prePage)
				{
					case 1:
						tabAround.setSelected(true);
						break;
					case 2:
						tabMycoupon.setSelected(true);
						break;
					case 3:
						tabCard.setSelected(true);
						break;
					case 4:
						tabOther.setSelected(true);
						break;
					case 5:
						tabSet.setSelected(true);
						break;
				}
			}
			catch(Exception e)
			{}
		}
		
		// Each call builds a new progress dialog, so after initView, mypDialog belongs to the
		// current content view.
		initDialog();
	}
	
	/********************************************************************
	 * Method Name:         <initAdviceView: >
	 * Description:         <初始化意见反馈>
	 *******************************************************************/
	public void initAdviceView()
	{
		advice=(Button)findViewById(R.id.post);
		tv_advice=(EditText)findViewById(R.id.advice);
		tv_contact=(EditText)findViewById(R.id.contact);
		
		// Asks for the soft keyboard on the advice field when the feedback page opens.
		InputMethodManager imm=(InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(tv_advice, 0);//显示键盘
		
		advice.setOnClickListener(this);
	}
	
	/********************************************************************
	 * Method Name:         <onClick: >
	 * Description:         <事件监听>
	 *******************************************************************/
	@Override
	public void onClick(View v) 
	{
		Bundle bd=new Bundle();
		bd.putString("state", "exit");
		Intent it=new Intent();
		it.putExtras(bd);
		
		switch(v.getId())
		{
			case R.id.h_around:
				// A tab button switches MainActivity's static tabhost to that tab's index, then
				// closes this page so the tab becomes visible.
				MainActivity.tabhost.setCurrentTab(0);
				this.finish();
				break;
			case R.id.h_mycoupon:
				MainActivity.tabhost.setCurrentTab(1);
				this.finish();
				break;
			case R.id.h_card:
				MainActivity.tabhost.setCurrentTab(2);
				this.finish();
				break;
			case R.id.h_other:
				MainActivity.tabhost.setCurrentTab(3);
				this.finish();
				break;
			case R.id.post:
			{
				s_advice=tv_advice.getText().toString();
				s_contact=tv_contact.getText().toString();
				// Only the advice text is required; an empty contact is posted as it is. A new
				// Task is created for each submit because an AsyncTask instance runs only once.
				if(s_advice.equals(""))
				{
					Toast.makeText(this,"您还没有填写意见哦", Toast.LENGTH_SHORT).show();
					tv_advice.requestFocus();
				}
				else
				{
					task=new Task();
					task.execute(TASK_POST);
				}
			}
			break;
			case R.id.back:
				// From a help detail, back rebuilds and rewires the help list. Anywhere else, it
				// hides the keyboard for both feedback fields and then finishes. On pages other
				// than feedback those fields are null, so the call throws, and the catch lets
				// finish still run.
				if(ceng==1&&isHelp)
				{
					setContentView(R.layout.help);
					initHelpView();
					initView();
					ceng=0;
				}
				else
				{
					try
					{
						InputMethodManager imm=(InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(tv_advice.getWindowToken(), 0);//隐藏键盘
					
						imm=(InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(tv_contact.getWindowToken(), 0);//隐藏键盘
					}
					catch(Exception e)
					{}
					finish();
				}
				break;
				
				//帮助细节
			case R.id.h1:
				// Each help row loads its detail layout, re-runs initView for the new view tree,
				// and sets ceng to 1 so that back returns to the list.
				setContentView(R.layout.help1);
				initView();
				ceng=1;
				break;
			case R.id.h7:
				setContentView(R.layout.help7);
				initView();
				ceng=1;
				break;
			case R.id.h13:
				setContentView(R.layout.help13);
				initView();
				ceng=1;
				break;
			case R.id.h10:
				setContentView(R.layout.help10);
				initView();
				ceng=1;
				break;
			case R.id.h3:
				setContentView(R.layout.help3);
				initView();
				ceng=1;
				break;
			case R.id.h4:
				setContentView(R.layout.help4);
				initView();
				ceng=1;
				break;
			case R.id.h8:
				setContentView(R.layout.help8);
				initView();
				ceng=1;
				break;
			case R.id.h5:
				setContentView(R.layout.help5);
				initView();
				ceng=1;
				break;
			case R.id.h11:
				setContentView(R.layout.help11);
				initView();
				ceng=1;
				break;
			case R.id.h12:
				setContentView(R.layout.help12);
				initView();
				ceng=1;
				break;
			case R.id.h6:
				setContentView(R.layout.help6);
				initView();
				ceng=1;
				break;
			case R.id.h9:
				setContentView(R.layout.help9);
				initView();
				ceng=1;
				break;
		}
	}
	
	//重写返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Behaves like the back button: in a help detail, the list is restored and the key is
		// consumed; otherwise the default handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(ceng==1&&isHelp)
			{
				setContentView(R.layout.help);
				initHelpView();
				initView();
				ceng=0;
				return true;
			}
			else
			{
				return super.onKeyDown(keyCode, event);
			}
		}   
		 
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Runs on the task's background thread. Returns "ok" only when the response status is 200 and
	 * the parsed feedback value is "1"; any other outcome, including an exception, gives "fail".
	 */
	public String doPost()
	{
		String result="fail";
		HttpConnectApi httpConnect = HttpConnectApi.getInstance();
		
		try
		{	
			String tg="";
			String id="";
			// With a bound user, its type and id are sent. Otherwise tg stays empty and the
			// app-wide TALTATO_ID is used as id.
			if(ContextApplication.bindUser!=null)
			{
				tg=ContextApplication.bindUser.getEutype()+"";
				id=ContextApplication.bindUser.getEuid();
			}
			else
			{
				id=ContextApplication.TALTATO_ID;
			}
			
			HttpResponse response=httpConnect.feedBack(s_advice,s_contact,tg,id);
			if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
			{
				JsonParser jsonParser=JsonParser.getInstance();
				if(jsonParser.getFeedback(response).equals("1"))
				{
					result="ok";
				}
			}
		}
		catch(Exception e)
		{}
		
		return result;
	}
	
	/*****************************************************************************/
	/*****************************后台提交任务****************************/
	/*****************************************************************************/
	public Task task;//线程
	private class Task extends
    	AsyncTask<String, String, String> 
    {
		@Override
		protected String doInBackground(String... params) 
		{
			String result="";
			// Any task name other than TASK_POST returns "", and onPostExecute sends no message
			// for that result.
			if(params[0].equals(TASK_POST))
			{	
				result=doPost();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if(result.equals("ok"))
			{
		    	Message msg = Message.obtain();
		      	msg.what = RESULT_POST_OK;
		      	handler.sendMessage(msg);
			}
			else if(result.equals("fail"))
			{
				Message msg = Message.obtain();
		      	msg.what = RESULT_POST_FAIL;
		      	handler.sendMessage(msg);
			}
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground starts; the queued message
			// shows the dialog on the handler's next turn.
			Message msg = Message.obtain();
	      msg.what = DO_POST;
	      handler.sendMessage(msg);
		}

		@Override
		protected void onProgressUpdate(String... values) {
		  super.onProgressUpdate(values);
		}

    }
	
/*****************************************************************************/
/*****************************初始化进度对话框****************************/
/*****************************************************************************/
	public void initDialog()
	{
		new AlertDialog.Builder(this).create();
	    //自定义一个进度条
		mypDialog=new ProgressDialog(this);
	    mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度条的形式为圆形转动的进度条
	    mypDialog.setMessage("正在获取同城分店列表...");//设置进度条的消息
	    mypDialog.setIndeterminate(false);//设置进度条是否为不明确
	    // The back key is handled by DialogOnKeyListener instead of by cancellation, so dismissing
	    // the dialog can also stop the task.
	    mypDialog.setCancelable(false);//设置进度条是否可以按退回键取消
	    mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}
	
	//监听进度条的键盘
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener
  {  
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) 
        {  
        	// Back closes the dialog and, if the task is still running, cancels it with
        	// interruption. A cancelled AsyncTask skips onPostExecute, so no result toast appears.
        	if(keyCode == KeyEvent.KEYCODE_BACK)
	    	{
        		try
        		{
        			mypDialog.dismiss();
        			if(task.getStatus()==AsyncTask.Status.RUNNING)//任务正在运行时取消
   		        	{
        				task.cancel(true);
   		        	}
        		}
        		catch(Exception e)
        		{}
	    	}  
        	
        	// Returning true for every key means the dialog consumes all key events while it is
        	// shown.
        	return true;
        }  
  }
}
