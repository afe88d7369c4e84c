/*
 * Holds one shared login state in a static singleton: the account name and a map of cookies. It
 * builds the login and captcha requests for the mp.weixin.qq.com web console. Each request method
 * assembles form fields (username, pwd, imgcode, f) and extra cookies, passes them with the stored
 * cookies to MPWeixinUtil, and hands the okhttp Response to a WechatCallback. The usual order is
 * setAccount, then loadLoginCaptcha, then login or loginWithMd5Pwd with the typed captcha. The
 * captcha and login paths merge the reply's Set-Cookie values into the shared map before the
 * caller sees the response. getLoginValue and getLoginValue2 send the same startlogin form for a
 * given account with an empty captcha and do not store the reply's cookies.
 */
package com.solvevex.weixiaobao.component;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.utils.CookieUtil;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * 登陆逻辑组件，总管
 * 获取登陆值				getLoginValue(final String account, final String password, final WechatCallback  wechatCallback);
 * 获取验证码				loadLoginCaptcha(final WechatCallback wechatCallback);
 * 登录						login(final String password,final String captcha,final WechatCallback wechatCallback);
 */
public class WebChatLoginComponent {
	
	
	/**
	 * Single instance whose fields back every static method, so all callers share one account and
	 * one cookie map.
	 */
	private static WebChatLoginComponent webChatLoginUntil = new WebChatLoginComponent ();
	
	private String account = null;	//登陆账号
	/**
	 * Cookie map that each setWechatCookie call replaces with what CookieUtil.addCookie returns,
	 * and that newWechatCookie resets to empty.
	 */
	private HashMap<String,String> wechatCookie = new HashMap<String,String>();	//微信平台cookie值
	
	//设置登陆账号
	public static void setAccount(String account){
		webChatLoginUntil.account = account;
	}
	
	//获取登陆账号
	public static String getAccount(){
		return webChatLoginUntil.account;
	}
	
	//设置微信平台cookie值
	public static void setWechatCookie(List<String> newCookie){
		// Takes raw Set-Cookie header strings, as the request callbacks below pass from
		// response.headers, and stores the merged result.
		webChatLoginUntil.wechatCookie = CookieUtil.addCookie(webChatLoginUntil.wechatCookie, newCookie);
	}
	
	//设置微信平台cookie值
	public static void setWechatCookie(HashMap<String,String> newCookie){
		webChatLoginUntil.wechatCookie = CookieUtil.addCookie(webChatLoginUntil.wechatCookie, newCookie);
	}

	//获取微信平台cookie值
	public static String getWechatCookie(){
		// Serializes the stored map with CookieUtil.cookies, the same serialization the request
		// methods use for their cookie argument.
		return CookieUtil.cookies(webChatLoginUntil.wechatCookie);
	}
	
	//初始化微信平台cookie值
	public static void newWechatCookie(){
		 // Replaces the map with an empty one, so later requests start from no stored cookies.
		 webChatLoginUntil.wechatCookie = new HashMap<String, String>();
	}
	
	//设置微信平台cookie值
	public static HashMap<String,String> setValuetWechatCookie(List<String> newCookie){
		// Returns the merge result without assigning it to the field, unlike
		// setWechatCookie(List).
		return CookieUtil.addCookie(webChatLoginUntil.wechatCookie, newCookie);
	}
	
	//获取微信平台cookie值
	public static  String getValueWechatCookie(HashMap<String,String> wechatCookie){
		return CookieUtil.cookies(wechatCookie);
	}
	
	public static  HashMap<String,String> getCurWechatCookie(HashMap<String,String> wechatCookie){
		return webChatLoginUntil.wechatCookie;
	}

