/*
 * Keeps one account's row in the ORMLite-mapped "account" table and also lets Android pass the
 * same record between components as a Parcelable. When rows are read, ORMLite fills the annotated
 * fields through the no-argument constructor. writeToParcel and the Parcel constructor flatten and
 * rebuild all thirty fields in one fixed order. Flags and type codes are kept as ints, and fan
 * counts and report dates as strings. AccountDao.add inserts instances, and DBHelper creates and
 * migrates the table.
 */
package com.solvevex.weixiaobao.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "account")
public class Account implements Parcelable {
	/**
	 * ORMLite assigns this key itself when a row is created, so it is 0 on a new object until
	 * create() has run. It is the Integer id type used by Dao<Account, Integer>.
	 */
	@DatabaseField(generatedId = true, columnName = "account_id")
	private int accountId; // 用户Id
	@DatabaseField(columnName = "cloud_id")
	private long cloudId; // 微小宝服务器ID
	/**
	 * The unique constraint makes a second insert with the same login name fail in the database,
	 * and AccountDao.add then catches the SQLException and returns false. canBeNull=false likewise
	 * rejects a null value at insert time.
	 */
	@DatabaseField(unique = true, columnName = "login_account", canBeNull = false)
	private String loginAccount; // 登陆微小宝用户名
	@DatabaseField(columnName = "login_password", canBeNull = false)
	private String loginPassword; // 登陆微小宝密码
	@DatabaseField(columnName = "cookie")
	private String cookie; // 微信平台cookie
	/**
	 * DBHelper.onUpgrade adds this column with ALTER TABLE for databases from version 2 or below,
	 * so rows that existed before that step hold null here.
	 */
	@DatabaseField(columnName = "to_uin", canBeNull = true)
	private String toUin; // 微信平台tuin
	@DatabaseField(columnName = "token")
	private String token; // 微信平台token
	@DatabaseField(columnName = "nick_name")
	private String nickName; // 微信平台昵称
	@DatabaseField(columnName = "fake_id")
	private String fakeId; // 用户id
	@DatabaseField(columnName = "is_wx_verify")
	private int isWxVerify; // 是否为微信认证
	@DatabaseField(columnName = "user_name")
	private String userName; // 微信帐号
	@DatabaseField(columnName = "is_vip")
	private int isVip; // 当前用户是否为微小宝vip
	@DatabaseField(columnName = "service_type")
	private int serviceType; // 服务号类型
	@DatabaseField(columnName = "original_username")
	private String originalUsername;// 微信原始ID
	@DatabaseField(columnName = "location_info")
	private String locationInfo; // 地区
	@DatabaseField(columnName = "contractor_info")
	private String contractorInfo; // 经营类型 媒体
	@DatabaseField(columnName = "intro_signature")
	private String introSignature; // 简介
	@DatabaseField(columnName = "total_fans_num")
	private String fansNum; // 粉丝数
	@DatabaseField(columnName = "male_fans_num")
	private String maleFansNum; // 男粉丝数
	@DatabaseField(columnName = "female_fans_num")
	private String femaleFansNum; // 女粉丝数
	@DatabaseField(columnName = "report_read_date")
	private String reportReadDate; // 上次上报阅读量日期
	@DatabaseField(columnName = "report_fans_date")
	private String reportFansDate; // 上次上报用户量日期
	@DatabaseField(columnName = "msg_new_time")
	private int msgNewTime;	
	@DatabaseField(columnName = "cancle_author")
	private int cancleAuthor; // 屏蔽作者消息
	@DatabaseField(columnName = "cancle_msg_author")
	private int cancleMsgAuthor; // 屏蔽新消息提醒
	@DatabaseField(columnName = "has_new_msg")
	private int hasNewMsg; // 获取新消息还是获取新留言
	@DatabaseField(columnName = "has_author_message")
	private int hasAuthorMessage;
	@DatabaseField(columnName = "has_login_wxb")
	private int hasLoginWxb; // 是否登录上微小宝
	
