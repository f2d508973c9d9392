/*
 * Shows the discoveries of one topic, chosen by the topicid extra, in a pull-to-refresh list with
 * three orders: time, distance and hot. Each order has its own cached list. The three middle
 * navigation buttons set mOrder and either show that order's cache or call doLoadDiscovery.
 * doLoadDiscovery works out the next page from the cache size and starts GetTopicDiscoveriesTask
 * with the last known location. The task listener appends the reply to the list named by the
 * reply's order field, and fills in the topic title, description and owner. Item taps turn a list
 * position into a cache index, and result code 999 is passed up the activity chain so that every
 * level closes.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.MyLocationEntity;
import cn.m15.app.daozher.entity.NewDiscovery;
import cn.m15.app.daozher.ui.adapter.FeedListAdapter;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.GetTopicDiscoveriesTask;
import cn.m15.app.daozher.ui.tasks.ShareTopicTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;
import cn.m15.lib.pulltorefresh.PullToRefreshListView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailTopicActivity extends BaseActivity {
	/**
	 * Page size sent with each request. It is also the unit for page numbers and for deciding
	 * whether more items can be loaded.
	 */
	private static final int LOAD_DISCOVERY_SIZE = 20;
	private Activity mContext = this;
	private PullToRefreshListView feedList;
	private String mTopicId;		// 专题ID

	private TextView mTopicTitle;
	private TextView mTopicDescription;
	private ImageButton mTopicShare;
	private ImageButton mJoinTopic;
	private FeedListAdapter mDiscoveryListAdapter;
	/**
	 * Each order's cache only grows as replies are appended in the task listener, and only
	 * reLoadDiscovery empties it, one order at a time.
	 */
	private ArrayList<Discovery> mTimeDiscoveries;
	private ArrayList<Discovery> mDistanceDiscoveries;
	private ArrayList<Discovery> mHotDiscoveries;
	/**
	 * Holds time, distance or hot. The reload, load and click code treat any value other than hot
	 * or time as distance.
	 */
	private String mOrder = "time";
	private NavigationBar mNavigationBar;
	/**
	 * Page index sent with each request. doLoadDiscovery sets it from the current order's
	 * list.
	 */
	private int mPage = 0;
	/**
	 * Set from the reply's order field, not from mOrder, so a late reply still lands in the list
	 * of the order it was requested for.
	 */
	private String mFilter;
	
	
	public DetailTopicActivity() {
		super();
		mTimeDiscoveries = new ArrayList<Discovery>();
		mDistanceDiscoveries = new ArrayList<Discovery>();
		// The lists are built in the constructor so they exist before any listener or task
		// callback set up in onCreate touches them.
		mHotDiscoveries = new ArrayList<Discovery>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_detail_list_activity);
		
		Intent intent = getIntent();
		// The topic id is the first task parameter and is also used when joining or sharing the
		// topic.
		mTopicId = intent.getStringExtra("topicid");

		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_IMAGE_ONLY,
				-1, R.drawable.home);
		mNavigationBar.setRightButtonGone();
		mNavigationBar.setMidLeftButtonStyle(
				NavigationButton.NAVI_BTN_STYLE_MIDLEFT, R.string.time, -1);
		mNavigationBar.setMidRightButtonStyle(
				NavigationButton.NAVI_BTN_STYLE_MIDRIGHT, R.string.hot, -1);
		mNavigationBar.setMidButtonStyle(
				NavigationButton.NAVI_BTN_STYLE_MID, R.string.loction, -1);
		mNavigationBar.setMidLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNavigationBar.setMidLeftButtonPressed();
				mNavigationBar.setMidRightButtonStyle(
						NavigationButton.NAVI_BTN_STYLE_MIDRIGHT,
						R.string.hot, -1);
				mNavigationBar.setMidButtonStyle(
						NavigationButton.NAVI_BTN_STYLE_MID, R.string.loction,
						-1);
				mOrder = "time";
				// A non-empty cache is shown without a request. The load-more flag is true only if
				// the cache holds whole pages of LOAD_DISCOVERY_SIZE items.
				if (mTimeDiscoveries.size() != 0) {
					mDiscoveryListAdapter
							.setLoadMoreFlag(mTimeDiscoveries.size() % LOAD_DISCOVERY_SIZE == 0);
					mDiscoveryListAdapter.setData(mTimeDiscoveries);
				} else {
					doLoadDiscovery();
				}
			}
		});
		mNavigationBar.setMidButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNavigationBar.setMidButtonPressed();
				mNavigationBar.setMidLeftButtonStyle(
						NavigationButton.NAVI_BTN_STYLE_MIDLEFT, R.string.time,
						-1);
				mNavigationBar.setMidRightButtonStyle(
						NavigationButton.NAVI_BTN_STYLE_MIDRIGHT, R.string.hot,
						-1);
				mOrder = "distance";
				// Same cache check as the time order: for example, 40 cached items give 40 % 20 ==
				// 0, so load-more stays on, while 35 items turn it off.
				if (mDistanceDiscoveries.size() != 0) {
					mDiscoveryListAdapter
							.setLoadMoreFlag(mDistanceDiscoveries.size() % LOAD_DISCOVERY_SIZE == 0);
					mDiscoveryListAdapter.setData(mDistanceDiscoveries);
				} else {
					doLoadDiscovery();
				}
			}
		});
		mNavigationBar.setMidRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNavigationBar.setMidLeftButtonStyle(
						NavigationButton.NAVI_BTN_STYLE_MIDLEFT, R.string.time,
						-1);
				mNavigationBar.setMidButtonStyle(
						NavigationButton.NAVI_BTN_STYLE_MID, R.string.loction,
						-1);
				mNavigationBar.setMidRightButtonPressed();
				mOrder = "hot";
				if (mHotDiscoveries.size() != 0) {
					mDiscoveryListAdapter
							.setLoadMoreFlag(mHotDiscoveries.size() % LOAD_DISCOVERY_SIZE == 0);
					mDiscoveryListAdapter.setData(mHotDiscoveries);
				} else {
					doLoadDiscovery();
				}
			}
		});
		// Presses the time button at start, to match mOrder's initial value of time.
		mNavigationBar.setMidLeftButtonPressed();
		mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { // 返回首页
				// Code 999 asks the caller to close too; onActivityResult below treats a 999 from
				// a child the same way, so the whole chain unwinds to the home screen.
				setResult(999);
				finish();
			}
		});

		mTopicTitle = (TextView) findViewById(R.id.topic_title);
		mTopicDescription = (TextView) findViewById(R.id.topic_description); 
		
		mTopicShare = (ImageButton) findViewById(R.id.topic_share);
		mJoinTopic = (ImageButton) findViewById(R.id.join_topic);
		
		mTopicShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userId = MyInfoInstance.getInstance().getMyID(
						DetailTopicActivity.this.mActivity);
				// Without a stored user id, the login screen opens under request 1007 instead of
				// the share dialog.
				if (TextUtils.isEmpty(userId)) {
					Intent i = new Intent(DetailTopicActivity.this,
							LoginOrRegisterActivity.class);
					startActivityForResult(i, 1007);
					Toast.makeText(DetailTopicActivity.this,
							R.string.api_failed_2, Toast.LENGTH_LONG).show();
				} else {
					MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity",
							"FenXiang");
					showShareDialog();
				}
			}

		});
		mJoinTopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title stored for the new discovery is whatever the title view shows, which
				// is the title from the last successful load.
				NewDiscovery.getInstance().setTopicTitle(mContext, 
						mTopicTitle.getText().toString());
				NewDiscovery.getInstance().setTopicTitleId(mContext, 
						mTopicId);
				Intent intent = new Intent(mContext, CreateDiscoveryActivity.class);
				// A RESULT_OK reply to 1024 is handled in onActivityResult by opening
				// MyDiscoveryActivity.
				startActivityForResult(intent, 1024);
			}
			
		});
		feedList = (PullToRefreshListView) findViewById(R.id.list);
		feedList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reLoadDiscovery();
			}
		});
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		feedList.addFooterView(LayoutInflater.from(this).inflate(R.layout.transparent_layer, null));
		mDiscoveryListAdapter = new FeedListAdapter(mContext);
		feedList.setAdapter(mDiscoveryListAdapter);
		feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// List positions run one ahead of cache indexes: position n shows item n-1, and
				// position 0 opens nothing. Any position past the cache size loads more. For
				// example, with 20 cached items, position 20 opens item 19 and position 21 fetches
				// page 1.
				if (mOrder.equals("time")) {
					if (position > 0
							&& position <= mTimeDiscoveries.size()) {
						Discovery discovery = mTimeDiscoveries
								.get(position - 1);
						// A positive note id sends the user to NoteListActivity under request
						// 1025. Otherwise the discovery's own detail page opens.
						if (Integer.valueOf(discovery.getNoteId()) > 0) {
							Intent intent = new Intent(mActivity,
									NoteListActivity.class);
							intent.putExtra("note_id",
									discovery.getNoteId());
							startActivityForResult(intent, 1025);
						} else {
							startDiscoveryDetailActivity(discovery); 
						}
					} else if (position > mTimeDiscoveries.size()) {
						loadMoreDiscovery();
					}
				} else if (mOrder.equals("hot")) {
					if (position > 0
							&& position <= mHotDiscoveries.size()) {
						Discovery discovery = mHotDiscoveries
								.get(position - 1);
						if (Integer.valueOf(discovery.getNoteId()) > 0) {
							Intent intent = new Intent(mActivity,
									NoteListActivity.class);
							intent.putExtra("note_id",
									discovery.getNoteId());
							startActivityForResult(intent, 1025);
						} else {
							startDiscoveryDetailActivity(discovery);
						}
					} else if (position > mHotDiscoveries.size()) {
						loadMoreDiscovery();
					}
				}else {
					if (position > 0
							&& position <= mDistanceDiscoveries.size()) {
						Discovery discovery = mDistanceDiscoveries
								.get(position - 1);
						if (Integer.valueOf(discovery.getNoteId()) > 0) {
							Intent intent = new Intent(mActivity,
									NoteListActivity.class);
							intent.putExtra("note_id",
									discovery.getNoteId());
							startActivityForResult(intent, 1025);
						} else {
							startDiscoveryDetailActivity(discovery);  // 转到发现详情页面
						}
					} else if (position > mDistanceDiscoveries.size()) {
						loadMoreDiscovery();
					}
				}
			}

		});

		doLoadDiscovery();
	}
	
	/**
	 * Only the current order's cache is emptied, so doLoadDiscovery asks for page 0 while the
	 * other orders keep their items.
	 */
	private void reLoadDiscovery() {
		mPage = 0;
		if (mOrder.equals("hot")) {
			mHotDiscoveries.clear();
		}else if (mOrder.equals("time")) {
			mTimeDiscoveries.clear();
		} else {
			mDistanceDiscoveries.clear();
		}
		doLoadDiscovery();
	}

	private void doLoadDiscovery() {
		// Each order asks for the page after its own list, whichever order loaded last; a partial
		// last page counts as a page.
		mPage = ((mOrder.equals("hot") ? mHotDiscoveries : mOrder.equals("time") ? mTimeDiscoveries
				: mDistanceDiscoveries).size() + LOAD_DISCOVERY_SIZE - 1) / LOAD_DISCOVERY_SIZE;
		// The location is read again on every load, so each page of the distance order uses the
		// position at the time of that request.
		MyLocationEntity myEntity = MyLocation.getInstance(this)
				.getLastKnownLocation();
		// The task parameters are passed in this order: topic id, longitude, latitude, order, page
		// size, page index.
		new GetTopicDiscoveriesTask(mContext, getDiscoveryListTaskListener, true)
				.execute(mTopicId,
						myEntity.getLon(), myEntity.getLat(), mOrder,
						String.valueOf(LOAD_DISCOVERY_SIZE),
						String.valueOf(mPage));
	}
	
	BaseAsyncTask.TaskResultListener getDiscoveryListTaskListener = new BaseAsyncTask.TaskResultListener() {
		


		public void onTaskResult(boolean success, HashMap<String, Object> res) {
			if (success) {
				mFilter = (String) res.get("order");
				String current = (String) res.get("current");
				String id = (String) res.get("id");
				String retitle = (String) res.get("title");
				String date = (String) res.get("date");
				String redescription = (String) res.get("description");
				String reowner = (String) res.get("owner");
				String readonly = (String) res.get("readonly");
				String discovery = (String) res.get("discovery");
				String slug = (String) res.get("slug");
				ArrayList<Discovery>  rediscoverys = (ArrayList<Discovery>) res.get("discoveries");
				// New items are appended, not replacing earlier ones, so each loaded page extends
				// the list. The adapter then shows the list that was just extended, even if the
				// user has switched order meanwhile.
				if (mFilter.equals("hot")){
					mHotDiscoveries.addAll(rediscoverys);
					mDiscoveryListAdapter.setData(mHotDiscoveries);
				}else if (mFilter.equals("time")) {
					mTimeDiscoveries.addAll(rediscoverys);
					mDiscoveryListAdapter.setData(mTimeDiscoveries);
				}else{
					mDistanceDiscoveries.addAll(rediscoverys);
					mDiscoveryListAdapter.setData(mDistanceDiscoveries);
				}
				mDiscoveryListAdapter.setOwner(Integer.valueOf(reowner));
				// Only a full page turns load-more on. For example, a reply of 20 items leaves it
				// on and a reply of 7 turns it off. The tab-switch code instead checks whether the
				// cache size is a multiple of the page size.
				mDiscoveryListAdapter.setLoadMoreFlag(rediscoverys.size() == LOAD_DISCOVERY_SIZE);

				mTopicTitle.setText(retitle);
				mTopicDescription.setText(redescription);
				showDiscoveryList();
			} else {
				Toast.makeText(mContext, R.string.error_http, Toast.LENGTH_LONG)
				.show();
			}
			// mPage still holds the page just requested, so the refresh indicator is closed only
			// after first-page loads, such as the first load or a pull-to-refresh, whether the
			// load succeeded or failed.
			if (mPage == 0) {
			feedList.onRefreshComplete();
			}
		}
	};
	

	private void loadMoreDiscovery() {
		doLoadDiscovery();
	}
	
	private void showDiscoveryList() {
		feedList.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void startDiscoveryDetailActivity(Discovery discovery) {
		Intent i = new Intent(this, DiscoveryDetailActivity.class);
		// The Discovery is passed whole as an extra, which putExtra allows only for Parcelable or
		// Serializable values.
		i.putExtra("activity_key_discovery", discovery);
		startActivityForResult(i, 1018);
	}
	  public void showShareDialog() {
		    // Wrapping the activity in Theme_Light gives the dialog a light theme whatever the
		    // activity's own theme is.
		    final Context context = new ContextThemeWrapper(mActivity,
		        android.R.style.Theme_Light);
		    final String[] choices = {getString(R.string.share_weibo)};
		    final ListAdapter adapter = new ArrayAdapter<String>(context,
		        android.R.layout.simple_list_item_1, choices);

		    new AlertDialog.Builder(context)
		        .setTitle(R.string.choice)
		        .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            switch (which) {
		              case 0:
		            	  // If no Weibo user id is stored, BindSNSActivity opens under request
		            	  // 1026. Otherwise the share task runs with the topic id.
		            	  String weibouser = GeneralUtil.loadWeiboUserId(mActivity);
		            	  if (TextUtils.isEmpty(weibouser)) {
								Intent i = new Intent(DetailTopicActivity.this,
										BindSNSActivity.class);
								startActivityForResult(
										i,
										1026);
								Toast.makeText(DetailTopicActivity.this,
										R.string.error_not_bind_weibo,
										Toast.LENGTH_LONG).show(); 
							}else {
							new ShareTopicTask(mActivity,
									shareTopicTaskResultListener,
									true).execute(String.valueOf(mTopicId), "1");
							}
		                break;
		            }
		          }
		        }).show();
		  }
	
	BaseAsyncTask.TaskResultListener shareTopicTaskResultListener = new BaseAsyncTask.TaskResultListener() {

		@Override
		public void onTaskResult(boolean success, HashMap<String, Object> res) {
			// Only success is reported; a failed share shows nothing.
			if (success) {
				Toast.makeText(DetailTopicActivity.this, R.string.share_sucess,
						Toast.LENGTH_LONG).show();
			} 
		}
	};
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the handling in CreateDiscoveryParentActivity: after a discovery is created,
		// MyDiscoveryActivity opens under request 1019.
		if (requestCode==1024 && resultCode == RESULT_OK) {
			//转到我
			Intent _intent= new Intent(this, MyDiscoveryActivity.class);
			_intent.putExtra("user_id", MyInfoInstance
					.getInstance().getMyID(mActivity));
			startActivityForResult(_intent, 1019);
		}
		// Both checks run on their own. A 999 from any child closes this activity and passes 999
		// on to its parent.
		if (resultCode == 999) {
			setResult(999);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
