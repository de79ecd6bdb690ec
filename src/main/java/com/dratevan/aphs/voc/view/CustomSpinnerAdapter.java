package com.dratevan.aphs.voc.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The search screen's spinner adapter: each entry shown in R.layout.custom_spinner_layout.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

	public CustomSpinnerAdapter(Context context, int resource, List<String> items) {
		super(context, resource, items);
	}
}
