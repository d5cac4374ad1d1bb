/*
 * Gathers build properties, telephony identifiers, emulator and root flags, the package signature,
 * storage sizes and memory into one static JSONObject in init. getDeviceJson then hands that
 * object out once as a JSON string and clears it. The system services behind each lookup come from
 * MainActivity.activityContext. Sizes are reported in whole mebibytes, using integer division by
 * M.
 */
package com.belvaren.pnc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class DeviceMgr {
	/**
	 * Bytes per mebibyte; e.g. 3,221,225,472 bytes / M = 3072, and any remainder below 1 MiB is
	 * dropped.
	 */
	private static final int M = 1024 * 1024;
	/**
	 * Filled by init and set back to null by getDeviceJson, so it exists only between those two
	 * calls.
	 */
	private static JSONObject jsonObject;
	public DeviceMgr(){
	}

	/**
	 * Requires MainActivity.activityContext to be set. One try covers every other field, so the first
	 * exception stops collection and keeps only the keys already put.
	 */
	public static void init(){
		jsonObject = new JSONObject();
		try {
			jsonObject.put("serialA", Build.SERIAL);
			jsonObject.put("boardA", Build.BOARD);
			jsonObject.put("brandA", Build.BRAND);
			jsonObject.put("fingerprintA", Build.FINGERPRINT);
			jsonObject.put("hardwareA", Build.HARDWARE);
			jsonObject.put("manufacturerA", Build.MANUFACTURER);
			// Each telephony getter catches its own exception and returns a fallback, so a refused
			// telephony lookup does not end init.
			jsonObject.put("networkOperatorA", getNetworkOperator());
			jsonObject.put("networkTypeA", getNetworkType());
			jsonObject.put("imeiA", getImei());
			jsonObject.put("meidA", getMeid());
			jsonObject.put("subscriberA", getSubscriber());
			jsonObject.put("line1NumA", getLine1Num());
			jsonObject.put("deviceA", Build.DEVICE);
			jsonObject.put("productA", Build.PRODUCT);
			jsonObject.put("modelA", Build.MODEL);
			jsonObject.put("bootLoaderA", Build.BOOTLOADER);

			jsonObject.put("isEmulator", isEmulator());
			jsonObject.put("isRoot", root());
			jsonObject.put("signatureMd5", getSignatureMd5());


			long sdCardAvailStorage = 0;
			long sdCardTotalStorage = 0;
			long innerAvailStorage = 0;
			long innerTotalStorage = 0;
			File path  = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(path.getPath());

			// The products are computed in long locals, so they do not overflow int: 8,000,000
			// blocks × 4096 bytes = 32,768,000,000.
			long blockSize = statFs.getBlockSize();
			long blockCount = statFs.getBlockCount();
			long availBlockCount = statFs.getAvailableBlocks();
			sdCardAvailStorage = availBlockCount * blockSize;
			sdCardTotalStorage = blockCount * blockSize;
			jsonObject.put("sdCardTotalStorage",sdCardTotalStorage / M);
			jsonObject.put("sdCardAvailStorage",sdCardAvailStorage / M);

			ActivityManager activityManager = (ActivityManager) MainActivity.activityContext.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(info);
			// These are RAM figures from ActivityManager.MemoryInfo, reported under the inner
			// storage keys.
			innerAvailStorage = info.availMem;
			innerTotalStorage = info.totalMem;
			jsonObject.put("innerTotalStorage",innerTotalStorage/ M);
			jsonObject.put("innerAvailStorage",innerAvailStorage/ M);

			// The stats callback is asynchronous. gameInstalledDiskTotalStorage appears in
			// getDeviceJson output only if it has already run. Android 8+ refuses the call; the
			// remaining storage keys are still recorded.
			try {
				getApkSize(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			long externalSDCardAvailStorage = 0;
			long externalSDCardTotalStorage = 0;
			// getStoragePath is called twice here, and each call scans the volume list again; null
			// means no removable volume was found.
			if (getStoragePath(MainActivity.activityContext,true) != null)
			{
				StatFs statFs2 = new StatFs(getStoragePath(MainActivity.activityContext,true));
				// API 19 and later use the long getters; older versions use the int getters,
				// widened into the long locals.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
				{
					long blocksize = statFs2.getBlockSizeLong();
					long blockcountLong = statFs2.getBlockCountLong();
					long availableBlocksLong = statFs2.getAvailableBlocksLong();
					externalSDCardAvailStorage = availableBlocksLong * blocksize;
					externalSDCardTotalStorage = blocksize * blockcountLong;
				} else {
					blockSize = statFs2.getBlockSize();
					blockCount = statFs2.getBlockCount();
					availBlockCount = statFs2.getAvailableBlocks();
					externalSDCardAvailStorage = availBlockCount * blockSize;
					externalSDCardTotalStorage = blockCount * blockSize;
				}
				// a removable volume, when present, is reported as the game's install disk
				sdCardAvailStorage = externalSDCardAvailStorage;
				jsonObject.put("externalSDCardAvailStorage", externalSDCardAvailStorage / M);
				jsonObject.put("externalSDCardTotalStorage", externalSDCardTotalStorage / M);
			}
			// Without a removable volume, this is the primary external storage's free space
			// computed above.
			jsonObject.put("gameInstalledDiskAvailStorage", sdCardAvailStorage / M);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * One-shot: returns the collected JSON and clears it, so a second call returns an empty string
	 * until init runs again.
	 */
	public static String getDeviceJson(){
		if(jsonObject == null){
			return "";
		}
		String js = jsonObject.toString();
		jsonObject = null;
		return js;
	}

	private static void getApkSize(final JSONObject jsonObject) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		PackageManager pm = MainActivity.activityContext.getPackageManager();
		// Reached through reflection. A missing or refused method throws to the caller.
		Method getPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
		// The observer writes into the object passed in, not the static field, so a result that
		// arrives after getDeviceJson has taken the string, or after a new init, lands in an
		// object no caller reads.
		getPackageSizeInfo.invoke(pm, new Object[]{MainActivity.activityContext.getPackageName(), new IPackageStatsObserver.Stub() {
			@Override
			public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
				if (!succeeded) {
					return;
				}
				if (pStats != null) {
					long codeSize = pStats.codeSize;
					long dataSize = pStats.dataSize;
					long cacheSize = pStats.cacheSize;
					// Installed size counts code, data and cache bytes together.
					long totalSize = codeSize + dataSize + cacheSize;
					try {
						jsonObject.put("gameInstalledDiskTotalStorage", totalSize / M);//游戏安装包所占用的磁盘空间
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}});
	}
	public static String getNetworkOperator(){
		try{
			TelephonyManager telephonyManager = (TelephonyManager) MainActivity.activityContext.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.getNetworkOperator();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getNetworkType(){
		try{
			TelephonyManager telephonyManager = (TelephonyManager) MainActivity.activityContext.getSystemService(Context.TELEPHONY_SERVICE);
			return String.valueOf(telephonyManager.getNetworkType());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getImei(){
		String imei = "";
		try{
			TelephonyManager telephonyManager = (TelephonyManager) MainActivity.activityContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Calls getDeviceId(int) by reflection with the GSM phone-type constant as its
			// argument; any failure, including a refused permission wrapped as
			// InvocationTargetException, leaves the empty string.
			imei = (String) telephonyManager.getClass().getMethod("getDeviceId",
					new Class[] { int.class }).invoke(telephonyManager,
					new Object[] { TelephonyManager.PHONE_TYPE_GSM });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return imei;
	}
	
	public static String getMeid(){
		String meid = "";
		try{
			TelephonyManager telephonyManager = (TelephonyManager) MainActivity.activityContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Same reflective call as getImei, with the CDMA constant instead.
			meid = (String) telephonyManager.getClass().getMethod("getDeviceId",
					new Class[] { int.class }).invoke(telephonyManager,
					new Object[] { TelephonyManager.PHONE_TYPE_CDMA });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return meid;
	}
	
	public static String getSubscriber(){
		try{
			TelephonyManager telephonyManager = (TelephonyManager) MainActivity.activityContext.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.getSubscriberId();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getModel(){
		return Build.MODEL;
	}
	
	public static String getBootLoaderA(){
		return Build.BOOTLOADER;
	}
	
	public static String getLine1Num(){
		return "";
	}

	public static boolean isEmulator() {

		// True when any build string matches an emulator pattern, including a fingerprint
		// containing test-keys; because || short-circuits, the light-sensor lookup runs only if
		// every string check fails.
		return Build.FINGERPRINT.startsWith("generic") ||
				Build.FINGERPRINT.toLowerCase().contains("vbox") ||
				Build.FINGERPRINT.toLowerCase().contains("test-keys") ||
				Build.MODEL.contains("google_sdk") ||
				Build.MODEL.contains("Emulator") ||
				Build.MODEL.contains("Android SDK built for x86") ||
				Build.MANUFACTURER.contains("Genymotion") ||
				(Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
				"google_sdk".equals(Build.PRODUCT) || notHasLightSensorManager(MainActivity.activityContext);
	}

	/**
	 * Returns true when the device has no default light sensor.
	 */
	public static Boolean notHasLightSensorManager(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean root(){
		try {
			// True when su exists at either of the two system paths; any exception while checking
			// counts as not rooted.
			if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())){
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static String getSignatureMd5(){
		try {
			// Looks up the package named by BuildConfig.LIBRARY_PACKAGE_NAME, not the running
			// app's own package name; if that lookup throws, the result is the empty string.
			PackageInfo packageInfo = MainActivity.activityContext.getPackageManager().getPackageInfo(BuildConfig.LIBRARY_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
			StringBuilder stringBuilder = new StringBuilder();
			for (Signature signature : packageInfo.signatures) {
				// No hash is taken: the result is the hex character strings of all signatures
				// joined in order.
				stringBuilder.append(signature.toCharsString());
			}
			return stringBuilder.toString();
		}catch (Exception e){
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Scans the storage volumes through StorageManager.getVolumeList and StorageVolume methods
	 * reached by reflection, and returns the path of the first volume whose removability equals
	 * is_removale; it returns null when none matches or reflection fails.
	 */
	public static String getStoragePath(Context mContext, boolean is_removale) {

		//使用getSystemService(String)检索一个StorageManager用于访问系统存储功能。
		StorageManager mStorageManager = (StorageManager) MainActivity.activityContext.getSystemService(Context.STORAGE_SERVICE);
		Class<?> storageVolumeClazz = null;
		try
		{
			storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
			Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
			Method getPath = storageVolumeClazz.getMethod("getPath");
			Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			Object result = getVolumeList.invoke(mStorageManager);
			final int length = Array.getLength(result);
			Log.d("sss", "---length--" + length);
			for (int i = 0; i < length; i++)
			{
				Object storageVolumeElement = Array.get(result, i);
				Log.d("sss", "---Object--" + storageVolumeElement + "i==" + i);
				String path_total = (String) getPath.invoke(storageVolumeElement);
				Log.d("sss", "---path_total--" + path_total);
				boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
				if (is_removale == removable)
				{
					Log.d("sss", "---path--" + path_total);
					return path_total;
				}
			}
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		} catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