	/**
	 * 登录，返回okhttp的response对象，调用方在回调中处理response
	 * @param password	登陆密码
	 * @param captcha	登陆验证码
	 * @param wechatCallback 回调
	 */
	public static void login(final String password,final String captcha,final WechatCallback wechatCallback ){
		
		try {
			String pwdPostData = "";
			HashMap<String,String> postData = new HashMap<String,String>();
			postData.put("username", webChatLoginUntil.account);
			// A password of exactly 32 characters is taken as already MD5-hashed and sent
			// unchanged. Any other length is cut to at most 16 characters and hashed, so a
			// 20-character password sends the MD5 of its first 16 characters and a 10-character
			// one the MD5 of all 10.
			if(( password.length()) == 32){
				postData.put("pwd", password);
			}
			else{
				pwdPostData = password;
				//密码大于16位则用前16位登陆
				if( password.length() > 16 )
					pwdPostData = password .substring(0,16);
				//进行MD5加密
				pwdPostData = ToolUtil.stringToMD5(pwdPostData);
				postData.put("pwd", pwdPostData);
			}
			// The captcha as the user typed it from the image that loadLoginCaptcha fetched.
			postData.put("imgcode", captcha);
			postData.put("f", "json");
			//添加其他cookie
			HashMap<String,String> hmCookie = new HashMap<String,String>();
			// These cookies are added to the stored ones only for this request's cookie argument;
			// remember_acct carries the account URL-encoded as UTF-8.
			hmCookie.put("remember_acct", URLEncoder.encode(webChatLoginUntil.account,"UTF-8"));
			hmCookie.put("noticeLoginFlag", "1");
			hmCookie.put("annual_review_dialog", "1");
			//发起请求
			MPWeixinUtil.request("https://mp.weixin.qq.com/cgi-bin/bizlogin?action=startlogin", 
					CookieUtil.cookies(CookieUtil.addCookie(webChatLoginUntil.wechatCookie, hmCookie)), 
					postData , new HashMap<String,String>(),
					new MPWeixinUtil.MPWeixinCallback() {
						@Override
						public void exec(Response response) throws IOException {
							//弟一时间更新cookie
							WebChatLoginComponent.setWechatCookie(response.headers("Set-Cookie"));
							
							//调用方回调
							wechatCallback.exec(response);
						}
					});
			
		}catch (UnsupportedEncodingException e){ 
			// Reached only if UTF-8 encoding fails; then no request is sent and wechatCallback is
			// never called.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 获取可登录微信值，返回okhttp的response对象，调用方在回调中处理response
	 * 
	 * @param account	登陆账号
	 * @param password	登陆密码
	 * @param wechatCallback 回调
	 */
	public static void getLoginValue(final String account, final String password, final WechatCallback  wechatCallback ){
		
		try {
			String pwdPostData = "";
			HashMap<String,String> postData = new HashMap<String,String>();
			// Unlike login, the username comes from the argument, and the stored account is
			// neither read nor changed.
			postData.put("username", account);
			if(( password.length()) == 32){
				postData.put("pwd", password);
			}
			else{
				pwdPostData = password;
				//密码大于16位则用前16位登陆
				if( password.length() > 16 )
					pwdPostData = password .substring(0,16);
				//进行MD5加密
				pwdPostData = ToolUtil.stringToMD5(pwdPostData);
				postData.put("pwd", pwdPostData);
			}
			// Empty imgcode: this variant sends no captcha.
			postData.put("imgcode", "");
			postData.put("f", "json");
			//添加其他cookie
			HashMap<String,String> hmCookie = new HashMap<String,String>();
			hmCookie.put("remember_acct", URLEncoder.encode(account,"UTF-8"));
			hmCookie.put("noticeLoginFlag", "1");
			hmCookie.put("annual_review_dialog", "1");
			//发起请求
			MPWeixinUtil.request("https://mp.weixin.qq.com/cgi-bin/bizlogin?action=startlogin",
					CookieUtil.cookies(CookieUtil.addCookie(webChatLoginUntil.wechatCookie, hmCookie)),
					postData, new HashMap<String,String>(),
					new MPWeixinUtil.MPWeixinCallback()
					{

						@Override
						public void exec(Response response) throws IOException {
							// The reply's Set-Cookie headers are not merged here, so the stored
							// cookies stay as they were unless the caller stores them.
							wechatCallback.exec(response);
						}

					});

		}catch ( UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Blocking form of getLoginValue: it builds the same form and cookies but calls the
	 * MPWeixinUtil overload without a callback and returns its Response directly, leaving any
	 * IOException to the caller.
	 */
	public static Response getLoginValue2(String account,String password) throws IOException {

		Response response ;
		String pwdPostData = "";
		HashMap<String,String> postData = new HashMap<String,String>();
		postData.put("username", account);
		if(( password.length()) == 32){
				postData.put("pwd", password);
		}
		else{
			pwdPostData = password;
			//密码大于16位则用前16位登陆
			if( password.length() > 16 )
				pwdPostData = password .substring(0,16);
			//进行MD5加密
			pwdPostData = ToolUtil.stringToMD5(pwdPostData);
			postData.put("pwd", pwdPostData);
		}
		postData.put("imgcode", "");
		postData.put("f", "json");
		//添加其他cookie
		HashMap<String,String> hmCookie = new HashMap<String,String>();
		// Here an encoding failure is only logged: the request still goes out, just without
		// remember_acct.
		try {
			hmCookie.put("remember_acct", URLEncoder.encode(account,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		hmCookie.put("noticeLoginFlag", "1");
		hmCookie.put("annual_review_dialog", "1");
		//发起请求
		response =	MPWeixinUtil.request("https://mp.weixin.qq.com/cgi-bin/bizlogin?action=startlogin",
				CookieUtil.cookies(CookieUtil.addCookie(webChatLoginUntil.wechatCookie, hmCookie)),
				postData, new HashMap<String,String>());

		return response;

	}

	
	
	/**
	 * 可直接输入Md5密码进行登陆的函数
	 * 
	 * @param password	登陆密码
	 * @param captcha	登陆验证码
	 * @param wechatCallback 回调
	 */
	public static void loginWithMd5Pwd(final String password,final String captcha,final WechatCallback  wechatCallback ){
		
		try {
			// Only a 32-character password is accepted; any other length sends nothing, and
			// wechatCallback is never called.
			if(( password.length()) == 32){   //密码是已MD5加密过
				HashMap<String,String> postData = new HashMap<String,String>();
				postData.put("username", webChatLoginUntil.account);
				postData.put("pwd", password);
				postData.put("imgcode", captcha);
				postData.put("f", "json");
				//添加其他cookie
				HashMap<String,String> hmCookie = new HashMap<String,String>();
				hmCookie.put("remember_acct", URLEncoder.encode(webChatLoginUntil.account,"UTF-8"));
				hmCookie.put("noticeLoginFlag", "1");
				hmCookie.put("annual_review_dialog", "1");
				//发起请求
				MPWeixinUtil.request("https://mp.weixin.qq.com/cgi-bin/bizlogin?action=startlogin", 
						CookieUtil.cookies(CookieUtil.addCookie(webChatLoginUntil.wechatCookie, hmCookie)), 
						postData, new HashMap<String,String>(),
						new MPWeixinUtil.MPWeixinCallback()
						{

							@Override
							public void exec(Response response) throws IOException {
								//弟一时间更新cookie
								WebChatLoginComponent.setWechatCookie(response.headers("Set-Cookie"));
								//调用方回调
								wechatCallback.exec(response);
							}

						});
			}

		}catch (UnsupportedEncodingException e){ 
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 加载登陆验证码，返回okhttp的response对象，调用方在回调中处理response
	 * @param wechatCallback 回调
	 */
	public static void loadLoginCaptcha(final WechatCallback wechatCallback ){
		//构造url
		String	loadUrl;
		try {
			// r is the current time in milliseconds, making each captcha URL distinct;
			// String.valueOf turns an unset account into the text "null".
			loadUrl = "https://mp.weixin.qq.com/cgi-bin/verifycode?username="+
					 URLEncoder.encode(String.valueOf(webChatLoginUntil.account),"UTF-8") +"&r="+ System.currentTimeMillis();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Without a URL there is nothing to request, so the callback is not called.
			return;
		}
		
		//调用MP微信接口工具调用接口
		MPWeixinUtil.request(loadUrl, "", new MPWeixinUtil.MPWeixinCallback(){

			@Override
			public void exec(Response response) throws IOException {
				// A reply outside okhttp's 2xx range throws before cookies are stored, so neither
				// the stored cookies nor wechatCallback see it.
				if (!response.isSuccessful())
					throw new IOException("Unexpected code " + response);
				
				//弟一时间更新cookie
				WebChatLoginComponent.setWechatCookie(response.headers("Set-Cookie"));
				//调用方回调
				wechatCallback.exec(response);
				
			}
			
		});
		
	}
	
	//返回登录信息obj
	public static class LoginResponsObj  {

		/**
		 * Fields hold the login JSON reply by key name; ret inside base_resp is the same result
		 * code WechatRequestComponent checks on other replies.
		 */
		public ErrorObj base_resp;
		public ContactList contact_list;
		public String redirect_url;

		public class ErrorObj {
			public int ret;
			public String err_msg;
		}
		
		public class ContactList {


			public List<Fans> contacts;
			
			public class Fans {
			}

		}
	}
	
	//web微信登陆组件回调定义
	public interface WechatCallback {
		/**
		 * An IOException thrown here propagates out of the MPWeixinCallback.exec that called it.
		 */
		public void exec(Response response) throws IOException;
	}
}
