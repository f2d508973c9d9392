/*
 * Drives the discovery-creation screens, the help screen and the avatar editor under Robolectric
 * against a local backend started fresh for each test, then checks what that backend stored. setUp
 * signs in user 2 by saving its id and a server session locally, and installs MediaRows as the
 * media store so a camera capture has a row and file path to write to. pickFromGallery stands in
 * for the gallery and crop apps: it answers the screen's pending picker intent with a JPEG it
 * writes, then answers the crop intent that follows. Backend.started and Backend.open pick up the
 * activity a screen launched, and tearDown stops the server.
 */
package cn.m15.app.daozher.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.m15.app.daozher.Backend;
import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.CameraUtil;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyInfoInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Creating a discovery from tab 3 or a topic, the help screen, and a new avatar. The gallery and
 * crop apps are not here, so the tests answer their intents as those apps would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateTest {
	/**
	 * Started anew in setUp; its users, discoveries, topics, images and records are what the
	 * assertions read back after the app acts.
	 */
	private BackendServer mServer;
	private Context mContext;
	/**
	 * The server's own user object, so a test can give it a weibo map before acting or read its
	 * new avatar after.
	 */
	private BackendServer.User mMe;

	@Before
	public void setUp() throws Exception {
		// Started first, because the session saved below comes from logging in on this server.
		mServer = Backend.start();
		mContext = RuntimeEnvironment.getApplication();
		System.setProperty("baidu.location", "39.9087,116.3975,北京市东城区天安门广场");
		mMe = mServer.users.get(2);
		// The saved id and the session from this server's login together make the app treat user 2
		// as signed in; uploadNeedsALoginAndAPhoto clears this to reach the logged-out path.
		GeneralUtil.saveUserId(mContext, "2");
		GeneralUtil.saveSession(mContext, mServer.login(mMe));
		// Registered before any activity is built, so every media store insert and query in these
		// tests goes to MediaRows.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaRows());
	}

	/**
	 * The device's media store as an app of this era saw it: rows keep the file path (_data) they
	 * are given, newest last. Robolectric's own media provider refuses _data, as newer Android does.
	 */
	public static class MediaRows extends ContentProvider {
		/**
		 * Rows in insert order; a row's id is its list size just after adding, so the first insert
		 * gets id 1.
		 */
		private final java.util.List<ContentValues> mRows = new java.util.ArrayList<ContentValues>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Like the real store, a row given no path gets one where the camera will write.
			if (values.get(MediaStore.Images.Media.DATA) == null)
				values.put(MediaStore.Images.Media.DATA, CameraUtil.getPhotoPath() + "/../Camera/"
						+ values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
			// The caller's own ContentValues object is kept, so a path added above is also visible
			// to the caller.
			mRows.add(values);
			// Ids count up from 1: after the third insert the list holds three rows and the
			// returned uri ends in 3.
			return ContentUris.withAppendedId(uri, mRows.size());
		}

		/**
		 * Projection, selection and order are ignored: the cursor always has one _data column,
		 * newest row first, so moveToFirst lands on the most recent insert.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (int i = mRows.size() - 1; i >= 0; i--)
				cursor.addRow(new Object[] { mRows.get(i).getAsString(MediaStore.Images.Media.DATA) });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** The gallery app: hands back a picture file of the given size and colour. */
	private void pickFromGallery(Activity activity, int color, int width) throws Exception {
		// Takes the newest launch made for a result; the screen must already have asked for a
		// picture, otherwise this is null and the call throws.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(mContext.getExternalCacheDir(), "picked.jpg");
		// Height is three quarters of the width: 800 gives 800x600, 300 gives 300x225, 200 gives
		// 200x150.
		Bitmap bitmap = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The picked item comes back as a file uri in the result data, the way a gallery returns
		// its choice.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is answered with RESULT_OK and a null Intent, so nothing about the picture
		// travels back in this result.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
	}

	/** JPEG keeps colours only roughly. */
	private static void assertColor(int expected, int actual) {
		// Each channel may be off by up to 24 of 255; red read back as 240, 10, 5 still passes
		// against 255, 0, 0.
		assertEquals(Color.red(expected), Color.red(actual), 24);
		assertEquals(Color.green(expected), Color.green(actual), 24);
		assertEquals(Color.blue(expected), Color.blue(actual), 24);
	}

	@Test
	public void createFromTheNewTabWithTopicPlaceAndWeibo() throws Exception {
		// The server user gets a weibo uid and the same uid is saved locally; with both in place
		// the upload is expected to post to weibo, checked through records below.
		mMe.weibo = new java.util.HashMap<String, String>(java.util.Map.of("uid", "555"));
		GeneralUtil.saveWeiboUserId(mContext, "555");
		CreateDiscoveryParentActivity tab = Robolectric.buildActivity(CreateDiscoveryParentActivity.class).setup().get();
		// The library button; pickFromGallery then answers both the picker and the crop it leads
		// to.
		tab.findViewById(R.id.creat_discovery_lib).performClick();
		pickFromGallery(tab, Color.RED, 800);
		// The editor launch is kept so the tab can be handed its result at the end.
		Intent editor = Backend.started(CreateDiscoveryActivity.class);
		CreateDiscoveryActivity create = Robolectric.buildActivity(CreateDiscoveryActivity.class, editor).setup().get();
		((EditText) create.findViewById(R.id.add_description)).setText("山顶的日落");
		create.findViewById(R.id.discovery_type).performClick();

		create.findViewById(R.id.discovery_topic).performClick();
		Intent pickTopic = Backend.started(TopicTitlesListActivity.class);
		TopicTitlesListActivity titles = Robolectric.buildActivity(TopicTitlesListActivity.class, pickTopic).setup().get();
		ListView list = (ListView) titles.findViewById(R.id.list);
		// Topic titles arrive from the server in the background, so the test waits for at least
		// three rows before taking the third.
		Backend.waitFor(() -> list.getAdapter().getCount() >= 3);
		android.view.View row = list.getAdapter().getView(2, null, list);
		String chosen = ((TextView) row.findViewById(R.id.topic_title)).getText().toString();
		// Position 2 with id 2; the title read from that row is what the editor must show
		// afterwards.
		list.performItemClick(row, 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(titles).getResultCode());
		// The titles screen only sets its result; delivering it to the editor is done by hand,
		// with no data.
		shadowOf(create).receiveResult(pickTopic, Activity.RESULT_OK, null);
		assertEquals(chosen, ((TextView) create.findViewById(R.id.discovery_topic)).getText().toString());

		create.findViewById(R.id.search_location).performClick();
		Intent locate = Backend.started(LocatePhotoActivity.class);
		LocatePhotoActivity map = Robolectric.buildActivity(LocatePhotoActivity.class, locate).setup().get();
		((EditText) map.findViewById(R.id.search_edit_city)).setText("北京");
		((EditText) map.findViewById(R.id.search_edit_area)).setText("颐和园");
		map.findViewById(R.id.search_btn).performClick();
		Backend.run(200);
		map.findViewById(R.id.rightBtn).performClick();
		// The map returns latitude scaled by a million: 39.9998 becomes 39999800, and it reaches
		// the server as 39.9998 below.
		assertEquals(39999800, map.getIntent() == null ? 0 : (int) shadowOf(map).getResultIntent().getDoubleExtra("tag_lat", 0));
		shadowOf(create).receiveResult(locate, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		TextView place = (TextView) create.findViewById(R.id.add_location);
		// The address text fills in only after the result is handled, hence a wait rather than a
		// plain assert.
		Backend.waitFor(() -> "北京市海淀区新建宫门路19号".equals(place.getText().toString()));

		create.findViewById(R.id.rightBtn).performClick();
		// The upload runs in the background; the editor finishing marks that it has returned.
		Backend.waitFor(create::isFinishing);
		assertEquals(mContext.getString(R.string.upload_sucess), ShadowToast.getTextOfLatestToast());
		// The newest discovery on the server is the one just uploaded.
		BackendServer.Disc made = mServer.discoveries.get(mServer.discoveries.size() - 1);
		assertEquals("山顶的日落", made.description);
		assertEquals(0, made.type);
		assertEquals(chosen, mServer.topics.get(made.topicId).getString("title"));
		assertEquals("北京市海淀区新建宫门路19号", made.location);
		assertEquals(39.9998, Double.parseDouble(made.lat), 1e-6);
		assertTrue(mServer.records.contains("weibo discovery " + made.id));
		// Decodes the stored upload and samples pixel (10, 10) against red within JPEG tolerance.
		assertColor(Color.RED, BitmapFactory.decodeByteArray(mServer.images.get(made.photoId), 0,
				mServer.images.get(made.photoId).length).getPixel(10, 10));
		// The topic id saved while editing must be cleared once the upload succeeds.
		assertNull(GeneralUtil.loadDiscoveryTopicId(mContext));

		// Returning OK from the editor to the tab leads to the user's own discovery page, opened
		// with user_id 2.
		shadowOf(tab).receiveResult(editor, Activity.RESULT_OK, null);
		assertEquals("2", Backend.started(MyDiscoveryActivity.class).getStringExtra("user_id"));
	}

	@Test
	public void aCameraPhotoOpensTheEditor() throws Exception {
		CreateDiscoveryParentActivity tab = Robolectric.buildActivity(CreateDiscoveryParentActivity.class).setup().get();
		tab.findViewById(R.id.creat_discovery_camera).performClick();
		// A cancelled camera result must start nothing, neither a crop nor the editor.
		shadowOf(tab).receiveResult(shadowOf(tab).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(tab).getNextStartedActivityForResult());
		tab.findViewById(R.id.creat_discovery_camera).performClick();
		Intent camera = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The newest media row, first from MediaRows.query, gives the path the shot is written to,
		// as the camera app would find it.
		Cursor row = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		row.moveToFirst();
		Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.YELLOW);
		FileOutputStream out = new FileOutputStream(row.getString(0));
		row.close();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The camera reports OK with no data; the picture exists only in the file written above.
		shadowOf(tab).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(tab).getNextStartedActivityForResult().intent;
		shadowOf(tab).receiveResult(crop, Activity.RESULT_OK, null);
		CreateDiscoveryActivity create = Backend.open(CreateDiscoveryActivity.class);
		// A camera photo shows the rotate controls in the editor.
		assertEquals(View.VISIBLE, create.findViewById(R.id.rotate_group).getVisibility());
	}

	@Test
	public void uploadNeedsALoginAndAPhoto() throws Exception {
		// Built with no intent, so the editor holds no photo.
		CreateDiscoveryActivity create = Robolectric.buildActivity(CreateDiscoveryActivity.class).setup().get();
		create.findViewById(R.id.rightBtn).performClick();
		// While signed in, a missing photo is what gets reported.
		assertEquals(mContext.getString(R.string.error_upload_discovery_need_picture), ShadowToast.getTextOfLatestToast());
		// With the photo still missing, the login message on the next click shows the login check
		// comes before the photo check.
		MyInfoInstance.getInstance().clearInfo(mContext);
		create.findViewById(R.id.rightBtn).performClick();
		assertEquals(mContext.getString(R.string.error_upload_discovery_need_login), ShadowToast.getTextOfLatestToast());
		// Failing the login check must also open the login screen.
		Backend.started(LoginOrRegisterActivity.class);
	}

	@Test
	public void joiningATopicCreatesInIt() throws Exception {
		DetailTopicActivity topic = Robolectric.buildActivity(DetailTopicActivity.class,
				new Intent().putExtra("topicid", "2")).setup().get();
		// Topic details load from the server; the expected title shows they have arrived.
		Backend.waitFor(() -> "城市的天际线".equals(((TextView) topic.findViewById(R.id.topic_title)).getText().toString()));
		topic.findViewById(R.id.join_topic).performClick();
		CreateDiscoveryActivity create = Backend.open(CreateDiscoveryActivity.class);
		// Item 1 of the source dialog leads to the gallery, whose GET_CONTENT intent
		// pickFromGallery checks and answers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickFromGallery(create, Color.BLUE, 300);
		create.findViewById(R.id.rightBtn).performClick();
		Backend.waitFor(create::isFinishing);
		// Joining from topic 2 carries that topic id into the new discovery.
		assertEquals("2", mServer.discoveries.get(mServer.discoveries.size() - 1).topicId);
	}

	@Test
	public void theHelpLinkShowsThePictures() throws Exception {
		CreateDiscoveryParentActivity tab = Robolectric.buildActivity(CreateDiscoveryParentActivity.class).setup().get();
		tab.findViewById(R.id.create_help).performClick();
		CreateHelpActivity help = Backend.open(CreateHelpActivity.class);
		assertEquals(4, ((android.widget.Gallery) help.findViewById(R.id.gallery)).getAdapter().getCount());
	}

	@Test
	public void aNewAvatarIsUploadedAndServed() throws Exception {
		// Local profile seeded from the server user so the edit screen opens with current values.
		MyInfoInstance.getInstance().setUserInfo(mContext, mMe.name, mMe.avatar, mMe.address, mMe.medal);
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		edit.findViewById(R.id.real_avatar_edit).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickFromGallery(edit, Color.GREEN, 200);
		edit.findViewById(R.id.rightBtn).performClick();
		String saved = mContext.getString(R.string.update_profile_sucess);
		Backend.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		// The server user's avatar value must have been replaced by the upload.
		assertTrue(!"12".equals(mMe.avatar));
		assertEquals(mMe.avatar, MyInfoInstance.getInstance().getMyAvatar(mContext));
		// Fetches the avatar from the test media host the way a client would and samples an inner
		// pixel for green.
		Bitmap served = BitmapFactory.decodeStream(new URL("http://media.app.example/avatars/" + mMe.avatar + "/avatar.jpg").openStream());
		assertColor(Color.GREEN, served.getPixel(5, 5));
	}
}
