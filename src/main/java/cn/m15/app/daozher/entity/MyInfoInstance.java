/*
 * Holds the signed-in user's state in a singleton created at class load. Profile, session and
 * Weibo fields are not kept in memory: each getter and setter reads or writes the GeneralUtil
 * preferences, so these values survive restarts. The following and follower sets live only in two
 * in-memory maps keyed by user id, which start empty in each process. clearInfo resets both kinds
 * of state together.
 */
package cn.m15.app.daozher.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyInfoInstance {
  private static MyInfoInstance instance = new MyInfoInstance();

  private MyInfoInstance() {
  }

  public static MyInfoInstance getInstance() {
    return instance;
  }

  /**
   * Saving null removes each key, so later getters return null. The medal and Weibo entries stay
   * in place; clearWeiboInfo removes the Weibo ones.
   */
  public void clearInfo(Context ctx) {
    GeneralUtil.saveUserId(ctx, null);
    GeneralUtil.saveSession(ctx, null);
    GeneralUtil.saveUserName(ctx, null);
    GeneralUtil.saveUserAvatar(ctx, null);
    GeneralUtil.saveUserAddress(ctx, null);
    GeneralUtil.saveUserInvite(ctx, null);
    GeneralUtil.saveUserEmail(ctx, null);
    mFollows.clear();
    mFollowers.clear();
  }

  /**
   * userId must be non-null, or this call throws; with no stored id the result is false.
   */
  public boolean isMe(Context ctx, String userId) {
    return userId.equals(this.getMyID(ctx));
  }

  public String getMyName(Context ctx) {
    return GeneralUtil.loadUserName(ctx);
  }

  public String getUserEmail(Context ctx) {
    return GeneralUtil.loadUserEmail(ctx);
  }
  public String getMyAvatar(Context ctx) {
    return GeneralUtil.loadUserAvatar(ctx);
  }

  public String getMyAddress(Context ctx) {
    return GeneralUtil.loadUserAddress(ctx);
  }
  
  public String getMyID(Context ctx) {
    return GeneralUtil.loadUserId(ctx);
  }
  
  public String getSession(Context ctx) {
    return GeneralUtil.loadSession(ctx);
  }

  //My follows
  private HashMap<Integer, Follow> mFollows = new HashMap<Integer, Follow>();
  //Follow me
  private HashMap<Integer, Follow> mFollowers = new HashMap<Integer, Follow>();

  /**
   * Membership depends only on the int user id, not on Follow equality.
   */
  public boolean isMyFollowing(int userId) {
    return mFollows == null ? false : mFollows.containsKey(userId);
  }

  /**
   * A duplicate id is ignored, so the first Follow stored for an id is kept.
   */
  public void addToMyFollowing(Follow follow) {
    if (mFollows != null && !isMyFollowing(follow.getUserId())) {
      mFollows.put(follow.getUserId(), follow);
    }
  }

  public void removeMyFollowing(int userId) {
    if (mFollows != null) {
      mFollows.remove(userId);
    }
  }
 
  /**
   * Adds to the existing map without clearing it. A repeated id overwrites the earlier entry, so
   * the last one in the list wins.
   */
  public void setMyFollowing(ArrayList<Follow> follows) {
    int count = follows.size();
    for (int i = 0;i < count; i++) {
      Follow follow = follows.get(i);
      mFollows.put(follow.getUserId(), follow);
    }
  }

  /**
   * Returns a fresh list on each call, in HashMap iteration order rather than insertion order;
   * editing the list does not change the map.
   */
  public ArrayList<Follow> getMyFollowing() {
    Iterator<Map.Entry<Integer, Follow>> iter = mFollows.entrySet().iterator();
    ArrayList<Follow> list = new ArrayList<Follow>();
    while (iter.hasNext()) {
      Map.Entry<Integer, Follow> entry = iter.next();
      list.add(entry.getValue());
    }
    return list;
  }

  /**
   * Follows the same merge rules as setMyFollowing, applied to the followers map.
   */
  public void setMyFollowers(ArrayList<Follow> followers) {
    int count = followers.size();
    for (int i = 0;i < count; i++) {
      Follow follow = followers.get(i);
      mFollowers.put(follow.getUserId(), follow);
    }
  }

  public ArrayList<Follow> getMyFollowers() {
    Iterator<Map.Entry<Integer, Follow>> iter = mFollowers.entrySet().iterator();
    ArrayList<Follow> list = new ArrayList<Follow>();
    while (iter.hasNext()) {
      Map.Entry<Integer, Follow> entry = iter.next();
      list.add(entry.getValue());
    }
    return list;
  }

  /**
   * Updates only the display fields; id, session, invite, email and medal stay as stored.
   */
  public void setUserProfile(Context ctx, String name, String address, String avatar) {
    GeneralUtil.saveUserName(ctx, name);
    GeneralUtil.saveUserAvatar(ctx, avatar);
    GeneralUtil.saveUserAddress(ctx, address);
  }

  /**
   * Overwrites every stored user field, including the session; a null argument removes that key.
   */
  public void setUserInfo(Context ctx, String id, String session, String name, String avatar,
      String address, String invite, String email, String medal) {
    GeneralUtil.saveUserId(ctx, id);
    GeneralUtil.saveSession(ctx, session);
    GeneralUtil.saveUserName(ctx, name);
    GeneralUtil.saveUserAvatar(ctx, avatar);
    GeneralUtil.saveUserAddress(ctx, address);
    GeneralUtil.saveUserInvite(ctx, invite);
    GeneralUtil.saveUserEmail(ctx, email);
    GeneralUtil.saveUserMedal(ctx, medal);
  }

  /**
   * Leaves avatar, address, invite and medal as previously stored.
   */
  public void setUserRegisterInfo(Context ctx,String id, String session, String name, String email) {
    GeneralUtil.saveUserId(ctx, id);
    GeneralUtil.saveSession(ctx, session);
    GeneralUtil.saveUserName(ctx, name);
    GeneralUtil.saveUserEmail(ctx, email);
  }

  /**
   * This overload touches only the profile fields; id, session, invite and email stay as stored.
   */
  public void setUserInfo(Context ctx, String name, String avatar, String address, String medal) {
    GeneralUtil.saveUserName(ctx, name);
    GeneralUtil.saveUserAvatar(ctx, avatar);
    GeneralUtil.saveUserAddress(ctx, address);
    GeneralUtil.saveUserMedal(ctx, medal);
  }
  
  /**
   * Writes the four entries that GeneralUtil's Weibo loaders read back.
   */
  public void setWeiboUserInfo(Context ctx, String userId, String userKey, String userSecret, String name) {
    GeneralUtil.saveWeiboUserId(ctx, userId);
    GeneralUtil.saveWeiboUserKey(ctx, userKey);
    GeneralUtil.saveWeiboUserSecret(ctx, userSecret);
    GeneralUtil.saveWeiboUserName(ctx, name);
  }
  
  /**
   * Removing the keys makes each Weibo loader return null.
   */
  public void clearWeiboInfo(Context ctx) {
    GeneralUtil.saveWeiboUserId(ctx, null);
    GeneralUtil.saveWeiboUserKey(ctx, null);
    GeneralUtil.saveWeiboUserSecret(ctx, null);
    GeneralUtil.saveWeiboUserName(ctx, null);
  }
}
