/*
 * Shows a note's Discovery items in a list that begins with a header row for the note's title and
 * description and can end with a load-more row. Position 0 is the header, positions 1..n map to
 * mData index position-1, and the optional load-more row comes last. getCount stores the total in
 * size, which getView then reads. Tapping a row's note_discovery view opens
 * DiscoveryDetailActivity for that discovery.
 */
package cn.m15.app.daozher.ui.adapter;

import android.app.Activity;
import android.content.Intent;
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
import cn.m15.app.daozher.ui.activity.DiscoveryDetailActivity;
import cn.m15.app.daozher.ui.widget.LoaderMoreView;
import cn.m15.app.daozher.ui.widget.NoteHeaderView;
import cn.m15.lib.imageloader.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NoteListAdapter extends BaseAdapter {
	private static final String TAG = "NoteListAdapter";
	private String mTitle;
	String noteTitle;

	String noteDesc;
	LayoutInflater mInflater;
	private ArrayList<Discovery> mData;
	private int size;
	private boolean loadMoreFlag = false;

	private Activity mContext;

	public NoteListAdapter(Activity context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mData = new ArrayList<Discovery>();
	}

	@Override
	public int getCount() {
		// Total is items, plus one for load-more when the flag is set and items exist, plus one
		// for the header. For example, 4 items with the flag give 6: header 0, items 1 to 4,
		// load-more 5. An empty list gives just the header.
		size = mData.size();
		if (loadMoreFlag && size > 0)
			size++;
		// 列表头部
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
		View view = null;
		// The load-more row is checked before the header. With size > 1 it can never be position
		// 0.
		if (loadMoreFlag && size > 1 && position == size - 1) {
			LoaderMoreView loaderMoreView;
			if (convertView == null || !(convertView instanceof LoaderMoreView)) {
				loaderMoreView = (LoaderMoreView) (mInflater.inflate(R.layout.load_more_itemview, null));
			} else {
				loaderMoreView = (LoaderMoreView) convertView;
			}

			loaderMoreView.setText(R.string.loading_more);

			view = loaderMoreView;
		} else if (position == 0) {
			NoteHeaderView noteHeaderView;
			if (convertView == null || !(convertView instanceof NoteHeaderView)) {
				noteHeaderView = (NoteHeaderView) (mInflater.inflate(R.layout.note_list_header, null));
			} else {
				noteHeaderView = (NoteHeaderView) convertView;
			}

			// Header text comes from setTitle and setDesc. Those setters do not call
			// notifyDataSetChanged, so new values appear only the next time the header is bound.
			noteHeaderView.setTitle(noteTitle);
			noteHeaderView.setDesc(noteDesc);
			view = noteHeaderView;

		} else {
			final ViewHolder holder; 
			// Recycled load-more and header views have no ViewHolder tag, so an item row is
			// inflated fresh in those cases.
			if (convertView == null || (convertView instanceof LoaderMoreView) || (convertView instanceof NoteHeaderView)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.note_list_item, null);

				holder.discoveryImg = (ImageView) convertView.findViewById(R.id.discovery_img);
				holder.description = (TextView) convertView.findViewById(R.id.discovery_description);
				holder.locationDetailInMap = (TextView) convertView.findViewById(R.id.discovery_location_detail_in_map);
				holder.distance = (TextView) convertView.findViewById(R.id.discovery_distance);
				holder.noteDiscovery = (TextView)convertView.findViewById(R.id.note_discovery);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The offset of one skips the header row.
			final Discovery discovery = mData.get(position - 1);

			holder.locationDetailInMap.setText(discovery.getLocation());
			// A null distance clears the label rather than keeping text from a recycled row.
			// Otherwise the value is formatted with two decimals into the xxkm string, so "2.5"
			// becomes "2.50".
			if (discovery.getDistance() != null) {
				double dis = Double.parseDouble(discovery.getDistance());
				DecimalFormat df = new DecimalFormat("0.00");
				holder.distance.setText(mContext.getString(R.string.xxkm, df.format(dis).toString()));
			} else {
				holder.distance.setText("");
			}
			holder.description.setText(discovery.getDescription());
			ImageLoader.BindResult bindResult = ImageLoaderInstance.getInstance().bind(holder.discoveryImg,
					GeneralUtil.buildURL(mContext, "http://media.app.example/media/", discovery.getPhotoId(), mContext.getString(R.string.image_large)), null);
			if (bindResult != ImageLoader.BindResult.OK) {
				holder.discoveryImg.setImageResource(R.drawable.detail_def);
			}
			// On click, the note title passed to setData is set on the discovery before it goes
			// into the Intent. The activity is started with request code 1018, so the hosting
			// Activity's onActivityResult receives that code.
			holder.noteDiscovery.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, DiscoveryDetailActivity.class);	
					discovery.setNoteName(mTitle);
					i.putExtra("activity_key_discovery", discovery);
					mContext.startActivityForResult(i, 1018);
				}
			});
			view = convertView;
		}

		return view;
	}

	static class ViewHolder {
		ImageView discoveryImg;
		TextView description;
		TextView locationDetailInMap;
		TextView distance;
		TextView noteDiscovery;
	}

	public void setLoadMoreFlag(boolean loadMoreFlag) {
		this.loadMoreFlag = loadMoreFlag;
	}

	/**
	 * Keeps the given list itself and the title that is stamped onto discoveries opened from this
	 * list.
	 */
	public void setData(ArrayList<Discovery> data, String title) {
		mData = data;
		mTitle = title;
		notifyDataSetChanged();
	}
	
	public void setTitle(String title){
		noteTitle = title;
	}
	
	public void setDesc(String desc){
		noteDesc = desc;
	}
}
