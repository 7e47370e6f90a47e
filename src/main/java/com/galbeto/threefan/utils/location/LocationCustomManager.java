/*
 * Obtains one device location through the yayandroid location manager and gives the caller a
 * LocationBean: either raw coordinates, or a country, state and city resolved against the local
 * LocationDao. updateLocation and getGPS store the caller's callback, set the justNeedGPS mode,
 * arm a 15-second timer and start the request. The listener built in init cancels the timer, then
 * either reports the coordinates or passes the fix to updateToLocationFromGeo. That method
 * reverse-geocodes with Geocoder on a worker thread. When no country name comes back or geocoding
 * throws, it falls back to updateToNewLocation, which asks the server through RestClient and
 * parses its JSON. Results from both geocoding paths and the timeout are posted to ThreeFanApp's
 * handler.
 */
package com.galbeto.threefan.utils.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.CityBean;
import com.galbeto.threefan.bean.CountryBean;
import com.galbeto.threefan.bean.LocationBean;
import com.galbeto.threefan.bean.StateBean;
import com.galbeto.threefan.database.LocationDao;
import com.galbeto.threefan.http.RestClient;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位管理工具类
 */
public class LocationCustomManager {

    private static final int MSG_LOCATION_CALL = 1;
    /**
     * Timeout before the pending request is reported as failed: 1000 * 15 = 15 000 ms, or 15
     * seconds.
     */
    private static final int OVERTIME = 1000 * 15;

    /**
     * Platform location service, used only by obtainLocation, checkLocation and
     * getLastKnownLocation; the main request goes through yayLocationManager instead.
     */
    private LocationManager locationManager;
    /**
     * Selects what onLocationChanged delivers: true gives only latitude and longitude, false runs
     * reverse geocoding. getGPS and updateLocation set it before each request.
     */
    private boolean justNeedGPS = false;

    /**
     * Turns geocoded country, state and city names into database IDs in both geocoding paths.
     */
    private LocationDao locationDao;

    /**
     * Code 0 is passed both for results and for failures that carry a null location;
     * onLocationFailed passes the library's failure type, or 1 for the timeout.
     */
    public interface onLocationCustomManagerInterface {
        /**
         * 定位接口回调
         * @param code 状态码
         * @param location 定位结果，失败时为 null
         */
        void onLocationCustomManagerCallBack(int code, LocationBean location);
    }

    /**
     * Created once in init and set to null after the first success or failure, which makes later
     * listener events for that request do nothing.
     */
    private com.yayandroid.locationmanager.LocationManager yayLocationManager;
    private com.yayandroid.locationmanager.listener.LocationListener yayLocationListener;
    /**
     * Holds only the most recent caller of updateLocation or getGPS, so a new call replaces the
     * old one. clearCallback nulls it.
     */
    private onLocationCustomManagerInterface callback;

    /**
     * One timer and task pair made in init: startTimer schedules the task, and cancelTimer cancels
     * both when an outcome arrives.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Latest server request from updateToNewLocation, kept so that clearUpdates can cancel it.
     */
    private Call call;

    /**
     * Builds all listeners and the location request up front; no location is requested until
     * updateLocation or getGPS is called.
     */
    public LocationCustomManager() {
        init();
    }

