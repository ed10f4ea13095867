/*
 * Searches members by typed text through the options-menu SearchView and shows a chosen member's
 * contact and licence details in a reusable dialog. A submitted query is trimmed and rejected when
 * it is empty or under three characters. Otherwise it passes through the connectivity check to
 * GetData, which calls the GetMem SOAP operation with the query and the stored mobile number. The
 * JSON "Table" rows become MemberSetGet objects in Temp.Member_list, and then a new
 * MemberDataAdapter is attached to the list. Tapping a row reads the member from that adapter's
 * list and fills and shows the dialog, whose phone, mobile and email fields open the dialer or a
 * mail chooser.
 */
package com.hd.medpack;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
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

public class SearchMemberWise extends Fragment implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	/**
	 * Set to the current adapter's list on each row tap.
	 */
	ArrayList<MemberSetGet> memberList;
	MemberSetGet selectedMember;
	SearchView searchView;

	TextView st_header, st_address, st_city, st_contactperson, st_email,
			st_phone, st_mobile, st_dlno, st_tin, st_type, area;

	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ADDRESS = Temp.URL;
	private static final String OPERATION_NAME = "GetMem";
	private static final String SOAP_ACTION = "http://tempuri.org/GetMem";

	/**
	 * One dialog built in onCreateView and refilled for each tapped member, so its views are
	 * looked up only once.
	 */
	Dialog detail_diag;
	Button btn_closeit;

	String search_text = "";
	TextView emptyText;
	ListView searchlist;
	Activity activity;
	GetData getData;
	UserPrefs userPrefs;

	JSONArray list_array = null;

	LinearLayout typeLayout, dlnoLayout, lltin, ll_area;
	/**
	 * Replaced on each non-empty result. Row taps read members from it, so it must be set before
	 * any row can be tapped.
	 */
	MemberDataAdapter adap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts a Splunk MINT session with the given key; onStart and onStop then open and close
		// sessions along with the visible lifecycle.
		Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.searchmemberwise, container,
				false);
		activity = getActivity();
		userPrefs = new UserPrefs(getActivity());
		// Without this onCreateOptionsMenu is not called, and that method creates the SearchView
		// whose focus GetData and onQueryTextSubmit clear.
		setHasOptionsMenu(true);

		emptyText = (TextView) rootView.findViewById(R.id.txt_mem_no);

		detail_diag = new Dialog(activity);
		// Android requires window features to be requested before setContentView.
		detail_diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detail_diag.setContentView(R.layout.stockistfulldetails);

		lltin = (LinearLayout) detail_diag.findViewById(R.id.ll_tin);
		dlnoLayout = (LinearLayout) detail_diag.findViewById(R.id.ll_dlno);
		// On this screen the shared detail layout's TIN, licence, type and area sections are made
		// visible, along with the close button.
		lltin.setVisibility(View.VISIBLE);
		dlnoLayout.setVisibility(View.VISIBLE);
		typeLayout = (LinearLayout) detail_diag.findViewById(R.id.ll_type);
		typeLayout.setVisibility(View.VISIBLE);
		ll_area = (LinearLayout) detail_diag.findViewById(R.id.ll_area);
		ll_area.setVisibility(View.VISIBLE);
		btn_closeit = (Button) detail_diag.findViewById(R.id.btn_closeit);
		btn_closeit.setVisibility(View.VISIBLE);

		st_header = (TextView) detail_diag
				.findViewById(R.id.txt_details_stockist_name);
		st_address = (TextView) detail_diag
				.findViewById(R.id.txt_details_st_address);
		area = (TextView) detail_diag.findViewById(R.id.txt_details_area);
		st_city = (TextView) detail_diag.findViewById(R.id.txt_details_st_city);
		st_contactperson = (TextView) detail_diag
				.findViewById(R.id.txt_details_st_contactperson);
		st_email = (TextView) detail_diag
				.findViewById(R.id.txt_details_st_email);

		st_phone = (TextView) detail_diag
				.findViewById(R.id.txt_details_st_phno);
		st_mobile = (TextView) detail_diag
				.findViewById(R.id.txt_details_st_mobno);
		st_dlno = (TextView) detail_diag.findViewById(R.id.txt_st_dlno);
		st_tin = (TextView) detail_diag.findViewById(R.id.txt_st_tin);

		st_type = (TextView) detail_diag.findViewById(R.id.txt_details_type);

		searchlist = (ListView) rootView.findViewById(R.id.list_member_wise);

		searchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// pos indexes the list the adapter shows, which a later reset of
				// Temp.Member_list does not replace.
				memberList = adap.memberList;
				selectedMember = memberList.get(pos);
				// The dialog is shown before its text is set, so the views update while it is
				// already open.
				detail_diag.show();

				st_header.setText(selectedMember.Name);
				st_address.setText(selectedMember.Address);
				st_city.setText(selectedMember.City);
				st_contactperson.setText(selectedMember.Contactperson);
				st_type.setText(selectedMember.Type);

				// Phone, mobile and email get this colour and an underline because they are the
				// fields with click listeners below.
				st_mobile.setTextColor(Color.parseColor("#A77658"));
				st_mobile.setText(Html
						.fromHtml("<u>" + selectedMember.mobile + "</u>"));
				st_phone.setTextColor(Color.parseColor("#A77658"));
				st_phone.setText(Html.fromHtml("<u>" + selectedMember.Phoneno
						+ "</u>"));
				area.setText(selectedMember.area);
				// Android's org.json getString returns a JSON null as the text "null", so a
				// missing address shows as "-" and gets no colour here.
				if (selectedMember.Email.equals("null")) {
					st_email.setText("-");
				} else {
					st_email.setTextColor(Color.parseColor("#A77658"));
					st_email.setText(Html.fromHtml("<u>"
							+ selectedMember.Email + "</u>"));
				}
				st_tin.setText(selectedMember.tin);
				st_dlno.setText(selectedMember.dlno);
			}
		});

		st_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getText() on the underlined HTML gives the plain number, so "<u>12345</u>"
				// becomes "12345" in the tel: URI. ACTION_DIAL only fills in the dialer; it does
				// not place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
						"tel", st_phone.getText().toString(), null));
				startActivity(intent);
			}
		});

		st_mobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
						"tel", st_mobile.getText().toString(), null));
				startActivity(intent);

			}
		});
		st_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
				// addresses.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", st_email.getText().toString(),
								null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				startActivity(Intent.createChooser(emailIntent,
						"Send email..."));
			}
		});
		// Only hides the dialog, so it can be shown again for the next tap.
		btn_closeit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detail_diag.dismiss();
			}
		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.searchmenu, menu);
		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));
		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint("MemberWise");
		// Keeps the search field expanded in the action bar instead of collapsed to an icon.
		searchView.setIconifiedByDefault(false);
		searchView.setOnCloseListener(this);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Connects only over Wi-Fi or mobile data; a type the device lacks counts as not connected.
	 * Any exception is printed and nothing else happens: no request and no message.
	 */
	public void haveNetworkConnection() {
		try {
			ConnectivityManager connManager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mData = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if ((mWifi != null && mWifi.isConnected()) || (mData != null && mData.isConnected())) {
				// Connected to WiFi or Cellular
				getData = new GetData();
				getData.execute();
			} else {
				Toast.makeText(getActivity(),
						"Connect to internet and try again", Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void hide_keyboard() {
		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// If no view currently has focus, create a new one
		// just so we can grab a window token from it
		if (view == null) {
			view = new View(activity);
		}
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Runs one GetMem request: a blocking progress dialog on the UI thread, the SOAP call in the
	 * background, and parsing into Temp.Member_list back on the UI thread.
	 */
	public class GetData extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(activity,
					ProgressDialog.THEME_HOLO_LIGHT);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			// The user cannot dismiss this dialog; only onPostExecute or onDestroyView closes it.
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String responsestr = null;

			SoapObject request = new SoapObject(
					WSDL_TARGET_NAMESPACE, OPERATION_NAME);
			// search_text is read here on the background thread, so it holds whatever
			// onQueryTextSubmit last stored.
			request.addProperty("mem", search_text);
			request.addProperty("phone", userPrefs.getMobile());
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			// Makes ksoap2 shape the request for an ASP.NET-style service.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE httpTransport = new HttpTransportSE(
					SOAP_ADDRESS);

			try {
				httpTransport.call(SOAP_ACTION, envelope);
				Object response = envelope.getResponse();
				// Any exception leaves responsestr null, which onPostExecute reports as a
				// connection problem.
				responsestr = response.toString();
			} catch (Exception exception) {
			}
			return responsestr;
		}

		@Override
		protected void onPostExecute(String result) {

			pDialog.dismiss();
			// Reset before parsing; after a failed request the list view still shows the old
			// adapter, whose own list its rows open.
			Temp.Member_list = new ArrayList<MemberSetGet>();
			// The request failed, there is nothing to parse
			if (result == null) {
				Toast.makeText(activity, "Connect to internet and try again", Toast.LENGTH_LONG).show();
				super.onPostExecute(result);
				return;
			}

			try {
				JSONObject jsonObj = new JSONObject(result);
				// A non-JSON reply or a missing "Table" throws JSONException, which is only
				// printed, so the list view keeps its previous adapter.
				list_array = jsonObj.getJSONArray("Table");

				if (list_array.length() > 0) {

					for (int j = 0; j < list_array.length(); j++) {
						// A new object for each row. It is added only after every field is read,
						// so a row missing any of the sixteen keys below is dropped whole.
						MemberSetGet busobj = new MemberSetGet();

						try {
							JSONObject c = list_array
									.getJSONObject(j);

							busobj.Id = c.getString("ID");
							busobj.Name = c.getString("NAME");
							busobj.Address = c
									.getString("Address");
							busobj.City = c.getString("City");
							busobj.Contactperson = c
									.getString("ContactPerson");
							busobj.Email = c.getString("Email");
							busobj.Type = c.getString("Type");
							busobj.Phoneno = c.getString("PHONEO");
							busobj.mobile = c.getString("PHONEM");
							busobj.area = c.getString("Area");
							busobj.line = c.getString("Line");
							busobj.tin = c.getString("TIN");
							// DL1 to DL4 are joined with newlines, so "A1", "B2", "C3", "D4" show
							// as four lines in the dialog.
							busobj.dlno = c.getString("DL1")
									+ "\n"
									+ c.getString("DL2")
									+ "\n"
									+ c.getString("DL3")
									+ "\n"
									+ c.getString("DL4");
							Temp.Member_list.add(busobj);

						} catch (Exception ex) {
						}
					}
					emptyText.setVisibility(View.GONE);
					searchlist.setVisibility(View.VISIBLE);
					searchView.clearFocus();
					// Built after Temp.Member_list is filled, and given only the activity;
					// onItemClick then reads this adapter's memberList.
					adap = new MemberDataAdapter(activity);
					searchlist.setAdapter(adap);
					// The keyboard is hidden here, once results are on screen, rather than at
					// submit.
					hide_keyboard();

				} else {
					emptyText.setVisibility(View.VISIBLE);
					searchlist.setVisibility(View.GONE);
					searchView.clearFocus();
					hide_keyboard();
					// Removing the adapter clears the rows left from an earlier search.
					searchlist.setAdapter(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onClose() {
		// Returning false keeps the SearchView's own close handling.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing alone never starts a request; only a submit does.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The text is trimmed first, so "  ab " counts as two characters and is rejected, while
		// "abc" goes on to the connectivity check.
		search_text = query.trim();
		if (search_text.equals("")) {
			Toast.makeText(getActivity(), "Enter text to search",
					Toast.LENGTH_LONG).show();
		} else if (search_text.length() < 3) {
			Toast.makeText(getActivity(), "Minimum 3 characters required",
					Toast.LENGTH_LONG).show();
		} else {
			// Only a query that passes the checks clears the SearchView focus before the request
			// starts.
			searchView.clearFocus();
			haveNetworkConnection();
		}
		// Returning false leaves the SearchView free to run its default submit handling as well.
		return false;
	}

	@Override
	public void onDestroyView() {
		// Drops a request still running and its dialog; the user searches again in a new view.
		if (getData != null) {
			getData.cancel(true);
			getData.pDialog.dismiss();
		}
		super.onDestroyView();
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
