/*
 * A title bar made of inflated child views: a left button, a right button, three middle
 * NavigationButtons, and a title area that shows either an image or text. After inflation the
 * title text and the middle buttons start hidden. The style setters configure a button through
 * NavigationButton.setBtnStyle, and the middle ones also make that button visible. The remaining
 * setters attach click listeners, hide buttons, force fixed pressed backgrounds or switch the
 * title between image and text.
 */
package cn.m15.app.daozher.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m15.app.daozher.R;

public class NavigationBar  extends LinearLayout {
    private NavigationButton mLeftBtn ;
    private NavigationButton mRightBtn;
    private NavigationButton mMidLeftBtn;
    private NavigationButton mMidRightBtn;
    private NavigationButton mMidBtn;

    private ImageView mTitleImage;
    private TextView mTitleText;
    private View mTitleImageView;
    private View mTitleTextView;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must supply these ids; the visibility calls below need the title text view
        // and the three middle buttons to exist.
        mLeftBtn = (NavigationButton)findViewById(R.id.leftBtn);
        mRightBtn = (NavigationButton)findViewById(R.id.rightBtn);
        mMidLeftBtn = (NavigationButton)findViewById(R.id.mid_leftBtn);
        mMidBtn = (NavigationButton)findViewById(R.id.mid_Btn);
        mMidRightBtn = (NavigationButton)findViewById(R.id.mid_rightBtn);
        mTitleImage = (ImageView)findViewById(R.id.title_image);
        mTitleText  = (TextView)findViewById(R.id.title_text);
        mTitleImageView = findViewById(R.id.title_image_view);
        mTitleTextView = findViewById(R.id.title_text_view);

        // The bar starts in image-title mode with no middle buttons; setTitle or a middle style
        // setter changes that.
        mTitleTextView.setVisibility(View.GONE);

        mMidBtn.setVisibility(View.GONE);
        mMidLeftBtn.setVisibility(View.GONE);
        mMidRightBtn.setVisibility(View.GONE);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener l){
        mLeftBtn.setOnClickListener(l);
    }

    public void setRightButtonOnClickListener(View.OnClickListener l){
        mRightBtn.setOnClickListener(l);
    }

    public void setMidRightButtonOnClickListener(View.OnClickListener l){
        mMidRightBtn.setOnClickListener(l);
    }

    public void setMidLeftButtonOnClickListener(View.OnClickListener l){
        mMidLeftBtn.setOnClickListener(l);
    }

    public void setMidButtonOnClickListener(View.OnClickListener l){
        mMidBtn.setOnClickListener(l);
    }

    public void setLeftButtonStyle(int style, int textId, int imageRes){
        mLeftBtn.setBtnStyle(style,textId, imageRes);
    }

    public void setRightButtonStyle(int style, int textId, int imageRes){
        mRightBtn.setBtnStyle(style,textId, imageRes);
    }

    /**
     * A middle button appears only once it is given a style. For text-like styles setBtnStyle
     * replaces the background, which overwrites an earlier pressed setter, so call the pressed
     * setter afterwards.
     */
    public void setMidLeftButtonStyle(int style, int textId, int imageRes){
        mMidLeftBtn.setBtnStyle(style,textId, imageRes);
        mMidLeftBtn.setVisibility(View.VISIBLE);
    }

    public void setMidRightButtonStyle(int style, int textId, int imageRes){
        mMidRightBtn.setBtnStyle(style,textId, imageRes);
        mMidRightBtn.setVisibility(View.VISIBLE);
    }

    public void setMidButtonStyle(int style, int textId, int imageRes){
        mMidBtn.setBtnStyle(style,textId, imageRes);
        mMidBtn.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonGone(){
        mLeftBtn.setVisibility(View.GONE);
    }

    public void setRightButtonGone(){
        mRightBtn.setVisibility(View.GONE);
    }

    public void setMidLeftButtonGone(){
        mMidLeftBtn.setVisibility(View.GONE);
    }

    public void setMidRightButtonGone(){
        mMidRightBtn.setVisibility(View.GONE);
    }

    public void setMidButtonGone(){
        mMidBtn.setVisibility(View.GONE);
    }

    /**
     * Puts a fixed pressed drawable in place of the selector, so the button no longer follows
     * touch state until a text-like setBtnStyle call sets a selector again.
     */
    public void setMidLeftButtonPressed(){
        mMidLeftBtn.setBackgroundResource(R.drawable.navi_btn_midleft_pressed);
    }

    public void setMidRightButtonPressed(){
        mMidRightBtn.setBackgroundResource(R.drawable.navi_btn_midright_pressed);
    }

    public void setMidButtonPressed(){
        mMidBtn.setBackgroundResource(R.drawable.navi_btn_mid_pressed);
    }

    public void setTitleViewGone(){
        mTitleImageView.setVisibility(View.GONE);
    }

    /**
     * -1 is the hide signal; any other value is shown as a drawable resource id. For example,
     * setTitleImage(-1) hides only the image, and the surrounding title image view keeps its own
     * visibility.
     */
    public void setTitleImage(int resId) {
        if(resId == -1) {
            mTitleImage.setVisibility(View.GONE);
        } else {
            mTitleImage.setVisibility(View.VISIBLE);
            mTitleImage.setImageResource(resId);
        }
    }

    /**
     * Disables clicks and shows the selected background. setRightButtonClick restores clickability
     * but not the background, which stays until a text-like style call resets it.
     */
    public void setRightButtonUnClick(){
        mRightBtn.setClickable(false);
        mRightBtn.setBackgroundResource(R.drawable.navi_btn_selected);
    }

    public void setRightButtonClick(){
        mRightBtn.setClickable(true);
    }

    /**
     * Switches to text mode by showing the text container and hiding the image container.
     * setTitleImage alone does not switch back.
     */
    public void setTitle(String title){
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleImageView.setVisibility(View.GONE);
        mTitleText.setText(title);
    }
}
