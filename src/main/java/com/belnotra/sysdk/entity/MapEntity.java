/*
 * Address table returned by the map request: the H5 payment page, the payment query address and
 * the role report address. Gson fills the private fields directly because the class has no
 * setters.
 */
package com.belnotra.sysdk.entity;

/**
 * 地址表：支付页、支付查询和角色上报地址
 */
public class MapEntity {
    private String H5_MOBILE_PAY1;
    private String PAY_QUERY;
    private String REPORT_DATA;

    public String getH5_MOBILE_PAY1() {
        return H5_MOBILE_PAY1;
    }

    public String getPAY_QUERY() {
        return PAY_QUERY;
    }

    public String getREPORT_DATA() {
        return REPORT_DATA;
    }
}
