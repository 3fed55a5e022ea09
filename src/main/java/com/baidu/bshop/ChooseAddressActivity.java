/*
 * Shows a map with a red marker for the chosen point and the address found there. The point can be
 * changed by tapping the map, and the confirm button returns the point and its address. onCreate
 * wires the map taps and the reverse geocoder, then calls choose with the starting point. Each
 * choose moves the marker and starts an asynchronous lookup, whose listener later sets address and
 * the text view. So the confirm button returns point together with whatever address has arrived so
 * far.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.bshop.widget.TitleBar;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 选择地址页面：地图上点选位置，显示该处地址，确定后带回 "addr"、"lon"、"lat"。
 * Opens at the extras "lon" and "lat" (text, as SignInActivity sends them); the result gives the
 * coordinates as doubles.
 */
public class ChooseAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Its onResume, onPause and onDestroy must be forwarded from this activity's lifecycle
     * methods, as done below.
     */
    private MapView mapView;
    private BaiduMap baiduMap;
    private TextView addressText;
    private GeoCoder geoCoder;
    /**
     * Set by every choose call, so it is never null by the time the confirm button can be tapped.
     */
    private LatLng point;
    /**
     * Empty until the first lookup answers, and reset to empty whenever a lookup fails.
     */
    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        TitleBar titleBar = (TitleBar) findViewById(R.id.choose_address_title_bar);
        titleBar.setTitle("选择地址");
        titleBar.getLeftBtn().setOnClickListener(this);
        findViewById(R.id.btn_confirm_address).setOnClickListener(this);
        addressText = (TextView) findViewById(R.id.tv_address);
        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                choose(latLng);
            }
        });
        // Must be created before the choose call below, because choose calls reverseGeoCode on it.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // On any error the text view is cleared, and confirming then returns an empty
                // "addr".
                address = result.error == SearchResult.ERRORNO.NO_ERROR ? result.getAddress() : "";
                addressText.setText(address);
            }
        });
        // LatLng takes latitude first: "lat" 39.9 and "lon" 116.4 give LatLng(39.9, 116.4). A
        // missing or non-numeric extra throws here.
        choose(new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
                Double.parseDouble(getIntent().getStringExtra("lon"))));
    }

    /** Marks the point, centres the map on it and looks up its address. */
    private void choose(LatLng latLng) {
        point = latLng;
        // Clearing first means only the newest marker is ever shown.
        baiduMap.clear();
        baiduMap.addOverlay(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_red)));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(18).build()));
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_confirm_address:
                Intent data = new Intent();
                data.putExtra("addr", address);
                // Returned as doubles, unlike the text extras this screen is opened with.
                data.putExtra("lon", point.longitude);
                data.putExtra("lat", point.latitude);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The geocoder is released before the map, so no listener call reaches views that are
        // being torn down.
        geoCoder.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }
}
