/*
 * Registration screen that keeps the Done button disabled until full name, email and password are
 * all non-empty, then submits them through RegisterTask when Done is tapped. A single TextWatcher
 * shared by the three fields re-reads all of them on every edit and toggles the button. On a
 * successful result the returned uid and session are stored with the entered name and email in
 * MyInfoInstance, client info is uploaded in the background, and the activity finishes with
 * RESULT_OK. A failed result triggers nothing in this listener.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.RegisterTask;
import cn.m15.app.daozher.ui.tasks.UploadClientInfoTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

import com.mobclick.android.MobclickAgent;

import java.util.HashMap;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

    private EditText mFullNameEditText;
    private EditText mEmailEditText;
    private EditText mPasswordEdidText;

    /**
     * Latest field contents, refreshed by the watcher on every edit and again when Done is tapped;
     * the result listener later reads mFullName and mEmail from here when registration completes.
     */
    private String mFullName;
    private String mEmail;
    private String mPassword;

    private NavigationBar mNavigationBar;

    private Activity mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        mFullNameEditText = (EditText) findViewById(R.id.full_name);
        mEmailEditText = (EditText) findViewById(R.id.email);
        mPasswordEdidText = (EditText) findViewById(R.id.password);

        // 监听输入变化
        mFullNameEditText.addTextChangedListener(textWatcher);
        mEmailEditText.addTextChangedListener(textWatcher);
        mPasswordEdidText.addTextChangedListener(textWatcher);

        // 设置导航栏
        mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_BACK, R.string.me_login_or_signup, -1);
        mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.done, -1);

        // 响应左侧返回按钮
        mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	MobclickAgent.onEvent(mContext, "RegisterActivity", "FanHui");
                finish();
            }
        });

        // 响应右侧完成按钮
        mNavigationBar.setRightButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	MobclickAgent.onEvent(mContext, "RegisterActivity", "WanCheng");

                // Fields are re-read at tap time and passed to RegisterTask in the order email,
                // password, full name.
                mFullName = mFullNameEditText.getText().toString();
                mEmail = mEmailEditText.getText().toString();
                mPassword = mPasswordEdidText.getText().toString();

                new RegisterTask(mContext, registerResultListener, true).execute(mEmail, mPassword, mFullName);

            }
        });

        // 注册按钮默认不可点
        mNavigationBar.setRightButtonUnClick();
    }

    /**
     * Returning true without launching anything keeps the search key from starting a search on
     * this screen.
     */
    @Override
    public boolean onSearchRequested() {
        return true;
    }

    /**
     * Only the success branch acts; it expects string values under "uid" and "session" in the
     * result map.
     */
    BaseAsyncTask.TaskResultListener registerResultListener = new BaseAsyncTask.TaskResultListener() {

        @Override
        public void onTaskResult(boolean success, HashMap<String, Object> res) {
        	if (success) {
                String reuid = (String) res.get("uid");
                String reseesion = (String) res.get("session");

                // Saves the new account locally before the follow-up upload, so that task runs
                // after the user info is in place.
                MyInfoInstance.getInstance().setUserRegisterInfo(mContext, reuid, reseesion, mFullName, mEmail);
                
                // Fire-and-forget upload with null arguments; its outcome is ignored by
                // nothingListener.
                new UploadClientInfoTask(mContext, nothingListener, false).execute((String[]) null);

                Toast.makeText(mActivity, R.string.register_success, Toast.LENGTH_LONG).show();
                // RESULT_OK tells the calling screen that registration succeeded before this one
                // closes.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    };
    
    BaseAsyncTask.TaskResultListener nothingListener = new BaseAsyncTask.TaskResultListener() {

        @Override
        public void onTaskResult(boolean success, HashMap<String, Object> res) {
        }
    };
    
    /**
     * Attached to all three fields, so any edit re-evaluates the whole form rather than only the
     * field that changed.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mFullName = mFullNameEditText.getText().toString();
            mEmail = mEmailEditText.getText().toString();
            mPassword = mPasswordEdidText.getText().toString();

            // Any single empty field disables Done; for example a filled name and email with an
            // empty password leaves it unclickable.
            if (TextUtils.isEmpty(mFullName) || TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mPassword)) {
                mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.done, -1);
                mNavigationBar.setRightButtonUnClick();
            } else {
                mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.done, -1);
                mNavigationBar.setRightButtonClick();
            }
        }
    };

}
