/*
 * Each public method names one server method and lists its form fields as alternating key and
 * value arguments. call adds the stored session and user id, posts the form with HTTPUtil, logs
 * the raw reply and hands it to HTTParser. uploadImage instead builds a Bundle and posts through
 * ImageUploader. The class keeps no state, and every method blocks until the server replies.
 */
package cn.m15.app.daozher.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.entity.OauthData;
import cn.m15.lib.imageuploader.ConstantValues;
import cn.m15.lib.imageuploader.ImageUploader;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The app's calls to its server. Each posts its fields to HOST + "/" + its own name, with the
 * saved session and user id, and returns the parsed reply: "return" is an Integer, 0 on success,
 * otherwise an ErrorCode code. I/O and parse errors are thrown to the calling task.
 */
public class NetworkManager {
	private static final String TAG = "NetworkManager";

	/**
	 * Base URL for every call, uploadImage included; the method name is appended after a slash.
	 */
	public static final String HOST = "http://api.service.example";

	/** Posts the key/value pairs to the named method. */
	private static HashMap<String, Object> call(Context ctx, String method, Object... fields) throws Exception {
		// A LinkedHashMap keeps entries in the order they are put, so session and uid come before
		// the caller's fields.
		LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
		// Put first, so a caller field keyed session or uid would overwrite these values.
		form.put("session", GeneralUtil.loadSession(ctx));
		form.put("uid", GeneralUtil.loadUserId(ctx));
		for (int i = 0; i < fields.length; i += 2) {
			// Non-String values go through String.valueOf, so Integer 5 becomes "5". A null value
			// stays a null entry rather than the text "null". A repeated key keeps its first
			// position but takes its last value.
			form.put((String) fields[i], fields[i + 1] == null ? null : String.valueOf(fields[i + 1]));
		}
		String reply = HTTPUtil.post(HOST + "/" + method, form);
		// Goes through MyLog.d, so the reply text is logged only while MyLog.DEBUG is true.
		MyLog.d(TAG, method + " -> " + reply);
		return HTTParser.parse(reply);
	}

	public static HashMap<String, Object> doLogin(Context ctx, String email, String password) throws Exception {
		return call(ctx, "doLogin", "email", email, "password", password);
	}

	public static HashMap<String, Object> doLogout(Context ctx) throws Exception {
		return call(ctx, "doLogout");
	}

	public static HashMap<String, Object> doRegister(Context ctx, String email, String password, String name,
			String invite, String avatar) throws Exception {
		return call(ctx, "doRegister", "email", email, "password", password, "name", name, "invite", invite,
				"avatar", avatar);
	}

	public static HashMap<String, Object> uploadClientInfo(Context ctx, String imei, String imsi, String client)
			throws Exception {
		return call(ctx, "uploadClientInfo", "imei", imei, "imsi", imsi, "client", client);
	}

	public static HashMap<String, Object> checkUpgrade(Context ctx, String imei) throws Exception {
		return call(ctx, "checkUpgrade", "imei", imei);
	}

	/**
	 * userId is an Integer so it can be null; otherwise it is posted as its decimal text under
	 * user_id.
	 */
	public static HashMap<String, Object> queryUser(Context ctx, Integer userId, String lon, String lat, String type)
			throws Exception {
		return call(ctx, "queryUser", "user_id", userId, "lon", lon, "lat", lat, "type", type);
	}

	public static HashMap<String, Object> oauthQuery(Context ctx) throws Exception {
		return call(ctx, "oauthQuery");
	}

	/**
	 * oauthLogin and oauthUpdate send the same five fields and differ only in the server method
	 * named. The int type is boxed and posted as text, so 1 goes out as "1".
	 */
	public static HashMap<String, Object> oauthLogin(Context ctx, OauthData data) throws Exception {
		return call(ctx, "oauthLogin", "type", data.getType(), "oauth_uid", data.getUid(), "token", data.getToken(),
				"secret", data.getSecret(), "name", data.getName());
	}

