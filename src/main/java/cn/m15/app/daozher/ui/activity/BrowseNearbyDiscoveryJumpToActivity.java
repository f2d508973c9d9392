/*
 * Reuses the nearby discovery screen as a pushed screen. After the parent's setup, the left button
 * becomes a home image that returns result 999 and closes the screen, and the filter button is
 * hidden.
 */
package cn.m15.app.daozher.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.ui.widget.NavigationButton;

public class BrowseNearbyDiscoveryJumpToActivity extends BrowseNearbyDiscoveryActivity {

    private static final String TAG = "BrowseNearbyDiscoveryJumpToActivity";

    @Override
    protected boolean isRootActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_IMAGE_ONLY, -1, R.drawable.home);
        mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(999);
                finish();
            }
        });

        mNavigationBar.setRightButtonGone();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 999 asks the whole chain of jumped-to screens to close
        if (resultCode == 999) {
            setResult(999);
            finish();
        }

        // The parent still gets every result afterwards, so a successful city search here reloads
        // with the new coordinates.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
