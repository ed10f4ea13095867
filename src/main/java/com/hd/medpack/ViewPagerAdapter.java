/*
 * Supplies the view pager of ProductSubsDetails with its pages. getItem builds a new fragment for
 * a position, passing it the stored context, and getCount fixes the pager at four pages.
 * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", and
 * DetailsTest.page finds pages by that tag.
 */
package com.hd.medpack;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The four pages of ProductSubsDetails, one per indicator button: substitutes, salt information,
 * interactions and the company's stockists.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private Context _context;

	public ViewPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		_context = context;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return SubstituteFragment.newInstance(_context);
		case 1:
			return SaltInfoFragment.newInstance(_context);
		case 2:
			return InteractionInfoFragment.newInstance(_context);
		// Every position from 3 up gives the stockist page, and getCount keeps the pager within 0
		// to 3.
		default:
			return StockistFragment.newInstance(_context);
		}
	}

	@Override
	public int getCount() {
		return 4;
	}
}
