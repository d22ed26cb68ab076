package com.belnotra.sysdk.common.java;

import android.content.Context;

/**
 * The application context, set at SDK init.
 */
public class ContextProvider {

    /**
     * Holds the application context, not the Activity, so keeping it in a static field does not
     * hold a screen alive.
     */
    public static Context context;
}
