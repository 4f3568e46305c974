/*
 * Runs the splash screen's startup sequence. It makes sure the local SQLite database exists,
 * copying a bundled one on first run, and loads stored settings and sync versions into the shared
 * application object. When a network is up, it activates the client and asks the server which of
 * the app, city, area, bank and category data need refreshing. Background calls run in the inner
 * AsyncTask, whose result strings become Message codes for the main-looper handler, which starts
 * the next step. The guide or main screen opens only once both isActivityOk and isUpdataOK are
 * set; offline, it opens after 1500 ms.
 */
package com.taltato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltato.activity.guide.Guide;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.database.DBHandler;
import com.taltato.database.dataoperate.AccountInfoDB;
import com.taltato.database.dataoperate.ActivityUserDB;
import com.taltato.database.dataoperate.BankCardDB;
import com.taltato.database.dataoperate.BankDB;
import com.taltato.database.dataoperate.BizAreaDB;
import com.taltato.database.dataoperate.CityDB;
import com.taltato.database.dataoperate.CouponChangeOwnerDB;
import com.taltato.database.dataoperate.CouponDB;
import com.taltato.database.dataoperate.CouponIDListDB;
import com.taltato.database.dataoperate.RequestDB;
import com.taltato.database.dataoperate.ShareDB;
import com.taltato.database.dataoperate.ShopListDB;
import com.taltato.database.dataoperate.SortDB;
import com.taltato.database.dataoperate.Type1DB;
import com.taltato.database.dataoperate.UpdataDB;
import com.taltato.database.dataoperate.UploadUnSuccessDB;
import com.taltato.database.dataoperate.UserInfoDB;
import com.taltato.database.dataoperate.TaltaToAccountDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.BankList;
import com.taltato.object.Listobject.BindUserList;
import com.taltato.object.Listobject.BizAreaList;
import com.taltato.object.Listobject.CellList;
import com.taltato.object.Listobject.CityList;
import com.taltato.object.Listobject.TypeList;
import com.taltato.object.baseobject.BankCard;
import com.taltato.object.baseobject.BizArea;
import com.taltato.object.baseobject.City;
import com.taltato.object.baseobject.SetInfo;
import com.taltato.object.baseobject.Sort;
import com.taltato.object.baseobject.Type;
import com.taltato.object.baseobject.UpdataInfo;
import com.taltato.object.requestobject.CouponIDData;
import com.taltato.object.requestobject.RequestActivityData;
import com.taltato.object.requestobject.RequestBankData;
import com.taltato.object.requestobject.RequestCityAreaData;
import com.taltato.object.requestobject.RequestCityData;
import com.taltato.object.requestobject.RequestTypeData;
import com.taltato.object.requestobject.RequestUpdateData;
import com.taltato.object.requestobject.ResquestBizAreaData;
import com.taltato.position.Position;
import com.taltato.service.PushService;
import com.taltato.utils.DataStore;
import com.taltato.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

import org.apache.http.HttpResponse;

public class StartActivity extends Activity {
    /**
     * Holds the running instance; splashhandler reads the launching intent through it, and
     * doGetCityArea passes it to DataStore and Utility.
     */
    public static StartActivity context;
    private ContextApplication app;
    private Position position;
    private HttpConnectApi httpConnect;

    public static final String MESSAGE_KEY_ONE = "msg";
    /**
     * MODE and SP_NAME select the private shared-preferences file that getPhone reads and writes.
     */
    public static final int MODE = Context.MODE_PRIVATE;
    public static final String SP_NAME = "taltato";

    public static String current_version = "2.5";
    /**
     * channel_id, protocol_version and ck keep these defaults unless getVersionInfo manages to
     * read the versioninfo table; channel_id also goes into the activation request and the
     * download address.
     */
    public static String channel_id = "0";
    public static String protocol_version = "1";
    public static String protocol_version_2 = "2";
    public static String ck = "0";

    /**
     * Compared in onCreate with the client version stored in the update table; a mismatch rebuilds
     * the database and reactivates with event "1". doActivity also stores this value as the client
     * version after a successful activation.
     */
    public String version = "101";
    /**
     * DO_ codes ask the handler to start a task, and RESULT_ codes report a finished task; every
     * value must stay distinct from ALERT_LOADING (0) and ALERT_INIT (27), because all of them
     * share one switch in the handler.
     */
    private static final int DO_ACTIVITY = 1;
    private static final int DO_CHECK_UPDATA = 4;

    private static final int RESULT_ACTIVITY_FAIL = 2;
    private static final int RESULT_ACTIVITY_SUCCESS = 3;

    private static final int RESULT_CHECK_UPDATA_FAIL = 5;
    private static final int RESULT_CHECK_UPDATA_SUCCESS = 6;

    private static final int RESULT_CITY_FAIL = 7;
    private static final int RESULT_CITY_SUCCESS = 8;
    private static final int RESULT_AREA_FAIL = 9;
    private static final int RESULT_AREA_SUCCESS = 10;
    private static final int RESULT_TYPE_FAIL = 11;
    private static final int RESULT_TYPE_SUCCESS = 12;
    private static final int RESULT_BANK_FAIL = 13;
    private static final int RESULT_BANK_SUCCESS = 14;
    private static final int RESULT_UPDATA_CLIENT_FAIL = 15;
    private static final int RESULT_UPDATA_CLIENT_SUCCESS = 16;

    /**
     * doInBackground dispatches on these names. Results of TASK_GET_CITY and TASK_LIVENESS match
     * no branch in onPostExecute, so those tasks post no message.
     */
    private static final String TASK_CHECK_UPDATA = "checkupdata";
    private static final String TASK_GET_CITY = "cityarea";
    private static final String TASK_LIVENESS = "liveness";
    private static final String TASK_ACTIVITY = "activity";
    private static final String TASK_UDATA_TYPE = "updatatype";
    private static final String TASK_UPDATA_CARD = "updatacard";
    private static final String TASK_UPDATA_CITY = "updatacity";
    private static final String TASK_UPDATA_AREA = "updataarea";
    private static final String TASK_UPDATA_CLIENT = "updataclient";

    /**
     * Step at which doAllUpdata resumes: 0 app download, 1 city, 2 area, 3 bank, 4 category, 5
     * done; the handler advances it after each list result.
     */
    public int updataIndex;
    /**
     * Created only when the user accepts the app download; onProgressUpdate and both
     * client-download results use it.
     */
    public ProgressDialog pBar;
    RequestActivityData requestActivityData = new RequestActivityData();

    private static final String DATABASE_NAME = "Taltato";
    /**
     * isDataBaseExist checks this directory plus DATABASE_NAME, and copyDataBase writes there;
     * onCreate deletes the same file by its literal path.
     */
    private static final String DB_PATH = "/data/data/com.taltato.activity/databases/";
    public int preDo = 0;//0：未更新，1：城市列表，2：商圈列表，3：银行列表，4：分类列表
    int preTask = 0;//1：激活，2：检查更新，3：更新列表
    /**
     * "0" for a first activation, "1" after a version change; doActivity sends "0" or the stored
     * client code depending on it.
     */
    String event = "0";

    /**
     * Both flags start false and each result path sets one of them; toMainActicity leaves the
     * splash only when both are true.
     */
    private boolean isActivityOk = false;
    private boolean isUpdataOK = false;

    /**
     * Set by checkInit when the database had to be copied, so splashhandler opens Guide instead of
     * MainActivity.
     */
    public boolean isGuide = false;


    private static final int ALERT_LOADING = 0;

    private static final int ALERT_INIT = 27;

    private ProgressDialog mypDialog;

    LinearLayout ddd;

