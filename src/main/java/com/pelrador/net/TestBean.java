/*
 * @Expose on each field lets GetObjectRequest's Gson fill it.
 */
package com.pelrador.net;

import com.google.gson.annotations.Expose;

/**
 * 接口应答 {code, msg, data}
 */
public class TestBean {
    @Expose
    private int code;
    @Expose
    private String msg;
    @Expose
    private Object data;
}
