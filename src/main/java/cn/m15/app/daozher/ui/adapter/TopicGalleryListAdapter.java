/*
 * Builds the thumbnail cells for a Gallery from a list of Discovery items. Each cell is a fresh
 * square ImageView whose image is requested from the shared image loader by photo id. A default
 * drawable is shown when the bind does not return OK. setData swaps in a new list and asks the
 * Gallery to rebuild its cells.
 */
package cn.m15.app.daozher.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.ImageLoaderInstance;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.lib.imageloader.ImageLoader;

import java.util.ArrayList;

public class TopicGalleryListAdapter extends BaseAdapter {
    
    private Context mContext;
    private ArrayList<Discovery> mData;
	private LayoutInflater mInflater;
	private boolean loadMoreFlag=false;
	private int size;
	public TopicGalleryListAdapter(Context c,ArrayList<Discovery> Data)
	{	 
		mContext=c;
		mInflater=LayoutInflater.from(mContext);
		mData=Data;
		System.out.println("<>>>>>>>>>>>>>>>"+mData);
	}
	@Override
	public int getCount() {
		
		size=mData.size();	
		MyLog.d("size",size+"");
		return size;
		
	}

	
	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Discovery at that position.
		return position;
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}
	

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Discovery discovery=mData.get(position);
		// convertView is never reused; every call builds a new ImageView, and that view is what
		// gets returned.
		ViewHolder holder = new ViewHolder();
		holder.discoveryImg=new ImageView(mContext);
		holder.discoveryImg.setBackgroundResource(R.drawable.thumb_bg);
		final int BASE_WIDTH=100;
		float scale=mContext.getResources().getDisplayMetrics().density;		
		// Converts 100 dp to pixels, rounded to nearest. At density 1.5 this is 100*1.5+0.5 =
		// 150.5, cast to 150, so each cell is 150 by 150 pixels.
		int width=(int)(BASE_WIDTH*scale+0.5f);		
	    Gallery.LayoutParams params=new Gallery.LayoutParams(width,width);
	    holder.discoveryImg.setLayoutParams(params);
	    holder.discoveryImg.setScaleType(ImageView.ScaleType.FIT_XY);
	    ImageLoader.BindResult result = ImageLoaderInstance.getInstance().bind(holder.discoveryImg,  
	                GeneralUtil.buildURL(mContext,  "http://media.app.example/media/", discovery.getPhotoId(), mContext.getString(R.string.image_thumb)), null);  
	    // Any result other than OK shows detail_def at once in place of the thumbnail.
	    if (result != ImageLoader.BindResult.OK) {  
	          
	        holder.discoveryImg.setImageResource(R.drawable.detail_def);  
	    } 
	    return holder.discoveryImg;	
    }
	
	
	static class  ViewHolder
	{
		ImageView discoveryImg;
		
	}

	public void setLoadMoreFlag(boolean flag)
	{
		loadMoreFlag=flag;
	}

	public void setData(ArrayList<Discovery> discoveryList) {
		mData = discoveryList;
		this.notifyDataSetChanged();
	}

}