    /**
     * The startup order matters: the database file, tables and stored versions must be in place
     * before the network branch reads app.updataInfo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start);

        context = this;

        // Must run before getVersionInfo, because the versioninfo table only exists once the
        // bundled database has been copied in.
        checkInit();
        getVersionInfo();

        startService();

        app = (ContextApplication) this.getApplication();
        position = new Position(this);
        ddd = (LinearLayout) findViewById(R.id.aaa);

        // Fills app.isNetOn, which decides below whether any server call is made at all.
        checkNetWork();

        createTable();

        // Loads app.updataInfo, whose client code and version choose the activation path.
        // initDialog must also run before any handler message tries to show mypDialog.
        getUpdataInfo();
        initDialog();
        getSetInfo();
        getPhone();

        // Both tasks start whether or not a network is present, and their outcomes are not routed
        // to the handler.
        new task().execute(TASK_GET_CITY);

        new task().execute(TASK_LIVENESS);

        if (app.isNetOn) {
            if (app.updataInfo != null) {
                // A stored client code of "0_0_0" triggers activation with event "0". doActivity
                // is called directly here, not through activity(), so its result message is never
                // posted and isActivityOk is set right away.
                if (app.updataInfo.getClientCode().equals("0_0_0")) {
                    event = "0";
                    doActivity();
                    isActivityOk = true;
                } else if (!app.updataInfo.getClientCode().equals("0_0_0") && !app.updataInfo.getClientVersion().equals(version)) {
                    event = "1";
                    try {
                        if (isDataBaseExist()) {
                            // Same file as DB_PATH + DATABASE_NAME.
                            File dbFile = new File("/data/data/com.taltato.activity/databases/Taltato");
                            dbFile.delete();
                        }

                        copyDataBase();
                        createTable();

                        insertUpdata();

                    } catch (Exception e) {
                    }

                    doActivity();
                    isActivityOk = true;
                } else {
                    isActivityOk = true;
                }

                // Runs on its own thread and does anything only if createActivityUserTable found a
                // bound user during createTable.
                getMyCouponIDList(this);
            } else {
                isActivityOk = true;
            }
            // The in-memory client version is set to version before the update check, so
            // doCheckUpdata reports this build.
            app.updataInfo.setClientVersion(version);
            // Posts DO_CHECK_UPDATA; the resulting task decides when isUpdataOK is set.
            checkUpdata();
        } else {
            // Offline: no activation or update check runs, and splashhandler is posted directly
            // after 1500 ms without going through toMainActicity's flags.
            Handler x = new Handler();
            x.postDelayed(new splashhandler(), 1500);
        }
    }

    /*
     * 启动推送接受服务
     */
    private void startService() {
        // Starts PushService; any failure is swallowed so startup continues.
        try {
            Intent i = new Intent(this, PushService.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(i);
        } catch (Exception ex) {
        }
    }

    /**
     * 将得到的int类型的IP转换为String类型
     *
     * @param i
     * @return String
     */
    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    /**
     * Dismissing mypDialog here keeps a still-visible dialog from outliving the activity window.
     */
    @Override
    protected void onDestroy() {
        if (mypDialog != null) {
            mypDialog.dismiss();
        }
        super.onDestroy();
    }

    /*
     * 获取本地Mac地址和IP（WiFi未开启时先开启）
     */
    public String getLocalMacAddress(Context context) {
        // Switches WiFi on if it is off, which lasts beyond this call. Returns both values in one
        // two-line string; when there is no connection the IP part is derived from whatever int
        // WifiInfo reports.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String Ip = intToIp(wifiInfo.getIpAddress());
        String Mac = wifiInfo.getMacAddress();
        return "WiFi->Ip:" + Ip + "\nWiFi->Mac:" + Mac;
    }

    /*
     * 获取本地IP地址
     */
    public String getLocalIpAddress() {
        // Scans every interface and returns the first non-loopback address found, which may be
        // IPv4 or IPv6; returns null when there is none or enumeration throws.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /*
     * 检查应用数据库是否存在
     */
    private boolean isDataBaseExist() {
        // Only checks that the file exists, not that it is a valid database.
        File dbFile = new File(DB_PATH + DATABASE_NAME);

        return dbFile.exists();
    }

    /*
     * 复制数据库
     */
    private void copyDataBase() {
        try {
            // mkdir creates only the last directory level, so the parent data directory must
            // already exist.
            File dir = new File(DB_PATH);
            if (!dir.exists()) {
                dir.mkdir();
            }

            // The raw resource is copied in 1024-byte chunks until read returns -1 (or 0).
            InputStream myInput = this.getResources().openRawResource(
                    R.raw.taltato);

            String outFileName = DB_PATH + DATABASE_NAME;

            OutputStream myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();

            // After the copy the coupon table is dropped and recreated, so coupon rows from the
            // bundled file are never kept; the share table is rebuilt the same way.
            CouponDB dh = new CouponDB(this, DATABASE_NAME, 1);
            dh.openWrite();
            dh.deleteTable();
            if (!dh.isTableExits(CouponDB.TABLE_MYCOUPON)) {
                dh.createTable();
            }
            dh.close();
            createShareTable();
        } catch (Exception e) {

        }
    }

    /*
     * 创建表
     */
    public void createTable() {
        // Each helper opens and closes its own handle on the same database file. Most create a
        // table only if it is missing, while careateShopListTable calls createTable
        // unconditionally. createActivityUserTable also loads the bound user into
        // ContextApplication, which getMyCouponIDList relies on.
        careateCounponTable();
        careateShopListTable();
        createUploadTable();
        Commen.createTaltatoAccountTable(this);
        ContextApplication.isStarted = true;
        createActivityUserTable();
        createCouponChangeTable();
        createUserInfoTable();
        createCouponIDListDB();
    }

    /*
     * 检查应用数据库是否存在，若不存在则复制数据库
     */
    public void checkInit() {
        // A missing database means first run: isGuide is set and the bundled database is copied
        // in; exceptions leave isGuide as set so far.
        try {
            if (!isDataBaseExist()) {
                isGuide = true;
                copyDataBase();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The dialog is only configured here; the handler sets its message and shows it for ALERT_INIT
     * and ALERT_LOADING, and hides it after each list result.
     */
    public void initDialog() {
        new AlertDialog.Builder(this).create();
        mypDialog = new ProgressDialog(this);
        mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        mypDialog.setMessage("");// 设置提示信息
        mypDialog.setIndeterminate(false);// 设置进度条是否为不明确
        mypDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
    }

    public void toMainActicity() {
        // Each result path calls this; it navigates only once both flags are true. The 1 ms post
        // lets the current handler message finish before the activity finishes.
        if (isActivityOk && isUpdataOK) {
            Handler x = new Handler();
            x.postDelayed(new splashhandler(), 1);
        }
    }

    class splashhandler implements Runnable {

        /**
         * Chooses the next screen, forwards push and widget extras from the launching intent, then
         * finishes the splash.
         */
        @Override
        public void run() {
            Intent intent;
            if (isGuide) {
                intent = new Intent(getApplication(), Guide.class);
            } else {
                intent = new Intent(getApplication(), MainActivity.class);
            }

            try {
                // Example: extras type=2 and typeid="15" set is_Push; type=0 leaves it unchanged.
                // With no typeid extra, length() throws, and the catch skips the tab lookup too,
                // so widget_type keeps its previous value.
                ContextApplication.psuh_type = context.getIntent().getIntExtra("type", 0);
                ContextApplication.psuh_typeid = context.getIntent().getStringExtra("typeid");
                ContextApplication.is_widget = context.getIntent().getBooleanExtra("widget", false);

                if (ContextApplication.psuh_type > 0 && ContextApplication.psuh_typeid.length() > 0) {
                    ContextApplication.is_Push = true;
                }
                ContextApplication.widget_type = getIntent().getIntExtra("tab", 0);
                intent.putExtra("tab", ContextApplication.widget_type);
            } catch (Exception ex) {
            }

            // These puts sit outside the try, so type and typeid are forwarded even when reading
            // the extras failed.
            ContextApplication.is_Receive_Push = DataStore.fetchIsPush(context);
            intent.putExtra("type", ContextApplication.psuh_type);
            intent.putExtra("typeid", ContextApplication.psuh_typeid);
            // CLEAR_TOP together with finish() keeps the splash screen out of the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            // overridePendingTransition exists from API level 5, hence the check.
            if (Build.VERSION.SDK_INT >= 5) {
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        }
    }

    /*
     * ***************************** 获取设置信息
     */
    public void getSetInfo() {
        // getSetInfoFromCursor is called on the existing app.setInfo object, so that object must
        // already be non-null; a null result from it is replaced by a default SetInfo.
        try {
            RequestDB dh = new RequestDB(this, DATABASE_NAME, 1);

            dh.openRead();
            Cursor cursor = dh.fetchAllRecords();
            app.setInfo = app.setInfo.getSetInfoFromCursor(cursor);
            cursor.close();
            dh.close();
            if (app.setInfo == null) {
                app.setInfo = new SetInfo();

            }
            // preType1 comes from the stored settings, while preType2 is reset to "0" on every
            // start.
            app.preType1 = app.setInfo.getType1();
            app.preType2 = "0";

            // 获取选择的银行卡
            app.setInfo.setBank_ids(getSelectedBank());
            app.selectedBankCard.setBankCardList(app.setInfo.getBank_ids());

            getBankSelectedCount();

            // The login flag is set only when the stored flag is "1" and a stored user exists.
            String s = DataStore.fetch(this);
            ContextApplication.gongKaUser = DataStore.fetchGongKaUser(this);
            if (s.equals("1") && ContextApplication.gongKaUser != null) {
                ContextApplication.isGongKaLogin = true;
            }
        } catch (Exception ex) {

        }
    }

    public void getBankSelectedCount() {
        // Counts comma-separated ids. Example: "" gives 0 and "3,7,9" gives 3; "0", as set by
        // updataBank, counts as 1.
        try {
            String str = app.setInfo.getBank_ids();
            if (str.equals("")) {
                ContextApplication.cardCount = 0;
            } else {
                String[] paramstrs = str.split(",");
                ContextApplication.cardCount = paramstrs.length;
            }
        } catch (Exception ex) {
        }
    }

    /*
     * 获取渠道Id、协议版本及ck
     */
    public void getVersionInfo() {
        // Reads only the first row of versioninfo into the static fields; an empty table or
        // missing column throws and leaves the defaults in place.
        try {
            DBHandler db = new DBHandler(this, DATABASE_NAME, 1);

            db.openRead();
            Cursor cursor = db.db.query("versioninfo", new String[]{"channelid",
                    "protocol_version", "ck"}, null, null, null, null, null);
            cursor.moveToFirst();
            channel_id = cursor.getString(0);
            protocol_version = cursor.getString(1);
            ck = cursor.getString(2);
            cursor.close();
            db.close();
        } catch (Exception ex) {

        }
    }

    /*
     * *********************** 获取已选中的银行
     */
    public String getSelectedBank() {
        // Joins selected card ids with commas. Example: ids 3 and 7 give "3,7"; no selection or an
        // error gives "".
        String cardids = "";
        try {
            BankCardDB cardDB = new BankCardDB(this, DATABASE_NAME, 1);
            cardDB.openRead();
            Cursor cursor = cardDB.fetchSelectedRecords();
            BankList list = new BankList();
            list = list.getBankListFromCursor(cursor);
            if (list != null && list.getCount() > 0) {
                for (int i = 0; i < list.getCount(); i++) {
                    if (i == 0) {
                        cardids = "" + list.getItem(i).getId();
                    } else {
                        cardids += "," + list.getItem(i).getId();
                    }
                }
            }
            cursor.close();
            cardDB.close();
        } catch (Exception ex) {

        }
        return cardids;
    }

    /*
     * ************************** 创建分享选择表
     */
    public void createShareTable() {
        // deleteTable runs first, so the table is always rebuilt and reseeded with the same two
        // entries, ids 1 and 2.
        try {
            ShareDB dh = new ShareDB(this, DATABASE_NAME, 1);
            dh.openWrite();
            dh.deleteTable();

            if (!dh.isTableExits(ShareDB.TABLE_SHARE)) {
                dh.createTable();
                dh.insertItem(1, "新浪微博");
                dh.insertItem(2, "开心网");
            }
            dh.close();
        } catch (Exception e) {

        }
    }

    /*
     * **************************** 创建账户信息表
     */
    public void createAccountTable() {
        // Creates the table only if missing and seeds no rows.
        try {
            AccountInfoDB dh = new AccountInfoDB(this, DATABASE_NAME, 1);
            dh.openWrite();
            if (!dh.isTableExits(AccountInfoDB.TABLE_ACCOUNT)) {
                dh.createTable();
            }
            dh.close();
        } catch (Exception e) {

        }
    }

    /*
     * ****************************** 创建上传未成功表
     */
    public void createUploadTable() {
        try {
            UploadUnSuccessDB dh = new UploadUnSuccessDB(this, DATABASE_NAME, 1);
            dh.openWrite();
            // A new table gets one row of zeros and empty strings; checkUploadUnSuccess reads the
            // flags at columns 0 and 3 of the first row, so zero there means nothing is pending.
            if (!dh.isTableExits(UploadUnSuccessDB.TABLE_UN_SUCCESS)) {
                dh.createTable();
                dh.insertItem(0, "", 0, 0, "", 0, "", "");
            }
            dh.close();
        } catch (Exception e) {

        }
    }

    /*
     * ****************************** 创建活动用户表
     */
    public void createActivityUserTable() {
        try {
            ActivityUserDB dh = new ActivityUserDB(this, DATABASE_NAME, 1);
            dh.openWrite();
            if (!dh.isTableExits(ActivityUserDB.TABLE_ACTIVITY_USER)) {
                dh.createTable();
            }
            // Only the first row is read, as eutype, token, token secret and euid in column order,
            // into the existing static bindUser object.
            Cursor cursor = dh.fetchActivityUser();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContextApplication.bindUser.setEutype(cursor.getInt(0));
                ContextApplication.bindUser.setToken(cursor.getString(1));
                ContextApplication.bindUser.setTokenSecret(cursor.getString(2));
                ContextApplication.bindUser.setEuid(cursor.getString(3));
                ContextApplication.isUserActivity = true;
            } else {
                // With no stored row, bindUser becomes null and isUserActivity false, which makes
                // getMyCouponIDList skip its request.
                ContextApplication.bindUser = null;
                ContextApplication.isUserActivity = false;
            }
            cursor.close();
            dh.close();

        } catch (Exception e) {
        }
    }

    /*
     * ****************************** 创建转赠表
     */
    public void createCouponChangeTable() {
        // Creates the transfer table only if it is missing; existing rows are kept.
        try {
            CouponChangeOwnerDB dh = new CouponChangeOwnerDB(this, DATABASE_NAME, 1);
            dh.openWrite();
            if (!dh.isTableExits(CouponChangeOwnerDB.TABLE_MYCOUPON)) {
                dh.createTable();
            }
            dh.close();
        } catch (Exception e) {

        }
    }

    /*
     * *********************************创建绑定用户表
     */

    public void createUserInfoTable() {
        // Creates the bound-user table if missing; getMyCouponIDList later reads all its rows.
        try {
            UserInfoDB dh = new UserInfoDB(this, DATABASE_NAME, 1);
            dh.openWrite();
            if (!dh.isTableExits(UserInfoDB.TABLE_USER)) {
                dh.createTable();
            }
            dh.close();
        } catch (Exception e) {
        }
    }

    /*
     * ******************************** 创建我的优惠券ID表
     */
    public void createCouponIDListDB() {
        // Creates the coupon ID table only when absent.
        try {
            CouponIDListDB dh = new CouponIDListDB(this, DATABASE_NAME, 1);
            dh.openWrite();
            if (!dh.isTableExits(CouponIDListDB.TABLE_MYCOUPON)) {
                dh.createTable();
            }
            dh.close();
        } catch (Exception e) {

        }
    }

    /*
     * *************************** 创建设置选择表
     */
    public void createRequestTable() {
        // A default SetInfo row is inserted only when the table is newly created; existing
        // settings are left untouched.
        try {
            RequestDB dh = new RequestDB(this, DATABASE_NAME, 1);

            dh.openWrite();
            if (!dh.isTableExits(RequestDB.TABLE_REQUEST)) {
                dh.createTable();
                SetInfo set = new SetInfo();
                dh.deleteAllRecords();
                dh.insertItem(set);

            }
            dh.close();
        } catch (Exception ex) {

        }
    }

    /*
     * ********************** 创建排序表
     */
    public void careateSortTable() {
        // Seeds ids 1 to 4 in that order when the table is first created.
        try {
            SortDB dh = new SortDB(this, DATABASE_NAME, 1);

            dh.openWrite();
            if (!dh.isTableExits(SortDB.TABLE_SORT)) {
                dh.createTable();

                Sort sort = new Sort();
                sort.setId(1);
                sort.setName("最新");

                dh.insertItem(sort);

                sort.setId(2);
                sort.setName("最热门");

                dh.insertItem(sort);

                sort.setId(3);
                sort.setName("距离");

                dh.insertItem(sort);

                sort.setId(4);
                sort.setName("综合");

                dh.insertItem(sort);
            }

            dh.close();

        } catch (Exception ex) {

        }
    }

    /*
     * ********************** 创建数据更新版本表
     */
    public void careateUpdataTable() {
        // A new table gets one row whose client version is the current version.
        try {
            UpdataDB dh = new UpdataDB(this, DATABASE_NAME, 1);

            dh.openWrite();
            if (!dh.isTableExits(UpdataDB.TABLE_UPDATA)) {
                dh.createTable();

                UpdataInfo updata = new UpdataInfo();
                updata.setClientVersion(version);
                dh.insertItem(updata);
            }

            dh.close();

        } catch (Exception ex) {

        }
    }

    /*
     * *********************** 创建我的优惠券
     */
    public void careateCounponTable() {
        // Creates the coupon table if absent; copyDataBase instead drops and recreates it.
        try {
            CouponDB dh = new CouponDB(this, DATABASE_NAME, 1);
            dh.openWrite();
            if (!dh.isTableExits(CouponDB.TABLE_MYCOUPON)) {
                dh.createTable();
            }
            dh.close();

        } catch (Exception ex) {

        }
    }

    /*
     * *********************** 创建商家列表表
     */
    public void careateShopListTable() {
        // No existence check here; whether a repeat call is harmless depends on
        // ShopListDB.createTable.
        try {
            ShopListDB dh = new ShopListDB(this, DATABASE_NAME, 1);
            dh.openWrite();
            dh.createTable();
            dh.close();

        } catch (Exception ex) {

        }
    }

    /*
     * *************************** 获取已更新版本信息
     */
    public void getUpdataInfo() {
        // Reads the stored versions into app.updataInfo, again by calling the parse method on the
        // existing object.
        try {
            UpdataDB dh = new UpdataDB(this, DATABASE_NAME, 1);

            dh.openRead();
            if (dh.isTableExits(UpdataDB.TABLE_UPDATA)) {
                Cursor cursor = dh.fetchAllRecords();

                app.updataInfo = app.updataInfo.getUpdataInfoFromCursor(cursor);
                cursor.close();
            }
            dh.close();

            // A missing table or row leaves updataInfo null, so the table is dropped, recreated
            // and seeded with a fresh UpdataInfo carrying the current version.
            if (app.updataInfo == null) {
                app.updataInfo = new UpdataInfo();

                dh.openWrite();
                dh.deleteTable();
                dh.createTable();
                app.updataInfo.setClientVersion(version);
                dh.insertItem(app.updataInfo);

                dh.close();
            }
        } catch (Exception ex) {

        }
    }

    /*
     * ************************* 保存更新版本信息
     */
    public void saveUpdata() {
        // Makes sure a row exists before updateRecord writes the whole in-memory updataInfo over
        // it; it is called after each version change.
        try {
            UpdataDB dh = new UpdataDB(this, DATABASE_NAME, 1);

            dh.openWrite();
            if (!dh.isTableExits(UpdataDB.TABLE_UPDATA)) {
                dh.createTable();

                UpdataInfo updata = new UpdataInfo();
                dh.insertItem(updata);
            }
            dh.updateRecord(app.updataInfo);

            dh.close();

        } catch (Exception e) {

        }
    }

    /*
     * ************************ 保存账户ID
     */
    public void saveUserInfo(BindUserList bindUserList) {
        // There is no try here, so a database error propagates to doActivity's catch, after
        // saveUpdata has already run.
        TaltaToAccountDB dh = new TaltaToAccountDB(this, DATABASE_NAME, 1);
        dh.openWrite();
        if (!dh.isTableExits(TaltaToAccountDB.TABLE_ACCOUNT)) {
            dh.createTable();
        }

        dh.updateTaltatoID(ContextApplication.TALTATO_ID);

        dh.close();

    }

    /*
     * ********************************插入更新版本信息
     */
    public void insertUpdata() {
        // Replaces every stored row with the single in-memory updataInfo; onCreate uses this after
        // rebuilding the database.
        try {
            UpdataDB dh = new UpdataDB(this, DATABASE_NAME, 1);

            dh.openWrite();
            dh.deleteAllRecords();
            dh.insertItem(app.updataInfo);

            dh.close();
        } catch (Exception e) {

        }
    }

    /*
     * ************************ 检查网络状态
     */
    public void checkNetWork() {
        // A network state of 0 means offline; GPS and WiFi availability are copied to the
        // application flags as they are.
        position.checkNetState();

        if (position.getNetWorkState() == 0) {
            app.isNetOn = false;
        } else {
            app.isNetOn = true;
        }

        if (position.isGPSAvailable()) {
            app.isGpsOn = true;
        } else {
            app.isGpsOn = false;
        }
        if (position.isWIFIAvailable()) {
            app.isWifiOn = true;
        } else {
            app.isWifiOn = false;
        }
    }

    /*
     * **************************发送消息激活
     */
    public void activity() {
        // Posts DO_ACTIVITY so the handler starts the activation task, whose result message then
        // sets isActivityOk.
        preTask = 1;
        Message msg = Message.obtain();
        msg.what = DO_ACTIVITY;
        handler.sendMessage(msg);
    }

    /*
     * ************************** 激活功能
     */
    public String doActivity() {
        // Returns "activity_success" or "activity_fail"; onCreate calls it directly, and the
        // TASK_ACTIVITY task calls it in the background.
        String result = "activity_fail";

        try {
            httpConnect = HttpConnectApi.getInstance();
            HttpResponse response;
            // With event "0" the client code sent is "0"; otherwise the stored code is sent along
            // with event "1".
            if (event.equals("0")) {
                response = httpConnect.activation(this, this, "0",
                        ContextApplication.version_code, channel_id, event, "0");
            } else {
                response = httpConnect.activation(this, this, "0",
                        ContextApplication.version_code, channel_id, event, app.updataInfo.getClientCode());
            }

            int statusCode = response.getStatusLine().getStatusCode();

            // A non-200 status, a parse result other than state "1", or any exception all leave
            // the result as "activity_fail".
            if (statusCode == 200) {
                JsonParser jsonParser = JsonParser.getInstance();
                requestActivityData = jsonParser.getActivityData(response);
                if (requestActivityData != null && requestActivityData.getState().equals("1")) {
                    // The new client code and version are set in memory before saveUpdata persists
                    // them; TALTATO_ID is set before saveUserInfo writes it.
                    app.updataInfo.setClientCode(requestActivityData.getClient_code());
                    app.updataInfo.setClientVersion(version);
                    result = "activity_success";
                    ContextApplication.TALTATO_ID = requestActivityData.getTaltato_id();
                    BindUserList bindUserList = new BindUserList();
                    bindUserList = requestActivityData.getBindUserList();
                    saveUpdata();
                    saveUserInfo(bindUserList);
                }
            }
        } catch (Exception ex) {

        }
        return result;
    }

    /*
     * *****************************更新检查
     */
    public void checkUpdata() {
        // Sets preTask to 2 and posts DO_CHECK_UPDATA; the check itself runs in a task.
        preTask = 2;
        Message msg = Message.obtain();
        msg.what = DO_CHECK_UPDATA;
        handler.sendMessage(msg);
    }

    /**
     * *************************从updataIndex起依次执行各项更新，全部完成后进入主界面
     */
    public void doAllUpdata() {
        try {
            // tick[0] flags an app update, and tick[1] to tick[4] flag the city, area, bank and
            // category lists. Cases without a break fall into the next one, so unflagged steps are
            // skipped. Example: updataIndex 1 with tick [0,0,1,0,1] falls from case 1 to case 2
            // and starts the area task. Its result sets index 3, case 3 falls to case 4, and the
            // type task's result sets 5, which finishes.
            int[] tick = app.requestUpdateData.getTick();
            switch (updataIndex) {
                case 0:
                    // Any tick[0] above 0 asks the user. Confirming starts the download with a
                    // progress dialog; cancelling resumes at step 1. A tick[0] of 0 or less falls
                    // straight through to case 1.
                    if (tick[0] > 0) {
                        new AlertDialog.Builder(this)
                                .setTitle("更新提示")
                                .setMessage("程序有新的版本可用,现在就升级吗？")
                                .setPositiveButton(
                                        "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {

                                                pBar = new ProgressDialog(
                                                        StartActivity.this);
                                                pBar.setTitle("正在下载");
                                                pBar.setMessage("请稍候...");
                                                pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                pBar.setCancelable(false);
                                                pBar.setMax(100);
                                                pBar.setProgress(0);
                                                pBar.show();
                                                new task()
                                                        .execute(TASK_UPDATA_CLIENT);

                                            }
                                        })
                                .setNegativeButton(
                                        "取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                updataIndex = 1;
                                                doAllUpdata();
                                            }
                                        }).show();
                        break;
                    }
                case 1:
                    if (tick[1] == 1) {
                        // preDo picks the loading text and preTask 3 makes onPreExecute show it,
                        // so both must be set before execute.
                        preDo = 1;
                        preTask = 3;
                        new task().execute(TASK_UPDATA_CITY);
                        break;
                    }
                case 2:
                    if (tick[2] == 1) {
                        preDo = 2;
                        preTask = 3;
                        new task().execute(TASK_UPDATA_AREA);
                        break;
                    }
                case 3:
                    if (tick[3] == 1) {
                        preDo = 3;
                        preTask = 3;
                        new task().execute(TASK_UPDATA_CARD);
                        break;
                    }
                case 4:
                    if (tick[4] == 1) {
                        preDo = 4;
                        preTask = 3;
                        new task().execute(TASK_UDATA_TYPE);
                        break;
                    }
                case 5:
                    // Reached directly from case 4 when no category update is flagged, or when the
                    // handler sets index 5.
                    isUpdataOK = true;
                    toMainActicity();
                    break;
            }
        } catch (Exception e) {

        }
    }

    /*
     * **************************更新检查
     */
    public String doCheckUpdata() {
        // Sends the client code, client version and the four list versions; the parsed reply,
        // including the ticks, is kept in app.requestUpdateData.
        String result = "updata_fail";

        httpConnect = HttpConnectApi.getInstance();
        try {
            HttpResponse response = httpConnect.update(
                    app.updataInfo.getClientCode(),
                    app.updataInfo.getClientVersion(),
                    app.updataInfo.getCityVersion(),
                    app.updataInfo.getAreaVersion(),
                    app.updataInfo.getCardVersion(),
                    app.updataInfo.getTypeVersion());

            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == 200) {
                JsonParser jsonParser = JsonParser.getInstance();
                app.requestUpdateData = jsonParser.getUpdate(response);
                try {
                    // A non-numeric value, or a null reply object making the getter throw, leaves
                    // followers at 10.
                    app.followers = Integer.parseInt(app.requestUpdateData.getFensiUpdata());
                } catch (Exception ex) {
                    app.followers = 10;
                }

                // A null parse result is replaced by an empty RequestUpdateData so later readers
                // have an object; only state "1" counts as success.
                if (app.requestUpdateData == null) {
                    app.requestUpdateData = new RequestUpdateData();
                }
                if (app.requestUpdateData.getState().equals("1")) {
                    result = "updata_success";
                }
            }
        } catch (Exception e) {

        }

        return result;
    }

