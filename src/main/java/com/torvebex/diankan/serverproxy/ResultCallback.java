/*
 * Single-method callback; implementers receive the result as one String.
 */
package com.torvebex.diankan.serverproxy;

/**
 * 服务器端（CCP）调用返回给UI层
 */
public interface ResultCallback {

    public void getReslt(String result);
}
