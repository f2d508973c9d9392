/*
 * Adapts a list of Discovery entries into feed rows, optionally followed by a "loading more"
 * footer. getCount stores the row total, footer included, in size, and getView compares each
 * position against it to choose between a LoaderMoreView and a data row. A data row binds the
 * medal, photo and avatar images through the shared image loader, with fallback drawables. It
 * picks a featured or note badge using the owner value from setOwner, and fills in the text and
 * count fields. setLoadMoreFlag and setData change what the next layout pass shows.
 */
package cn.m15.app.daozher.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.ImageLoaderInstance;
import cn.m15.app.daozher.ui.widget.LoaderMoreView;
import cn.m15.lib.imageloader.ImageLoader;

import java.util.ArrayList;

public class FeedListAdapter extends BaseAdapter {

    private static final String TAG = "FeedListAdapter";

    private final Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Discovery> mData;
    /**
     * Written by getCount and read by getView, so getView relies on getCount having run for the
     * current data.
     */
    private int size;
    /**
     * Stays -1 until setOwner is called; only the value 0 lets entries that are not featured show
     * a badge.
     */
    private int mOwner = -1;
    private boolean loadMoreFlag = false;

    public FeedListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = new ArrayList<Discovery>();
    }

    @Override
    public int getCount() {
        size = mData.size();
        // The footer is added only when there is at least one entry: with the flag on, 10 entries
        // give 11 rows and 0 entries give 0 rows.
        if (loadMoreFlag && size > 0) {
            size = size + 1;
        }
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
        View view = null;
	    // The last position is the footer; with 10 entries, size is 11 and position 10 shows the
	    // loader view.
	    if (loadMoreFlag && size > 1 && position == (size - 1)) // LoadMore
	    {
	        LoaderMoreView lv = null;
		    // Recycled views are reused only within their own kind: a LoaderMoreView for the
		    // footer and any other view for data rows.
		    if (convertView != null && (convertView instanceof LoaderMoreView)){
		    	lv = (LoaderMoreView)convertView;
		    }else{
		    	lv =  (LoaderMoreView)mInflater.inflate(R.layout.load_more_itemview, null);
		    }
		    
		    lv.setText(R.string.loading_more);
		    view = lv;
	    }else{
	    	ViewHolder holder;
	        if (convertView != null && !(convertView instanceof LoaderMoreView)) {
	            holder = (ViewHolder) convertView.getTag();
	        } else {
	            holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.feed_item_view, null);
	            holder.discoveryImg = (ImageView) convertView
	                    .findViewById(R.id.discovery_img);
	            holder.userIcon = (ImageView) convertView
	                    .findViewById(R.id.user_icon);
	            holder.featuredIcon = (ImageView) convertView
	                    .findViewById(R.id.is_featured);
	            holder.usermedal=(ImageView) convertView
                        .findViewById(R.id.user_medal);
	            holder.userName = (TextView) convertView
	                    .findViewById(R.id.user_name);
	            holder.location = (TextView) convertView.findViewById(R.id.user_location);
	            holder.discoveryDesc = (TextView) convertView
	                    .findViewById(R.id.discovery_detail);
	            holder.viewCount = (TextView) convertView
	                    .findViewById(R.id.view_count);
	            holder.thankCount = (TextView) convertView
	                    .findViewById(R.id.thank_count);
	            holder.commentCount = (TextView) convertView
	                    .findViewById(R.id.comment_count);
	            holder.time = (TextView) convertView
	                    .findViewById(R.id.feed_time);
	            convertView.setTag(holder);
	        }

	        Discovery row = mData.get(position);
	        // The medal view is shown or hidden for every row, so a recycled row never keeps the
	        // visibility of its previous entry.
	        if(!TextUtils.isEmpty(row.getMedal())){
                holder.usermedal.setVisibility(View.VISIBLE);
                ImageLoaderInstance.getInstance().bind(
                        holder.usermedal,
                        GeneralUtil.buildURL(mContext,
                                "http://media.app.example/medal/",
                                row.getMedal(),
                                mContext.getString(R.string.avatar_medal)), null);
	        }else{
	            holder.usermedal.setVisibility(View.GONE);
	        }
	        

	        ImageLoader.BindResult result = ImageLoaderInstance.getInstance().bind(
	                holder.discoveryImg,
	                GeneralUtil.buildURL(mContext,
	                        "http://media.app.example/media/",
	                        row.getPhotoId(),
	                        mContext.getString(R.string.image_thumb)), null);
	        // For any bind result other than OK, the default picture is set, so the row never
	        // shows a stale image from an earlier entry.
	        if (result != ImageLoader.BindResult.OK) {
	            holder.discoveryImg.setImageResource(R.drawable.detail_def);
	        }
	        result = ImageLoaderInstance.getInstance().bind(
	                holder.userIcon,
	                GeneralUtil.buildURL(mContext,
	                        "http://media.app.example/avatars/",
	                        row.getAvatarId(),
	                        mContext.getString(R.string.avatar_avatar)), null);
	        if (result != ImageLoader.BindResult.OK) {
	            holder.userIcon.setImageResource(R.drawable.avatar);
	        }
	        
	        // Badge choice works as follows. With owner 5 and featured 0, the badge is hidden.
	        // With owner 0, a positive note id shows the note icon, otherwise featured 1 shows the
	        // corner, otherwise it is hidden. With owner 5, featured 1 and note id 0, the corner
	        // shows.
	        if (mOwner != 0 && row.getFeatured() != 1) {
	            holder.featuredIcon.setVisibility(View.GONE);
	        }else{
	            holder.featuredIcon.setVisibility(View.VISIBLE);
	            if (Integer.valueOf(row.getNoteId()) > 0) {
	                holder.featuredIcon.setBackgroundResource(R.drawable.note_icon);
	            } else if (row.getFeatured() == 1) {
	                holder.featuredIcon.setBackgroundResource(R.drawable.corner);
	            } else {
	                holder.featuredIcon.setVisibility(View.GONE);
	            }
	        }
	        
	        holder.userName.setText(row.getUserName());
	        holder.location.setText(row.getLocation());
	        holder.discoveryDesc.setText(row.getDescription());
	        // Appending an empty string makes each count a String, so setText never receives a
	        // bare int, which it would read as a string resource id.
	        holder.viewCount.setText(row.getViewCount()+"");
	        holder.thankCount.setText(row.getThanksCount()+"");
	        holder.commentCount.setText(row.getCommentCount()+"");
	        holder.time.setText(GeneralUtil.formatTime(mContext,
	                Long.valueOf(row.getDate())));
	        view = convertView;
	    }
	    

        return view;
    }
    
    /**
     * Read only by the next getCount, so the footer appears or disappears after the next data
     * change notification.
     */
    public void setLoadMoreFlag(boolean flag) {
        loadMoreFlag = flag;
    }

    /**
     * Keeps the caller's list without copying it; size is not touched here but is recomputed by
     * getCount.
     */
    public void setData(ArrayList<Discovery> discoveryList) {
        mData = discoveryList;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView discoveryImg;
        ImageView  usermedal;
        ImageView userIcon;
        ImageView featuredIcon;
        TextView userName;
        TextView discoveryLocation;
        TextView location;
        TextView discoveryDesc;
        TextView viewCount;
        TextView thankCount;
        TextView commentCount;
        TextView time;
    }

    public void setOwner(int owner) {
        mOwner = owner;
    }
}
