/*
 * Maps numeric result codes from account operations to text the user can read. The constants fall
 * into separate ranges: negative codes from -100 to -107, Facebook outcomes from 2001 to 2003, and
 * five-digit codes, plus 10601 and 30001. getErrorMessge turns a code straight into a localized
 * string through a Context. The other three methods return only a string resource id and need no
 * Context, so the caller resolves it. Each lookup has its own fallback for codes it does not list.
 * No state is held and every member is static.
 */
package com.fenbenix.sdk.account.base;

import android.content.Context;

import com.fenbenix.sdk.account.R;

/**
 * AAS错误常量类
 */

public class AASErrors {
	
	
	/**
	 * The negative codes -100 to -107 sit apart from every positive range, which matters because
	 * every lookup below switches on the bare int with no category attached.
	 */
	public static final int AAS_BIND_ACCOUNT_ERRPR = -106;
	public static final int AAS_REGISTER_ERROR = -105;
	public static final int AAS_NO_NETWORK_OR_CONTEXT_NULL = -104;
	public static final int AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION = -103;
	public static final int AAS_LOGIN_ERROR_RESPONSE_MISMATCH_PRODUCT_ID = -101;
	public static final int AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION = -100;
	public static final int AAS_LOGIN_ERROR_RESPONSE_HTTP_EXCEPTION = -102;
	public static final int AAS_LOGIN_ERROR_THIRD_SDK_NO_Activity_EXCEPTION = -107;

	/**
	 * Facebook outcomes use the 2001 to 2003 range, well away from the five-digit codes, so one
	 * int can carry either kind without clashing.
	 */
	public static final int AAS_LOGIN_ERROR_FACEBOOK_LOGIN_CANCEL = 2001;
	public static final int AAS_LOGIN_ERROR_FACEBOOK_LOGIN_ERROR = 2002;
	public static final int AAS_LOGIN_ERROR_FACEBOOK_LOGIN_DIFFERENT_USER = 2003;

	/**
	 * These five-digit values are matched by number in the switches below, and some cases there
	 * use them as literals instead of the constant names.
	 */
	public static final int AAS_LOGIN_ERROR_RESPONSE_USER_IS_EXIST = 20504;
	public static final int AAS_LOGIN_ERROR_RESPONSE_USER_IS_BINDED = 20507;
	public static final int AAS_LOGIN_ERROR_RESPONSE_USER_NOT_EXIST = 20201;
	public static final int AAS_LOGIN_ERROR_WROGN_PASSWORD = 20302;

	public static final int AAS_LOGIN_ERROR_GGID_NOT_BOUNDED_THIRD_SDK = 20105;
	public static final int AAS_LOGIN_ERROR_ACCESS_TOKEN_BOUNDED_OTHER_GGID = 20106;

	public static final int AAS_LOGIN_ERROR_ATOKEN_EMPTY = 20120;

	public static final int AAS_LOGIN_ERROR_ATOKEN_ERRPR = 20121;

	//错误的google idtoken
	public static final int AAS_LOGIN_ERROR_GOOGLE_ID_TOKEN_ERROR = 20123;

	//google 已经绑定了其他账号
	public static final int AAS_LOGIN_ERROR_GOOGLE_HAS_BIND_OTHER_GGID = 20124;

	//google 没有绑定任何ggid
	public static final int AAS_LOGIN_ERROR_GGID_HAS_NOT_BIND_GOOGLE = 20125;
	public static final int AAS_LOGIN_ERROR_TWITTER_CONSUMER_KEY_EMPTY_ERROR = 20126;

	public static final int AAS_LOGIN_ERROR_TWITTER_ACCESS_TOKEN_EMPTY_ERROR = 20127;

	public static final int AAS_LOGIN_ERROR_TWITTER_ACCESS_TOKEN_ERROR = 20128;

	public static final int AAS_LOGIN_ERROR_TWITTER_HAS_BIND_OTHER_GGID = 20129;

	public static final int AAS_LOGIN_ERROR_GGID_HAS_NOT_BIND_TWITTER = 20130;
	
	public static final int AAS_LOOKUP_PASSWORD_TOO_FREQUENTLY = 20205;

	public static final int AAS_LOGIN_SERVER_ERROR_MULTI_LANGUAGE = 20604;

	public static final int AAS_LOGIN_ERROR_USER_HAS_DELETED = 10601;

	public static final int AAS_OLD_PASSWORD_ALTER_ERROR = 20203;

	/**
	 * Only getLookupPwdErrorMessage handles this code, where it selects the "need relogin" text.
	 */
	public static final int AAS_LOGIN_NULL = 30001;
	/**
	 * unbound email
	 */
	public static final int AAS_UNBOUND_MAILBOX = 20705;
	/**
	 * email not matched
	 */
	public static final int AAS_ACCOUNT_AND_MAILBOX_DO_NOT_MATCH = 20706;

	/**
	 * 应对提示接口
	 */

