/*
 * Adds no behaviour to TextView beyond the constructor that layout inflation calls.
 */
package cn.m15.app.daozher.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "load more" row at the end of a list: the root of load_more_itemview, whose text the
 * adapters set.
 */
public class LoaderMoreView extends TextView {

    public LoaderMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
