/*
 * Builds the topic feed rows. Each Topic shows its title, description, a join button and its
 * discovery images, either as up to three fixed icons or, when it has more than three, as a
 * horizontal Gallery fed by TopicGalleryListAdapter. When loadMoreFlag is set and there are
 * topics, one extra row at the end shows a LoaderMoreView. getView reads the size field that
 * getCount writes, so it relies on the count being asked for before rows are built. Join taps go
 * to the listener set through setAdapterItemOnClickListener with the topic title and id; title and
 * image taps start DetailTopicActivity with the topic id.
 */
package cn.m15.app.daozher.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.ImageLoaderInstance;
import cn.m15.app.daozher.entity.Topic;
import cn.m15.app.daozher.ui.activity.DetailTopicActivity;
import cn.m15.app.daozher.ui.widget.LoaderMoreView;
import cn.m15.lib.imageloader.ImageLoader;

import java.util.ArrayList;

public class TopicListAdapter extends BaseAdapter {
	
    private final static String TAG="TopicListAdapter";	
    private Context mContext;
    /**
     * Starts empty. setData replaces it with the caller's list by reference and notifies
     * observers.
     */
    private ArrayList<Topic> mData;
	LayoutInflater mInflater;
	private boolean loadMoreFlag=false;
	/**
	 * The last count handed out by getCount, including the load-more row; getView uses it to find
	 * that row.
	 */
	private int size;
	public TopicListAdapter(Context c)
	{	 
		mContext=c;
		mInflater=LayoutInflater.from(mContext);
		mData=new ArrayList<Topic>();
	}
	@Override
	public int getCount() {
		
		size=mData.size();	
		// With 5 topics and the flag set this returns 6, and position 5 is the loading row. With
		// no topics no loading row is added, so an empty list stays empty.
		if(loadMoreFlag&&size>0)
			size++;
		return size;
		
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// Picks the loading row by position: with size 6, position 5 is the loader. A recycled
		// view is reused here only if it is already a LoaderMoreView, so loader rows and topic
		// rows never take each other's views.
		if(loadMoreFlag&&size>1&&position==size-1)
		{	
			LoaderMoreView loaderMoreView;
			if(convertView!=null&&convertView instanceof LoaderMoreView)
			{
				loaderMoreView=(LoaderMoreView)convertView;
			}	else
			{
				loaderMoreView=(LoaderMoreView)mInflater.inflate(R.layout.load_more_itemview, null);
			}
			loaderMoreView.setText(R.string.loading_more);
			return loaderMoreView;
		}else
		{	
			// A recycled LoaderMoreView carries no ViewHolder tag, so it is not reused here; a
			// fresh topic row is inflated instead.
			if(convertView!=null&&!(convertView instanceof LoaderMoreView))	
           {
				holder=(ViewHolder)convertView.getTag();
			}
          else
           {		
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.topic_list_item, null);
			holder.mTopicTitle=(TextView) convertView.findViewById(R.id.topic_title);
			holder.mTopicDescription=(TextView)convertView.findViewById(R.id.topic_description);
			holder.mJoinTopic=(Button)convertView.findViewById(R.id.join_topic);
			holder.mGallery=(Gallery)convertView.findViewById(R.id.Gallery);
			holder.discovery1=(ImageView)convertView.findViewById(R.id.icon1);
			holder.discovery2=(ImageView)convertView.findViewById(R.id.icon2);
			holder.discovery3=(ImageView)convertView.findViewById(R.id.icon3);
			holder.mLLGallery=convertView.findViewById(R.id.ll_gallery);
			holder.mLLicon=convertView.findViewById(R.id.ll_icon);
			convertView.setTag(holder);
           }
              // Final so the click handlers below, rebuilt on every bind, act on this row's topic
              // and not on whatever the recycled view showed before.
              final Topic topic=mData.get(position);
              holder.mJoinTopic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The listener field must be set before the join button is tapped. It receives
					// the topic's title and id, not the row position.
					mAdapterItemOnClickListener.onItemClickResult(topic.getTitle(),topic.getId());
				}
			});
              holder.mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Toast.makeText(mContext,  "" +position,  
			                  Toast.LENGTH_LONG).show(); 
					
				}
              });
              
              // Title taps open DetailTopicActivity with the topic id under the "topicid" extra.
              // The gallery and all three icons below start the same screen in the same way.
              holder.mTopicTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,DetailTopicActivity.class);
					intent.putExtra("topicid", topic.getId());
					mContext.startActivity(intent);
					
				}
              });
              
		    
		      holder.mTopicTitle.setText(topic.getTitle());
		      holder.mTopicDescription.setText(topic.getDescription());
		     
		      ArrayList<Discovery> disconverys=topic.getDiscoverys();
		      int count=disconverys.size();
		      // Both containers get their visibility set on every path because row views are
		      // recycled. Without this, a row could keep the gallery or icons of the topic it
		      // showed before.
		      if(count==0)
		      {
		    	  holder.mLLicon.setVisibility(View.GONE);
		   		  holder.mLLGallery.setVisibility(View.GONE); 
		      }else{
		      if(count>3)
		      {
		    	  // A new gallery adapter is made on each bind over this topic's own discovery
		    	  // list, and selection 1 starts the gallery on its second image.
		    	  holder.mGallery.setAdapter(new TopicGalleryListAdapter(mContext, disconverys));
		    	  holder.mLLicon.setVisibility(View.GONE);
		    	  holder.mLLGallery.setVisibility(View.VISIBLE);
		    	  holder.mGallery.setSelection(1);	    	  
		      }else
		      {
		    	  holder.mLLicon.setVisibility(View.VISIBLE);
		   		  holder.mLLGallery.setVisibility(View.GONE); 
		   		  // All three icons are made visible first, then those past count are hidden
		   		  // again: count 1 hides icons 2 and 3, count 2 hides icon 3, and count 3 keeps
		   		  // all three.
		   		  holder.discovery1.setVisibility(View.VISIBLE);
		   		  holder.discovery2.setVisibility(View.VISIBLE);
		   		  holder.discovery3.setVisibility(View.VISIBLE);
		   		  if(count==1)
		   		  {
		   			// Each icon binds the thumbnail URL built from its discovery's photo id. When
		   			// the bind is not OK, the default detail image is set in its place.
		   			ImageLoader.BindResult result = ImageLoaderInstance.getInstance().bind(holder.discovery1,  
			                GeneralUtil.buildURL(mContext,  "http://media.app.example/media/", disconverys.get(0).getPhotoId(), mContext.getString(R.string.image_thumb)), null);  
			              if (result != ImageLoader.BindResult.OK) {  				          
				        holder.discovery1.setImageResource(R.drawable.detail_def);  
				    } 
			          holder.discovery2.setVisibility(View.GONE);
			          holder.discovery3.setVisibility(View.GONE);
		   		  }else if(count==2)
		   		  {
		   			ImageLoader.BindResult result = ImageLoaderInstance.getInstance().bind(holder.discovery1,  
			                GeneralUtil.buildURL(mContext,  "http://media.app.example/media/", disconverys.get(0).getPhotoId(), mContext.getString(R.string.image_thumb)), null);  
			              if (result != ImageLoader.BindResult.OK) {  				          
				        holder.discovery1.setImageResource(R.drawable.detail_def);  
				    } 
				    result = ImageLoaderInstance.getInstance().bind(holder.discovery2,  
			                GeneralUtil.buildURL(mContext,  "http://media.app.example/media/", disconverys.get(1).getPhotoId(), mContext.getString(R.string.image_thumb)), null);  
			              if (result != ImageLoader.BindResult.OK) {  				          
			                holder.discovery2.setImageResource(R.drawable.detail_def);  
			              }
			         holder.discovery3.setVisibility(View.GONE);
		   		  }else if(count==3)
		   		  {
		   			ImageLoader.BindResult result = ImageLoaderInstance.getInstance().bind(holder.discovery1,  
			                GeneralUtil.buildURL(mContext,  "http://media.app.example/media/", disconverys.get(0).getPhotoId(), mContext.getString(R.string.image_thumb)), null);  
			              if (result != ImageLoader.BindResult.OK) {  				          
				        holder.discovery1.setImageResource(R.drawable.detail_def);  
				    } 
				    result = ImageLoaderInstance.getInstance().bind(holder.discovery2,  
			                GeneralUtil.buildURL(mContext,  "http://media.app.example/media/", disconverys.get(1).getPhotoId(), mContext.getString(R.string.image_thumb)), null);  
			              if (result != ImageLoader.BindResult.OK) {  				          
			                holder.discovery2.setImageResource(R.drawable.detail_def);  
			              }
			        result = ImageLoaderInstance.getInstance().bind(holder.discovery3,  
				             GeneralUtil.buildURL(mContext,  "http://media.app.example/media/", disconverys.get(2).getPhotoId(), mContext.getString(R.string.image_thumb)), null);  
				            if (result != ImageLoader.BindResult.OK) {  				          
				                 holder.discovery3.setImageResource(R.drawable.detail_def);  
				            }
		   		  }
		         
		      } 
		      }
		    
		      // A tap on any gallery image opens the detail screen for the whole topic, whichever
		      // image was tapped.
		      holder.mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent=new Intent(mContext,DetailTopicActivity.class);
						intent.putExtra("topicid", topic.getId());
						mContext.startActivity(intent);
						
					}
		     });
		      
		      // Icon listeners are set even on icons hidden for this topic; a view set to GONE
		      // receives no taps.
		      holder.discovery1.setOnClickListener(new View.OnClickListener() {
				
			    @Override
			    public void onClick(View arg0) {
			    	Intent intent=new Intent(mContext,DetailTopicActivity.class);
					intent.putExtra("topicid", topic.getId());
					mContext.startActivity(intent);			
			    }
	          });
		      
		      holder.discovery2.setOnClickListener(new View.OnClickListener() {
					
				    @Override
				    public void onClick(View arg0) {
				    	Intent intent=new Intent(mContext,DetailTopicActivity.class);
						intent.putExtra("topicid", topic.getId());
						mContext.startActivity(intent);			
				    }
		          });
		      
		      holder.discovery3.setOnClickListener(new View.OnClickListener() {
					
				    @Override
				    public void onClick(View arg0) {
				    	Intent intent=new Intent(mContext,DetailTopicActivity.class);
						intent.putExtra("topicid", topic.getId());
						mContext.startActivity(intent);			
				    }
		          });
		
		return convertView;
		}
	}
	
	/**
	 * Caches a row's child views so a recycled row skips findViewById. mLLGallery and mLLicon are
	 * the two containers switched between the gallery layout and the three-icon layout.
	 */
	static class ViewHolder
	{
		TextView mTopicTitle;
		TextView mTopicDescription;
		Button mJoinTopic;
		Gallery mGallery;
		ImageView discovery1;
		ImageView discovery2;
		ImageView discovery3;
		View mLLGallery;
		View mLLicon;
		
	}
	
	//点击响应接口
    public interface AdapterItemOnClickListener
    {
    	void onItemClickResult(String title,String id);
    }
    
    AdapterItemOnClickListener mAdapterItemOnClickListener;
	public AdapterItemOnClickListener getAdapterItemOnClickListener() {
		return mAdapterItemOnClickListener;
	}
	public void setAdapterItemOnClickListener(
			AdapterItemOnClickListener adapterItemOnClickListener) {
		mAdapterItemOnClickListener = adapterItemOnClickListener;
	}
	/**
	 * Takes effect at the next getCount. The list has to be refreshed after a change before the
	 * loading row appears or goes away.
	 */
	public void setLoadMoreFlag(boolean flag)
	{
		loadMoreFlag=flag;
	}

	public void setData(ArrayList<Topic> discoveryList) {
		mData = discoveryList;
		this.notifyDataSetChanged();
	}

}
