/*
 * Shows one discovery passed in through the launching intent: its photo, author, description,
 * time, view and thank counts, distance, place and a paged list of comments. onCreate reads the
 * Discovery, wires every button and starts background tasks, and each task reports back through
 * one of the TaskResultListener fields, which update the views and the follow, thank and note
 * state. Actions that need a signed-in user first look for a stored user ID and otherwise open the
 * login screen with request code 1007. Comments arrive in pages of LOAD_COMMENT_SIZE into
 * mCommentListData, and a result code of 999 from a child screen is passed up while this screen
 * closes.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Comment;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.Follow;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.ImageLoaderInstance;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.MyLocationEntity;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.entity.Note;
import cn.m15.app.daozher.ui.adapter.CommentListAdapter;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.DeleteDisvoeryTask;
import cn.m15.app.daozher.ui.tasks.FollowTask;
import cn.m15.app.daozher.ui.tasks.GetCommentListTask;
import cn.m15.app.daozher.ui.tasks.GetNoteTitlesTask;
import cn.m15.app.daozher.ui.tasks.ShareWebTask;
import cn.m15.app.daozher.ui.tasks.UnFollowTask;
import cn.m15.app.daozher.ui.tasks.UpdateDiscoveryStatusTask;
import cn.m15.app.daozher.ui.widget.ImageButton;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;
import cn.m15.lib.imageloader.ImageLoader.BindResult;

import com.mobclick.android.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Detail screen for a single Discovery; all state lives in the fields below and is filled in by
 * onCreate and the task listeners.
 */
public class DiscoveryDetailActivity extends BaseActivity {

