/*
 * Shows the interaction text from Temp.subs_interaction, which DrugWiseCompanyList sets from the
 * tapped row before starting ProductSubsDetails. newInstance ignores its context and sets no
 * arguments. The text is read from the static field each time the view is created. Mint sessions
 * open and close with the fragment's start and stop.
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

public class InteractionInfoFragment extends Fragment {

	TextView tv;
	Activity activity;

	public static Fragment newInstance(Context context) {
		InteractionInfoFragment f = new InteractionInfoFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.saltinfofragment, container,
				false);
		activity = getActivity();
		tv = (TextView) rootView.findViewById(R.id.text_info);
		tv.setText(Temp.subs_interaction);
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