	public static String getErrorMessge(Context context, int loginMessage){
		// Without this guard, getStringByContext would dereference a null context. Instead it
		// returns a fixed English message and never throws.
		if(context == null){
			return "context is null ";
		}
		// The literal cases 20106, 20201, 20302, 20504, 20507, 20604, 20123 and 20124 equal
		// constants declared above but are not tied to them. If a constant changes, the matching
		// literal here must be changed by hand. A value may appear only once in a switch, or the
		// file will not compile.
		switch (loginMessage){
			case 20106:
				return getStringByContext(context, R.string.aas_string_user_third_sdk_repeated_bound_fail);
			case 20201:
				return getStringByContext(context, R.string.aas_string_user_login_user_not_exist);
			case 20302:
				return getStringByContext(context, R.string.aas_string_user_login_user_password_wrong);
			case 20504:
				return getStringByContext(context, R.string.aas_string_user_login_user_existed);
			case 20507:
				return getStringByContext(context, R.string.aas_string_user_bind_fail_binded);
			case 20604:
				// This case and the product-id mismatch case below return fixed English text
				// rather than a localized resource string.
				return "this game has not set mutil-language";

			case 20123:
				return getStringByContext(context, R.string.aas_string_google_id_token_err);
			case 20124:
				return getStringByContext(context, R.string.aas_string_google_has_bind_other);
			case AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION:
				return getStringByContext(context, R.string.aas_string_json_format_error);//json叫万能异常因为服务器返回的数据可能出现各种元素各种层级，所以总之，就是解析错
			case AAS_LOGIN_ERROR_RESPONSE_HTTP_EXCEPTION:
				return getStringByContext(context, R.string.aas_string_user_login_send_fail);
			case AAS_LOGIN_ERROR_RESPONSE_MISMATCH_PRODUCT_ID:
				// The message is the constant's own name as text, not a sentence meant for the
				// user.
				return "AAS_LOGIN_ERROR_RESPONSE_MISMATCH_PRODUCT_ID";
			case AAS_LOGIN_ERROR_FACEBOOK_LOGIN_CANCEL:
				return getStringByContext(context, R.string.aas_string_facebook_login_cancel);
			case AAS_LOGIN_ERROR_FACEBOOK_LOGIN_ERROR:
				return getStringByContext(context, R.string.aas_string_facebook_login_error);
			case AAS_LOGIN_ERROR_FACEBOOK_LOGIN_DIFFERENT_USER:
				return getStringByContext(context, R.string.aas_string_facebook_login_differenr_user);
			case AAS_LOGIN_ERROR_TWITTER_CONSUMER_KEY_EMPTY_ERROR:
				return getStringByContext(context, R.string.aas_string_twitter_consumer_key_empty_error);
			case AAS_LOGIN_ERROR_TWITTER_ACCESS_TOKEN_EMPTY_ERROR:
				return getStringByContext(context, R.string.aas_string_twitter_access_token_empty_error);
			case AAS_LOGIN_ERROR_TWITTER_ACCESS_TOKEN_ERROR:
				return getStringByContext(context, R.string.aas_string_twitter_access_token_error);
			case AAS_LOGIN_ERROR_TWITTER_HAS_BIND_OTHER_GGID:
				return getStringByContext(context, R.string.aas_string_twitter_has_bind_other_error);

			// Codes with no case here fall to the generic send-failure string. Example:
			// getErrorMessge(ctx, 10601) lands here, while getLoginErrorMessge(10601) returns
			// aas_string_account_is_deleted. The same holds for -105, -106 and -107, so the two
			// methods can show different text for one code.
			default:
				return getStringByContext(context, R.string.aas_string_user_login_send_fail);//"request failed";
		}
	}

