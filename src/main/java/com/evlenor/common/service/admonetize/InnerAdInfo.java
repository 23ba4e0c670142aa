package com.evlenor.common.service.admonetize;

/**
 * 一次广告展示的信息，用于广告变现数据上报。
 */
public class InnerAdInfo {

    /**
     * 广告类型
     */
    public String display_type;

    public String display_type_id;

    /**
     * 广告位名称
     */
    public String display_position_name;

    /**
     * 广告平台的应用 id
     */
    public String platform_app_id;

    /**
     * 播放时长（秒）
     */
    public double play_duration;

    /**
     * 播放次数
     */
    public int play_count;
}
