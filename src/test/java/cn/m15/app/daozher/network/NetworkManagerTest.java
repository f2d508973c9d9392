package cn.m15.app.daozher.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import backend.BackendServer;
import cn.m15.app.daozher.Backend;
import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Comment;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.GeneralUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rules the screens rest on, through NetworkManager against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
	private BackendServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mServer = Backend.start();
		mContext = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void signIn(String email) throws Exception {
		HashMap<String, Object> res = NetworkManager.doRegister(mContext, email, "secret", "旅人", null, null);
		GeneralUtil.saveUserId(mContext, (String) res.get("uid"));
		GeneralUtil.saveSession(mContext, (String) res.get("session"));
	}

	@Test
	public void roundTripFromRegisterToComments() throws Exception {
		signIn("a@example.com");
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		String photoId = (String) NetworkManager.uploadImage(mContext, "photo", photo).get("photo");
		HashMap<String, Object> made = NetworkManager.newDiscovery(mContext, photoId, 0, "116.3975", "39.9087",
				"天安门", "", "红墙", "1700000000", null, 1);
		assertEquals(0, made.get("return"));

		ArrayList<Discovery> near = (ArrayList<Discovery>) NetworkManager
				.getDiscoveries(mContext, "116.3975", "39.9087", "all", 30, 0).get("discoveries");
		Discovery mine = near.get(0);
		assertEquals("红墙", mine.getDescription());
		assertEquals(photoId, mine.getPhotoId());

		assertEquals(0, NetworkManager.makeComment(mContext, mine.getId(), "好看", "").get("return"));
		HashMap<String, Object> comments = NetworkManager.getComments(mContext, mine.getId(), 10, 0);
		assertEquals("1", comments.get("total"));
		assertEquals("好看", ((ArrayList<Comment>) comments.get("comments")).get(0).getUserComment());

		InputStream served = new URL("http://media.app.example/media/" + photoId + "/large.jpg").openStream();
		Bitmap back = BitmapFactory.decodeStream(served);
		assertEquals(40, back.getWidth());
	}

	@Test
	public void nearbyIsSortedByDistanceFromTheCaller() throws Exception {
		ArrayList<Discovery> near = (ArrayList<Discovery>) NetworkManager
				.getDiscoveries(mContext, "121.4998", "31.2397", "all", 30, 0).get("discoveries");
		double last = -1;
		for (Discovery d : near) {
			double km = Double.parseDouble(d.getDistance());
			assertTrue(km >= last);
			last = km;
		}
		assertEquals("陆家嘴的夜景", near.get(0).getDescription());
	}

	@Test
	public void errorCodesMapToTheirText() throws Exception {
		assertEquals(-2, NetworkManager.makeFollow(mContext, "1").get("return"));
		signIn("b@example.com");
		HashMap<String, Object> taken = NetworkManager.doRegister(mContext, "b@example.com", "x", "y", null, null);
		assertEquals(R.string.register_failed_info_1102, ErrorCode.getErrorString((Integer) taken.get("return")));
		HashMap<String, Object> wrong = NetworkManager.doLogin(mContext, "b@example.com", "wrong");
		assertEquals(R.string.login_failed_info_1202, ErrorCode.getErrorString((Integer) wrong.get("return")));
		assertEquals(-8, NetworkManager.deleteDiscovery(mContext, "1").get("return"));
	}
}
