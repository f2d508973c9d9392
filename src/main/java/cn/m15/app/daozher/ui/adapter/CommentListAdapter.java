/*
 * Adapts a list of Comment entries into rows for a LinearLayoutForListAdapter host. getView builds
 * or reuses a ViewHolder, fills in the name, the text and the formatted date, and wires up clicks.
 * A click on the name opens MyDiscoveryActivity for that user, while the text, the date and the
 * reply icon all report the row position to the listener set with setAdapterItemOnClickListener.
 * The row count cached by setData decides which row hides its separator.
 */
package cn.m15.app.daozher.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Comment;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.ui.activity.LinearLayoutForListAdapter;
import cn.m15.app.daozher.ui.activity.MyDiscoveryActivity;

import java.util.ArrayList;

public class CommentListAdapter extends LinearLayoutForListAdapter {
	private static final String TAG = "CommentListAdapter";
	private final Activity mContext;
	private LayoutInflater mInflater;
	private ArrayList<Comment> mData;
	/**
	 * Row count cached by setData; it stays 0 until setData is called, so no row matches the
	 * last-row check before then.
	 */
	private int size;
	/**
	 * Must be set before a comment's text, date or reply icon is clicked, since those handlers
	 * call it directly.
	 */
	AdapterItemOnClickListener mAdapterItemOnClickListener;

	public CommentListAdapter(Activity context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mData = new ArrayList<Comment>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MyLog.d(TAG, "position:" + position);
		// A new row is inflated only when there is no view to recycle; otherwise the holder stored
		// in the view's tag supplies the child views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.comment_list_item_view,
					null);
			holder.mUserComment = (TextView) convertView
					.findViewById(R.id.comment);
			holder.mUserName = (TextView) convertView
					.findViewById(R.id.comment_name);
			holder.mConmentDate = (TextView) convertView
					.findViewById(R.id.comment_date);
			holder.mConmentReplay = (ImageView) convertView
					.findViewById(R.id.comment_replay);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Comment comment = mData.get(position);
		holder.mUserName.setText(comment.getUserName());
		holder.mUserComment.setText(comment.getUserComment());

		holder.mConmentDate.setText(GeneralUtil.formatTime(mContext,
				Long.valueOf(comment.getDate())));

		holder.mUserName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The user id is passed as a string under "user_id". The activity is started for a
				// result on the hosting Activity, so that Activity's onActivityResult receives the
				// answer.
				bundle.putString("user_id", String.valueOf(comment.getUserId()));
				Intent i = new Intent(mContext, MyDiscoveryActivity.class);
				i.putExtras(bundle);
				mContext.startActivityForResult(i, 1019);
			}
		});

		holder.mUserComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text, date and reply icon share one action: each passes the row position
				// rather than the Comment, so the receiver looks the entry up itself.
				mAdapterItemOnClickListener.onItemClickResult(position);
			}
		});

		holder.mConmentDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAdapterItemOnClickListener.onItemClickResult(position);
			}
		});

		holder.mConmentReplay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAdapterItemOnClickListener.onItemClickResult(position);
			}
		});
		
		// the last one no line view
		if (position == size - 1) {
			// The separator view is looked up only here, so mLineView stays null in the holders of
			// all other rows.
			holder.mLineView = (TextView) convertView
					.findViewById(R.id.textview);
			holder.mLineView.setVisibility(View.GONE);
		}
		
		// no reply button on the user's own comments
		if (MyInfoInstance.getInstance().isMe(mContext, String.valueOf(comment.getUserId()))) {
			holder.mConmentReplay.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public AdapterItemOnClickListener getAdapterItemOnClickListener() {
		return mAdapterItemOnClickListener;
	}

	public void setAdapterItemOnClickListener(
			AdapterItemOnClickListener adapterItemOnClickListener) {
		mAdapterItemOnClickListener = adapterItemOnClickListener;
	}

	public static class ViewHolder {
		TextView mUserName;
		TextView mLineView;
		TextView mUserComment;
		TextView mConmentDate;
		ImageView mConmentReplay;
	}

	/**
	 * Keeps the caller's list itself rather than a copy. getCount reads that list live, but size
	 * is updated only here.
	 */
	public void setData(ArrayList<Comment> commentList) {
		mData = commentList;
		size = mData.size();
		notifyDataSetChanged();
	}

	public interface AdapterItemOnClickListener {
		public void onItemClickResult(int position);
	}

}
