/*
 * Screen that lists medicines for the company and product held in Temp. onCreate builds a details
 * dialog, wires row taps, checks for Wi-Fi or mobile data and starts GetData. GetData sends a SOAP
 * request with Temp.Company, Temp.Brand and the user's phone number in the background.
 * onPostExecute rebuilds Temp.Med_list from the JSON Table rows and sets a new MedicineDataAdapter
 * on the list. A tapped row copies that medicine's fields into Temp's subs_ fields and opens
 * ProductSubsDetails.
 */
package com.hd.medpack;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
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

public class CompanyWiseSecondList extends Activity {

	private static final String SOAP_ACTION = "http://tempuri.org/GetComanywiseList";
	private static final String OPERATION_NAME = "GetComanywiseList";
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ADDRESS = Temp.URL;

	ListView lv;
	MedicineDataAdapter adap;
	ArrayList<MedicineSetGet> medicineList;
	GetData getData;
	MedicineSetGet currentMedicine;

	JSONArray list_array = null;

	UserPrefs up;

	Dialog detail_diag;

	ImageView detail_close;
	TextView d_brand, d_form, d_mrp, d_pack, d_comp, d_withbrand, d_strength, d_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts a Mint session for this screen; onStart and onStop reopen and close it.
		Mint.initAndStartSession(CompanyWiseSecondList.this, "YOUR_MINT_API_KEY");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.companywisesecondlist);

		up = new UserPrefs(getApplicationContext());

		lv = (ListView) findViewById(R.id.comp_second_list);

		// dialog for details

		detail_diag = new Dialog(CompanyWiseSecondList.this);
		// Must precede setContentView. The dialog and its text fields are created once per
		// activity and kept in fields.
		detail_diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detail_diag.setContentView(R.layout.details_dialog);

		d_brand = (TextView) detail_diag.findViewById(R.id.txt_details_pname);
		d_form = (TextView) detail_diag.findViewById(R.id.txt_details_form);
		d_mrp = (TextView) detail_diag.findViewById(R.id.txt_details_mrp);
		d_pack = (TextView) detail_diag.findViewById(R.id.txt_details_packing);
		d_comp = (TextView) detail_diag.findViewById(R.id.txt_details_company);
		d_withbrand = (TextView) detail_diag.findViewById(R.id.txt_details_withbrand);
		d_strength = (TextView) detail_diag.findViewById(R.id.txt_details_strength);
		d_content = (TextView) detail_diag.findViewById(R.id.txt_details_content);

		detail_close = (ImageView) detail_diag.findViewById(R.id.image_detail_close);

		// The close icon only dismisses the dialog, so the same dialog can be shown again.
		detail_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				detail_diag.dismiss();
			}
		});

		// end dialog

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// Looks the item up by position in the list the adapter shows, which a later reset
				// of Temp.Med_list does not replace.
				medicineList = adap.medicineList;
				currentMedicine = medicineList.get(pos);

				// The selection is handed over only through these static Temp fields, which are
				// set before the activity starts; the intent carries no extras.
				Temp.subs_product = currentMedicine.Med_name;
				Temp.subs_company = currentMedicine.Med_company;
				Temp.subs_form = currentMedicine.Med_form;
				Temp.subs_mrp = currentMedicine.Med_price;
				Temp.subs_packing = currentMedicine.Med_Packing;
				Temp.subs_strength = currentMedicine.Med_Strength;
				Temp.subs_content = currentMedicine.Med_Drug;

				Intent intent = new Intent(getApplicationContext(), ProductSubsDetails.class);
				startActivity(intent);

			}

		});

		haveNetworkConnection();

	}

	/**
	 * This method is used to check whether the network is present or not
	 */
	public void haveNetworkConnection() {
		// Only Wi-Fi or mobile data counts as online; otherwise a toast is shown and nothing is
		// fetched. Exceptions are printed.
		try {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo data_conn = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if ((mWifi != null && mWifi.isConnected())
					|| (data_conn != null && data_conn.isConnected())) {
				getData = new GetData();
				getData.execute();

			} else {
				Toast.makeText(getApplicationContext(), "Connect to internet and try again", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// getting list

	public class GetData extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 */
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {

			pDialog = new ProgressDialog(CompanyWiseSecondList.this, ProgressDialog.THEME_HOLO_LIGHT);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			// Back dismisses only the dialog; the request keeps running and its result still
			// reaches onPostExecute.
			pDialog.setCancelable(true);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String resxml = null;
			SoapObject request;

			request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

			// Both filters come from Temp and are read on the background thread when the request
			// is built.
			request.addProperty("companywise", Temp.Company);
			request.addProperty("productwise", Temp.Brand);
			request.addProperty("phone", up.getMobile());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

			try {
				httpTransport.call(SOAP_ACTION, envelope);

				Object recieved = envelope.getResponse();

				// Any failure, including a null response, is caught and turned into a null result.
				resxml = recieved.toString();

			} catch (Exception exception) {

				resxml = null;

			}

			return resxml;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

			// Temp.Med_list is replaced before the null check. A failed call therefore leaves it
			// empty while the ListView keeps its current adapter.
			Temp.Med_list = new ArrayList<MedicineSetGet>();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Connect to internet and try again", Toast.LENGTH_LONG).show();
				return;
			}

			try {
				JSONObject jso = new JSONObject(result);

				// A reply without Table throws JSONException. It is printed, and Temp.Med_list
				// stays empty while the old adapter stays on the list.
				list_array = jso.getJSONArray("Table");

				if (list_array.length() > 0) {

					for (int j = 0; j < list_array.length(); j++) {

						// A fresh object is made per row and added only after all nine fields are
						// read, so a row missing any key is skipped. Example: five rows with one
						// lacking Strength leave four entries in Temp.Med_list.
						MedicineSetGet busobj = new MedicineSetGet();

						try {
							JSONObject c = list_array.getJSONObject(j);

							busobj.Med_id = c.getString("ID");
							busobj.Med_name = c.getString("Product");
							busobj.Med_company = c.getString("Company");
							busobj.Med_price = c.getString("MRP");

							busobj.Med_form = c.getString("Form");
							busobj.Med_Packing = c.getString("Packing");
							busobj.Med_WithProduct = c.getString("WithProduct");
							busobj.Med_Strength = c.getString("Strength");
							busobj.Med_Drug = c.getString("Drug");

							Temp.Med_list.add(busobj);

						} catch (Exception e) {

						}
					}

					// The adapter is built after Temp.Med_list is filled, and it is given only a
					// context, not the list.
					adap = new MedicineDataAdapter(getApplicationContext());
					lv.setAdapter(adap);

				} else {
					// With no rows, the list shows nothing and Temp.Med_list stays the new empty
					// list.
					lv.setAdapter(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onDestroy() {
		// Drops a request still running and its dialog; a new screen fetches again in onCreate.
		if (getData != null) {
			getData.cancel(true);
			getData.pDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		Mint.startSession(CompanyWiseSecondList.this);

	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the Mint session started in onStart.
		Mint.closeSession(CompanyWiseSecondList.this);
	}

}
