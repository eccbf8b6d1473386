// Stand-in for Google Play services' SupportMapFragment: a support Fragment whose view is an
// empty FrameLayout; it holds one in-memory GoogleMap and hands it to getMapAsync callbacks.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Callbacks waiting for the fragment's view. */
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> ready = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : ready)
            post(callback);
    }

    /**
     * Hands the map to the callback on the main looper once the fragment has its view; until
     * then the callback waits. Call on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() == null)
            pending.add(callback);
        else
            post(callback);
    }

    private void post(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The view may be gone by now: wait for the next one.
                if (getView() == null)
                    pending.add(callback);
                else
                    callback.onMapReady(map);
            }
        });
    }
}
