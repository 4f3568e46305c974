/*
 * Loads the user's followed shops from the server, lists them, opens a shop's detail page on tap,
 * and cancels a follow through a long-press context menu. Every network call runs in the inner
 * Task, chosen by a string key. onPreExecute posts a dialog message picked by preTask, and
 * onPostExecute turns the returned status string into a code for the handler, which hides the
 * shared progress dialog and updates the screen. preTask must be set before each execute, because
 * onPreExecute reads it. The screen also shares the static follow count, unread count and reload
 * flag in ContextApplication with other screens.
 */
package com.taltato.activity.tabs.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.adapter.viewadapter.FocuslistAdapter;
import com.taltato.adapter.viewadapter.mlistAdapter;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.BrandList;
import com.taltato.object.baseobject.Brand;
import com.taltato.object.baseobject.Coupon;
import com.taltato.position.Position;
import com.taltato.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * 我的关注界面，显示用户关注的商家列表，可以进入商家详情或取消关注。
 */
public class BrandActivity extends Activity implements OnItemLongClickListener, OnClickListener,
											OnScrollListener, OnItemSelectedListener 
{
	/**
	 * Lets onResume skip its reload and unread-count work on the first resume, because onCreate
	 * has already started a refresh.
	 */
	boolean isFirstStart = true;//用来判断是不是第一次转向，为了解决重复刷新引起的问题
	
	/**
	 * The one progress dialog used by every task; initDialog must run before refreshMyBrand, since
	 * the task's first handler message calls show on it.
	 */
	private ProgressDialog mypDialog;
	TextView tv;//显示提示信息
	/**
	 * Opens the shop search; it is hidden whenever ContextApplication.focusCount reaches
	 * MAX_FOCUS_COUNT.
	 */
	Button right;
	ContextApplication app;
	
	//刷新我的关注的结果
	private final static int RESULT_REFRESH_OK = 2;
	private final static int RESULT_REFRESH_FAIL = 3;
	private final static int RESULT_REFRESH_0 = 4;
	
	/**
	 * Result codes share one handler switch with the dialog codes below, so all these values must
	 * stay distinct.
	 */
	private final static int RESULT_BRAND_OK = 6;
	private final static int RESULT_BRAND_FAIL = 7;
	private final static int RESULT_MESSAGE_0 = 8;
	
	//取消关注的结果
	private final static int RESULT_CANCEL_FOCUS_OK = 10;
	private final static int RESULT_CANCEL_FOCUS_FAIL = 11;
	
	private final static int RESULT_FAIL = 46;
	
	/**
	 * Task keys, compared with equals in doInBackground to pick the background method.
	 */
	private static final String TASK_REFRESH = "refresh";
	
	private static final String TASK_DETAIL = "detail";
	
	private static final String TASK_CANCEL_FOCUS = "cancle";
	//对话框信息
	private static final int ALERT_LOAD_COUPON = 1;
	private static final int ALERT_LOAD_MESSAGE = 5;
	private static final int DO_CANCEL_FOCUS = 9;
	
	public Task task;
	/**
	 * 1 means refresh, 2 means detail load, 4 means cancel follow; onPreExecute maps these to the
	 * dialog text.
	 */
	int preTask = 0;//用来记录之前的操作
	
	int id;
	private ListView brandGridView;
	private mlistAdapter listAdapter;
	FocuslistAdapter dragViewAdapter;
	private List<Brand> list = new ArrayList<Brand>();
	public ArrayList<Coupon> myCouponList;
	/**
	 * Row position from the last long press; cancelFocus and deleteBrand both use it, so the list
	 * must not change between the press and the result.
	 */
	int index = 0;
	/**
	 * Set on the main thread before a detail task starts and read by doLoadBrandDetail on the
	 * worker thread.
	 */
	int brandID;
	
	public boolean isReload = false;
	private int prePosition;
	/**
	 * Tap handler attached to the list in initGridView; it records the tapped shop and starts a
	 * detail load.
	 */
	public OnItemClickListener fileViewClickListener = new OnItemClickListener() 
	{    
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			try 
			{
				Brand item = (Brand) brandGridView.getAdapter().getItem(position);				
				if (item != null)
				{
					//跳转到商家详情界面
					brandID = item.getId();
					app.brandName = item.getName();
					prePosition = position;
					preView = view;
					// The row's image is kept in app.shopImage; deleteCouponImage deletes a single
					// file only while this value is non-null.
					ImageView iv = (ImageView)view.findViewById(R.id.image);
					
					app.shopImage = null;
					app.shopImage = iv.getDrawable();
					
					// Value 2 falls into the else branch of onPreExecute, so the "loading" dialog
					// is shown.
					preTask = 2;
					task = (Task) new Task().execute(TASK_DETAIL);
				}
			} catch (Exception e) 
			{
			}
		}
	};
	
	//通用的item监听事件
	public OnItemClickListener itemClickListener = new OnItemClickListener() 
	{    
		// Starts a detail load without reading the tapped row, so it uses whatever brandID was
		// last set by fileViewClickListener.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			try 
			{
				preTask = 2;
				task = (Task) new Task().execute(TASK_DETAIL);
			} catch (Exception e) 
			{
			}
		}
	};	

	
	/**
	 * Replaced by doRefreshMyBrand on the worker thread and read later by getAdapter on the main
	 * thread, after the handler receives a refresh result.
	 */
	BrandList brandList = new BrandList();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.brand);
		
		app = (ContextApplication) getApplication();
		
		tv = (TextView) findViewById(R.id.no);
		initGridView();
		initDialog();	
		
	   refreshMyBrand();
	}
	
	/**
	 * Shows a one-time hint popup next to the title-bar button while the static isdeleteNotice
	 * flag is set. It then stores "notice" = "1" in preferences and clears the flag, so the popup
	 * appears at most once per process. It is called after a refresh succeeds or fails.
	 */
	public void showNotice()
	{
		try 
		{
			if(ContextApplication.isdeleteNotice)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				ViewGroup menuView = (ViewGroup) inflater.inflate(
						R.layout.notice, null, true);
				ImageView iv = (ImageView)menuView.findViewById(R.id.image);
		    	
		    	iv.setBackgroundResource(R.drawable.notice);
				
				// 创建PopupWindow对象，其中：
				// 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
				// 第三个参数是PopupWindow的高度，第四个参数指定PopupWindow中的View是否可以获得焦点
				final PopupWindow popupWindow = new PopupWindow(menuView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);
				// 点击提示图片关闭弹窗
				menuView.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						popupWindow.dismiss();
					}
				});
				// 设置PopupWindow的背景
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				// 设置PopupWindow的显示和消失动画
				popupWindow.setAnimationStyle(R.style.PopupAnimation);
				// 相对删除按钮显示
				popupWindow.showAsDropDown(findViewById(R.id.del),(int)Utility.dp2Px(this, -213),
										(int)Utility.dp2Px(this, -160));
				popupWindow.update();
				// commit writes the preference synchronously, before the static flag is cleared.
				SharedPreferences sp = getSharedPreferences("taltato", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("notice", "1");
				editor.commit();
				ContextApplication.isdeleteNotice = false;
			}
		} catch (Exception e) 
		{
		}
	}
	
	public void initGridView() 
	{	
		brandGridView = (ListView) findViewById(R.id.brandlist);
		brandGridView.setOnItemClickListener(fileViewClickListener);
		// onItemLongClick returns false, so the long press is not consumed and the context menu
		// registered on the next line still opens.
		brandGridView.setOnItemLongClickListener(this);
		brandGridView.setOnCreateContextMenuListener(this);
		right = (Button) findViewById(R.id.right);
		right.setOnClickListener(this);

		//隐藏删除按钮
		app.delete.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Runs after the server confirms a cancel. It drops row index from the adapter and lowers the
	 * shared follow count. For example, a count at MAX_FOCUS_COUNT drops to one below it and shows
	 * the search button again. At zero or below, the count is clamped to 0 and the empty hint is
	 * shown.
	 */
	public void deleteBrand() 
	{
		dragViewAdapter.list.remove(index);
		dragViewAdapter.notifyDataSetChanged();
		ContextApplication.focusCount --;
		if(ContextApplication.focusCount < ContextApplication.MAX_FOCUS_COUNT)
		{
			right.setVisibility(View.VISIBLE);
		}
		
		if(ContextApplication.focusCount <= 0)
		{
			ContextApplication.focusCount = 0;
			tv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) 
	{
		try 
		{
			// Only the position is stored; the context menu decides whether anything happens.
			index = position;
		} catch (Exception e) 
		{
			
		}
		return false;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem aItem) 
	{
		switch (aItem.getItemId()) 
		{
			// Id 0 matches the single item added in onCreateContextMenu.
			case 0://取消关注
				try 
				{
					// Set before execute so that onPreExecute shows the "sending cancel request"
					// dialog.
					preTask = 4;
					task = (Task) new Task();
					task.execute(TASK_CANCEL_FOCUS);
					 
				} catch (Exception e) 
				{
					
				}
				return true;		
			default:
				return false;
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View arg1,
			ContextMenu.ContextMenuInfo arg2) 
	{
		menu.setHeaderTitle("操作");
		menu.add(0, 0, 0, "取消关注");

	}
	

	/**
	 * 页面恢复时把标题栏按钮设为刷新，并按需重新加载或更新未读数
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		try 
		{
			// app.delete is a title-bar button shared across screens; here it becomes the refresh
			// button, and its clicks reach this activity's onClick.
			app.delete.setVisibility(View.VISIBLE);
			app.delete.setBackgroundResource(R.drawable.title_re_selector);
			app.delete.setOnClickListener(this);
			
			if(ContextApplication.focusCount >= ContextApplication.MAX_FOCUS_COUNT)
			{
				right.setVisibility(View.GONE);
			}
			else
			{
				right.setVisibility(View.VISIBLE);
			}
			
			if(!isFirstStart)
			{
				// Another screen can set this flag to ask for a reload; it is cleared first so the
				// refresh runs only once.
				if(ContextApplication.isNeedLoadMyBrand)
				{
					ContextApplication.isNeedLoadMyBrand = false;
					
					refreshMyBrand();
				}
				
				if(ContextApplication.readcount > 0)
				{
					try {
						// Subtracts the messages read on the detail page from the badge of the
						// last opened row. For example, 3 unread minus readcount 5 gives -2, which
						// is clamped to 0. readcount is then reset so the change is applied only
						// once, and the adapter is set again to redraw the row.
						int count = dragViewAdapter.getItem(prePosition).getUnreadCount() - ContextApplication.readcount;
						if(count < 0)
							count = 0;
						dragViewAdapter.getItem(prePosition).setUnreadCount(count);
						brandGridView.setAdapter(dragViewAdapter);
						ContextApplication.readcount = 0;
					}
					catch (Exception e) {
					}
				}
			}
			isFirstStart = false;
		} catch (Exception e) 
		{
		}
	}
	
	/**
	 * Rebuilds the adapter from brandList and attaches it. When brandList is empty, getAdapter
	 * leaves dragViewAdapter unchanged, so the previous adapter, or null, is attached.
	 */
	public void  requestBrandData()
	{
		//设置样式
		getAdapter();
    	
    	brandGridView.setAdapter(dragViewAdapter);
    	if(ContextApplication.focusCount >= ContextApplication.MAX_FOCUS_COUNT)
		{
			right.setVisibility(View.GONE);
		}
		else
		{
			right.setVisibility(View.VISIBLE);
		}
	}
	
	private void getAdapter() 
	{
		// The list is cleared even when brandList is empty, so an earlier adapter built on this
		// list sees no items.
		list.clear();
		try 
		{			
			// Copies each parsed shop into a new Brand, keeping id, name and unread count. Any
			// exception ends the loop and skips creating the adapter.
			if (brandList != null && brandList.getCount() > 0) 
			{
				for (int i = 0; i < brandList.getCount(); i++) 
				{ 
					Brand ci = new Brand();
					ci = new Brand();
					ci.setId(brandList.getItem(i).getId());
					// The server returns only an image name, which is appended to a fixed base
					// address.
					ci.setImage_url("http://img1.brand-images.example/upload/image/shop/mobile/" + brandList.getItem(i).getImage_url());
					ci.setName(brandList.getItem(i).getName());
					ci.setUnreadCount(brandList.getItem(i).getUnreadCount());
					
					list.add(ci);
				}
				dragViewAdapter = new FocuslistAdapter(this, list, brandGridView);
			}
		} catch (Exception e) {

		}
	}
	


	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) 
	{
		int currentPage = 0;
		currentPage = currentPage + 1;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) 
	{

	}

	@Override
	public void onClick(View v) 
	{
		// The refresh case reloads the whole list from the server.
		switch (v.getId()) 
		{
			case R.id.mycoupon_deleall:
				refreshMyBrand();
				break;
			case R.id.right:
				startActivity(new Intent(BrandActivity.this, BrandSearchActivity.class));
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
	}
	
	
	/**
	 * Deletes cached images only when external storage is mounted. With isAll, every entry
	 * directly inside the app's folder is deleted, without recursing into subfolders.
	 */
	public void deleteCouponImage(Coupon item,boolean isAll)
	{
		try 
		{
			//机制一：删除单张图片，机制二：全部删除
			 String sdStatus = Environment.getExternalStorageState();
	         if(sdStatus.equals(Environment.MEDIA_MOUNTED)) 
	         {	
	        	 if(isAll)
	        	 {
	 				File destDir = new File(Environment.getExternalStorageDirectory(), "taltato");
	    			if (destDir.exists()) 
	    			{
	    					File[] fileList = destDir.listFiles();
	    					for (int i = 0; i < fileList.length; i++)
	    					{
	    						if(fileList[i].exists())
	    						{
	    							fileList[i].delete();
	    						}
	    					}	    					
	    			}
	        	 }
	        	 else 
	        	 {
	        		// Single-file mode needs a URL longer than 12 characters and a non-null
	        		// app.shopImage. The file name is the URL without its first 7 and last 4
	        		// characters; for example, a 20-character URL gives characters 7 to 15.
	        		if(item.getImage_url().length() > 12 && app.shopImage != null)
	        		{
	 		        	 String fileNameString = item.getImage_url().substring(7, item.getImage_url().length()-4);    			
	 					File file = new File(Environment.getExternalStorageDirectory(),
	 							"taltato/"+fileNameString);
	 					if (file.exists()) 
	 					{
	 						file.delete();
	 					}
	        		}
				}
		     }
		} catch (Exception e) 
		{
		
		}
	}
	
	/**
	 * Hides the hint and sets preTask before execute so the "loading" dialog appears. It also
	 * clears isNeedLoadMyBrand so that onResume does not start a second refresh.
	 */
	public void refreshMyBrand()
	{
		tv.setVisibility(View.INVISIBLE);
		preTask = 1;
		task = (Task) new Task().execute(TASK_REFRESH);
		ContextApplication.isNeedLoadMyBrand = false;
	}
	
	/**
	 * doInBackground runs on a worker thread and returns a status string; onPreExecute and
	 * onPostExecute run on the main thread and only post handler messages.
	 */
	private class Task extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{
			if(params[0].equals(TASK_REFRESH))
			{
				return doRefreshMyBrand();
			}
			else if(params[0].equals(TASK_DETAIL))
			{
				return doLoadBrandDetail();
			}
			else if(params[0].equals(TASK_CANCEL_FOCUS))
			{
				return cancelFocus();
			}
			else 
			{
				// An unknown key returns an empty string, which matches no branch in
				// onPostExecute, so no message is posted.
				return "";
			}
		}

		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// Both success and failure of a refresh call showNotice, but an empty result does not.
			if (result.equals("refresh_ok"))//如果刷新成功
			{
				Message msg = Message.obtain();
				msg.what = RESULT_REFRESH_OK;
				handler.sendMessage(msg);
				showNotice();
			} 
			else if (result.equals("refresh_fail")) 
			{
				Message msg = Message.obtain();
				msg.what = RESULT_REFRESH_FAIL;
				handler.sendMessage(msg);

				showNotice();
			} 
			else if (result.equals("refresh_0")) 
			{
				Message msg = Message.obtain();
				msg.what = RESULT_REFRESH_0;
				handler.sendMessage(msg);
			}
			else if (result.equals("brand_ok")) 
			{
				Message msg = Message.obtain();
				msg.what = RESULT_BRAND_OK;
				handler.sendMessage(msg);
			}
			else if (result.equals("brand_fail")) 
			{
				Message msg = Message.obtain();
				msg.what = RESULT_BRAND_FAIL;
				handler.sendMessage(msg);
			}
			else if (result.equals("message_0")) 
			{
				Message msg = Message.obtain();
				msg.what = RESULT_MESSAGE_0;
				handler.sendMessage(msg);
			}
			else if(result.equals("cancel_true"))//取消关注成功
			{
				Message msg = Message.obtain();
				msg.what = RESULT_CANCEL_FOCUS_OK;
				handler.sendMessage(msg);
			}
			else if(result.equals("cancel_fail"))
			{
				Message msg = Message.obtain();
				msg.what = RESULT_CANCEL_FOCUS_FAIL;
				handler.sendMessage(msg);
			}
			else if(result.equals("fail"))
			{
				Message msg = Message.obtain();
				msg.what = RESULT_FAIL;
				handler.sendMessage(msg);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 这里展示滚动条
			Message msg = Message.obtain();
			// Uses the preTask value set just before execute, because the task key is not
			// available in this method.
			if(preTask == 1 )//刷新我的关注
			{
				msg.what = ALERT_LOAD_COUPON;
			}
			else if(preTask == 4)//正在发送取消关注请求
			{
				msg.what = DO_CANCEL_FOCUS;
			}
			else 
			{
				msg.what = ALERT_LOAD_MESSAGE;
			}
			handler.sendMessage(msg);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}
	
	
	
	//进度框的返回键处理：关闭进度框并取消正在执行的任务
	public class DialogOnKeyListener implements OnKeyListener 
	{
		/**
		 * Pressing back while the dialog is up hides it and cancels a running task. With
		 * cancel(true), AsyncTask skips onPostExecute, so no result message is sent. Returning
		 * true consumes every key, not just back.
		 */
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
		{
			if (keyCode == KeyEvent.KEYCODE_BACK) 
			{
				try 
				{
					mypDialog.hide();
					if(task.getStatus() == AsyncTask.Status.RUNNING)
					{
						task.cancel(true);
					}
	
				} catch (Exception e) 
				{
				}
			}
			return true;
		}
	}
	
	/**
	 * 刷新我的关注数据
	 */
	public String doRefreshMyBrand()
	{
		// Any result other than refresh_ok or refresh_0 stays refresh_fail, including a non-200
		// status, an exception or a null list. This runs on the worker thread and writes both
		// brandList and the shared follow count.
		String result = "refresh_fail";
		isReload = true;
		try 
		{
			HttpConnectApi httpConnect = HttpConnectApi.getInstance();
			HttpResponse response = httpConnect.getPublishList();
			if (response.getStatusLine().getStatusCode() == 200) 
			{
				JsonParser jsonParser = JsonParser.getInstance();
				brandList = jsonParser.getPublishList(response);
				if (brandList != null && brandList.getCount() > 0) 
				{
					ContextApplication.focusCount = brandList.getCount();
					result = "refresh_ok";
				}
				else if(brandList != null && brandList.getCount() == 0)
				{
					ContextApplication.focusCount = 0;
					result = "refresh_0";
				}
			}
		} 
		catch (Exception e) 
		{
			
		}
		
		return result;
	}
	
	/**
	 * 获取商家的详细信息
	 */
	public String doLoadBrandDetail()
	{
		// A non-200 status, an exception or a null detail all return "fail", which the handler
		// treats as RESULT_FAIL with the network toast. A parsed detail is stored in the static
		// ContextApplication.brandDetail.
		String result = "fail";
		try 
		{
			httpConnect = HttpConnectApi.getInstance();
			HttpResponse response = httpConnect.getBrandDetail(brandID, 0);

			if (response.getStatusLine().getStatusCode() == 200) 
			{
				//解析数据
				JsonParser jsonParser = JsonParser.getInstance();
				ContextApplication.brandDetail =  jsonParser.getBrandDetail(response);
				if(ContextApplication.brandDetail != null)
				{
					result = "brand_ok";
				}
				
			}
		} catch (Exception e) 
		{
			
		}
		
		return result;
	}
	
	/**
	 * 网络请求接口
	 */
	HttpConnectApi httpConnect;
	/**
	 * Looks up the shop id from the adapter at the long-pressed index. It returns cancel_true only
	 * when the status is 200 and the parser yields 1; every other outcome returns "fail" and
	 * reaches RESULT_FAIL.
	 */
	public String cancelFocus()
	{
		String result = "fail";
		
		httpConnect = HttpConnectApi.getInstance();
		try 
		{
			HttpResponse response = httpConnect.cancelAttention(((Brand)brandGridView.getAdapter().getItem(index)).getId());
			//解析数据
			if(response.getStatusLine().getStatusCode() == 200)
			{
				//结果为1表示取消关注成功
				JsonParser jsonParser = JsonParser.getInstance();
				int isGood = jsonParser.getAddAttention(response);
				
				if(isGood == 1)
				{
					result = "cancel_true";
				}
			}
			
			// The shared field is cleared after a request, so the next call fetches the instance
			// again.
			httpConnect = null;
		} catch (Exception e) 
		{
			
		}
		
		return result;
	}
	
	
	/**
	 * 之前的view的布局改变
	 */
	private View preView = null;
	/**
	 * With change true, the given view gets the selected color. Otherwise preView gets its
	 * alternating row color by the parity of prePosition; for example, position 3 is odd and gets
	 * the second color.
	 */
	public void changeListViewApperence(boolean change,View view)
	{
		try 
		{
			if(change)
			{
				view.setBackgroundColor(0xff96ae12);//选中的背景
			}
			else 
			{
				if(preView != null)
				{
					if(prePosition % 2 == 0)
					{
						preView.setBackgroundColor(0xffdeceba);
					}
					else 
					{
						preView.setBackgroundColor(0xffa69188);
					}
				}
			}
		} catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * 显示商家详情页面
	 */
	public void toBrandDetail()
	{
				// Marks page 2 as the origin and starts the detail screen from MainActivity.group,
				// not from this activity.
				app.prePage = 2;
				Intent intent = new Intent();
				intent.setClass(MainActivity.group, BrandDetailActivity.class);

				MainActivity.group.startActivity(intent);//跳转到商家详情界面
				return;
	}
	
	
	/**
	 * 接收各种消息并控制界面显示
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {

		// Bound to the main looper, so every case may touch views. Each result case hides the
		// shared dialog before changing the screen.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) 
			{
				case RESULT_REFRESH_OK://如果刷新成功
				{
					try 
					{
						mypDialog.hide();
						requestBrandData();
						tv.setVisibility(View.INVISIBLE);
					} catch (Exception e) 
					{
						
					}
					break;
				}
				case RESULT_REFRESH_FAIL://如果刷新失败
				{
					try 
					{
						mypDialog.hide();
						
						Position position = new Position(BrandActivity.this);
						if (!position.checkNetState()) {
							Toast.makeText(BrandActivity.this,
								"网络未连接，请检查您的网络设置！", 0).show();
						} else {
							Toast.makeText(BrandActivity.this,
								"网络有点不给力哦", 0).show();
						}
						tv.setText("点击刷新按钮，重新加载");
						 // Detaching the adapter removes stale rows, leaving only the retry hint.
						 brandGridView.setAdapter(null);
						 tv.setVisibility(View.VISIBLE);
					} catch (Exception e) 
					{
						
					}
					break;
				}
				case RESULT_REFRESH_0://没有关注的商家
				{
					try 
					{
						mypDialog.hide();
						requestBrandData();
						tv.setVisibility(View.VISIBLE);
						tv.setText("您还没有关注商家哦！");
					} catch (Exception e) 
					{
						
					}
					break;
				}
				case ALERT_LOAD_COUPON://刷新我的关注
				{
					try 
					{
						mypDialog.setMessage("数据载入中...");
						mypDialog.show();
					} catch (Exception e) 
					{
						
					}							
					break;
				}
				case ALERT_LOAD_MESSAGE://加载商家详情
				{
					try 
					{
						mypDialog.setMessage("数据载入中...");
						mypDialog.show();
						
					} catch (Exception e) 
					{
						
					}
					break;
				}
				case RESULT_BRAND_OK://获取商家详情成功
				{
					try 
					{
						mypDialog.hide();
						//切换到商家详情页面
						toBrandDetail();
					} catch (Exception e) 
					{
						
					}							
					break;
				}
				case RESULT_BRAND_FAIL://获取商家详情失败
				{
					try 
					{
						mypDialog.hide();
						Toast.makeText(BrandActivity.this, "获取商家详情失败！", Toast.LENGTH_SHORT).show();
						
					} catch (Exception e) 
					{
						
					}								
					break;
				}
				case DO_CANCEL_FOCUS://正在发送取消关注请求
				{
					try 
					{
						mypDialog.setMessage("正在发送取消关注请求...");
						mypDialog.show();
					} catch (Exception e) 
					{
						
					}
					break;
				}
				case RESULT_CANCEL_FOCUS_OK://取消关注成功
				{
					try 
					{
						mypDialog.hide();
						deleteBrand();
					} catch (Exception e) 
					{
						
					}							
					break;
				}
				case RESULT_CANCEL_FOCUS_FAIL://取消关注失败
				{
					try 
					{
						mypDialog.hide();
						Toast.makeText(BrandActivity.this, "取消关注商家失败", Toast.LENGTH_SHORT).show();
					} catch (Exception e) 
					{
						
					}
					break;
				}
				case RESULT_FAIL://请求失败
				{
					// This case runs without a try block, unlike the others.
					mypDialog.hide();
					Position position = new Position(BrandActivity.this);
					if (!position.checkNetState()) 
					{
						Toast.makeText(BrandActivity.this,
							"网络未连接，请检查您的网络设置！", 1).show();
					} else 
					{
						Toast.makeText(BrandActivity.this,
								"网络有点不给力哦，请稍候再试", 1).show();
					}
					
					break;
				}
			}
		}
	};
	
	/**
	 * 初始化进度对话框
	 */
	public void initDialog() {

		// Created with MainActivity.group as its context. Because it is not cancelable, back
		// presses reach only DialogOnKeyListener.
		mypDialog = new ProgressDialog(MainActivity.group);
		mypDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog
				.setMessage("正在获取同城分店列表...");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}
	
	/**
	 * Back asks for confirmation. Confirming clears the image cache, saves settings through
	 * MainActivity.group, and then kills this process, so the save must come before killProcess.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{

			new AlertDialog.Builder(MainActivity.group)
					.setTitle("提示").setMessage("确定退出？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									//清除所有本地缓存的数据
									Commen.deleteAllImageCache();
									int i = android.os.Process.myPid();
									MainActivity.group.saveSetInfo();
									android.os.Process.killProcess(i);
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			return true;
		} else 
		{
			return super.onKeyDown(keyCode, event);
		}	
	}
}
