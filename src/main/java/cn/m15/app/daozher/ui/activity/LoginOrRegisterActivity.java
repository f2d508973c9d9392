/*
 * Entry screen that offers email login, registration and Weibo login, and links to the terms page.
 * Email login and registration are started for a result. When either returns RESULT_OK, this
 * screen also sets RESULT_OK and finishes, which passes the success up to its own caller. Weibo
 * login is requested through the WeiboOAuth singleton with this activity as the target. Its button
 * stays disabled until onActivityResult runs.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.WeiboOAuth;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

import com.mobclick.android.MobclickAgent;

public class LoginOrRegisterActivity extends BaseActivity {

	private static final String TAG = "LoginOrRegisterActivity";

	// 控制栏对象
	private NavigationBar mNavigationBar;
	// 注册按钮
	private TextView mRegister;
	// 登陆按钮
	private TextView mLoginButton;
	// 微博登陆
	private TextView mLoginWeibo;
	// 注册条款
	private TextView mTextView;

	private Activity mContext = this;

	String callBackUrl = "myapp://WebviewActivity"; // 新浪微博回调地址

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate >>");

        // 布局文件
        setContentView(R.layout.login_or_register);

        // 注册条款
        mTextView = (TextView) findViewById(R.id.provision);

        // 导航条
        mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);

        // 设置导航条按钮参数
        mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.cancel, -1);
        mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
				MobclickAgent.onEvent(mContext, "LoginOrRegisterActivity",
						"QuXiao");
                // Cancel sets no result, so the caller gets RESULT_CANCELED.
                finish();
            }
        });
        // Only the left Cancel button is shown.
        mNavigationBar.setRightButtonGone();

        // 注册按钮
        mRegister = (TextView) findViewById(R.id.register_button);
        // 登陆
        mLoginButton = (TextView) findViewById(R.id.login_button);
        // 微博登陆
        mLoginWeibo = (TextView) findViewById(R.id.login_weibo);

        // 监听事件

        // 查看条款
        mTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginOrRegisterActivity.this,
                        DaozherProvisionActivity.class);
                // The terms page is started without a result, so closing it just returns here.
                startActivity(intent);

            }
        });

        mRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
				MobclickAgent.onEvent(mContext, "LoginOrRegisterActivity",
						"ZhuCe");

                Intent intent = new Intent(LoginOrRegisterActivity.this,
                        RegisterActivity.class);
                // Request codes 1002 and 1003 are never checked in onActivityResult; only
                // resultCode decides what happens.
                startActivityForResult(intent, 1002);
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
				MobclickAgent.onEvent(mContext, "LoginOrRegisterActivity",
						"YouXiangDengLu");

                Intent intent = new Intent(LoginOrRegisterActivity.this,
                        LoginActivity.class);
                startActivityForResult(intent, 1003);
            }
        });

        mLoginWeibo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick >> login weibo");
				MobclickAgent.onEvent(mContext, "LoginOrRegisterActivity",
						"SinaWeiBoDengLu");
                // 请求AccessToken
                WeiboOAuth.getInstance().requestAccessToken(
                        LoginOrRegisterActivity.this, 1);
                // Disabled so the request cannot be started again while one is pending; it is
                // turned back on only in onActivityResult.
                mLoginWeibo.setClickable(false);
            }
        });
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult >> requestCode: "+requestCode+", resultCode: "+resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK closes this screen too, whichever child sent it. For example,
        // LoginActivity sends it after its Weibo binding query returns.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

        // Runs on every result, cancels included, so the Weibo button becomes tappable again.
        mLoginWeibo.setClickable(true);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true swallows the search key here as well.
        return true;
    }
}
