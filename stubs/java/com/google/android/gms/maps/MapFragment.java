// Stand-in for com.google.android.gms.maps.MapFragment (Google Maps Android API v2): shows a
// plain empty area and hands out one GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDC));
		return view;
	}

	public final GoogleMap getMap() {
		// This always gives a map, while the library's getMap may give null until the map is
		// ready.
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
