/*
 * Detects whether the device is inside a stored restricted area and tracks this with a three-state
 * machine of LEFT, ENTERED and WIFI. Areas are loaded from a content provider into areaList at
 * construction, and addNewArea captures new ones by combining the strongest Wi-Fi BSSID with a
 * network location and saving the result. A Wi-Fi scan at start, or 30 seconds of location fixes
 * inside an area's radius, moves the manager to ENTERED. From there, Wi-Fi scans either confirm
 * the area's BSSID (WIFI) or let a countdown expire, which drops the state back to LEFT. The
 * observer is called only when the state leaves or returns to LEFT, and every transition goes
 * through the enum's changeState, which shares the timers, receivers and state field.
 */
package me.dorrorix.tracking.trackingmanager.restrictedareamanager;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.RestrictedArea;
import me.dorrorix.tracking.trackingmanager.TrackingManager;
import me.dorrorix.tracking.trackingmanager.locationtracker.IGpsStatusObserver;
import me.dorrorix.tracking.trackingmanager.locationtracker.ILocationObserver;
import me.dorrorix.util.ServiceStatus;

/**
 * Receives ActivityLocation updates as an ILocationObserver; these only drive the entering timer,
 * never the Wi-Fi checks.
 */
public class RestrictedAreaManager implements ILocationObserver{
    public static final int FINE_RADIUS = 20,COARSE_RADIUS = 60;
    private final Context context;
    private final ContentResolver contentResolver;
    WifiManager mainWifi;
    LocationManager locationManager;
    /**
     * Starts at LEFT and is reassigned only by changeState, except where stop() forces WIFI to
     * ENTERED.
     */
    State state = State.LEFT;
    /**
     * Set before each move to ENTERED, because ENTERED's precondition and the watching receiver
     * both read its wifi_mac; cleared again on return to LEFT.
     */
    RestrictedArea enteredArea;
    private final ArrayList<RestrictedArea> areaList = new ArrayList<RestrictedArea>();
    /**
     * Single listener, null when none; told of entering when the state leaves LEFT and of leaving
     * when it returns to LEFT.
     */
    IGpsStatusObserver observer = null;
    /**
     * countDownEntering is null while no entering wait is pending, which onNewLocation checks; the
     * other two timers keep their last instance after cancel.
     */
    private CountDownTimer countDownWifi,countDownTimerNoData, countDownEntering;
    private final boolean enteredAccordingToWifi = true;

    /**
     * Loads all stored areas immediately, so areaList is filled before start() or any location
     * arrives.
     */
    public RestrictedAreaManager(Context applicationContext) {
        context = applicationContext;
        contentResolver = applicationContext.getContentResolver();
        mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        loadAreasFromDb();
    }

    /**
     * Only triggers one Wi-Fi scan; the state changes later, when results reach
     * receiverWifiFirstTime.
     */
    public void start(){
        setCurrentState();
    }

    public void stop(){
        // WIFI allows only a move to ENTERED, so from WIFI the state is first set to ENTERED.
        if(state == State.WIFI){
            state = State.ENTERED;
        }
        // From LEFT this does nothing, since the target equals the current state; otherwise LEFT's
        // onTurnOn notifies the observer and unregisters the watching receiver.
        state.changeState(State.LEFT,this,"stopping manager");
    }

    /**
     * Same setup as the Context constructor, taking the context from the tracking manager.
     */
    public RestrictedAreaManager(TrackingManager trackingManager) {
        context = trackingManager.getApplicationContext();
        contentResolver = context.getContentResolver();
        mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        loadAreasFromDb();
    }

    public void registerObserver(IGpsStatusObserver observer)
    {
        this.observer = observer;
    }

    public void unregisterObserver()
    {
        this.observer = null;
    }

