/*
 * Shows one recorded track in detail: the record comes in as a serialized intent extra, its
 * figures fill a row of text views, and its points are drawn on a map. getIntentParams stores the
 * record and its point count in fields that prepareData and the map callbacks read later. Once the
 * map fragment reports it is ready, start and end markers are placed and a load callback is
 * registered. When the map has loaded, drawLine adds speed-colored segments and fits the camera to
 * the track. A location client is built once, connected in onStart and disconnected in onStop, but
 * its callbacks do nothing.
 */
package galvalio.app.android.flow.today.health;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.common.AndroidWorkaround;
import galvalio.app.android.entity.response.H00001Data;
import galvalio.app.android.utils.PreferencesUtil;
import galvalio.app.android.utils.TimeUtils;
import galvalio.app.android.utils.UnitsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements the map, client, marker and location callbacks itself; of all the callbacks only
 * onMapReady and onClick do any work.
 */
public class HealthDayDetail extends ImiroBasicActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener, LocationListener {

    /**
     * The record under display, set from the "data" extra; everything else in the activity reads
     * it.
     */
    private H00001Data.H00001DataListData data;
    ImageView iv_back, iv_share;
    private GoogleMap mMap;
    TextView tv_distance, tv_date, tv_time, tv_duration, tv_avgspeed, tv_kcal, tv_unit, tv_avg_speed_unit;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Number of track points, worked out once from the record and zero when the track is null;
     * onMapReady uses it to index the end marker.
     */
    private int trackDotNum = 0;

