/*
 * Shows a map centred on the device's location and marks a bicycle's position, which is fetched
 * from the server by its serial number. The serial number and an optional user name come from the
 * launching intent. initLayout wires the buttons, requests the map asynchronously and builds the
 * Google API client, which onStart connects and onStop disconnects. Once onMapReady supplies the
 * map, the activity centres on the current location, requests the bicycle position and starts a
 * Handler loop that re-reads the device location every ten seconds until onDestroy removes it.
 * Every camera move clears the map and rebuilds both markers from the myLocation and
 * bicycleLocation fields.
 */
package galvalio.app.android.flow.personal.location;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.entity.request.B00009Req;
import galvalio.app.android.entity.response.B00009Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.network.Bicycle;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * 显示当地位置的页面
 */
public class LocationActivity extends ImiroBasicActivity implements
        View.OnClickListener,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMarkerClickListener,
        LocationListener {

    ImageView iv_bicycle_location;
    ImageView iv_myLocation;
    ImageView iv_back;
    TextView tv_title;

    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    private Bicycle bicycle;

    /**
     * Set only by a successful B00009 response; until then it is null and no bicycle marker is
     * drawn.
     */
    private LatLng bicycleLocation;
    /**
     * Last location read through UiFlowController. When it is null, the camera does not move and
     * no own-position marker is drawn.
     */
    private Location myLocation;

    private String bicycleNum = "";
    private String userName = "";

    Handler mHandler = new Handler();

    /**
     * Each run reads the location on the UI thread and then reschedules itself through
     * getLocationByTime. After the first post it therefore repeats every ten seconds until
     * onDestroy removes the pending callback.
     */
    Runnable getLocationRunnable = new Runnable() {
        @Override
        public void run() {

            // 向UI线程发消息刷新定位
            LocationActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myLocation = UiFlowController.getMyLocation(LocationActivity.this);
                    moveToLocation(myLocation);
                }
            });

            // 安排下一次定位
            getLocationByTime();
        }
    };

    @Override
    protected void getIntentParams() {
        Intent intent = getIntent();

        bicycleNum = intent.getStringExtra("bicycleNum");

        // An empty or missing serial closes the page, since there would be no bicycle to look up;
        // the return also skips reading userName.
        if (TextUtils.isEmpty(bicycleNum)) {
            showTosat("腳踏車串號為空");
            finish();
            return;
        }

        userName = intent.getStringExtra("userName");
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_maps);

        reSetSystemBarHeight();
        setAndroidNativeLightStatusBar(true);

        bicycle = new Bicycle(this);

        iv_bicycle_location = findViewById(R.id.iv_bicycle_location);
        iv_myLocation = findViewById(R.id.iv_myLocation);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);

        iv_bicycle_location.setOnClickListener(this);
        iv_myLocation.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The client is built once and the same instance is reused across every onStart/onStop
        // connect and disconnect cycle.
        if (null == mGoogleApiClient) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    protected void prepareData() {
        // With no user name the generic final-location title is used; otherwise the title is the
        // name followed by the location string.
        if (TextUtils.isEmpty(userName)) {
            tv_title.setText(getString(R.string.final_location));
        } else {
            tv_title.setText(userName + getString(R.string.location));
        }
    }

    private void getLocationByTime() {
        // 1000 * 10 ms = 10 000 ms, so each scheduled refresh runs ten seconds after the previous
        // one was posted.
        mHandler.postDelayed(getLocationRunnable, 1000 * 10);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(getLocationRunnable);
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnect when connected or still connecting, so a connect that completes later does
        // not stay open; onStart connects again.
        if (null != mGoogleApiClient && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_bicycle_location:
                moveToBicycleLocation();
                break;

            case R.id.iv_myLocation:
                // A manual refresh follows the same path as the timer: read the location, then
                // move the camera and redraw.
                myLocation = UiFlowController.getMyLocation(this);
                moveToLocation(myLocation);
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The permission check runs before the first location read, because getMyLocation may
        // yield nothing without it.
        UiFlowController.checkLocationPermissions(this);

        mMap.setOnMarkerClickListener(this);

        myLocation = UiFlowController.getMyLocation(this);
        moveToLocation(myLocation);

        // The bicycle request is answered later. On success it moves the camera again, so the
        // bicycle, not the user, ends up centred.
        moveToBicycleLocation();
        // Starts the polling loop only once the map exists, so moveToLocation has a map to act on;
        // the first refresh comes ten seconds later.
        getLocationByTime();
    }

    private void moveToLocation(Location location) {

        if (null != location) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            moveToLocation(latLng);
        }
    }

    /**
     * Does nothing until onMapReady has set mMap. Every camera move also redraws all markers.
     */
    private void moveToLocation(LatLng latLng) {
        if (null != latLng && null != mMap) {
            // Zoom level 14 is applied on every move, which resets any zoom the user has set by
            // hand.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));

            reSetMarkers();
        }
    }

    private void reSetMarkers() {

        // Clearing first removes every marker, so repeated refreshes never stack duplicate pins;
        // both markers are rebuilt from the fields.
        mMap.clear();

        if (null != myLocation) {
            BitmapDescriptor map_pin_me = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_start);
            // The title "My Location" is the value CustomInfoWindowAdapter compares against to
            // hide its image for this marker.
            mMap.addMarker(new MarkerOptions()
                    .icon(map_pin_me)
                    .position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()))
                    .title("My Location"));
        }

        if (null != bicycleLocation) {
            BitmapDescriptor map_pin = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_placeholder);

            CustomInfoWindowAdapter adapter = new CustomInfoWindowAdapter(this);

            mMap.addMarker(new MarkerOptions()
                    .icon(map_pin)
                    .position(bicycleLocation));

            // The adapter is installed only once a bicycle position exists, but it then serves the
            // info windows of both markers.
            mMap.setInfoWindowAdapter(adapter);
        }
    }


    private void moveToBicycleLocation() {

        // Only null is rejected here; getIntentParams has already closed the page on an empty
        // serial.
        if (null != bicycleNum) {
            B00009Req req = new B00009Req();
            req.setSerialNumber(bicycleNum);

            bicycle.B00009(req, new ReqCallBack<Response<B00009Data>>() {
                @Override
                public void onReqSuccess(Response<B00009Data> result) {

                    // A missing data or status object throws inside this block. The exception is
                    // only logged, so bicycleLocation keeps its previous value and the camera
                    // stays put.
                    try {
                        double lat = result.getData().getBicycleStatus().getLat();
                        double lng = result.getData().getBicycleStatus().getLng();

                        bicycleLocation = new LatLng(lat, lng);

                        moveToLocation(bicycleLocation);

                    } catch (Exception e) {
                        Log.e("TAG", "获取数据失败");
                    }

                }

                @Override
                public void onBusinessFailed(Response<B00009Data> result) {
                    showTosat(result.getMsg());
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    showTosat(errorMsg);
                }
            });

        } else {
            Log.e("TAG", "自行车序列号为空");
        }

    }

    /**
     * Builds the full info-window frame from a layout. Because getInfoWindow returns a view, the
     * Maps API never falls back to getInfoContents.
     */
    public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private Activity context;

        public CustomInfoWindowAdapter(Activity context) {
            this.context = context;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            View view = context.getLayoutInflater().inflate(R.layout.view_custominfowindow, null);

            ImageView iv_item = view.findViewById(R.id.iv_custominfowindow);

            // For the user's own marker the image is hidden; the bicycle marker, which has no
            // title, keeps it.
            if (null != marker.getTitle() && marker.getTitle().equals("My Location")) {
                iv_item.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the Maps default: the camera centres on the tapped marker and its
        // info window opens.
        return false;
    }

    /**
     * These client and location callbacks are empty, so position refreshes come only from the
     * ten-second loop and the my-location button.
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
    public void onLocationChanged(Location location) {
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
