/*
 * Runs the search tab: a grid of five fixed top-level categories, a city spinner, a list of
 * business areas grouped by letter, and buttons that open the result screen. Filters go to
 * SearchResultActivity through two holders, the application's setInfo and the static
 * SearchResultActivity.setInfoTemp, which each path writes before starting it. The keyword goes
 * through SearchResultActivity.kw. onCreate builds the category grid, loads the areas for
 * ContextApplication.s_cityId, reads the cities and then sets up the spinner, whose listener
 * reloads the areas and resizes the list. A typed keyword comes back from a separate input screen
 * through onActivityResult.
 */
package com.taltato.activity.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.adapter.viewadapter.areaAdapter;
import com.taltato.adapter.viewadapter.flgAdapter;
import com.taltato.adapter.viewadapter.shoplistAdapter;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.BizAreaDB;
import com.taltato.database.dataoperate.CityDB;
import com.taltato.object.Listobject.BizAreaList;
import com.taltato.object.Listobject.CityList;
import com.taltato.object.Listobject.SortList;
import com.taltato.object.Listobject.TypeList;
import com.taltato.object.baseobject.AreaList;
import com.taltato.object.baseobject.BizArea;
import com.taltato.object.baseobject.Brand;
import com.taltato.object.baseobject.SetInfo;
import com.taltato.position.Position;
import com.taltato.utils.DataStore;
import com.taltato.utils.StringUtil;
import com.taltato.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The scroll and item-selected interface methods below have empty bodies; only
 * View.OnClickListener does work, handling the three type buttons, the input area and the
 * application's shared delete button.
 */
public class SearchActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemSelectedListener{
	
	public ContextApplication app;
 	public TypeList typeList;
	public SortList sortList;
	public TextView tcoupon;
	 public TextView tgroupon;
	 public TextView tcredit;
	 public BizAreaList bizAreaList;
	 LinearLayout ll;
	 flgAdapter flgAdapters;
	 Spinner citySpinner;
	 
	 LinearLayout soul;
	 GridView flgallery;
	 
	 private Position position;
	 
	 public CityList cityList;


	 
	 /**
	  * Parallel to citys: spinner position i shows citys.get(i) and stands for city id cityID[i].
	  */
	 private int[]cityID;
	 
	 
	 int th;
	 int sh;
	 
	 boolean flag;
	 int preCityId;
	
	   private SetInfo setInfo=new SetInfo();
	
  private SetInfo setInfoTemp=new SetInfo();


	
	/**
	 * Spinner position of the current search city; it keeps its previous value, 0 at first, when
	 * s_cityId is not in cityID.
	 */
	int cityIndex=0;
	
	int cityId;
	
	boolean isFirst=true;

	
	 /**
	  * The order matters: arealistv must be found before getArea fills it, getCitys must fill
	  * citys before initCitySpinner reads it, and the height call uses the cc that getArea just
	  * computed. An exception at any step silently skips the rest.
	  */
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	      
	        setContentView(R.layout.searchm); 
	        app = (ContextApplication) getApplication();
	        
	        ll=(LinearLayout)this.findViewById(R.id.dd);
	        
	        soul=(LinearLayout)this.findViewById(R.id.other_a);
	        soul.setOnClickListener(this);
	        
	        tcoupon=(TextView)this.findViewById(R.id.coupon);
	        tcredit=(TextView)this.findViewById(R.id.card);
	   	 tgroupon=(TextView)this.findViewById(R
	     .id.groupon); 
	        arealistv=(ListView)this.findViewById(R.id.area);
	        
	        
	        
	        tcoupon.setOnClickListener(this);
	        tcredit.setOnClickListener(this);
	        
