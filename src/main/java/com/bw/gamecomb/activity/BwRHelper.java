/*
 * Fills the static int fields of a class laid out like BwR with the resource ids of the running
 * package. Each nested class's simple name is used as the resource type and each field name as the
 * resource name, and every step is logged.
 */
package com.bw.gamecomb.activity;

import android.content.Context;
import android.content.res.Resources;

import com.bw.gamecomb.util.LogUtil;

import java.lang.reflect.Field;

/**
 * Overwrites the fields of the nested classes of an R-like class
 * with the resource ids of the running package, looked up by field name.
 * Usage: BwRHelper.init(context, BwR.class);
 */
public final class BwRHelper {
    /**
     * @param ctx
     * @param R_classes: BwR
     */
    public static void init(Context ctx, Class R_classes) throws Exception {
        
        Resources res = ctx.getResources();
        String pkgName = ctx.getPackageName();
        
        String className;
        /* 通过内部类填充各类id值. */
        for (Class clazz : R_classes.getDeclaredClasses()) {
            // The simple name, for example "layout", is passed as the type argument of
            // getIdentifier, so nested class names must be exact resource type names.
            className = clazz.getSimpleName();
            LogUtil.i("class name: " + className);
            Field[] fields = clazz.getDeclaredFields();
            /* 遍历内部类的所有field. */
            for (Field f : fields) {
                LogUtil.i("in Field f:fields");
                String name = f.getName();
                LogUtil.i("    field name: " + name);
                // Each field has its own try, so a field that cannot be set is logged and the loop
                // moves on. The read-back after the try is not caught, so a failure there ends
                // init with an exception.
                try {
                    /* 调用getIdentifier获取相应id值. */
                    int resId = res.getIdentifier(name, className, pkgName);
                    LogUtil.i("update <" + className + "." + name + "> to <" + Integer.toHexString(resId) + ">.");
                    /* 修改R文件中内部类成员的值 */
                    f.setInt(null, resId);
                } catch (Exception e) {
                    LogUtil.i("BwRHelper e.printStackTrace();");
                    e.printStackTrace();
                }
                /* 仅用于检查 */
                LogUtil.i("  --> " + Integer.toHexString(f.getInt(null)));
            }
        }
        LogUtil.i("BwRHelper classes overwrite end");
    }
}
