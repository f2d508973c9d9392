/*
 * Lets the user write a comment on the discovery named by the "discoveryId" extra, titled by the
 * optional "commentName" extra and sent with the optional "commentId". Done posts the text through
 * CommentTask; on success it sets RESULT_OK and closes, while Cancel closes without setting a
 * result.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.CommentTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

import com.mobclick.android.MobclickAgent;

import java.util.HashMap;

public class EditCommentActivity extends Activity {
	private NavigationBar mNavigationBar;
	public Activity mContext = this;
	
	private EditText editDetail;
	
	private int mDiscoveryId;
	
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.edit_discovery_detail_activity);
    
    editDetail = (EditText)findViewById(R.id.edit_detail);
    
    Intent intent = getIntent();
    // -1 marks a missing id; Done then does nothing at all, not even the empty-text toast.
    mDiscoveryId = intent.getIntExtra("discoveryId", -1);
    String commentName = intent.getStringExtra("commentName");
    final String commentId = intent.getStringExtra("commentId");
    
    mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
    
    if(!TextUtils.isEmpty(commentName)) {
    	mNavigationBar.setTitle(commentName);
	}
    
    mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.cancel, -1);
    mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
    	  MobclickAgent.onEvent(mContext, "EditCommentActivity", "FanHui");
    	  finish();
      }
    });
    
    mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.done, -1);
    mNavigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
      @SuppressWarnings("deprecation")
      @Override
		public void onClick(View v) {
			if (mDiscoveryId != -1) {
				String commentString = editDetail.getText().toString();
				// Only an empty string is rejected; whitespace-only text is sent as is.
				if (TextUtils.isEmpty(commentString)) {
					Toast.makeText(mContext, R.string.comment_can_not_empty, Toast.LENGTH_LONG).show();
				} else {
					MobclickAgent.onEvent(mContext, "EditCommentActivity", "QueRen");
					// A missing or empty commentId is sent as "" rather than null, so the task
					// always gets three strings.
					if(TextUtils.isEmpty(commentId)){
						new CommentTask(mContext, markCommentListener, true).execute(String.valueOf(mDiscoveryId), commentString, "");
					}else{
						new CommentTask(mContext, markCommentListener, true).execute(String.valueOf(mDiscoveryId), commentString, commentId);
					}
				}
			}
		}
    });
  }
  
  BaseAsyncTask.TaskResultListener markCommentListener = new BaseAsyncTask.TaskResultListener() {
      public void onTaskResult(boolean success, HashMap<String, Object> res) {
        // A failed post does nothing here, so the screen stays open with the typed text kept for
        // another try.
        if (success) {
          Toast.makeText(mContext, R.string.comment_sucess, Toast.LENGTH_SHORT).show();
          
          MyLog.d("123", "set result RESULT_OK");
          setResult(RESULT_OK);
          finish();
        }
      }
    };

  /**
   * Returning true without starting a search keeps the search key from opening any search UI.
   */
  @Override
  public boolean onSearchRequested() {
    return true;
  }
}
