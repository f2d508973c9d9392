/*
 * Shows a paged list of hot topic titles and returns the chosen one to the caller. reloadDiscovery
 * resets the page and list, loadMoreDiscovery derives the next page from how many topics are held,
 * and both go through doLoadDiscovery. Its task delivers into getTopicTitles, which appends
 * topics, tells the adapter whether another page may exist and swaps the refresh button for the
 * list. Choosing a topic stores its title and id in NewDiscovery before finishing with RESULT_OK.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.NewDiscovery;
import cn.m15.app.daozher.entity.Topic;
import cn.m15.app.daozher.ui.adapter.TopicTitlesAdapter;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.GetTopicTitlesTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.lib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicTitlesListActivity extends Activity{

	private static final String TAG = "DiscoveryTopicListActivity";
	
	/**
	 * Page size sent to the server; a page of exactly this many topics is taken to mean more may
	 * follow.
	 */
	private static final int LOAD_TOPIC_TITLE_SIZE = 20;
	
	private Activity mContext = this;
	private NavigationBar mNavigationBar;
	private TopicTitlesAdapter mTopicListAdapter;
	private PullToRefreshListView feedList;
	/**
	 * Shown until the first successful load; tapping it retries from page 0.
	 */
	View mRefreshView;
	
	private ArrayList<Topic> mTopicsList = new ArrayList<Topic>();
	
	// 分页数
	private int mPage = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_titles_list);

		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setLeftButtonGone();
		mNavigationBar.setRightButtonGone();

		mRefreshView = findViewById(R.id.refresh_btn);
		mRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadDiscovery();
			}
		});
		
		feedList = (PullToRefreshListView) findViewById(R.id.list);
		feedList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadDiscovery();
			}
		});

		mTopicListAdapter = new TopicTitlesAdapter(mContext);
		feedList.setAdapter(mTopicListAdapter);
		reloadDiscovery();
		
		feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 标题栏会占额外一个item，减去
				if (position > 0 && position <= mTopicsList.size()) {
					NewDiscovery.getInstance().setTopicTitle(mContext, mTopicsList.get(position - 1).getTitle());
					NewDiscovery.getInstance().setTopicTitleId(mContext, mTopicsList.get(position - 1).getId());
					setResult(RESULT_OK);
					finish();
				} else if (position > mTopicsList.size()) {
					loadMoreDiscovery();
				}
			}
		});
	}

	private void reloadDiscovery() {
		mPage = 0;
		// The list is cleared because the result listener appends rather than replaces.
		mTopicsList.clear();
		doLoadDiscovery();
	}
	
	private void doLoadDiscovery() {
		// Task arguments are the "hot" category, the page size and the zero-based page index.
		new GetTopicTitlesTask(mContext, getTopicTitles, true).execute("hot",
				String.valueOf(LOAD_TOPIC_TITLE_SIZE),
				String.valueOf(mPage));
	}
	
	private void loadMoreDiscovery() {
		// Rounds the held count up to whole pages: 40 topics give (40+19)/20 = 2, so page 2 is
		// requested next.
		mPage = (mTopicsList.size() + LOAD_TOPIC_TITLE_SIZE - 1) / LOAD_TOPIC_TITLE_SIZE;
		doLoadDiscovery();
	}
	
	BaseAsyncTask.TaskResultListener getTopicTitles = new BaseAsyncTask.TaskResultListener() {

		@Override
		public void onTaskResult(boolean success, HashMap<String, Object> res) {
			if (success) {
				@SuppressWarnings("unchecked")
				ArrayList<Topic> topics = (ArrayList<Topic>) res.get("topics");
				mTopicsList.addAll(topics);
				
				// A full page keeps the load-more flag on, e.g. 20 results keep it and 7 turn it
				// off.
				mTopicListAdapter.setLoadMoreFlag(topics.size() == LOAD_TOPIC_TITLE_SIZE);
				mTopicListAdapter.setData(mTopicsList);
				
				showDiscoveryList();
			} else {
				Toast.makeText(mContext, R.string.error_http, Toast.LENGTH_LONG).show();
			}
			
			// Only page 0, the page a reload requests, closes the pull-to-refresh indicator.
			if (mPage == 0)
				feedList.onRefreshComplete();
		}
	};
	
	private void showDiscoveryList() {
		mRefreshView.setVisibility(View.GONE);
		feedList.setVisibility(View.VISIBLE);
	}
}
