/*
 * Registration screen that collects a code, firm name, first name, surname, mobile, email and
 * business type, then registers the user in two SOAP steps. The sign-up handler trims each field
 * into shared string fields, validates them and calls haveNetworkConnection, which starts ChkReg.
 * ChkReg sends the code and phone. Only when the last RegCode it receives equals the entered code
 * does it start SetReg, which sends every field plus devid. SetReg saves mobile and code through
 * UserPrefs and opens MainActivity. The license dialog, contact dialog and Mint sessions work as
 * on the login screen.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

public class MedPackRegistration extends Activity {

	EditText reg_code,reg_firmname,reg_name,reg_surname,reg_mobile,reg_email;
	Spinner spn;
	/**
	 * Business types shown in the spinner; the selected label is copied into type.
	 */
	String[] items={"Retailer","Wholesaler","Both"};
	Button signup,btn_goback,btn_ok;
	/**
	 * Shared between the click handler and both tasks. The handler fills these fields before
	 * ChkReg starts, and ChkReg and SetReg read them on background threads. type comes from the
	 * spinner listener and devid from onCreate.
	 */
	String code="",firmname="",name="",surname="",mobile="",email="",devid="",type="";
	JSONArray chk_array=null;
	private static final String SOAP_ACTION = "http://tempuri.org/ChkReg";
	private static final String OPERATION_NAME = "ChkReg";
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ADDRESS = Temp.URL;
	TextView tl,tv_login;
	Dialog diag,diagl;
	WebView wb;
	TextView dia_mobile,dia_email;
	UserPrefs up;
	TelephonyManager telephonyManager;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(MedPackRegistration.this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.med_register);
		 up=new UserPrefs(getApplicationContext());
		 telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		 // Use the device id when available, otherwise fall back to ANDROID_ID
		 if(telephonyManager.getDeviceId()!=null)
		 {
			 // If getDeviceId throws here, devid keeps its initial empty string, and SetReg later
			 // sends that value as andid.
			 try 
			 {
				   devid=telephonyManager.getDeviceId();
			} 
			 catch (Exception e) 
			 {
				
			}
		 }
		 else
		 {
			 // The ANDROID_ID fallback is also guarded; on failure devid stays as the empty
			 // string.
			 try 
			 {
						
				 devid = Secure.getString   (getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
			} 
			 catch (Exception e) {
			}
		 }
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1ABB9C")));
		diagl=new Dialog(MedPackRegistration.this);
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
		tl=(TextView) findViewById(R.id.txt_lic_reg);
		tl.setText(Html.fromHtml(" <font color='green'> <u>License And Agreement</u></font>"));
		tl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				diagl.show();
			}
		});
		
		tv_login=(TextView)findViewById(R.id.txt_al_login);
		tv_login.setText(Html.fromHtml("<u>Already Registered? Login here.</u>"));
		
		tv_login.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				startActivity(new Intent(MedPackRegistration.this, MedPackLogin.class));
				finish();
			}
		});
		diag=new Dialog(MedPackRegistration.this);
		diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diag.setContentView(R.layout.contactdialog);

		dia_email=(TextView)diag.findViewById(R.id.txt_contact_email);
		dia_mobile=(TextView)diag.findViewById(R.id.txt_contact_mobile);

		btn_ok=(Button)diag.findViewById(R.id.btn_diag_goback);
		// The shared contact layout's back button is relabelled Ok, because this dialog also opens
		// automatically when ChkReg finds no row.
		btn_ok.setText("Ok");
		btn_ok.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				diag.dismiss();
			}
		});
		dia_email.setText(Html.fromHtml("<u>support@contact.example</u>"));
		dia_email.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						    "mailto","support@contact.example", null));
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
						
						startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
		});

		dia_mobile.setText(Html.fromHtml("<u>5550123456</u>"));
		dia_mobile.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String phone="5550123456";
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",phone, null));
				startActivity(intent);
			}
		});
		
		reg_code=(EditText) findViewById(R.id.edit_reg_registrationcode);
		reg_firmname=(EditText)findViewById(R.id.edit_reg_firmname);
		reg_name=(EditText)findViewById(R.id.edit_reg_fname);
		reg_surname=(EditText)findViewById(R.id.edit_reg_lname);
		reg_mobile=(EditText)findViewById(R.id.edit_reg_mobile);
		reg_email=(EditText)findViewById(R.id.edit_reg_email);
		spn=(Spinner)findViewById(R.id.spn_reg_status);
		
		signup=(Button)findViewById(R.id.btn_reg_signup);
		// A Spinner normally reports its initial selection once it is laid out, so type usually
		// becomes "Retailer" even if the user never touches it.
		spn.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.spn_row, items));
		spn.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Reads the label by position from the spinner's adapter, so it always matches one
				// of the items.
				type=spn.getItemAtPosition(arg2).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}
		});
		 signup.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0)
			{
				code=reg_code.getText().toString().trim();
				firmname=reg_firmname.getText().toString().trim();
				name=reg_name.getText().toString().trim();
				surname=reg_surname.getText().toString().trim();
				mobile=reg_mobile.getText().toString().trim();
				email=reg_email.getText().toString().trim();
				// All six fields must be non-empty after trimming, and the code must have at least
				// six characters. For example, code "12345" fails here and shows "Fill all
				// Details" before any phone or email check runs.
				if (code!=null&&!code.equals("")&&code.length()>=6&&firmname!=null&&!firmname.equals("")&&name!=null&&!name.equals("")&&surname!=null&&!surname.equals("")&&mobile!=null&&!mobile.equals("")&&email!=null&&!email.equals("")) 
				{
					// The checks then run in order: mobile longer than nine characters, then
					// Patterns.PHONE, then Patterns.EMAIL_ADDRESS. A failure shows its own toast
					// and stops there. For example, 9876543210 has ten digits and passes both
					// phone checks.
					if (mobile.length()>9)
					{
						if(android.util.Patterns.PHONE.matcher(mobile).matches())
						{
							if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) 
							{
								haveNetworkConnection();
							}
							else
							{
								Toast.makeText(getApplicationContext(), "Enter Correct Email id.", Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(getApplicationContext(), "Enter Correct Phone No.", Toast.LENGTH_LONG).show();
						}
						
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Enter Correct Phone No.", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Fill all Details", Toast.LENGTH_LONG).show();
				}
			}
		});

	}
	/**
	 * Same connectivity check as the login screen; either network being connected starts ChkReg,
	 * otherwise a toast asks the user to connect.
	 */
	public void haveNetworkConnection() {
		try {
		    ConnectivityManager connectivityManager
		          = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		    if ((wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
		    		|| (mobileNetworkInfo != null && mobileNetworkInfo.isConnected())) 
		    {
		    	new ChkReg().execute(); 
		    }
		    else
		    {
		    	 Toast.makeText(getApplicationContext(),"Connect to internet and try again", Toast.LENGTH_LONG).show();
		    }


		} catch (Exception e) {
		    e.printStackTrace();
		}

	}
	/**
	 * Starts login explicitly before finishing, because login finished itself when it opened this
	 * screen and no activity sits beneath to return to.
	 */
	@Override
	public void onBackPressed()
	{
		startActivity(new Intent(getApplicationContext(), MedPackLogin.class));
		finish();
		super.onBackPressed();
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
	 * First step: asks the service whether the registration code and phone are known, then decides
	 * whether SetReg runs.
	 */
	public class ChkReg extends AsyncTask<String, String, String>
	{
		ProgressDialog pDialog = new ProgressDialog(MedPackRegistration.this, ProgressDialog.THEME_HOLO_LIGHT);
		/**
		 * Starts empty. If no row carries RegCode, the comparison with the entered code, which has
		 * at least six characters, fails.
		 */
		String Str_code="";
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
			// Stays null when the SOAP call or getResponse throws, because the catch is empty.
			String response6 = null;
			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
			request.addProperty("regcode", code);
			request.addProperty("phone", mobile);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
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
			try 
			{
				// A Table array is required; invalid JSON or a missing Table key goes to the
				// JSONException handler and leaves the form as it is.
				JSONObject jso=new JSONObject(result);
				chk_array=jso.getJSONArray("Table");
				if (chk_array.length()>0) 
				{
					
					// Later rows overwrite Str_code, so only the last row's RegCode is compared,
					// and rows without the key keep the previous value.
					for (int j = 0; j < chk_array.length(); j++)
					{	
						try 
						{
							JSONObject json=chk_array.getJSONObject(j);
							Str_code = json.getString("RegCode");
						} 
						catch (Exception e) 
						{
						
						}
						
						
					}
					// Exact, case-sensitive match. For example, a server value "ab1234" against
					// the entered "AB1234" shows "Registration code not valid".
					if (Str_code.equals(code)) 
					{
						// SetReg starts on the UI thread after this dialog is dismissed and reads
						// the same shared fields, which still hold the values from this sign-up.
						new SetReg().execute(); 
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Registration code not valid", Toast.LENGTH_LONG).show();
					}
					
				
				}
				else
				{
					// No rows at all: the contact dialog opens with a toast, and the user remains
					// on the form.
					diag.show();
					Toast.makeText(getApplicationContext(), "Please Contact Us", Toast.LENGTH_LONG).show();
				}
			    
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Second step that submits the full registration. Its own SOAP_ACTION and OPERATION_NAME
	 * shadow the activity's constants, while WSDL_TARGET_NAMESPACE and SOAP_ADDRESS still come
	 * from the activity.
	 */
	public class SetReg extends AsyncTask<String, String, String>
	{
		ProgressDialog pDialog = new ProgressDialog(MedPackRegistration.this, ProgressDialog.THEME_HOLO_LIGHT);
		private static final String SOAP_ACTION = "http://tempuri.org/SetReg";
		private static final String OPERATION_NAME = "SetReg";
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
			String response6 = null;
			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
			request.addProperty("regcode", code);
			request.addProperty("firmname", firmname);
			request.addProperty("name", name);
			request.addProperty("surname", surname);
			request.addProperty("email", email);
			// type holds the last spinner label, for example "Wholesaler", set by onItemSelected.
			request.addProperty("type", type);
			request.addProperty("phone", mobile);
			// devid is either the telephony device id or the ANDROID_ID fallback, and is an empty
			// string if both lookups threw.
			request.addProperty("andid", devid);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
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
			try 
			{
				JSONObject jso=new JSONObject(result);
				// Reads status as a string. A missing status key throws JSONException, and then no
				// preferences are saved and no navigation happens.
				String res=jso.getString("status");
				// Both branches save mobile and code and open MainActivity. Only the "True" branch
				// also sets Temp.mob, which the login screen later uses to prefill its mobile
				// field.
				if (res.equals("True")) 
				{
					Temp.mob=mobile;
					up.storeAccessToken(mobile, code);
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
					finish();
				}
				else
				{
					up.storeAccessToken(mobile, code);
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
					finish();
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
