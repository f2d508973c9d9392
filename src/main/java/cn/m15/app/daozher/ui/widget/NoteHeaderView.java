/*
 * The child TextViews are looked up once inflation finishes, so setTitle and setDesc work only
 * after the view has been inflated from XML.
 */
package cn.m15.app.daozher.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m15.app.daozher.R;

/**
 * The header row of a note's list: its title and description.
 */
public class NoteHeaderView extends LinearLayout {
    private TextView mTitle;
    private TextView mDescription;

    public NoteHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Done here rather than in the constructor, because the children do not exist yet when the
        // constructor runs.
        mTitle = (TextView) findViewById(R.id.note_title);
        mDescription = (TextView) findViewById(R.id.note_description);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setDesc(String description) {
        mDescription.setText(description);
    }
}
