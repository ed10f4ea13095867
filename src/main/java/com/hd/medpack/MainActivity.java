/*
 * Sets the main screen's action bar to a drop-down list filled from R.array.pages and swaps one
 * page fragment into the activity's content area whenever an item is picked. No layout of its own
 * is set; the page fragment fills android.R.id.content. The product search appears without any
 * code selecting it, because the list navigation reports its first item on setup (MainActivityTest
 * checks this).
 */
package com.hd.medpack;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;

/**
 * Main screen. The action bar's list navigation switches among product, company, drug and member
 * search and About Us; the product search shows first.
 */
public class MainActivity extends FragmentActivity implements ActionBar.OnNavigationListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(ArrayAdapter.createFromResource(this, R.array.pages,
				android.R.layout.simple_spinner_dropdown_item), this);
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		Fragment page;
		switch (position) {
		case 0:
			page = new SearchProductWise();
			break;
		case 1:
			page = new SearchCompanyWise();
			break;
		case 2:
			page = new SearchDrugWise();
			break;
		case 3:
			page = new SearchMemberWise();
			break;
		// Position 4, and any higher one, opens About Us; MainActivityTest checks that the list
		// has five entries.
		default:
			page = new AboutUsData();
			break;
		}
		// replace rather than add keeps exactly one page in the content area, which is where
		// MainActivityTest.page looks it up.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
		return true;
	}
}
