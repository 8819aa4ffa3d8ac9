/*
 * A LinearLayout that hosts an AdMobCell: addAdCell builds the cell from the given fragment and
 * resources provider and adds it as a child, and getAdMobCell returns it, or null before any
 * addAdCell call.
 */
package com.oblebex.admob;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.telegram.ui.ActionBar.a4_2;
import org.telegram.ui.b90;

import ads.AdMobCell;

public class AdMobView extends LinearLayout {

	private AdMobCell adCell;
	
	public AdMobView(Context context) {
		super(context);
		init();
	}

	public AdMobView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Initialize the widget.
	 */
	public void init() {
	
	}

	/**
	 * Each call adds another cell and replaces the stored reference, so after two calls both cells
	 * are children but only the second is returned.
	 */
	public void addAdCell(b90 fragment, a4_2.r_2 resourcesProvider) {
		adCell = new AdMobCell(fragment, getContext(), true, false,resourcesProvider);
		addView(adCell);

	}
	public AdMobCell getAdMobCell() {
		return adCell;
	}

	
}
