/*
 * Rows become child views only when setAdapter runs, so later data changes show only after it is
 * called again.
 */
package cn.m15.app.daozher.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical list that does not scroll on its own, for lists inside a ScrollView: setAdapter
 * rebuilds every row from the adapter. Row clicks are wired by the adapters.
 */
public class LinearLayoutForListView extends LinearLayout {

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(LinearLayoutForListAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null means every row is built new, all of them at once.
			addView(adapter.getView(i, null, this));
		}
	}
}
