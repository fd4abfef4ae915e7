package com.zensalor.lianzhengdai.entity;

/**
 * Description: 紧急联系人，以 Gson 转成 JSON 数组提交（字段名即 JSON 键）
 */
public class Contact {

    private String name;
    private String mobilePhone;
    /** 关系，如 爸爸 */
    private String relationship;

    public void setName(String name) {
        this.name = name;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }
}
