/*
 * Holds a notice's title and content, fixed by the constructor with no setters.
 */
package com.evlenor.platform.entry;

/**
 * 登录公告（init 返回 data 中的 login_notice），登录成功后弹出。
 */
public class LoginNotice {

    /**
     * The empty defaults are always overwritten by the constructor, so a null argument stays null.
     */
    private String title = "";
    private String content = "";

    public LoginNotice(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
