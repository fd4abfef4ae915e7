// Stand-in for the Qiyu SDK's user info: the user id and the extra data (a JSON array text).
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String data;
}
