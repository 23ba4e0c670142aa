/*
 * Holds the role data the game reports to the SDK, pre-filled so that most fields have a value
 * even if the game sets only a few. Most Strings default to "1"; ids and counters such as partyid,
 * power, professionid and partyroleid default to zero, and the two timestamps share one fixed
 * millisecond value. Getters mostly return fields as stored, while roleId and the two time getters
 * also handle the empty case. power and partyid have int overloads that store the decimal string.
 */
package com.evlenor.common.model;

import android.text.TextUtils;

import java.util.List;

/**
 * 用户角色相关信息类
 *
 */
public class CQRoleData {

    /**
     * 角色id
     */
    private String roleId = "1";

    /**
     * 角色创建时间
     */
    private String roleCTime = "1480747870001";

    /**
     * 角色等级变化时间
     */
    private String roleLevelMTime = "1480747870001";

    /**
     * 用户金额
     */
    private String userMoney = "1";

    /**
     * 职业ID , number型
     */
    private int professionid = 0;

    /**
     * 性别  0或1,必填
     */
    private String gender = "1";
    
    /**
     * 帮派ID，必填。如是手游不限制帮派，值传 “0”
     */
    private String partyid = "0";
    
    /**
     * 帮派名称，必填
     */
    private String partyname = "1";
    
    /**
     * 帮派成员ID, number型 ,必填
     */
    private int partyroleid = 0;
    
    /**
     * 帮派成员名称 ,必填
     */
    private String partyrolename = "1";
    
    /**
     * 用户好友列表. List.必填
     */
    private List<RoleFriend> friendlist = null;
    

    /**
     * 角色名称
     */
    private String roleName = "1";

    /**
     * 角色等级
     */
    private String roleLevel = "1";

    /**
     * 服务器名称
     */
    private String servceName = "1";

    /**
     * 服务器id
     */
    private String servceId = "1";

    /**
     * 战力值,必填
     */
    private String power = "0";
    
    /**
     * 职业名称, 必填
     */
    private String profession = "1";

    /**
     * vip等级
     */
    private String vipLevel = "1";
    
    /**
     * 上报时间
     */
    private String event_time = "";
    /**
     * 上报类型
     */
    private String platform = "2";
    /**
     * imei号
     */
    private String imei = "";
    /**
     * 订单累计充值
     */
    private String pay_total = "1";
    /**
     * 魔币
     */
    private String coin_1 = "1";
    /**
     * 元宝
     */
    private String coin_2 = "1";
    /**
     * 任务id
     */
    private String task_id = "1";
    /**
     * 任务名称
     */
    private String task_name = "1";
    /**
     * 任务完成情况
     */
    private String status = "1";
    /**
     * 任务完成任务描述
     */
    private String task_detail = "1";
    /**
     * 称号id
     */
    private String honor_id = "1";
    /**
     * 称号名称
     */
    private String honor_name = "1";
    /**
     * 称号描述
     */
    private String honor_detail = "1";


    /**
     * professionid is an int while profession is free text; nothing here keeps the two consistent.
     */
    public int getProfessionid() {
		return professionid;
	}

