/*
 * Shows a pull-to-refresh list of discoveries of one kind, picked by getLoadType(): "feed_all",
 * "featured", or anything else, which is handled as the follow list. Each kind keeps its own
 * growing list, and one adapter shows whichever list was filled last. onCreate wires the refresh
 * button, pull-to-refresh and item clicks, then starts the first load. doLoadDiscovery works out
 * the next page from the current kind's list size and runs GetDiscoveryListTask. Its listener
 * appends the page and refreshes the adapter. Every path calls equals on getLoadType(), so a
 * subclass has to return a non-null kind string.
 */
package cn.m15.app.daozher.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.MyLocationEntity;
import cn.m15.app.daozher.ui.adapter.FeedListAdapter;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.GetDiscoveryListTask;
import cn.m15.lib.pulltorefresh.PullToRefreshListView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class DiscoveryListActivity extends BaseActivity {
	private String TAG = "DiscoveryListActivity";
	
  /**
   * Page size sent to the server, also used to guess whether more pages exist: a page of exactly
   * 20 keeps the load-more row, and a shorter one hides it.
   */
  protected static final int LOAD_DISCOVERY_SIZE = 20;
  
  PullToRefreshListView mList;
  FeedListAdapter mDiscoveryListAdapter;
  View mRefreshView;
  String filter;
  
  /**
   * One list per kind, kept for the activity's lifetime, so later pages append to the kind they
   * came from.
   */
  protected ArrayList<Discovery> mFeedDiscoveries = new ArrayList<Discovery>();
  protected ArrayList<Discovery> mFeatureDiscoveries = new ArrayList<Discovery>();
  protected ArrayList<Discovery> mFollowDiscoveries = new ArrayList<Discovery>();
  
  /**
   * Set from the list size before each request and reset to 0 by reLoadDiscovery; the listener
   * reads it to decide whether a pull-to-refresh has to be ended.
   */
  protected int mPage = 0;
  
  BaseAsyncTask.TaskResultListener getDiscoveryListTaskListener = new BaseAsyncTask.TaskResultListener() {
    @SuppressWarnings("unchecked")
    @Override
    public void onTaskResult(boolean success, HashMap<String, Object> res) {
      if (success) {
    	// The target list comes from the filter echoed in the result map, not from getLoadType();
    	// any filter other than "feed_all" or "featured" lands in the follow list.
    	filter = (String)res.get("filter");
        ArrayList<Discovery> newDiscoveries = (ArrayList<Discovery>)res.get("discoveries");
        boolean isEmptyList = false;
        
        if(filter.equals("feed_all")){
        	// Checked before appending, so it is true only when this response is the first content
        	// of that kind's list.
        	isEmptyList = mFeedDiscoveries.size() == 0;
        	mFeedDiscoveries.addAll(newDiscoveries);
        	mDiscoveryListAdapter.setData(mFeedDiscoveries);
        }else if(filter.equals("featured")){
        	isEmptyList = mFeatureDiscoveries.size() == 0;
    		mFeatureDiscoveries.addAll(newDiscoveries);
        	mDiscoveryListAdapter.setData(mFeatureDiscoveries);
        }else{
        	isEmptyList = mFollowDiscoveries.size() == 0;
    		mFollowDiscoveries.addAll(newDiscoveries);
        	mDiscoveryListAdapter.setData(mFollowDiscoveries);
        }
        
        if(isEmptyList){
        	// On the first fill, row 0 is not a discovery (the click handler maps position p to
        	// item p - 1), so selecting row 1 puts the first discovery at the top.
        	mList.setSelection(1);
        }
        
        // Example: 20 new items keep load-more on; 13 turn it off. A full final page still leaves
        // it on, and the next request then comes back short.
        mDiscoveryListAdapter.setLoadMoreFlag(newDiscoveries.size() == LOAD_DISCOVERY_SIZE);
        showDiscoveryList();
      } else {
        Toast.makeText(mActivity, R.string.error_http, Toast.LENGTH_LONG).show();
      }
      
      // Only a page-0 request can come from pull-to-refresh, so the refresh header is closed only
      // then; the toast path reaches here too, so a failed refresh also stops spinning.
      if (mPage == 0) {
        mList.onRefreshComplete();
      }
    }
  };
  
  @Override
  protected boolean isRootActivity() {
    return true;
  }

  @Override
  public boolean onSearchRequested() {
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.browse_discovery_feed_activity);
    
    // Unlike pull-to-refresh, this button keeps the current list and asks for the page after it.
    mRefreshView = findViewById(R.id.refresh_btn);
    mRefreshView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doLoadDiscovery();
      }
    });
    
    mList = (PullToRefreshListView)findViewById(R.id.list);
    mList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
      public void onRefresh() {
        // Clears the current kind's list and starts again from page 0.
        reLoadDiscovery();
      }
    });
    
    mList.addFooterView(LayoutInflater.from(this).inflate(R.layout.transparent_layer, null));
    mDiscoveryListAdapter = new FeedListAdapter(mActivity);
    mList.setAdapter(mDiscoveryListAdapter);
    
    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Position 0 is the header, positions 1..size are items at index position - 1, and
        	// anything past size is the load-more row. Example: with 20 feed items, position 21
        	// loads the next page.
        	if(getLoadType().equals("feed_all")){
        		if (position > 0 && position <= mFeedDiscoveries.size()) {
        	          Intent i = new Intent(DiscoveryListActivity.this, DiscoveryDetailActivity.class);
        	          i.putExtra("activity_key_discovery", mFeedDiscoveries.get(position - 1));
        	          startActivityForResult(i, 1018);
        	        } else if (position > mFeedDiscoveries.size()) {
        	          loadMoreDiscovery();
        	        }
        	}else if(getLoadType().equals("follow")){
        		if (position > 0 && position <= mFollowDiscoveries.size()) {
        	          Intent i = new Intent(DiscoveryListActivity.this, DiscoveryDetailActivity.class);
        	          i.putExtra("activity_key_discovery", mFollowDiscoveries.get(position - 1));
        	          startActivityForResult(i, 1018);
        	        } else if (position > mFollowDiscoveries.size()) {
        	          loadMoreDiscovery();
        	        }
        	}else{
				if (position > 0 && position <= mFeatureDiscoveries.size()) {
					Discovery discovery = mFeatureDiscoveries.get(position - 1);
					// A featured item with a positive note id opens the note list instead of the
					// detail screen; getNoteId() has to parse as an integer, or Integer.valueOf
					// throws.
					if(Integer.valueOf(discovery.getNoteId()) > 0){
						Intent intent = new Intent(mActivity, NoteListActivity.class);
						intent.putExtra("note_id", discovery.getNoteId());
						startActivity(intent);
					}else{
						Intent i = new Intent(DiscoveryListActivity.this, DiscoveryDetailActivity.class);
						i.putExtra("activity_key_discovery", discovery);
						startActivityForResult(i, 1018);
					}
				} else if (position > mFeatureDiscoveries.size()) {
					loadMoreDiscovery();
				}
        	}
        	
        	// Both feed and follow clicks are logged under the feed event name.
        	if(!getLoadType().equals("featured")){
        		MobclickAgent.onEvent(DiscoveryListActivity.this, "DiscoveryFeedListActivity", "ChaKanXiangQing");
        	}else{
        		MobclickAgent.onEvent(DiscoveryListActivity.this, "DiscoveryFeatureListActivity", "ChanKanXiangQing");
        	}
        }
    }); 

	doLoadDiscovery();
  }
  
  protected void reLoadDiscovery() {
    // Resetting mPage to 0 here is what lets the listener end the pull-to-refresh; doLoadDiscovery
    // then recomputes it, which also gives 0 for the emptied list.
    mPage = 0;
    if(getLoadType().equals("feed_all")){
    	mFeedDiscoveries.clear();
    }else if(getLoadType().equals("follow")){
    	mFollowDiscoveries.clear();
    }else{
    	mFeatureDiscoveries.clear();
    }
    doLoadDiscovery();
  }
  
  protected void doLoadDiscovery() {
	  // The location is dereferenced without a check, so a last known location has to exist before
	  // any load.
	  MyLocationEntity myeEntity = MyLocation.getInstance(this).getLastKnownLocation();
      // Each type asks for the page after its own list, whichever type loaded last; a partial last
      // page counts as a page.
      mPage = ((getLoadType().equals("feed_all") ? mFeedDiscoveries : getLoadType().equals("featured")
              ? mFeatureDiscoveries : mFollowDiscoveries).size() + LOAD_DISCOVERY_SIZE - 1) / LOAD_DISCOVERY_SIZE;
      // Arguments go in this order as strings: longitude, latitude, kind, page size, page. Example
      // for the page: 0 items gives page 0, 20 gives 1, 25 gives 2.
      new GetDiscoveryListTask(this, getDiscoveryListTaskListener, true).execute(myeEntity.getLon(),myeEntity.getLat(), getLoadType(), Integer.toString(LOAD_DISCOVERY_SIZE), mPage +"");
  }
  
  protected String getLoadType() {
	  return null;
  }
  
  protected void loadMoreDiscovery() {
    // The request goes out first; the analytics event is logged whether or not it succeeds.
    doLoadDiscovery();
    
    if(!getLoadType().equals("featured")){
    	MobclickAgent.onEvent(DiscoveryListActivity.this, "DiscoveryFeedListActivity", "GengDuo");
    }else{
    	MobclickAgent.onEvent(DiscoveryListActivity.this, "DiscoveryFeatureListActivity", "ChaKanGengDuo");
    }
  }
  
  protected void showDiscoveryList() {
    // Once a page loads, the refresh button is swapped for the list.
    mRefreshView.setVisibility(View.GONE);
    mList.setVisibility(View.VISIBLE);
  }
}
