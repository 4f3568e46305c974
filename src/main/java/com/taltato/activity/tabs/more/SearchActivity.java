/*
 * Shows the saved search keywords in a list and returns a chosen or typed keyword to the caller as
 * the "kw" string extra with RESULT_OK. DataStore keeps the keywords as one comma-separated
 * string. getData splits that string into list rows and appends a clear row, while onClick
 * prepends each new keyword to it. The isZero flag is set by getData and by the clear row. It
 * tells the item listener whether the rows are keywords, and it controls whether the empty-history
 * label is shown.
 */
package com.taltato.activity.tabs.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.R;
import com.taltato.adapter.viewadapter.SearchListItemAdapter;
import com.taltato.utils.DataStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 * @模块：搜索
 */
public class SearchActivity extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener{
	
	private Button spSearch;//搜索按钮
	EditText et_kw;//输入框
	TextView tv_no;//无搜索记录
	String kw;//关键字
	/**
	 * Comma-separated history as read from DataStore, e.g. "tea,coffee"; onClick puts new keywords
	 * at the front before storing it again.
	 */
	String kwList;//关键字列表
	
	private ListView listView;//搜索列表
	/**
	 * True while the history is empty or has just been cleared; while it is true, the item
	 * listener ignores clicks.
	 */
	boolean isZero=false;//无搜索记录
	
	
	/********************************************************************
	 * Method Name:         <SearchActivity: onCreate>
	 * Description:         <创建>
	 *******************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.search);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        
        ((TextView)findViewById(R.id.title)).setText("搜索");
        // Any exception from initView is swallowed, so a failure there leaves the page showing
        // only its title.
        try
        {
        	initView();
        }
        catch(Exception e)
        {}
	}

	/********************************************************************
	 * Method Name:         <SearchActivity: getData>
	 * Description:         <数据源>
	 *******************************************************************/
	private List<String> getData()
	{
		kwList=DataStore.fetchKeyWord(this);
		List<String> data = new ArrayList<String>();
		// An empty stored string gives an empty list and sets isZero to true. Otherwise, e.g.
		// "tea,coffee" gives the rows tea, coffee and the clear row, so a non-empty list has one
		// more row than keywords.
		if(!kwList.equals(""))
		{
			String[] paramstrs=kwList.split(",");
			for(int i=0;i<paramstrs.length;i++)
			{
				data.add(paramstrs[i]);
			}
			// The clear row goes last because the item listener recognises it only by its
			// position, getCount()-1.
			data.add("                      "+"清空搜索记录");//清空
			
			isZero=false;
		}
		else
		{
			isZero=true;//无数据
		}
	    return data;
	}
	
	/********************************************************************
	 * Method Name:         <SearchActivity: initView>
	 * Description:         <初始化页面>
	 *******************************************************************/
	public void initView() 
	{
		et_kw=(EditText)findViewById(R.id.s);
		spSearch=(Button)findViewById(R.id.other_bt_search);
		spSearch.setOnClickListener(this);
		
		tv_no=(TextView)findViewById(R.id.no);
		
		listView=(ListView)findViewById(R.id.other_list);
		listView.setOnItemClickListener(fileViewClickListener);
		listView.setAdapter(new SearchListItemAdapter(this, getData()));
		
		// The list is built only once, so the empty label is made visible here but is never hidden
		// in this class.
		if(isZero)
			tv_no.setVisibility(View.VISIBLE);  
	}
	
	
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/********************************************************************
	 * Method Name:         <SearchActivity: onClick>
	 * Description:         <监听事件>
	 *******************************************************************/
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.other_bt_search:
				kw=et_kw.getEditableText().toString().trim();
				if(kw.equals(""))
				{
					Toast.makeText(this,"请输入搜索关键字", Toast.LENGTH_SHORT).show();
					et_kw.requestFocus();
				}
				else
				{
					boolean flag=true;//是否存储
					kwList=DataStore.fetchKeyWord(this);
					// A keyword already present is not added again: typing "tea" with history
					// "coffee,tea" leaves the history unchanged, while "milk" makes it
					// "milk,coffee,tea".
					if(!kwList.equals(""))
					{
						String[] paramstrs=kwList.split(",");
						for(int i=0;i<paramstrs.length;i++)
						{
							if(paramstrs[i].equals(kw))
								flag=false;
						}
						if(flag)
							kwList=kw+","+kwList;
					}
					else
					{
						kwList+=kw;
					}
					
					InputMethodManager imm=(InputMethodManager)SearchActivity.this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_kw.getWindowToken(), 0);//隐藏键盘
					// A keyword containing a comma would split into several entries on the next
					// read, so the history is stored only when kw has no comma; the keyword is
					// still returned either way.
					if(kw.indexOf(',')<0)
						DataStore.storeKeyWord(this, kwList);//存储关键字
					
					Bundle bd=new Bundle();
					bd.putString("kw", kw);
					Intent it=new Intent();
					it.putExtras(bd);//获取关键字
					this.setResult(Activity.RESULT_OK,it);
					this.finish();
				}
				break;
		}
	}
	
	//监听器
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {
  	  
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
		{
			try
			{
				if(!isZero)
				{
					// The last row is the clear row. It wipes the stored history, removes the
					// adapter and shows the empty label. isZero then makes later clicks do
					// nothing.
					if(position==((arg0.getCount())-1))//清空
					{
						DataStore.storeKeyWord(SearchActivity.this,"");
						listView.setAdapter(null);
						isZero=true;
						tv_no.setVisibility(View.VISIBLE);
					}
					else//选择关键字
					{
						InputMethodManager imm=(InputMethodManager)SearchActivity.this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_kw.getWindowToken(), 0);//隐藏键盘
						
						// A keyword row is returned the same way onClick returns typed text: as
						// the "kw" extra, followed by finish.
						String key=(String)arg0.getItemAtPosition(position);
						et_kw.setText(key);
						
						Bundle bd=new Bundle();
						bd.putString("kw", key);
						Intent it=new Intent();
						it.putExtras(bd);//获取关键字
						SearchActivity.this.setResult(Activity.RESULT_OK,it);
						SearchActivity.this.finish();
					}
				}
			}
			catch(Exception e)
			{}
		}
    	  
    };
}
