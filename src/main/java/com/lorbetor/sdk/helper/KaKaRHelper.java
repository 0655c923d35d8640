/*
 * Fills a resource-ID holder class by reflection. Each nested class's simple name is used as the
 * resource type, and each field name as the resource name. The ID that Resources.getIdentifier
 * finds in the app's package is written into that field, so a field logo in nested class drawable
 * receives the ID of drawable/logo.
 */
package com.lorbetor.sdk.helper;

import android.content.Context;
import android.content.res.Resources;

import com.lorbetor.sdk.utils.LOG;

import java.lang.reflect.Field;

public final class KaKaRHelper {
	private static final String TAG = "KaKaRHelper";
	
	public static void init(Context context, Class classOfKaKaR) {
		LOG.d(TAG, "init");

		Resources res = context.getResources();
		String pkgName = context.getPackageName();
	    Class[] classes = classOfKaKaR.getDeclaredClasses();
	    LOG.d(TAG, "classes.length = " + classes.length);
	 
	    for (Class c : classes) {
	    	String cn = c.getSimpleName(); // defType
	 
	        Field[] fields = c.getDeclaredFields();
	        for (Field f : fields) {
	        	String fn = f.getName(); // defName
	        	
	            try {
	                // getIdentifier returns 0 when no such resource exists, so a field with no
	                // match is set to 0 rather than skipped.
	                int val = res.getIdentifier(fn, cn, pkgName);	               

					// A null target works only for static fields; any field this fails on is
					// logged and the loop goes on.
					f.setInt(null, val);

	            } catch (Exception e) {
	                LOG.e(TAG, e.getMessage());
	            }
	        }	 
	    }
	}	
}
