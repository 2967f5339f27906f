/*
 * Holds one stored event row: a key that stays 0 until insertion, the string written to the data
 * column, and a millisecond creation time stamped by the constructor.
 */
package com.zennobex.keyboardtrace.trace.aether;

/**
 * 操作Aether的数据库对象，
 * 这个对应数据表AetherEventDbItem，并且一共使用了3个字段：id、aetherEventDataJson、timestamp
 */
public class AetherEventDbItem {

    //id为自增长主键
    public long id;

    //aetherEventDataJson：Json格式的AetherEventData数据
    public String aetherEventDataJson;

    //timestamp：当前放入数据库的的时间戳
    public long timestamp;

    public AetherEventDbItem(String aetherEventDataJson) {
        this.aetherEventDataJson = aetherEventDataJson;
        this.timestamp = System.currentTimeMillis();
    }
}
