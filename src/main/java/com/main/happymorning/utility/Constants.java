/*
 * Holds shared string constants that other classes reference by name, so each value is defined in
 * one place.
 */
package com.main.happymorning.utility;

public class Constants 
{
	/**
	 * These are compile-time constants, so Java inlines their values into any class that uses
	 * them, and those classes must be recompiled after a value changes.
	 */
	public static final String PARAM_SIZE = "z";
	public static final String PARAM_STOCK_YAHOO = "s";
	public static final String PARAM_STOCK_TIME = "t";
	
	
	//broadcast action constants
	public static final String BROADCAST_ACTION =
            "com.thoughtchimp.displayevent";
	
	public static final String REFRESH_ALERT_TEXT = "refresh alert text";

	
	
	 public static final String ADD_NEW_STOCK_SELECTED_LIST = "add_new_stock";
	  public static final String RECIEVER_TO_ACTIVITY = "receiver_to_act" ;

	  public static final String  TAG =   "STOCK";
	  
	  public static final String  PREF_TAG =   "PREFERENCES";
	  
	  public static final String CHANGE_IMAGE_ACTION = "RELOAD_IMAGE" ;
	  
	  public static final String EXPLITCITLY_REFRESH = "EXPLICITLY_ACT_REFRESH";
	  public static final String NOTIFICATION_NUMBER = "NUMBER";
	  
	  
	  
	  
	  /**
	   * Any code that compares strings matches on these values, not on the field names, so a value
	   * must stay the same wherever it is compared.
	   */
	  static final public String ACTION = "SPARTANS_START_FIGHT_FOR_SOMETHING_NEW";
	  static final public String CONNECTION_ACTION = "Connection";
	  
	  static final public String REFRESH_NOTIFICATION = "SPARTANS_START_REFRESHING_NOTI";
	  static final public String REFRESH_INDIVIDUAL = "SPARTANS_START_REFRESHING";
	  
	  static final public String IMAGE_DOWNLOAD_ACTION = "SPARTANS_START_FIGHT_FOR_NEW_IMAGE";
	  
	  public static final String STOCK_ID_TAG = "STOCK_ID";
		public static final String STOCK_CAT = "s_cat";
		public static final String STOCK_NAME = "s_name";
	  
	  
	 

}
