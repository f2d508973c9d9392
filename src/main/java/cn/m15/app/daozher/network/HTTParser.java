/*
 * Converts the text of a server reply into a HashMap with one entry per top-level key. parse walks
 * the keys, parseList builds typed lists for arrays, choosing the element class by the key's name,
 * and parseDiscovery maps one object to a Discovery. Nested objects are used in three places:
 * under "discoveries", inside each topic, and as any top-level object value. Missing fields become
 * defaults from org.json's opt methods instead of errors.
 */
package cn.m15.app.daozher.network;

import cn.m15.app.daozher.entity.Comment;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.Follow;
import cn.m15.app.daozher.entity.MyNotification;
import cn.m15.app.daozher.entity.Note;
import cn.m15.app.daozher.entity.OauthData;
import cn.m15.app.daozher.entity.Topic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns the server's JSON reply into the result map the screens read. JSON strings stay Strings
 * and whole numbers become Integers, so the server's types are the callers' types; the entity
 * lists (and the single "discovery" object) become entity classes.
 */
public class HTTParser {

	/**
	 * Throws JSONException when the body is not a JSON object, for example an empty string or a
	 * top-level array.
	 */
	public static HashMap<String, Object> parse(String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		HashMap<String, Object> result = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// JSONObject.get never returns Java null here; a JSON null comes back as the
			// JSONObject.NULL sentinel, which is handled below.
			Object value = json.get(key);
			if (value instanceof JSONArray) {
				value = parseList(key, (JSONArray) value);
			} else if (value instanceof JSONObject) {
				// Every top-level object is read as a Discovery, whatever its key is called.
				value = parseDiscovery((JSONObject) value);
			} else if (value == JSONObject.NULL) {
				// Turns the sentinel into Java null, so callers can test the entry against null.
				value = null;
			}
			result.put(key, value);
		}
		return result;
	}

	/**
	 * Returns a list that is always non-null. For a key not matched below, each element is
	 * skipped, so a "tags" array of three objects gives an empty list.
	 */
	private static ArrayList<Object> parseList(String key, JSONArray array) throws JSONException {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			// Each element must be a JSON object; a number or a string in the array makes
			// getJSONObject throw, and the whole parse fails.
			JSONObject o = array.getJSONObject(i);
			if (key.equals("discoveries")) {
				list.add(parseDiscovery(o));
			} else if (key.equals("comments")) {
				Comment c = new Comment();
				c.setUserId(o.optInt("userId"));
				c.setUserName(o.optString("userName"));
				c.setUserComment(o.optString("userComment"));
				c.setDate(o.optString("date"));
				list.add(c);
			} else if (key.equals("topics")) {
				Topic t = new Topic();
				t.setId(o.optString("id"));
				t.setTitle(o.optString("title"));
				t.setDescription(o.optString("description"));
				ArrayList<Discovery> discoverys = new ArrayList<Discovery>();
				// A topic with no "discoveries" array gets an empty list instead of null, because
				// the loop condition checks for a missing array.
				JSONArray shown = o.optJSONArray("discoveries");
				for (int j = 0; shown != null && j < shown.length(); j++)
					discoverys.add(parseDiscovery(shown.getJSONObject(j)));
				t.setDiscoverys(discoverys);
				list.add(t);
			} else if (key.equals("notes")) {
				Note n = new Note();
				n.setTitle(o.optString("title"));
				list.add(n);
			} else if (key.equals("lists")) {
				MyNotification n = new MyNotification();
				n.setType(o.optString("type"));
				n.setUserId(o.optInt("userId"));
				n.setUserName(o.optString("userName"));
				n.setDiscoveryId(o.optInt("discoveryId"));
				n.setPhotoId(o.optString("photoId"));
				n.setInfo(o.optString("info"));
				n.setDate(o.optLong("date"));
				list.add(n);
			} else if (key.equals("oauth")) {
				OauthData d = new OauthData();
				d.setType(o.optInt("type"));
				d.setUid(o.optString("uid"));
				d.setToken(o.optString("token"));
				d.setSecret(o.optString("secret"));
				d.setName(o.optString("name"));
				list.add(d);
			} else if (key.equals("follows") || key.equals("followers")) {
				Follow f = new Follow();
				f.setUserId(o.optInt("userId"));
				f.setUserName(o.optString("userName"));
				f.setAvatarId(o.optString("avatarId"));
				f.setMedal(o.optString("medal"));
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * optInt gives 0 and optString gives "" for missing fields. The exceptions are distance and
	 * noteName, which stay null, and noteId, which defaults to "0".
	 */
	private static Discovery parseDiscovery(JSONObject o) {
		Discovery d = new Discovery();
		d.setId(o.optInt("id"));
		d.setUserId(o.optInt("userId"));
		d.setUserName(o.optString("userName"));
		d.setAvatarId(o.optString("avatarId"));
		d.setMedal(o.optString("medal"));
		d.setPhotoId(o.optString("photoId"));
		d.setLat(o.optString("lat"));
		d.setLon(o.optString("lon"));
		d.setLocation(o.optString("location"));
		d.setDescription(o.optString("description"));
		d.setDate(o.optString("date"));
		d.setDistance(o.optString("distance", null));
		d.setViewCount(o.optInt("viewCount"));
		d.setThanksCount(o.optInt("thanksCount"));
		d.setCommentCount(o.optInt("commentCount"));
		d.setFeatured(o.optInt("featured"));
		d.setNoteId(o.optString("noteId", "0"));
		d.setNoteName(o.optString("noteName", null));
		return d;
	}
}
