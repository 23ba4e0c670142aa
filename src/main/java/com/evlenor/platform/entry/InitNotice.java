/*
 * Immutable holder for a notice's text, its link and two image variants, all filled once through
 * the constructor.
 */
package com.evlenor.platform.entry;

/**
 * 初始化公告（init 返回 data 中的 init_notice）。
 */
public class InitNotice {

    private String title = "";
    private String content = "";
    /** "1" 表示用外部浏览器打开 url，其它值在 WebviewPageActivity 中打开 */
    private String urlType = "";
    private String url = "";
    /** 竖屏图片 */
    private String image = "";
    /** 横屏图片 */
    private String landImage = "";

    /**
     * The "" defaults are overwritten here, so null arguments stay null. InitResult passes
     * optString values, which are "" rather than null when a key is missing.
     */
    public InitNotice(String title, String content, String urlType, String url, String image, String landImage) {
        this.title = title;
        this.content = content;
        this.urlType = urlType;
        this.url = url;
        this.image = image;
        this.landImage = landImage;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrlType() {
        return urlType;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getLandImage() {
        return landImage;
    }
}
