// Stand-in for the XMW channel SDK's order model (the SDK is served by no registry).
package com.xmwsdk.model;

public class PayInfo {
    private String purchase_serial, amount, notify_url, app_subject, app_description,
            app_ext1, app_ext2, app_order_id, app_user_id;

    public void setPurchase_serial(String v) { purchase_serial = v; }
    public void setAmount(String v) { amount = v; }
    public void setNotify_url(String v) { notify_url = v; }
    public void setApp_subject(String v) { app_subject = v; }
    public void setApp_description(String v) { app_description = v; }
    public void setApp_ext1(String v) { app_ext1 = v; }
    public void setApp_ext2(String v) { app_ext2 = v; }
    public void setApp_order_id(String v) { app_order_id = v; }
    public void setApp_user_id(String v) { app_user_id = v; }

    @Override
    public String toString() {
        return "PayInfo{app_order_id=" + app_order_id + ", amount=" + amount + ", purchase_serial=" + purchase_serial
                + ", app_subject=" + app_subject + ", app_description=" + app_description + ", app_ext1=" + app_ext1
                + ", app_ext2=" + app_ext2 + ", app_user_id=" + app_user_id + ", notify_url=" + notify_url + "}";
    }
}
