/*
 * Integer codes for login types, plus predicates that group them. Codes 0 to 6 identify account
 * providers, while negative codes mark the default, trial and recovery-code cases.
 */
package com.belrevex.overseas.sdk.util;

public class LoginTypeConstants {
	public static final int belrevex = 0;
	public static final int google = 1;
	public static final int facebook = 2;
	public static final int wb = 3;
	public static final int vk = 4;
	public static final int twitter = 5;
	public static final int yjm = 6;

	public static final int defaultType = -1;
	// 试玩
	public static final int tryLogin = -2;
	public static final int recoveryCodeLogin = -3;
	/**
	 * Value 200 matches none of the predicates below.
	 */
	public static final int SMS_TO_PHONE_COUNT = 200;

	public static boolean isBelrevexLogin(int loginType) {
		// Trial and recovery-code logins count as the SDK's own account type, so
		// isBelrevexLogin(-2) and isBelrevexLogin(-3) are true.
		return (loginType == belrevex) || (loginType == tryLogin) || (loginType == recoveryCodeLogin);

	}

	public static boolean isGoogleLogin(int loginType) {
		return (loginType == google);
	}

	public static boolean isFacebookLogin(int loginType) {
		return (loginType == facebook);
	}

	public static boolean isVKLogin(int loginType) {
		return (loginType == vk);
	}
	
	public static boolean isTwitter(int loginType) {
		return (loginType == twitter);
	}
	
	public static boolean isNeedBind(int loginType){
		// True for -2, -3 and codes 1, 2 and 4. Codes 0, 3, 5, 6 and -1 give false.
		return (loginType == tryLogin) || (loginType == recoveryCodeLogin) || (loginType == facebook) || (loginType == google) || (loginType == vk);
	}
}
