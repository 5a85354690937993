/*
 * Stateless static helpers for device queries used by the share plugins: package and foreground
 * checks, resource lookup, clipboard copy, memory and storage reports, a files directory and the
 * app icon as JPEG bytes. Each reads only from the Context or platform API it is given.
 */
package com.elberex.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class Utils {

	private final static String TAG_LOG = "Elberex Plugin Utils";

	/**
	 * Returns false for an empty package name or when the package manager throws
	 * NameNotFoundException, true when package info is found.
	 */
	public static boolean checkAppInstalled(Context context, String appPackage) {
		boolean result = false;

		if (TextUtils.isEmpty(appPackage)) {
			Log.w(TAG_LOG, "packageName is empty.");
		} else {
			PackageInfo packageInfo = null;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						appPackage, 0);
			} catch (PackageManager.NameNotFoundException e) {
				packageInfo = null;
				e.printStackTrace();
			}

			if (packageInfo == null) {
				result = false;
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 判断app是否在后台
	 */
	public static boolean isAppOnBackground(Context context) {
		boolean result = false;

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// Stops at the first process named like this package; true only when its importance equals
		// IMPORTANCE_BACKGROUND, false for any other level or when no process matches.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					result = true;
				} else {
					result = false;
				}
				break;
			}
		}

		return result;
	}

	public static int getResourceId(Context context, String type, String name) {
		Resources res = context.getResources();
		// getIdentifier returns 0 when no resource of that name and type exists in this package.
		return res.getIdentifier(name, type, context.getPackageName());
	}

	@SuppressLint("NewApi")
	public static void copy(final Context context, final String text) {
		// The cast requires an Activity; the clipboard write is posted to its UI thread.
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Older releases use the text clipboard; newer ones set a plain-text clip with a
				// null label.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
				}
			}
		});
	}

	/**
	 * 可用内存信息
	 */
	@SuppressLint("NewApi")
	public static String displayBriefMemory(Context context) {

		String result = "";
		ActivityManager am = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE));

		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Two divisions by 1024 give megabytes, e.g. 1,610,612,736 bytes becomes 1536.
		long availableMem = info.availMem / 1024 / 1024;
		result = "available : " + availableMem;
		// Used, total and threshold are appended only when SDK_INT is above JELLY_BEAN.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			long totalMem = info.totalMem / 1024 / 1024;
			long usedSize = (info.totalMem - info.availMem) / 1024 / 1024;
			long threshold = info.threshold / 1024 / 1024;
			result += ", used : " + usedSize + ", total : " + totalMem
					+ ", threshold : " + threshold;
		}

		return result;
	}

	public static String getMemoryInfo() {
		String info = "";
		try {
			Runtime runtime = Runtime.getRuntime();
			long freeSize = runtime.freeMemory();
			long totalSize = runtime.totalMemory();
			long usedSize = totalSize - freeSize;
			// Shifting right by 10 converts bytes to kilobytes, e.g. 8,388,608 becomes 8192.
			usedSize = usedSize >> 10;
			freeSize = freeSize >> 10;
			totalSize = totalSize >> 10;

			info += "free : " + freeSize + ", used : " + usedSize + ", total : " + totalSize;

			Debug.MemoryInfo miAfter = new Debug.MemoryInfo();
			Debug.getMemoryInfo(miAfter);
			// Debug.MemoryInfo totals are in kilobytes, so dividing by 1024 reports megabytes,
			// unlike the kilobyte figures above.
			info += "\n total private dirty : "
					+ miAfter.getTotalPrivateDirty() / 1024
					+ ", total pss : " + miAfter.getTotalPss() / 1024
					+ ", total share dirty : "
					+ miAfter.getTotalSharedDirty() / 1024;
		} catch (Exception e) {
			// On an exception the partly built string is still returned.
			e.printStackTrace();
		}
		return info;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static long getSDFreeSize() {
		long SDFreeSize = 0;

		StatFs sf = null;
		// Measures mounted external storage, otherwise the data directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.d(TAG_LOG, "has sdcard.");
			sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		} else {
			Log.d(TAG_LOG, "This device don't have sdcard.");
			sf = new StatFs(Environment.getDataDirectory().getPath());
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			SDFreeSize = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
		} else {
			// The cast before multiplying keeps large results from overflowing int: 1,000,000
			// blocks of 4096 bytes is 4,096,000,000, above 2,147,483,647.
			SDFreeSize = (long) sf.getAvailableBlocks() * sf.getBlockSize();
		}

		// a mounted sdcard may still report 0 free space
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// SDFreeSize is a long, so this holds only at exactly 0, and then the data directory
			// is measured instead.
			if ((SDFreeSize > -0.000001 && SDFreeSize < 0.000001)) {
				// use the internal storage
				sf = new StatFs(Environment.getDataDirectory().getPath());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					SDFreeSize = sf.getAvailableBlocksLong()
							* sf.getBlockSizeLong();
				} else {
					SDFreeSize = (long) sf.getAvailableBlocks() * sf.getBlockSize();
				}
			}
		}
		return SDFreeSize;
	}

	public static String getInternalOrExternalFileDirectory(Context context) {
		String dir = "";
		// Chooses the app's external files directory when external storage is mounted, otherwise
		// the internal files directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = context.getExternalFilesDir(null).getAbsolutePath();
		} else {
			dir = context.getFilesDir().getAbsolutePath();
		}
		
		return dir;
	}

	/**
	 * Returns the app icon as JPEG bytes at quality 100, used as the link thumbnail in
	 * ShareWeiXin.shareLink.
	 */
	public static byte[] getAppIconData(Context context) {
		String packageName = context.getPackageName();
		byte[] iconData = null;
		try {
			Drawable appIcon = context.getPackageManager().getApplicationIcon(
					packageName);
			Bitmap bitmap = ((BitmapDrawable) appIcon).getBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			iconData = baos.toByteArray();
			baos.close();
		} catch (PackageManager.NameNotFoundException | IOException | ClassCastException e) {
			// A missing package, an icon that is no BitmapDrawable or a stream error yields null
			// instead of icon bytes.
			iconData = null;
		}
		return iconData;
	}

}
