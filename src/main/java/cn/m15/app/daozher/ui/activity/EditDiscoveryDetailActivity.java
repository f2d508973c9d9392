/*
 * Edits the description of the discovery being composed, kept in the NewDiscovery singleton. The
 * field is prefilled from the stored value, and Next writes the text back and finishes with
 * RESULT_OK. There is no cancel button, so leaving by the back key keeps the stored description
 * unchanged.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.NewDiscovery;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

import com.baidu.mapapi.MKSearch;
import com.mobclick.android.MobclickAgent;

public class EditDiscoveryDetailActivity extends Activity {
  private NavigationBar mNavigationBar;
  public Context mContext = this;
  private EditText editDetail;
  
  MKSearch mSearch = null;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.edit_discovery_detail_activity);
    
    editDetail = (EditText)findViewById(R.id.edit_detail);
    // Empty or null stored text leaves the field as the layout defines it.
    final String description = NewDiscovery.getInstance().getDescription(mContext);
    
    if(!TextUtils.isEmpty(description)){
    	editDetail.setText(description);
    }

    
    mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
    mNavigationBar.setLeftButtonGone();
    mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.next, -1);
    mNavigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
      @SuppressWarnings("deprecation")
      @Override
		public void onClick(View v) {
    	  MobclickAgent.onEvent(mContext, "EditDiscoveryDetailActivity", "XiaYiBu");
			// Saves whatever is in the field, even empty text, replacing the earlier description.
			NewDiscovery.getInstance().setDescription(mContext, editDetail.getText().toString());
			setResult(RESULT_OK);
			finish();
		}
    });
  }

  @Override
  public boolean onSearchRequested() {
    return true;
  }
}
