/*
 * Lays out a list of Discovery items as rows of three thumbnails, each with a distance label, and
 * can add a trailing "load more" row. getCount works out the row count and stores it in size, and
 * getView reads that field to find the load-more row, so getView relies on getCount having run
 * first. Each grid row maps row position p to data indices 3p, 3p+1 and 3p+2, and a short last row
 * hides its empty slots. Taps on images, on the load-more row and each grid-row bind are passed to
 * a GridViewListener, which must be set before rows are drawn.
 */
package cn.m15.app.daozher.ui.adapter;

import android.content.Context;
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
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.ui.widget.LoaderMoreView;
import cn.m15.lib.imageloader.ImageLoader;

import com.mobclick.android.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

/*
 * 每行显示3个元素，最后一行可能不足3个
 */

public class GridLikeViewAdapter extends BaseAdapter {
	private static final String TAG = "ImageAdapter";
	LayoutInflater mInflater;
	private ArrayList<Discovery> mData;
	/**
	 * Row count last computed by getCount, including any load-more row; getView compares positions
	 * against it.
	 */
	private int size;
	/**
	 * When true and there is at least one data row, getCount adds one extra row at the end for the
	 * load-more view.
	 */
	private boolean loadMoreFlag = false;

	private Context mContext;

	public GridLikeViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mData = new ArrayList<Discovery>();
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows, then adds the load-more row. For example, 7 items give 7/3 = 2
		// plus 1 for the remainder, so 3 rows, and 4 rows when loadMoreFlag is set. An empty list
		// gives 0 rows and no load-more row.
		size = mData.size() / 3;
		if (mData.size() % 3 != 0) {
			size++;
		}
		if (loadMoreFlag && size > 0)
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyLog.d(TAG, "---->" + size);
		MyLog.d(TAG, "---->" + position);
		View view = null;
		// The load-more row is the last row and needs at least one data row before it (size > 1).
		// A recycled view is reused only if it is already a LoaderMoreView.
		if (loadMoreFlag && size > 1 && position == size - 1) {
			LoaderMoreView loaderMoreView;
			if (convertView == null || !(convertView instanceof LoaderMoreView)) {
				loaderMoreView = (LoaderMoreView) (mInflater.inflate(R.layout.load_more_itemview, null));
			} else {
				loaderMoreView = (LoaderMoreView) convertView;
			}

			loaderMoreView.setText(R.string.loading_more);
			// The click handler is attached again on each bind. It calls gridviewListener
			// directly, so a tap before setGridViewListener throws a NullPointerException.
			loaderMoreView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gridviewListener.onLoadMoreClickResult();
				}
			});

			view = loaderMoreView;
		} else {
			final ViewHolder holder;
			// A recycled load-more view carries no ViewHolder tag, so a fresh grid row is inflated
			// in that case as well.
			if (convertView == null || (convertView instanceof LoaderMoreView)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.gridlist_itemview, null);
				holder.view1 = convertView.findViewById(R.id.view1);
				holder.view2 = convertView.findViewById(R.id.view2);
				holder.view3 = convertView.findViewById(R.id.view3);

				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
				holder.icon3 = (ImageView) convertView.findViewById(R.id.icon3);

				holder.distance1 = (TextView) convertView.findViewById(R.id.discovery_distance1);
				holder.distance2 = (TextView) convertView.findViewById(R.id.discovery_distance2);
				holder.distance3 = (TextView) convertView.findViewById(R.id.discovery_distance3);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled rows may have slots hidden from an earlier partial last row, so all slots
			// are made visible again before binding.
			holder.view1.setVisibility(View.VISIBLE);
			holder.view2.setVisibility(View.VISIBLE);
			holder.view3.setVisibility(View.VISIBLE);

			holder.distance1.setVisibility(View.VISIBLE);
			holder.distance2.setVisibility(View.VISIBLE);
			holder.distance3.setVisibility(View.VISIBLE);

			// True only for a last row with fewer than three items. For example, with 7 items, row
			// 2 gives 9 > 7 and 7 % 3 = 1, so only index 6 is shown.
			if ((position + 1) * 3 > mData.size() && (mData.size() % 3 != 0)) {
				// 处理末尾行的显示
				ImageLoader.BindResult bindResult = ImageLoaderInstance.getInstance().bind(holder.icon1, GeneralUtil.buildURL(mContext, "http://media.app.example/media/",
						mData.get(position * 3).getPhotoId(), mContext.getString(R.string.image_thumb)), null);
				if (bindResult != ImageLoader.BindResult.OK) {
					holder.icon1.setImageResource(R.drawable.detail_def);
				}
				holder.distance1.setText(formatDistance(mData.get(position * 3).getDistance()));

				// A remainder of 2 fills the second slot with index 3p+1. A remainder of 1 hides
				// it and clears its image so no stale bitmap shows.
				if (mData.size() % 3 == 2) {
					ImageLoader.BindResult bindResult1 = ImageLoaderInstance.getInstance().bind(holder.icon2, GeneralUtil.buildURL(mContext, "http://media.app.example/media/",
							mData.get(position * 3 + 1).getPhotoId(), mContext.getString(R.string.image_thumb)), null);
					if (bindResult1 != ImageLoader.BindResult.OK) {
						holder.icon2.setImageResource(R.drawable.detail_def);
					}
					holder.distance2.setText(formatDistance(mData.get(position * 3 + 1).getDistance()));
				}
				else {
					holder.view2.setVisibility(View.GONE);
					holder.distance2.setVisibility(View.GONE);
					holder.icon2.setImageBitmap(null);
				}
				// The third slot is always empty on a short last row.
				holder.icon3.setImageBitmap(null);
				holder.view3.setVisibility(View.GONE);
				holder.distance3.setVisibility(View.GONE);
			} else {
				// 处理非余数行，宫格显示
				ImageLoader.BindResult bindResult = ImageLoaderInstance.getInstance().bind(holder.icon1, GeneralUtil.buildURL(mContext, "http://media.app.example/media/",
						mData.get(position * 3).getPhotoId(), mContext.getString(R.string.image_thumb)), null);
				if (bindResult != ImageLoader.BindResult.OK) {
					holder.icon1.setImageResource(R.drawable.detail_def);
				}
				ImageLoader.BindResult bindResult1 = ImageLoaderInstance.getInstance().bind(holder.icon2, GeneralUtil.buildURL(mContext, "http://media.app.example/media/",
						mData.get(position * 3 + 1).getPhotoId(), mContext.getString(R.string.image_thumb)), null);
				if (bindResult1 != ImageLoader.BindResult.OK) {
					holder.icon2.setImageResource(R.drawable.detail_def);
				}
				ImageLoader.BindResult bindResult2 = ImageLoaderInstance.getInstance().bind(holder.icon3, GeneralUtil.buildURL(mContext, "http://media.app.example/media/",
						mData.get(position * 3 + 2).getPhotoId(), mContext.getString(R.string.image_thumb)), null);
				if (bindResult2 != ImageLoader.BindResult.OK) {
					holder.icon3.setImageResource(R.drawable.detail_def);
				}
				holder.distance1.setText(formatDistance(mData.get(position * 3).getDistance()));
				holder.distance2.setText(formatDistance(mData.get(position * 3 + 1).getDistance()));
				holder.distance3.setText(formatDistance(mData.get(position * 3 + 2).getDistance()));
			}

			// Each image reports its index in the whole data list (3p, 3p+1 or 3p+2) rather than
			// the row position.
			final int pos = position;
			holder.icon1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gridviewListener.onItemClickResult(pos * 3);
					// 统计查看详情点击事件
					MobclickAgent.onEvent(mContext, "NearbyActivity", "ChaKanXiangQing");
				}
			});
			holder.icon2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gridviewListener.onItemClickResult(pos * 3 + 1);
					MobclickAgent.onEvent(mContext, "NearbyActivity", "ChaKanXiangQing");
				}
			});
			holder.icon3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gridviewListener.onItemClickResult(pos * 3 + 2);
					MobclickAgent.onEvent(mContext, "NearbyActivity", "ChaKanXiangQing");
				}
			});
			// Called on every grid-row bind with the row position, so the listener learns which
			// row was last drawn.
			gridviewListener.onItemPositionChanged(position);
			view = convertView;
		}

		return view;
	}

	static class ViewHolder {
		ImageView icon1;
		ImageView icon2;
		ImageView icon3;

		View view1;
		View view2;
		View view3;

		TextView distance1;
		TextView distance2;
		TextView distance3;
	}

	private GridViewListener gridviewListener;

	public GridViewListener getGridViewListener() {
		return gridviewListener;
	}

	public void setGridViewListener(GridViewListener listener) {
		this.gridviewListener = listener;
	}

	public void setLoadMoreFlag(boolean loadMoreFlag) {
		this.loadMoreFlag = loadMoreFlag;
	}

	public static interface GridViewListener {
		/**
		 * @param position
		 *            被点击的Grid项在全部数据中的位置
		 */
		public void onItemClickResult(int position);

		public void onLoadMoreClickResult();

		/**
		 * @param position
		 *            当前显示的行的位置
		 */
		public void onItemPositionChanged(int position);
	}

	/**
	 * Keeps the given list itself and triggers a relayout, which runs getCount and getView again.
	 */
	public void setData(ArrayList<Discovery> data) {
		mData = data;
		notifyDataSetChanged();
	}

	/**
	 * Builds the distance label from a numeric string, and throws NumberFormatException if the
	 * string is not a number. Values below 0.1 show the nearby-place text. Values between 0.1 and
	 * 1.0 are multiplied by 1000 and truncated, so 0.456 becomes "456" plus the R.string.m suffix.
	 * Anything else is shown with two decimals, so 3.5 becomes "3.50" plus the distance_unit text.
	 */
	private String formatDistance(String distance) {
		double dis = Double.parseDouble(distance);
		DecimalFormat df = new DecimalFormat("0.00");

		if (dis < 0.1) {
			return mContext.getString(R.string.tag_location_nearby_place);
		} else if (dis > 0.1 && dis < 1.0) {
			return "" + (int) (dis * 1000) + mContext.getString(R.string.m);

		}

		return "" + df.format(dis).toString() + mContext.getString(R.string.distance_unit);

	}
}
