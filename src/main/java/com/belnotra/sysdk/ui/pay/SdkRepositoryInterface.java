/*
 * Process-wide singleton that holds values copied from the init response, plus a machine code and
 * a new-activity flag that setters assign. Until init runs, box_url is empty and isToAppRebate is
 * false.
 */
package com.belnotra.sysdk.ui.pay;

import com.belnotra.sysdk.entity.InitEntity;

/**
 * SDK数据，支付页WebView以"Android"注入
 */
public class SdkRepositoryInterface {

    private static final SdkRepositoryInterface instance = new SdkRepositoryInterface();

    public String box_url = "";
    public boolean hasNewActivity;
    private String machineCode = "";
    private boolean toAppRebate;

    public static SdkRepositoryInterface getInstance() {
        return instance;
    }

    public void init(InitEntity initEntity) {
        box_url = initEntity.getBox_url();
        // Rebate is enabled only when the value is exactly 1. Any other value, including 0, leaves
        // it off.
        toAppRebate = initEntity.getRebate() == 1;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public boolean hasNewActivity() {
        return hasNewActivity;
    }

    public void setHasNewActivity(boolean hasNewActivity) {
        this.hasNewActivity = hasNewActivity;
    }

    public boolean isToAppRebate() {
        return toAppRebate;
    }
}
