/*
 * Find page with two text entries, each starting its own activity: the community screen or the
 * nearby-people screen. The fragment is the single click listener for both, and onClick tells them
 * apart by view id.
 */
package com.ixmelia.doting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.DoTingCommunityActivity;
import com.ixmelia.doting.activity.NearByActivity;

/**
 * 发现页：豆社区、附近的人
 */
public class Fragment_Find extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_find, container, false);
		layout.findViewById(R.id.txt_find_community).setOnClickListener(this);
		layout.findViewById(R.id.txt_find_nearby).setOnClickListener(this);
		return layout;
	}

	@Override
	public void onClick(View v) {
		// Any other id matches no case and does nothing.
		switch (v.getId()) {
			case R.id.txt_find_community:
				startActivity(new Intent(getActivity(), DoTingCommunityActivity.class));
				break;
			case R.id.txt_find_nearby:
				startActivity(new Intent(getActivity(), NearByActivity.class));
				break;
		}
	}
}
