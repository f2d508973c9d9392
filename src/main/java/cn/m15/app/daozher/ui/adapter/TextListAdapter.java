/*
 * Supplies one row per TextItem to a list built on LinearLayoutForListAdapter. getView inflates or
 * reuses a row, picks its background from the row's place in the group and its arrow flag, and
 * sets its text. A tap on a row passes that row's position to the listener given through
 * setAdapterItemOnClickListener, so that listener must be set before any row is tapped. The row
 * whose text matches the notification string gets a saved count appended.
 */
package cn.m15.app.daozher.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.ui.activity.LinearLayoutForListAdapter;
import cn.m15.app.daozher.ui.activity.TextItem;

import java.util.ArrayList;

public class TextListAdapter  extends LinearLayoutForListAdapter{
    private final static String TAG="TextListAdapter";	
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up in rows
     * built afterwards.
     */
    private ArrayList<TextItem> mData;
	
	public TextListAdapter(Context c,ArrayList<TextItem> list)
	{	
		mContext=c;
		mInflater=LayoutInflater.from(mContext);
		mData=list;
	}
	@Override
	public int getCount() {
        
		return mData.size();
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
		 ViewHolder holder;
		 // A row is inflated only when there is no view to reuse; the holder stored as the tag
		 // lets a reused row skip findViewById.
		 if(convertView==null)
		 {		 
			 holder=new ViewHolder();
			 convertView=mInflater.inflate(R.layout.text_item_view, null);
			 holder.content=(TextView) convertView.findViewById(R.id.content);	
			 convertView.setTag(holder);
		 }else{
			   holder=(ViewHolder)convertView.getTag();
		 }
	    //设置分割线背景
	    if(position==0&&mData.size()==1)
		{
			// A lone row gets the single background. Otherwise position 0 takes the top
			// background, the last position the bottom one and the rest the middle one, so three
			// items give top, mid, bottom. Each has an arrow variant chosen by getHasArrow.
			holder.content.setBackgroundResource(mData.get(position).getHasArrow()?R.drawable.ic_text_list_selector_arrow:R.drawable.ic_text_list_selector);
		}else
		{
			if(position==0)
			{
				holder.content.setBackgroundResource(mData.get(position).getHasArrow()?R.drawable.ic_text_list_top_selector_arrow:R.drawable.ic_text_list_top_selector);
			}else if(position==mData.size()-1)
			{
				holder.content.setBackgroundResource(mData.get(position).getHasArrow()?R.drawable.ic_text_list_bottom_selector_arrow:R.drawable.ic_text_list_bottom_selector);
			}else{
				holder.content.setBackgroundResource(mData.get(position).getHasArrow()?R.drawable.ic_text_list_mid_selector_arrow:R.drawable.ic_text_list_mid_selector);
			}	
		}
	  //设置点击事件
		holder.content.setClickable(true);
		// Copied to a final local so the click handler, created anew on every bind, reports the
		// position this row was bound for rather than an earlier one.
		final int pos=position;
		holder.content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mAdapterItemOnClickListener.onItemClickResult(pos);
			}
		});
		//设置文字比对
		String content =mData.get(position).getTextContent();
		// Example: content of length 5 with saved count "3" becomes content + " (3)", and both
		// spans run from index 5 to 9, so only the appended part is colored and bold. A null, zero
		// or negative count leaves the plain text. Integer.parseInt throws NumberFormatException
		// if the saved value is not a number.
		if (content.equals(mContext.getString(R.string.me_notification))) {
			String savedCount = GeneralUtil.loadNotificationsCount(mContext);
			if (savedCount != null && Integer.parseInt(savedCount) > 0) {
				String newContentString = content + " (" + savedCount + ")";
				SpannableString ss = new SpannableString(newContentString);
				ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.notify_count)),
						content.length(), newContentString.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
						content.length(), newContentString.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.content.setText(ss);
			} else {
				holder.content.setText(content);
			}
		} else {
			holder.content.setText(content);
		}
	 

		 return convertView;
	}
	
	public static class ViewHolder
	{
		public TextView content;
	}
	
	//点击响应接口
	public interface AdapterItemOnClickListener
	{
		void onItemClickResult(int position);
	}
	AdapterItemOnClickListener mAdapterItemOnClickListener;
	public AdapterItemOnClickListener getAdapterItemOnClickListener() {
		return mAdapterItemOnClickListener;
	}
	public void setAdapterItemOnClickListener(
			AdapterItemOnClickListener adapterItemOnClickListener) {
		mAdapterItemOnClickListener = adapterItemOnClickListener;
	}
	

}
