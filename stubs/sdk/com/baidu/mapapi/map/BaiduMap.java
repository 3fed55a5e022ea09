package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Map SDK stand-in (see com.baidu.mapapi.SDKInitializer): the map of a MapView, keeping its
 * overlays and status; each change redraws the view.
 */
public class BaiduMap {
    private final MapView mView;
    final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mStatus = new MapStatus.Builder().build();
    private MyLocationConfiguration mLocationConfiguration;
    private boolean mMyLocationEnabled;
    OnMapClickListener clickListener;

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        mLocationConfiguration = configuration;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void clear() {
        overlays.clear();
        mView.invalidate();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(options);
        overlays.add(overlay);
        mView.invalidate();
        return overlay;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mStatus = update.status;
        mView.invalidate();
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
