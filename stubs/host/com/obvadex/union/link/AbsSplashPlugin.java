// Stand-in for the union host's splash plug-in base (not packaged with the SDK).
package com.obvadex.union.link;

import android.content.Context;

public abstract class AbsSplashPlugin {

    protected Context mContext;

    public AbsSplashPlugin(Context context) {
        mContext = context;
    }
}
