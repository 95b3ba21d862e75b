/*
 * Today's rides screen: it requests today's ride records, shows their summed time, calories,
 * distance and average speed, lists the rides, and draws the newest ride's track on a Google map.
 * onResume resets the list and totals, asks for the map asynchronously and starts the day request.
 * The map and the request can finish in either order. Whichever finishes second schedules drawLine
 * through the map's loaded callback, because drawLine needs both mMap and data. The
 * GoogleApiClient is connected in onResume and disconnected in onStop.
 */
package galvalio.app.android.flow.today;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import galvalio.app.android.R;
import galvalio.app.android.basic.BaseFragment;
import galvalio.app.android.common.RecyclerAdapter;
import galvalio.app.android.entity.request.H00001Req;
import galvalio.app.android.entity.response.H00001Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.network.Health;
import galvalio.app.android.flow.today.health.HealthDayDetail;
import galvalio.app.android.utils.TimeUtils;
import galvalio.app.android.utils.UnitsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * 今日运动界面
 */

public class TodayFragment extends BaseFragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMarkerClickListener, LocationListener {
    private String TAG = "TodayFragment";

    private TextView tv_total;
    private TextView tv_total_unit;
    private RecyclerView mrecyclerView;
    /**
     * Shared by the RecyclerAdapter, the click handler and the request callback; onResume clears
     * it so a new load does not append to the previous one.
     */
    private List<H00001Data.H00001DataListData> mList;

    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;

    private Health health;

    private TextView tv_avgspeed;
    private TextView tv_avg_speed_unit;
    private ImageView im_nodata;
    private RecyclerAdapter recyclerAdapter;

    //计时器
    private TextView tv_timer;
    private TextView tv_kcal;
    /**
     * The first ride after the descending sort; drawLine draws only this ride's track.
     */
    private H00001Data.H00001DataListData data;

    /**
     * Point count of the track of data, 0 when it has no track.
     */
    private int trackDotNum = 0;

