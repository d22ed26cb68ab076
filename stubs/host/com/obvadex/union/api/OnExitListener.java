// Stand-in for the union host's API (not packaged with the SDK).
package com.obvadex.union.api;

public interface OnExitListener {

    void onExit();
}
