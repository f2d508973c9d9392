/*
 * Holds a list of Discovery items that setData replaces as a whole. getView inflates grid_itemview
 * when no recycled cell is given and asks the shared ImageLoader to fill its icon.
 */
package cn.m15.app.daozher.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.ImageLoaderInstance;
import cn.m15.lib.imageloader.ImageLoader;

import java.util.ArrayList;

/**
 * Shows each discovery as its thumbnail in one GridView cell.
 */
public class GridViewAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, so getCount is 0 before setData. setData keeps the caller's list itself and
	 * must not receive null, since getCount calls size on it.
	 */
	private ArrayList<Discovery> mData = new ArrayList<Discovery>();

	public GridViewAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<Discovery> data) {
		mData = data;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_itemview, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		ImageLoader.BindResult result = ImageLoaderInstance.getInstance().bind(icon, GeneralUtil.buildURL(mContext,
				"http://media.app.example/media/", mData.get(position).getPhotoId(), mContext.getString(R.string.image_thumb)), null);
		// Any result but OK, LOADING included, shows the placeholder first. When a background load
		// finishes, ImageLoader replaces it if the cell is still bound to that URL.
		if (result != ImageLoader.BindResult.OK) {
			icon.setImageResource(R.drawable.detail_def);
		}
		return convertView;
	}
}
