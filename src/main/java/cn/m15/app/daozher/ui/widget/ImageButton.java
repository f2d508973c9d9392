/*
 * Inflates image_button into itself in the constructor and keeps the icon and text views. The
 * setters only forward resource ids or colours to them.
 */
package cn.m15.app.daozher.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m15.app.daozher.R;

/**
 * A clickable icon with a label beside it (layout image_button).
 */
public class ImageButton extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mText;

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the inflated views children of this layout, so findViewById
        // below can reach them.
        LayoutInflater.from(context).inflate(R.layout.image_button, this, true);
        mIcon = (ImageView) findViewById(R.id.icon);
        mText = (TextView) findViewById(R.id.text);
        setClickable(true);
    }

    public void setIcon(int drawable) {
        mIcon.setImageResource(drawable);
    }

    public void setText(int text) {
        mText.setText(text);
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }
}
