/*
 * Adapts a list of Follow entries into rows showing an avatar, a name and an optional medal for a
 * LinearLayoutForListAdapter host. getView inflates a row or reuses one through its ViewHolder
 * tag, and binds both images through the shared image loader. setData swaps in the caller's list
 * and notifies observers.
 */
package cn.m15.app.daozher.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Follow;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.ImageLoaderInstance;
import cn.m15.app.daozher.ui.activity.LinearLayoutForListAdapter;
import cn.m15.lib.imageloader.ImageLoader;

import java.util.ArrayList;

public class FollowListAdapter extends LinearLayoutForListAdapter {
    private static final String TAG = "CommentListAdapter";
    private final Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Follow> mData;

    public FollowListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = new ArrayList<Follow>();
    }

    /**
     * Stores the caller's list itself, so getCount and getView read it directly and reflect later
     * changes to it once observers are notified.
     */
    public void setData(ArrayList<Follow> followList) {
        mData = followList;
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
        ViewHolder holder;

        // Inflates a row only when none is offered for reuse; a recycled row brings its holder in
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.follow_list_item_view,
                    null);
            holder.userIcon = (ImageView) convertView
                    .findViewById(R.id.user_icon);
            holder.userName = (TextView) convertView.
                    findViewById(R.id.user_name);
            holder.userMedal = (ImageView) convertView.
                    findViewById(R.id.user_medal);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Follow follow = mData.get(position);
        
        // An empty medal clears the image, so a recycled row does not keep the medal of its
        // previous entry.
        if (!TextUtils.isEmpty(follow.getMedal())) {
            ImageLoaderInstance.getInstance().bind(
                    holder.userMedal,
                    GeneralUtil.buildURL(mContext,
                            "http://media.app.example/medal/",
                            follow.getMedal(),
                            mContext.getString(R.string.avatar_medal)), null);
        } else {
            holder.userMedal.setImageDrawable(null);
        }

        holder.userName.setText(follow.getuserName());
        // The avatar URL joins the avatar base path, the entry's avatar id and a suffix string
        // resource. Any bind result other than OK falls back to the default avatar drawable.
        ImageLoader.BindResult result = ImageLoaderInstance.getInstance().bind(
                holder.userIcon,
                GeneralUtil.buildURL(mContext,
                        "http://media.app.example/avatars/",
                        follow.getAvatarId(),
                        mContext.getString(R.string.avatar_avatar)), null);
        if (result != ImageLoader.BindResult.OK) {
            holder.userIcon.setImageResource(R.drawable.avatar);
        }
        return convertView;
    }
    
    public static class ViewHolder {
        ImageView userIcon;
        ImageView userMedal;
        TextView userName;
    }
}
