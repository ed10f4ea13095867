/*
 * Shows the details of one substitute product, taken from static fields of Temp, above a view
 * pager of fragments with four page-indicator buttons. Tapping the content line calls the
 * GetContent SOAP operation through GetDrugDetails and fills a drug information dialog; the report
 * button opens an error dialog whose remark SendError posts through setError. Both tasks read
 * activity fields (drugcontent, rem, phn) that click handlers set on the UI thread just before
 * execute. When a substitute is chosen, onSubstituteSelected refills the header views from Temp's
 * f_ fields.
 */
package com.hd.medpack;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.splunk.mint.Mint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ProductSubsDetails extends FragmentActivity implements SubstituteFragment.onSomeEventListener{
	
	SubsituteDataAdapter adap;
    ArrayList<SubsSetGet> substituteList;
    SubsSetGet currentSubstitute=null;
    private ViewPagerAdapter _adapter;
	private Button _btn1;
	private Button _btn2;
	private Button _btn3;
	private Button _btn4;
	ViewPager _mViewPager;	
	TextView t_pro, t_cmp, t_itempack, t_content, t_price;
	JSONArray list_array = null;
    UserPrefs up;
    TextView phn;
    Button snd_rpt;
    Button report;
    EditText edt_remark;
    /**
     * Trimmed remark from the error dialog; set by the submit handler and read by SendError on its
     * background thread.
     */
    String rem = "";
    private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    /**
     * Read once when the class is initialised, so a later change to Temp.URL is not picked up
     * here.
     */
    private static final String SOAP_ADDRESS =Temp.URL;
    Dialog diag,diag_drug;
    Button goback;
    TextView dr_name,dr_dosind,dr_conind,dr_adreact,dr_spepre,dr_inter,dr_precat,dr_lact;
    /**
     * Content name copied from Temp.subs_content when tapped; sent as the GetContent argument and
     * shown as the dialog title.
     */
    String drugcontent ="";
    JSONArray detail_array=null;
    FrameLayout fl;
	ImageView img_otc;
	/**
	 * Held so onDestroy can cancel the latest request of each kind and close its progress dialog;
	 * starting a new one replaces the reference.
	 */
	GetDrugDetails getDrugDetails;
	SendError sendError;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(ProductSubsDetails.this, "YOUR_MINT_API_KEY");

        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.productsubsdetails);
		
		up=new UserPrefs(getApplicationContext());
		fl=(FrameLayout)findViewById(R.id.frame);
		img_otc=(ImageView)findViewById(R.id.img_otc);
		// Only the exact form "OTC" hides the pager frame and shows the product picture; every
		// other form shows the pager instead.
		if(Temp.subs_form.equals("OTC")){
		fl.setVisibility(View.GONE);
		img_otc.setVisibility(View.VISIBLE);
	
		// OTC products show the base64-encoded picture instead of the pager
		byte[] decodedString = Base64.decode(Temp.subs_imgdata, Base64.DEFAULT);
		// decodeByteArray returns null for bytes that are not an image, which leaves the view
		// empty; Base64.decode throws IllegalArgumentException on malformed text.
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		img_otc.setImageBitmap(decodedByte);
		}
		else{
			fl.setVisibility(View.VISIBLE);
			img_otc.setVisibility(View.GONE);
		}
		
		// setUpView has to run first, because it assigns _mViewPager and the indicator buttons
		// that setTab's listener and btnAction use.
		setUpView();
		setTab();
		
		// Both dialogs are built once here and reused; their child views are found after
		// setContentView on each dialog.
		diag = new Dialog(ProductSubsDetails.this);
		diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diag.setContentView(R.layout.error_dialog);
	 
		diag_drug = new Dialog(ProductSubsDetails.this);
		diag_drug.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diag_drug.setContentView(R.layout.drugcontentdialog);
		
		dr_name = (TextView) diag_drug.findViewById(R.id.txt_drugs_name);
		dr_dosind = (TextView) diag_drug.findViewById(R.id.txt_dosageindication);
		dr_conind = (TextView) diag_drug.findViewById(R.id.txt_contraindication);
		dr_adreact = (TextView) diag_drug.findViewById(R.id.txt_adversedrugreaction);
		dr_spepre = (TextView) diag_drug.findViewById(R.id.txt_specialprecautions);
		dr_inter = (TextView) diag_drug.findViewById(R.id.txt_interaction);
		dr_precat = (TextView) diag_drug.findViewById(R.id.txt_pregnancycategory);
		dr_lact = (TextView) diag_drug.findViewById(R.id.txt_lactation);
		
		goback = (Button) diag_drug.findViewById(R.id.btn_drug_back);
		
		goback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				diag_drug.dismiss();
			}
		});
		
		phn = (TextView) diag.findViewById(R.id.txt_user_phn);
		// This shown phone number is what SendError sends, read back from the view.
		phn.setText(up.getMobile());
		edt_remark = (EditText) diag.findViewById(R.id.edit_remark);
		
		snd_rpt = (Button) diag.findViewById(R.id.btn_submit_error);
		snd_rpt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rem = edt_remark.getText().toString().trim();
				
				// trim turns a whitespace-only remark into an empty one, so it is refused too.
				if(rem.equals("")){
					Toast.makeText(getApplicationContext(), "Remark cannot be blank", Toast.LENGTH_LONG).show();
				}
				else{
				// A fresh task each time, since an AsyncTask instance can run only once.
				sendError = new SendError();
				sendError.execute();
			    }
			}
		});
		
		t_pro = (TextView) findViewById(R.id.txt_subs_product);
		t_cmp = (TextView) findViewById(R.id.txt_subs_company_name);
		t_content = (TextView) findViewById(R.id.txt_subs_content);
		t_price = (TextView) findViewById(R.id.txt_subs_price);
		t_itempack = (TextView) findViewById(R.id.txt_subs_itempack);
		t_content.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				drugcontent = Temp.subs_content;
				getDrugDetails = new GetDrugDetails();
				getDrugDetails.execute();
			}
		});
		
		t_cmp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets Temp.Company before startActivity; the Intent itself carries no extras.
				Temp.Company = Temp.subs_company;
				startActivity(new Intent(getApplicationContext(), GetStokistListBycompany.class));
			}
		});
		
		
		report= (Button) findViewById(R.id.btn_sendreport);
		report.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the previous remark each time the dialog opens.
				edt_remark.setText("");
				diag.show();
			}
		});
		
		t_pro.setText(Temp.subs_product);
		t_cmp.setText(Html.fromHtml("<u>" + Temp.subs_company + "</u>"));
		// OTC products show the interaction text plainly; others show the content underlined, like
		// the company link, as the tap target that loads drug details.
		if(Temp.subs_form.equals("OTC")){
			t_content.setText(Temp.subs_interaction);
		}else{
			t_content.setText(Html.fromHtml("<u>" + Temp.subs_content + "</u>"));
		}
		// No number formatting is applied; subs_mrp is shown as stored after the "Rs. " prefix.
		t_price.setText("Rs. " + Temp.subs_mrp);
		t_itempack.setText(Temp.subs_packing);
	
	}
	
	
	
	
	/**
	 * Shows a warning only and returns nothing, so callers cannot tell whether a connection
	 * exists. getNetworkInfo gives null for a network type the device lacks, which counts as not
	 * connected.
	 */
	public void haveNetworkConnection() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (!((netInfo != null && netInfo.isConnected())
					|| (mobInfo != null && mobInfo.isConnected()))) {
				Toast.makeText(getApplicationContext(),
						"Connect to internet and try again", Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * The page listener is not attached yet at this point, so initButton sets the page-0
	  * indicator state directly.
	  */
	 private void setUpView() {
			_mViewPager = (ViewPager) findViewById(R.id.viewPager);
			_adapter = new ViewPagerAdapter(getApplicationContext(),getSupportFragmentManager());
			_mViewPager.setAdapter(_adapter);
			_mViewPager.setCurrentItem(0);
			initButton();
		}
		private void setTab() {
			_mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				@Override
				public void onPageSelected(int position) {
					btnAction(position);
				}
			});
		}
		// Enlarges and numbers the indicator button of the selected page
		private void btnAction(int _selected) {
			// The selected button gets 35 by 35 and its page number, the rest 15 by 15 and no
			// text; positions outside 0 to 3 match no case and leave the buttons as they were.
			switch (_selected) {
			case 0:
				setButton(_btn1,"1",35,35);
				setButton(_btn2,"",15,15);
				setButton(_btn3,"",15,15);
				setButton(_btn4,"",15,15);
				break;
			case 1:
				setButton(_btn2,"2",35,35);
				setButton(_btn1,"",15,15);
				setButton(_btn3,"",15,15);
				setButton(_btn4,"",15,15);
				break;
			case 2:
				setButton(_btn3,"3",35,35);
				setButton(_btn1,"",15,15);
				setButton(_btn2,"",15,15);
				setButton(_btn4,"",15,15);
				break;
			case 3:
				setButton(_btn4,"4",35,35);
				setButton(_btn1,"",15,15);
				setButton(_btn2,"",15,15);
				setButton(_btn3,"",15,15);
				break;
			
			}
		}
		private void initButton() {
			_btn1 = (Button) findViewById(R.id.btn1);
			_btn2 = (Button) findViewById(R.id.btn2);
			_btn3 = (Button) findViewById(R.id.btn3);
			_btn4 = (Button) findViewById(R.id.btn4);
			setButton(_btn1,"1",35,35);
			setButton(_btn2,"",15,15);
			setButton(_btn3,"",15,15);
			setButton(_btn4,"",15,15);
		}
		/**
		 * TextView.setWidth and setHeight take pixels, so these sizes do not scale with screen
		 * density.
		 */
		private void setButton(Button btn, String txt,int height,int width) {
			btn.setWidth(width);
			btn.setHeight(height);
			btn.setText(txt);
		}
		/**
		 * Mint session opened and closed with the visible lifetime of the activity.
		 */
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

		@Override
		protected void onDestroy() {
			// Drops a request still running and its dialog; the user sends it again from a new
			// screen.
			if (getDrugDetails != null) {
				// pDialog is set by now, because execute calls onPreExecute on the UI thread
				// before the click handler returns.
				getDrugDetails.cancel(true);
				getDrugDetails.pDialog.dismiss();
			}
			if (sendError != null) {
				sendError.cancel(true);
				sendError.pDialog.dismiss();
			}
			super.onDestroy();
		}
	   
		/**
		 * Loads details for drugcontent from the GetContent operation and shows them in diag_drug.
		 */
		public class GetDrugDetails extends AsyncTask<String, String, String>
		{
			ProgressDialog pDialog;
			
			protected void onPreExecute()
			{
				// Blanks the dialog fields first so an earlier drug's text is not left behind if
				// this request fails.
				dr_name.setText("");
				dr_dosind.setText("");
				dr_conind.setText("");
				dr_adreact.setText("");
				dr_spepre.setText("");
				dr_inter.setText("");
				dr_precat.setText("");
				dr_lact.setText("");
				
				  pDialog = new ProgressDialog(ProductSubsDetails.this,
	        			     ProgressDialog.THEME_HOLO_LIGHT);
				  pDialog.setMessage("Please Wait ...");
				  pDialog.setIndeterminate(false);
				  // The user may dismiss the progress dialog, but the request keeps running and
				  // onPostExecute still acts on its result.
				  pDialog.setCancelable(true);
				  pDialog.show();
				super.onPreExecute();
				
			}
			@Override
			protected String doInBackground(String... params) {
				String result = null;

				SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
						"GetContent");
				
				request.addProperty("content", drugcontent);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// dotNet makes ksoap2 write the request the way .NET SOAP services expect.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);

				try {
					String SOAP_ACTION = "http://tempuri.org/"+ "GetContent";
					// Any failure, network or SOAP error, is swallowed and leaves result null,
					// which onPostExecute reports as a connection problem.
					se.call(SOAP_ACTION, envelope);

					Object response = envelope.getResponse();
					result = response.toString();
               }
				catch (Exception e) {
				}
					return result;
				
	         }
			
			@Override
			protected void onPostExecute(String result) 
			{
				String DOSAGEINDICATION="",CONTRAINDICATION="",ADVERSEDRUGREACTION="",SPECIALPRECAUTIONS="",INTERACTION="",PREGNANCYCATEGORY="",LACTATION="";
				pDialog.dismiss();
				if (result == null) {
					Toast.makeText(getApplicationContext(), "Connect to internet and try again", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					// The reply must be a JSON object holding a "Table" array; otherwise the
					// JSONException is only logged and no dialog appears. An empty Table also
					// shows nothing.
					JSONObject jso = new JSONObject(result);
					detail_array = jso.getJSONArray("Table");
					if (detail_array.length() > 0) {
						
						// Each row overwrites the same seven values, so the last row wins. A
						// missing key stops reading that row and keeps earlier values for the
						// rest: if row 2 lacks INTERACTION, the first four come from row 2 and
						// INTERACTION, PREGNANCYCATEGORY and LACTATION from row 1.
						for (int j = 0; j < detail_array.length(); j++) {
							try {
								JSONObject c = detail_array.getJSONObject(j);
								DOSAGEINDICATION = c.getString("DOSAGEINDICATION");
								CONTRAINDICATION = c.getString("CONTRAINDICATION");
								ADVERSEDRUGREACTION = c.getString("ADVERSEDRUGREACTION");
								SPECIALPRECAUTIONS = c.getString("SPECIALPRECAUTIONS");
								INTERACTION = c.getString("INTERACTION");
								PREGNANCYCATEGORY = c.getString("PREGNANCYCATEGORY");
								LACTATION = c.getString("LACTATION");
								
							} catch (Exception e) {
								
							}
						}
						
						// The text set after show still appears in the open dialog. Html.fromHtml
						// renders markup in the server strings and in drugcontent.
						diag_drug.show();
						dr_name.setText(Html.fromHtml(drugcontent));
						dr_dosind.setText(Html.fromHtml(DOSAGEINDICATION));
						dr_conind.setText(Html.fromHtml(CONTRAINDICATION));
						dr_adreact.setText(Html.fromHtml(ADVERSEDRUGREACTION));
						dr_spepre.setText(Html.fromHtml(SPECIALPRECAUTIONS));
						dr_inter.setText(Html.fromHtml(INTERACTION));
						dr_precat.setText(Html.fromHtml(PREGNANCYCATEGORY));
						dr_lact.setText(Html.fromHtml(LACTATION));
						
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				super.onPostExecute(result);
				
			}	
		}

	   /**
	    * Posts the phone number and remark to the setError operation and closes the report dialog
	    * on success.
	    */
	   public class SendError extends AsyncTask<String, String, String>
		{
			ProgressDialog pDialog;
		
			protected void onPreExecute()
			{
				  pDialog = new ProgressDialog(ProductSubsDetails.this,
	        			     ProgressDialog.THEME_HOLO_LIGHT);
				  pDialog.setMessage("Please Wait ...");
				  pDialog.setIndeterminate(false);
				  pDialog.setCancelable(true);
				  pDialog.show();
				super.onPreExecute();
				
			}
			@Override
			protected String doInBackground(String... params) {
				String result = null;

				SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
						"setError");
				
				request.addProperty("phone", phn.getText().toString());
				request.addProperty("remark", rem);
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);

				try {
					String SOAP_ACTION = "http://tempuri.org/"+ "setError";
					se.call(SOAP_ACTION, envelope);

					Object response = envelope.getResponse();
					result = response.toString();
               }
				catch (Exception e) {
				}
					return result;
				
	         }
			
			@Override
			protected void onPostExecute(String result) 
			{
				
				pDialog.dismiss();
				if (result == null) {
					Toast.makeText(getApplicationContext(), "Sending Failed", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject jso = new JSONObject(result);
					String status = jso.getString("status");
						// Only the exact status "True" counts as sent and closes the dialog; any
						// other status keeps it open with the remark so the user can retry.
						// Unparsable JSON or a missing status key is only logged, with no toast.
						if(status.equals("True")){
							diag.dismiss();
							Toast.makeText(getApplicationContext(), "Report Sent", Toast.LENGTH_LONG).show();
						}
						else{
							Toast.makeText(getApplicationContext(), "Sending Failed", Toast.LENGTH_LONG).show();
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				super.onPostExecute(result);
				
			}	
		}

		/**
		 * Callback of SubstituteFragment.onSomeEventListener; the Temp f_ fields must be filled
		 * before it runs. Only name, company, price and packing change, while the content line and
		 * picture stay as they were.
		 */
		@Override
		public void onSubstituteSelected() {
			
			t_pro.setText(Temp.f_pro);
			t_cmp.setText(Html.fromHtml("<u>" + Temp.f_cmp + "</u>"));
			t_price.setText("Rs. " + Temp.f_price);
			t_itempack.setText(Temp.f_itempack);
			
		}
	
}
