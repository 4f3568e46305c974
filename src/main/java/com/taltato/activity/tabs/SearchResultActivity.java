/*
 * Shows a filtered or keyword-driven list of shops, lets the user narrow it by business area,
 * category and offer type, and opens a detail screen for a tapped row. Each network call runs in
 * the inner Task on a background thread: doInBackground picks a loader by a string key, the loader
 * returns a result string, and onPostExecute turns that string into a message for the main-thread
 * handler. The handler hides the progress dialog and then updates the list or starts the next
 * activity. Filter choices live in the static setInfoTemp and in the cityId and areaId fields, and
 * each spinner listener ends in search(), which reloads the list. Detail loaders put their results
 * into static ContextApplication fields, and children started with request code 1 can send back an
 * "exit" state that this screen passes on to its own caller.
 */
package com.taltato.activity.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.coupon.PayCouponActivity;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.activity.fastfood.FastFoodActivity;
import com.taltato.activity.shop.BankShopActivity;
import com.taltato.activity.shop.ShopActivity;
import com.taltato.activity.tabs.more.SearchActivity;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.adapter.viewadapter.shoplistAdapter;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.BizAreaDB;
import com.taltato.database.dataoperate.CityDB;
import com.taltato.database.dataoperate.RequestDB;
import com.taltato.database.dataoperate.Type1DB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.BizAreaList;
import com.taltato.object.Listobject.CityList;
import com.taltato.object.Listobject.ShopBriefList;
import com.taltato.object.Listobject.SortList;
import com.taltato.object.Listobject.TypeList;
import com.taltato.object.baseobject.SetInfo;
import com.taltato.object.baseobject.ShopBrief;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.object.baseobject.ShopLocation;
import com.taltato.object.baseobject.WidgetCoupon;
import com.taltato.object.requestobject.RequestOtherData;
import com.taltato.position.Position;
import com.taltato.utils.DabaseOperateUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * The scroll and item-selected callbacks declared here have empty bodies. Spinner handling lives
 * in anonymous listeners, and onClick serves the back button, the five bottom tabs and the three
 * filter buttons.
 */
public class SearchResultActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {
	public ContextApplication app;

	private ListView shopListView;
	private shoplistAdapter listAdapter;
	public ArrayList<ShopBrief> shopList;
	public ArrayList<ListContent> contentList;

	/**
	 * Number of leading list rows that adv_action checks for type 20 entries. It is static, so it
	 * is shared by every instance of this screen.
	 */
	public  static int adv_count=0;
	public Task task;
	/**
	 * Filter values sent with each list request. It is static, so a new instance starts from
	 * whatever the previous one left until setInitType overwrites it from app.setInfo.
	 */
	public static SetInfo setInfoTemp=new SetInfo();
	/**
	 * One-shot flag read by adv_action after a successful list load. It is cleared there, so the
	 * ad reports run once each time it is set.
	 */
	public static boolean isNeedAction=false;
	/**
	 * Keyword for the next list request. A non-empty keyword makes getAllShopsInfo drop the area
	 * and filter values, and that method clears the keyword after sending, so later reloads use
	 * the filters again.
	 */
	public static String kw="";
	ShopDetail shopDetail = null;// 单商家信息
	private SetInfo setInfo = new SetInfo();
	private TextView tv;
	private Button tvBizArea;
	private Button tvType;
	private Button tvYouhui;
	private ImageButton tabAround;
	private ImageButton tabMycoupon;
	private ImageButton tabCard;
	private ImageButton tabOther;
	private ImageButton tabSet;
	/**
	 * True until the first onResume, so only later resumes rebuild the offer spinner; onCreate has
	 * already built it.
	 */
	boolean isFirst = true;
	private int type1Index = 0;
	

	/**
	 * When false, the next search() call only sets this back to true instead of reloading. The
	 * city listener uses this to skip one reload.
	 */
	boolean isRef = true;
	
	int cityIndex = 0;
	private int areaIndex = 0;
	
	private Position position;
	/**
	 * Row tapped last. It is passed to changeListViewApperence when the Back key cancels a running
	 * task.
	 */
	private View preView = null;
	
	/**
	 * Set on each tap from the row's bank flag. It decides whether the loaded detail gets a bank
	 * id and whether changeToShopActivity opens the bank screen.
	 */
	private boolean isBank = false;
	int bankid = 0;
	String imageUrl = "";
	String ids = "";

