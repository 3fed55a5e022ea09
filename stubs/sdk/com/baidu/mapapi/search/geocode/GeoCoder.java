package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Map SDK stand-in (see com.baidu.mapapi.SDKInitializer): reverse geocoding handed on to the
 * platform's geocoder; the answer comes on the main thread, RESULT_NOT_FOUND when the platform
 * knows no address there.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    /**
     * Does the lookup on the calling thread and blocks it until the platform geocoder answers,
     * unlike the SDK's request, which returns at once. Any failure only prints and leaves
     * RESULT_NOT_FOUND.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        try {
            List<Address> addresses = new Geocoder(SDKInitializer.getContext())
                    .getFromLocation(option.location.latitude, option.location.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                result.address = address.getAddressLine(0);
                result.sematicDescription = address.getFeatureName() != null ? address.getFeatureName() : result.address;
                result.error = SearchResult.ERRORNO.NO_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
