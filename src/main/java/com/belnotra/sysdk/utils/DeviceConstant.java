/*
 * Static holder for a machine code string. It stays empty until something assigns it.
 */
package com.belnotra.sysdk.utils;

/**
 * 机器码，初始化时由AppTool.getImei设置
 */
public class DeviceConstant {

    public static String mathine_code = "";

    public static String getMathine_code() {
        return mathine_code;
    }
}
