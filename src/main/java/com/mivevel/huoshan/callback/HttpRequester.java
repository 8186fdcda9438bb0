/*
 * Posts one named form field and returns the server's reply as text.
 */
package com.mivevel.huoshan.callback;

/**
 * 向服务器发送一个表单字段，返回服务器的回复
 */
public interface HttpRequester {
     public String post(String name, String value) throws Exception;
}
