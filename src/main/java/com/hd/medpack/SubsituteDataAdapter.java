/*
 * Feeds a list view from the shared Temp.Subs_list, one row per SubsSetGet, showing its id, name,
 * company, a price line and an icon chosen from its form text. The field keeps the same list
 * object the constructor saw, so later edits to that list show after the view refreshes, while
 * assigning a new list to Temp.Subs_list leaves an existing adapter on the old one. getView
 * recycles row views, caching their child views in a ViewHolder stored as the view's tag.
 */
package com.hd.medpack;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SubsituteDataAdapter extends BaseAdapter {
	Context context;
	ArrayList<SubsSetGet> items;
	/**
	 * Overwritten at the start of every getView call; it only describes the row being bound during
	 * that call.
	 */
	SubsSetGet currentItem;

	public SubsituteDataAdapter(Context context) {
		super();
		this.context = context;
		// Holds the same list object as Temp.Subs_list, not a copy.
		items = Temp.Subs_list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		currentItem = items.get(position);

		ViewHolder holder = null;
		View rowView = convertView;
		// Only a fresh row is inflated and searched for its child views; a recycled row returns
		// its cached holder from the tag.
		if (rowView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.medicine_data_row, null);
			holder.m_id = (TextView) rowView.findViewById(R.id.txt_medicine_id);
			holder.m_name = (TextView) rowView
					.findViewById(R.id.txt_medicine_name);
			holder.m_company = (TextView) rowView
					.findViewById(R.id.txt_medicine_company);
			holder.m_price = (TextView) rowView
					.findViewById(R.id.txt_medicine_price);
			holder.img = (ImageView) rowView.findViewById(R.id.img_type);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		holder.m_id.setText(currentItem.Subsi_id);
		holder.m_name.setText(currentItem.Subsi_name);
		holder.m_company.setText(currentItem.Subsi_company);

		// A Subsi_dis_price that is not a number, such as the default empty string or "null",
		// shows the price alone. A positive value shows as cheaper. Otherwise the minus sign is
		// stripped, e.g. "-12.5" shows "12.5%Costlier" and "0" shows "0%Costlier".
		if (!currentItem.Subsi_dis_price.matches("-?\\d+(\\.\\d+)?")) {
			holder.m_price.setText("Rs. " + currentItem.Subsi_price);
		} else if (Float.parseFloat(currentItem.Subsi_dis_price) > 0) {
			holder.m_price.setText(Html.fromHtml("Rs. "
					+ currentItem.Subsi_price + " | <font color='green'>"
					+ currentItem.Subsi_dis_price + "%Cheaper</font>"));
		} else {
			String temp_dis = currentItem.Subsi_dis_price.replace("-", "");
			holder.m_price.setText(Html.fromHtml("Rs. "
					+ currentItem.Subsi_price + " | <font color='red'>"
					+ temp_dis + "%Costlier</font>"));
		}
		// Groups are tried in order and the first match wins, using case-sensitive substring
		// tests. For example, "Tablet CAP" gets the tablet icon, "EAR DPS" matches only its own
		// uppercase entry, and "Syrup" matches nothing and falls through to ic_noicon.
		if (currentItem.Subsi_form.contains("Tablet")
				|| currentItem.Subsi_form.contains("KIT")
				|| currentItem.Subsi_form.contains("combikit")) {
			holder.img.setImageResource(R.drawable.ic_tablet);
		} else if (currentItem.Subsi_form.contains("drop")
				|| currentItem.Subsi_form.contains("drp")
				|| currentItem.Subsi_form.contains("dps")
				|| currentItem.Subsi_form.contains("drops")
				|| currentItem.Subsi_form.contains("pad")
				|| currentItem.Subsi_form.contains("EAR DPS")) {
			holder.img.setImageResource(R.drawable.ic_drops);
		} else if (currentItem.Subsi_form.contains("vial")
				|| currentItem.Subsi_form.contains("amp.")
				|| currentItem.Subsi_form.contains("INJECT")
				|| currentItem.Subsi_form.contains("VACCINE")) {
			holder.img.setImageResource(R.drawable.ic_injection);
		} else if (currentItem.Subsi_form.contains("jar")) {
			holder.img.setImageResource(R.drawable.ic_jar);
		} else if (currentItem.Subsi_form.contains("POW.")
				|| currentItem.Subsi_form.contains("pouch")
				|| currentItem.Subsi_form.contains("sachet")
				|| currentItem.Subsi_form.contains("sac")) {
			holder.img.setImageResource(R.drawable.ic_powder);
		} else if (currentItem.Subsi_form.contains("bar.")) {
			holder.img.setImageResource(R.drawable.ic_soap);
		} else if (currentItem.Subsi_form.contains("SYP")
				|| currentItem.Subsi_form.contains("liq")
				|| currentItem.Subsi_form.contains("syr.")
				|| currentItem.Subsi_form.contains("tonic.")
				|| currentItem.Subsi_form.contains("susp.")
				|| currentItem.Subsi_form.contains("suspention")
				|| currentItem.Subsi_form.contains("exp.")
				|| currentItem.Subsi_form.contains("expt.")
				|| currentItem.Subsi_form.contains("LIQUID")
				|| currentItem.Subsi_form.contains("SUSP")
				|| currentItem.Subsi_form.contains("SYR")) {
			holder.img.setImageResource(R.drawable.ic_syrup);
		} else if (currentItem.Subsi_form.contains("GEL")
				|| currentItem.Subsi_form.contains("crm.")
				|| currentItem.Subsi_form.contains("oint.")
				|| currentItem.Subsi_form.contains("cream")
				|| currentItem.Subsi_form.contains("paste")
				|| currentItem.Subsi_form.contains("CR GM")) {
			holder.img.setImageResource(R.drawable.ic_tube);
		} else if (currentItem.Subsi_form.contains("CAP")
				|| currentItem.Subsi_form.contains("ROTACAP")
				|| currentItem.Subsi_form.contains("CAPSULES")
				|| currentItem.Subsi_form.contains("EASECAP")) {
			holder.img.setImageResource(R.drawable.ic_capsule);
		} else if (currentItem.Subsi_form.contains("shampoo")
				|| currentItem.Subsi_form.contains("oil.")
				|| currentItem.Subsi_form.contains("CLEANSER")
				|| currentItem.Subsi_form.contains("WASH")
				|| currentItem.Subsi_form.contains("LOT5%")) {
			holder.img.setImageResource(R.drawable.ic_shampoo);
		} else if (currentItem.Subsi_form.contains("NASAL SPRAY")
				|| currentItem.Subsi_form.contains("SF 250 INH")) {
			holder.img.setImageResource(R.drawable.ic_spray);
		} else {
			holder.img.setImageResource(R.drawable.ic_noicon);
		}

		return rowView;
	}

	static class ViewHolder {
		TextView m_id, m_name, m_company, m_price;

		ImageView img;
	}

	@Override
	public int getCount() {
		// Follows the current size of the shared list at each call.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer rather than the SubsSetGet, so callers must index
		// Temp.Subs_list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
