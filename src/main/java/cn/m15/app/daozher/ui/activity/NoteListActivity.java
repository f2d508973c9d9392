/*
 * Shows one note's discoveries in a paged list. onCreate wires the navigation bar and the list,
 * then doLoadDiscovery runs GetNoteDiscoveryTask with the note id, the last known location and a
 * page index. The result listener appends each page and updates the adapter's title, description
 * and load-more flag. Sharing requires a logged-in user and then a bound Weibo account, and each
 * missing step opens its own screen for a result. Result code 999 closes this activity and passes
 * the same code back to its caller.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.MyLocationEntity;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.ui.adapter.NoteListAdapter;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.GetNoteDiscoveryTask;
import cn.m15.app.daozher.ui.tasks.ShareNoteTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class NoteListActivity extends BaseActivity{
	public static final String TAG = "NoteListActivity";
	private Activity mActivity = this;
	private NavigationBar mNavigationBar;
	private String mNoteId;
	private ListView mListView;
	private NoteListAdapter mNoteListAdapter;
	private ArrayList<Discovery> mDiscoveries = new ArrayList<Discovery>();
	protected static final int LOAD_DISCOVERY_SIZE = 20;
	protected int mPage;
	
    public NoteListActivity() {
    	mPage = 0;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_listview);
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_IMAGE_ONLY, -1, R.drawable.home);
        mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// 999 is the code that onActivityResult here reacts to, so the home button unwinds
            	// every screen in the chain that handles it the same way.
            	setResult(999);
            	finish();
            }
        });
        mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.share, -1);
		mNavigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty user id means no one is logged in, so the login screen is opened with
				// request code 1007 instead of the share dialog.
				String userId = MyInfoInstance.getInstance().getMyID(mActivity);
				if (TextUtils.isEmpty(userId)) {
					Intent intent = new Intent(NoteListActivity.this, LoginOrRegisterActivity.class);
					startActivityForResult(intent, 1007);
					Toast.makeText(NoteListActivity.this, R.string.api_failed_2, Toast.LENGTH_LONG).show();
				} else {
					MobclickAgent.onEvent(mActivity, TAG, "FenXiang");
					showShareDialog();
				}				
			}
		});
		
		mListView = (ListView) findViewById(R.id.note_list);
		// The note_id extra feeds both the discovery query and the share task.
		mNoteId = getIntent().getStringExtra("note_id");
		mNoteListAdapter = new NoteListAdapter(this);
		mListView.setAdapter(mNoteListAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions beyond the number of loaded discoveries start a load; taps on
				// other rows do nothing here.
				if(position > mDiscoveries.size()) {
					loadMoreDiscovery();
				}
			}
		});
		
		doLoadDiscovery();
	}
	
	protected void doLoadDiscovery(){
		MyLocationEntity location = MyLocation.getInstance(NoteListActivity.this).getLastKnownLocation();
		// Parameters are note id, longitude, latitude, page size and page. The location comes from
		// getLastKnownLocation, so the default coordinates are sent when nothing better is known.
		new GetNoteDiscoveryTask(mActivity, getNoteDiscoveryListener, true).execute(
				new String[]{mNoteId,location.getLon(), location.getLat(),String.valueOf(LOAD_DISCOVERY_SIZE), String.valueOf(mPage)});
	}
	
	protected void loadMoreDiscovery(){	
		// Ceiling division turns the count held into the next page index: 0 gives page 0, 20 gives
		// page 1, and 25 gives (25+19)/20 = 2.
		mPage = (mDiscoveries.size() + LOAD_DISCOVERY_SIZE - 1) / LOAD_DISCOVERY_SIZE;
		doLoadDiscovery();	
	}
	
	BaseAsyncTask.TaskResultListener shareNoteTaskResultListener =
		new BaseAsyncTask.TaskResultListener() {
			public void onTaskResult(boolean ok, HashMap<String, Object> res) {
				if (ok) {
					Toast.makeText(NoteListActivity.this, R.string.share_sucess, Toast.LENGTH_LONG).show();
				}
			}
	};
	
	BaseAsyncTask.TaskResultListener getNoteDiscoveryListener =
			new BaseAsyncTask.TaskResultListener() {
				public void onTaskResult(boolean ok, HashMap<String, Object> res) {
					if (ok) {
						String title = (String) res.get("title");
						String desc = (String) res.get("description");
						// "discovery" holds the server's total as a string. Load-more stays on
						// while fewer are held than that total; for example, 40 held of 45 keeps
						// it on.
						String discoverySize = (String) res.get("discovery");
						ArrayList<Discovery> discoveries = (ArrayList<Discovery>)res.get("discoveries");
						// Results are always appended and never cleared; each load asks for the
						// page after those held, so a failed page is asked for again.
						mDiscoveries.addAll(discoveries);
						mNoteListAdapter.setTitle(title);
						mNoteListAdapter.setDesc(desc);
						MyLog.d(TAG, "***** discoverySize ** " + discoverySize);
						MyLog.d(TAG, "***** mDiscoveries.size() ** " + mDiscoveries.size());
						
						mNoteListAdapter.setLoadMoreFlag(mDiscoveries.size()<Integer.valueOf(discoverySize));
						mNoteListAdapter.setData(mDiscoveries, title);
					}
				}
	};
	
	public void showShareDialog() {
		Context dialogContext = new ContextThemeWrapper(mActivity, android.R.style.Theme_Light);
		String[] choices = {getString(R.string.share_weibo)};
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);
		// The list has one choice, so index 0 is the only branch that does anything.
		new AlertDialog.Builder(dialogContext).setTitle(R.string.choice).setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0: 
								// weibo
								String userId = GeneralUtil.loadWeiboUserId(mActivity);
								if (!TextUtils.isEmpty(userId)) {  
									new ShareNoteTask(mActivity, shareNoteTaskResultListener, true).execute(
											new String[]{String.valueOf(mNoteId), "1"});
								} else {
									Intent intent = new Intent(NoteListActivity.this, BindSNSActivity.class);
									startActivityForResult(intent, 1026);
									Toast.makeText(NoteListActivity.this, R.string.error_not_bind_weibo, Toast.LENGTH_LONG).show();
								}
								break;
							default:
								break;
						}
					}
		}).show();
		
	}
	
	/**
	 * A child returning 999 makes this activity return 999 and finish as well, passing the signal
	 * on up.
	 */
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		if(resultCode == 999){
        	this.setResult(999);
        	this.finish();
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
}