    //统计累计数据
    private long elapsedTime; //累计运动时间
    private double kcal; //累计卡路里
    /**
     * Summed in the unit chosen by UnitsUtils.getCurrentUnitValue, so the displayed total and
     * speed follow that unit.
     */
    private double mileage; //累计里程


    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_today, null);

        tv_total_unit = view.findViewById(R.id.tv_total_unit);
        tv_total = view.findViewById(R.id.tv_total);
        tv_avg_speed_unit = view.findViewById(R.id.tv_avg_speed_unit);
        mrecyclerView = view.findViewById(R.id.tody_recyclerview);
        tv_avgspeed = view.findViewById(R.id.tv_avgspeed);
        im_nodata = view.findViewById(R.id.im_nodata);
        tv_timer = view.findViewById(R.id.tv_time);
        tv_kcal = view.findViewById(R.id.tv_kcal);

        mList = new ArrayList<>();
        mrecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // A tapped row opens HealthDayDetail with that ride passed as the Serializable extra
        // "data".
        recyclerAdapter = new RecyclerAdapter(getContext(), mList, new RecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), HealthDayDetail.class);
                Bundle b = new Bundle();
                b.putSerializable("data", mList.get(position));
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        mrecyclerView.setAdapter(recyclerAdapter);

        return view;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onResume() {
        // getMapAsync runs on every resume, so onMapReady is called again each time the fragment
        // comes back.
        SupportMapFragment mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        // The client is built once and reused; it is connected on each resume and disconnected in
        // onStop.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // The connection callbacks below are empty.
        mGoogleApiClient.connect();

        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }

        // Unit labels are refreshed on each resume so that a unit change made elsewhere appears
        // here.
        if (getContext() != null) {
            tv_total_unit.setText(UnitsUtils.getTotalUnit(getContext()));
            tv_avg_speed_unit.setText(UnitsUtils.getAvgSpeedUnit(getContext()));
        }
        mList.clear();
        recyclerAdapter.changeData(mList);

        //每次显示的时候统计都要 都设置为0
        elapsedTime = 0;
        kcal = 0;
        mileage = 0;

        // Must come after the clear and the zeroed totals above, because its callback adds to
        // both.
        requestDayData();

        super.onResume();
    }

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
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A day list that came back before the map had no map to draw on; its track is drawn now.
        boolean listFirst = mMap == null && !mList.isEmpty();
        // mMap is assigned only after listFirst is computed, since that check needs mMap to still
        // be null. On later resumes mMap is already set, so the request callback does the drawing
        // instead.
        mMap = googleMap;
        checkPermission();
        mMap.setOnMarkerClickListener(this);
        if (listFirst) {
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    drawLine();
                }
            });
        }

    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map run its default marker behaviour.
        return false;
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

    /**
     * 检查定位权限 没有则申请
     */
    private void checkPermission() {
        // A request is made only when fine and coarse location are both denied; if a rationale
        // should be shown, only a toast appears and no request is made. The request code is 1.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                showTosat(getString(R.string.No_Location_Permission));
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }

            return;
        }




    }

    /**
     * 没有生命周期 用来检测当前fragment被隐藏和显示
     * @param hidden 当前fragment是否被隐藏
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only logs the change; no data is reloaded when the fragment is shown again.
        if (hidden) {
            Log.d("fragment======today","hidden");

        } else {
            Log.d("fragment======today","show");
        }
    }

    /**
     * 获取最新一次保存的运动轨迹 并画到地图上
     */
    private void drawLine() {
        // Without a map, a selected ride or a track there is nothing to draw, and the call does
        // nothing.
        if (mMap == null || data == null || data.getTrack() == null) {
            return;
        }

        // The minima start at 9999 and the maxima at -9999, beyond any valid latitude or
        // longitude, so the first point replaces them.
        double minLat, maxLat, minLng, maxLng;//轨迹经纬度的最小值和最大值
        minLat = maxLat = maxLng = minLng = -9999;
        minLat = 9999;
        minLng = 9999;

        List<LatLng> list = new ArrayList<>();

        // One pass over the track both collects the LatLng points and updates the four extremes.
        for (int i = 0; i < data.getTrack().size(); i++) {
            if (data.getTrack().get(i).getLat() > maxLat) {
                maxLat = data.getTrack().get(i).getLat();
            }

            if (data.getTrack().get(i).getLat() < minLat) {
                minLat = data.getTrack().get(i).getLat();
            }

            if (data.getTrack().get(i).getLng() > maxLng) {
                maxLng = data.getTrack().get(i).getLng();
            }

            if (data.getTrack().get(i).getLng() < minLng) {
                minLng = data.getTrack().get(i).getLng();
            }

            list.add(new LatLng(data.getTrack().get(i).getLat(),data.getTrack().get(i).getLng()));
        }


        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(getResources().getColor(R.color.colorAccent));
        polylineOptions.addAll(list);
        // Each call adds a new polyline; no earlier polyline is removed here.
        mMap.addPolyline(polylineOptions);

        //视角移动到适应轨迹画的位置
        double centLat = minLat + (maxLat - minLat) / 2;
        double centLng = minLng + (maxLng - minLng) / 2;

        LatLng southwest;
        LatLng northeast;


        //当前的经纬度方向跨度
        double deltaLat = maxLat - minLat;
        double deltaLng = maxLng - minLng;

        //按跨度较大的方向粗略确定视角范围
        if (deltaLat > deltaLng) {
            southwest = new LatLng(minLat, centLng);
            northeast = new LatLng(maxLat, centLng);
        } else {
            southwest = new LatLng(centLat, minLng);
            northeast = new LatLng(centLat, maxLng);
        }

        // The 200 is padding in pixels around the bounds.
        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newLatLngBounds(new LatLngBounds(southwest, northeast), 200);

        mMap.moveCamera(cameraUpdate);
    }

    /**
     * 请求当天的数据
     */
    private void requestDayData() {
        // Health is created once and reused on later resumes.
        if (health == null) {
            health = new Health(getActivity());
        }


        H00001Req h00001Req = new H00001Req();
        // Start and end dates are both today's value from getDate(), so one day is requested.
        h00001Req.setStartDate(getDate());
        h00001Req.setEndDate(getDate());

        health.H00001(h00001Req, new ReqCallBack<Response<H00001Data>>() {
            @Override
            public void onReqSuccess(Response<H00001Data> result) {
                List<H00001Data.H00001DataListData> h00001DataListData = result.getData().getList();

                // The field data is set only after sorting, to the first element.
                for (H00001Data.H00001DataListData ride : h00001DataListData) {
                    mList.add(ride);
                    elapsedTime += ride.getElapsedTime();
                    kcal += ride.getKcal();
                    mileage += UnitsUtils.getCurrentUnitValue(getContext(), ride.getMileage());
                }
                // Sorting and then reversing puts the rides in descending order of their
                // compareTo, so the first is the one ranked highest.
                Collections.sort(mList);
                Collections.reverse(mList);

                // Total distance is shown with two decimals even when there are no rides.
                tv_total.setText(String.format(Locale.getDefault(), "%.2f", mileage));

                //如果有路线 就显示 没有就不显示
                if (mList.size() != 0) {
                    data = mList.get(0);

                    if (data.getTrack() == null) {
                        trackDotNum = 0;
                    } else {
                        trackDotNum = data.getTrack().size();
                    }

                    // drawLine waits for the map to load, because a camera move from
                    // newLatLngBounds with padding needs the map already laid out. A map not
                    // ready yet draws the track in onMapReady.
                    if (mMap != null) {
                        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                drawLine();
                            }
                        });
                    }

                    //计算运动累计时间
                    tv_timer.setText(TimeUtils.getFormatHMS(elapsedTime) == null ? "00:00:00" : TimeUtils.getFormatHMS(elapsedTime));

                    //消耗大卡
                    tv_kcal.setText(String.format(Locale.getDefault(), "%.2f", kcal));


                    //累计平均运动速度
                    //处理除0项目
                    double speed = 0;
                    // Both sums must be nonzero before dividing. For example, mileage 5 and
                    // elapsedTime 1,800,000 give 5 / 1,800,000 × 3,600,000 = 10.
                    if (mileage != 0 && elapsedTime != 0) {
                        speed = mileage / elapsedTime;
                        speed *= 3600;
                        speed *= 1000;
                    }
                    tv_avgspeed.setText(String.format(Locale.getDefault(), "%.2f", speed));


                    im_nodata.setVisibility(View.GONE);
                    mrecyclerView.setVisibility(View.VISIBLE);


                    recyclerAdapter.changeData(mList);

                } else {
                    // No ride today: the labels show zero, not the totals of an earlier load.
                    tv_timer.setText("00:00:00");
                    // kcal is still 0 here, because onResume reset it and no ride added to it.
                    tv_kcal.setText(String.format(Locale.getDefault(), "%.2f", kcal));
                    tv_avgspeed.setText(String.format(Locale.getDefault(), "%.2f", 0d));
                    mrecyclerView.setVisibility(View.GONE);
                    im_nodata.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onBusinessFailed(Response<H00001Data> result) {
                // On a business failure or a request failure, only a toast appears; the list stays
                // empty and the labels keep their previous text.
                showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errMsg) {
                showTosat(errMsg);
            }
        });
    }


    @SuppressLint("MissingPermission")
    private void moveMyLocation() {
    }
}
