/*
 * Login screen that checks a mobile number and a device identifier against a SOAP service. When
 * the server returns at least one row, it saves the number and a registration code and opens
 * MainActivity. onCreate builds the views, a license dialog and a contact dialog, and works out
 * the device id. The login button validates the number and calls haveNetworkConnection, which
 * starts GetData only when Wi-Fi or mobile data is connected. GetData reads the shared fields
 * str_mobile and devid on its background thread, so both must be set before execute is called.
 */
package com.hd.medpack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.splunk.mint.Mint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MedPackLogin extends Activity {

	Button btn_goback,btn_log;
	TextView tv_contact,tv_sign,la,email,mobile;
	Dialog diag,diagl;
	/**
	 * Trimmed text of the mobile field, written by the login click handler just before GetData
	 * starts and sent as the phone property.
	 */
	String str_mobile="";
	Button goback;
	EditText edit_mob;
	/**
	 * Holds the Table array of the latest login response; it is only read inside onPostExecute.
	 */
	JSONArray list_array=null;
	private static final String SOAP_ACTION = "http://tempuri.org/chkLogin";
	private static final String OPERATION_NAME = "chkLogin";
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	/**
	 * The endpoint comes from Temp.URL, the same one the registration screen uses.
	 */
	private static final String SOAP_ADDRESS = Temp.URL;
	/**
	 * SIM line number used to prefill the mobile field when Temp.mob is empty; it stays empty if
	 * the read throws or the device id is null.
	 */
	String mPhoneNumber="";
	String devid;
	WebView wb;
	UserPrefs up;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(MedPackLogin.this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.login);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1ABB9C")));
		 up=new UserPrefs(getApplicationContext());
		 // Both dialogs are built once here and later only shown or dismissed, so their views and
		 // listeners live as long as the activity.
		 diagl=new Dialog(MedPackLogin.this);
			diagl.requestWindowFeature(Window.FEATURE_NO_TITLE);
			diagl.setContentView(R.layout.licensedialog);
			
			wb=(WebView) diagl.findViewById(R.id.webView1); 
			wb.getSettings().setJavaScriptEnabled(true); 

			wb.getSettings().setBuiltInZoomControls(true);
			wb.loadUrl("file:///android_asset/LICENSE_AGREEMENT.htm");
			btn_goback=(Button) diagl.findViewById(R.id.btn_license_back);
			btn_goback.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					diagl.dismiss();
				}
			});
		TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Use the device id when available, otherwise fall back to ANDROID_ID
		if (mTelephony.getDeviceId() != null) 
		{
			// getLine1Number can throw a SecurityException without phone-state permission; the
			// empty catch leaves mPhoneNumber as an empty string.
			try {
				mPhoneNumber = mTelephony.getLine1Number(); 
			} catch (Exception e) {
				
			}
			devid=	mTelephony.getDeviceId(); 
		} 
		else
		{
			devid = Secure.getString   (getApplicationContext().getContentResolver(), Secure.ANDROID_ID);  
		}

		diag=new Dialog(MedPackLogin.this);
		diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diag.setContentView(R.layout.contactdialog);
		
		edit_mob=(EditText) findViewById(R.id.edit_login_mobile);
		// A number stored in Temp.mob, which a successful registration sets, takes precedence over
		// the SIM number.
		if (Temp.mob!=null&&!Temp.mob.equals("")) 
		{
			edit_mob.setText(Temp.mob);
		}
		else
		{
			edit_mob.setText(mPhoneNumber);
		}
		
		tv_contact=(TextView) findViewById(R.id.txt_contact_us);
		tv_sign=(TextView) findViewById(R.id.txt_signup);
		tv_sign.setText(Html.fromHtml("<u>Create Account</u>"));
		tv_contact.setText(Html.fromHtml("<u>Contact Us</u>"));
		
		la=(TextView) findViewById(R.id.txt_lic_agg);
		la.setText(Html.fromHtml(" <font color='green'> <u>License And Agreement</u></font>"));
		la.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				diagl.show();
			}
		});
		email=(TextView) diag.findViewById(R.id.txt_contact_email);
		email.setText(Html.fromHtml("<u>support@contact.example</u>"));
		email.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
					// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						    "mailto","support@contact.example", null));
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
						
						startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
		});
		
		mobile=(TextView) diag.findViewById(R.id.txt_contact_mobile);
		mobile.setText(Html.fromHtml("<u>5550123456</u>"));
		mobile.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String phone="5550123456";
				// ACTION_DIAL only opens the dialer with the number filled in and places no call,
				// so no call permission is involved.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",phone, null));
				startActivity(intent);
			}
		});
		
		
		goback=(Button) diag.findViewById(R.id.btn_diag_goback);
		
		btn_log=(Button) findViewById(R.id.btn_login);
		btn_log.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				str_mobile=edit_mob.getText().toString().trim();
				// Length counts every character after trimming, so any input of ten or more
				// characters passes and goes on to the network check. For example, "98765 43210"
				// is 11 characters and passes.
				if (str_mobile!=null&&!str_mobile.equals("")&&str_mobile.length()>=10) 
				{
					haveNetworkConnection();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Enter Correct Mobile No.", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		goback.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				diag.dismiss();
			}
		});
		
		tv_sign.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				// Finishing here means login is not under the registration screen; that screen's
				// onBackPressed reopens login explicitly.
				startActivity(new Intent(getApplicationContext(),MedPackRegistration.class));
				finish();
			}
		});
		
		tv_contact.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				diag.show();
			}
		});
	}
	
	/**
	 * Checks Wi-Fi and mobile networks separately, and either one being connected is enough to
	 * start GetData. Any exception from the connectivity service is only printed, and nothing
	 * starts.
	 */
	public void haveNetworkConnection()
	{
		try {
		    ConnectivityManager connectivityManager
		          = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		    if ((wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
		    		|| (mobileNetworkInfo != null && mobileNetworkInfo.isConnected())) 
		    {
		    	new GetData().execute(); 
		    }
		    else
		    {
		    	 Toast.makeText(getApplicationContext(),"Connect to internet and try again", Toast.LENGTH_LONG).show();
		    }


		} catch (Exception e) {
		    e.printStackTrace();
		}

	}
	
	
	@Override
	public void onStart() {
		super.onStart();
			 Mint.startSession(this);
	}
	@Override
		public void onStop() {
			super.onStop();
			
			Mint.closeSession(this);
		}
	
	/**
	 * Runs the chkLogin SOAP call off the UI thread, with a progress dialog shown from
	 * onPreExecute until onPostExecute.
	 */
	public class GetData extends AsyncTask<String, String, String>
	{
		/**
		 * Each task instance creates its own dialog. Because it is cancelable, the user can close
		 * it without cancelling the task.
		 */
		ProgressDialog pDialog = new ProgressDialog(MedPackLogin.this, ProgressDialog.THEME_HOLO_LIGHT);
		@Override
		protected void onPreExecute() 
		{
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
			super.onPreExecute();

		}
		@Override
		protected String doInBackground(String... params) 
		{
			// Stays null when the call or getResponse throws, because the catch below is empty.
			String response6 = null;
			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
			request.addProperty("phone", str_mobile);
			request.addProperty("andid", devid);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
			// The dotNet flag makes ksoap2 encode the request elements in the form ASP.NET
			// services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
			try
			{
				androidHttpTransport.call(SOAP_ACTION, envelope);
				Object response = envelope.getResponse();
				response6 = response.toString();	
			} 
			catch (Exception e) 
			{
			}
			return response6;
		}

		@Override
		protected void onPostExecute(String result)
		{
			pDialog.dismiss();
			String str="";
			try 
			{
				// Expects text shaped like {"Table":[...]}. Unparsable text or a missing Table key
				// goes to the JSONException handler, and the user stays on this screen.
				JSONObject jso=new JSONObject(result);
				list_array=jso.getJSONArray("Table");
				if (list_array.length()>0) 
				{
					
					// Each row overwrites str, so the last row's PT_REGCODE wins, and a row
					// without that key keeps the previous value. For example, rows
					// [{PT_REGCODE:"A1"},{}] leave str as "A1".
					for (int j = 0; j < list_array.length(); j++)
					{	
						try 
						{
							JSONObject json=list_array.getJSONObject(j);
							str = json.getString("PT_REGCODE");
						} 
						catch (Exception e) 
						{
						
						}
						
						
					}
					// The number and code are saved through UserPrefs before MainActivity opens,
					// and finish removes login from the back stack.
					up.storeAccessToken(str_mobile, str);
					startActivity(new Intent(getApplicationContext(),MainActivity.class));
					finish();
				}
				else
				{
					// An empty Table means no account matches this phone and device pair.
					Toast.makeText(getApplicationContext(), "You are not Authorize User", Toast.LENGTH_LONG).show();
				}
			    
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

}
