/*
 * User account record as exchanged with the platform: public fields, filled either from parsed
 * JSON or through the field-by-field constructor. getContext turns part of it into the JSON
 * context string, and isEmpty tells whether enough fields are present for a usable login.
 */
package com.dradador.module.account.domain;

import com.dradador.common.util.JsonUtils;
import com.dradador.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class Account {

    /**
     * 用户ID
     */
    public String UserID;
    /**
     * 用户名
     */
    public String UserName;

    /**
     * 密码
     */
    public String Password;
    /**
     * 用户中文名
     */
    public String CnName;
    /**
     * 机构id
     */
    public String OrgID;
    /**
     * 框架app作用域
     */
    public String OpAppScope;
    /**
     * 通行令牌
     */
    public String ClientKey;

    public String Email;
    // 签名用户名
    public String SignName;
    // 用户头像网络地址
    public String PhotoUrl;
    public String RoleNames;
    // 最近一次登录时间
    public String LastLoginTime;
    // 职务标示
    public String PositionID;


    /**
     * No-argument constructor, used when the object is built from JSON and its public fields are
     * set one by one.
     */
    public Account() {}

    /**
     * Leaves Password, RoleNames and PositionID null; those must be set afterwards if needed.
     */
    public Account(String userID, String userName, String cnName, String orgID, String email, String signName, String photoUrl, String lastLoginTime, String clientKey,
                   String opAppScope) {
        this.UserID = userID;
        this.UserName = userName;
        this.CnName = cnName;
        this.OrgID = orgID;
        this.Email = email;
        this.SignName = signName;
        this.PhotoUrl = photoUrl;
        this.LastLoginTime = lastLoginTime;
        this.ClientKey = clientKey;
        this.OpAppScope = opAppScope;
    }

    /**
     * Only UserID, CnName, OrgID, OpAppScope, ClientKey and PositionID go into the context;
     * UserName, Password and the profile fields are left out. Since a HashMap is used, key order
     * in the output is not fixed.
     */
    public String getContext() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("UserID", UserID);
        map.put("CnName", CnName);
        map.put("OrgID", OrgID);
        map.put("OpAppScope", OpAppScope);
        map.put("ClientKey", ClientKey);
        map.put("PositionID", PositionID);

        return JsonUtils.toJson(map);
    }

    /**
     * True as soon as any one of UserID, UserName, CnName, ClientKey or OpAppScope is empty; OrgID
     * and Password are not checked. For example, a full account with OpAppScope "" counts as
     * empty.
     */
    public boolean isEmpty() {
        return StringUtils.isEmpty(UserID) || StringUtils.isEmpty(UserName) || StringUtils.isEmpty(CnName) || StringUtils.isEmpty(this.ClientKey) || StringUtils
                .isEmpty(OpAppScope);
    }

}
