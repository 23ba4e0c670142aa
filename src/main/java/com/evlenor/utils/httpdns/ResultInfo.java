/*
 * Plain mutable holder for one parsed API reply, with public fields and no validation. toString
 * prints all four fields for logging, showing unset ones as "null" and code as 0.
 */
package com.evlenor.utils.httpdns;

/**
 * 接口返回结果：code 为 0 表示成功，-1 表示网络或解析出错；
 * data 为解密后的JSON文本，time 为返回数据中的 ts
 */
public class ResultInfo {

    public int code;
    public String msg;
    public String data;
    public String time;

    public ResultInfo() {
    }

    @Override
    public String toString() {
        return "ResultInfo{code=" + code + ", msg=" + msg + ", data=" + data + ", time=" + time + "}";
    }
}
