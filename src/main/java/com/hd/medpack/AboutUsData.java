/*
 * Fragment for the about screen. It inflates its layout and sets a custom asset font on one text
 * view. It builds a title-less dialog whose WebView holds the bundled license page; one button
 * opens that dialog and another closes it. Mint sessions follow the fragment's create, start and
 * stop callbacks.
 */
package com.hd.medpack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.splunk.mint.Mint;

public class AboutUsData extends Fragment {

	TextView tv;
	Typeface tf;

	Button btn_vtc, btn_goback;

	Dialog diagl;

	Activity activity;

	WebView wb;

	public AboutUsData() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts a Mint session when the fragment is created; onStart and onStop reopen and close
		// it as the screen comes and goes.
		Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.aboutusdata, container, false);

		activity = getActivity();

		btn_vtc = (Button) rootView.findViewById(R.id.btn_viewtermscond);
		tv = (TextView) rootView.findViewById(R.id.txt_bbc);

		// The font is loaded from the assets folder on every view creation, and a missing file
		// makes this call throw.
		tf = Typeface.createFromAsset(activity.getAssets(), "black_jack.ttf");
		tv.setTypeface(tf);

		// DIALOG

		diagl = new Dialog(activity);
		// Must run before setContentView, since the platform rejects window features requested
		// after content is set.
		diagl.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diagl.setContentView(R.layout.licensedialog);

		wb = (WebView) diagl.findViewById(R.id.webView1);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setBuiltInZoomControls(true);

		// The license page is loaded once, when the dialog is built, so each later show displays
		// the same WebView.
		wb.loadUrl("file:///android_asset/LICENSE_AGREEMENT.htm");

		btn_goback = (Button) diagl.findViewById(R.id.btn_license_back);

		btn_goback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				diagl.dismiss();
			}

		});

		btn_vtc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				diagl.show();

			}

		});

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
