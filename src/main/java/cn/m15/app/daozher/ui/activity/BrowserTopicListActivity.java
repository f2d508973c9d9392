/*
 * Lists discussion topics in two orders, by time and by popularity, kept in separate lists and
 * switched with the two middle navigation buttons. A switch to an order that already has items
 * shows the cached list without a request. GetTopicsTask responses are appended to whichever list
 * matches the order named in the response. Tapping a topic stores it in NewDiscovery and opens the
 * create screen; a successful create then opens the user's own discoveries.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.NewDiscovery;
import cn.m15.app.daozher.entity.Topic;
import cn.m15.app.daozher.ui.adapter.TopicListAdapter;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.GetTopicsTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;
import cn.m15.lib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class BrowserTopicListActivity extends BaseActivity {

    private static final String TAG = "DiscoveryTopicListActivity";

    private Activity mContext = this;

    private StartChildActivityInterface mInterface;

    /**
     * Page size per request.
     */
    protected static final int LOAD_DISCOVERY_SIZE = 20;

    PullToRefreshListView feedList;

    TopicListAdapter mTopicListAdapter;

    /**
     * Each order keeps its own accumulated pages, so switching back to it shows the cached items.
     */
    protected ArrayList<Topic> mHotTopics = new ArrayList<Topic>();
    protected ArrayList<Topic> mTimeTopics = new ArrayList<Topic>();
    /**
     * The selected order, "time" or "hot", which decides which list requests, reloads and the page
     * count use.
     */
    private String mOrder = "time";

    protected int mPage;

    private View mRefreshView;

    /**
     * The order echoed by the last response; it picks the list that receives the topics, even if
     * the user has switched tabs since the request started.
     */
    private String Order;

    private NavigationBar mNavigationBar;

    @Override
    protected boolean isRootActivity() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browse_topic_list_activity);

        mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        mNavigationBar.setLeftButtonGone();
        mNavigationBar.setRightButtonGone();
        mNavigationBar.setTitleViewGone();
        mNavigationBar.setMidLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_MIDLEFT,
                R.string.time, -1);
        mNavigationBar.setMidRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_MIDRIGHT,
                R.string.hot, -1);
        mNavigationBar.setMidLeftButtonPressed();
        mNavigationBar.setMidLeftButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mNavigationBar.setMidLeftButtonPressed();
                mNavigationBar.setMidRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_MIDRIGHT, R.string.hot, -1);
                mOrder = "time";
                if (mTimeTopics.size() != 0) {
                    // With nothing else known, the load-more row is shown when the cached size is
                    // a multiple of 20: 40 items show it, 35 hide it.
                    mTopicListAdapter.setLoadMoreFlag(mTimeTopics.size() % LOAD_DISCOVERY_SIZE == 0);
                    mTopicListAdapter.setData(mTimeTopics);
                } else {
                    doLoadDiscovery();
                }
            }
        });
        mNavigationBar.setMidRightButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mNavigationBar.setMidLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_MIDLEFT, R.string.time, -1);
                mNavigationBar.setMidRightButtonPressed();
                mOrder = "hot";
                if (mHotTopics.size() != 0) {
                    mTopicListAdapter.setLoadMoreFlag(mHotTopics.size() % LOAD_DISCOVERY_SIZE == 0);
                    mTopicListAdapter.setData(mHotTopics);
                }else{
                    doLoadDiscovery();
                }
            }
        });

        mRefreshView = findViewById(R.id.refresh_btn);
        mRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLoadDiscovery();
            }
        });

        feedList = (PullToRefreshListView) findViewById(R.id.list);
        feedList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reLoadDiscovery();
            }
        });
        feedList.addFooterView(LayoutInflater.from(this).inflate(R.layout.transparent_layer, null));
        mTopicListAdapter = new TopicListAdapter(mContext);
        mTopicListAdapter.setAdapterItemOnClickListener(new TopicListAdapter.AdapterItemOnClickListener() {
            
            @Override
            public void onItemClickResult(String topicTitle, String topicId) {
                // The chosen topic's title and id are stored in the NewDiscovery singleton for the
                // create screen. Request 1024 is matched in onActivityResult.
                NewDiscovery.getInstance().setTopicTitle(mContext, topicTitle);
                NewDiscovery.getInstance().setTopicTitleId(mContext, topicId);
                Intent i = new Intent(mContext, CreateDiscoveryActivity.class);
                startActivityForResult(i, 1024);
            }
        });
        feedList.setAdapter(mTopicListAdapter);
        feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the current list's size is taken as a tap on the load-more row.
                if (position > (mOrder.equals("hot") ? mHotTopics : mTimeTopics).size()) {
                    loadMoreDiscovery();
                }
            }
        });

        doLoadDiscovery();
    }

    /**
     * Only the current order's list is cleared, so doLoadDiscovery computes page 0 from it and the
     * other order's cache stays.
     */
    protected void reLoadDiscovery() {
        mPage = 0;
        if (mOrder.equals("hot")) {
        	mHotTopics.clear();
		}else{
			mTimeTopics.clear();
		}
        doLoadDiscovery();
    }

    BaseAsyncTask.TaskResultListener getTopics = new BaseAsyncTask.TaskResultListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onTaskResult(boolean isStatusOK, HashMap<String, Object> response) {
            if (isStatusOK) {

                Order = (String) response.get("order");
                ArrayList<Topic> topics = (ArrayList<Topic>) response.get("topics");

                // Uses the response's order rather than mOrder, so a reply that arrives after a
                // tab switch still lands in its own list.
                if (Order.equals("hot")) {
                    mHotTopics.addAll(topics);
                    mTopicListAdapter.setData(mHotTopics);
                } else {
                    mTimeTopics.addAll(topics);
                    mTopicListAdapter.setData(mTimeTopics);
                }

                // A full page of 20 keeps the load-more row; fewer hide it.
                mTopicListAdapter.setLoadMoreFlag(topics.size() == LOAD_DISCOVERY_SIZE);

                showDiscoveryList();
            } else {
                Toast.makeText(mContext, R.string.error_http, Toast.LENGTH_LONG).show();
            }

            // mPage was last set by doLoadDiscovery, so it is 0 only when the current list was
            // empty at request time.
            if (mPage == 0) {
                feedList.onRefreshComplete();
            }
        }
    };

    /**
     * Worked example: 20 hot topics give (20 + 19) / 20 = 1, 25 give 2, and an empty list gives
     * page 0.
     */
    protected void doLoadDiscovery() {
        // Each order asks for the page after its own list, whichever order loaded last; a partial
        // last page counts as a page.
        mPage = ((mOrder.equals("hot") ? mHotTopics : mTimeTopics).size() + LOAD_DISCOVERY_SIZE - 1) / LOAD_DISCOVERY_SIZE;
        // Task arguments go as strings in this order: order, page size, page index.
        new GetTopicsTask(mContext, getTopics, true).execute(mOrder, String.valueOf(LOAD_DISCOVERY_SIZE), String.valueOf(mPage));
    }

    protected void loadMoreDiscovery() {
        doLoadDiscovery();
    }

    protected void showDiscoveryList() {
        mRefreshView.setVisibility(View.GONE);
        feedList.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// after a discovery was created, show the user's own discoveries
    	if (requestCode == 1024 && resultCode == RESULT_OK) {
			Intent i = new Intent(this, MyDiscoveryActivity.class);
            // Opens the discovery list of the current user, whose id comes from MyInfoInstance.
            i.putExtra("user_id", MyInfoInstance.getInstance().getMyID(mActivity));
            startActivityForResult(i, 1019);
		}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }

    
    @Override
    public boolean onSearchRequested() {
        // Returning true without calling super means the search key opens no search UI.
        return true;
    }
}
