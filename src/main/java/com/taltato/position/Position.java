/*
 * Collects device network and location data on Android: whether GPS, Wi-Fi and mobile data are
 * usable, the last GPS fix, the serving and neighbouring cell towers packed into a CellList, the
 * first non-loopback IP address, and the distance between two coordinates. The constructor fetches
 * the system services and registers MyPhoneStateListener for signal-strength updates, and
 * positionByPhone later reads that listener's last value, so the object must be constructed before
 * any query. checkNetState writes GPSState and netWorkState, which the getters then expose.
 * positionByGPS stores its coordinates in the public lat and lng fields.
 */
package com.taltato.position;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.taltato.object.Listobject.CellList;
import com.taltato.object.baseobject.CellInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class Position {
    public double lat;
    public double lng;
    private int netWorkState;
    private boolean GPSState;
    ConnectivityManager mag;
    LocationManager lm;
    TelephonyManager tm;
    Context mContext;
    NetworkInfo activeNetInfo;
    NetworkInfo mobNetInfo;
    public MyPhoneStateListener phoneStateListener;
    List<ScanResult> wifiList;
    private int[] cid = new int[10];
    private int[] lac = new int[10];
    private int[] rssi = new int[10];
    private WifiManager wm;
    private LocationListener locaListener = new LocationListener() {

        @Override
        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
        }

        @Override
        public void onProviderEnabled(String arg0) {
        }

        @Override
        public void onProviderDisabled(String arg0) {
        }

        @Override
        public void onLocationChanged(Location arg0) {
        }
    };

    ConnectivityManager connectivityManager;

    public Position(Context context) {
        mContext = context;
        mag = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new MyPhoneStateListener();
        // Registers for signal-strength callbacks only; until the first callback arrives, the
        // listener reports 0.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Wi-Fi is checked first, so netWorkState is 2 when Wi-Fi is connected (even if mobile data is
     * too), 1 for mobile only and 0 for neither; the return value is true for any non-zero state.
     */
    public boolean checkNetState() {
        if (isGPSAvailable()) {
            GPSState = true;
        } else {
            GPSState = false;
        }
        if (isWIFIAvailable()) {
            netWorkState = 2;
        } else if (isMobileNetAvailable()) {
            netWorkState = 1;
        } else {
            netWorkState = 0;
        }
        return netWorkState == 0 ? false : true;
    }

    public boolean isGPSAvailable() {
        // Reports whether the GPS provider is enabled in settings, not whether a fix is available.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? true : false;

    }

    public boolean isMobileNetAvailable() {
        mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Requires the mobile network to be present, connected and available; a null NetworkInfo
        // counts as unavailable.
        if (mobNetInfo != null && mobNetInfo.isConnected() && mobNetInfo.isAvailable())
            return true;
        else
            return false;
    }

    public boolean isWIFIAvailable() {
        NetworkInfo activeNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.isAvailable())
            return true;
        else
            return false;
    }

    /**
     * Returns "lat,lng" from the last known GPS fix. When there is no fix, getLastKnownLocation
     * yields null and the resulting exception text is returned in the same String, so callers must
     * tell the two apart.
     */
    public String positionByGPS() {
        try {
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Long gpstime = location.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String sd = sdf.format(new Date(gpstime));
            // Registers for updates every 1000 ms or 10 m, but locaListener's callbacks are empty,
            // so lat and lng change only when this method runs again.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 10.0f, locaListener);
            lat = location.getLatitude();
            lng = location.getLongitude();
            return lat + "," + lng;
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Fills a CellList with the serving cell first, then, on GSM only, its neighbours. Any
     * exception while reading the serving cell returns null, while a failure while reading
     * neighbours returns the cells collected so far.
     */
    public CellList positionByPhone() {
        tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        CellList celllist = new CellList();
        CellInfo celltemp = new CellInfo();
        boolean signalOk = true;
        // 只有取到GSM基站信息时才查询邻近基站
        boolean gsmOk = false;
        // 国家代码
        String mcc = "";
        // 网络代码
        String mnc = "";
        try {

            // Type
            if (tm.getPhoneType() == (TelephonyManager.PHONE_TYPE_CDMA)
                    || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA
                    || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_1xRTT) {
                try {
                    // Type
                    celltemp.setType("1");

                    // cid lac mnc mcc
                    CdmaCellLocation cdmacell = (CdmaCellLocation) tm.getCellLocation();
                    celltemp.setCellID(cdmacell.getBaseStationId() + "");
                    celltemp.setLac(cdmacell.getNetworkId() + "");
                    mnc = cdmacell.getSystemId() + "";
                    // The first three characters of the operator string become the MCC; a string
                    // shorter than three characters throws, which clears signalOk and drops the
                    // serving cell.
                    mcc = tm.getNetworkOperator().substring(0, 3);

                    celltemp.setMnc(cdmacell.getSystemId() + "");
                    celltemp.setMcc(tm.getNetworkOperator().substring(0, 3));

                    signalOk = true;
                } catch (Exception ex) {
                    signalOk = false;
                }
            } else if (tm.getPhoneType() == (TelephonyManager.PHONE_TYPE_GSM)
                    || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE
                    || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS
                    || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {

                try {

                    // Type
                    if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS
                            || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) {
                        celltemp.setType("2");
                    } else {
                        celltemp.setType("0");
                    }

                    // cid lac mnc mcc
                    GsmCellLocation gsmcell = (GsmCellLocation) tm.getCellLocation();
                    celltemp.setCellID(gsmcell.getCid() + "");
                    celltemp.setLac(gsmcell.getLac() + "");
                    mcc = tm.getNetworkOperator().substring(0, 3);
                    mnc = tm.getNetworkOperator().substring(3, 5);
                    celltemp.setMcc(mcc);
                    celltemp.setMnc(mnc);

                    signalOk = true;
                    gsmOk = true;

                } catch (Exception ex) {
                    signalOk = false;
                }

            } else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE
                    && (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
                    || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
                    || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS)) {
                try {
                    // Type
                    celltemp.setType("1");

                    // cid lac mnc mcc
                    CdmaCellLocation cdmacell = (CdmaCellLocation) tm.getCellLocation();
                    celltemp.setCellID(cdmacell.getBaseStationId() + "");
                    celltemp.setLac(cdmacell.getNetworkId() + "");
                    mnc = cdmacell.getSystemId() + "";
                    mcc = tm.getNetworkOperator().substring(0, 3);

                    celltemp.setMnc(cdmacell.getSystemId() + "");
                    celltemp.setMcc(tm.getNetworkOperator().substring(0, 3));

                    signalOk = true;
                } catch (Exception ex) {
                    signalOk = false;
                }
            }
            // ssi

            try {
                int ssi = 99;
                // Reads the latest GSM signal strength captured by the listener; "99" is used only
                // if that read throws.
                ssi = phoneStateListener.getLastStrength();
                celltemp.setSsi(ssi + "");
            } catch (Exception e) {

                celltemp.setSsi("99");
            }
            // signalOk starts true, so the serving cell is kept only when no branch failed and
            // both its cell ID and its MNC are non-empty.
            if (signalOk && !(celltemp.getCellID().equals("")) && !celltemp.getMnc().equals("")) {
                celllist.addItem(celltemp);
            }

            if (!gsmOk) {

                return celllist;
            }

        } catch (Exception e) {
            return null;
        }
        try {
            List<android.telephony.NeighboringCellInfo> neiList = tm.getNeighboringCellInfo();
            int count = neiList.size();

            for (int i = 0; i < count; i++) {
                NeighboringCellInfo nbrcell = neiList.get(i);
                // Neighbours reporting cell ID 65535 are skipped, and the rest inherit the serving
                // cell's MCC and MNC.
                if (nbrcell.getCid() != 65535) {


                    CellInfo celltemp1 = new CellInfo();
                    celltemp1.setCellID(nbrcell.getCid() + "");
                    celltemp1.setLac(nbrcell.getLac() + "");
                    celltemp1.setSsi(nbrcell.getRssi() + "");
                    celltemp1.setMcc(mcc);
                    celltemp1.setMnc(mnc);

                    // A neighbour whose cell ID, lac, MCC or MNC text is exactly "0" is left out.
                    if (!celltemp1.getCellID().equals("0") &&
                            !celltemp1.getLac().equals("0") &&
                            !celltemp1.getMcc().equals("0")
                            && !celltemp1.getMnc().equals("0")) {

                        celllist.addItem(celltemp1);
                    }

                }
            }

            return celllist;

        } catch (Exception e) {
            return celllist;
        }
    }

    /**
     * Keeps only the most recent GSM signal strength for positionByPhone, and is overwritten on
     * every callback.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        /* Get the Signal strength from the provider, each time there is an update */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            lastStrength = (int) signalStrength.getGsmSignalStrength();
        }

        private int lastStrength = 0;

        public int getLastStrength() {
            return lastStrength;
        }
    }

    public String intToIp(int i) {
        return (i >> 24 & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + ((i >> 8) & 0xFF) + "." + (i & 0xFF);
    }

    /**
     * Returns the first non-loopback address found in interface enumeration order, which may be
     * IPv6. It returns null when there is none or when listing the interfaces throws
     * SocketException.
     */
    public String getLocalIpAddress() {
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
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * Returns the distance in metres between two points given in degrees. For example, points 1°
     * of latitude apart on the same meridian give a≈0.017453, b=0 and h≈7.615e-5, so s≈0.017453
     * rad and the result is about 111195 m.
     */
    public double GetDistance(double lat1, double lng1, double lat2, double lng2) {
        double EARTH_RADIUS = 6371000;//地球半径
        double radLat1 = Rad(lat1);
        double radLat2 = Rad(lat2);
        double a = radLat1 - radLat2;
        double b = Rad(lng1) - Rad(lng2);
        // 半正矢公式，半角的正弦用角度本身近似
        double h = Math.pow(a / 2, 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(b / 2, 2);
        double s = 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
        s = s * EARTH_RADIUS;
        return s;
    }

    /**
     * Converts degrees to radians, e.g. 180 gives π.
     */
    private static double Rad(double d) {
        return d * Math.PI / (double) 180;
    }

    /**
     * @param netWorkState the netWorkState to set
     */
    public void setNetWorkState(int netWorkState) {
        this.netWorkState = netWorkState;
    }

    /**
     * @return the netWorkState
     */
    public int getNetWorkState() {
        return netWorkState;
    }

    /**
     * @param gPSState the gPSState to set
     */
    public void setGPSState(boolean gPSState) {
        GPSState = gPSState;
    }

    /**
     * @return the gPSState
     */
    public boolean isGPSState() {
        return GPSState;
    }

}