	public static HashMap<String, Object> oauthUpdate(Context ctx, OauthData data) throws Exception {
		return call(ctx, "oauthUpdate", "type", data.getType(), "oauth_uid", data.getUid(), "token", data.getToken(),
				"secret", data.getSecret(), "name", data.getName());
	}

	public static HashMap<String, Object> changeProfile(Context ctx, String name, String address, String avatar)
			throws Exception {
		return call(ctx, "changeProfile", "name", name, "address", address, "avatar", avatar);
	}

	public static HashMap<String, Object> uploadFeedback(Context ctx, String client, String email, String content)
			throws Exception {
		return call(ctx, "uploadFeedback", "client", client, "email", email, "content", content);
	}

	/**
	 * replyUserId is posted under reply_uid; a null replyUserId becomes a null entry.
	 */
	public static HashMap<String, Object> makeComment(Context ctx, Integer discoveryId, String comment,
			String replyUserId) throws Exception {
		return call(ctx, "makeComment", "discovery_id", discoveryId, "comment", comment, "reply_uid", replyUserId);
	}

	/**
	 * size and page are ints, so they are always sent; for example size 20, page 2 posts "20" and
	 * "2".
	 */
	public static HashMap<String, Object> getComments(Context ctx, int discoveryId, int size, int page)
			throws Exception {
		return call(ctx, "getComments", "discovery_id", discoveryId, "size", size, "page", page);
	}

	/**
	 * The other user's id goes under user_id, while the caller's own id still goes under uid;
	 * makeUnfollow below uses the same form.
	 */
	public static HashMap<String, Object> makeFollow(Context ctx, String userId) throws Exception {
		return call(ctx, "makeFollow", "user_id", userId);
	}

	public static HashMap<String, Object> makeUnfollow(Context ctx, String userId) throws Exception {
		return call(ctx, "makeUnfollow", "user_id", userId);
	}

	public static HashMap<String, Object> deleteDiscovery(Context ctx, String discoveryId) throws Exception {
		return call(ctx, "deleteDiscovery", "discovery_id", discoveryId);
	}

	public static HashMap<String, Object> updateDiscoveryStatus(Context ctx, Integer discoveryId, String operation)
			throws Exception {
		return call(ctx, "updateDiscoveryStatus", "discovery_id", discoveryId, "operation", operation);
	}

	/**
	 * snsType is sent unchanged under sns; shareNote and shareTopic below use the same form with
	 * note_id and topic_id.
	 */
	public static HashMap<String, Object> shareWeb(Context ctx, String discoveryId, String snsType) throws Exception {
		return call(ctx, "shareWeb", "discovery_id", discoveryId, "sns", snsType);
	}

	public static HashMap<String, Object> shareNote(Context ctx, String noteId, String snsType) throws Exception {
		return call(ctx, "shareNote", "note_id", noteId, "sns", snsType);
	}

	public static HashMap<String, Object> shareTopic(Context ctx, String topicId, String snsType) throws Exception {
		return call(ctx, "shareTopic", "topic_id", topicId, "sns", snsType);
	}

	public static HashMap<String, Object> shareWithFollows(Context ctx, Integer discoveryId, String message)
			throws Exception {
		return call(ctx, "shareWithFollows", "discovery_id", discoveryId, "message", message);
	}

	/**
	 * Ten fields in the order shown. share and type are Integer, so a null there becomes a null
	 * entry instead of a number.
	 */
	public static HashMap<String, Object> newDiscovery(Context ctx, String photoId, Integer share, String lon,
			String lat, String location, String tag, String description, String date, String topicId, Integer type)
			throws Exception {
		return call(ctx, "newDiscovery", "photo_id", photoId, "share", share, "lon", lon, "lat", lat, "location",
				location, "tag", tag, "description", description, "date", date, "topic_id", topicId, "type", type);
	}