    /*
     * ************************ 上报客户端存活
     */
    public String doLiveness() {
        // Reports the client code and version; onPostExecute has no branch for the returned
        // strings.
        String result = "liveness_fail";
        httpConnect = HttpConnectApi.getInstance();

        try {
            HttpResponse response = httpConnect.Liveness(this, app.updataInfo.getClientCode(), app.updataInfo.getClientVersion());
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                JsonParser jsonParser = JsonParser.getInstance();
                if (jsonParser.getLiveness(response).equals("1")) {
                    result = "liveness_success";
                    Toast.makeText(this, "sss", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {

        }

        return result;
    }

    /*
     * **************************更新列表
     */
    public String updataList() {
        // Unlike doAllUpdata, starts every flagged list task at once, skips the app-update step
        // and never touches updataIndex; it always returns "".
        int[] tick = app.requestUpdateData.getTick();
        if (tick[1] == 1) {
            new task().execute(TASK_UPDATA_CITY);
        }
        if (tick[2] == 1) {
            new task().execute(TASK_UPDATA_AREA);
        }
        if (tick[3] == 1) {
            new task().execute(TASK_UPDATA_CARD);
        }
        if (tick[4] == 1) {
            new task().execute(TASK_UDATA_TYPE);
        }
        return "";
    }

    /*
     * ********************** 更新城市列表
     */
    public String updataCity() {
        // The new city version is saved before the rows are replaced; an exception in updataCityDB
        // is caught here and yields "city_fail".
        String result = "city_fail";
        httpConnect = HttpConnectApi.getInstance();
        try {
            HttpResponse response = httpConnect.getCitylist(app.updataInfo
                    .getClientCode());
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                JsonParser jsonParser = JsonParser.getInstance();
                RequestCityData requestCityData = jsonParser
                        .getCitylist(response);
                if (requestCityData != null
                        && requestCityData.getState().equals("1")) {
                    app.updataInfo.setCityVersion(requestCityData.getVersion());
                    saveUpdata();
                    updataCityDB(requestCityData.getCityList());
                    result = "city_success";

                }
            }
        } catch (Exception ex) {

        }
        return result;
    }

    /*
     * ********************** 得到cityId and areaId
     */
    public String doGetCityArea() {
        // Cell data from positionByPhone is sent as a string, "" when there is none, and the reply
        // gives the city and area ids.
        String result = "cityarea_fail";
        httpConnect = HttpConnectApi.getInstance();
        try {
            CellList cellList = position.positionByPhone();
            String cellInfo = "";
            if (cellList != null) {
                cellInfo = cellList.toString();
            }
            HttpResponse response = httpConnect.getCityArea("", cellInfo);
            if (response.getStatusLine().getStatusCode() == 200) {
                JsonParser jsonParser = JsonParser.getInstance();
                RequestCityAreaData requestCityAreaData = jsonParser
                        .getCityArea(response);
                if (requestCityAreaData.getState().equals("1")) {
                    ContextApplication.cityId = requestCityAreaData.getCityId();

                    // The stored city id is written before the zero check, so DataStore can hold 0
                    // while ContextApplication.cityId becomes 1101 in memory.
                    DataStore.storeCityID(context, ContextApplication.cityId);
                    if (ContextApplication.cityId == 0)
                        ContextApplication.cityId = 1101;
                    ContextApplication.areaId = requestCityAreaData.getAreaId();

                    String msg = ("C: city: '" + ContextApplication.cityId + "'");
                    Log.d("TCP", msg);
                    // Logs the device IMEI together with the resolved city and area through
                    // Commen.sendLog.
                    Commen.sendLog(Utility.getIMEI(context) + "  2.2 start city:" + ContextApplication.cityId + "; area: " + ContextApplication.areaId);

                    result = "cityarea_success";
                }
            }
        } catch (Exception ex) {

        }
        return result;
    }

    /*
     * ********************** 保存城市数据
     */
    public void updataCityDB(CityList cityList) {
        // Rows are replaced only when the list has at least one city; null or empty keeps the old
        // rows. There is no try, so errors surface in updataCity.
        CityDB dh = new CityDB(this, DATABASE_NAME, 1);
        dh.openWrite();
        if (!dh.isTableExits(CityDB.TABLE_CITY)) {
            dh.createTable();
        }

        if (cityList != null && cityList.getCount() > 0) {
            dh.deleteAllRecords();
            for (int i = 0; i < cityList.getCount(); i++) {
                City city = new City();
                city = cityList.getItem(i);
                dh.insertItem(city);
            }
        }
        dh.close();
    }

    /*
     * ********************** 更新商圈列表
     */
    public String updataArea() {
        // Same flow as updataCity for business areas: save the version, then replace the rows.
        String result = "area_fail";
        httpConnect = HttpConnectApi.getInstance();
        try {
            HttpResponse response = httpConnect.getArealist(app.updataInfo
                    .getClientCode());
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                JsonParser jsonParser = JsonParser.getInstance();
                ResquestBizAreaData resquestBizAreaData = jsonParser
                        .getArealist(response);

                if (resquestBizAreaData != null
                        && resquestBizAreaData.getState().equals("1")) {
                    app.updataInfo.setAreaVersion(resquestBizAreaData
                            .getVersion());
                    saveUpdata();
                    updataAreaDB(resquestBizAreaData.getBizAreaist());
                    result = "area_success";
                }
            }
        } catch (Exception ex) {

        }
        return result;
    }

    /*
     * *********************更新商圈数据
     */
    public void updataAreaDB(BizAreaList areaList) {
        // Like updataCityDB, a null or empty list leaves the existing areas in place.
        BizAreaDB dh = new BizAreaDB(this, DATABASE_NAME, 1);
        dh.openWrite();
        if (!dh.isTableExits(BizAreaDB.TABLE_BIZ)) {
            dh.createTable();
        }

        if (areaList != null && areaList.getCount() > 0) {
            dh.deleteAllRecords();
            for (int i = 0; i < areaList.getCount(); i++) {
                BizArea area = new BizArea();
                area = areaList.getItem(i);
                dh.insertItem(area);
            }
        }
        dh.close();
    }

    /*
     * ********************** 更新分类列表
     */
    public String updataType() {
        // Same flow for categories; only state "1" saves the version and rewrites the table.
        String result = "type_fail";
        httpConnect = HttpConnectApi.getInstance();
        try {
            HttpResponse response = httpConnect.getTypelist(app.updataInfo
                    .getClientCode());
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                JsonParser jsonParser = JsonParser.getInstance();
                RequestTypeData requestTypeData = jsonParser
                        .getTypelist(response);
                if (requestTypeData != null
                        && requestTypeData.getState().equals("1")) {
                    app.updataInfo.setTypeVersion(requestTypeData.getVersion());
                    saveUpdata();
                    updataTypeDB(requestTypeData.getTypeList());
                    result = "type_success";
                }
            }
        } catch (Exception ex) {

        }
        return result;
    }

