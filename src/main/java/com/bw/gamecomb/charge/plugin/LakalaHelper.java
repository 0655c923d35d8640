/*
 * Checks whether a plugin app is installed and installs it from an APK bundled in the assets. The
 * single apkName serves three roles: the asset name, the name of the cache file, and, with a
 * trailing ".apk" removed, the package looked up in the package manager.
 */
package com.bw.gamecomb.charge.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bw.gamecomb.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The payment plugin shipped as an APK in the assets (e.g. "com.lakala.android.apk", whose package
 * is the name without ".apk"): whether it is installed, and its installation.
 */
public final class LakalaHelper
{
    private final String apkName;

    public LakalaHelper(String apkName)
    {
        this.apkName = apkName;
    }

    public boolean isPluginExists(Context context)
    {
        try
        {
            // The regex strips only a final ".apk". For example "com.lakala.android.apk" is looked
            // up as the package "com.lakala.android".
            context.getPackageManager().getPackageInfo(apkName.replaceAll("\\.apk$", ""), 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /** Copies the plugin APK from the assets and opens the installer with it. */
    public void startInstallation(Activity activity)
    {
        // The APK is written under its asset name in the external cache dir, replacing any earlier
        // copy.
        File apk = new File(activity.getExternalCacheDir(), apkName);
        try
        {
            InputStream in = activity.getAssets().open(apkName);
            OutputStream out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream. The loop also stops on a read of 0 bytes.
            for (int n; (n = in.read(buf)) > 0;)
            {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
        }
        catch (Exception e)
        {
            // Any failure, an absent asset included, is only logged. In that case the installer is
            // not opened.
            LogUtil.i("plugin " + apkName + " not shipped: " + e);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start as a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
