/*
 * Fragment page that shows the salt information of the current substitute, read from
 * Temp.subs_saltinfo when its view is created, so later changes appear only after the view is
 * rebuilt. Mint sessions follow the fragment's start and stop.
 */
package com.hd.medpack;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.splunk.mint.Mint;

public class SaltInfoFragment extends Fragment {
	Activity activity;
	TextView tv;
	/**
	 * Each call returns a fresh fragment without arguments.
	 */
	public static Fragment newInstance(Context context) {
		SaltInfoFragment f = new SaltInfoFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity is non-null here, since onCreate runs after the fragment is attached.
		Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
		
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.saltinfofragment, container, false);
		
		activity=getActivity();
		tv=(TextView)rootView.findViewById(R.id.text_info);
		
		tv.setText(Temp.subs_saltinfo);
		return rootView;
	}

	
	@Override
	public void onStart() {
		super.onStart();
	
		Mint.startSession(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
	
		Mint.closeSession(getActivity());
	}
	
	
	

}
