// Stand-in for the union host's API (not packaged with the SDK).
package com.obvadex.union.api;

public class PayInfo {

    private final String serverPayData;

    /** serverPayData: JSON with amount, extension, productID and productNAME. */
    public PayInfo(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getServerPayData() {
        return serverPayData;
    }
}
