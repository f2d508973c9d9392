/*
 * Shows the user's notifications in a pull-to-refresh list, ten per page. onCreate removes the
 * status-bar notification, resets the stored unread count to "0", wires the list and navigation
 * bar, and starts the first load. The result listener appends each page and switches between the
 * list and a plain white background depending on whether anything is held. Tapping a follow
 * notification opens that user's discoveries; any other type first fetches the discovery and then
 * opens its detail screen for a result.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyNotification;
import cn.m15.app.daozher.ui.adapter.NotificationsListAdapter;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.GetNotificationsTask;
import cn.m15.app.daozher.ui.tasks.GetOneDiscoveryTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;
import cn.m15.lib.pulltorefresh.PullToRefreshListView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationsActivity extends BaseActivity {
	private NavigationBar mNavigationBar;
	private ArrayList<MyNotification> mNotificationsList;
	private NotificationsListAdapter mNotificationsListAdapter; 
	private PullToRefreshListView mNotifictionListView;
	private Context mContext;
	private View mBackground;
	private static final int LOAD_NOTIFY_SIZE = 10;
	private int mPage;
	private NotificationManager mNotificationManager;

	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.notification_activity);
		 
		/*
		 * 去除通知栏中的通知
		 */	
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the status-bar notification posted under this id, since its contents are now on
		// screen.
		mNotificationManager.cancel(881023);	
		
		mContext = this;
		GeneralUtil.saveNotificationsCount(mContext,"0");
        mNotificationsList= new ArrayList<MyNotification>();
        mNotificationsListAdapter= new NotificationsListAdapter(mContext);
        
        mBackground = findViewById(R.id.notification_background);
        
        mNotifictionListView =(PullToRefreshListView) findViewById(R.id.notifications_list);
        
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The footer is added before setAdapter below, because ListView on older Android versions
        // does not accept footers after an adapter has been set.
        mNotifictionListView.addFooterView(layoutInflater.inflate(R.layout.transparent_layer, null));
        
        // The list stays hidden until a load returns at least one notification.
        mNotifictionListView.setVisibility(View.GONE);
        
        mNotifictionListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				 // A refresh clears the list and resets to page 0, which is also what makes the
				 // result listener call onRefreshComplete.
				 mNotificationsList.clear();
				 mPage = 0;	
				 doLoadNotify();
			}
		});
        
        mNotifictionListView.setAdapter(mNotificationsListAdapter);
        mNotifictionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items occupy positions 1 to size, so item i is at position i+1 and position 0 is
				// ignored.
				if(position >0 && position <= mNotificationsList.size())
				{
				  String type = mNotificationsList.get(position - 1).getType();
					if(type.equals("follow"))
					{
						Intent i = new Intent(mActivity, MyDiscoveryActivity.class);
						i.putExtra("user_id",Integer.toString(mNotificationsList.get(position-1).getUserId()));
						startActivity(i);
						MobclickAgent.onEvent(mContext, "NotificationsActivity", "ChaKanGuanZhuXiaoXi");	  
					} else {
				
				  // Every type other than follow loads the discovery. Only the analytics event
				  // differs, and unknown types send none.
				  String discoveryid = Integer.toString(mNotificationsList.get(position-1).getDiscoveryId());
				  new GetOneDiscoveryTask(NotificationsActivity.this, mGetOneDiscoveryListener, true).execute(
							new String[]{discoveryid});
				  
				   if(type.equals("comment"))
					{
					   MobclickAgent.onEvent(mContext, "NotificationsActivity", "ChaKanPingLunXiangQing");
					}else if(type.equals("share"))
					{
					    MobclickAgent.onEvent(mContext, "NotificationsActivity", "ChaKanFenXiangXiangQing");
					}else if(type.equals("thank"))
					{
						MobclickAgent.onEvent(mContext, "NotificationsActivity", "ChaKanZanXiangQing");
					}
					}
				}else if(position > mNotificationsList.size()) {  
					loadMoreDiscovery();
				}
			 		  
			}
		});

          doLoadNotify();
		 
	 	  mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
	 	  mNavigationBar.setRightButtonGone();
	      mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_BACK, R.string.back, -1);

	      mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	        		MobclickAgent.onEvent(mContext, "NotificationsActivity", "FanHui");

	            	finish();
	            }
	            
	        });
	}
	    
	@Override
	public boolean onSearchRequested() {

		return true;
	}
	
	private void loadMoreDiscovery(){
        // Ceiling division by 10 gives the next page: 10 held gives page 1, and 15 gives (15+9)/10
        // = 2.
        mPage = (mNotificationsList.size() + LOAD_NOTIFY_SIZE - 1) / LOAD_NOTIFY_SIZE;
        doLoadNotify();  
     }
	
	private BaseAsyncTask.TaskResultListener mGetNotificationListener =
		new BaseAsyncTask.TaskResultListener() {
			public void onTaskResult(boolean ok, HashMap<String, Object> res) {
				if (ok) {
					ArrayList<MyNotification> lists = (ArrayList<MyNotification>) res.get("lists");
					mNotificationsList.addAll(lists);
					mNotificationsListAdapter.setData(mNotificationsList);
					// Only a full page of 10 suggests more remain; a page of 7 turns load-more
					// off.
					mNotificationsListAdapter.setLoadMoreFlag(lists.size() == (LOAD_NOTIFY_SIZE));
				}
				// This runs on failure too, so a failed first load leaves the list hidden over a
				// white background.
				if(mNotificationsList.isEmpty())
				{
					mNotifictionListView.setVisibility(View.GONE);
		        	mBackground.setBackgroundColor(Color.WHITE);
			
				}else {
				    mNotifictionListView.setVisibility(View.VISIBLE);
		        	mBackground.setBackgroundResource(R.drawable.background);
			
				}
				 
				 // Both the initial load and a refresh use page 0, so the refresh indicator is
				 // stopped after either one but not after later pages.
				 if(mPage == 0)
				 {
				      mNotifictionListView.onRefreshComplete();
				 }
				
			}
	};
	
	private void doLoadNotify(){
		new GetNotificationsTask(this, mGetNotificationListener, true).execute(
			new String[]{String.valueOf(LOAD_NOTIFY_SIZE), String.valueOf(mPage)});
		
     }
	
	private BaseAsyncTask.TaskResultListener mGetOneDiscoveryListener =
		new BaseAsyncTask.TaskResultListener() {
			public void onTaskResult(boolean ok, HashMap<String, Object> res) {
				if (ok) {
					Discovery onediscovery = new Discovery();
					// The freshly built Discovery is replaced at once by the task result, which is
					// passed to the detail screen opened with request code 1018.
					onediscovery = (Discovery) res.get("discovery");
					Intent intent = new Intent(mActivity, DiscoveryDetailActivity.class);  
					intent.putExtra("activity_key_discovery", onediscovery);  
					startActivityForResult(intent, 1018); 
				}
			}
	};
	
}
