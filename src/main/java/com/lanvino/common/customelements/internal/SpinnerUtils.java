/*
 * Fills a Spinner with string entries and colors it from settings read through BriaGraph. The
 * shorter populateSpinner overloads supply defaults (nav bar color, brand default highlight,
 * toolbar item layouts) and pass them to the full overload. That overload builds an ArrayAdapter
 * whose item and dropdown views take a text color contrasting with the background setting. The
 * spinner's tint and popup background use the same colors, with the highlight setting for the
 * selected state. setSpinnerListener and OnItemSelectedAdapter let callers handle only the
 * selection event.
 */
package com.lanvino.common.customelements.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.lanvino.common.R;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.uiframework.coloring.Coloring;

public class SpinnerUtils {

	public static void populateSpinner(final Spinner spinner, String... entries) {
		populateSpinner(spinner, ESetting.ColorNavBar, ESetting.ColorBrandDefault, entries);
	}

	public static void populateSpinner(final Spinner spinner, ESetting coloring, ESetting selectionHighlight, String... entries) {
		populateSpinner(spinner, coloring, selectionHighlight, R.layout.toolbar_spinner_item, R.layout.toolbar_spinner_item_dropdown, entries);
	}

	public static void populateSpinner(final Spinner spinner, ESetting coloring, ESetting selectionHighlight, int layout, int dropDownLayout, String... entries)
	{
		
		// With no entries the method returns before building an adapter, so the spinner keeps its
		// previous adapter and colors.
		if(entries.length == 0) {
			return;
		}
		
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(spinner.getContext(), layout, entries)
		{
			@Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        View view = convertView;
		        // Colors are applied only when a new view is created; a recycled convertView keeps
		        // the color it was given when it was first created.
		        if (view == null) {
		            view = super.getView(position, convertView, parent); 
		            
		            int bgContrast = Coloring.getContrastColor(Coloring.decodeColor(BriaGraph.INSTANCE.getSettings().getStr(coloring)));
		            ((TextView) view).setTextColor(bgContrast);
		        } else {
		            view = super.getView(position, convertView, parent);
		        }

		        return view;
		    }

		    @Override
		    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		        
		    	View view = convertView;
		        if (view == null) {
		            view = super.getDropDownView(position, convertView, parent);

		            int backgroundColor = Coloring.decodeColor(BriaGraph.INSTANCE.getSettings().getStr(coloring));
			        int bgContrast = Coloring.getContrastColor(backgroundColor);
		    		// Dropdown rows always use the brand default color as the second drawable
		    		// color, while the popup background below uses the selectionHighlight setting
		    		// instead.
		    		int brandDefaultColor = Coloring.decodeColor(BriaGraph.INSTANCE.getSettings().getStr(ESetting.ColorBrandDefault));
		    		((TextView) view).setTextColor(bgContrast);
		    		view.setBackground(Coloring.createBackgroundDrawable(backgroundColor, brandDefaultColor));
		        } else {
		            view = super.getDropDownView(position, convertView, parent);
		        }
		        
		        return view;
		    }
		};
		spinnerAdapter.setDropDownViewResource(dropDownLayout);
		
		int selectedItemColor = Coloring.decodeColor(BriaGraph.INSTANCE.getSettings().getStr(selectionHighlight));
		int backgroundColor = Coloring.decodeColor(BriaGraph.INSTANCE.getSettings().getStr(coloring));
    	int bgContrast = Coloring.getContrastColor(backgroundColor);
    	int selectedContrast = Coloring.getContrastColor(selectedItemColor);
    	
		// The tint takes the contrast colors of the background and the highlight, not the raw
		// colors, so the spinner control shows up on the colored bar.
		ViewCompat.setBackgroundTintList(spinner, Coloring.createColorState(bgContrast, selectedContrast));
		
		//This will color the dropdown list
		spinner.setPopupBackgroundDrawable(Coloring.createBackgroundDrawable(backgroundColor, selectedItemColor));

		spinner.setAdapter(spinnerAdapter);
	}
	
	public static void setSpinnerListener(Spinner spinner, OnItemSelectedAdapter listener) {
		spinner.setOnItemSelectedListener(listener);
	}
	
	/**
	 * Abstract, with onNothingSelected left empty, so callers implement only onItemSelected.
	 */
	public static abstract class OnItemSelectedAdapter implements AdapterView.OnItemSelectedListener {

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
		
	}
}