    /**
     * Arms the timeout once; after OVERTIME the task drives the same failure path as a real
     * library error.
     */
    private void startTimer() {
        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, OVERTIME);
        }
    }

    /**
     * Stops the pending timeout once the listener has an outcome.
     */
    private void cancelTimer() {
        if (timer != null) timer.cancel();
        if (timerTask != null) timerTask.cancel();
    }

    /**
     * The timeout task and yayLocationListener must exist before the builder at the end registers
     * the listener through notify.
     */
    private void init() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so the failure is posted to the app handler.
                // The null check skips it when a finished request has already cleared the
                // listener.
                ThreeFanApp.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (yayLocationListener != null){
                            yayLocationListener.onLocationFailed(1);
                        }
                    }
                });
            }
        };
        locationDao = new LocationDao(ThreeFanApp.getInstance());
        locationManager = (LocationManager) ThreeFanApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // Single-use listener: each outcome reports once, cancels and drops the library manager,
        // then clears the listener field, so the outer null checks make repeated events do
        // nothing.
        yayLocationListener = new com.yayandroid.locationmanager.listener.LocationListener() {
            @Override
            public void onPermissionGranted(boolean alreadyHadPermission) {

            }

            @Override
            public void onLocationChanged(Location location) {
                cancelTimer();
                if (callback != null) {
                    if (yayLocationManager != null) {
                        // A null fix is still reported with code 0, the same code as success, so
                        // callers must check the location for null.
                        if (location == null){
                            callback.onLocationCustomManagerCallBack(0, null);
                        }else{
                            // Example: a fix at 51.5, -0.12 in GPS-only mode gives a bean with
                            // gps_latitude "51.5" and gps_longitude "-0.12", built by string
                            // concatenation and holding no place names.
                            if (justNeedGPS){
                                LocationBean locationBean = new LocationBean();
                                locationBean.setGps_longitude(""+location.getLongitude());
                                locationBean.setGps_latitude(""+location.getLatitude());
                                callback.onLocationCustomManagerCallBack(0, locationBean);
                            }else{
                                // The geocoding path reports later, through the handler, so the
                                // cleanup below runs before the callback.
                                updateToLocationFromGeo(location, callback);
                            }
                        }
                        // Releases the library request; together with the null listener, this
                        // marks the request as finished.
                        if (yayLocationManager != null) {
                            yayLocationManager.cancel();
                            yayLocationManager = null;
                        }
                        yayLocationListener = null;
                    }
                }
            }

            @Override
            public void onLocationFailed(int type) {
                cancelTimer();
                if (callback != null) {
                    if (yayLocationManager != null) {
                        callback.onLocationCustomManagerCallBack(type, null);
                        if (yayLocationManager != null) {
                            yayLocationManager.cancel();
                            yayLocationManager = null;
                        }
                        yayLocationListener = null;
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onProcessTypeChanged(int processType) {

            }
        };
        // Requests a single fix without tracking. Play Services is tried first, and the platform
        // providers are the fallback when it is unavailable. Play Services skips its last known
        // location and waits 2000 ms; the platform providers ask for a 2000 ms interval at any
        // distance.
        LocationConfiguration configuration = new LocationConfiguration.Builder()
                .keepTracking(false)
                .useGooglePlayServices(new GooglePlayServicesConfiguration.Builder()
                        .fallbackToDefault(true)
                        .askForGooglePlayServices(true)
                        .askForSettingsApi(true)
                        .failOnConnectionSuspended(true)
                        .failOnSettingsApiSuspended(true)
                        .ignoreLastKnowLocation(true)
                        .setWaitPeriod(2000)
                        .build())
                .useDefaultProviders(new DefaultProviderConfiguration.Builder()
                        .requiredTimeInterval(2000)
                        .requiredDistanceInterval(0)
                        .acceptableAccuracy(5.0f)
                        .acceptableTimePeriod(2000)
                        .setWaitPeriod(2, 3 * 1000)
                        .setWaitPeriod(3, 3 * 1000)
                        .build())
                .build();
        // Built with the application context so the manager is not tied to an activity; the
        // listener passed to notify receives every result for this instance.
        yayLocationManager = new com.yayandroid.locationmanager.LocationManager.Builder(ThreeFanApp.getInstance().getApplicationContext())
                .configuration(configuration)
                .notify(yayLocationListener)
                .build();
    }

    /**
     * Full lookup: the fix is reverse-geocoded into names and IDs. The timer starts before get, so
     * a request that never answers is reported as failed after 15 seconds.
     */
    public void updateLocation(onLocationCustomManagerInterface callback) {
        this.callback = callback;
        justNeedGPS = false;
        startTimer();
        yayLocationManager.get();
    }

    /**
     * Only stops reports made by the location listener. A lookup already inside
     * updateToLocationFromGeo or updateToNewLocation holds its own callback reference and still
     * reports.
     */
    public void clearCallback() {
        callback = null;
    }

    /**
     * Coordinates-only lookup: the fix comes back as latitude and longitude strings, with no name
     * or database lookup.
     */
    public void getGPS(onLocationCustomManagerInterface callback) {
        this.callback = callback;
        justNeedGPS = true;
        startTimer();
        yayLocationManager.get();
    }

    /**
     * Picks the best enabled provider for coarse, high-power, cost-allowed criteria and returns
     * its last known fix, which may be null; returns null when no enabled provider matches. It
     * also registers the empty locationListener for GPS and network updates on the main looper,
     * every 0 ms or 1 m of movement.
     */
    private Location obtainLocation() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);//低精度
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);//高功耗

        String provider = locationManager.getBestProvider(criteria, true); //获取最佳位置提供者
        if (TextUtils.isEmpty(provider)) return null;

        Location location = locationManager.getLastKnownLocation(provider); //通过最佳提供者获取位置

        if (checkLocation(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1f,
                    locationListener, Looper.getMainLooper());
        }
        if (checkLocation(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1f,
                    locationListener, Looper.getMainLooper());
        }
        return location;
    }

    /**
     * 检查给定的位置提供者与否存在于当前系统设置
     */
    private boolean checkLocation(String providerType) {
        // getAllProviders includes disabled providers, so this tests only that the provider
        // exists, not that it is on. Each provider name is printed during the scan.
        List<String> providerList = locationManager.getAllProviders();
        for (String someProvider : providerList) {
            System.out.println("LocationManager provider:" + someProvider);
            if (someProvider.equals(providerType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty receiver for the platform updates started in obtainLocation; the fixes it receives are
     * ignored, and positions are read through getLastKnownLocation instead.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * 从多个位置提供器中获取最优的位置
     */
    private Location getLastKnownLocation() {
        // Scans only enabled providers and keeps the fix with the smallest accuracy radius.
        // Example: GPS at 12 m and network at 40 m gives the GPS fix. Providers without a fix are
        // skipped, and null is returned when none has one.
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Runs on a new thread because Geocoder.getFromLocation blocks. Names are requested in
     * Locale.US and then looked up in LocationDao; up to 10 addresses are merged into one bean.
     */
    private void updateToLocationFromGeo(final Location location, final onLocationCustomManagerInterface mCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(ThreeFanApp.getInstance(), Locale.US);
                try {

                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                    final LocationBean finalLocationBean = new LocationBean();
                    if (addresses != null && addresses.size() > 0){
                        // Merging rule: the country comes from the first address that has one,
                        // while state and city keep the last non-empty values. Example: A (country
                        // X, state S1, city C1) followed by B (state S2, no city) gives X, S2, C1.
                        // Once the name is set, the country ID query repeats for each address.
                        for (Address address : addresses) {
                            if (TextUtils.isEmpty(finalLocationBean.getCountryName()) && !TextUtils.isEmpty(address.getCountryName())){
                                finalLocationBean.setCountryName(address.getCountryName());
                            }

                            if (!TextUtils.isEmpty(finalLocationBean.getCountryName())){
                                CountryBean countryBean = locationDao.queryCountryByName(finalLocationBean.getCountryName());
                                if (countryBean != null){
                                    finalLocationBean.setCountryId(countryBean.getCouId());
                                }
                            }
                            if (!TextUtils.isEmpty(address.getAdminArea())){
                                finalLocationBean.setStateName(address.getAdminArea());
                            }
                            if (!TextUtils.isEmpty(address.getLocality())){
                                finalLocationBean.setCityName(address.getLocality());
                            }
                        }
                        // IDs resolve in a chain: the state is looked up only under a found
                        // country, and the city only under a found state. A missing country ID
                        // therefore leaves the state and city IDs unresolved.
                        if (finalLocationBean.getCountryId() > 0){
                            StateBean stateBean = locationDao.queryStateByNameAndCountryID(finalLocationBean.getStateName(), ""+finalLocationBean.getCountryId());
                            if (stateBean != null){
                                finalLocationBean.setStateId(stateBean.getSttId());
                            }
                        }

                        if (finalLocationBean.getStateId() > 0){
                            CityBean cityBean = locationDao.queryCityByNameAndStateID(finalLocationBean.getCityName(), ""+finalLocationBean.getStateId());
                            if (cityBean != null){
                                finalLocationBean.setCityId(cityBean.getCitId());
                            }
                        }

                        // Without a country name the bean is dropped and the server lookup is
                        // tried instead. This call runs on the worker thread, which works because
                        // enqueue is asynchronous.
                        if (TextUtils.isEmpty(finalLocationBean.getCountryName())){
                            updateToNewLocation(location, mCallback);
                        }else{
                            ThreeFanApp.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onLocationCustomManagerCallBack(0, finalLocationBean);
                                }
                            });
                        }
                    }else{
                        // An empty address list also falls back to the server lookup, posted to
                        // the handler.
                        ThreeFanApp.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                updateToNewLocation(location, mCallback);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as a Geocoder IOException when no backend or network is
                    // available, also falls back to the server lookup.
                    ThreeFanApp.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            updateToNewLocation(location, mCallback);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reverse-geocodes through the server using the raw coordinates. A null location does nothing,
     * so the callback is not called in that case. Network failure, a non-OK status and JSON errors
     * all report code 0 with a null location.
     */
    private void updateToNewLocation(Location location, final onLocationCustomManagerInterface mCallback) {
        if (location != null) {
            call = RestClient.updateNewLocation(location.getLatitude(), location.getLongitude());
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    ThreeFanApp.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onLocationCustomManagerCallBack(0, null);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if ("OK".equals(jsonObject.getString("status"))) {
                            //请求成功
                            JSONArray addressComponents = null;
                            JSONArray results = jsonObject.getJSONArray("results");
                            // types is read with getString, so the match is a substring test on
                            // the array's JSON text. The first result whose types contain locality
                            // supplies the address components.
                            if (results != null) {
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject result = results.getJSONObject(i);
                                    if (result.getString("types").contains("locality")) {
                                        addressComponents = result.getJSONArray("address_components");
                                        break;
                                    }
                                }
                            }

                            // With no locality result, the component list is empty, so no country
                            // is found and the callback receives null.
                            if (addressComponents == null) {
                                addressComponents = new JSONArray();
                            }

                            LocationBean finalLocationBean = new LocationBean();
                            // The else-if order settles components that match several types:
                            // country is checked first, then administrative_area_level_1 as the
                            // state, then locality as the city. The country ID is looked up as
                            // soon as its name is read.
                            for (int i = 0; i < addressComponents.length(); i++) {
                                JSONObject o = addressComponents.getJSONObject(i);
                                if (o.getString("types").contains("country")) {
                                    finalLocationBean.setCountryName(o.getString("long_name"));
                                    CountryBean countryBean = locationDao.queryCountryByName(finalLocationBean.getCountryName());
                                    if (countryBean != null){
                                        finalLocationBean.setCountryId(countryBean.getCouId());
                                    }
                                } else if (o.getString("types").contains("administrative_area_level_1")) {
                                    finalLocationBean.setStateName(o.getString("long_name"));
                                } else if (o.getString("types").contains("locality")) {
                                    finalLocationBean.setCityName(o.getString("long_name"));
                                }
                            }
                            if (finalLocationBean.getCountryId() > 0){
                                StateBean stateBean = locationDao.queryStateByNameAndCountryID(finalLocationBean.getStateName(), ""+finalLocationBean.getCountryId());
                                if (stateBean != null){
                                    finalLocationBean.setStateId(stateBean.getSttId());
                                }
                            }
                            if (finalLocationBean.getStateId() > 0){
                                CityBean cityBean = locationDao.queryCityByNameAndStateID(finalLocationBean.getCityName(), ""+finalLocationBean.getStateId());
                                if (cityBean != null){
                                    finalLocationBean.setCityId(cityBean.getCitId());
                                }
                            }

                            // Coordinates come from the first result, not from the locality result
                            // chosen above. An empty results array throws here and ends in the
                            // null callback below.
                            JSONObject geometry = jsonObject.getJSONArray("results").getJSONObject(0).getJSONObject("geometry");
                            JSONObject latLng = geometry.getJSONObject("location");

                            // getString turns the numeric lat and lng into text, matching the
                            // string GPS fields set by the GPS-only path.
                            finalLocationBean.setGps_latitude(latLng.getString("lat"));
                            finalLocationBean.setGps_longitude(latLng.getString("lng"));

                            // A bean without a country name is replaced by null, so the caller
                            // gets code 0 with no location, as in the failure cases.
                            if (TextUtils.isEmpty(finalLocationBean.getCountryName())){
                                finalLocationBean = null;
                            }
                            final LocationBean finalFinalLocationBean = finalLocationBean;
                            ThreeFanApp.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onLocationCustomManagerCallBack(0, finalFinalLocationBean);
                                }
                            });
                            // Returning skips the shared null callback below.
                            return;
                        } else {
                            TextUtils.isEmpty(jsonObject.getString("error_message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached for a non-OK status or a JSONException.
                    ThreeFanApp.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onLocationCustomManagerCallBack(0, null);
                        }
                    });
                }
            });
        }
    }

    /**
     * Cancels only the server request; the location request, the timer and the stored callback are
     * left as they are.
     */
    public void clearUpdates(){
        if (call != null){
            call.cancel();
        }
    }
}