    /*
     * **********************添加分类到数据库
     */
    public void updataTypeDB(TypeList typeList) {
        // When the list is non-empty, an id-0 entry is inserted first, then only ids that are
        // multiples of 1000. Example: 2000 is kept, 2003 is skipped.
        Type1DB dh1 = new Type1DB(this, DATABASE_NAME, 1);

        dh1.openWrite();
        if (!dh1.isTableExits(Type1DB.TABLE_TYPE1)) {
            dh1.createTable();
        }
        if (typeList != null && typeList.getCount() > 0) {
            dh1.deleteAllRecords();
            Type type = new Type();
            type.setId(0);
            type.setName("全部分类");
            dh1.insertItem(type);
            for (int i = 0; i < typeList.getCount(); i++) {
                Type type1 = new Type();
                type1 = typeList.getItem(i);
                if (type1.getId() % 1000 == 0) {
                    dh1.insertItem(type1);
                }
            }
        }

        dh1.close();
    }

    /*
     * ************************ 更新银行卡列表
     */
    public String updataBank() {
        // On success the in-memory bank_ids becomes "0"; this is not written to the settings table
        // here.
        String result = "bank_fail";
        httpConnect = HttpConnectApi.getInstance();
        try {
            HttpResponse response = httpConnect.getCardlist(app.updataInfo
                    .getClientCode());
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                JsonParser jsonParser = JsonParser.getInstance();
                RequestBankData requestBankData = jsonParser
                        .getcardlist(response);
                if (requestBankData != null
                        && requestBankData.getState().equals("1")) {
                    result = "bank_success";
                    app.updataInfo.setCardVersion(requestBankData.getVersion());
                    saveUpdata();
                    app.setInfo.setBank_ids("0");
                    updataBankDB(requestBankData.getBankList());
                }
            }
        } catch (Exception ex) {

        }
        return result;
    }

    /*
     * ********************* 添加银行卡数据到数据库中
     */
    public void updataBankDB(BankList bankList) {
        // Ids divisible by 10000 go to the bank table and all others to the card table. Example:
        // 30000 is a bank, 30012 a card.
        BankDB dh1 = new BankDB(this, DATABASE_NAME, 1);
        BankCardDB dh2 = new BankCardDB(this, DATABASE_NAME, 1);
        dh1.openWrite();
        dh2.openWrite();
        // Both tables are dropped first, so they are always recreated; a null or empty list leaves
        // them empty.
        dh1.deleteTable();
        dh2.deleteTable();
        if (!dh1.isTableExits(BankDB.TABLE_BANK)) {
            dh1.createTable();
        }
        if (!dh2.isTableExits(BankCardDB.TABLE_BANK_CARD)) {
            dh2.createTable();
        }
        if (bankList != null && bankList.getCount() > 0) {
            dh1.deleteAllRecords();
            dh2.deleteAllRecords();
            for (int i = 0; i < bankList.getCount(); i++) {
                BankCard bankCard = new BankCard();
                bankCard = bankList.getItem(i);
                if (bankCard.getId() % 10000 == 0) {
                    dh1.insertItem(bankCard);
                } else {
                    dh2.insertItem(bankCard);
                }
            }
        }
        dh1.close();
        dh2.close();
    }

    /*
     * ************************ 检查上传未成功项
     */
    public void checkUploadUnSuccess() {
        // Row layout: column 0 flags a pending owner change (args at columns 1 and 2), and column
        // 3 flags a pending bind (args at columns 5, 4, 6 and 7). Only the first row is examined.
        try {
            UploadUnSuccessDB dh = new UploadUnSuccessDB(this, DATABASE_NAME, 1);

            dh.openRead();
            if (dh.isTableExits(UpdataDB.TABLE_UPDATA)) {
                Cursor cursor = dh.fetchAllRecords();

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    if (cursor.getInt(0) == 1) {
                        Commen.changeCouponOwner(false, getApplicationContext(), cursor.getInt(1), cursor.getString(2));

                    }

                    if (cursor.getInt(3) == 1) {
                        Commen.bindUser(false, getApplicationContext(), cursor.getInt(5), cursor.getString(4),
                                cursor.getString(6), cursor.getString(7));
                    }
                }
                cursor.close();
            }
            dh.close();
        } catch (Exception ex) {

        }
    }

    /*
     * ******************************* 获取我的优惠券ID列表
     */
    public void getMyCouponIDList(final Context context) {
        // Runs on a new thread and writes app fields from it. Only a registered user with at least
        // one stored bound-user row triggers the request.
        new Thread() {
            public void run() {
                try {
                    StartActivity.this.httpConnect = HttpConnectApi.getInstance();
                    if (ContextApplication.isUserActivity) {
                        BindUserList bindUserList = new BindUserList();
                        UserInfoDB dh = new UserInfoDB(context, DATABASE_NAME, 1);

                        dh.openRead();
                        Cursor cursor = dh.fetchAllRecords();
                        bindUserList = bindUserList.getBindUserListFromCursor(cursor);
                        cursor.close();
                        dh.close();

                        if (bindUserList != null && bindUserList.getCount() > 0) {
                            HttpResponse response = StartActivity.this.httpConnect.getMyCouponIDList(bindUserList);

                            if (response.getStatusLine().getStatusCode() == 200) {
                                JsonParser jsonParser = JsonParser.getInstance();
                                CouponIDData couponIDData = new CouponIDData();
                                couponIDData = jsonParser.getMyCouponIDList(response);
                                // The coupon list is assigned before the state check. On state
                                // "1", lastestCouponID gets the ids in response order and
                                // isGetMyCouponIDList is set.
                                StartActivity.this.app.couponIDData = couponIDData.getCouponIDList();
                                if (couponIDData != null && couponIDData.getState().equals("1")) {
                                    StartActivity.this.app.isGetMyCouponIDList = true;
                                    StartActivity.this.app.lastestCouponID = new String[couponIDData.getCouponIDList().getCount()];
                                    for (int i = 0; i < couponIDData.getCouponIDList().getCount(); i++) {
                                        StartActivity.this.app.lastestCouponID[i] = couponIDData.getCouponIDList().getItem(i).getId();
                                    }


                                }

                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();

    }

    /*
     * *************************创建银行数据表
     */
    public void creatBankDB() {
        // Creates the bank and card tables if missing, each through its own handle.
        try {
            BankDB dh = new BankDB(this, DATABASE_NAME, 1);
            dh.openWrite();
            if (!dh.isTableExits(BankDB.TABLE_BANK)) {
                dh.createTable();
            }
            dh.close();

            BankCardDB cardDB = new BankCardDB(this, DATABASE_NAME, 1);
            cardDB.openWrite();
            if (!cardDB.isTableExits(BankCardDB.TABLE_BANK_CARD)) {
                cardDB.createTable();
            }
            cardDB.close();
        } catch (Exception e) {

        }
    }

    /*
     * ******************************* 后台任务（网络请求、数据更新、下载客户端）
     */
    private class task extends AsyncTask<String, Integer, String> {

        /**
         * "fail" matches no onPostExecute branch, so an unknown task name posts nothing.
         */
        String result = "fail";

        @Override
        protected String doInBackground(String... params) {
            // Each task instance runs once, with the single name passed to execute.
            if (params[0].equals(TASK_ACTIVITY)) {
                result = doActivity();
            } else if (params[0].equals(TASK_CHECK_UPDATA)) {
                result = doCheckUpdata();
            } else if (params[0].equals(TASK_UPDATA_CARD)) {
                result = updataBank();
            } else if (params[0].equals(TASK_UPDATA_CITY)) {
                result = updataCity();
            } else if (params[0].equals(TASK_GET_CITY)) {
                result = doGetCityArea();
            } else if (params[0].equals(TASK_UPDATA_CLIENT)) {
                result = "updata_client_fail";

                try {
                    URL url = new URL("http://www.vendor.example/download/android/"
                            + channel_id + "/App.apk");
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // Progress is the percentage of the reported content length. Example: 250,000
                    // of 1,000,000 bytes gives 25.
                    int totalSize = conn.getContentLength();
                    int downLoadFileSize = 0;
                    int fileSize = totalSize;
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // The file is written only when external storage is mounted, under the
                        // same name update() later opens from /sdcard.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            File file = new File(
                                    Environment.getExternalStorageDirectory(),
                                    "taltato_updata" + ".apk");
                            fileOutputStream = new FileOutputStream(file);

                            byte[] buf = new byte[1024];
                            int numread;
                            while ((numread = is.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, numread);
                                downLoadFileSize += numread;
                                publishProgress(downLoadFileSize * 100
                                        / fileSize);
                            }

                        } else {
                            // Without mounted storage the task returns failure before any file is
                            // created.
                            return "updata_client_fail";
                        }
                    }
                    fileOutputStream.flush();

                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }

                    // Reached only when no exception occurred during the download and write.
                    result = "updata_client_ok";
                } catch (Exception ex) {

                }
            } else if (params[0].equals(TASK_UPDATA_AREA)) {
                result = updataArea();
            } else if (params[0].equals(TASK_UDATA_TYPE)) {
                result = updataType();
            } else if (params[0].equals(TASK_LIVENESS)) {
                result = doLiveness();
            }
            return result;
        }

        /**
         * 这个方法在publishProgress()之后执行，publishProgrtess()传入的参数就是这里的参数
         */
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread; pBar was created by the confirm click before this task
            // started.
            pBar.setProgress(progress[0]);
            super.onProgressUpdate(progress);

        }

        /**
         * 任务完成后根据结果发送对应消息
         */
        protected void onPostExecute(String result) {
            // Maps each result string to its RESULT_ message code; the handler then advances the
            // startup sequence.
            super.onPostExecute(result);
            if (result.equals("activity_fail")) {
                Message msg = Message.obtain();
                msg.what = RESULT_ACTIVITY_FAIL;
                handler.sendMessage(msg);
            }
            if (result.equals("activity_success")) {
                Message msg = Message.obtain();
                msg.what = RESULT_ACTIVITY_SUCCESS;
                handler.sendMessage(msg);
            }
            if (result.equals("updata_success")) {
                Message msg = Message.obtain();
                msg.what = RESULT_CHECK_UPDATA_SUCCESS;
                handler.sendMessage(msg);
            }
            if (result.equals("updata_fail")) {
                Message msg = Message.obtain();
                msg.what = RESULT_CHECK_UPDATA_FAIL;
                handler.sendMessage(msg);
            }
            if (result.equals("city_success")) {
                Message msg = Message.obtain();
                msg.what = RESULT_CITY_SUCCESS;
                handler.sendMessage(msg);
            }
            if (result.equals("city_fail")) {
                Message msg = Message.obtain();
                msg.what = RESULT_CITY_FAIL;
                handler.sendMessage(msg);
            }
            if (result.equals("area_success")) {
                Message msg = Message.obtain();
                msg.what = RESULT_AREA_SUCCESS;
                handler.sendMessage(msg);
            }
            if (result.equals("area_fail")) {
                Message msg = Message.obtain();
                msg.what = RESULT_AREA_FAIL;
                handler.sendMessage(msg);
            }
            if (result.equals("bank_success")) {
                Message msg = Message.obtain();
                msg.what = RESULT_BANK_SUCCESS;
                handler.sendMessage(msg);
            }
            if (result.equals("bank_fail")) {
                Message msg = Message.obtain();
                msg.what = RESULT_BANK_FAIL;
                handler.sendMessage(msg);
            }
            if (result.equals("type_success")) {
                Message msg = Message.obtain();
                msg.what = RESULT_TYPE_SUCCESS;
                handler.sendMessage(msg);
            }
            if (result.equals("type_fail")) {
                Message msg = Message.obtain();
                msg.what = RESULT_TYPE_FAIL;
                handler.sendMessage(msg);
            }
            if (result.equals("updata_client_ok")) {
                Message msg = Message.obtain();
                msg.what = RESULT_UPDATA_CLIENT_SUCCESS;
                handler.sendMessage(msg);
            }

            if (result.equals("updata_client_fail")) {
                Message msg = Message.obtain();
                msg.what = RESULT_UPDATA_CLIENT_FAIL;
                handler.sendMessage(msg);
            }
        }

        /**
         * Only list updates, where preTask is 3, show the loading dialog, with the text chosen by
         * preDo.
         */
        protected void onPreExecute() {

            super.onPreExecute();
            if (preTask == 3) {
                Message msg = Message.obtain();
                msg.what = ALERT_LOADING;
                handler.sendMessage(msg);
            }
        }

    }

    /*
     * 消息处理方法
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so dialogs, toasts and new tasks started here are on the UI
        // thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ALERT_INIT:
                    mypDialog.setMessage("正在初始化安装....");
                    mypDialog.show();
                    break;
                case ALERT_LOADING:
                    String mes = "";
                    // A preDo outside 1 to 4 leaves the message empty.
                    switch (preDo) {
                        case 1:
                            mes = "正在更新城市列表....";
                            break;
                        case 2:
                            mes = "正在更新商圈列表....";
                            break;
                        case 3:
                            mes = "正在更新银行列表....";
                            break;
                        case 4:
                            mes = "正在更新分类列表....";
                            break;
                    }
                    mypDialog.setMessage(mes);
                    mypDialog.show();
                    break;
                // Success and failure both set isActivityOk; these messages come only from a task
                // started through activity().
                case RESULT_ACTIVITY_SUCCESS:
                    isActivityOk = true;
                    Toast.makeText(StartActivity.this, "" + protocol_version, Toast.LENGTH_LONG).show();
                    toMainActicity();
                    break;
                case RESULT_ACTIVITY_FAIL:
                    isActivityOk = true;
                    toMainActicity();
                    break;
                case DO_ACTIVITY:
                    new task().execute(TASK_ACTIVITY);
                    break;

                case DO_CHECK_UPDATA:
                    new task().execute(TASK_CHECK_UPDATA);
                    break;

                case RESULT_CHECK_UPDATA_FAIL:
                    isUpdataOK = true;
                    toMainActicity();
                    break;

                case RESULT_CHECK_UPDATA_SUCCESS:
                    // isNeedUpdata decides whether doAllUpdata runs the steps or the check counts
                    // as done immediately.
                    if (app.requestUpdateData.isNeedUpdata()) {
                        doAllUpdata();
                    } else {
                        isUpdataOK = true;
                        toMainActicity();
                    }
                    break;

                case RESULT_CITY_FAIL:
                    // Success or failure alike, each list result hides the dialog and advances:
                    // city to 2, area to 3, bank to 4, category to 5.
                    mypDialog.hide();
                    updataIndex = 2;
                    doAllUpdata();
                    Toast.makeText(StartActivity.this, "城市数据更新失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_CITY_SUCCESS:
                    mypDialog.hide();
                    updataIndex = 2;
                    doAllUpdata();
                    Toast.makeText(StartActivity.this, "城市数据更新成功",
                            Toast.LENGTH_SHORT).show();
                    break;

                case RESULT_AREA_FAIL:
                    mypDialog.hide();
                    updataIndex = 3;
                    doAllUpdata();
                    Toast.makeText(StartActivity.this, "商圈数据更新失败",
                            Toast.LENGTH_SHORT).show();
                    break;

                case RESULT_AREA_SUCCESS:
                    mypDialog.hide();
                    updataIndex = 3;
                    doAllUpdata();
                    Toast.makeText(StartActivity.this, "商圈数据更新成功",
                            Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_TYPE_FAIL:
                    mypDialog.hide();
                    updataIndex = 5;
                    doAllUpdata();
                    Toast.makeText(StartActivity.this, "分类数据更新失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_TYPE_SUCCESS:
                    mypDialog.hide();
                    updataIndex = 5;
                    doAllUpdata();
                    Toast.makeText(StartActivity.this, "分类数据更新成功",
                            Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_BANK_FAIL:
                    mypDialog.hide();
                    updataIndex = 4;
                    doAllUpdata();
                    Toast.makeText(StartActivity.this, "银行数据更新失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_BANK_SUCCESS:
                    mypDialog.hide();
                    updataIndex = 4;
                    doAllUpdata();
                    Toast.makeText(StartActivity.this, "银行数据更新成功",
                            Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_UPDATA_CLIENT_FAIL:
                    // A failed download goes straight to the splash transition after 1500 ms,
                    // skipping the remaining list steps and both flags.
                    pBar.hide();// 隐藏对话框
                    Toast.makeText(StartActivity.this, "程序更新失败",
                            Toast.LENGTH_SHORT).show();
                    Handler x = new Handler();
                    x.postDelayed(new splashhandler(), 1500);
                    break;
                case RESULT_UPDATA_CLIENT_SUCCESS:
                    // On success the installer is launched; onActivityResult resumes the list
                    // steps if the install does not return RESULT_OK.
                    pBar.hide();// 下载完成后 隐藏对话框
                    update();
                    break;
            }
        }
    };

    /*
     * *************************** 调取安装程序
     */
    void update() {
        // Opens the downloaded package with the package-archive MIME type; request code 3 is
        // matched in onActivityResult.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String inStallPath;

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                inStallPath = "/sdcard/taltato_updata.apk";

                intent.setDataAndType(Uri.fromFile(new File(inStallPath)),
                        "application/vnd.android.package-archive");
            }
            startActivityForResult(intent, 3);
        } catch (Exception e) {
        }

    }

    /*
     * ************************ 安装程序结束信息回调
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK, such as backing out of the installer, resumes at step 1;
        // RESULT_OK does nothing further here.
        if (requestCode == 3) {
            if (resultCode != RESULT_OK) {
                updataIndex = 1;
                doAllUpdata();
            }
        }
    }

    /**
     * A line number longer than 3 characters is used and saved; otherwise the saved "phone" value
     * is used if it is longer than 3. Example: "" falls back to the saved value.
     */
    public void getPhone() {
        SharedPreferences sp = getSharedPreferences(StartActivity.SP_NAME, StartActivity.MODE);
        TelephonyManager tManager = (TelephonyManager) this
                .getSystemService(TELEPHONY_SERVICE);
        String number = tManager.getLine1Number();

        if (number != null && number.length() > 3) {
            ContextApplication.PHONE = number;
            ContextApplication.isChecked = true;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("phone", number);
            editor.commit();
        } else {
            number = sp.getString("phone", "");
            if (number != null && number.length() > 3) {
                ContextApplication.PHONE = number;
                ContextApplication.isChecked = true;
            }
        }

        // The notice preference defaults to "0", which sets isdeleteNotice.
        if (sp.getString("notice", "0").equals("0")) {
            ContextApplication.isdeleteNotice = true;
        }
    }
}
