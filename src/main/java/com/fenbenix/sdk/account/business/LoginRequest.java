/*
 * Sends account login, registration, bind, unbind and delete requests to the server as HTTP POSTs
 * and turns the JSON replies into callback results. Each request method builds its URL through
 * URLConstant and posts it with HttpRequest. Its success handler then either parses a token reply
 * through requestToDataJsonObject or reads a bare success flag. A token reply must carry a
 * gameGuest object whose pdtid matches LoginCenter's product id, and bindOther copies that
 * object's bind flags onto the current account user. Many paths then save the users through
 * LoginUserManager and set LoginCenter's UI refresh flag; transport errors keep their code, and
 * parse or processing errors use AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION.
 */
package com.fenbenix.sdk.account.business;

import android.content.Context;
import android.text.TextUtils;

import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.auth.RandomString;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.base.utils.SpHelper;
import com.fenbenix.sdk.account.business.entity.TokenRequestResult;
import com.fenbenix.sdk.account.data.user.Account;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.request.HttpCallback;
import com.fenbenix.sdk.account.request.HttpRequest;
import com.fenbenix.sdk.account.request.URLConstant;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class LoginRequest {


    /**
     * Registers a new guest with no body or query parameters. Each call draws a fresh UUID and
     * sends it in a header, together with the two values RandomString.getValidates derives from
     * it, so no two calls send the same header set. Unlike the login paths, a success here neither
     * saves account users nor sets the UI refresh flag.
     */
    public static void guestRegist(final LoginRequestCallback<TokenRequestResult> callback) {
        String url = URLConstant.getGuestRegistApi();
        LogUtils.i("guest is ---" + url);
        RandomString randomString = new RandomString();
        String random = UUID.randomUUID().toString();
        RandomString.Validate validates = randomString.getValidates(random);
        String bKey = validates.getbValue().toString();
        String cCode = validates.getcValue();
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Vid-validate-chars", random);
        headerParams.put("Vid-validate-key", bKey);
        headerParams.put("Vid-validate-code", cCode);
        HttpRequest.requestHttpByPost(url, null, headerParams, new HttpCallback<String>() {
            @Override
            public void onResponedFail(Throwable t, int code) {
                // Transport failures are forwarded unchanged, with the code HttpRequest supplied.
                callback.onFail(t, code);
            }

            @Override
            public void onResponseSuccess(String result) {
                // Any Throwable raised in this block is reported through onFail with the
                // JSON-exception code, including one thrown from the caller's own onSuccess.
                try {
                    // A null result means requestToDataJsonObject has already reported the
                    // failure, so nothing more is sent to the callback here.
                    TokenRequestResult requestResult = requestToDataJsonObject(result, callback);
                    if (requestResult != null) {
                        JSONObject responseGameGuest = requestResult.getGuest();
                        if (responseGameGuest != null) {
                            // getString throws when gameGuestId is absent, which sends control to
                            // the catch and to onFail before onSuccess runs.
                            String ggid = responseGameGuest.getString("gameGuestId");
                            requestResult.setGgid(ggid);
                            // The callback runs before bindOther updates the stored user, so code
                            // inside onSuccess still sees the bind state from before this reply.
                            callback.onSuccess(requestResult);
                            LoginUser accountUser = LoginUserManager.getAccountLoginUser();
                            // Bindings are copied only when an account user already exists; with
                            // none, the caller gets the guest result alone.
                            if (accountUser != null) {
                                bindOther(responseGameGuest, accountUser);
                            }
                        }
                    }
                } catch (Throwable e) {
                    callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
                }
            }
        });
    }


    /**
     * Registers a username and password account, or binds one to the guest ggid. The credentials,
     * the ggid and LoginCenter.getGaid are all handed to URLConstant, which builds the request
     * URL.
     */
    public static void accountRegistOrBind(String ggid, String userName, String password,
                                           final LoginRequestCallback<TokenRequestResult> callback) {
        String url = URLConstant.getAccountRegistOrBindApi(ggid, userName, password, LoginCenter.getGaid());
        // withoutQuery cuts the URL at the first '?', so any query parameters are kept out of the
        // log.
        LogUtils.i("HttpBusiness accountRegistOrBind url is " + withoutQuery(url));
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponedFail(Throwable t, int code) {
                callback.onFail(t, code);
            }

            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("HttpBusiness accountRegistOrBind result is " + result);
                try {
                    TokenRequestResult requestResult = requestToDataJsonObject(result, callback);
                    if (requestResult != null) {
                        JSONObject responseGameGuest = requestResult.getGuest();
                        if (responseGameGuest != null) {
                            String ggid = responseGameGuest.getString("gameGuestId");
                            requestResult.setGgid(ggid);
                            callback.onSuccess(requestResult);
                            LoginUser loginUser = LoginUserManager.getAccountLoginUser();
                            // No null check is needed here because bindOther returns at once on a
                            // null user. The save and the refresh flag that follow run in either
                            // case.
                            bindOther(responseGameGuest, loginUser);
                            LoginUserManager.saveAccountUsersToSp();
                            LoginCenter.setFreshUserManagerUI(true);
                        }
                    }
                } catch (Throwable e) {
                    callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
                }
            }
        });
    }


    /**
     * Logs in an existing guest by ggid. Bindings are copied only when an account user exists. The
     * refresh flag is set on every parsed success, and nothing is saved on this path.
     */
    public static void guestLogin(String ggid, final LoginRequestCallback<TokenRequestResult> callback) {
        String url = URLConstant.getGuestLoginApi(ggid, LoginCenter.getGaid());
        LogUtils.i("HttpBusiness guestLogin url is " + url);
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponedFail(Throwable t, int code) {
                callback.onFail(t, code);
            }

            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("HttpBusiness guestLogin result is " + result);
                try {
                    TokenRequestResult requestResult = requestToDataJsonObject(result, callback);
                    if (requestResult != null) {
                        JSONObject responseGameGuest = requestResult.getGuest();
                        if (responseGameGuest != null) {
                            String ggid = responseGameGuest.getString("gameGuestId");
                            requestResult.setGgid(ggid);
                            callback.onSuccess(requestResult);
                            LoginUser user = LoginUserManager.getAccountLoginUser();
                            if (user != null) {
                                bindOther(responseGameGuest, user);
                            }
                            LoginCenter.setFreshUserManagerUI(true);
                        }
                    }
                } catch (Throwable e) {
                    callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
                }
            }
        });
    }


    /**
     * Password login. Besides gameGuestId, the guest object must carry isVerifiedEmail and
     * verifyEmail. getBoolean and getString throw if either is missing, so such a reply ends in
     * onFail and onSuccess is never called.
     */
    public static void accountLogin(String account, String password, final LoginRequestCallback<TokenRequestResult> callback) {
        String url = URLConstant.getAccountLoginApi(account, password);
        LogUtils.i("HttpBusiness accountLogin url is " + withoutQuery(url));
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponedFail(Throwable t, int code) {
                callback.onFail(t, code);
            }

            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("HttpBusiness accountLogin result is " + result);
                try {
                    TokenRequestResult requestResult = requestToDataJsonObject(result, callback);
                    if (requestResult != null) {
                        JSONObject responseGameGuest = requestResult.getGuest();
                        if (responseGameGuest != null) {
                            String ggid = responseGameGuest.getString("gameGuestId");
                            boolean isEmail = responseGameGuest.getBoolean("isVerifiedEmail");
                            String verifiedEmail = responseGameGuest.getString("verifyEmail");
                            requestResult.setGgid(ggid);
                            requestResult.setVerifiedEmail(isEmail);
                            requestResult.setVerifyEmail(verifiedEmail);
                            callback.onSuccess(requestResult);
                            LoginUser loginUser = LoginUserManager.getAccountLoginUser();
                            // Binding and saving happen together, and only when an account user
                            // exists; the refresh flag is set either way.
                            if (loginUser != null) {
                                bindOther(responseGameGuest, loginUser);
                                LoginUserManager.saveAccountUsersToSp();
                            }
                            LoginCenter.setFreshUserManagerUI(true);
                        }
                    }
                } catch (Throwable e) {
                    callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
                }
            }
        });
    }

    /**
     * Returns the text before the first '?', or the whole string when there is none. For example,
     * "a/b?x=1" gives "a/b" and "a/b" stays "a/b"; null stays null.
     */
    private static String withoutQuery(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * Copies the guest object's bind flags onto the user, one bindAccount call per mode number.
     * These are the same mode numbers the social-login methods later pass to findAccountByMode. A
     * null guest or user returns silently.
     */
    private static void bindOther(JSONObject guest, LoginUser user) {
        if (guest == null || user == null) {
            return;
        }
        // Each getBoolean or getString throws on a missing key, and the catch stops the sequence
        // there. Modes set before the missing key keep their new values, the later ones are
        // skipped, and the caller is not told.
        try {
            //account
            user.bindAccount(2, guest.getBoolean("bindVid"));
            //fb
            user.bindAccount(3, guest.getBoolean("bindFb"), guest.getString("bindFbName"));
            //google
            user.bindAccount(4, guest.getBoolean("bindGoogle"), guest.getString("bindGoogleName"));
            //tw
            user.bindAccount(6, guest.getBoolean("bindTwitter"), guest.getString("bindTwitterName"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the local Facebook session. The SDK logout runs only once the Facebook SDK reports
     * itself initialized. The stored success token is removed from the SpHelper store only when it
     * is non-empty.
     */
    public static void facebookLogout(Context context) {
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        SpHelper spHelper = new SpHelper(context, Constants.SP_NAME);
        String spFbToken = spHelper.getString(Constants.SP_FACEBOOK_SUCCESS_TOKEN);
        if (!TextUtils.isEmpty(spFbToken)) {
            spHelper.remove(Constants.SP_FACEBOOK_SUCCESS_TOKEN);
        }
    }


    /**
     * Logs in with, or binds, a Facebook access token for the given app id and user id. After the
     * usual guest handling, it reads data.facebook.name from the reply and stores it as the
     * nickname of the mode-3 account, then saves the users and sets the refresh flag.
     */
    public static void facebookSdkLoginOrBind(String ggid, String accesstoken, String appid,
                                              String fbUserId, final LoginRequestCallback<TokenRequestResult> callback) {
        String url = URLConstant.getFacebookLoginOrBindUrl(ggid, accesstoken, appid, LoginCenter.getGaid(), fbUserId);
        LogUtils.i("HttpBusiness facebookSdkLoginOrBind url is " + withoutQuery(url));
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponedFail(Throwable t, int code) {
                callback.onFail(t, code);
            }

            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("HttpBusiness facebookSdkLoginOrBind result is " + result);
                try {
                    TokenRequestResult requestResult = requestToDataJsonObject(result, callback);
                    if (requestResult != null) {
                        JSONObject responseGameGuest = requestResult.getGuest();
                        if (responseGameGuest != null) {
                            String ggid = responseGameGuest.getString("gameGuestId");
                            requestResult.setGgid(ggid);
                            callback.onSuccess(requestResult);
                            bindOther(responseGameGuest, LoginUserManager.getAccountLoginUser());
                            // The reply is parsed again to reach the facebook object, which sits
                            // under data beside gameGuest and is not copied into the result by
                            // requestToDataJsonObject.
                            JSONObject response = new JSONObject(result);
                            JSONObject data = response.getJSONObject("data");

                            // optJSONObject gives null when the key is absent, so a reply without
                            // a facebook block leaves the nickname as it was. A block without a
                            // name sets the nickname to "", because optString returns "".
                            JSONObject facebook = data.optJSONObject("facebook");
                            if (facebook != null) {
                                String nickName = facebook.optString("name");
                                // Mode 3 is the mode bindOther sets from bindFb, so the account
                                // looked up here is the one just updated from this reply.
                                Account facebookAccount = LoginUserManager.getAccountLoginUser().findAccountByMode(3);
                                if (facebookAccount != null) {
                                    facebookAccount.nickname = nickName;
                                }
                            }

                            LoginUserManager.saveAccountUsersToSp();
                            LoginCenter.setFreshUserManagerUI(true);
                        }
                    }
                } catch (Throwable e) {
                    callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
                }

            }
        });
    }


    /**
     * Unbinds Facebook. Success is read only from the top-level success flag, and no token data is
     * parsed. After onSuccess it saves the users, sets the refresh flag and clears the local
     * Facebook session through facebookLogout, using LoginCenter's context.
     */
    public static void facebookSdkUnBind(String ggid, String atoken, final LoginRequestCallback<String> callback) {
        String url = URLConstant.getFacebookUnBindUrl(ggid, atoken, LoginCenter.getGaid());
        LogUtils.i("HttpBusiness facebookSdkUnBind url is " + withoutQuery(url));
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponedFail(Throwable t, int code) {
                callback.onFail(t, code);
            }

            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("HttpBusiness facebookSdkUnBind result is " + result);
                try {
                    JSONObject response = new JSONObject(result);
                    boolean success = response.optBoolean("success");
                    int code = response.optInt("code");
                    if (success) {
                        callback.onSuccess("");
                        LoginUserManager.saveAccountUsersToSp();
                        LoginCenter.setFreshUserManagerUI(true);
                        facebookLogout(LoginCenter.getContext());
                    } else {
                        // A server refusal reaches onFail with a null Throwable and the reply's
                        // code, which is 0 if the code is absent, so implementations must allow t
                        // to be null.
                        callback.onFail(null, code);
                    }
                } catch (Throwable e) {
                    callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
                }

            }
        });
    }


    /**
     * Google Play login or bind with an id token. Like the Facebook path, it rereads data from the
     * reply, but the nickname for the mode-4 account comes from google.email rather than from a
     * name field.
     */
    public static void googlePlaySdkLoginOrBind(String ggid, String idToken, final LoginRequestCallback<TokenRequestResult> callback) {
        String url = URLConstant.getGooglePlayLoginOrBindUrl(ggid, idToken, LoginCenter.getGaid());
        LogUtils.i("HttpBusiness googlePlaySdkLoginOrBind url is " + withoutQuery(url));
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponedFail(Throwable t, int code) {
                LogUtils.i("HttpBusiness googlePlaySdkLoginOrBind result is " + t + " code：" + code);
                callback.onFail(t, code);
            }

            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("HttpBusiness googlePlaySdkLoginOrBind result is " + result);
                try {
                    TokenRequestResult requestResult = requestToDataJsonObject(result, callback);
                    if (requestResult != null) {
                        JSONObject responseGameGuest = requestResult.getGuest();
                        if (responseGameGuest != null) {
                            String ggid = responseGameGuest.getString("gameGuestId");
                            requestResult.setGgid(ggid);
                            callback.onSuccess(requestResult);
                            bindOther(responseGameGuest, LoginUserManager.getAccountLoginUser());
                            JSONObject response = new JSONObject(result);
                            JSONObject data = response.getJSONObject("data");
                            JSONObject google = data.optJSONObject("google");
                            if (google != null) {
                                String nickName = google.optString("email");
                                Account googleAccount = LoginUserManager.getAccountLoginUser()
                                        .findAccountByMode(4);
                                if (googleAccount != null) {
                                    googleAccount.nickname = nickName;
                                }
                            }
                            LoginUserManager.saveAccountUsersToSp();
                            LoginCenter.setFreshUserManagerUI(true);
                        }
                    }
                } catch (Throwable e) {
                    callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
                }
            }
        });
    }


    /**
     * Unbinds Google Play. On success only the users are saved; unlike facebookSdkUnBind, there is
     * no refresh flag and no local sign-out.
     */
    public static void googlePlaySdkUnbind(String ggid, String atoken, final LoginRequestCallback<String> callback) {
        String url = URLConstant.getGooglePlayUnBindUrl(ggid, atoken, LoginCenter.getGaid());
        LogUtils.i("HttpBusiness googlePlaySdkUnbind url is " + withoutQuery(url));
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponedFail(Throwable t, int code) {
                callback.onFail(t, code);
            }

            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("HttpBusiness googlePlaySdkUnbind result is " + result);
                try {
                    JSONObject response = new JSONObject(result);
                    boolean success = response.optBoolean("success");
                    int code = response.optInt("code");
                    if (success) {
                        callback.onSuccess("");
                        LoginUserManager.saveAccountUsersToSp();
                    } else {
                        // As with the Facebook unbind, the Throwable is null here and the code
                        // comes from the reply, or is 0 when absent.
                        callback.onFail(null, code);
                    }
                } catch (Throwable e) {
                    callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
                }

            }
        });
    }


    /**
     * Twitter login or bind. Both token and secret pairs go into the URL together with ggid and
     * LoginCenter.getGaid. The nickname for the mode-6 account is taken from data.twitter.name,
     * and is "" when that name is missing.
     */
    public static void twitterLoginOrBind(String token, String secret, String atoken, String asecret, String ggid, final LoginRequestCallback<TokenRequestResult> callback) {
        String url = URLConstant.getTwitterLoginOrBindUrl(token, secret, atoken, asecret, ggid, LoginCenter.getGaid());
        LogUtils.i("HttpBusiness twitterLoginOrBind url is " + withoutQuery(url));
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponedFail(Throwable t, int code) {
                callback.onFail(t, code);
            }

            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("HttpBusiness twitterLoginOrBind result is " + result);
                try {
                    TokenRequestResult requestResult = requestToDataJsonObject(result, callback);
                    if (requestResult != null) {
                        JSONObject responseGameGuest = requestResult.getGuest();
                        if (responseGameGuest != null) {
                            String ggid = responseGameGuest.getString("gameGuestId");
                            requestResult.setGgid(ggid);
                            callback.onSuccess(requestResult);
                            bindOther(responseGameGuest, LoginUserManager.getAccountLoginUser());
                            JSONObject response = new JSONObject(result);
                            JSONObject data = response.getJSONObject("data");

                            JSONObject twitter = data.optJSONObject("twitter");
                            if (twitter != null) {
                                String nickName = twitter.optString("name");
                                Account twitterAccount = LoginUserManager.getAccountLoginUser().findAccountByMode(6);
                                if (twitterAccount != null) {
                                    twitterAccount.nickname = nickName;
                                }
                            }

                            LoginUserManager.saveAccountUsersToSp();
                            LoginCenter.setFreshUserManagerUI(true);
                        }
                    }
                } catch (Throwable e) {
                    callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
                }
            }
        });
    }


    /**
     * Twitter unbind, following the same steps as the Google Play unbind: a success-flag check,
     * then a save only.
     */
    public static void twitterUnbind(String ggid, String atoken, final LoginRequestCallback<String> callback) {
        String url = URLConstant.getTwitterUnBindUrl(ggid, atoken, LoginCenter.getGaid());
        LogUtils.i("HttpBusiness twitterUnbind url is " + withoutQuery(url));
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponedFail(Throwable t, int code) {
                callback.onFail(t, code);
            }

            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("HttpBusiness twitterUnbind result is " + result);
                try {
                    JSONObject response = new JSONObject(result);
                    boolean success = response.optBoolean("success");
                    int code = response.optInt("code");
                    if (success) {
                        callback.onSuccess("");
                        LoginUserManager.saveAccountUsersToSp();
                    } else {
                        callback.onFail(null, code);
                    }
                } catch (Throwable e) {
                    callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
                }
            }
        });
    }


    /**
     * Deletes the current account. If URLConstant yields no URL, it fails at once with code -103
     * and sends no request. On success the callback receives the string "success"; on a refusal it
     * receives the server's message as the Throwable text, with the server's code.
     */
    public static void deleteAccount(final LoginRequestCallback<String> callback) {
        String url = URLConstant.getDeleteAccountUrl();
        LogUtils.i("HttpBusiness deleteAccount url is " + url);
        if (url == null) {
            callback.onFail(new Throwable("inner error"), -103);
            return;
        }
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponedFail(Throwable t, int code) {
                LogUtils.i("HttpBusiness deleteAccount result is " + t + " code：" + code);
                callback.onFail(t, code);
            }

            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("HttpBusiness deleteAccount result is " + result);
                try {
                    JSONObject response = new JSONObject(result);
                    boolean success = response.optBoolean("success");
                    if (success) {
                        callback.onSuccess("success");
                    } else {
                        String msg = response.optString("message");
                        int code = response.optInt("code");
                        // For example, a reply of {"success":false,"code":1002,"message":"x"}
                        // gives onFail with a Throwable whose message is "x" and code 1002. A
                        // missing code gives 0, and a missing message gives "".
                        callback.onFail(new Throwable(msg), code);
                    }
                } catch (Throwable e) {
                    callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
                }
            }
        });
    }


    /**
     * Parses a token response. Reports failures to the callback and returns null;
     * on success returns the parsed result without calling the callback.
     */
    private static TokenRequestResult requestToDataJsonObject(String result,
                                                              LoginRequestCallback<TokenRequestResult> callback) {
        try {
            TokenRequestResult requestResult = new TokenRequestResult();
            JSONObject response = new JSONObject(result);
            // optBoolean returns false and optInt returns 0 for missing keys, so a reply with no
            // success field is treated as a refusal with code 0 and an empty message.
            boolean success = response.optBoolean("success");
            int code = response.optInt("code");
            if (success) {
                // getJSONObject throws when data or gameGuest is absent, and the outer catch turns
                // that into the JSON-exception code. A successful reply therefore needs both
                // objects.
                JSONObject data = response.getJSONObject("data");
                JSONObject gameGuest = data.getJSONObject("gameGuest");
                // A missing atoken is stored as "" by optString.
                requestResult.setAtoken(data.optString("atoken"));
                requestResult.setGuest(gameGuest);
                // signedRequest stays "" when getString throws on a missing key. The branch below
                // stores either the reply's non-empty value or "".
                String signedRequest = "";
                try {
                    signedRequest = data.getString("signedRequest");
                } catch (Exception e) {
                    // signedRequest is optional in the response
                }
                if (signedRequest != null && !signedRequest.equals("")) {
                    requestResult.setSignedRequest(signedRequest);
                } else {
                    requestResult.setSignedRequest("");
                }
                // The gameGuest's pdtid must equal LoginCenter.getProductId(). A mismatch, or a
                // null product id from LoginCenter, falls through to onFail with -101 and a null
                // return. A missing pdtid throws instead and is reported with the JSON-exception
                // code.
                if (gameGuest.getString("pdtid").equals(LoginCenter.getProductId())) {
                    return requestResult;
                }
                callback.onFail(new Throwable("mismatch product id"), -101);
            } else {
                callback.onFail(new Throwable(response.optString("message")), code);
            }
        } catch (Throwable e) {
            callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
        }
        // Every path that reaches this return has already reported to onFail, so callers only need
        // to check for null.
        return null;
    }

}