	private static final String TAG = "DiscoveryDeatailAcitivy";
	/**
	 * Page size sent with each comment request; the "more" click also divides the number of held
	 * comments by it to find the next page index.
	 */
	private static final int LOAD_COMMENT_SIZE = 10;
	/**
	 * Single Toast reused by showToast, so a new message replaces the text on screen instead of
	 * queueing another toast.
	 */
	private Toast mToast;
	/**
	 * Set from the intent extra at the start of onCreate and read by nearly every handler, so the
	 * launching intent must carry it under "activity_key_discovery".
	 */
	private Discovery mDiscovery;
	private NavigationBar mNavigationBar;
	private LinearLayoutForListView commentList = null;
	private CommentListAdapter mCommentListAdpater;
	/**
	 * Comments from every page loaded so far; the comment listener appends to it, and it is
	 * cleared only in onActivityResult after a comment is posted.
	 */
	private ArrayList<Comment> mCommentListData = new ArrayList<Comment>();
	private TextView viewCount;
	private TextView mCommentCount;
	private TextView mCommentMoreView;
	private ImageButton mJumpToNearBy;
	private ImageButton mDirection;
	private Button mUnfollowSomebody;
	ImageView discoveryImg;
	/**
	 * Latitudes and longitudes in degrees times 1E6, set in onCreate and passed as doubles to
	 * BigMapActivity.
	 */
	double myLat, myLon, disvoeryLon, disvoeryLat;
	private View commentListView;
	/**
	 * Zero-based page index sent with the next comment request; reset to 0 on a reload and
	 * recomputed from the held count by the "more" click.
	 */
	private int mCommentPage;
	private android.widget.ImageButton mlikeBtn;
	private android.widget.ImageButton mSettingBtn;
	View noteBtn;
	TextView noteBtnText;
	/**
	 * Handles every comment page: appends it, decides which comment views show, and writes the
	 * count text from the server's "total".
	 */
	BaseAsyncTask.TaskResultListener getCommentListTaskListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean succeed, HashMap<String, Object> data) {

			if (succeed) {
				String total = (String) data.get("total");
				ArrayList<Comment> comments = (ArrayList<Comment>) data.get("comments");

				// Appends rather than replaces, so each "more" page extends the earlier ones.
				mCommentListData.addAll(comments);

				MyLog.d(TAG, "**** mCommentListData.size()" + mCommentListData.size());
				MyLog.d(TAG, "**** mDiscovery.getCommentCount()" + mDiscovery.getCommentCount());
				// With nothing held, the whole comment block and the "more" link are hidden.
				if (mCommentListData.size() == 0) {
					commentListView.setVisibility(View.GONE);
					commentList.setVisibility(View.GONE);
					mCommentMoreView.setVisibility(View.GONE);

				} else {
					commentListView.setVisibility(View.VISIBLE);
					commentList.setVisibility(View.VISIBLE);
					// The "more" link stays visible while fewer comments are held than the server
					// total, e.g. 10 held of 23 shows it and 23 of 23 hides it. total must be a
					// decimal string or Integer.valueOf throws.
					if (mCommentListData.size() < Integer.valueOf(total))
						mCommentMoreView.setVisibility(View.VISIBLE);
					else
						mCommentMoreView.setVisibility(View.GONE);
					// The adapter receives the whole accumulated list, not just this page, and is
					// set on the layout again on each result.
					mCommentListAdpater.setData(mCommentListData);
					commentList.setAdapter(mCommentListAdpater);
				}

				// The count text uses the server total, not the number held, so it reads the full
				// count even when only the first page is loaded.
				if (Integer.valueOf(total) == 0) {
					mCommentCount.setText(R.string.no_comments);
				} else {
					mCommentCount.setText(total + getString(R.string.comments));
				}

			} else {
				// On failure only a toast is shown; held comments and view visibility stay as they
				// were.
				showToast(R.string.error_http);
			}
		}
	};
	String forTestString = "The quickest way down Mt.Pilatus is the tram. It drops you inKriens and then it;s just a quick bus ride to downtown Lucerne";

	/**
	 * Reads the Discovery, fills and wires every view, starts the first comment load and, for
	 * someone else's discovery, reports a view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discovery_detail_activity);
		mDiscovery = (Discovery) getIntent().getSerializableExtra("activity_key_discovery");

		// 查看更多评论
		mCommentMoreView = (TextView) findViewById(R.id.comment_more);
		mCommentMoreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pages count from 0. The first load fetches page 0, and each tap fetches the page
				// after the comments held, so a failed page is asked for again.
				mCommentPage = (mCommentListData.size() + LOAD_COMMENT_SIZE - 1) / LOAD_COMMENT_SIZE;
				// Worked example: 0 held gives page 0, 10 held gives (10 + 9) / 10 = 1, 20 held
				// gives page 2. The true argument is what the initial load passes as false.
				loadDiscoveryComment(true);

			}
		});
		// 到发现地查看附近
		mJumpToNearBy = (ImageButton) findViewById(R.id.btn_jump_to_nearby);
		mJumpToNearBy.setIcon(R.drawable.jump_nearyby);
		mJumpToNearBy.setText(R.string.jump_to_nearby);
		mJumpToNearBy.setTextColor(Color.rgb(33, 33, 33));
		mJumpToNearBy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "ChaKanFuJin");
				Bundle bundle = new Bundle();
				// The nearby screen gets the raw coordinate strings, unlike the big map, which
				// gets scaled doubles.
				bundle.putString("nearby_lon", mDiscovery.getLon());
				bundle.putString("nearby_lat", mDiscovery.getLat());
				Intent i = new Intent(DiscoveryDetailActivity.this, BrowseNearbyDiscoveryJumpToActivity.class);
				i.putExtras(bundle);
				startActivityForResult(i, 1023);
			}
		});

		mDirection = (ImageButton) findViewById(R.id.btn_get_directions);
		mDirection.setText(R.string.get_direction);
		mDirection.setIcon(R.drawable.detail_discovery_get_directions);
		mDirection.setTextColor(Color.rgb(33, 33, 33));
		mDirection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The route screen gets the target as the discovery's coordinate strings plus its
				// place text.
				Intent i = new Intent(DiscoveryDetailActivity.this, RoutePlanActivity.class);
				i.putExtra("target_lat", mDiscovery.getLat());
				i.putExtra("target_lon", mDiscovery.getLon());
				i.putExtra("target_addr", mDiscovery.getLocation());
				startActivity(i);
			}
		});

		// 关注发布者
		boolean isMe = MyInfoInstance.getInstance().isMe(mActivity, String.valueOf(mDiscovery.getUserId()));
		mUnfollowSomebody = (Button) findViewById(R.id.unfollow_somebody);
		if (!isMe) {
			// The label comes from the following list cached in MyInfoInstance; the follow
			// listeners switch it after each successful request.
			if (MyInfoInstance.getInstance().isMyFollowing(mDiscovery.getUserId()))
				mUnfollowSomebody.setText(R.string.unfollow_somebody);
			else
				mUnfollowSomebody.setText(R.string.follow_somebody);

			mUnfollowSomebody.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String userId = MyInfoInstance.getInstance().getMyID(mActivity);
					// A null or empty stored user ID means nobody is signed in.
					if (TextUtils.isEmpty(userId)) {
						Intent i = new Intent(DiscoveryDetailActivity.this, LoginOrRegisterActivity.class);
						DiscoveryDetailActivity.this.startActivityForResult(i, 1007);
						showToast(R.string.api_failed_2);
						MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "WeiDengLuZan");
						return;
					}
					// Follow or unfollow is chosen at tap time from the same cache the listeners
					// update, so repeated taps alternate correctly.
					if (MyInfoInstance.getInstance().isMyFollowing(mDiscovery.getUserId())) {
						new UnFollowTask(mActivity, unFollowTaskResultListener, true).execute(String.valueOf(mDiscovery
								.getUserId()));
					} else {
						MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "GuanZhu");
						new FollowTask(mActivity, followTaskResultListener, true).execute(String.valueOf(mDiscovery
								.getUserId()));
					}

				}
			});
		} else {
			mUnfollowSomebody.setVisibility(View.GONE);
		}

		commentList = (LinearLayoutForListView) findViewById(R.id.comment_list);
		commentListView = findViewById(R.id.comment_list_view);
		// The adapter is only created further down, so the comment listener depends on the result
		// arriving after onCreate has finished.
		loadDiscoveryComment(false);

		// 查看他人的发现时增加浏览次数
		if (!isMe) {
			// Reports a view with operation "view"; updateDiscoveryStatusListener handles it in
			// its last branch by showing the view count plus one.
			new UpdateDiscoveryStatusTask(mActivity, updateDiscoveryStatusListener, false).execute(
					String.valueOf(mDiscovery.getId()), "view");
		}

		mCommentListAdpater = new CommentListAdapter(this);
		// Tapping a comment opens the editor as a reply to that comment's author, after the
		// sign-in check.
		mCommentListAdpater.setAdapterItemOnClickListener(new CommentListAdapter.AdapterItemOnClickListener() {
			@Override
			public void onItemClickResult(int mPosition) {
				if (mCommentListData == null || mCommentListData.get(mPosition) == null) {
					return;
				}
				String userId = MyInfoInstance.getInstance().getMyID(mActivity);
				if (TextUtils.isEmpty(userId)) {
					Intent i = new Intent(DiscoveryDetailActivity.this, LoginOrRegisterActivity.class);
					DiscoveryDetailActivity.this.startActivityForResult(i, 1007);
					MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "WeiDengLuPingLun");
					showToast(R.string.api_failed_2);
					return;
				}
				// 不能回复自己的评论
				if (!MyInfoInstance.getInstance().isMe(mActivity,
						String.valueOf(mCommentListData.get(mPosition).getUserId()))) {
					MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "YiDengLuPingLun");
					Intent intent = new Intent(mActivity, EditCommentActivity.class);
					intent.putExtra("discoveryId", mDiscovery.getId());
					// The "commentId" extra carries the comment author's user ID, taken from
					// getUserId.
					intent.putExtra("commentId", String.valueOf(mCommentListData.get(mPosition).getUserId()));
					intent.putExtra("commentName", mCommentListData.get(mPosition).getUserName());
					// Request code 1001 is the one onActivityResult answers with a full comment
					// reload.
					startActivityForResult(intent, 1001);
				}

			}
		});

		discoveryImg = (ImageView) findViewById(R.id.discovery_img);
		ImageView userIcon = (ImageView) findViewById(R.id.user_icon);
		TextView userName = (TextView) findViewById(R.id.user_name);
		ImageView userMedal = (ImageView) findViewById(R.id.user_medal);
		TextView description = (TextView) findViewById(R.id.discovery_description);
		TextView time = (TextView) findViewById(R.id.discovery_time);

		viewCount = (TextView) findViewById(R.id.view_count);
		mCommentCount = (TextView) findViewById(R.id.comments_count);

		TextView locationDetailInMap = (TextView) findViewById(R.id.discovery_location_detail_in_map);
		TextView distance = (TextView) findViewById(R.id.discovery_distance);
		locationDetailInMap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToBigMap();
			}
		});

		// The medal image is shown only when the discovery has a non-empty medal ID.
		if (!TextUtils.isEmpty(mDiscovery.getMedal())) {
			ImageLoaderInstance.getInstance().bind(
					userMedal,
					GeneralUtil.buildURL(mActivity, "http://media.app.example/medal/", mDiscovery.getMedal(),
							mActivity.getString(R.string.avatar_medal)), null);
			userMedal.setVisibility(View.VISIBLE);
		} else
			userMedal.setVisibility(View.GONE);

		// 发布者头像
		BindResult bindResult = ImageLoaderInstance.getInstance().bind(
				userIcon,
				GeneralUtil.buildURL(mActivity, "http://media.app.example/avatars/", mDiscovery.getAvatarId(),
						mActivity.getString(R.string.avatar_avatar)), null);
		// Any bind result other than OK leaves the default avatar in place.
		if (bindResult != BindResult.OK) {
			userIcon.setImageResource(R.drawable.avatar);
		}
		final View loadBigMapBtn = findViewById(R.id.load_big_map_btn);

		// 下载图片
		final String url = "http://media.app.example/media/" + mDiscovery.getPhotoId()
				+ getString(R.string.image_large);
		String sourceUrl = GeneralUtil.buildURL(mActivity, "http://media.app.example/media/",
				mDiscovery.getPhotoId(), getString(R.string.image_large));
		if (!url.equals(sourceUrl)) {
			loadBigMapBtn.setVisibility(View.VISIBLE);
			bindResult = ImageLoaderInstance.getInstance().bind(discoveryImg, sourceUrl, null);
			if (bindResult != BindResult.OK) {
				discoveryImg.setImageResource(R.drawable.detail_def);
			}
			discoveryImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "ChaKanYuanTu");

					BindResult sourceBindResult = ImageLoaderInstance.getInstance()
							.bind(discoveryImg, url, null);
					if (sourceBindResult != BindResult.OK) {
						discoveryImg.setImageResource(R.drawable.detail_def);
					}
					loadBigMapBtn.setVisibility(View.GONE);
				}
			});
		} else {
			loadBigMapBtn.setVisibility(View.GONE);
			bindResult = ImageLoaderInstance.getInstance().bind(discoveryImg, url, null);
			if (bindResult != BindResult.OK) {
				discoveryImg.setImageResource(R.drawable.detail_def);
			}
		}
		userName.setText(mDiscovery.getUserName());
		description.setText(mDiscovery.getDescription());
		// The date must be a decimal long string or Long.parseLong throws.
		time.setText(GeneralUtil.formatTime(mActivity, Long.parseLong(mDiscovery.getDate())));

		// Builds "N views/M thanks" from the two counts and the two resource suffixes.
		viewCount.setText(mDiscovery.getViewCount() + getString(R.string.views) + "/"
				+ mDiscovery.getThanksCount() + getString(R.string.thank));

		userIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToMyDiscoveryActivity();
				MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "DianJiShangChuanZheTouXiang");
			}
		});
		userName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToMyDiscoveryActivity();
				MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "DianJiFaBuZheXingMing");
			}
		});

		// Distance is optional; when present it is shown with two decimals, e.g. "1.5" becomes
		// "1.50".
		if (mDiscovery.getDistance() != null) {
			double dis = Double.parseDouble(mDiscovery.getDistance());
			DecimalFormat df = new DecimalFormat("0.00");
			distance.setText(getString(R.string.xxkm, df.format(dis).toString()));
		}
		locationDetailInMap.setText(mDiscovery.getLocation());

		MyLog.d(TAG, "mDiscovery.getLat():" + mDiscovery.getLat());
		MyLog.d(TAG, "mDiscovery.getLon():" + mDiscovery.getLon());
		// Scaled by 1E6, e.g. 39.915 becomes 39915000.0. The last known location must exist with
		// parseable coordinates, or this throws.
		disvoeryLat = Double.parseDouble(mDiscovery.getLat()) * 1E6;
		disvoeryLon = Double.parseDouble(mDiscovery.getLon()) * 1E6;
		MyLocationEntity mLocation = MyLocation.getInstance(mActivity).getLastKnownLocation();
		myLat = Double.parseDouble(mLocation.getLat()) * 1E6;
		myLon = Double.parseDouble(mLocation.getLon()) * 1E6;

		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_IMAGE_ONLY, -1, R.drawable.home);
		mNavigationBar.setRightButtonGone();
		mNavigationBar.setLeftButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "FanHui");
				// Result 999 tells the caller to close too; onActivityResult below does the same
				// when a child returns 999, so the whole chain of screens unwinds.
				setResult(999);
				finish();
			}
		});

		mNavigationBar.setTitleImage(-1);

		// 顶
		mlikeBtn = (android.widget.ImageButton) findViewById(R.id.discovery_like);
		// Saved thanks are photo IDs each followed by a comma. Prepending a comma makes every
		// entry ",id,", so only whole IDs match: with "12,345," saved, photo 345 matches and photo
		// 45 does not.
		if (GeneralUtil.loadThank(mActivity) != null
				&& ("," + GeneralUtil.loadThank(mActivity)).contains("," + mDiscovery.getPhotoId() + ",")) {
			mlikeBtn.setClickable(false);
			mlikeBtn.setBackgroundResource(R.drawable.detail_discovery_liked);
		}
		// Setting a click listener makes an Android view clickable again, so the already-thanked
		// case disabled above is blocked by the check inside the handler.
		mlikeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same whole-ID lookup as above, run at tap time so a discovery is thanked at most
				// once per saved list.
				if (GeneralUtil.loadThank(mActivity) != null
						&& ("," + GeneralUtil.loadThank(mActivity)).contains("," + mDiscovery.getPhotoId() + ","))
					return;

				String userId = MyInfoInstance.getInstance().getMyID(mActivity);
				if (TextUtils.isEmpty(userId)) {
					Intent i = new Intent(DiscoveryDetailActivity.this, LoginOrRegisterActivity.class);
					DiscoveryDetailActivity.this.startActivityForResult(i, 1007);
					showToast(R.string.api_failed_2);
					MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "WeiDengLuZan");
					return;
				} else {
					MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "YiDengLuZan");
				}

				// Sends operation "thank"; on success the status listener locks the button and
				// stores the photo ID.
				new UpdateDiscoveryStatusTask(mActivity, updateDiscoveryStatusListener, true).execute(
						String.valueOf(mDiscovery.getId()), "thank");
			}
		});

		// 不能给自己贴的点赞
		if ((MyInfoInstance.getInstance().isMe(mActivity, String.valueOf(mDiscovery.getUserId())))) {
			// Runs after the listener is set, so for the viewer's own discovery the button stays
			// unclickable.
			mlikeBtn.setClickable(false);
			mlikeBtn.setBackgroundResource(R.drawable.detail_discovery_liked);
		}

		// 评论
		android.widget.ImageButton discoveryComment = (android.widget.ImageButton) findViewById(R.id.discovery_comment);
		discoveryComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = MyInfoInstance.getInstance().getMyID(mActivity);
				if (TextUtils.isEmpty(userId)) {
					Intent i = new Intent(DiscoveryDetailActivity.this, LoginOrRegisterActivity.class);
					DiscoveryDetailActivity.this.startActivityForResult(i, 1007);
					MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "WeiDengLuPingLun");
					showToast(R.string.api_failed_2);
					return;
				} else {
					MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "YiDengLuPingLun");

					Intent intent = new Intent(mActivity, EditCommentActivity.class);
					intent.putExtra("discoveryId", mDiscovery.getId());
					// A new top-level comment carries only the discovery ID, unlike a reply, which
					// also sends the author's ID and name.
					startActivityForResult(intent, 1001);
				}
			}
		});

		// 分享
		android.widget.ImageButton discoveryShare = (android.widget.ImageButton) findViewById(R.id.discovery_share);
		discoveryShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = MyInfoInstance.getInstance().getMyID(mActivity);
				if (TextUtils.isEmpty(userId)) {
					Intent i = new Intent(DiscoveryDetailActivity.this, LoginOrRegisterActivity.class);
					DiscoveryDetailActivity.this.startActivityForResult(i, 1007);
					showToast(R.string.api_failed_2);
					return;
				} else {
					MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "FenXiang");
					showShareDialog();
				}
			}
		});

		// 举报or删除
		mSettingBtn = (android.widget.ImageButton) findViewById(R.id.btn_setting);
		mSettingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userId = MyInfoInstance.getInstance().getMyID(mActivity);
				if (TextUtils.isEmpty(userId)) {
					Intent i = new Intent(DiscoveryDetailActivity.this, LoginOrRegisterActivity.class);
					DiscoveryDetailActivity.this.startActivityForResult(i, 1007);
					showToast(R.string.api_failed_2);
					return;
				}
				MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "GengDuo");

				// Offers delete for the owner and a "not helpful" report for everyone else.
				showDialog();
			}
		});

		String noteId = mDiscovery.getNoteId();
		// Only a positive numeric note ID shows the note button; a non-numeric value makes
		// Integer.valueOf throw.
		if (!TextUtils.isEmpty(noteId) && Integer.valueOf(noteId) > 0) {
			noteBtn = findViewById(R.id.note_btn);
			noteBtnText = (TextView) findViewById(R.id.note_btn_text);
			if (!TextUtils.isEmpty(mDiscovery.getNoteName())) {
				noteBtnText.setText(getString(R.string.look_note) + mDiscovery.getNoteName());
				noteBtn.setVisibility(View.VISIBLE);
			} else {
				// Without a stored note name, the title is fetched and getNoteTitle shows the
				// button; until then it stays hidden.
				new GetNoteTitlesTask(mActivity, getNoteTitle, false).execute(noteId, "", "", "");
			}

			// The click listener is attached now even if the button is still hidden waiting for
			// the title.
			noteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, NoteListActivity.class);
					intent.putExtra("note_id", mDiscovery.getNoteId());
					startActivityForResult(intent, 1025);
				}
			});
		}
	}

	/**
	 * Opens the author's list of discoveries, passing the user ID as a string.
	 */
	private void goToMyDiscoveryActivity() {
		Bundle bundle = new Bundle();
		bundle.putString("user_id", new StringBuilder().append(mDiscovery.getUserId()).toString());
		Intent i = new Intent(DiscoveryDetailActivity.this, MyDiscoveryActivity.class);
		i.putExtras(bundle);
		startActivityForResult(i, 1019);
	}

	// 大地图
	public void goToBigMap() {
		// Sends the microdegree doubles computed in onCreate for both the discovery and the
		// viewer.
		Intent i = new Intent(mActivity, BigMapActivity.class);
		i.putExtra("discovery_lon", disvoeryLon);
		i.putExtra("discovery_lat", disvoeryLat);
		i.putExtra("my_lon", myLon);
		i.putExtra("my_lat", myLat);

		startActivityForResult(i, 1020);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Replaces the back handler from onCreate, dropping its setResult(999); callable only after
	 * onCreate has set mNavigationBar.
	 */
	public void setOnBackListener(View.OnClickListener listener) {
		mNavigationBar.setLeftButtonOnClickListener(listener);
	}

	/**
	 * Only request 1001 with RESULT_OK reloads comments; the 999 check after the switch applies to
	 * every request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {

		case 1001:
			if (resultCode == Activity.RESULT_OK) {
				// Cleared first because the comment listener appends; without it page 0 would be
				// added after the old comments.
				mCommentListData.clear();
				mCommentPage = 0;
				loadDiscoveryComment(false);
			}
			break;
		default:
			break;
		}
		if (resultCode == 999) {
			setResult(999);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Sends discovery ID, page size and current page as strings; callers set mCommentPage first.
	 */
	public void loadDiscoveryComment(boolean more) {
		new GetCommentListTask(mActivity, getCommentListTaskListener, more).execute(
				String.valueOf(mDiscovery.getId()), String.valueOf(LOAD_COMMENT_SIZE),
				String.valueOf(mCommentPage));
	}

	/**
	 * Shared by the view report, the thank and the "not helpful" report; the returned "operation"
	 * picks the branch, and failures are silent.
	 */
	BaseAsyncTask.TaskResultListener updateDiscoveryStatusListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean succeed, HashMap<String, Object> data) {

			if (succeed) {
				String operation = (String) data.get("operation");
				if (operation.equals("nohelp")) {
					showToast(R.string.not_helpfull_sucess);
				} else if (operation.equals("thank")) {
					showToast(R.string.thanked);
					mlikeBtn.setClickable(false);
					mlikeBtn.setBackgroundResource(R.drawable.detail_discovery_liked);

					String str = GeneralUtil.loadThank(mActivity);
					StringBuffer buffer;
					if (TextUtils.isEmpty(str)) {
						buffer = new StringBuffer();
					} else {
						buffer = new StringBuffer(str);
					}
					// Appends the photo ID and a trailing comma, keeping the "id,id," form the
					// lookups in onCreate rely on.
					GeneralUtil.saveThank(mActivity, buffer.append(mDiscovery.getPhotoId()) + ",");
				} else {
					// Only the text changes; mDiscovery's view count is left as is, so the display
					// shows the loaded count plus one.
					viewCount.setText((mDiscovery.getViewCount() + 1) + getString(R.string.views) + "/"
							+ mDiscovery.getThanksCount() + getString(R.string.thank));
				}
			}
		}
	};

	/**
	 * On success adds the author to the cached following list, so the next tap on the button
	 * unfollows.
	 */
	BaseAsyncTask.TaskResultListener followTaskResultListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean succeeded, HashMap<String, Object> data) {
			if (succeeded) {
				Follow follow = new Follow();
				follow.setUserId(mDiscovery.getUserId());
				follow.setUserName(mDiscovery.getUserName());
				follow.setAvatarId(mDiscovery.getAvatarId());
				MyInfoInstance.getInstance().addToMyFollowing(follow);
				showToast(R.string.follow_somebody_sucess);
				mUnfollowSomebody.setText(R.string.unfollow_somebody);
			}
		}
	};

	/**
	 * On success removes the author from the cached following list, so the next tap follows again.
	 */
	BaseAsyncTask.TaskResultListener unFollowTaskResultListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean succeeded, HashMap<String, Object> data) {
			if (succeeded) {
				MyInfoInstance.getInstance().removeMyFollowing(mDiscovery.getUserId());
				showToast(R.string.unfollow_somebody_sucess);
				mUnfollowSomebody.setText(R.string.follow_somebody);
			}
		}
	};

	/**
	 * After a delete the screen closes without setting a result code.
	 */
	BaseAsyncTask.TaskResultListener deleteDiscoveryTaskResultListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean succeeded, HashMap<String, Object> data) {
			if (succeeded) {
				showToast(R.string.delete_discovery_sucess);
				finish();
			}
		}
	};

	/**
	 * Only a successful share shows a message; failures are silent.
	 */
	BaseAsyncTask.TaskResultListener shareWebTaskResultListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean succeeded, HashMap<String, Object> data) {

			if (succeeded) {
				showToast(R.string.share_sucess);
			}

		}
	};

	/**
	 * noteBtn and noteBtnText are assigned in onCreate before this task starts, so they are set
	 * when this runs.
	 */
	BaseAsyncTask.TaskResultListener getNoteTitle = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean succeed, HashMap<String, Object> data) {
			if (succeed) {
				ArrayList<Note> notes = (ArrayList<Note>) data.get("notes");
				// Only the first returned note's title is used; with none, the note button stays
				// hidden.
				if (notes.isEmpty())
					return;
				// Stores the title on the Discovery too, so it is at hand for anything that reads
				// the note name later.
				mDiscovery.setNoteName(notes.get(0).getTitle());
				noteBtnText.setText(getString(R.string.look_note) + notes.get(0).getTitle());
				noteBtn.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Builds a one-item dialog whose item is delete for the owner or "not helpful" for others,
	 * with isMe worked out again at open time.
	 */
	public void showDialog() {
		Context ctx = new ContextThemeWrapper(mActivity, android.R.style.Theme_Light);
		final boolean isMe = MyInfoInstance.getInstance().isMe(mActivity, String.valueOf(mDiscovery.getUserId()));
		String[] s = new String[1];
		if (isMe) {
			s[0] = getString(R.string.delete_discovery);
		} else {
			s[0] = getString(R.string.not_helpfull);
		}
		ListAdapter adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, s);
		AlertDialog.Builder b = new AlertDialog.Builder(ctx).setTitle(R.string.choice)
				.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The dialog closes before the chosen action starts.
						dialog.dismiss();
						switch (which) {
						case 0:
							if (isMe) {
								MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "ShanChu");
								new DeleteDisvoeryTask(mActivity, deleteDiscoveryTaskResultListener, true)
										.execute(String.valueOf(mDiscovery.getId()));
							} else {
								MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "JuBao");
								new UpdateDiscoveryStatusTask(mActivity, updateDiscoveryStatusListener, true)
										.execute(String.valueOf(mDiscovery.getId()), "nohelp");
							}
							break;

						default:
							break;
						}
					}
				});

		b.show();

	}

	/**
	 * Two-item dialog: index 0 shares to Weibo and index 1 opens the message editor for sharing to
	 * fans.
	 */
	public void showShareDialog() {
		Context ctx = new ContextThemeWrapper(mActivity, android.R.style.Theme_Light);
		String[] s = { getString(R.string.share_weibo), getString(R.string.share_to_fans) };
		ListAdapter adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, s);
		AlertDialog.Builder b = new AlertDialog.Builder(ctx).setTitle(R.string.choice)
				.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						switch (which) {

						case 0:// 微博分享
							// Sharing to Weibo needs a stored Weibo user ID; without one the bind
							// screen opens with request code 1026.
							if (TextUtils.isEmpty(GeneralUtil.loadWeiboUserId(mActivity))) {
								Intent i = new Intent(DiscoveryDetailActivity.this, BindSNSActivity.class);
								DiscoveryDetailActivity.this.startActivityForResult(i, 1026);
								showToast(R.string.error_not_bind_weibo);
								MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity",
										"WeiBoFenXiangWeiBangDing");
								return;
							} else {
								MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "WeiBoFenXiangYiBangDing");
								new ShareWebTask(mActivity, shareWebTaskResultListener, true).execute(String.valueOf(mDiscovery.getId()),
										"1");
							}
							break;
						case 1:// 粉丝分享
							MobclickAgent.onEvent(mActivity, "DiscoveryDetailActivity", "FenSiFenXiangYiDengLu");
							Intent intent = new Intent(mActivity, EditShareMessageActivity.class);
							intent.putExtra("discoveryId", mDiscovery.getId());
							startActivity(intent);
							break;
						default:
							break;
						}
					}
				});
		b.show();

	}

	/**
	 * Returns true without starting a search, so the search key does nothing on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return true;
	}

	/**
	 * Creates the shared Toast on first use and then only swaps its text before showing it.
	 */
	private void showToast(int resoureId) {
		if (mToast == null) {
			mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		}
		mToast.setText(resoureId);
		mToast.show();
	}

};