	@DatabaseField(columnName = "open_current_msg")
	private int openCurrentMsg; // 是否打开当前消息右下角窗口
	
	/**
	 * This is the last value both written to and read from the parcel. A new field must be
	 * appended at the same position in writeToParcel and in the Parcel constructor.
	 */
	@DatabaseField(columnName = "media_ticket")
	private String media_ticket;

	public String getMedia_ticket() {
		return media_ticket;
	}

	public void setMedia_ticket(String media_ticket) {
		this.media_ticket = media_ticket;
	}

	public String getToUin() {
		return toUin;
	}

	public void setToUin(String toUin) {
		this.toUin = toUin;
	}

	/**
	 * ORMLite needs this constructor: it builds each queried row with it and then sets the
	 * annotated fields directly, so every field starts at 0 or null until filled.
	 */
	public Account() {

	}

	/**
	 * Returning 0 declares that the parcel holds no file descriptors, which matches the ints, the
	 * long and the strings written below.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes every field in a fixed sequence, and the Parcel constructor reads them back in
	 * exactly this sequence, because a Parcel carries no field names. Adding, removing or
	 * reordering one write without the matching read shifts every later value, for example an int
	 * being read where a string was written. flags is not consulted.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(accountId);
		dest.writeLong(cloudId);
		dest.writeString(loginAccount);
		dest.writeString(loginPassword);
		dest.writeString(cookie);
		dest.writeString(toUin);
		dest.writeString(token);
		dest.writeString(nickName);
		dest.writeString(fakeId);
		dest.writeInt(isWxVerify);
		dest.writeString(userName);
		dest.writeInt(isVip);
		dest.writeInt(serviceType);
		dest.writeString(originalUsername);
		dest.writeString(locationInfo);
		dest.writeString(contractorInfo);
		dest.writeString(introSignature);
		dest.writeString(fansNum);
		dest.writeString(maleFansNum);
		dest.writeString(femaleFansNum);
		dest.writeString(reportReadDate);
		dest.writeString(reportFansDate);
		dest.writeInt(msgNewTime);
		dest.writeInt(cancleAuthor);
		dest.writeInt(cancleMsgAuthor);
		dest.writeInt(hasNewMsg);
		dest.writeInt(hasAuthorMessage);
		dest.writeInt(hasLoginWxb);
		dest.writeInt(openCurrentMsg);
		dest.writeString(media_ticket);
	}

	/**
	 * Android looks up this public static field named CREATOR to rebuild Account objects from a
	 * Parcel, and uses newArray to supply typed arrays when Account[] values are parcelled.
	 */
	public static final Parcelable.Creator<Account> CREATOR = new Creator<Account>() {

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}

