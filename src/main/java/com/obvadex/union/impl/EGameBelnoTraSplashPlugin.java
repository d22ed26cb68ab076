/*
 * Registers a splash plugin that adds nothing beyond AbsSplashPlugin and passes the context
 * through.
 */
package com.obvadex.union.impl;

import android.content.Context;

import com.obvadex.union.link.AbsSplashPlugin;

public class EGameBelnoTraSplashPlugin extends AbsSplashPlugin {
    public EGameBelnoTraSplashPlugin(Context context) {
        super(context);
    }
}
