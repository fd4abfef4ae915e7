/*
 * Holds one card-payment order as private String fields that are filled through setters and read
 * only by reflection in BaseHelper. There Gson turns them into the order JSON and sortParam into
 * the text that is signed.
 */
package com.zensalor.lianzhengdai.utils.BankPayutils;

/**
 * 功能：银行卡支付订单。Field names are the payer's parameter names (BaseHelper reads them).
 */
public class PayOrder {
    /**
     * Renaming or adding a field changes both the JSON key and the signed text, because the names
     * are read at run time.
     */
    private String busi_partner;
    private String no_order;
    private String dt_order;
    private String notify_url;
    private String sign_type;
    private String user_id;
    private String id_no;
    private String id_type;
    private String force_bank;
    private String acct_name;
    /**
     * Stored as text, so it goes out exactly as written; "0.01" and "0.010" give different signed
     * text.
     */
    private String money_order;
    private String card_no;
    private String risk_item;
    private String oid_partner;
    /**
     * Left out of sortParam's text because it holds the signature over that text, but it is still
     * part of the JSON.
     */
    private String sign;

    /**
     * Setters store values unchecked. Null or "" drops the field from the signed text, while only
     * null drops it from the JSON.
     */
    public void setBusi_partner(String busi_partner) {
        this.busi_partner = busi_partner;
    }

    public void setNo_order(String no_order) {
        this.no_order = no_order;
    }

    public void setDt_order(String dt_order) {
        this.dt_order = dt_order;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setId_no(String id_no) {
        this.id_no = id_no;
    }

    public void setId_type(String id_type) {
        this.id_type = id_type;
    }

    public void setForce_bank(String force_bank) {
        this.force_bank = force_bank;
    }

    public void setAcct_name(String acct_name) {
        this.acct_name = acct_name;
    }

    public void setMoney_order(String money_order) {
        this.money_order = money_order;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public void setRisk_item(String risk_item) {
        this.risk_item = risk_item;
    }

    public void setOid_partner(String oid_partner) {
        this.oid_partner = oid_partner;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
