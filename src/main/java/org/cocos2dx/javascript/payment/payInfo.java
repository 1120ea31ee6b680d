/*
 * Carries one purchase's fields as strings from the game's JSON in CocosClient to MyWebView, which
 * copies them into the SDK pay intent.
 */
package org.cocos2dx.javascript.payment;

public class payInfo {
    //价格
    public String price;
    //用户ID
    public String userid;
    //角色ID
    public String appuserid;
    //角色名称
    public String username;
    // 游戏中CP订单号
    public String orderid;
    //道具ID
    public String propid;
    //道具名称
    public String propname;
    //扩展字段
    public String app_ext1;
    // 支付通知地址
    public String pay_url;



}