	/**
	 * Handles a row tap. It records the tapped view and position and takes the row's image: the
	 * cached drawable is reused when otherLoadedFlag marks that position as loaded, and always for
	 * bank rows. It copies ids and distance into the fields the loaders read, then starts a Task
	 * whose key depends on the shop type. Types 4, 3 and 5 load shop, group-buy and fast detail; 8
	 * loads a coupon; 20 reports an ad action and then loads the coupon with isAdv set; any other
	 * type loads fast detail. Any exception ends the tap silently.
	 */
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				imageUrl = "";
				ImageView cache = (ImageView) view.findViewById(R.id.image);
				preView = view;
				prePosition = position;
				changeListViewApperence(true, view);
				app.shopImage = null;
				ListContent items = (ListContent) parent
						.getItemAtPosition(position);
				if (items != null) {
					try {
						imageUrl = items.getImageUrl();
						// otherLoadedFlag is sized to contentList by getAllShopsInfo, so the row
						// position indexes it directly. A null array is skipped, and an
						// out-of-range position throws into the inner catch, leaving shopImage
						// null.
						if(app.otherLoadedFlag!=null){
							if(app.otherLoadedFlag[position]==1){
								app.shopImage = cache.getDrawable();
							}
						}
					} catch (Exception e) {
					}
					isBank = false;
					if (items.getIsBank() == 1) {
						isBank = true;
						app.shopImage = cache.getDrawable();
						bankid = items.getBanID();
					} else {
						isBank = false;
					}
					app.setAroundIndex(1);
					shopID = items.getId();
					mid = items.getMerchantId();
					distance = items.getDistance();
					// prePage is read by onClick, where 4 stops the shop_other tab from leaving
					// this screen.
					app.prePage = 4;
					task = new Task();
					mid1=items.getMerchantId();
					ContextApplication.shopType=items.getShopType();
					isAdv=false;
					if (items.getShopType() == 4) {
						task.execute("loadshopdetail");
					} else if(items.getShopType() ==3){
						task.execute("loadtgshopdetail");
					}else if(items.getShopType() ==5){
						task.execute("loadfastdetail");
					}
					else if(items.getShopType() ==8){
						ids =items.getId();
						task.execute("coupon");
					}else if(items.getShopType() ==20){
						WidgetCoupon wg=new WidgetCoupon();	
						wg.setId(items.getSid());
						// Type 20 rows must carry a numeric id string. parseInt throws on anything
						// else, and the outer catch then drops the tap before any task starts.
						wg.setAdv_id(Integer.parseInt(items.getId()));
						wg.setMid(mid1);
						Commen.adv_action( SearchResultActivity.this,wg, 1);
						ids =items.getId();
						isAdv=true;
						task.execute("coupon");
					}
					else{
						task.execute("loadfastdetail");
					}
					
				}
			} catch (Exception e) {
			}
		}
	};
	int mid1=0;
	boolean isAdv=false;
	private ProgressDialog mypDialog;
    
	Spinner citySpinner;
	Spinner areaSpinner;
	Spinner typeSpinner;
	Spinner youhuiSpinner;
	private HttpConnectApi httpConnect;
	public CityList cityList;
	public BizAreaList bizAreaList;
	public TypeList typeList;
	public SortList sortList;

	ArrayList<String> citys;
	ArrayList<String> area;
	List<String> type1;

	private int[] cityID;
	public int[] areaID;
	int[] type1ID;

	int sortIndex = 0;
	int cityId;// 选中城市
	private int areaId;// 选中商圈
	private int type1Id;
	int mid;
	private int prePosition;// 存放之前listview位置

	ArrayList<String> youhui = new ArrayList<String>();
	boolean isResum = false;
	int type = 0;// 商家类型
	int youhuiIndex = 0;// 优惠类型反选标识
	public static final String TASK_COUPON_DEDTAIL="coupon";
	private static final String TASK_LOAD_SHOPLIST = "loadshoplist";
	private static final String TASK_LOAD_SHOPDETAIL = "loadshopdetail";
	private static final String TASK_LOAD_TG_SHOPDETAIL = "loadtgshopdetail";
	private static final String TASK_LOAD_FASTDETAIL = "loadfastdetail";
	private static final int ALERT_NO_CONNECT = 0;
	private static final int ALERT_LOADING = 2;
	private static final int RESULT_COUPON_OK = 30;
	private static final int RESULT_COUPON_FAIL = 31;
	private static final int RESULT_LOAD_SHOPLIST_OK = 13;
	private static final int RESULT_LOAD_SHOPLIST_FAIL = 14;
	private static final int RESULT_LOAD_SHOPLIST_NO = 15;
	private static final int RESULT_LOAD_SHOPDETAIL_FAIL = 17;
	private static final int RESULT_LOAD_TG_SHOPDETAIL_OK = 18;
	private static final int RESULT_LOAD_SHOPDETAIL_OK = 16;
	private static final int RESULT_LOAD_FASTDETAIL_OK = 26;
	private static final int RESULT_LOAD_FASTDETAIL_FAIL = 27;

	public boolean isRequestAll = false;
	boolean isZero = true;
	private String shopID = "";
	private String distance = "";
	SetInfo preSetInfo = new SetInfo();
	boolean istype2 = false;

	/**
	 * Runs on the main looper, so all dialog, list and toast changes happen on the UI thread.
	 * Every result case hides the progress dialog that ALERT_LOADING showed. Failure cases recheck
	 * connectivity through Position to choose between the no-network toast and the slow-network
	 * toast.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESULT_COUPON_OK:
				mypDialog.hide();
				changeToCouponActivity();
				break;
			case RESULT_COUPON_FAIL:
				mypDialog.hide();
				position = new Position(SearchResultActivity.this);
				if (!position.checkNetState()) {
					Toast.makeText(SearchResultActivity.this, "网络未连接，请检查您的网络设置！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SearchResultActivity.this, "网络有点不给力哦，请稍候再试", Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_LOAD_SHOPLIST_OK:
				// adv_action runs before the adapter is attached and reads shopBriefList, which
				// this same load has just replaced.
				adv_action();
				mypDialog.hide();
				shopListView.setAdapter(listAdapter);
				break;
			case RESULT_LOAD_SHOPLIST_NO:
				try {
					mypDialog.hide();
					// Removing the adapter drops the rows of the previous search, so the
					// empty-state text is the only content left.
					shopListView.setAdapter(null);
					tv.setVisibility(View.VISIBLE);
					tv.setText("很抱歉，没有找到您要的内容");
				} catch (Exception e) {
				}
				break;
			case RESULT_LOAD_SHOPLIST_FAIL:
				try {
					mypDialog.hide();
					position = new Position(SearchResultActivity.this);
					if (!position.checkNetState()) {
						Toast.makeText(SearchResultActivity.this, "网络未连接，请检查您的网络设置！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(SearchResultActivity.this, "网络有点不给力哦，请稍候再试", Toast.LENGTH_LONG).show();
					}
					// The list is cleared and the empty-state view is shown without changing its
					// text.
					shopListView.setAdapter(null);
					tv.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
				break;
			case RESULT_LOAD_SHOPDETAIL_FAIL:
				mypDialog.hide();
				// Pairs with the changeListViewApperence(true, ...) call made in the row click
				// handler.
				changeListViewApperence(false, null);
				position = new Position(SearchResultActivity.this);
				if (!position.checkNetState()) {
					Toast.makeText(SearchResultActivity.this, "网络未连接，请检查您的网络设置！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SearchResultActivity.this, "网络有点不给力哦，请稍候再试", Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_LOAD_FASTDETAIL_FAIL:
				mypDialog.hide();
				changeListViewApperence(false, null);
				position = new Position(SearchResultActivity.this);
				if (!position.checkNetState()) {
					Toast.makeText(SearchResultActivity.this, "网络未连接，请检查您的网络设置！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SearchResultActivity.this, "网络有点不给力哦，请稍候再试", Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_LOAD_SHOPDETAIL_OK:
				mypDialog.hide();
				changeListViewApperence(false, null);
				changeToShopActivity();
				break;
			case RESULT_LOAD_TG_SHOPDETAIL_OK:
				mypDialog.hide();
				changeListViewApperence(false, null);
				changeToGShopActivity();
				break;
			case RESULT_LOAD_FASTDETAIL_OK:
				mypDialog.hide();
				changeListViewApperence(false, null);
				changeToFastActivity();
				break;
			case ALERT_NO_CONNECT:
				mypDialog.hide();
				new AlertDialog.Builder(SearchResultActivity.this)
						.setTitle("无网络连接")
						.setMessage("请检查wifi，移动网络是否打开。")
						.setPositiveButton("确定", null).show();
				break;
			// Sent from Task.onPreExecute, so the dialog shows before any background work starts.
			// The dialog's first message, set in initListView, is replaced here.
			case ALERT_LOADING:
				mypDialog.setMessage("数据载入中...");
				mypDialog.show();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Key listener for the progress dialog, which is not cancelable. It consumes every key by
	 * returning true. On Back it hides the dialog and cancels a Task that is still running, so
	 * AsyncTask skips onPostExecute and no result message is sent. A null task throws into the
	 * catch.
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				try {
					mypDialog.hide();
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
						changeListViewApperence(false, preView);
					}
				} catch (Exception e) {
				}

			}
			return true;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the list, area, category and offer controls before the first load.
		// getShopBriefList needs tv from initListView, and the request reads the filters that
		// initType copies into setInfoTemp. An int extra "kw" equal to 1 marks a keyword entry:
		// the filter bar is hidden and the title shows the keyword from "kws". An exception
		// anywhere in the try block skips the remaining steps, including the first load.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.other);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("搜索");
		Button back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		app = (ContextApplication) getApplication();
		ll=(LinearLayout)findViewById(R.id.dd);
		ss=(LinearLayout)findViewById(R.id.other_a);
		cityList = new CityList();
		bizAreaList = new BizAreaList();
		typeList = new TypeList();
		sortList = new SortList();
		try {
			position = new Position(SearchResultActivity.this);
			initListView();
			initSpinner();
			initType();
			setYuouHuiType();
			int a=getIntent().getIntExtra("kw", 0);
		    kw=getIntent().getStringExtra("kws");
			// A missing "kws" extra becomes empty, which getAllShopsInfo treats as a filter
			// search. Because kw is static, this also overwrites any keyword left by an earlier
			// instance.
			if(kw==null)kw="";
			if(a==1){
				((LinearLayout)findViewById(R.id.other_a)).setVisibility(View.GONE);
				title.setText(kw);
			}
			getShopBriefList();
			
		} catch (Exception e) {
		}

	}
		@Override
	protected void onResume() {
		// Rebuilds the offer spinner from app.setInfo on every resume after the first. isResum is
		// true only while setYuouHuiType runs, and the offer listener does nothing while it is
		// set.
		super.onResume();
		try {
			app.delete.setVisibility(View.INVISIBLE);
			if (!isFirst) {
				isResum = true;
				setYuouHuiType();
			} else {
				isFirst = false;
			}
			isResum = false;
		} catch (Exception e) {
		}

	}
	@Override
	protected void onDestroy() {
		// dismiss rather than hide, so the dialog window is released together with the activity.
		if (mypDialog != null) {
			mypDialog.dismiss();
		}
		super.onDestroy();
	}
		LinearLayout ll,ss;
	/**
	 * Wires the list, the empty-state text and the progress dialog that every Task run reuses. It
	 * then highlights the bottom tab matching app.prePage: values 1 to 4 select one tab, and 0 or
	 * any other value selects none. All five tab buttons are routed to onClick.
	 */
	public void initListView() {

		shopListView = (ListView) findViewById(R.id.other_list);
		shopListView.setItemsCanFocus(true);
		shopListView.setHeaderDividersEnabled(true);
		shopListView.setOnScrollListener(this);
		shopListView.setOnItemClickListener(fileViewClickListener);
		tv = (TextView) findViewById(R.id.other_no);
		tv.setVisibility(View.INVISIBLE);
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在定位...");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		DialogOnKeyListener dialogOnKeyListener = new DialogOnKeyListener();
		mypDialog.setOnKeyListener(dialogOnKeyListener);
		
		
		tabAround = (ImageButton) findViewById(R.id.shop_around);
		tabMycoupon = (ImageButton) findViewById(R.id.shop_mycoupon);
		tabCard = (ImageButton) findViewById(R.id.shop_card);
		tabOther = (ImageButton) findViewById(R.id.shop_other);
		tabSet = (ImageButton) findViewById(R.id.shop_set);
		
		try {
			switch (app.prePage) {

			case 0:

				break;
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
			}
		} catch (Exception e) {
		}
		

		tabAround.setOnClickListener(this);
		tabMycoupon.setOnClickListener(this);
		tabCard.setOnClickListener(this);
		tabOther.setOnClickListener(this);
		tabSet.setOnClickListener(this);

	}

	/**
	 * Buttons tvs, tvt1 and tvt2 open the area, category and offer spinners through onClick.
	 * initCityArea must run after they are bound because it writes the area name into tvBizArea.
	 */
	public void initSpinner() {
		tvBizArea = (Button) findViewById(R.id.tvs);
		tvType = (Button) findViewById(R.id.tvt1);
		tvYouhui = (Button) findViewById(R.id.tvt2);
		tvBizArea.setOnClickListener(this);
		tvType.setOnClickListener(this);
		tvYouhui.setOnClickListener(this);

		try {
			initCityArea();
			
			preSetInfo.setBank_ids(app.setInfo.getBank_ids());
			
		} catch (Exception e) {
		}

	}

	/**
	 * Starts from the city and area held statically on ContextApplication and falls back to the
	 * fixed ids 1101 and 110101 when no city is set. The ids become spinner positions by linear
	 * search, and the area list for the chosen city is loaded before its name is shown. Any
	 * exception restarts from the fallback ids with position 0.
	 */
	public void initCityArea() {
		try {
			getCitys();
			cityId = ContextApplication.s_cityId;
			areaId = ContextApplication.areaId;
			if(cityId==0){
				cityId=1101;
				areaId=110101;
			}
			preCityId = cityId;
			preAreaId = areaId;
			cityIndex = getCityIndex(cityId);
			getArea(cityId);
			areaIndex = getAreaIndex(areaId);
			tvBizArea.setText(area.get(areaIndex));
		} catch (Exception e) {
			
			cityId=1101;
			areaId=110101;
			preCityId = 1101;
			preAreaId = 110101;
			cityIndex = 0;
			getArea(1101);
			// An empty area list makes this get throw. The exception leaves initCityArea before
			// the spinners are built, and initSpinner's catch absorbs it.
			tvBizArea.setText(area.get(0));
			areaIndex = 0;
		}
		initCitySpinner();
		initAreaSpinner();

	}

	/**
	 * Linear search returning the position of cityid in cityID. With no match it returns the last
	 * position, and with an empty array it returns 1. Example: for cityID {1101, 3101}, both 3101
	 * and an unknown id return 1. getAreaIndex and getType1Index follow the same rule.
	 */
	public int getCityIndex(int cityid) {
		int index = 1;
		for (int i = 0; i < cityID.length; i++) {
			index = i;
			if (cityID[i] == cityid) {
				break;
			}
		}
		return index;
	}

	/**
	 * Searches the areaID array that getArea filled for the current city. Position 0 holds id 0,
	 * so id 0 maps to the all-areas entry.
	 */
	public int getAreaIndex(int areaid) {
		int index = 1;
		for (int i = 0; i < areaID.length; i++) {
			index = i;
			if (areaID[i] == areaid) {
				break;
			}
		}
		return index;
	}

	/**
	 * Searches type1ID. A null array throws NullPointerException, which initType's catch handles.
	 */
	public int getType1Index(int type1id) {
		int index = 1;
		for (int i = 0; i < type1ID.length; i++) {
			index = i;
			if (type1ID[i] == type1id) {
				break;
			}
		}
		return index;
	}

	/**
	 * Loads the category names and ids, maps the saved app.setInfo type1 to a spinner position and
	 * shows its name on tvType. A type1 that is not a number selects position 0 and writes
	 * "100000" back. Any other failure writes "0" and shows the all-categories label. The method
	 * then copies app.setInfo into preSetInfo and setInfoTemp and builds the category spinner.
	 */
	public void initType() {
		String s1 = "全部分类";
		try {
			getType1();
			try {
				type1Index = getType1Index(Integer.parseInt(app.setInfo.getType1()));

			} catch (Exception e) {
				type1Index = 0;
				app.setInfo.setType1("100000");
			}
			s1 = type1.get(type1Index);

		} catch (Exception e) {
			tvType.setText("全部分类");
			app.setInfo.setType1("0");
		}
		tvType.setText(s1);

		setInitType();
		initTypeSpinner();

	}

	/**
	 * Fills the category spinner from type1 and preselects type1Index without animation. A choice
	 * maps the position to type1ID, stores it as the type1 filter in setInfoTemp, updates the
	 * button text and reloads through search().
	 */
	public void initTypeSpinner() {
		typeSpinner = (Spinner) findViewById(R.id.spinner);
		String[] list = new String[type1.size()];
		for (int i = 0; i < type1.size(); i++) {
			list[i] = type1.get(i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		typeSpinner.setPrompt(" 请选择分类  ");
		typeSpinner.setClickable(false);
		typeSpinner.setSelection(type1Index, false);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					type1Index = position;
					type1Id = type1ID[position];
					setInfoTemp.setType1(type1Id+"");
					tvType.setText(type1.get(position));
					search();

				} catch (Exception e) {
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	/**
	 * Copies four fields of app.setInfo into both preSetInfo and setInfoTemp. Sort is not copied,
	 * so setInfoTemp keeps whatever sort it held before.
	 */
	public void setInitType() {
		try {
			preSetInfo.setType1(app.setInfo.getType1());
			preSetInfo.setType2(app.setInfo.getType2());
			preSetInfo.setRadius(app.setInfo.getRadius());
			preSetInfo.setBank_ids(app.setInfo.getBank_ids());
			setInfoTemp.setType1(app.setInfo.getType1());
			setInfoTemp.setType2(app.setInfo.getType2());
			setInfoTemp.setRadius(app.setInfo.getRadius());
			setInfoTemp.setBank_ids(app.setInfo.getBank_ids());
			
			
			
		} catch (Exception e) {
		}
	}

	

	/**
	 * Copies the five filter fields, sort included, from app.setInfo into the private setInfo.
	 */
	public void equipType() {
		try {
			// 分类
			setInfo.setType1(app.setInfo.getType1());
			// 特惠
			setInfo.setType2(app.setInfo.getType2());
			// 范围
			setInfo.setRadius(app.setInfo.getRadius());
			setInfo.setSort(app.setInfo.getSort());
			
			setInfo.setBank_ids(app.setInfo.getBank_ids());
		} catch (Exception e) {
		}

	}

	/** 数据库操作****************************************************************************************************************** */
	public void  getShopBriefList(){
	// Each call creates a new Task because an AsyncTask can run only once. Replacing the task
	// field means the Back-key cancel reaches only the newest task.
	tv.setVisibility(View.INVISIBLE);	
	task = new Task();
	task.execute(TASK_LOAD_SHOPLIST);
}
	/**
	 * Reads every city row into cityList and rebuilds cityID, so cityName[i] and cityID[i]
	 * describe the same row. The cursor and helper are closed before the arrays are built.
	 */
	public String[] getCityInfo() {
		CityDB dh = new CityDB(SearchResultActivity.this, "Taltato", 1);
		dh.openRead();
		Cursor cursor = dh.fetchAllRecords();
		cityList = cityList.getCityListFromCursor(cursor);
		cursor.close();
		dh.close();

		String[] cityName = new String[cityList.getCount()];
		cityID = new int[cityList.getCount()];
		for (int i = 0; i < cityList.getCount(); i++) {
			cityName[i] = cityList.getItem(i).getName();
			cityID[i] = cityList.getItem(i).getId();
		}
		return cityName;
	}

	/**
	 * Returns category names only; unlike getType1, it leaves type1ID unchanged.
	 */
	public String[] getTypeInfo() {
		Type1DB dh = new Type1DB(SearchResultActivity.this, "Taltato", 1);
		dh.openRead();
		Cursor cursor = dh.fetchAllRecords();
		typeList = typeList.getTypeListFromCursor(cursor);
		cursor.close();
		dh.close();

		String[] typeName = new String[typeList.getCount()];
		for (int i = 0; i < typeList.getCount(); i++) {
			typeName[i] = typeList.getItem(i).getName();

		}
		return typeName;
	}

	/**
	 * Fills type1 and type1ID index-aligned from the category table. The helper opens for writing
	 * because a missing table is created here; in that case type1 stays empty and type1ID keeps
	 * its earlier value. Any exception returns the names collected so far.
	 */
	private List<String> getType1() {
		type1 = new ArrayList<String>();
		try {
			Type1DB dh = new Type1DB(SearchResultActivity.this, "Taltato", 1);
			dh.openWrite();

			if (dh.isTableExits(Type1DB.TABLE_TYPE1)) {
				Cursor cursor = dh.fetchAllRecords();
				TypeList typeList = new TypeList();
				typeList = typeList.getTypeListFromCursor(cursor);
				cursor.close();

				type1ID = new int[typeList.getCount()];
				if (typeList != null && typeList.getCount() > 0) {
					for (int i = 0; i < typeList.getCount();i++) {
						type1.add(typeList.getItem(i).getName());
						type1ID[i] = typeList.getItem(i).getId();
					}
				}
			} else {
				dh.createTable();
			}
			dh.close();
		} catch (Exception e) {
		}
		return type1;
	}

	private void openTypePopupwin() {
		typeSpinner.performClick();
	}

	/**
	 * Keeps a single row of request settings: it ensures the table exists, deletes every row, then
	 * inserts app.setInfo.
	 */
	public void saveSetInfo() {
		try {
			RequestDB dh = new RequestDB(SearchResultActivity.this, "Taltato", 1);
			dh.openWrite();
			if (!dh.isTableExits(RequestDB.TABLE_REQUEST)) {
				dh.createTable();
			}
			dh.close();
			dh.openRead();
			dh.deleteAllRecords();
			dh.insertItem(app.setInfo);
			dh.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Fills citys and cityID index-aligned from the city table. A missing table leaves citys empty
	 * and cityID unchanged, and exceptions are swallowed.
	 */
	private List<String> getCitys() {
		citys = new ArrayList<String>();
		try {
			CityDB dh = new CityDB(SearchResultActivity.this, "Taltato", 1);
			dh.openRead();
			if (dh.isTableExits(CityDB.TABLE_CITY)) {
				Cursor cursor = dh.fetchAllRecords();
				CityList cityList = new CityList();
				cityList = cityList.getCityListFromCursor(cursor);
				cursor.close();

				cityID = new int[cityList.getCount()];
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
	 * Position 0 of both area and areaID is always the all-areas entry with id 0. Database row 0
	 * is the city's own 全部商圈 row, so rows from index 1 fill the remaining positions and names
	 * and ids stay index-aligned. With zero rows the write to areaID[0] throws, and the catch
	 * leaves only the all-areas name. If the table is missing, area stays empty.
	 */
	private List<String> getArea(int id) {
		area = new ArrayList<String>();
		try {
			BizAreaDB dh = new BizAreaDB(SearchResultActivity.this, "Taltato", 1);
			dh.openRead();
			if (dh.isTableExits(BizAreaDB.TABLE_BIZ)) {
				Cursor cursor = dh.fetchRecord(id);
				BizAreaList bizAreaList = new BizAreaList();
				bizAreaList = bizAreaList.getBizFromCursor(cursor);
				cursor.close();

				areaID = new int[bizAreaList.getCount()];
				area.add("全部商圈");
				areaID[0] = 0;
				if (bizAreaList != null && bizAreaList.getCount() > 0) {
					for (int i = 1; i < bizAreaList.getCount(); i++) {
						area.add(bizAreaList.getItem(i).getName());
						areaID[i] = bizAreaList.getItem(i).getId();
					}
				}

			}
			dh.close();
		} catch (Exception e) {
		}

		return area;
	}

	/**
	 * Builds the city spinner from citys with position 0 selected. Choosing a city reloads that
	 * city's areas and resets the area spinner's items.
	 */
	public void initCitySpinner() {
		citySpinner = (Spinner) findViewById(R.id.citys);
		String[] list = new String[citys.size()];
		for (int i = 0; i < citys.size(); i++) {
			list[i] = citys.get(i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(adapter);
		citySpinner.setPrompt(" 请选择城市  ");
		citySpinner.setClickable(false);

		citySpinner.setSelection(0, false);
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					cityIndex = position;
					cityId = cityID[cityIndex];
					getArea(cityID[cityIndex]);
					// Takes position 1, the first area row after the all-areas entry, for the id
					// and the label. If the city has only one database row, areaID has length 1
					// and this read throws; the catch then ends the selection.
					areaId = areaID[1];
					tvBizArea.setText(area.get(1));
					areaIndex = 0;
					// With isRef false, the search() call below only sets isRef back to true, so
					// this selection sends no request itself. The next search() call, such as one
					// from the area listener that resetAreaAdapter installs, does the load.
					isRef=false;
					resetAreaAdapter();
					
					search();

				} catch (Exception e) {
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	/**
	 * Replaces the area spinner's items with the current area list after a city change and selects
	 * position 0 without animation. Unlike the listener in initAreaSpinner, this one does not
	 * write ContextApplication.areaId, so an area chosen after a city change is not kept in the
	 * shared static.
	 */
	public void resetAreaAdapter() {
		String[] list = new String[area.size()];
		for (int i = 0; i < area.size(); i++) {
			list[i] = area.get(i);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		areaSpinner.setAdapter(adapter);

		areaSpinner.setSelection(0, false);
		areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					areaIndex = position;
					areaId = areaID[areaIndex];
					tvBizArea.setText(area.get(areaIndex));
					search();
				} catch (Exception e) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				search();
			}

		});
	}



	/** 城市区域变化操作选择*************************************************************************************************************** */
	public void initAreaSpinner() {
		// Builds the area spinner from area and preselects the areaIndex found by initCityArea. A
		// choice stores the area id both here and in the static ContextApplication.areaId that
		// initCityArea reads next time. onNothingSelected also reloads.
		areaSpinner = (Spinner) findViewById(R.id.areas);
		String[] list = new String[area.size()];
		for (int i = 0; i < area.size(); i++) {
			list[i] = area.get(i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		areaSpinner.setAdapter(adapter);
		areaSpinner.setPrompt(" 请选择商圈  ");
		areaSpinner.setClickable(false);

		areaSpinner.setSelection(areaIndex, false);
		areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					areaIndex = position;
					areaId = areaID[areaIndex];
					ContextApplication.areaId=areaId;
					tvBizArea.setText(area.get(areaIndex));
					search();
				} catch (Exception e) {
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				search();
			}

		});
	}

	/** 城市区域变化操作选择*************************************************************************************************************** */
	private void openCityPopupwin() {
		try {
			
			citySpinner.performClick();
		} catch (Exception e) {
		}

	}

	private void openAreaPopupwin() {
		try {
			areaSpinner.performClick();
		} catch (Exception e) {
		}
	}

	public void changeListViewApperence(boolean change, View view) {

	}

	/** 优惠类型切换*************************************************************************************************************** */
	public void setYuouHuiType() {
		youhui.clear();
		youhui.add("优惠券");
		youhui.add("信用卡");
		youhui.add("团购");
		
		try {
			switch (Integer.parseInt(app.setInfo.getType2())) {
			case 10:
				youhuiIndex = 0;

				break;
			case 4:
				youhuiIndex = 1;
				break;
			case 3:
				youhuiIndex = 2;

				break;

			}
			tvYouhui.setText(youhui.get(youhuiIndex));
		} catch (Exception e) {
			tvYouhui.setText("优惠券");
			app.setInfo.setType2("10");
		}
		initYouhuiSpinner();
	}

	/**
	 * Fills the offer spinner and preselects youhuiIndex. A choice maps the position back to a
	 * code (0 to 10, 1 to 4, 2 to 3), stores the code in the type field and as the type2 filter in
	 * setInfoTemp, and reloads.
	 */
	public void initYouhuiSpinner() {
		youhuiSpinner = (Spinner) findViewById(R.id.youhuis);
		String[] list = new String[youhui.size()];
		for (int i = 0; i < youhui.size(); i++) {
			list[i] = youhui.get(i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		youhuiSpinner.setAdapter(adapter);
		youhuiSpinner.setPrompt(" 请选择优惠类型  ");
		youhuiSpinner.setClickable(false);

		youhuiSpinner.setSelection(youhuiIndex, false);
		youhuiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// While isResum is set by onResume, the listener stores nothing and does not
				// reload.
				if (!isResum) {
					try {
						youhuiIndex = position;
						switch (youhuiIndex) {
						case 0:
							type = 10;
							break;
						case 1:
							type = 4;
							break;
						case 2:
							type = 3;
							break;
						}
						setInfoTemp.setType2(type+"");
						tvYouhui.setText(youhui.get(youhuiIndex));
						search();
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	private void openYouHuiTypePopupwin() {
		try {
			
			youhuiSpinner.performClick();
		} catch (Exception e) {
		}

	}

	/**
	 * doInBackground runs one loader chosen by the key in params[0] and returns its result string;
	 * an unknown key returns "". onPreExecute shows the loading dialog through the handler, and
	 * onPostExecute maps each known result string to a handler message. Shop and group-buy detail
	 * failures both map to RESULT_LOAD_SHOPDETAIL_FAIL. A string outside the list, such as "",
	 * sends no message, so the dialog stays shown.
	 */
	private class Task extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String retval = "";
			if (params[0].equals(TASK_LOAD_SHOPLIST)) {
				retval = getAllShopsInfo();
			} else if (params[0].equals(TASK_LOAD_SHOPDETAIL)) {
				retval = getShopDetailInfo();
			} else if (params[0].equals(TASK_LOAD_TG_SHOPDETAIL)) {
				retval = getTGShopDetailInfo();
			} else if (params[0].equals(TASK_LOAD_FASTDETAIL)) {
				retval = getFastDetailInfo();
			}else if (params[0].equals(TASK_COUPON_DEDTAIL)) {
				retval = doGetCoupon();
			}
			return retval;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("allshop_fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_FAIL;
				handler.sendMessage(msg);
			} else if (result.equals("allshop_success")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_OK;
				handler.sendMessage(msg);
			} else if (result.equals("allshop_0")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_NO;
				handler.sendMessage(msg);
			} else if (result.equals("shopdetail_fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPDETAIL_FAIL;
				handler.sendMessage(msg);
			} else if (result.equals("shopdetail_success")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPDETAIL_OK;
				handler.sendMessage(msg);
			} else if (result.equals("shoptgdetail_fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPDETAIL_FAIL;
				handler.sendMessage(msg);
			} else if (result.equals("shoptgdetail_success")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_TG_SHOPDETAIL_OK;
				handler.sendMessage(msg);
			} else if (result.equals("fastdetail_success")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_FASTDETAIL_OK;
				handler.sendMessage(msg);
			} else if (result.equals("fastdetail_fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_FASTDETAIL_FAIL;
				handler.sendMessage(msg);
			}else if (result.equals("coupon_ok")) {
				Message msg = Message.obtain();
				msg.what = RESULT_COUPON_OK;
				handler.sendMessage(msg);
			}else if (result.equals("coupon_fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_COUPON_FAIL;
				handler.sendMessage(msg);
			} 
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Message msg = Message.obtain();
			msg.what = ALERT_LOADING;
			handler.sendMessage(msg);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * When isNeedAction is set, this clears the flag and reports every type 20 row among the first
	 * adv_count rows of the latest list through Commen.adv_action with mode 0. The row click
	 * handler reports with mode 1 instead.
	 */
	public void adv_action(){
		try {
			if(isNeedAction){
				isNeedAction=false;
				for(int i=0;i<adv_count;i++){
					if(shopBriefList.getItem(i).getShopType()==20){
						WidgetCoupon wg=new WidgetCoupon();	
						wg.setId(shopBriefList.getItem(i).getSid());
						wg.setAdv_id(shopBriefList.getItem(i).getId());
						wg.setType(20);
						wg.setMid(shopBriefList.getItem(i).getMerchantID());
						Commen.adv_action( SearchResultActivity.this,wg, 0);
					}
				}
			
			}
		} catch (Exception e) {
		}
		
	
	}

	/**
	 * Latest list from the server. It is replaced on each successful parse and read by adv_action
	 * on the main thread.
	 */
	private ShopBriefList shopBriefList;
	/** 与服务器数据交互********************************************************************************************************************* */
	public String getAllShopsInfo() {
		String result = "allshop_fail";
		isZero = true;
		isRequestAll = false;
		httpConnect = HttpConnectApi.getInstance();
		// Bank ids are reread from the saved selection before each request and override the value
		// setInitType copied.
		setInfoTemp.setBank_ids(DabaseOperateUtils.getSelectedBank(this));
			try {
				HttpResponse response;
				if(kw.equals("")){
				response = httpConnect.getAllStoresInfoOther(
						SearchResultActivity.this,
						kw,
						cityId + "",
						areaId + "",
						setInfoTemp.getType1(),
						setInfoTemp.getType2(),
						setInfoTemp.getBank_ids(),
						setInfoTemp.getSort());
				}else{
					// keyword search ignores the area and filter settings
					response = httpConnect.getAllStoresInfoOther(
							SearchResultActivity.this,
							kw,
							cityId + "",
							"",
							"",
							"",
							"",
							"0");
				kw="";
				}
				
				if (response.getStatusLine().getStatusCode() == 200) {
					JsonParser jsonParser = JsonParser.getInstance();
					RequestOtherData requestOtherData = jsonParser
							.getAllStoresInfoOther(response);
					if (requestOtherData.getState().equals("1")) {
						
						shopBriefList = requestOtherData.getShoplist();
						contentList =new ArrayList<ListContent>();
						if (shopBriefList != null) {
							for (int i = 0; i < shopBriefList.getCount(); i++) {
								ListContent listContent=new ListContent();
								listContent.setShopType(shopBriefList.getItem(i).getShopType());
								listContent.setId(shopBriefList.getItem(i).getId()+"");
								
								// Image folder by shop type: type 3 uses the group-buy folder, and
								// type 4 rows are bank rows with a bank id and no image URL. Types
								// 1, 2 and every other type use the shop folder.
								if(shopBriefList.getItem(i).getShopType()==1||shopBriefList.getItem(i).getShopType()==2){
									listContent.setIsBank(0);
									listContent.setImageUrl("http://img1.coupon-images.example/upload/image/shop/mobile/" +shopBriefList.getItem(i).getImageUrl());
								}else{
							
								if (shopBriefList.getItem(i).getShopType() == 4) {
									listContent.setIsBank(1);
									listContent.setBanID(shopBriefList.getItem(i).getBankId());
								}else if(shopBriefList.getItem(i).getShopType()==3){
									listContent.setImageUrl("http://img1.coupon-images.example/upload/image/groupon/mobile/"
											+ shopBriefList.getItem(i).getImageUrl());
								}
								else {
									listContent.setIsBank(0);
									listContent.setImageUrl("http://img1.coupon-images.example/upload/image/shop/mobile/" +shopBriefList.getItem(i).getImageUrl());
									}
								
								}
								listContent.setMerchantId(shopBriefList.getItem(i).getMerchantID());
								listContent.setTile(
										 shopBriefList.getItem(i).getName());
								listContent.setDes(shopBriefList.getItem(i).getLastCoupon());
								listContent.setDistance(shopBriefList.getItem(i).getDistance());
								listContent.setPrice(shopBriefList.getItem(i).getPrice()+"");
								listContent.setSid(shopBriefList.getItem(i).getSid());
								listContent.setMerchantId(shopBriefList.getItem(i).getMerchantID());
								contentList.add(listContent);
							}
						}
						// type stays 0 until an offer is picked in the offer spinner. So the
						// adapter's last flag is false for loads before that choice and true after
						// it.
						if(type==0)
							listAdapter = new shoplistAdapter(this,
									contentList, shopListView, 4,false);
						else
							listAdapter = new shoplistAdapter(this,
									contentList, shopListView, 4,true);
							
						if (shopBriefList.getCount() > 0
								&& listAdapter != null) {
							result = "allshop_success";
							app.otherLoadedFlag=null;
							// A fresh flag array per successful load, with one slot per row. The
							// row click handler checks it before reusing a loaded image.
							app.otherLoadedFlag=new int[contentList.size()];
							isZero = false;
							if (setInfoTemp.getType2().equals("0")) {
								isRequestAll = true;
							}
						} else if (contentList.size() == 0
								&& listAdapter != null) {
							result = "allshop_0";
							isZero = true;
						}
						

					}

				} else {
					result = "allshop_fail";
				}
			} catch (Exception e) {
				isZero = true;
				result = "allshop_fail";
			}
		
		return result;
	}

	/**
	 * Loads detail for shopID with the client code and version and parses it with the row's
	 * distance and image URL. On state "1" it publishes the result in the static
	 * ContextApplication.shopDetail, and bank rows also get the bank id. Anything else returns
	 * "shopdetail_fail", including a shopID that is not numeric.
	 */
	public String getShopDetailInfo() {
		String result = "shopdetail_fail";
		httpConnect = HttpConnectApi.getInstance();
		ShopDetail shopDetail = new ShopDetail();
		try {
			HttpResponse response = httpConnect.getShopDetail(
					SearchResultActivity.this, shopID, app.updataInfo
							.getClientCode(), app.updataInfo.getClientVersion());
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				shopDetail = jsonParser.getshopdetail(response, Integer
						.parseInt(shopID), distance,imageUrl);
				if (shopDetail.getState().equals("1")) {
					ContextApplication.shopDetail = shopDetail;
					if(isBank){
					ContextApplication.shopDetail.setBank_id(bankid);}
					ContextApplication.shopDetail.setImage_url(imageUrl);
					result = "shopdetail_success";

				}
			}
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * Same flow for group-buy detail, but the parsed detail is written to
	 * ContextApplication.shopDetail before its state is checked. A response with another state
	 * therefore still replaces the shared value.
	 */
	public String getTGShopDetailInfo() {
		String result = "shoptgdetail_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect.getShopDetail_Groupon(
					SearchResultActivity.this, shopID, app.updataInfo
							.getClientCode(), app.updataInfo.getClientVersion());
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				ContextApplication.shopDetail = jsonParser
						.getshopdetail_Groupon(response, Integer
								.parseInt(shopID));
				if (ContextApplication.shopDetail.getState().equals("1")) {
					ContextApplication.shopDetail.setImage_url(imageUrl);
					result = "shoptgdetail_success";
				}
			} else {
				httpConnect = null;
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Fetches coupon detail for ids in the shared static city and publishes the first coupon in
	 * ContextApplication.coupon. For an ad row (isAdv), the coupon gets type 7, fromWidget false
	 * and the tapped row's merchant id, and isAdv is cleared so the next coupon load is not
	 * treated as an ad.
	 */
	public String doGetCoupon(){
		String result="coupon_fail";
		HttpConnectApi httpConnect=HttpConnectApi.getInstance();
		
		try {
			// The request uses the shared ContextApplication.s_cityId, not the cityId chosen on
			// this screen.
			HttpResponse response=httpConnect.getCouponDetail(ids, ContextApplication.s_cityId);
			if(response.getStatusLine().getStatusCode()==200){
				JsonParser jsonParser=JsonParser.getInstance();
				ShopDetail shopDetail=jsonParser.getCouponDetail(response);
				if(shopDetail!=null&&shopDetail.getState().equals("1")){
					result = "coupon_ok";
					ContextApplication.coupon=shopDetail.getCouponList().getItem(0);
					if(isAdv){
						isAdv=false;
						ContextApplication.coupon.setTy(7);
						ContextApplication.coupon.setFromWidget(false);
						ContextApplication.coupon.setMid(mid);
					}
				}
			}

		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * Loads merchant detail by mid and the current cityId and parses it with shopID and imageUrl.
	 * Like the group-buy loader, it writes the shared detail before checking its state.
	 */
	public String getFastDetailInfo() {
		String result = "fastdetail_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect.getMerchantDetail(mid,cityId);
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				ContextApplication.shopDetail = jsonParser
						.getMerchantDetail(response, Integer
								.parseInt(shopID),imageUrl);
				if (ContextApplication.shopDetail.getState().equals("1")) {
					ContextApplication.shopDetail.setImage_url(imageUrl);
					result = "fastdetail_success";
				}
			} else {
				httpConnect = null;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Opens the bank shop screen for bank rows and the normal shop screen otherwise. Both start
	 * with request code 1, so onActivityResult receives their "exit" results.
	 */
	public void changeToShopActivity() {
		if(isBank){
			Intent intent = new Intent();
			intent.setClass(this,BankShopActivity.class);
			startActivityForResult(intent, 1);
		}else{
			Intent intent = new Intent();
			intent.setClass(this, ShopActivity.class);
			startActivityForResult(intent, 1);
		}
		
	}
	public void changeToGShopActivity() {
		// Sets the shared shop type to 3 before the shop screen opens for the group-buy detail
		// just loaded.
		ContextApplication.shopType=3;
		Intent intent = new Intent();
		intent.setClass(this, ShopActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onClick(View v) {
		Bundle bd;
		Intent it;
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		case R.id.shop_around:
			try {
				if (app.prePage != 1) {
					MainActivity.tabhost.setCurrentTab(0);
					bd = new Bundle();
					bd.putString("state", "exit");
					it = new Intent();
					it.putExtras(bd);
					setResult(RESULT_OK, it);
					finish();
				}
			} catch (Exception e) {
			}

			break;
		case R.id.shop_mycoupon:

			try {
				if (app.prePage != 2) {
					MainActivity.tabhost.setCurrentTab(1);
					bd = new Bundle();
					bd.putString("state", "exit");
					it = new Intent();
					it.putExtras(bd);
					setResult(RESULT_OK, it);
					finish();
				}
			} catch (Exception e) {
			}
			break;
		case R.id.shop_card:
			try {
			MainActivity.tabhost.setCurrentTab(2);
			bd = new Bundle();
			bd.putString("state", "exit");
			it = new Intent();
			it.putExtras(bd);
			setResult(RESULT_OK, it);
			finish();
		} catch (Exception e) {
		}
			break;
		case R.id.shop_other:
			try {
				
				if (app.prePage != 4) {
					MainActivity.tabhost.setCurrentTab(3);
					bd = new Bundle();
					bd.putString("state", "exit");
					it = new Intent();
					it.putExtras(bd);
					setResult(RESULT_OK, it);
					finish();
				}
			} catch (Exception e) {
			}
			break;
		case R.id.shop_set:
			try {
				MainActivity.tabhost.setCurrentTab(4);
				bd = new Bundle();
				bd.putString("state", "exit");
				it = new Intent();
				it.putExtras(bd);
				setResult(RESULT_OK, it);
				finish();
			} catch (Exception e) {
			}
			break;
		case R.id.tvt2:
			openYouHuiTypePopupwin();
			break;
		case R.id.tvs:
			openAreaPopupwin();
			break;
		case R.id.tvt1:
			openTypePopupwin();
			break;
		case R.id.mycoupon_deleall:
		Intent intent = new Intent();
		intent.setClass(SearchResultActivity.this, SearchActivity.class);
		startActivityForResult(intent, 1);
			break;
		
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Passes an "exit" result from a child up to this activity's caller. A keyword from
			// the keyword screen ("kw") runs a keyword search. A null data intent or a missing
			// state throws and is ignored.
			if(requestCode==1&&resultCode==RESULT_OK){
				if(data.getStringExtra("kw")!=null){
					kw=data.getStringExtra("kw");
					getShopBriefList();
				}
				String a=data.getStringExtra("state");
				if(a.equals("exit")){
					Bundle bd = new Bundle();
					bd.putString("state", "exit");
					Intent it = new Intent();
					it.putExtras(bd);
					setResult(RESULT_OK, it);
					finish();
				}
			}
		} catch (Exception e) {
		}
		
	}
		
	
	int preCityId;
	private int preAreaId;

	/**
	 * Reloads the list unless isRef was cleared. In that case the call only sets isRef back to
	 * true; see the city listener.
	 */
	public void search() {

			if(isRef){
				getShopBriefList();
			}else{
				isRef=true;	
			}
		

	}

	

	/**
	 * Opens the coupon screen for the coupon that doGetCoupon stored in ContextApplication.coupon.
	 */
	public void changeToCouponActivity(){
		Intent intent=new Intent();
		intent.setClass(SearchResultActivity.this,FastCouponActivity.class);
		intent.putExtra("frompage", "shopactivity");
		startActivityForResult(intent, 1);
	}
	/**
	 * With exactly one coupon, it becomes the shared coupon and gets the shop's locations. The pay
	 * screen opens when its price is not 0, and the coupon screen opens otherwise. With any other
	 * count, the same location list is attached to every coupon and the fast-food screen opens.
	 * The location copying is wrapped in a catch, so a missing location list still lets the next
	 * screen open.
	 */
	public void changeToFastActivity() {
		app.prePage = 4;
		if (ContextApplication.shopDetail.getCouponList().getCount() == 1) {
			ContextApplication.coupon = ContextApplication.shopDetail
					.getCouponList().getItem(0);
			try {
				ArrayList<ShopLocation> ls = new ArrayList<ShopLocation>();
				for (int m = 0; m < ContextApplication.shopDetail
							.getShopLocationList().getCount(); m++) {
					ShopLocation shopLocation = ContextApplication.shopDetail
								.getShopLocationList().getItem(m);
						ls.add(shopLocation);
					}
				ContextApplication.coupon.setLocations(ls);
			} catch (Exception e) {
			}
			Intent intent = new Intent();
			if(ContextApplication.coupon.getPrice()!=0){
				intent.setClass(SearchResultActivity.this,PayCouponActivity.class);
			}else{
				intent.setClass(SearchResultActivity.this,FastCouponActivity.class);
			}
			intent.putExtra("frompage", "shopactivity");
			startActivityForResult(intent, 1);
		} else {
			try {
				ArrayList<ShopLocation> ls = new ArrayList<ShopLocation>();
				for (int m = 0; m < ContextApplication.shopDetail
						.getShopLocationList().getCount(); m++) {
					ShopLocation shopLocation = ContextApplication.shopDetail
							.getShopLocationList().getItem(m);
					ls.add(shopLocation);
				}
				for (int q = 0; q < ContextApplication.shopDetail
						.getCouponList().getCount(); q++) {
					ContextApplication.shopDetail.getCouponList().getItem(q)
							.setLocations(ls);
				}
			} catch (Exception e) {
			}
			Intent intent = new Intent();
			intent.setClass(SearchResultActivity.this, FastFoodActivity.class);
			startActivityForResult(intent, 1);
		}
	}
}
