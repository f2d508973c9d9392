/*
 * Turns a list of MyNotification entries into rows whose layout depends on each entry's type
 * string, and can end with a load-more row. getCount stores the row total in size, and getView
 * uses it to place the load-more row at the end. Each type (share, comment, follow, thank, reply,
 * or anything else) sets the visibility of the info text, the image and the second icon, and fills
 * in the text for that case. The data list is a static field, so all instances share one list.
 */
package cn.m15.app.daozher.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.ImageLoaderInstance;
import cn.m15.app.daozher.entity.MyNotification;
import cn.m15.app.daozher.ui.activity.LinearLayoutForListAdapter;
import cn.m15.app.daozher.ui.widget.LoaderMoreView;
import cn.m15.lib.imageloader.ImageLoader;

import java.util.ArrayList;

public class NotificationsListAdapter extends LinearLayoutForListAdapter {
	private static final String TAG = "NotificationsListAdapter";
	private int size;
	private boolean loadMoreFlag = false;
	private Context mContext;
	/**
	 * Static, so every adapter instance reads the same list. Each constructor call and each
	 * setData call replaces it for all of them.
	 */
	private static ArrayList<MyNotification> mData;
	private LayoutInflater mInflater;

	public NotificationsListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mData = new ArrayList<MyNotification>();
	}

	@Override
	public int getCount() {
		// Adds a load-more row only when the flag is set and at least one notification exists. For
		// example, 5 items give 6 rows with the flag and 5 without.
		size = mData.size();
		if (loadMoreFlag && size > 0) {
			size++;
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
		// The last row becomes the load-more view only when there is at least one notification
		// before it.
		if (loadMoreFlag && size > 1 && position == size - 1) {
			LoaderMoreView loaderMoreView;
			if (convertView == null || !(convertView instanceof LoaderMoreView)) {
				loaderMoreView = (LoaderMoreView) (mInflater.inflate(R.layout.load_more_itemview, null));
			} else {
				loaderMoreView = (LoaderMoreView) convertView;
			}

			loaderMoreView.setText(R.string.loading_more);
			view = loaderMoreView;
		} else {
			final ViewHolder holder;
			// A recycled load-more view has no ViewHolder tag, so a fresh notification row is
			// inflated.
			if (convertView == null || (convertView instanceof LoaderMoreView)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.notification_list_item_view, null);
				holder.notificationContent = (TextView) convertView.findViewById(R.id.notification_content);
				holder.notificationInfo = (TextView) convertView.findViewById(R.id.notification_info);
				holder.notificationTime = (TextView) convertView.findViewById(R.id.notification_time);

				holder.notificationImage = (ImageView) convertView.findViewById(R.id.notification_image);
				holder.notificationCrate = (ImageView) convertView.findViewById(R.id.notification_carte);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MyNotification myNotification = mData.get(position);

			// getType must not be null here, because equals is called on it. Each branch sets all
			// three visibilities so a recycled row does not keep the layout of another type.
			if (myNotification.getType().equals("share")) {
				holder.notificationInfo.setVisibility(View.VISIBLE);
				holder.notificationCrate.setVisibility(View.VISIBLE);
				holder.notificationImage.setVisibility(View.VISIBLE);
				// If the thumbnail bind does not return OK, the placeholder drawable is shown
				// instead.
				ImageLoader.BindResult bindResult = ImageLoaderInstance.getInstance().bind(holder.notificationImage,
						GeneralUtil.buildURL(mContext, "http://media.app.example/media/", myNotification.getPhotoId(), mContext.getString(R.string.image_thumb)), null);
				if (bindResult != ImageLoader.BindResult.OK) {
					holder.notificationImage.setImageResource(R.drawable.discovery_placeholder);
				}
				holder.notificationInfo.setText(myNotification.getInfo());
				// The content line is the user name, a space, then the text for this type.
				holder.notificationContent.setText(myNotification.getUserName() + " " + mContext.getString(R.string.notification_share));
				holder.notificationTime.setText(GeneralUtil.formatTime(mContext, myNotification.getDate()));

			} else if (myNotification.getType().equals("comment")) {
				holder.notificationInfo.setVisibility(View.VISIBLE);
				holder.notificationCrate.setVisibility(View.VISIBLE);
				holder.notificationImage.setVisibility(View.VISIBLE);

				ImageLoader.BindResult bindResult = ImageLoaderInstance.getInstance().bind(holder.notificationImage,
						GeneralUtil.buildURL(mContext, "http://media.app.example/media/", myNotification.getPhotoId(), mContext.getString(R.string.image_thumb)), null);
				if (bindResult != ImageLoader.BindResult.OK) {
					holder.notificationImage.setImageResource(R.drawable.discovery_placeholder);
				}
				holder.notificationInfo.setText(myNotification.getInfo());
				holder.notificationContent.setText(myNotification.getUserName() + " " + mContext.getString(R.string.notification_comment));
				holder.notificationTime.setText(GeneralUtil.formatTime(mContext, myNotification.getDate()));

			} else if (myNotification.getType().equals("follow")) {
				// A follow has no info text or image. Only the second icon stays visible.
				holder.notificationInfo.setVisibility(View.GONE);
				holder.notificationCrate.setVisibility(View.VISIBLE);
				holder.notificationImage.setVisibility(View.GONE);

				holder.notificationContent.setText(myNotification.getUserName() + " " + mContext.getString(R.string.notification_follow));
				holder.notificationTime.setText(GeneralUtil.formatTime(mContext, myNotification.getDate()));

			} else if (myNotification.getType().equals("thank")) {
				// A thank shows the image and second icon but hides the info text, so the info is
				// not set.
				holder.notificationInfo.setVisibility(View.GONE);
				holder.notificationCrate.setVisibility(View.VISIBLE);
				holder.notificationImage.setVisibility(View.VISIBLE);

				ImageLoader.BindResult bindResult = ImageLoaderInstance.getInstance().bind(holder.notificationImage,
						GeneralUtil.buildURL(mContext, "http://media.app.example/media/", myNotification.getPhotoId(), mContext.getString(R.string.image_thumb)), null);
				if (bindResult != ImageLoader.BindResult.OK) {
					holder.notificationImage.setImageResource(R.drawable.discovery_placeholder);
				}
				holder.notificationContent.setText(myNotification.getUserName() + " " + mContext.getString(R.string.notification_thank));
				holder.notificationTime.setText(GeneralUtil.formatTime(mContext, myNotification.getDate()));

			} else if (myNotification.getType().equals("reply")) {
				holder.notificationInfo.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the icon's space in the layout, unlike GONE. A reply shows only
				// the user name as content, with the info text below it.
				holder.notificationCrate.setVisibility(View.INVISIBLE);
				holder.notificationImage.setVisibility(View.GONE);

				holder.notificationContent.setText(myNotification.getUserName());
				holder.notificationInfo.setText(myNotification.getInfo());
				holder.notificationTime.setText(GeneralUtil.formatTime(mContext, myNotification.getDate()));

			} else {
				// 其他类型按系统通知显示
				holder.notificationInfo.setVisibility(View.VISIBLE);
				holder.notificationCrate.setVisibility(View.INVISIBLE);
				holder.notificationImage.setVisibility(View.GONE);

				// Any unmatched type shows the app name as its content line, together with its
				// info and time.
				holder.notificationContent.setText(R.string.app_name);
				holder.notificationInfo.setText(myNotification.getInfo());
				holder.notificationTime.setText(GeneralUtil.formatTime(mContext, myNotification.getDate()));
			}

			view = convertView;
		}

		return view;
	}

	public static class ViewHolder {
		ImageView notificationImage;
		ImageView notificationCrate;
		TextView notificationInfo;
		TextView notificationContent;
		TextView notificationTime;

	}

	public void setLoadMoreFlag(boolean loadMoreFlag) {
		this.loadMoreFlag = loadMoreFlag;
	}

	/**
	 * Replaces the shared static list, which affects every instance, and triggers a relayout.
	 */
	public void setData(ArrayList<MyNotification> data) {
		mData = data;
		notifyDataSetChanged();
	}
}
