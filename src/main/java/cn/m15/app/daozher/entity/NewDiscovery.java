/*
 * Keeps one draft discovery in GeneralUtil's saved values rather than in memory. Every getter
 * loads and every setter saves, so the single shared instance holds no state of its own and each
 * call needs a Context. Numeric fields are saved as text and parsed again on each read. cleanData
 * starts a fresh draft by setting the new flag and clearing the saved fields.
 */
package cn.m15.app.daozher.entity;

import android.content.Context;

public class NewDiscovery {
	
	/**
	 * Built when the class loads; because the constructor is private, this is the only instance.
	 */
	private static NewDiscovery instance = new NewDiscovery();
	
	
	private NewDiscovery(){};
	
	
	
	public static NewDiscovery getInstance(){
		
		return instance;
	}


	/**
	 * Long.parseLong throws NumberFormatException if the loaded text is null or not a whole
	 * number. setPhotoId saves id + "", so 42 is saved as "42" and reads back as 42.
	 */
	public long getPhotoId(Context context) {
		return Long.parseLong(GeneralUtil.loadDiscoveryPhotoId(context));
	}


	public void setPhotoId(Context context, long id) {
	      GeneralUtil.saveDiscoveryPhotoId(context, id + "");
	}


	/**
	 * setLon saves the caller's string unchecked, so "12.5" reads back as 12.5, while null or
	 * non-numeric text makes Double.parseDouble throw.
	 */
	public double getLon(Context context) {
		return Double.parseDouble(GeneralUtil.loadDiscoveryLon(context));
	}



	public void setLon(Context context, String lon) {
		  GeneralUtil.saveDiscoveryLon(context, lon);
	}


	public double getLat(Context context) {
		
		// Reads the same way as getLon: the text saved by setLat must parse as a double, or the
		// call throws NumberFormatException.
		return Double.parseDouble(GeneralUtil.loadDiscoveryLat(context));
	}



	public void setLat(Context context, String lat) {
		  GeneralUtil.saveDiscoveryLat(context, lat);
	}



	public String getLocation(Context context) {
		return GeneralUtil.loadDiscoveryLocation(context);
	}


	public void setLocation(Context context, String location) {
		 GeneralUtil.saveDiscoveryLocation(context, location);
	}


	public String getTag(Context context) {
		return GeneralUtil.loadDiscoveryTag(context);
	}


	public void setTag(Context context, String tag) {
		 GeneralUtil.saveDiscoveryTag(context, tag);
	}



	public String getDescription(Context context) {
		return GeneralUtil.loadDiscoveryDesc(context);
	}


   public void setDescription(Context context, String description) {
	   GeneralUtil.saveDiscoveryDesc(context, description);
	   
   }



	/**
	 * Same round trip as the photo id: the long from setPhotodate is saved as decimal text, and
	 * null or other text throws here.
	 */
	public long getPhotodate(Context context) {
		return Long.parseLong(GeneralUtil.loadDiscoveryDate(context));
	}


	public void setPhotodate(Context context, long photodate) {
		 GeneralUtil.saveDiscoveryDate(context, photodate + "");
	}


	/**
	 * This is the only setter that clears the flag, and it takes no argument; cleanData is what
	 * sets the flag back to true.
	 */
	public void setItsNotNewDiscovery(Context context) {
		 GeneralUtil.saveDiscoveryIsNew(context, false);
	}


	public boolean isNewDiscovery(Context context) {
		return GeneralUtil.loadDiscoveryIsNew(context);
	}



	public String getPhotopath(Context context) {
		return GeneralUtil.loadDiscoveryPhotoPath(context);
	}



	public void setPhotopath(Context context, String photopath) {
		 GeneralUtil.saveDiscoveryPhotoPath(context,photopath);
	}


	public String getTopicTitle(Context context) {
		return GeneralUtil.loadDiscoveryTopicName(context);
	}


	public void setTopicTitle(Context context, String name) {
		 GeneralUtil.saveDiscoveryTopicName(context,name);
	}


	public String getTopicTitleId(Context context) {
		return GeneralUtil.loadDiscoveryTopicId(context);
	}


	public void setTopicTitleId(Context context, String topictitleId) {
		 GeneralUtil.saveDiscoveryTopicId(context,topictitleId);
	}


	public String getDiscoveryType(Context context) {
		return GeneralUtil.loadNewDiscoveryType(context);
	}


	public void setDiscoveryType(Context context, String type) {
	    GeneralUtil.saveNewDiscoveryType(context, type);
	}


	/**
	 * Sets the new flag to true first and then saves null for eleven fields. The discovery type is
	 * not reset, so it keeps its last value into the next draft.
	 */
	public void cleanData(Context context) {
		GeneralUtil.saveDiscoveryIsNew(context, true);
		GeneralUtil.saveDiscoveryPhotoId(context, null);
		GeneralUtil.saveDiscoveryLon(context, null);
		GeneralUtil.saveDiscoveryLat(context, null);
		GeneralUtil.saveDiscoveryLocation(context, null);
		GeneralUtil.saveDiscoveryTag(context, null);
		GeneralUtil.saveDiscoveryDesc(context, null);
		GeneralUtil.saveDiscoveryDate(context, null);
		GeneralUtil.saveDiscoveryPhotoPath(context, null);
		GeneralUtil.saveDiscoveryTopicId(context, null);
		GeneralUtil.saveDiscoveryTopicName(context, null);
	}
}
