/*
 * Holds the host app's package name, version name, version code and label in one shared instance,
 * which init fills in from the PackageManager. Until init runs, or if the package lookup fails,
 * the fields keep their empty or zero defaults. FileHelper reads appName when it first loads, so
 * init has to run before that.
 */
package com.lorbetor.sdk.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorbetor.sdk.utils.LOG;

public class ApplicationWrapper {
	private static final String TAG = "ApplicationWrapper";
	
	static ApplicationWrapper instance;
	public String versionName  = "";
	public int versionCode 		= 0; //版本号
    public String appName 		= "";
    public String packageName 	= "";//包名

	@Override
	public String toString() {
		return "versionName=" + versionName + ";" + "versionCode=" + versionCode + ";"
					+ "packageName=" + packageName + ";" + "appName=" + appName + ";";
	}

	/**
	 * The instance is created on the first call and then returned on every later call, with no
	 * locking around the creation.
	 */
	public static ApplicationWrapper getInstance() {
		if (instance == null) {
			instance = new ApplicationWrapper();
		}
		return instance;
	}
	
	public void init(Context context) {
		LOG.d(TAG, "init");

		initPackageInfo(context);
	}

	private void initPackageInfo(Context context) {
		LOG.d(TAG, "initPackageInfo");

		packageName 	= context.getPackageName();
		final PackageManager packageManager = context.getPackageManager(); 
		
		// If a lookup throws NameNotFoundException, packageName is already set, but the version
		// fields and appName keep their defaults.
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
			if (packageInfo != null) {
				versionName 	= packageInfo.versionName;
				versionCode 	= packageInfo.versionCode;
			}
			if (appInfo != null) {
				appName 		= appInfo.loadLabel(packageManager).toString().trim();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

}