	public void setProfessionid(int professionid) {
		this.professionid = professionid;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPower() {
		return power;
	}

	/**
	 * Stores the int as its decimal string, so 12500 becomes "12500" and -3 becomes "-3". The
	 * String overload stores any text unchanged, including null.
	 */
	public void setPower(int power) {
		this.power = ""+power;
	}
	
	public void setPower(String power) {
		this.power = power;
	}

	public String getPartyid() {
		return partyid;
	}

	/**
	 * Same conversion as setPower(int), so 42 becomes "42". The String overload below stores text
	 * unchanged.
	 */
	public void setPartyid(int partyid) {
		this.partyid = "" + partyid;
	}
	public void setPartyid(String partyid) {
		this.partyid = partyid;
	}
	
	public String getPartyname() {
		return partyname;
	}

	public void setPartyname(String partyname) {
		this.partyname = partyname;
	}
	
	public int getPartyroleid() {
		return partyroleid;
	}

	public void setPartyroleid(int partyroleid) {
		this.partyroleid = partyroleid;
	}

	public String getPartyrolename() {
		return partyrolename;
	}

	public void setPartyrolename(String partyrolename) {
		this.partyrolename = partyrolename;
	}

	/**
	 * Returns the held reference itself, which is null until setFriendlist is called, so callers
	 * must check before iterating.
	 */
	public List<RoleFriend> getFriendlist() {
		return friendlist;
	}

	public void setFriendlist(List<RoleFriend> friendlist) {
		this.friendlist = friendlist;
	}

	public String getRoleLevelMTime() {
        // Returns the fixed fallback for null or empty without storing it, so the field stays
        // empty and toString prints it as stored.
        if(TextUtils.isEmpty(roleLevelMTime))
            return "1480747870001";
		return roleLevelMTime;
	}

	public void setRoleLevelMTime(String roleLevelMTime) {
		this.roleLevelMTime = roleLevelMTime;
	}

	/**
	 * Same non-storing fallback rule as getRoleLevelMTime.
	 */
	public String getRoleCTime() {
        if(TextUtils.isEmpty(roleCTime))
            return "1480747870001";
		return roleCTime;
	}

	public void setRoleCTime(String roleCTime) {
		this.roleCTime = roleCTime;
	}

    public String getRoleId() {
        // Unlike the time getters, this writes "1" back into the field, so an empty roleId set
        // earlier is replaced for all later reads and for toString.
        if(TextUtils.isEmpty(roleId))
            roleId = "1";
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Setters accept any text, including null. Only roleId and the two time getters guard against
     * empty values.
     */
    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServceName() {
        return servceName;
    }

    public void setServceName(String servceName) {
        this.servceName = servceName;
    }

    public String getServceId() {
        return servceId;
    }

    public void setServceId(String servceId) {
        this.servceId = servceId;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Held as text. The default "1" is returned if it is never set.
     */
    public String getUserMoney() {
        return userMoney;
    }

    public void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
    }

    /**
     * Empty by default; nothing in this class fills it with the current time.
     */
    public String getEvent_time() {
        return event_time;
    }

    public void setEvent_time(String event_time) {
        this.event_time = event_time;
    }

    /**
     * No setter exists in this class, so it stays at its "2" default.
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Defaults to "" rather than "1", as event_time does.
     */
    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPay_total() {
        return pay_total;
    }

    public void setPay_total(String pay_total) {
        this.pay_total = pay_total;
    }

    public String getCoin_1() {
        return coin_1;
    }

    public void setCoin_1(String coin_1) {
        this.coin_1 = coin_1;
    }

    public String getCoin_2() {
        return coin_2;
    }

    public void setCoin_2(String coin_2) {
        this.coin_2 = coin_2;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    /**
     * Like the other task and honor fields, defaults to "1" and is stored without any format
     * check.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTask_detail() {
        return task_detail;
    }

    public void setTask_detail(String task_detail) {
        this.task_detail = task_detail;
    }

    public String getHonor_id() {
        return honor_id;
    }

    public void setHonor_id(String honor_id) {
        this.honor_id = honor_id;
    }

    public String getHonor_name() {
        return honor_name;
    }

    public void setHonor_name(String honor_name) {
        this.honor_name = honor_name;
    }

    public String getHonor_detail() {
        return honor_detail;
    }

    public void setHonor_detail(String honor_detail) {
        this.honor_detail = honor_detail;
    }

    @Override
    public String toString() {
        // Labels the output CommonSdkExtendData and prints raw fields rather than getter results.
        // It omits platform, imei, event_time, pay_total, the coin fields, the task fields and the
        // honor fields. friendlist prints via List.toString, or as null.
        return "CommonSdkExtendData [roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", roleCTime=" + roleCTime + ", roleLevelMTime=" + roleLevelMTime + ", servceName=" + servceName
                + ", servceId=" + servceId + ", vipLevel=" + vipLevel + ", userMoney=" + userMoney+", professionid=" + professionid + ", profession=" + profession + 
                ", gender=" + gender + ", power=" + power + ", partyid=" + partyid + 
                ", partyname=" + partyname + ", partyroleid=" + partyroleid + ", partyrolename=" + partyrolename +", friendlist="+friendlist+ "]";
    }
}
