/*
 * Collects the broadcast action names used across the app as string constants. It also provides a
 * BaseReceiver subtype that registers for one or many actions, with an optional priority. The
 * values do not all share one prefix, and change_net is the platform's connectivity-change action,
 * so each value must match exactly what its sender broadcasts. Handling code is attached
 * afterwards through the inherited register(OnMyReceive).
 */
package com.dalvoto.fanxi.broadCastReceiver;

import android.content.Context;
import android.content.IntentFilter;

public class MessageReceiver extends BaseReceiver {

    /**
     * Matching is by exact string equality between sender and receiver. The characters, including
     * their spelling, are the value, and editing one stops delivery from senders still using the
     * old text.
     */
    public static final String loginSuccees = "com.meilian.action.message.loginsuccees" ;
    public static final String loginFailed = "com.meilian.action.message.loginfailed" ;
    
    public static final String unionloginSuccees = "com.meilian.action.message.unionloginsuccees" ;
    public static final String unionloginFailed = "com.meilian.action.message.unionloginfailed" ;
    public static final String unionloginResult = "com.meilian.action.message.unionloginResult" ;
    
    public static final String mobileloginSucceed = "com.meilian.action.message.mobileloginSucceed";
    public static final String emeloginSuccees = "com.meilian.action.message.emeloginSuccees" ;
    public static final String emeloginFailed = "com.meilian.action.message.emeloginFailed" ;
    /**
     * Broadcast by the system rather than by this app, so the value cannot be changed.
     */
    public static final String change_net = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String huawei_account = "com.huawei.hwid.ACTION_REMOVE_ACCOUNT";
    public static final String refreshProgress = "com.meilian.action.message.refreshprogress" ;//刷新进度
    public static final String refreshHistory = "com.meilian.action.message.refreshhistory" ;//刷新历史
    public static final String jumpbytype = "com.meilian.action.message.jumpbytype" ;//位置的跳转
    public static final String autojump = "com.meilian.action.message.jump" ;//位置的跳转
    public static final String autojumphome = "com.meilian.action.message.autojumphome" ;//返回到首页
    public static final String autojumpoffline = "com.meilian.action.message.autojumpoffline" ;
    
    public static final String gotopreview = "com.meilian.action.message.gotopreview" ;//跳转到预览
    
    public static final String getcontract = "com.meilian.action.message.getcontract" ;
    public static final String getshare = "com.gear.action.message.getshare" ;
    public static final String getprogress = "com.gear.action.message.getprogress" ;
    public static final String getcourse = "com.meilian.action.message.getcourse" ;
    public static final String getpreview = "com.meilian.action.message.getpreview" ;
    public static final String getbookinfo = "com.meilian.action.message.getbookinfo" ;


    public static final String refreshRank = "com.meilian.action.message.refreshRank" ;//刷新排名
    public static final String getCurRank = "com.meilian.action.message.getCurRank" ;
	
    public static final String registResult = "com.meilian.action.message.registResult" ;//注册结果
    public static final String moduserinfoResult = "com.meilian.action.message.moduserinfoResult" ;//用户信息结果
    public static final String bindoldResult = "com.meilian.action.message.bindoldResult" ;
    public static final String getMobileCode = "com.meilian.action.message.getMobileCode" ;//手机验证码
    public static final String getMobileCodeError = "com.meilian.action.message.getMobileCodeError" ;
    public static final String checkUpdate = "com.meilian.action.message.checkUpdate" ;//查看升级

    public static final String getRankDetail = "com.meilian.action.message.getRankDetail" ;
    public static final String getSpeakScore = "com.meilian.action.message.getSpeakScore" ;


    OnMyReceive receive;
    
    /**
     * super(context) only stores the Context, and registration happens here once the filter is
     * built. A null context therefore throws when register(fil) calls registerReceiver. A prio of
     * -1 keeps the filter's default priority; any other value, e.g. 100, goes to setPriority, and
     * for ordered broadcasts a higher value receives earlier.
     */
    public MessageReceiver(Context context,int prio,String Action) {
		super(context);
		IntentFilter fil=new IntentFilter();
		fil.addAction(Action);
		if(prio!=-1)fil.setPriority(prio);
		register(fil);
	}
    
/**
 * Same as the single-action form, but every name in the array goes into one filter, so one
 * receiver handles them all. An empty array gives a filter with no actions, which matches no
 * intent; a null array throws at Action.length.
 */
public MessageReceiver(Context context,int prio,String[] Action) {
	super(context);
	IntentFilter fil=new IntentFilter();
	for(int i=0;i<Action.length;i++)fil.addAction(Action[i]);
	if(prio!=-1)fil.setPriority(prio);
	register(fil);
}
    
}
