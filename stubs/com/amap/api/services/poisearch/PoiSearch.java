// Stands in for the AMap search SDK's place search (com.amap.api.services.poisearch), on the platform's Geocoder.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Looks the keyword up in the query's city; answers on the main thread with code 1000, or 1900 when the geocoder fails. */
public class PoiSearch {

    private static final int OK = 1000, FAILED = 1900;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** Pages count from 0; the type is not used, as the geocoder knows no kinds of place. */
    public static class Query {
        private final String keyword;
        private final String city;
        private boolean cityLimit;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city == null ? "" : city;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private static Context geocoderContext;
    private static Geocoder geocoder;

    /** The one Geocoder behind every search of the application (so tests can feed it through Robolectric's ShadowGeocoder). */
    public static synchronized Geocoder getGeocoder(Context context) {
        if (geocoderContext != context.getApplicationContext()) {
            geocoderContext = context.getApplicationContext();
            geocoder = new Geocoder(geocoderContext);
        }
        return geocoder;
    }

    private final Context context;
    private final Query query;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Geocoder geocoder = getGeocoder(context);
        // The geocoder takes no search region, so the city is prefixed to the keyword. The AMap
        // service takes the city as a separate area to search in.
        final String name = (query.city + " " + query.keyword).trim();
        // The geocoder has no paging, so each page asks again for every result up to its own end.
        // answer then drops the earlier results: for example, pageNum 2 with pageSize 20 asks for
        // 60 and keeps the 41st to the 60th. Because cityLimit filters after the lookup, a page
        // can come back shorter than pageSize even when more places exist.
        final int max = (query.pageNum + 1) * query.pageSize;
        if (!Geocoder.isPresent()) {
            answer(null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(name, max, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answer(addresses);
                }

                @Override
                public void onError(String message) {
                    answer(null);
                }
            });
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        answer(geocoder.getFromLocationName(name, max));
                    } catch (IOException e) {
                        answer(null);
                    }
                }
            }.start();
        }
    }

    /** null addresses: the lookup failed. */
    private void answer(List<Address> addresses) {
        final ArrayList<PoiItem> pois = new ArrayList<>();
        int i = 0;
        for (Address a : addresses == null ? new ArrayList<Address>() : addresses) {
            if (query.cityLimit && !inCity(a)) continue;
            if (i++ < query.pageNum * query.pageSize) continue;
            String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
            pois.add(new PoiItem(a.getFeatureName() != null ? a.getFeatureName() : line, line, a.getAdminArea(),
                    a.getLocality(), a.getSubLocality(), new LatLonPoint(a.getLatitude(), a.getLongitude())));
        }
        final int code = addresses == null ? FAILED : OK;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPoiSearched(new PoiResult(query, pois), code);
            }
        });
    }

    private boolean inCity(Address a) {
        if (query.city.isEmpty()) return true;
        for (String s : new String[]{a.getLocality(), a.getSubAdminArea(), a.getAdminArea()}) {
            if (s != null && (s.contains(query.city) || query.city.contains(s))) return true;
        }
        return false;
    }
}
