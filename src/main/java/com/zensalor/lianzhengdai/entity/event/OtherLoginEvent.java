/*
 * Immutable event that carries the server's message, set once in the constructor, and possibly
 * empty.
 */
package com.zensalor.lianzhengdai.entity.event;

/**
 * 账号在别处登录（服务器返回 code 401），message 为服务器的提示
 */
public class OtherLoginEvent {

    private final String message;

    public OtherLoginEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