		@Override
		public Account createFromParcel(Parcel source) {
			return new Account(source);
		}
	};

	/**
	 * Rebuilds an Account by reading values in the same order writeToParcel wrote them: accountId
	 * as an int, cloudId as a long, then the 28 remaining values in turn.
	 */
	public Account(Parcel in) {
		this.accountId = in.readInt();
		this.cloudId = in.readLong();
		this.loginAccount = in.readString();
		this.loginPassword = in.readString();
		this.cookie = in.readString();
		this.toUin = in.readString();
		this.token = in.readString();
		this.nickName = in.readString();
		this.fakeId = in.readString();
		this.isWxVerify = in.readInt();
		this.userName = in.readString();
		this.isVip = in.readInt();
		this.serviceType = in.readInt();
		this.originalUsername = in.readString();
		this.locationInfo = in.readString();
		this.contractorInfo = in.readString();
		this.introSignature = in.readString();
		this.fansNum = in.readString();
		this.maleFansNum = in.readString();
		this.femaleFansNum = in.readString();
		this.reportReadDate = in.readString();
		this.reportFansDate = in.readString();
		this.msgNewTime = in.readInt();
		this.cancleAuthor = in.readInt();
		this.cancleMsgAuthor = in.readInt();
		this.hasNewMsg = in.readInt();
		this.hasAuthorMessage = in.readInt();
		this.hasLoginWxb = in.readInt();
		this.openCurrentMsg = in.readInt();
		this.media_ticket = in.readString();
	}


	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public long getCloudId() {
		return cloudId;
	}

	/**
	 * The parameter is an int while the field is a long, so the value is widened and only ids
	 * within the int range can be set through this method.
	 */
	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFakeId() {
		return fakeId;
	}

	public void setFakeId(String fakeId) {
		this.fakeId = fakeId;
	}

	/**
	 * Returns the int flag widened to long, so 1 stays 1 but callers receive a long. getIsVip and
	 * getServiceType below do the same.
	 */
	public long getIsWxVerify() {
		return isWxVerify;
	}

	public void setIsWxVerify(int isWxVerify) {
		this.isWxVerify = isWxVerify;
	}

	public long getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public long getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public int getCancleAuthor() {
		return cancleAuthor;
	}

	public void setCancleAuthor(int cancleAuthor) {
		this.cancleAuthor = cancleAuthor;
	}

	public int getCancleMsgAuthor() {
		return cancleMsgAuthor;
	}

	public void setHasNewMsg(int hasNewMsg) {
		this.hasNewMsg = hasNewMsg;
	}

	public int getHasNewMsg() {
		return hasNewMsg;
	}

	public int getHasAuthorMessage() {
		return hasAuthorMessage;
	}

	public void setHasAuthorMessage(int hasAuthorMessage) {
		this.hasAuthorMessage = hasAuthorMessage;
	}

	public int getHasLoginWxb() {
		return hasLoginWxb;
	}

	public void setHasLoginWxb(int hasLoginWxb) {
		this.hasLoginWxb = hasLoginWxb;
	}

	public void setCancleMsgAuthor(int cancleMsgAuthor) {
		this.cancleMsgAuthor = cancleMsgAuthor;
	}

	public String getOriginalUsername() {
		return originalUsername;
	}

	public void setOriginalUsername(String originalUsername) {
		this.originalUsername = originalUsername;
	}

	public String getLocationInfo() {
		return locationInfo;
	}

	public void setLocationInfo(String locationInfo) {
		this.locationInfo = locationInfo;
	}

	public String getContractorInfo() {
		return contractorInfo;
	}

	public void setContractorInfo(String contractorInfo) {
		this.contractorInfo = contractorInfo;
	}

	public String getIntroSignature() {
		return introSignature;
	}

	public void setIntroSignature(String introSignature) {
		this.introSignature = introSignature;
	}

	public String getFansNum() {
		return fansNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public String getMaleFansNum() {
		return maleFansNum;
	}

	public void setMaleFansNum(String maleFansNum) {
		this.maleFansNum = maleFansNum;
	}

	public String getfemaleFansNum() {
		return femaleFansNum;
	}

	public void setFemaleFansNum(String femaleFansNum) {
		this.femaleFansNum = femaleFansNum;
	}

	public String getReportReadDate() {
		return reportReadDate;
	}

	public void setReportReadDate(String reportReadDate) {
		this.reportReadDate = reportReadDate;
	}

	public String getReportFansDate() {
		return reportFansDate;
	}

	public void setReportFansDate(String reportFansDate) {
		this.reportFansDate = reportFansDate;
	}

	public int getMsgNewTime() {
		return msgNewTime;
	}

	public void setMsgNewTime(int msgNewTime) {
		this.msgNewTime = msgNewTime;
	}

	public int getOpenCurrentMsg() {
		return openCurrentMsg;
	}

	public void setOpenCurrentMsg(int openCurrentMsg) {
		this.openCurrentMsg = openCurrentMsg;
	}

}