	/**
	 * 应对登陆失败状态码
	 */
	public static int  getLoginErrorMessge(int loginMessage) {
		// Returns an int resource id rather than text, so it can run without a Context. The caller
		// must resolve the id itself, for example through getString.
		switch (loginMessage){
			case 10601:
				return R.string.aas_string_account_is_deleted;//account deleted
			case 20106:
				return R.string.aas_string_user_third_sdk_repeated_bound_fail;
			case 20201:
				return R.string.aas_string_user_login_user_not_exist;
			case 20302:
				return R.string.aas_string_user_login_user_password_wrong;
			case 20504:
				return R.string.aas_string_user_login_user_existed;
			case 20507:
				return R.string.aas_string_user_bind_fail_binded;
            case AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION:
                return R.string.aas_string_json_format_error;//json叫万能异常因为服务器返回的数据可能出现各种元素各种层级，所以总之，就是解析错
            case AAS_LOGIN_ERROR_RESPONSE_HTTP_EXCEPTION:
            // Fall-through: -102 and -101 both select the same send-failure resource.
            case AAS_LOGIN_ERROR_RESPONSE_MISMATCH_PRODUCT_ID:
                return R.string.aas_string_user_login_send_fail;
            case AAS_LOGIN_ERROR_FACEBOOK_LOGIN_CANCEL:
                return R.string.aas_string_facebook_login_cancel;
            case AAS_LOGIN_ERROR_FACEBOOK_LOGIN_ERROR:
                return R.string.aas_string_facebook_login_error;
            case AAS_LOGIN_ERROR_FACEBOOK_LOGIN_DIFFERENT_USER:
                return R.string.aas_string_facebook_login_differenr_user;
            case AAS_LOGIN_ERROR_TWITTER_CONSUMER_KEY_EMPTY_ERROR:
                return R.string.aas_string_twitter_consumer_key_empty_error;
            case AAS_LOGIN_ERROR_TWITTER_ACCESS_TOKEN_EMPTY_ERROR:
                return R.string.aas_string_twitter_access_token_empty_error;
            case AAS_LOGIN_ERROR_TWITTER_ACCESS_TOKEN_ERROR:
                return R.string.aas_string_twitter_access_token_error;
            case AAS_LOGIN_ERROR_TWITTER_HAS_BIND_OTHER_GGID:
                return R.string.aas_string_twitter_has_bind_other_error;
            case AAS_REGISTER_ERROR:
                return R.string.aas_string_registration_failed;
            case AAS_BIND_ACCOUNT_ERRPR:
            // Fall-through: -106 and -107 share the bind send-failure resource.
            case AAS_LOGIN_ERROR_THIRD_SDK_NO_Activity_EXCEPTION:
                return R.string.aas_string_user_bind_send_fail;
			case AAS_LOGIN_ERROR_GOOGLE_ID_TOKEN_ERROR:
				return R.string.aas_string_google_id_token_err;
			case AAS_LOGIN_ERROR_GOOGLE_HAS_BIND_OTHER_GGID:
				return R.string.aas_string_google_has_bind_other;
			default:
				return R.string.aas_string_user_login_send_fail;//"request failed";
		}
	}
	/**
	 * Resolves the id through the app's Resources. Callers pass a non-null context, because
	 * getErrorMessge has already returned early on null.
	 */
	private static String getStringByContext(Context context,int restId){
		return context.getResources().getString(restId);
	}
	/**
	 * Gives unbind-specific text for the codes a third-party unbind can return. Any other code
	 * gets the generic unbind send-failure text.
	 */
	public static int getUnbindErrorMessage(int code) {
		switch (code) {
			case AAS_LOGIN_ERROR_GGID_NOT_BOUNDED_THIRD_SDK:
				return R.string.aas_string_user_not_bind_any_third_sdk;
			case AAS_LOGIN_ERROR_GGID_HAS_NOT_BIND_GOOGLE:
				return R.string.aas_string_have_not_bind_google;
			case AAS_LOGIN_ERROR_GGID_HAS_NOT_BIND_TWITTER:
				return R.string.aas_string_twitter_is_not_bound_error;
			case AAS_LOGIN_ERROR_ACCESS_TOKEN_BOUNDED_OTHER_GGID:
				// This same code, 20106, maps to aas_string_user_third_sdk_repeated_bound_fail in
				// both login lookups. Its text therefore depends on which method the caller picks.
				return R.string.aas_fb_disable;
			case AAS_LOGIN_ERROR_ATOKEN_EMPTY:
				return R.string.aas_string_login_error_atoken_empty;
			case AAS_LOGIN_ERROR_ATOKEN_ERRPR:
				return R.string.aas_string_login_error_atoken_error;
			default:
				// Codes from other flows, such as 20201, land here and read as an unbind send
				// failure, not as their login meaning.
				return R.string.aas_string_user_unbind_send_fail;
		}
	}


	/**
	 * Used for the password-lookup flow. 20201 shares its text with the login lookups, while
	 * 20205, 20705, 20706 and 30001 are handled only here.
	 */
	public static int getLookupPwdErrorMessage(int code) {
		switch (code) {
			case AAS_LOGIN_ERROR_RESPONSE_USER_NOT_EXIST:
				return R.string.aas_string_user_login_user_not_exist;
			case AAS_LOOKUP_PASSWORD_TOO_FREQUENTLY:
				return R.string.aas_string_user_lookup_email_frequently;
			case AAS_UNBOUND_MAILBOX:
				return R.string.aas_string_user_unbound_mailbox;
			case AAS_ACCOUNT_AND_MAILBOX_DO_NOT_MATCH:
				return R.string.aas_string_user_bind_email_not_match;
			// 30001 selects text asking the user to log in again. Because no other method lists
			// it, it reaches the generic fallback anywhere else.
			case AAS_LOGIN_NULL:
				return R.string.aas_string_user_need_relogin;
			default:
				// Every unlisted code, including all negative ones, becomes the generic lookup
				// send-failure text.
				return R.string.aas_string_user_lookup_email_send_fail;
		}
	}
}