    /**
     * Each constant defines which targets it accepts, what runs when the machine leaves it
     * (onTurnOff) and what runs when it becomes current (onTurnOn, whose return value becomes the
     * new state).
     */
    enum State {
        LEFT(0) {
            @Override
            protected State onTurnOn(RestrictedAreaManager areaManager, State lastState) {
                if(areaManager.observer!=null){  areaManager.observer.onLeftRestrictedArea();}

                // LEFT is only reached from ENTERED, whose onTurnOn registered this receiver, so
                // it is registered whenever this runs.
                areaManager.context.unregisterReceiver(areaManager.receiverWifiWatching);
                areaManager.enteredArea = null;
                return LEFT;
            }

            @Override
            protected State onTurnOff(RestrictedAreaManager areaManager,State newState) {
                // Leaving LEFT, to either ENTERED or WIFI, is reported as entering the area.
                if(areaManager.observer!=null){   areaManager.observer.onEnteredRestrictedArea();}
                return LEFT;
            }

            @Override
            protected boolean allowedStates(RestrictedAreaManager areaManager,State state) {
                switch (state){
                    case ENTERED: return true;
                    case WIFI: return  true;
                    default: return  false;
                }

            }
        },
        ENTERED(1) {
            @Override
            protected State onTurnOn(RestrictedAreaManager areaManager, State lastState) {
                // This receiver handles every later scan result while the state is not LEFT.
                areaManager.context.registerReceiver(areaManager.receiverWifiWatching, (new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
                areaManager.mainWifi.startScan();
                // A first entry from LEFT gets 60,000 ms to find the area's Wi-Fi; a re-entry
                // after the Wi-Fi is lost (from WIFI) gets 30,000 ms before the timer moves to
                // LEFT.
                if (lastState == LEFT){
                    areaManager.startTimerWifi(60*1000);
                }else{
                    areaManager.startTimerWifi(30*1000);
                }

                return ENTERED;
            }
            @Override
            protected State onTurnOff(RestrictedAreaManager areaManager,State newState) {
                return ENTERED;
            }

            @Override
            protected boolean allowedStates(RestrictedAreaManager areaManager,State state) {
                switch (state){
                    case LEFT: return true;
                    case WIFI: return true;
                    default: return  false;
                }

            }

            @Override
            protected boolean precondition(RestrictedAreaManager areaManager) {
                // Refuses ENTERED when the area has no BSSID and there is no network connection;
                // for example, an area saved from location alone cannot be entered offline.
                if ((areaManager.enteredArea.getWifi_mac()==null) && (!ServiceStatus.isNetworkConnected(areaManager.context)))
                {
                    return false;
                }
                return true;
            }
        },
        WIFI(2) {
            @Override
            protected State onTurnOn(RestrictedAreaManager areaManager, State lastState) {
                // A matching BSSID was seen, so the no-Wi-Fi countdown is cancelled; it starts
                // again if the Wi-Fi is lost and ENTERED is re-entered.
                areaManager.stopTimerWifi();
                return WIFI;
            }
            @Override
            protected State onTurnOff(RestrictedAreaManager areaManager,State newState) {
                return WIFI;
            }

            @Override
            protected boolean allowedStates(RestrictedAreaManager areaManager,State state) {
                // Leaving the area from WIFI therefore always passes through ENTERED and its 30 s
                // countdown.
                switch (state){
                    case ENTERED: return true;
                    default: return  false;
                }

            }
        };
        private  final int val;

        State(int i) {
            val = i;
        }

        /**
         * The transition happens only if the target differs from the current state, the target's
         * precondition holds and the current state allows it; otherwise the call is silently
         * dropped. The old state's onTurnOff runs before the new state's onTurnOn, which receives
         * the old state as lastState.
         */
        public synchronized void changeState(State state, RestrictedAreaManager areaManager,String details) {
            if (!state.equals(areaManager.state)) {
                if(state.precondition(areaManager)  ){
                    if(areaManager.state.allowedStates(areaManager,state) ){
                        areaManager.state.onTurnOff(areaManager,state);
                        areaManager.state = state.onTurnOn(areaManager, areaManager.state);
                    }
                }
            }
        }

        /**
         * Default accepts any entry; only ENTERED overrides it.
         */
        protected  boolean precondition(RestrictedAreaManager areaManager){
            return true;
        }

        protected abstract boolean allowedStates(RestrictedAreaManager areaManager,State state);
        protected abstract State onTurnOn(RestrictedAreaManager areaManager, State lastState);
        protected abstract State onTurnOff(RestrictedAreaManager areaManager,State newState);
    }

    private void loadAreasFromDb() {
        String[] mProjection =
                {
                        "_id",
                        "latitude",
                        "longitude",
                        "radius",
                        "wifi_mac",
                        "description"
                };

        // The query passes a null projection and selection, so it returns every row with all
        // columns, and each column is then read by name.
        Cursor c = contentResolver.query(
                RestrictedArea.CONTENT_URI,
                null,                        // The columns to return for each row
                null,
                null,
                null                         // Use the default sort order
        );

        while (c.moveToNext()) {
            RestrictedArea ra = new RestrictedArea();
            ra.setId(c.getInt(c.getColumnIndex("_id")));
            ra.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
            ra.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
            ra.setRadius(c.getInt(c.getColumnIndex("radius")));
            ra.setWifi_mac(c.getString(c.getColumnIndex("wifi_mac")));
            ra.setDescription(c.getString(c.getColumnIndex("description")));
            areaList.add(ra);
        }c.close();
    }

    /**
     * Id 0 marks an unsaved area, which is inserted and gets its new id parsed from the returned
     * URI; any other id updates that row in place. Either way, the row's id is returned.
     */
    private int saveAreaToDb(RestrictedArea area) {
        ContentValues cv = new ContentValues();
        cv.put("longitude", area.getLongitude());
        cv.put("latitude",area.getLatitude());
        cv.put("radius",area.getRadius());
        cv.put("wifi_mac",area.getWifi_mac());
        cv.put("description",area.getDescription());
        int id ;
        if(area.getId()==0){
            Uri mNewUri = contentResolver.insert(
                    RestrictedArea.CONTENT_URI,
                    cv);
            id =Integer.parseInt(RestrictedArea.getId(mNewUri));
        }else{
            contentResolver.update(RestrictedArea.buildUri((Integer.toString(area.getId()))), cv, null, null);
            id = area.getId();
        }
        return  id;
    }

    /**
     * Keeps the BSSID with the highest signal level, e.g. -40 beats -70.
     */
    BroadcastReceiver receiverWifiAdding = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context c, Intent intent)
        {
            List<ScanResult> mScanResults = mainWifi.getScanResults();
            if ( (mScanResults==null) || (mScanResults.isEmpty()) )
            {
                // A null or empty result returns before unregistering, so the receiver keeps
                // waiting for a later scan.
                return;
            }
            ScanResult maxResult = mScanResults.get(0);
            for(ScanResult res:mScanResults){
                if (res.level>maxResult.level){
                    maxResult=res;
                }
            }

            wifiBssid=maxResult.BSSID;
            context.unregisterReceiver(receiverWifiAdding);
            // waiting starts true, so the first of the two callbacks (scan or location) only
            // clears it, and the second one runs combineLocationAndWifi.
            if(!waiting){
                combineLocationAndWifi();
            }else{
                waiting = false;
            }
        }
    };
    /**
     * Keeps only the first network fix and removes itself, so no further fixes arrive.
     */
    LocationListener locationListenerAdding = new LocationListener()
    {

        @Override
        public void onLocationChanged(Location l){
            gsmLocation = l;
            locationManager.removeUpdates(locationListenerAdding);
            if(!waiting){
                combineLocationAndWifi();
            }else{
                waiting = false;
            }
        }

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}


    };


    String wifiBssid = null;
    Location gsmLocation = null;

    /**
     * Starts both captures in parallel; whichever arrives second triggers the combine, and if both
     * have not arrived within 10,000 ms the no-data timer combines whatever is there.
     */
    public void addNewArea(){
        context.registerReceiver(receiverWifiAdding, (new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
        mainWifi.startScan();
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerAdding);
        startTimerNoData(10*1000);
    }
    boolean waiting = true;
    /**
     * Returns 0 when the data matches an existing area, 1 when a new area with radius 30 and
     * description "home" was saved and added to areaList, and -1 when neither BSSID nor location
     * arrived. It resets waiting and both captured values for the next addNewArea.
     */
    private int combineLocationAndWifi(){
        waiting=true;
        int ret = 0;
        stopTimerNoData();
        RestrictedArea ra = new RestrictedArea();
        // Example: a new fix 25 m from an area of radius 30 matches, so nothing is saved and 0 is
        // returned.
        if (isSimilarToExisting(wifiBssid, gsmLocation)!=null){
            wifiBssid = null;
            gsmLocation = null;
            return 0;
        }

        if(wifiBssid!=null && gsmLocation != null ){ //boolean wifiEnable ==true && boolean gsmEnable == true
            ra.setLongitude(gsmLocation.getLongitude());
            ra.setLatitude(gsmLocation.getLatitude());
            ra.setRadius(30);
            ra.setWifi_mac(wifiBssid);
            ra.setDescription("home");
            int id = saveAreaToDb(ra);
            ra.setId(id);
            ret=1;
        }

        // Without a location only the BSSID is stored, and latitude and longitude are left unset.
        if(wifiBssid!=null && gsmLocation == null){ // wifiEnable ==true && gsmEnable == false
            ra.setWifi_mac(wifiBssid);
            ra.setRadius(30);
            ra.setDescription("home");
            int id = saveAreaToDb(ra);
            ra.setId(id);
            ret=1;
        }
        if(wifiBssid==null && gsmLocation != null ){  // wifiEnable ==false && gsmEnable == true
            ra.setLongitude(gsmLocation.getLongitude());
            ra.setLatitude(gsmLocation.getLatitude());
            ra.setRadius(30);
            ra.setDescription("home");
            int id = saveAreaToDb(ra);
            ra.setId(id);
            ret=1;
        }
        if(wifiBssid==null && gsmLocation == null ){  // wifiEnable ==false && gsmEnable == false
            ret=-1;
        }
        if(ret==1){
            areaList.add(ra);
        }
        wifiBssid = null;
        gsmLocation = null;
        return ret;
    }

    private void startTimerNoData(int milis) {
        // onTick is empty; only onFinish matters, firing once after milis.
        countDownTimerNoData = new CountDownTimer(milis, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                combineLocationAndWifi();
                stopTimerNoData();

            }
        };
        countDownTimerNoData.start();
    }
    private void stopTimerNoData() {
        if (countDownTimerNoData!= null){
            countDownTimerNoData.cancel();
        }
    }

    /**
     * A BSSID match wins over distance: all areas are checked by wifi_mac first, then by distance
     * to each area's centre. A location counts when distance is at most the radius, so 30.0 m
     * against radius 30 matches and 30.5 m does not. Returns the first match, or null.
     */
    private RestrictedArea isSimilarToExisting (String wifiBssid,Location location){
        if (wifiBssid!=null){
            for(RestrictedArea area: areaList){
                if(wifiBssid.equals(area.getWifi_mac())){
                    return area;
                }
            } // wifi similar
        }

        if (location!=null){
            for(RestrictedArea area: areaList){
                Location place = new Location("");
                place.setLatitude(area.getLatitude());
                place.setLongitude(area.getLongitude());
                float distance = location.distanceTo(place);
                if (distance<=area.getRadius()){
                    return area;
                }
            }// gsm similar
        }
        return null;
    }

    @Override
    public void onNewLocation(ActivityLocation l) {
        // Only the location half of the check is used here. A fix outside every area cancels the
        // pending wait, so one stray fix restarts the 30 s count.
        RestrictedArea area = isSimilarToExisting(null,l);
        if (area!=null){
            // The null check stops each new fix inside the area from restarting a timer that is
            // already running.
            if(this.state== State.LEFT && countDownEntering==null){
                startTimerEntering(30*1000, area);
            }
        }else{
            stopTimerEntering();
        }
    }

    @Override
    public void onProviderStatusChanged(String provider, int status,int countSat) {
    } // not implements

    private void startTimerEntering(int milis,RestrictedArea area) {
        countDownEntering = new CountDownTimer(milis, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The area captured when the timer started becomes enteredArea before the
                // transition, because ENTERED's precondition reads it; nulling the timer
                // afterwards lets a later fix start a new one.
                enteredArea = area;
                state.changeState(State.ENTERED,RestrictedAreaManager.this,"entering time out");
                stopTimerEntering();
            }
        };
        countDownEntering.start();
    }

    private void stopTimerEntering() {
        if(countDownEntering!=null){
            countDownEntering.cancel();
            countDownEntering = null;
        }
    }

    /**
     * One-shot check at start: unregisters on the first result, even an empty one, and enters the
     * first area whose BSSID appears in the scan.
     */
    BroadcastReceiver receiverWifiFirstTime = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context c, Intent intent)
        {
            context.unregisterReceiver(receiverWifiFirstTime);
            List<ScanResult> mScanResults = mainWifi.getScanResults();

            if ( (mScanResults==null) || (mScanResults.isEmpty()) )
            {
                return;
            }
            for(ScanResult res:mScanResults){
                for(RestrictedArea  area :areaList)
                {
                    if (res.BSSID.equals(area.getWifi_mac())){
                        enteredArea  = area;
                        state.changeState(State.ENTERED, RestrictedAreaManager.this,"initial");
                        return;
                    }
                }
            }
        }
    };

    /**
     * Matching enteredArea's BSSID moves to WIFI, while no match moves WIFI back to ENTERED,
     * starting a 30 s countdown. A move from ENTERED to ENTERED is ignored by changeState, so the
     * original countdown keeps running.
     */
    BroadcastReceiver receiverWifiWatching = new BroadcastReceiver()
    {
        int tryingsNum = 0;
        @Override
        public void onReceive(Context c, Intent intent)
        {
            if (state != State.LEFT) {
                if (enteredArea != null) {
                    List<ScanResult> mScanResults = mainWifi.getScanResults();
                    boolean thereIs = false;
                    if ((mScanResults != null) && (mScanResults.size() > 0)) {
                        for (ScanResult res : mScanResults) {
                            if (res.BSSID.equals(enteredArea.getWifi_mac())) {
                                thereIs = true;
                                tryingsNum = 0;
                                state.changeState(State.WIFI, RestrictedAreaManager.this, "found wifi");
                                break;
                            }
                        }
                    }
                    if (!thereIs) {
                        state.changeState(State.ENTERED, RestrictedAreaManager.this, "wifi lost");
                    }
                }
            }
        }
    };


    /**
     * Each call registers receiverWifiFirstTime again and starts a scan; that receiver unregisters
     * itself on its first result.
     */
    public void setCurrentState() {
        context.registerReceiver(receiverWifiFirstTime, (new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
        mainWifi.startScan();
    }

    private void startTimerWifi(int milis) {
        countDownWifi = new CountDownTimer(milis, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            // On expiry with no matching BSSID seen, the state goes to LEFT, which notifies the
            // observer and clears enteredArea.
            public void onFinish() {
                state.changeState(State.LEFT,RestrictedAreaManager.this,"no wifi found");
                stopTimerWifi();
            }
        };
        countDownWifi.start();
    }

    /**
     * Cancels but leaves the field set, unlike stopTimerEntering.
     */
    private void stopTimerWifi() {
        if(countDownWifi!=null){
            countDownWifi.cancel();
        }
    }


}