	        tgroupon.setOnClickListener(this);
	        
	        
			cityList = new CityList();
			bizAreaList = new BizAreaList();
			typeList = new TypeList();
			sortList = new SortList();
			try {
		     app.typeSelect.setVisibility(View.INVISIBLE);
		     position=new Position(this);
		        initListView();
		        
		        // The search city starts as the home city; the spinner and the title then follow
		        // s_cityId, not cityId.
		        ContextApplication.s_cityId=ContextApplication.cityId;
				
				// Saved so onResume can restore ContextApplication.areaId, which the spinner
				// listener resets to 0.
				nowareaID = ContextApplication.areaId;
				
				TextView title=(TextView)MainActivity.group.findViewById(R.id.title);
				title.setText("搜索 · "+Utility.getCity(this, ContextApplication.s_cityId));
				
				getArea(ContextApplication.s_cityId);
				getCitys();
				initCitySpinner();
				setListViewHeightBasedOnChildren(arealistv,cc);  
		
			}catch (Exception e){
			}
	       
	    }
	 
	 
	 /**
	  * Reads every city row from CityDB into citys (names) and cityID (ids) at matching indices.
	  * If the table is missing, citys stays empty and cityID keeps its last value. Callers use the
	  * fields, not the returned list.
	  */
	 private List<String> getCitys() {
			citys= new ArrayList<String>();
			try {
				CityDB dh = new CityDB(this, "Taltato", 1);
				dh.openRead();
				if (dh.isTableExits(CityDB.TABLE_CITY)) {
					Cursor cursor = dh.fetchAllRecords();
					CityList cityList = new CityList();
					cityList = cityList.getCityListFromCursor(cursor);
					cursor.close();
					cityID= new int[cityList.getCount()];

					if (cityList != null && cityList.getCount() > 0) {
						for (int i = 0; i < cityList.getCount(); i++) {
							citys.add(cityList.getItem(i).getName());
							cityID[i] = cityList.getItem(i).getId();
						}
					}
				}
				dh.close();

			} catch (Exception e) {
			}
			return citys;
		}
	 /**
	  * Opens the city dropdown from code; onClick calls this for the view with id
	  * mycoupon_deleall.
	  */
	 private void openCityPopupwin() {
			try {
				citySpinner.performClick();
			} catch (Exception e) {}
		}
	 public void initCitySpinner() {
			citySpinner = (Spinner) this.findViewById(R.id.citys);
			String[] list = new String[citys.size()];

			for (int i = 0; i < citys.size(); i++) {
				list[i] = citys.get(i);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			citySpinner.setAdapter(adapter);
			citySpinner.setPrompt(" 请选择城市  ");
			// Taps on the spinner itself are turned off; the dropdown is opened through
			// openCityPopupwin instead.
			citySpinner.setClickable(false);

			// Finds the spinner position of s_cityId; if an id occurred twice, the last match
			// would win.
			if (cityID != null) {
				for (int i = 0; i < cityID.length; i++) {
					if (cityID[i] == ContextApplication.s_cityId) {
						cityIndex = i;
					}
				}
			}
			citySpinner.setSelection(cityIndex, false);
			citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// Choosing a city clears the area filter (areaId = 0), makes the chosen id the
				// search city, reloads its areas, updates the title and resizes the list for the
				// new row count cc.
				public void onItemSelected(AdapterView<?> adapterView,
						View view, int intPos, long longId) {
					try {
						ContextApplication.areaId=0;
						cityIndex = intPos;
						cityId = cityID[cityIndex];
						ContextApplication.s_cityId=cityId;
						getArea(cityId);
					    TextView title=(TextView)MainActivity.group.findViewById(R.id.title);
						title.setText("搜索 · "+Utility.getCity(SearchActivity.this, ContextApplication.s_cityId));
						 setListViewHeightBasedOnChildren(arealistv,cc); 
					} catch (Exception e) {}

				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	 
	 
	 
	   // Sizes the list from its row count, using a fixed row height per screen density.
	   public void setListViewHeightBasedOnChildren(ListView listView,int s) {  
	    
	        try { 
	       	
	            int totalHeight =0;  
	        
	        	 DisplayMetrics dm = new DisplayMetrics();
	        	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	        	    
	        	    // A fixed row height is used for each of four exact densities. For example, cc
	        	    // = 3 at 240 dpi gives 3*70-2 = 208 px. Any other density scales the 160 dpi
	        	    // row height by the display density.
	        	    if(dm.densityDpi==120){
	        	    	totalHeight =s*40-2;  
	        	    }else if(dm.densityDpi==240){
	        	    	totalHeight =s*70-2;  
	        	    }else if(dm.densityDpi==160){
	        	    	totalHeight =s*50-2;  
	        	    }else if(dm.densityDpi==320){
	        	    	totalHeight =s*100-2;  
	        	    }else{
	        	    	// For example, at 480 dpi (density 3.0) with s = 2: (int)(300.0) - 2 = 298
	        	    	// px.
	        	    	totalHeight =(int)(s*50*dm.density)-2;  
	        	    }
	            ViewGroup.LayoutParams params = listView.getLayoutParams();  
	            // With s = 0 every branch yields -2, which equals
	            // ViewGroup.LayoutParams.WRAP_CONTENT.
	            params.height = totalHeight;  
	            listView.setLayoutParams(params);  
	        } catch (Exception e) {  
	        }  
	    }  
	   
	   
	 /**
	  * Runs each time the tab comes back. It turns the shared delete button into a city-switch
	  * button handled by onClick, and resets both filter holders to type1 "0" and type2 "10", the
	  * same values the coupon button sets. It also clears the keyword and restores the area id
	  * saved in onCreate.
	  */
	 protected void onResume() {
       
		 super.onResume();
		 try{
			 
     	
     	 app.delete.setVisibility(View.VISIBLE);	 
     	 app.delete.setBackgroundResource(R.drawable.type0);
     	 app.delete.setText("切换城市");
		 app.delete.setOnClickListener(this);
		 SearchResultActivity.setInfoTemp.setType1("0");
			 
			 app.setInfo.setType1("0");
			 
			 SearchResultActivity.setInfoTemp.setType2("10");
			 app.setInfo.setType2("10");
			 
			 SearchResultActivity.kw="";
		 
			 ContextApplication.areaId=nowareaID;
		     
		     TextView title=(TextView)MainActivity.group.findViewById(R.id.title);
				title.setText("搜索 · "+Utility.getCity(this, ContextApplication.s_cityId));
			 
		 }catch (Exception e) {}
		    
	 }
	 
	 
	 public void initListView() {
			flgallery = (GridView) findViewById(R.id.fl);
			flgallery.setOnItemClickListener(fileViewClickListener);
			getAdapter();
		}
	 
	 
	 /**
	  * A grid tap puts the tapped category's id into type1 of both holders, e.g. the first cell
	  * gives "100000"; type2 keeps whatever onResume or a button last set.
	  */
	 public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int rowNum, long id) {
				try {
					
					app.setInfo.setType1(contentList.get(rowNum)
							.getId()+"");


						       
					SearchResultActivity.setInfoTemp.setType1(contentList.get(rowNum)
							.getId()+"");
					
					Intent i = new Intent();
		     		i.setClass(SearchActivity.this, SearchResultActivity.class);
		     		startActivity(i);
				 	} catch (Exception e) {}

			}
		};
		
		 /**
		  * Grid positions index this list directly, so its order must match the adapter's;
		  * getAdapter fills it once from onCreate.
		  */
		 public ArrayList<Brand> contentList = new ArrayList();
		 
		 
		 
		 /**
		  * Builds the five fixed categories with ids 100000, 101000, 102000, 103000 and 200000 and
		  * binds them to the grid.
		  */
		 private void getAdapter() {
				try {
					Brand content = new Brand();
					content.setName("餐饮美食");
					content.setImage_url("");
					content.setId(100000);
					contentList.add(content);
					
					Brand content1 = new Brand();
					content1.setName("休闲娱乐");
					content1.setId(101000);
					content1.setImage_url("");
					contentList.add(content1);
					
					Brand content2 = new Brand();
					content2.setName("时尚购物");
					content2.setId(102000);
					content2.setImage_url("");
					contentList.add(content2);
					
					Brand content3 = new Brand();
					content3.setName("生活服务");
					content3.setId(103000);
					content3.setImage_url("");
					contentList.add(content3);
					
					Brand content4 = new Brand();
					content4.setName("其他");
					content4.setId(200000);
					content4.setImage_url("");
					contentList.add(content4);
															
					flgAdapters=new flgAdapter(this, contentList,shoplistAdapter.MY_COUPON_ADAPTER);
					flgallery.setAdapter(flgAdapters);

				} catch (Exception e) {}
			}
		 
		 
		    /**
		     * The non-empty letter groups handed to the area adapter; getArea clears and rebuilds
		     * it.
		     */
		    List<AreaList> list= new ArrayList<AreaList>();

		    
		 /**
		  * Buckets indexed by StringUtil.getIndex; bucket 0 also holds the frequently visited
		  * group. getArea replaces every bucket with a new AreaList on each call, so areas from
		  * the previous city do not remain.
		  */
		 AreaList[] areaList= new AreaList[28];

		    
		ListView arealistv;
		 
		 public void onScroll(android.widget.AbsListView arg0, int arg1,
					int arg2, int arg3) {
				
			}

			public void onScrollStateChanged(android.widget.AbsListView arg0,
					int arg1) {
			}
			ArrayList<String> citys;
			ArrayList<String> area;
			int[] areaID;
			
			/**
			 * Area id captured in onCreate and written back to ContextApplication.areaId by
			 * onResume.
			 */
			int nowareaID;
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
			/**
			 * Rows in the area list, set by getArea and read by setListViewHeightBasedOnChildren.
			 */
			int cc=0;
			
			/**
			 * Resets the 28 buckets and, for the home city only, fills bucket 0 from stored ids.
			 * It then reads the city's business areas from BizAreaDB into buckets by pinyin
			 * initial. Finally it collects the non-empty buckets among the first 25 into list,
			 * counts their rows into cc and rebinds the adapter. The two stages have separate try
			 * blocks, so a bad stored id does not stop the database stage.
			 */
			private List<String> getArea(int id) {

				for(int i=0;i<28;i++){
					areaList[i]= new AreaList();
				}
				
				
				try {
					// Frequently visited areas of the home city form the first group.
					if(id==ContextApplication.cityId){
						// The stored value is comma-separated area ids; e.g. "12,40" adds areas 12
						// and 40 with names from Utility.getArea. A non-numeric id throws, ending
						// this group where it failed.
						String	areas=DataStore.fetchArea(this);
						String[]as=areas.split(",");
						
						if (as != null && as.length > 0 &&!as[0].equals("")) {
							for (int m = 0; m < as.length; m++) {
								areaList[0].setLetter("常去地");
								
								
								BizArea bizArea = new BizArea();
								bizArea.setId(Integer.parseInt(as[m]));
								bizArea.setName(Utility.getArea(this, Integer.parseInt(as[m])));
								areaList[0].addArea(bizArea);
							}
						}
						
						
					}
				} catch (Exception e) {
				}
				

				area = new ArrayList<String>();
				BizAreaDB dh = null;
				try {
					dh = new BizAreaDB(this, "Taltato", 1);
					dh.openRead();
					if (dh.isTableExits(BizAreaDB.TABLE_BIZ)) {
						Cursor cursor = dh.fetchRecord(id);
						BizAreaList bizAreaList = new BizAreaList();
						bizAreaList = bizAreaList.getBizFromCursor(cursor);
						cursor.close();
						
						if (bizAreaList != null && bizAreaList.getCount() > 0) {
							
							int index;
							String name;
							// Group the business areas by the first pinyin letter of their name.
							for (int i = 1; i < bizAreaList.getCount(); i++) {								
								name=bizAreaList.getItem(i).getName();
								
								String n=StringUtil.cn2py(name);
								
								// The first pinyin character picks the bucket and becomes the
								// group's heading letter.
								index= StringUtil.getIndex(n.charAt(0));
								
								
								areaList[index].setLetter(n.charAt(0)+"");
		
								
								BizArea bizArea = new BizArea();
								bizArea.setId(bizAreaList.getItem(i).getId());
								bizArea.setName(name);
								
								
								areaList[index].addArea(bizArea);
							}
							
						}
							
							// Cleared first so that repeated calls after city changes do not add
							// groups twice.
							list.clear();
							cc=0;
							// cc counts the list rows, two areas per row.
							for(int i=0;i<25;i++){
								if(areaList[i].getAreas().size()>0){
									list.add(areaList[i]);
									
									// Rows per group are the area count halved and rounded up:
									// groups of 5 and 2 areas give 3 + 1, so cc = 4.
									int c=areaList[i].getAreas().size()/2;
									if(areaList[i].getAreas().size()%2==1){
										c++;
										}
									cc=cc+c;
								}
							}
							
							areaAdapter aeralistAdapters=new areaAdapter(this, list,3);
							arealistv.setAdapter(aeralistAdapters);
						
					}
				} catch (Exception e) {
				} finally {
					// The database is closed in finally, so an exception while reading still
					// releases it.
					try {
						if (dh != null) {
							dh.close();
						}
					} catch (Exception e) {
					}
				}
				return area;
			}
			
			
			/**
			 * Back asks for confirmation. Confirming clears the image cache, saves the settings
			 * through MainActivity.group and kills the process. Returning true keeps the default
			 * back handling from finishing the activity while the dialog is shown.
			 */
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int whichButton) {
											Commen.deleteAllImageCache();
											MainActivity.group.saveSetInfo();
											android.os.Process.killProcess(android.os.Process.myPid());
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
			SetInfo preSetInfo = new SetInfo();

			public void onClick(View v) {
				 
				 
				switch (v.getId()) {
				case R.id.other_a:
					Intent intent = new Intent();
					intent.setClass(this,
							com.taltato.activity.tabs.more.SearchActivity.class);
					// Request code 1 is the one onActivityResult checks for the returned keyword.
					startActivityForResult(intent, 1);
				break;
				
				case R.id.coupon:

					// Each type button sets type1 "0" and its own type2 ("10", "4" or "3") in both
					// holders before opening the result screen.
					SearchResultActivity.setInfoTemp.setType1("0");
					
					app.setInfo.setType1("0");
					app.setInfo.setType2("10");
					SearchResultActivity.setInfoTemp.setType2("10");
				
						 Intent i = new Intent();
	        		     i.setClass(SearchActivity.this, SearchResultActivity.class);
	        		     startActivity(i);
					
				break;
				case R.id.card:

					SearchResultActivity.setInfoTemp.setType1("0");
					
					app.setInfo.setType1("0");
					app.setInfo.setType2("4");
					SearchResultActivity.setInfoTemp.setType2("4");
					 Intent i1 = new Intent();
          		     i1.setClass(SearchActivity.this, SearchResultActivity.class);
          		     startActivity(i1);
				break;
				
				
				case R.id.groupon:

					SearchResultActivity.setInfoTemp.setType1("0");
					app.setInfo.setType1("0");
					 app.setInfo.setType2("3");
					 SearchResultActivity.setInfoTemp.setType2("3");
					 
					
					 Intent i2 = new Intent();
         		     i2.setClass(SearchActivity.this, SearchResultActivity.class);
         		     startActivity(i2);
			break;


				case R.id.mycoupon_deleall:
					openCityPopupwin();
					break;


				default:
					break;
				}
			}

			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (requestCode == 1) {
					// Keyword returned by the search input screen
					if (resultCode == RESULT_OK) {
						
						try{
							String s=data.getStringExtra("kw");
							
							// The keyword is stored even when null or empty; only a non-empty
							// keyword starts the result screen, with extra "kw" = 1 and the text
							// in "kws". A null data intent throws and is ignored.
							SearchResultActivity.kw=s;

						if(SearchResultActivity.kw!=null&&SearchResultActivity.kw.length()>0){
						

    	    		     Intent intent = new Intent();
    	    		     intent.putExtra("kw", 1);	   
    	    		     intent.putExtra("kws", s);
	    				     intent.setClass(SearchActivity.this, SearchResultActivity.class);
	    				     startActivity(intent);   
						}
						}catch(Exception e){
							
						}
					}
				}		
		}
}
