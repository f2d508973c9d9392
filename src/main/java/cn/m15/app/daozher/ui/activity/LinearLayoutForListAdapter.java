package cn.m15.app.daozher.ui.activity;

import android.widget.BaseAdapter;

/**
 * Base of the adapters whose rows a LinearLayoutForListView lays out (and that may also feed a
 * ListView).
 */
public abstract class LinearLayoutForListAdapter extends BaseAdapter {
}
