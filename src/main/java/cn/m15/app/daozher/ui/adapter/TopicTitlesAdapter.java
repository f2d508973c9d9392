/*
 * Lists topic titles only, one text row per Topic, with the same trailing loading row as the topic
 * feed. When loadMoreFlag is set and there are topics, getCount adds one and getView shows a
 * LoaderMoreView at the last position. getView reads the size field set by getCount, so the count
 * must be asked for first. setData swaps in a new list and notifies observers.
 */
package cn.m15.app.daozher.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Topic;
import cn.m15.app.daozher.ui.widget.LoaderMoreView;

import java.util.ArrayList;

public class TopicTitlesAdapter extends BaseAdapter {
    
    private Context mContext;
    private ArrayList<Topic> mData;
	private LayoutInflater mInflater;
	private boolean loadMoreFlag=false;
	private int size;
	public TopicTitlesAdapter(Context c)
	{	 
		mContext=c;
		mInflater=LayoutInflater.from(mContext);
		mData=new ArrayList<Topic>();
	}
	@Override
	public int getCount() {
		
		size=mData.size();	
		if(loadMoreFlag&&size>0)
			size++;
		return size;
		
	}

	
	@Override
	public Object getItem(int position) {
		// Returns the position, not the Topic.
		return position;
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=new ViewHolder();
		// With 4 titles and the flag on, size is 5 and position 4 is the loader. A recycled view
		// is reused only when its kind matches the row being built.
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
			Topic topic=mData.get(position);
			 if(convertView!=null&&!(convertView instanceof LoaderMoreView))	
	           {
				 holder=(ViewHolder)convertView.getTag();
			}else
	           {		
			 holder=new ViewHolder();
			 convertView=mInflater.inflate(R.layout.topic_title_item, null);
			 holder.mTopicTitle=(TextView) convertView.findViewById(R.id.topic_title);
			 convertView.setTag(holder);
	         }
			 holder.mTopicTitle.setText(topic.getTitle());
			 
		return convertView;
		}
	}
	
	static class ViewHolder
	{
		TextView mTopicTitle;
	}

	public void setLoadMoreFlag(boolean flag)
	{
		loadMoreFlag=flag;
	}

	public void setData(ArrayList<Topic> discoveryList) {
		mData = discoveryList;
		this.notifyDataSetChanged();
	}

}
