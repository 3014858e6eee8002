/*
 * Stand-in for the Google Play services map fragment: a support Fragment with a plain view. It
 * draws no map; its GoogleMap keeps markers, camera and listeners, and shows the open info window.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFE8E4D8);
        map.setContainer(view);
        return view;
    }

    public GoogleMap getMap() {
        return map;
    }
}
