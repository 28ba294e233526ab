/*
 * Static helpers for a Cocos2d-x Lua game that reach Android services: app and device info,
 * cleanup of the game's cached data folders, vibration, clipboard, permissions, intents,
 * Crashlytics error reports and Firebase short links. Most calls read the current activity through
 * Cocos2dxActivity.getContext() or AppActivity.getContext(). Asynchronous results go back to Lua
 * by an integer function handle: toLuaBack and callErrorFunc wait for the activity to resume, call
 * the Lua function on the GL thread, then release the handle. toGetInitThings first wipes cached
 * folders when the stored game version differs, then packs device and push data into one JSON
 * string and clears CmnValues.dynamicLink. toCloseStartScreen shares AppActivity.startDialog and
 * mainHandler with the activity to dismiss the start dialog unless a folder clear is in progress.
 */
package com.vallavia.dummy.nati;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.vallavia.dummy.common.CmnValues;
import com.vallavia.dummy.utils.ActivityUtils;
import com.vallavia.dummy.utils.ActivityWrapper;
import com.vallavia.dummy.utils.CmnUtils;
import com.vallavia.dummy.utils.FilUtils;
import com.vallavia.dummy.utils.PermUtils;
import com.vallavia.dummy.utils.PermViewUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxWebView;
import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.StartDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NatiCmn {
	public static final String TAG = "NatiCmn";
	
	/**
	 * get version name
	 */
	public static String toGetAppVersion() {
		// Gives "" when there is no context or the package lookup throws, so callers never get
		// null.
		try {
			Context context = AppActivity.getContext();
			if (context != null)
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 
	 * @param targetFilePath  directory to delete
	 */
	public static void toDeleteAllNeedThings(String targetFilePath) {
		FilUtils.deleteDirectory(targetFilePath);
	}

	/**
	 * vibrate for the given milliseconds
	 * @param time
	 */
	public static void toVibrate(int time) {
		// Without a context, or on a device with no vibrator service, the call silently does
		// nothing.
		Context con = Cocos2dxActivity.getContext();
		if (con == null)
			return;

		Vibrator vibrator = (Vibrator) con.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(time);
		}
	}

	/**
	 * close start page
	 */
	public static void toCloseStartScreen() {
		
		// The whole body is guarded, so a failure here never reaches the caller and only leaves
		// the dialog as it was.
		try {
			long curTime = System.currentTimeMillis();
			if (AppActivity.startDialog != null)
				toUmengStatisticMap("startFixedDialog_V176", "commonValue", "" + AppActivity.startDialog.getDistantStartTime(curTime));
			
			// report the manual fix once on the second start
			if ("1".equals(CmnUtils.toGetSharedString("startDialogShowSecond"))) {
				// The flag is reset before reporting, so the report is sent once for each time the
				// flag is set to "1".
				CmnUtils.toPutSharedString("startDialogShowSecond", "0");

				String msg = "Manual Success. I'm the second start and last time manual fixed. \n";
				msg += CmnValues.device_user.toString();
				toUmengError(msg);
			}

		    // While mainHandler reports a folder clear in progress, the dialog stays up and
		    // nothing below runs.
		    if(AppActivity.mainHandler != null && AppActivity.mainHandler.getClearFolderAndRemoveTaskTimer()) // return when delete is already doing
				return;	        

			// close dialog
			if (AppActivity.startDialog != null && AppActivity.startDialog.isShowing()) {

				// A positive delay is waited out on a background thread so the calling thread is
				// not blocked; with no delay the dialog is dismissed at once.
				if (AppActivity.startDialog.getDelayTime() > 0) {
					new Thread(new Runnable(){
						public void run() {
							// wait the dialog's delay time before removing the start page
							try {Thread.sleep(AppActivity.startDialog.getDelayTime());} catch (Exception e) {}

							// Checked again because a folder clear may have started during the
							// sleep.
							if(AppActivity.mainHandler != null && AppActivity.mainHandler.getClearFolderAndRemoveTaskTimer()) // return when delete is already doing
								return;

							// A local copy is taken so a concurrent reset of the static field
							// between the null check and dismiss() cannot cause a null
							// dereference.
							StartDialog dialog = AppActivity.startDialog;
							if (dialog != null) {
								dialog.dismiss();
								AppActivity.startDialog = null;
							}

						}
					}).start();
				} else {
					AppActivity.startDialog.dismiss();
					AppActivity.startDialog = null;
				}

			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * @param font
	 * @param fontSize  
	 * @param text
	 * @param maxWideth
	 */
	public static String toGetFixedWidthText(String font, final int fontSize, final String text, int maxWideth) {
		// Null stays null and texts shorter than three characters are returned unchanged,
		// unmeasured.
		if (text == null || text.length() < 3)
			return text;

		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		// android typeface
		if (!TextUtils.isEmpty(font)) {
			Typeface typeFace = Typeface.create(font, Typeface.NORMAL);
			paint.setTypeface(typeFace);
		} else {
			paint.setTypeface(Typeface.DEFAULT);
		}
		// The candidate starts as the first character plus "..", e.g. "Hello" gives "H..". Each
		// pass that still fits saves it as the best result and inserts the next character before
		// the dots: "He..", "Hel..". If "Hel.." fits but "Hell.." does not, "Hel.." is returned;
		// if even "H.." is too wide, "" is returned.
		StringBuilder sb = new StringBuilder(text.substring(0, 1));
		sb.append("..");

		String tm = "";
		for (int i = 1; i < text.length();) {
			if (paint.measureText(sb.toString()) < maxWideth) {
				tm = sb.toString();
				
				int offset = i++;
				sb.insert(offset, text.subSequence(offset, i));
				
				// Once "Hell.." fits and the last character is inserted, the full text is returned
				// without dots; the full text itself is not measured.
				if (i == text.length()) {
					tm = text;
					break;
				}
			} else {
				break;
			}
		}

		return tm;
	}

	public static String toGetInitThings() {
        // new version, delete old files
		String verFile = Cocos2dxHelper.getFileDirectory() + "/version.dat";
		if (new File(verFile).exists()) {
			try {
				String versonName = FilUtils.readFileByLines(verFile, "");
				// Any exception in this branch is swallowed, leaving the file and folders as they
				// were.
				if (versonName != null && !versonName.trim().equals(CmnUtils.toGetGameVersion(Cocos2dxActivity.getContext()).toString())) {
					toDeleteAllExistUdFolder();
					FilUtils.writeString(verFile, CmnUtils.toGetGameVersion(Cocos2dxActivity.getContext()).toString());
				}
				
			} catch (Exception e) {}
		} else {
			try {
				new File(verFile).createNewFile();
				FilUtils.writeString(verFile, CmnUtils.toGetGameVersion(Cocos2dxActivity.getContext()).toString());
				
				toDeleteAllExistUdFolder();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

        // create data to hand over to Lua
		JSONObject objFinal = new JSONObject();
		try {
			objFinal.put("rat", CmnValues.device_user.getRat());
			objFinal.put("imei", CmnValues.device_user.getImei());
			objFinal.put("osv", CmnValues.device_user.getOsv());
			objFinal.put("net", CmnValues.device_user.getNet());
			objFinal.put("operator", CmnValues.device_user.getOperator());
			objFinal.put("imsi", CmnValues.device_user.getImsi());
			objFinal.put("mac", CmnValues.device_user.getMac());
			objFinal.put("phonenumber", CmnValues.device_user.getPhoneNumber());
			objFinal.put("version", CmnValues.device_user.getVersion());
			objFinal.put("versionCode", CmnValues.device_user.getVersionCode());
			objFinal.put("locale", CmnValues.device_user.getLocale());
			objFinal.put("buildId", CmnValues.device_user.getBuild_id());
			objFinal.put("appid", CmnValues.device_user.getAppid());
			objFinal.put("appkey", CmnValues.device_user.getAppkey());
			objFinal.put("api", CmnValues.device_user.getApiInfo());
			objFinal.put("model", CmnValues.device_user.getModel());

			// facebook invite
			objFinal.put("fbInvited", CmnValues.isFBInvitedSetUp ? "1" : "0" );

			// google push notify
			objFinal.put("google_action", CmnValues.google_push_action );
			objFinal.put("google_id", CmnValues.google_push_id);
			objFinal.put("google_sid", CmnValues.google_push_sid);

			// whether support sdcard and unique id
			objFinal.put("supportSDCard", CmnValues.device_user.isSupportSDCard()? 1 : 0);
			objFinal.put("uniqueId", CmnValues.device_user.getUniqueId());
			objFinal.put("androidId", CmnValues.device_user.getAndroidId() );
			objFinal.put("deviceId", CmnValues.device_user.getDeviceId());

			// register statis
			objFinal.put("guid", CmnValues.device_user.getGuid() );
			objFinal.put("fuid", CmnValues.device_user.getFuid() );

			// first start
			objFinal.put("isFirstStart", isFirstStart()?"1":"0");

			// get ad id
			objFinal.put("rdid", CmnValues.google_ad_id);

			// icon name
			objFinal.put("iconName", CmnValues.device_user.getIconName());

			// is android 10
			objFinal.put("isAndroid10", CmnValues.device_user.isAndroid10());

			objFinal.put("dynamicLink", CmnValues.dynamicLink);

			// language local country
			objFinal.put("language", CmnValues.device_user.getLanguage());
			objFinal.put("country", CmnValues.device_user.getCountry());
			objFinal.put("timeZone", CmnValues.device_user.getTimeZone());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The dynamic link is cleared after being packed, so it appears only in the first payload
		// built after it was set.
		CmnValues.isSendToLua = true;
		CmnValues.dynamicLink = null;
        return objFinal.toString();
	}

	/**
	 * delete all all exist ud folder
	 */
	public static void toDeleteAllExistUdFolder() {
		// delete archive folder
		String archiveFolder = Cocos2dxHelper.getFileDirectory() + "/version";			
		// The version archive folder is removed whole, while the ud folder keeps the two game conf
		// scripts and ud.config.
		String udpath = Cocos2dxHelper.getFileDirectory() + "/ud";
		FilUtils.deleteDirectory(archiveFolder);

		// delete ud except the games conf scripts and ud.config
		ArrayList<String> saveFilePaths = new ArrayList<String>();
		saveFilePaths.add(udpath + "/src/dummy/games/BgtGamesConf.lua");
		saveFilePaths.add(udpath + "/src/dummy/games/BgtGamesConf.luac");			
		saveFilePaths.add(udpath + "/ud.config");
		FilUtils.deleteFolderExcept(udpath, saveFilePaths);

		// Kept ud.config still lists deleted scripts, so its list is trimmed to match.
		udRemoveExcept(udpath + "/ud.config");
	}

	/**
	 * only keep GameConfig entries in the lua list of ud.config
	 * @param filePath ud.config path
	 */
	private static void udRemoveExcept(String filePath) {
		// A missing or empty file means there is nothing to trim.
		if (!new File(filePath).exists())
			return;

		String content = FilUtils.readFileByLinesOriginally(filePath);
		if (content == null || "".equals(content))
			return;

		try {
			JSONObject result = new JSONObject(content);
			// A missing or non-array "0_lua" throws JSONException, which is caught below, so the
			// file is left untouched.
			JSONArray array = result.getJSONArray("0_lua");
			// The file is rewritten only when the list was non-empty at the start.
			if (array.length() > 0) {
				// read all and keep only gameconfig.lua
				for(int i = (array.length() - 1);i >= 0; i--){
					String path = (String) array.get(i);
					if( path.lastIndexOf("GameConfig.lua") == -1 && path.lastIndexOf("GameConfig.luac") == -1){
						array.remove(i);
					}
				}
				
				result.put("0_lua", array);
				result.put("0", 2);
				
				FilUtils.writeString(filePath, result.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * compare version
	 * @param v1
	 * @param v2
	 * @return -1, 0 or 1
	 */
	public static int toCompareVersion(String v1, String v2) {

		// Each outer pass reads one dot-separated segment from each string, adding up its digits
		// and skipping other characters, so "1.2a" reads as 1 and 2. Example: "1.10" vs "1.9"
		// gives 1 = 1, then 10 > 9, so 1. A string that runs out yields 0 for its later segments,
		// so "1.2" equals "1.2.0". Both arguments must be non-null.
		int c1 = 0, c2 = 0;
		int len1 = v1.length(), len2 = v2.length();
		int i = 0, j = 0;
	
		while (true) {
	
			int n1 = 0, n2 = 0;
	
			while (i < len1) {
				c1 = v1.charAt(i++);
				if (c1 >= '0' && c1 <= '9')
					n1 = n1 * 10 + (c1 - '0');
				else if (c1 == '.')
					break;
			}
	
			while (j < len2) {
				c2 = v2.charAt(j++);
				if (c2 >= '0' && c2 <= '9')
					n2 = n2 * 10 + (c2 - '0');
				else if (c2 == '.')
					break;
			}
	
			if (n1 < n2) {
				return -1;
			} else if (n1 > n2) {
				return 1;
			} else if (i >= len1 && j >= len2) {
				return 0;
			}
		}
	}

	/**
	 * delete exist ud game folder
	 */
	public static void toDeleteAllExistUdGameFolder() {
		// Unlike toDeleteAllExistUdFolder, nothing is kept: the whole udGame folder goes.
		String archiveFolder = Cocos2dxHelper.getFileDirectory() + "/udGame";			
		FilUtils.deleteDirectory(archiveFolder);
	}

	/**
	 * report an error to crashlytics
	 * @param errorInfo
	 */
	public static void toUmengError(String errorInfo) {
		// Null or empty text is not reported.
		if (errorInfo == null || "".equals(errorInfo))
			return;

		try {		    
		    // The custom keys are set first so they are attached to the non-fatal report recorded
		    // right after; the message becomes the exception text. If Firebase is not initialised,
		    // getInstance throws and the report is dropped.
		    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		    crashlytics.setCustomKey("version", NatiCmn.toGetAppVersion());
		    crashlytics.setCustomKey( "errorLog", errorInfo);
		    FirebaseCrashlytics.getInstance().recordException(new Exception(errorInfo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * get permission
	 */
	public static int toCheckContainPhoneState() {
		return PermUtils.checkContainPhoneState(Cocos2dxActivity.getContext());
	}

	/**
	 * open phone state permission
	 */
	public static void toOpenPhoneState(int requestCode) {
		// The permission helpers that take an Activity cast the current context, so they need the
		// context to be an activity.
		PermUtils.openPhoneState((Activity) Cocos2dxActivity.getContext(), requestCode);
	}

	/**
	 * get external storage permission
	 */
	public static int toCheckContainSdcardState() {
		return PermUtils.checkContainExternalStorateState(Cocos2dxActivity.getContext());
	}

	/**
	 * open external storage permisson view
	 */
	public static void toOpenSdcardState(int requestCode) {
		PermUtils.openExternalStorageState((Activity) Cocos2dxActivity.getContext(), requestCode);
	}

	/**
	 * open the permission settings
	 */
	public static void toGoToSetting() {
		PermViewUtils.goToPermissions();
	}

	/**
	 * get ime imei
	 */
	public static String toGetImei() {
		return CmnUtils.toGetImei(Cocos2dxActivity.getContext());
	}

	/**
	 * get device id
	 */
	public static String toGetDeviceId() {
		return CmnUtils.toGetDeviceId(Cocos2dxActivity.getContext());
	}

	/**
	 * get android id
	 */
	public static String toGetAndroidId() {
		return CmnUtils.toGetAndroidId(Cocos2dxActivity.getContext());
	}

	/**
	 * check all permission
	 */
	public static void toCheckAllPermission(int requestCode) {
		PermUtils.checkAllPermission((Activity)Cocos2dxActivity.getContext(), requestCode);
	}

	/**
	 * copy str to paste board
	 * @param str
	 */
	public static void toCopyToBoard(final String str) {
		// Runs on the UI thread after a 50 ms delay; str must not be null and is trimmed before it
		// is copied.
		ActivityUtils.runOnUiThreadDelay(new Runnable() {
			@Override
			public void run() {
				ClipboardManager m = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);			
	    		ClipData clip = ClipData.newPlainText(null, (str.trim()) );
	    		m.setPrimaryClip( clip );
			}
		}, 50);
	}


	/**
	 * get no show for store
	 */
	public static int toGetStoNoShow() {
		return PermUtils.checkContainStorageStateHasForbid((Activity) Cocos2dxActivity.getContext());
	}

	/**
	 * get no show for phone state
	 */
	public static int toGetPhoneNoShow() {
		return PermUtils.checkContainPhoneStateHasForbid((Activity) Cocos2dxActivity.getContext());
	}


	/**
	 * returns whether this is the first start, and marks the first start as passed
	 */
	public static boolean isFirstStart(){
		SharedPreferences sp = Cocos2dxActivity.getContext().getSharedPreferences("firstConfig", Context.MODE_PRIVATE);
		// The stored flag tells that a start has already happened: it is absent on the very first
		// call, which writes it. So only the very first call returns true.
		boolean isFirst = !sp.getBoolean("firstStart", false);
		
		// commit() writes synchronously, so any later call in the same run already sees the flag.
		if( isFirst ){	SharedPreferences.Editor editor = sp.edit(); editor.putBoolean("firstStart", true); editor.commit();}
		
		return isFirst;
	}


	/**
	 * restart app
	 */
	public static void toRestartApp() {
		try {
			// If no launch intent exists, the null intent throws and is caught, and the app keeps
			// running.
			Intent i = Cocos2dxActivity.getContext().getPackageManager().getLaunchIntentForPackage(Cocos2dxActivity.getContext().getPackageName());     
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Cocos2dxActivity.getContext().startActivity(i);
			// The process is ended right after the new task is started, so the relaunch begins in
			// a fresh process.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0); 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * add value
	 * @param key
	 */
	public static void toPutSharedString(String key, String val) {
		CmnUtils.toPutSharedString(key , val);
	}

	public static void toUploadUserInfo(String content){

	}

	/**
	 * hide edit
	 */
	public static void toHideEditDialog() {
		((AppActivity)Cocos2dxActivity.getContext()).closeEditDialog();
	}

	public static void toUmengStatistic(String key){

	}

	public static void toUmengStatisticMap(String content,String count,String value){

	}

	/**
	 * slide hide virtual key
	 * @param isOpen
	 */
	public static void setIsHideVirtualKey(boolean isOpen){
		// The flag defaults to false and is written only when the requested value differs from the
		// stored one.
		SharedPreferences sp = AppActivity.getContext().getSharedPreferences("gameConfig", Context.MODE_PRIVATE);
		
		// null return
		if(sp == null )
			return;
		
		if(sp.getBoolean("isHideVirtualKey", false)  != isOpen){		
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isHideVirtualKey", isOpen);
			editor.commit();
		}
	}

	/**
	 * webview all image
	 * @param callback
	 */
	public static void toAllScreenShot(final int callback) {
		
		// After 300 ms on the UI thread, the current web view is captured and saved; a null path
		// or any exception reports "failed" to Lua, otherwise the path and callback handle go to
		// NatiShare.toCompressBitmap.
		ActivityUtils.runOnUiThreadDelay( new Runnable(){
			public void run(){
				try {
					Cocos2dxWebView cocosWebView = Cocos2dxWebViewHelper.getCurrentWebView();
					String path = CmnUtils.toSaveToSD(CmnUtils.toWebViewScreenShot(Cocos2dxActivity.getContext(), cocosWebView));
					if (path == null) {
						callErrorFunc(callback);
						return;
					}
					NatiShare.toCompressBitmap(path, callback);
				} catch (Exception e) {
					e.printStackTrace();
					callErrorFunc(callback);
				}
			}
		}, 300);

	}

	/**
	 * @param packageName
	 */
	public static boolean isAppInstalled(String packageName) {

		return CmnUtils.isAppInstalled(packageName);
	}

	/**
	 * 获取短链
	 * @param link
	 */
	public static void toGetShortLink(final String link, final int callback) {


		// link must be a JSON object with "domainName" and "url"; a missing key throws
		// JSONException. Success reports {"url": short link} to Lua; a failed task, a null short
		// link or a JSON error reports "{}".
		ActivityUtils.runOnUiThreadDelay(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject entity = new JSONObject(link);
					String prefixUrl = entity.getString("domainName");
					String content = entity.getString("url");
					Uri longLink = CmnUtils.toGenerateContentLink(content == null ? "" : content, prefixUrl);

					// The listener is tied to the activity's lifecycle, so it is removed when that
					// activity stops.
					FirebaseDynamicLinks.getInstance().createDynamicLink()
							.setLongLink(longLink)
							.buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
							.addOnCompleteListener(AppActivity.getContext(), new OnCompleteListener<ShortDynamicLink>() {
								@Override
								public void onComplete(Task<ShortDynamicLink> task) {
									if (task.isSuccessful()) {
										Uri shortLink = task.getResult().getShortLink();
										if (shortLink == null) {
											toLuaBack("{}", callback, true);
											return;
										}
										JSONObject jsonObject = new JSONObject();
										try {
											jsonObject.put("url", shortLink.toString());
											toLuaBack(jsonObject.toString(), callback, true);
										} catch (JSONException e) {
											e.printStackTrace();
											toLuaBack("{}", callback, true);
										}
									} else {
										toLuaBack("{}", callback, true);
									}
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
					toLuaBack("{}", callback, true);
				}
			}
		}, 50);

	}

	
	private static void callErrorFunc(final int callback){
		// A callback of 0 means no callback at all. A callback of -1 is scheduled but never
		// called. Any other handle is released once it is called.
		if(callback == 0)
			return;
		
		// Lua is called only after the activity resumes and then on the GL thread.
		ActivityUtils.runOnResumed(new Runnable(){
			public void run(){
				ActivityUtils.runOnGLThread(new Runnable(){
					public void run(){
						if(callback != -1 ) {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "failed");
							Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
						}
					}
				});
			}
		});
	}
	
	/**
	 * open sms using message number
	 * @param address
	 * @param smsInfo
	 */
	public static void toAwakeMsgIntent(String address, String smsInfo) {
		// Both the number and the text must be non-empty; the messaging app opens with a prefilled
		// draft, and a device without one throws, which is caught.
		if (address == null || "".equals(address) || smsInfo == null || "".equals(smsInfo))
			return;
		
		try {
			Intent sendIntent = new Intent( Intent.ACTION_SENDTO, Uri.parse("smsto:"+address ) );
			sendIntent.putExtra("sms_body", smsInfo);
			Cocos2dxActivity.getContext().startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 抛lua返回结果，需要确保callback在结束时release
	 * @param msg
	 * @param callback
	 * @param isDelay 是否延迟回调
	 */
	public static void toLuaBack(final String msg, final int callback, boolean isDelay) {
		// Each path calls the Lua function once with msg and then releases the handle, so the
		// handle must not be used again after this call.
		Log.d(TAG, "toLuaBack " + msg + " callback = " + callback + " delay = " + isDelay);
		if (isDelay) {
			// In delayed mode, nothing is scheduled while ActivityWrapper has no context.
			if( ActivityWrapper.getContext() == null) return;
			
			ActivityUtils.runOnResumed(new Runnable(){
				public void run(){
					// The delayed mode adds 50 ms on the GL thread after the activity resumes.
					ActivityUtils.runOnGLThreadDelay(new Runnable(){
						public void run(){
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, msg);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
						}
					}, 50);
				}
			});
		} else {
			
			ActivityUtils.runOnResumed(new Runnable(){
				public void run(){
					ActivityUtils.runOnGLThread(new Runnable(){
						public void run(){
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, msg);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
						}
					});
				}
			});
		}

	}

	public static void parseAllScreenWebViewByContent(String url){

	}

	public static void toParseWebViewByContent(String content,int callback){

	}

	public static void toCloseAllWebView(){

	}

	public static String toGetVersionInfo(String key) {
		JSONObject versionInfo;
		// ret is set only after every put succeeds, so callers get either the full JSON or "".
		String ret = "";

		try {
			versionInfo = new JSONObject();
			versionInfo.put("packageName", CmnUtils.toGetPackageName(Cocos2dxActivity.getContext()).toString());
			versionInfo.put("soVersion", CmnUtils.toGetBuildInfo(Cocos2dxActivity.getContext()));
			versionInfo.put("fbAppId", CmnUtils.toGetFBAppId(Cocos2dxActivity.getContext()));
			versionInfo.put("fbShareAppId", CmnUtils.toGetFBShareAppId(Cocos2dxActivity.getContext()));
			versionInfo.put("fbDisplayName", CmnUtils.toGetFBAppName(Cocos2dxActivity.getContext()));
			versionInfo.put("pushId", CmnUtils.toGetGooglePushId(Cocos2dxActivity.getContext()));
			versionInfo.put("googlePayCode", CmnUtils.toGetGooglePayCode(Cocos2dxActivity.getContext()));
			versionInfo.put("language", CmnUtils.toGetGameLanguage(Cocos2dxActivity.getContext()));
			versionInfo.put("country", CmnUtils.toGetGameCountry(Cocos2dxActivity.getContext()));
			versionInfo.put("timeZone", CmnUtils.toGetTimeZone());
			ret = versionInfo.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return ret;
	}

	/**
	 * system font scale
	 */
	public static String toGetSystemFontSize() {
		try {
			// fontScale as text, e.g. "1.0" at the default size; "0" when the lookup throws.
			return "" + Cocos2dxActivity.getContext().getResources().getConfiguration().fontScale;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "0";
	}

	/**
	 * open the facebook page
	 * @param pageId
	 */
	public static int toJumpToFansUrl(String pageId) {
		try {
			String url = "fb://page/" + pageId;
			AppActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
}
