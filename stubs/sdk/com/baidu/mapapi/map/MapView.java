package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

/**
 * Map SDK stand-in (see com.baidu.mapapi.SDKInitializer): a plain view with no map tiles. It draws
 * its markers where the map's status (centre and zoom, Web Mercator) puts them, and tells the map's
 * click listener the point under a tap.
 */
public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SDKInitializer.getContext();
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Does nothing, unlike the SDK's MapView, whose onResume and onPause resume and pause the
     * map's drawing.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.overlays.clear();
    }

    /** The size of the world in pixels at the map's zoom. */
    private double worldSize() {
        return 256 * Math.pow(2, mMap.getMapStatus().zoom);
    }

    private double[] toWorld(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[]{(point.longitude + 180) / 360 * worldSize(),
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize()};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double[] centre = toWorld(mMap.getMapStatus().target);
        for (Overlay overlay : mMap.overlays) {
            if (overlay.options instanceof MarkerOptions && ((MarkerOptions) overlay.options).icon != null) {
                MarkerOptions marker = (MarkerOptions) overlay.options;
                Bitmap icon = BitmapFactory.decodeResource(getResources(), marker.icon.resourceId);
                double[] at = toWorld(marker.position);
                canvas.drawBitmap(icon, (float) (getWidth() / 2 + at[0] - centre[0]) - icon.getWidth() / 2,
                        (float) (getHeight() / 2 + at[1] - centre[1]) - icon.getHeight(), null);
            }
        }
    }

    /**
     * Never pans or zooms the map, unlike the SDK's gesture handling. Any touch that ends,
     * including the end of a drag, is reported as a click on the point under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mMap.clickListener != null) {
            double[] centre = toWorld(mMap.getMapStatus().target);
            double x = centre[0] + event.getX() - getWidth() / 2;
            double y = centre[1] + event.getY() - getHeight() / 2;
            double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / worldSize())));
            mMap.clickListener.onMapClick(new LatLng(latitude, x / worldSize() * 360 - 180));
        }
        return true;
    }
}
