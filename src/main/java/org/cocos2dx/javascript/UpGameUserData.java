/*
 * Holds a game role's details as strings, filled by CocosClient from game JSON and read by
 * MyWebView when reporting role info to the 360 SDK; only part of it is set there.
 */
package org.cocos2dx.javascript;

public class UpGameUserData {
    //类型
    public String uptype;
    //大区ID
    public String zoneid;
    //大区名称
    public String zoneidname;
    //角色id
    public String roleid;
    //角色名称
    public String rolename;
    //职业id
    public String professionid;
    //职业名称
    public String profession;
    //性别
    public String gender;
    //称号ID
    public String partyroleid;
    //称号名称
    public String partyrolename;
    //角色等级
    public String rolelevel;
    //角色战力
    public int cpower;

    //VIP等级
    public String vip;
    //币种列表
    //金币ID
    public String balanceid;
    //金币名称
    public String balancename;
    //金币数量
    public String balancenum;
    //家族ID
    public String partyid;
    //家族名称
    public String partyname;
}
