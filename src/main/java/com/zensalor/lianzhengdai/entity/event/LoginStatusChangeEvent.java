/*
 * Immutable event that carries one message string, set in the constructor, for a login state
 * change.
 */
package com.zensalor.lianzhengdai.entity.event;

/**
 * 登录状态改变（登录、注册、退出、借款成功），首页和我的页面据此刷新
 */
public class LoginStatusChangeEvent {

    private final String message;

    public LoginStatusChangeEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
