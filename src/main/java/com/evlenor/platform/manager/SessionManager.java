/*
 * Tracks the current session, a login flag and role data in one lazily created singleton that the
 * login views and the floating menu read. The three fields are independent: setting a session does
 * not touch the login flag, so callers update each one themselves.
 */
package com.evlenor.platform.manager;

import com.evlenor.platform.GowanService;
import com.evlenor.platform.entry.RoleData;
import com.evlenor.platform.entry.Session;

/**
 * 当前会话、登录状态与角色信息（单例）。
 */
public class SessionManager {

    private static SessionManager instance;

    private Session session;
    /**
     * Not derived from session, so a session can be present while this is still false, as when a
     * saved account is only pre-filled on the login page.
     */
    private boolean isLogin;
    private RoleData roleData;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public Session getSession() {
        return session;
    }

    /**
     * null 表示清除会话。GowanService.mSession 指向同一个对象，读它的类（防沉迷、绑定手机等）与这里一致。
     */
    public void setSession(Session session) {
        this.session = session;
        GowanService.mSession = session;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public RoleData getRoleData() {
        return roleData;
    }

    public void setRoleData(RoleData roleData) {
        this.roleData = roleData;
    }
}
