/*
 * Static bridge between native game code and the Android activity. Most public static methods
 * forward their arguments unchanged to same-named static methods on AppActivity. The native
 * declarations carry results the other way, from Java into native code: recording and audio
 * results, voice-room events, device info and generic code/string messages. The class keeps no
 * state of its own, so anything shared between calls lives in AppActivity. openURLDefault and
 * getLoginUserInfo do their own work rather than forwarding.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;

public class Platform {	
	public static void set_zoneId(String zoneId)
    {
		AppActivity.set_zoneId(zoneId);
    }
	public static void set_WritePath(String aPath)
	{
		AppActivity.set_WritePath(aPath);
	}
	
	/**
	 * Counterpart of the native pushDataJavaToCPlus below: both directions use the same shape of
	 * an int code plus a string payload.
	 */
	public static void pushDataCPlusToJava(int aCode, String aStr)
	{
		AppActivity.pushDataCPlusToJava(aCode,aStr);
	}
	public static void pay(int aType, String baoshiNum)
	{
		AppActivity.pay(aType,baoshiNum);
	}

	public static void TXSendToQQWithPhoto(int scene, String imgName){

	}
	public static void TXSendToWeixinWithPhoto(int scene, String mediaTagName, String imgName){

	}
	public static void TXSendToWeixinShare(String title, String desc, String mediaTagName){

	}

	/**
	 * Native methods are bound by the JVM from the loaded native library, so calling any of them
	 * before that library is loaded throws UnsatisfiedLinkError.
	 */
	public static native void startRecordingCallback( int result, int outFileSize, float RecordTime);

	public static native void stopRecordingCallback( float voiceTime, int outFileSize);

	public static native void playAudioCallback( int result, String path);

	public static native void sendAudioCallback( String path, int result);

	public static native void downloadAudioCallback( int result, String path);

	public static native void audioToTextCallback( String path, int result);

	public static native void pushDataJavaToCPlus( int aCode, String aStr);

	public static native void txerrorcodefromjava(int  errorcode); 

	/**
	 * result is a boxed Boolean, so the native side receives an object reference rather than a
	 * primitive flag.
	 */
	public static native void systemInfo( String imei,

			String imsi,

			String model,

			String osVersion,

			String language,

			String networkInfo,

			String deviceInfo,

			String other,

			Boolean result,

			String uid); 

	 public static boolean isRoot() 
	    { 
	    	 boolean root = false; 
	    
	    	 return root; 
	    }
	 public static void initQuadaNia(String appName, String gameId)
	 {
		 AppActivity.initQuadaNia(appName, gameId);
	 }
	 
	 public static void loginQuadaNia(boolean autoLogin)
	 {
		 AppActivity.loginQuadaNia(autoLogin);
	 }
	 
	 public static void switchAccountQuadaNia()
	 {
		 AppActivity.switchAccountQuadaNia();
	 }

	 public static long getTotalSize(){
		 return AppActivity.getTotalSize();
	 }

	 public static long getCurrentDlSize(){
		 return AppActivity.getCurrentDlSize();
	 }

	 public static boolean isDownloadFinished(){
		 return AppActivity.isDownloadFinished();
	 }

	 public static boolean isSmallPkg(){
	 	return AppActivity.isSmallPkg();
	 }

	 public static void openDownload(){
		 AppActivity.openDownload();
	 }

	 public static void closeDownload(){
		 AppActivity.closeDownload();
	 }

	 public static void twiceLoad(){
		 AppActivity.twiceLoad();
	 }
	 
	 public static void userCenterQuadaNia()
	 {
		 AppActivity.userCenterQuadaNia();
	 }
	 
	 public static void onGAEvent(String gameId, String eventType, String eventdata, int policyType, int isCollectBasedata)
	 {
	     AppActivity.onGAEvent(gameId, eventType, eventdata, policyType, isCollectBasedata);
	 }
	 
	 public static boolean isHasSwitchAccount()
	 {
		 return AppActivity.isHasSwitchAccount();
	 }
	 
	 public static boolean isLogined()
	 {
		 return AppActivity.isLogined();
	 }
	 
	 /**
	  * Returns true only once startActivity has been called without throwing; no handling app, or
	  * any exception from parsing or launching, gives false.
	  */
	 public static boolean openURLDefault( String url )  
	 {
		 boolean ret = false;
		 try
		 {
			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			 // Resolving first avoids ActivityNotFoundException when no installed app can view
			 // this URI, and returns false instead.
			 if (intent.resolveActivity(AppActivity.instance().getPackageManager()) != null)
			 {
				 AppActivity.instance().startActivity(intent);
				 ret = true;
			 }
		  }
		  catch (Exception e)
		  {
			  // The exception is logged and swallowed, so callers see only the false return value.
			  Log.e("Platform", "failed to open url", e);
		  }
		  return ret;
	 }

	 public static void countLoginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, int createtime){
		 AppActivity.countLoginOkQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, createtime);
	 }

	 public static void countCreateRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, int createtime){
		 AppActivity.countCreateRoleQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, createtime);
	 }

	 /**
	  * Argument order differs from the two methods above: zoneId and zoneName come before level
	  * here, and the level is named level rather than roleLevel.
	  */
	 public static void countRoleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, String level, int createtime){
		 AppActivity.countRoleLevelUpQuadaNia(roleId, roleName, zoneId, zoneName, level, createtime);
	 }
	 
	/**
	 * Voice-room callbacks into native code; each member list arrives as one string rather than an
	 * array.
	 */
	static public native void onMemberInOutCallback(String memberList);
	static public native void onMemberVoiceCallback(String memberList);
	static public native void onJoinRoomCallback(int code, String roomName, String strOption);
	static public native void onQuitRoomCallback(int code);
	 
	 public static boolean isHasRealNameAuth()
	 {
		 return AppActivity.isHasRealNameAuth();
	 }
	 
	 public static void realNameAuth()
	 {
		 AppActivity.realNameAuth();
	 }

	 public static boolean isHasUserCenter()
	 {
		 return AppActivity.isHasUserCenter();
	 }
	 
	/**
	 * Joins the two fields with a semicolon, e.g. entity "abc" and sign "xyz" give "abc;xyz". A
	 * semicolon inside entity would make the result ambiguous to split, and a null field is
	 * concatenated as the text "null".
	 */
	public static String getLoginUserInfo() {
		GiantUserInfo userInfo = IZTLibBase.getInstance().getLoginUserInfo();
		String entity = userInfo.getEntity();
		String sign = userInfo.getSign();
		return entity + ";" + sign;
	}
	 
	 public static void openCommunity(String faceId)
	 {
		 AppActivity.openCommunity(faceId);
	 }
	 
	 /**
	  * Unlike openURLDefault, this gives the caller no result.
	  */
	 public static void openUrl(String url)
	 {
		 AppActivity.openUrl(url);
	 }

     /**
      * Native code supplies this string when Java asks for it.
      */
     static public native String getRunTimeInfo();
     
     public static void joinQQGroup()
 	{
 		AppActivity.joinQQGroup();
 	}
}