	/**
	 * Here size and page are int, while getNoteDiscovery, getTopicDicoverys and the topic calls
	 * take them as String; all reach the form as text.
	 */
	public static HashMap<String, Object> getDiscoveries(Context ctx, String lon, String lat, String filter, int size,
			int page) throws Exception {
		return call(ctx, "getDiscoveries", "lon", lon, "lat", lat, "filter", filter, "size", size, "page", page);
	}

	public static HashMap<String, Object> getOneDiscovery(Context ctx, String discoveryId) throws Exception {
		return call(ctx, "getOneDiscovery", "discovery_id", discoveryId);
	}

	public static HashMap<String, Object> getNoteDiscovery(Context ctx, String noteId, String lon, String lat,
			String size, String page) throws Exception {
		return call(ctx, "getNoteDiscovery", "note_id", noteId, "lon", lon, "lat", lat, "size", size, "page", page);
	}

	public static HashMap<String, Object> getNoteTitle(Context ctx, String noteId, String lon, String lat,
			String order) throws Exception {
		return call(ctx, "getNoteTitle", "note_id", noteId, "lon", lon, "lat", lat, "order", order);
	}

	/**
	 * The string must match the server's path exactly as spelled; renaming the Java method must
	 * leave it unchanged.
	 */
	public static HashMap<String, Object> getTopicDicoverys(Context ctx, String topicId, String lon, String lat,
			String order, String size, String page) throws Exception {
		return call(ctx, "getTopicDicoverys", "topic_id", topicId, "lon", lon, "lat", lat, "order", order, "size",
				size, "page", page);
	}

	public static HashMap<String, Object> getTopics(Context ctx, String order, String size, String page)
			throws Exception {
		return call(ctx, "getTopics", "order", order, "size", size, "page", page);
	}

	public static HashMap<String, Object> getTopicTitles(Context ctx, String order, String size, String page)
			throws Exception {
		return call(ctx, "getTopicTitles", "order", order, "size", size, "page", page);
	}

	public static HashMap<String, Object> getNotifications(Context ctx, int size, int page) throws Exception {
		return call(ctx, "getNotifications", "size", size, "page", page);
	}

	public static HashMap<String, Object> getNotificationsCount(Context ctx) throws Exception {
		return call(ctx, "getNotificationsCount");
	}

	public static HashMap<String, Object> getLatLonViaCityName(Context ctx, String city) throws Exception {
		return call(ctx, "getLatLonViaCityName", "city", city);
	}

	/**
	 * Takes lat before lon, while most calls here take lon first; mixing the two orders at a call
	 * site swaps the coordinates.
	 */
	public static HashMap<String, Object> getCityNameViaLatLon(Context ctx, String lat, String lon) throws Exception {
		return call(ctx, "getCityNameViaLatLon", "lat", lat, "lon", lon);
	}

	public static HashMap<String, Object> findTag(Context ctx, String lon, String lat, String name) throws Exception {
		return call(ctx, "findTag", "lon", lon, "lat", lat, "name", name);
	}

	public static HashMap<String, Object> queryTag(Context ctx, String lon, String lat) throws Exception {
		return call(ctx, "queryTag", "lon", lon, "lat", lat);
	}

	/**
	 * Posts the bitmap as multipart through ImageUploader; "photo" in the reply is the new image id.
	 */
	public static HashMap<String, Object> uploadImage(Context ctx, String type, Bitmap bitmap) throws Exception {
		Bundle params = new Bundle();
		// type goes under ImageUploader's own key constant; session and uid follow under the same
		// keys call uses.
		params.putString(ConstantValues.PARAM_KEY_TYPE, type);
		params.putString("session", GeneralUtil.loadSession(ctx));
		params.putString("uid", GeneralUtil.loadUserId(ctx));
		String reply = new ImageUploader().upload(ctx, HOST + "/uploadImage", bitmap, null, params);
		MyLog.d(TAG, "uploadImage -> " + reply);
		// Callers must check for null before reading "return" or "photo".
		return reply == null ? null : HTTParser.parse(reply);
	}
}