    @Override
    protected void getIntentParams() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = (H00001Data.H00001DataListData) bundle.getSerializable("data");
        }
        // A missing bundle or extra ends the screen with a toast instead of going on with a null
        // record.
        if (data == null) {
            showTosat(getString(R.string.No_data));
            finish();
            return;
        }
        trackDotNum = (data.getTrack() == null) ? 0 : data.getTrack().size();
    }

    @Override
    protected void beforeLayout() {
        // The content view workaround and the bar color are applied only on devices that have a
        // navigation bar, and the color call needs API 21 or higher; the base hook runs after
        // both.
        if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) {
            AndroidWorkaround.assistActivity(findViewById(android.R.id.content));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.list_blue));
            }
        }
        super.beforeLayout();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_health_day_detail);
        reSetSystemBarHeight();
        iv_back = findViewById(R.id.iv_back);
        tv_avg_speed_unit = findViewById(R.id.tv_avg_speed_unit);
        tv_unit = findViewById(R.id.tv_unit);
        iv_share = findViewById(R.id.iv_share);
        tv_distance = findViewById(R.id.tv_distance);
        tv_date = findViewById(R.id.tv_date);
        tv_time = findViewById(R.id.tv_time);
        tv_duration = findViewById(R.id.tv_duration);
        tv_avgspeed = findViewById(R.id.tv_avgspeed);
        tv_kcal = findViewById(R.id.tv_kcal);
        iv_back.setOnClickListener(this);
        // getMapAsync returns at once; onMapReady is called later with the map, so mMap stays null
        // until then.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // The client is built only if none exists yet, so calling this method again keeps the
        // first instance; onStart relies on it being non-null.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    // Draws the track in two-colored halves per segment and fits the camera to it
    private void drawLine() {
        // Called from the map's loaded callback; it stops when there is no map or no track, and
        // one point gives no segment to draw.
        if(mMap==null||data.getTrack()==null)return;
        if(data.getTrack().size()<2)return;
        // The sentinels lie outside any valid latitude or longitude, so the first point replaces
        // all four.
        double maxLat = -9999, maxLng = -9999, minLat = 9999, minLng = 9999;
        for(int i=0;i<data.getTrack().size();i++){
            if(data.getTrack().get(i).getLat()>maxLat)maxLat=data.getTrack().get(i).getLat();
            if(data.getTrack().get(i).getLat()<minLat)minLat=data.getTrack().get(i).getLat();
            if(data.getTrack().get(i).getLng()>maxLng)maxLng=data.getTrack().get(i).getLng();
            if(data.getTrack().get(i).getLng()<minLng)minLng=data.getTrack().get(i).getLng();
            if(i<data.getTrack().size()-1){
                double startLat = data.getTrack().get(i).getLat();
                double startLng = data.getTrack().get(i).getLng();
                double endLat = data.getTrack().get(i+1).getLat();
                double endLng = data.getTrack().get(i+1).getLng();
                // Each segment is split at its midpoint, so the color changes halfway between two
                // points: the first half takes the start point's speed and the second half takes
                // the end point's speed. Three points give two segments and four polylines.
                double midLat = (startLat+endLat)/2.0;
                double midLng = (startLng+endLng)/2.0;

                List<LatLng> firstHalf = new ArrayList<>();
                firstHalf.add(new LatLng(startLat,startLng));
                firstHalf.add(new LatLng(midLat,midLng));
                List<LatLng> secondHalf = new ArrayList<>();
                secondHalf.add(new LatLng(midLat,midLng));
                secondHalf.add(new LatLng(endLat,endLng));

                PolylineOptions line1 = new PolylineOptions();
                line1.color(getColorBySpeed(data.getTrack().get(i).getSpeed()));
                line1.addAll(firstHalf);
                PolylineOptions line2 = new PolylineOptions();
                line2.color(getColorBySpeed(data.getTrack().get(i+1).getSpeed()));
                line2.addAll(secondHalf);
                mMap.addPolyline(line1);
                mMap.addPolyline(line2);
            }
        }
        LatLng southwest = null;
        LatLng northeast = null;
        // The bounds are a line through the middle of the narrower span, covering only the wider
        // one. For example, latitudes 10.00 to 10.02 and longitudes 20.00 to 20.01 give southwest
        // (10.00, 20.005) and northeast (10.02, 20.005), so the camera fits the longer extent with
        // 200 pixels of padding.
        if ((maxLat - minLat) > (maxLng - minLng)) {
            southwest = new LatLng(minLat, minLng + (maxLng - minLng) / 2.0);
            northeast = new LatLng(maxLat, minLng + (maxLng - minLng) / 2.0);
        } else {
            southwest = new LatLng(minLat + (maxLat - minLat) / 2.0, minLng);
            northeast = new LatLng(minLat + (maxLat - minLat) / 2.0, maxLng);
        }
        // A camera update built from bounds needs the map view to have been laid out, which is why
        // this runs from the map-loaded callback and not directly from onMapReady.
        CameraUpdate center = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southwest,northeast), 200);
        mMap.moveCamera(center);

    }


    /**
     * Maps a speed to one of seven color bands, each 5 wide, with the lower bound inclusive. For
     * example, 12.3 and exactly 10 both give speed_3, anything 30 or above gives speed_7, and
     * negative values fall into the first band.
     */
    public int getColorBySpeed(double speed){
        if(speed<5){
            return getResources().getColor(R.color.colorAccent);
        }else if(speed<10){
            return getResources().getColor(R.color.speed_2);
        }else if(speed<15){
            return getResources().getColor(R.color.speed_3);
        }else if(speed<20){
            return getResources().getColor(R.color.speed_4);
        }else if(speed<25){
            return getResources().getColor(R.color.speed_5);
        }else if(speed<30){
            return getResources().getColor(R.color.speed_6);
        }else{
            return getResources().getColor(R.color.speed_7);
        }

    }

    @Override
    protected void prepareData() {

        // The distance is converted to the user's unit first, so it matches the unit label that
        // onResume sets; it is shown with two decimals and a trailing space.
        double currentUnitValue = UnitsUtils.getCurrentUnitValue(this, data.getMileage());
        tv_distance.setText(String.format(Locale.getDefault(), "%.2f", currentUnitValue)+" ");
        tv_date.setText(getTextDate(this,data.getStartTime()));
        // For a start time shaped like "yyyy-MM-dd HH:mm:ss", characters 10 to 15 are " HH:mm",
        // including the leading space. Shorter strings leave the time view unchanged.
        if(data.getStartTime().length()>16){
            tv_time.setText(data.getStartTime().substring(10,16));
        }
        tv_duration.setText(TimeUtils.getFormatHMS(data.getElapsedTime()));

        tv_avgspeed.setText(getAvgSpeed());
        tv_kcal.setText(getKcal());

    }

    //卡路里消耗
    public String getKcal(){
        // Formats with two decimals using the default locale, so the decimal separator follows the
        // device setting.
        return String.format("%.2f",data.getKcal());
    }
    //平均速度
    public String getAvgSpeed(){
        // The 3600*1000 factor turns a per-millisecond rate into a per-hour one. Example: 5 units
        // over 1800000 gives 10.00. A ride of no elapsed time shows 0.00.
        if (data.getElapsedTime() == 0) {
            return String.format("%.2f", 0d);
        }
        return String.format("%.2f", UnitsUtils.getCurrentUnitValue(this,data.getMileage())/data.getElapsedTime()*3600*1000);
    }

    public static String getTextDate(Context context,String date){

        String wk="";
        String mon="";
        int dayOfWeek;

        // The pattern covers only the date part; SimpleDateFormat.parse stops there and ignores
        // any following time text. If parsing fails, the calendar keeps the current moment, so
        // today's weekday and month are shown.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(fmt.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday as 1 and Saturday as 7. Moving Sunday to 8 and subtracting 1
        // gives Monday 1 through Sunday 7, which selects week1 through week7.
        if(dayOfWeek==Calendar.SUNDAY){
            dayOfWeek=8;
        }
        switch (dayOfWeek - 1){
            case 1: wk = context.getResources().getString(R.string.week1); break;
            case 2: wk = context.getResources().getString(R.string.week2); break;
            case 3: wk = context.getResources().getString(R.string.week3); break;
            case 4: wk = context.getResources().getString(R.string.week4); break;
            case 5: wk = context.getResources().getString(R.string.week5); break;
            case 6: wk = context.getResources().getString(R.string.week6); break;
            case 7: wk = context.getResources().getString(R.string.week7); break;
        }

        // Calendar months start at 0, so 1 is added to select January through December.
        int month = cal.get(Calendar.MONTH)+1;
        switch (month){
            case 1: mon = context.getResources().getString(R.string.January); break;
            case 2: mon = context.getResources().getString(R.string.February); break;
            case 3: mon = context.getResources().getString(R.string.March); break;
            case 4: mon = context.getResources().getString(R.string.April); break;
            case 5: mon = context.getResources().getString(R.string.May); break;
            case 6: mon = context.getResources().getString(R.string.June); break;
            case 7: mon = context.getResources().getString(R.string.July); break;
            case 8: mon = context.getResources().getString(R.string.August); break;
            case 9: mon = context.getResources().getString(R.string.September); break;
            case 10: mon = context.getResources().getString(R.string.October); break;
            case 11: mon = context.getResources().getString(R.string.November); break;
            case 12: mon = context.getResources().getString(R.string.December); break;
        }
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // English puts the weekday first, followed by the month, the day in digits and the day
        // string. Any other language puts the month first, then the day as Chinese numerals, then
        // the weekday after two spaces.
        if(PreferencesUtil.getLanguage(context).equals("en")){
            mon=mon+" "+day+context.getResources().getString(R.string.day);
            wk = wk+"  "+mon;
        }else{
            mon = mon+num2zh(day+"")+context.getResources().getString(R.string.day);
            wk = mon+"  "+wk;
        }


        return wk;
    }

    /**
     * Turns a day of the month, from 1 to 31, into Chinese numerals. "21" becomes 二十 plus 一, "10"
     * gives 十 alone because getDayStr returns "" for "0", and strings of any other length give "".
     */
    public static String num2zh(String str) {
        String st = "";
        if(str.length()==1){
            st = getDayStr(str);
        }
        if(str.length()==2){
            String q = str.substring(0, 1);
            switch (q){
                case "1":
                    st = "十";
                    break;
                case "2":
                    st = "二十";
                    break;
                case "3":
                    st = "三十";
                    break;
                default:

                    break;
            }
            q = str.substring(1, 2);
            st = st+ getDayStr(q);
        }
        return st;
    }
    /**
     * Maps one digit from "1" to "9" to its numeral; "0" and any other input give "".
     */
    public static String getDayStr(String d){
        String st="";
        switch (d){
            case "1":
                st = "一";
                break;
            case "2":
                st = "二";
                break;
            case "3":
                st = "三";
                break;
            case "4":
                st = "四";
                break;
            case "5":
                st = "五";
                break;
            case "6":
                st = "六";
                break;
            case "7":
                st = "七";
                break;
            case "8":
                st = "八";
                break;
            case "9":
                st = "九";
                break;
        }
        return st;
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Connects the client built in initLayout; onStop disconnects it only when a connection
        // was actually made.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unit labels are refreshed on every resume, so a unit changed elsewhere shows up when
        // the screen returns to the front.
        tv_unit.setText(UnitsUtils.getDistanceUnit(this));
        tv_avg_speed_unit.setText(UnitsUtils.getAvgSpeedUnit(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    private void checkPermission(){
        // A request is made only when both fine and coarse access are denied; holding either one
        // is enough, and then nothing happens. When a rationale should be shown, a toast appears
        // instead of a request, and request code 1 is used.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showTosat(getString(R.string.No_Location_Permission));
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
            return;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The permission check runs before any drawing, but markers and the load callback are set
        // up whatever its result.
        checkPermission();
        googleMap.setOnMarkerClickListener(this);
        BitmapDescriptor startIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_start);
        BitmapDescriptor endIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_placeholder);
        // Drawing waits for the map to finish loading, because drawLine's bounds-based camera move
        // needs a laid-out map.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                //放大到合适的位置
                drawLine();
            }
        });

        // The first and last points get markers; a track with one point puts both markers on the
        // same spot.
        if(data!=null&&data.getTrack()!=null&&trackDotNum>0) {
            LatLng start = new LatLng(data.getTrack().get(0).getLat(), data.getTrack().get(0).getLng());
            LatLng end = new LatLng(data.getTrack().get(trackDotNum-1).getLat(), data.getTrack().get(trackDotNum-1).getLng());

            Marker startMarker = mMap.addMarker(new MarkerOptions().icon(startIcon).position(start).title(getString(R.string.start)));
            Marker endMarker = mMap.addMarker(new MarkerOptions().icon(endIcon).position(end).title(getString(R.string.end)));
            startMarker.setAnchor(0.5f, 0.5f);
            // With an anchor of 0.8, the end position lies 80 percent of the way down its icon,
            // while the start icon is centered on its point.
            endMarker.setAnchor(0.5f, 0.8f);
        }
    }

    /**
     * Adds a marker titled "My Location" and zooms to level 13 at the given place; a null argument
     * does nothing.
     */
    private void moveToLocation(GoogleMap googleMap, Location location) {
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            googleMap.addMarker(new MarkerOptions().position(latLng).title("My Location"));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        }
    }

    private void moveToLocation(GoogleMap googleMap, LatLng latLng) {
        if (latLng != null) {
            googleMap.addMarker(new MarkerOptions().position(latLng).title("My Location"));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        }
    }

    /**
     * The location listener callbacks are empty, so location updates and provider changes have no
     * effect on this screen.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * The connection callbacks take no action; the client's state changes only through the connect
     * and disconnect calls in onStart and onStop.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker click behavior in place, which shows the
        // title and moves the camera to the marker.
        return false;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
