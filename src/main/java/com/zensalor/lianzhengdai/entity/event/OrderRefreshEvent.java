/*
 * Immutable event that carries one message string, set in the constructor, for an order state
 * change.
 */
package com.zensalor.lianzhengdai.entity.event;

/**
 * 订单状态改变（还款、续借），订单列表据此刷新
 */
public class OrderRefreshEvent {

    private final String message;

    public OrderRefreshEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
