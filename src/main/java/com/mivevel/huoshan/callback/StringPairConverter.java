package com.mivevel.huoshan.callback;

/**
 * String, String -> String 类型转换接口
 */
public interface StringPairConverter {
     public String convert(String key, String raw) throws Exception;
}
