/*
 * Common base for the app's screens. onCreate removes the window title and keeps a self-reference
 * in mActivity. When a subclass reports itself as root, the back key becomes a press-twice-to-quit
 * gesture.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import cn.m15.app.daozher.R;

/**
 * Base activity class: hides the title bar and, for root activities,
 * requires a second back press to quit.
 * 
 */
public class BaseActivity extends Activity {
    protected Activity mActivity;

    /**
     * Time of the back press that last showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mFirstPressQuitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity = this;
    }

    /**
     * 表明当前activity是root activity
     * 使用该方法，返回在该activity点击back键将推出程序
     * 如果需要，子类自己override该方法
     */
    protected boolean isRootActivity() {
    	return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK && isRootActivity()) {
            // E.g. the toast shows at 5000 ms and the next press comes at 5600: the gap of 600 is
            // within 1000, so finish() runs. A press at 6200 instead would show the toast again
            // and reset the time.
            if (System.currentTimeMillis() - mFirstPressQuitTime > 1000) {
                Toast.makeText(this, R.string.message_exit, Toast.LENGTH_SHORT).show();
                mFirstPressQuitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    
}
