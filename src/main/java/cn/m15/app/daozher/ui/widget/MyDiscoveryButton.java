/*
 * A frame with a clickable content label and a description label, both found by id after
 * inflation. setBtnType stores a type and either sets the description text or hides it. A click on
 * the content label reports that stored type to the registered listener, so both the type and the
 * listener must be set before clicks mean anything.
 */
package cn.m15.app.daozher.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.m15.app.daozher.R;

public class MyDiscoveryButton extends FrameLayout {
    public interface MyDiscoveryBtnOnClickListener {
        void onBtnClickResult(int type);
    }

    public static final int BUTTON_TYPE_DISCOVERY = 0x00;
    public static final int BUTTON_TYPE_RANGE = 0x01;
    public static final int BUTTON_TYPE_NETWORK = 0x02;
    public static final int BUTTON_TYPE_FOLLOWER = 0x03;
    public static final int BUTTON_TYPE_FOLLOWING = 0x04;

    /**
     * The content click handler calls this without a null check, so it must be set before the
     * content label can be clicked.
     */
    MyDiscoveryBtnOnClickListener mDiscoveryBtnOnClickListener;
    private TextView mContent;
    private TextView mDescription;

    /**
     * Stays -1 until setBtnType runs; the click handler passes it on unchanged.
     */
    private int mType = -1;

    public MyDiscoveryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups run here because the children exist only after inflation; every setter below
        // relies on these fields.
        mContent = (TextView)findViewById(R.id.my_discovery_btn_content);
        mDescription = (TextView)findViewById(R.id.my_discovery_btn_description);
        mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDiscoveryBtnOnClickListener.onBtnClickResult(mType);
            }
        });
    }

    public void setBackground(int drawable){
        mContent.setBackgroundResource(drawable);
    }

    public void setContentText(String content) {
        mContent.setText(content);
    }

    public void setBtnType(int type) {
        mType = type;
        // The follower and following types hide the description instead of setting text. Any other
        // value sets no text but is still stored as mType.
        switch (type) {
        case BUTTON_TYPE_DISCOVERY:
            mDescription.setText(R.string.my_discovery_btn_discovery);
            break;
        case BUTTON_TYPE_RANGE:
            mDescription.setText(R.string.my_discovery_btn_range);
            break;
        case BUTTON_TYPE_NETWORK:
            mDescription.setText(R.string.my_discovery_btn_network);
            break;
        case BUTTON_TYPE_FOLLOWER:
            mDescription.setVisibility(View.GONE);
            break;
        case BUTTON_TYPE_FOLLOWING:
            mDescription.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        mContent.setSelected(selected);
    }

    public void setMyDiscoveryBtnOnClickListener(MyDiscoveryBtnOnClickListener l) {
        mDiscoveryBtnOnClickListener = l;
    }

}
