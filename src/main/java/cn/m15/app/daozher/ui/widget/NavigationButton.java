/*
 * A navigation button whose inflated layout holds three alternative sub-layouts (text, image, and
 * arrow with text), and setBtnStyle shows exactly one of them. It starts in text mode with the
 * default selector background and is clickable. Text-like styles also pick a background selector
 * for their position, while the image and arrow styles keep whatever background was set before.
 */
package cn.m15.app.daozher.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m15.app.daozher.R;

public class NavigationButton extends LinearLayout {
     /**
      * Styles 0x00, 0x03, 0x04, 0x05 and 0x06 all use the text layout and differ only in
      * background; 0x01 uses the image layout and 0x02 the arrow layout.
      */
     public static final int NAVI_BTN_STYLE_TEXT_ONLY = 0x00;
     public static final int NAVI_BTN_STYLE_IMAGE_ONLY = 0x01;
     public static final int NAVI_BTN_STYLE_ARROW = 0x02;
     public static final int NAVI_BTN_STYLE_BACK = 0x03;
     public static final int NAVI_BTN_STYLE_MID = 0x04;
     public static final int NAVI_BTN_STYLE_MIDLEFT = 0x05;
     public static final int NAVI_BTN_STYLE_MIDRIGHT = 0x06;

     private ImageView mImageStyleImg;

     private TextView mTextStyleText;
     private TextView mArrowStyleText;

     private View mTextStyleLayout;
     private View mImageStyleLayout;
     private View mArrowStyleLayout;

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextStyleLayout = findViewById(R.id.text_style_layout);
        mImageStyleLayout = findViewById(R.id.img_style_layout);
        mArrowStyleLayout = findViewById(R.id.arrow_style_layout);

        mTextStyleText = (TextView)findViewById(R.id.text_style_title_text);
        mArrowStyleText = (TextView)findViewById(R.id.arrow_style_title_text);

        mImageStyleImg = (ImageView)findViewById(R.id.image_style_img);

        mTextStyleLayout.setVisibility(View.VISIBLE);
        mImageStyleLayout.setVisibility(View.GONE);
        mArrowStyleLayout.setVisibility(View.GONE);

        setBackgroundResource(R.drawable.navi_btn_selector);
        // The button is made clickable so the selector background can show the pressed state even
        // before a click listener is attached.
        setClickable(true);
    }


    /**
     * textRes is read only for the text-like and arrow styles, and imageRes only for the image
     * style; an unlisted style value changes nothing. For example, style 0x03 with a string id
     * shows the text layout with that string over the back selector.
     */
    public void setBtnStyle(int style, int textRes, int imageRes){
        if(style ==NAVI_BTN_STYLE_TEXT_ONLY ||style == NAVI_BTN_STYLE_BACK
                ||style == NAVI_BTN_STYLE_MID ||style == NAVI_BTN_STYLE_MIDLEFT
                ||style == NAVI_BTN_STYLE_MIDRIGHT) {
            mTextStyleLayout.setVisibility(View.VISIBLE);
            mImageStyleLayout.setVisibility(View.GONE);
            mArrowStyleLayout.setVisibility(View.GONE);
            mTextStyleText.setText(textRes);

            switch(style){
            case NAVI_BTN_STYLE_BACK:
                setBackgroundResource(R.drawable.navi_back_btn_selector);
                break;
            case NAVI_BTN_STYLE_MID:
                setBackgroundResource(R.drawable.navi_mid_btn_selector);
                break;
            case NAVI_BTN_STYLE_MIDLEFT:
                setBackgroundResource(R.drawable.navi_midleft_btn_selector);
                break;
            case NAVI_BTN_STYLE_MIDRIGHT:
                setBackgroundResource(R.drawable.navi_midright_btn_selector);
                break;
            // Reached only for NAVI_BTN_STYLE_TEXT_ONLY, since the outer test admits just the five
            // text-like styles.
            default:
                setBackgroundResource(R.drawable.navi_btn_selector);
                break;
            }
        } else if(style == NAVI_BTN_STYLE_IMAGE_ONLY) {
            mTextStyleLayout.setVisibility(View.GONE);
            mImageStyleLayout.setVisibility(View.VISIBLE);
            mArrowStyleLayout.setVisibility(View.GONE);

            mImageStyleImg.setImageResource(imageRes);
        } else if(style ==NAVI_BTN_STYLE_ARROW) {
            mTextStyleLayout.setVisibility(View.GONE);
            mImageStyleLayout.setVisibility(View.GONE);
            mArrowStyleLayout.setVisibility(View.VISIBLE);

            mArrowStyleText.setText(textRes);
        }
    }

}
