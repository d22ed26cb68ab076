/*
 * Context wrapper that always wraps the application context, so a database opened through it holds
 * no reference to the Activity passed in.
 */
package com.belnotra.sysdk.database;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 数据库使用的Context，数据库文件放在应用的databases目录
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base.getApplicationContext());
    }
}
