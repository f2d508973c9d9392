/*
 * An inflated search bar with city and area input fields and a search button, all found by id
 * after inflation. The getters return the current field text, and the button view so callers can
 * attach listeners.
 */
package cn.m15.app.daozher.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m15.app.daozher.R;

public class SearchPanel extends LinearLayout {
    private EditText mCity;
    private EditText mArea;
    private TextView mSearch;

    public SearchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mCity = (EditText)findViewById(R.id.search_edit_city);
        mArea = (EditText)findViewById(R.id.search_edit_area);
        mSearch = (TextView)findViewById(R.id.search_btn);
    }

    /**
     * Returns the search_btn view so the caller can attach its own click handling.
     */
    public TextView getButtonCancel() {
        return mSearch;
    }

    public String getCity() {
        return mCity.getText().toString();
    }

    public String getArea() {
        return mArea.getText().toString();
    }

    public void setCityHintText(int hintId) {
        mCity.setHint(hintId);
    }

    public void setAreaHintText(int hintId) {
        mArea.setHint(hintId);
    }
}
