/*
 * Sends POST requests on HttpThread and reports each result through an HttpCallback, falling back
 * to HTTP DNS when the host name can't be resolved. A public requestHttpByPost or
 * requestHttpByPostWithNoHead call encodes the parameter map with generateRequestParams and posts
 * it. An UnknownHostException while the network is up hands off to retryRequestByHttpDns, which
 * asks HttpDnsManager for the domain's IP list. doRequestByHttpAfterDnsGot then swaps the domain
 * in the URL for one IP at a time, recursing to the next IP on failure until a retry cap is
 * reached. The retry and doRequest methods come in two overloads each: one without headers, and
 * one that carries headerParams through every step, with HttpDnsManager's domain and DNS map as
 * static state shared by all requests.
 */
package com.fenbenix.sdk.account.request;

import android.text.TextUtils;

import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.http.HttpClientHelper;
import com.fenbenix.sdk.account.base.http.HttpResponse;
import com.fenbenix.sdk.account.base.http.HttpsClientHelper;
import com.fenbenix.sdk.account.base.http.UrlQuery;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.base.utils.NetUtils;
import com.fenbenix.sdk.account.base.utils.Utils;
import com.fenbenix.sdk.account.business.LoginCenter;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * 实际发送请求的地方
 */
public class HttpRequest {

    // do request again with the ip returned by http dns server
    private static void doRequestByHttpAfterDnsGot(final String originalUrl, final String request,
                                                   final String domain, final int index, final HttpCallback<String> callback, final ArrayList<String> clientDnsIpList) {
        LogUtils.i("HttpRequest doRequestByHttpAfterDnsGot index is " + index);
        // String.replace swaps every occurrence of the domain text in the URL, not only the host,
        // so a path repeating that text changes too; with index 1 and list [a, b], the request
        // goes to b.
        String url = originalUrl.replace(domain, clientDnsIpList.get(index));
        LogUtils.i("HttpRequest doRequestByHttpAfterDnsGot url is \n" + url);
        int responseCode;
        HttpResponse response;
        try {
            if (originalUrl.startsWith("http://")) {
                response = HttpClientHelper.httpPost(url, request, null);
            } else {
                response = HttpsClientHelper.httpPost(url, request, null);
            }

            responseCode = response.getResponseCode();
        } catch (Throwable throwable) {

            // With no context, or no network, the failure is reported at once with
            // AAS_NO_NETWORK_OR_CONTEXT_NULL and no further IP is tried.
            if (LoginCenter.getContext() != null && NetUtils.isNetworkAvailable(LoginCenter.getContext())) {
                String message = throwable.getMessage();
                int retryCount;
                // The cap depends on the error: with 5 IPs, a timeout allows min(5, 5) = 5
                // attempts (indices 0 to 4), any other error min(3, 5) = 3 (indices 0 to 2); with
                // 2 IPs both give 2.
                if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
                    // 链接超时， 可以机会重试所有的IP
                    retryCount = clientDnsIpList.size();
                } else {
                    retryCount = 3;
                }
                LogUtils.i(" Throwable in HttpRequest doRequestByHttpAfterDnsGot url is \n" + throwable.getMessage());
                if (index + 1 < Math.min(retryCount, clientDnsIpList.size())) {
                    // Each retry is a nested call on the same thread, so recursion depth is
                    // bounded by the list size.
                    doRequestByHttpAfterDnsGot(originalUrl, request, domain, index + 1, callback, clientDnsIpList);
                } else {
                    // When the cap is reached, only the last failure's message survives, reported
                    // with error code -1.
                    callback.onResponedFail(new Exception(message), -1);
                }

            } else {
                callback.onResponedFail(throwable, AASErrors.AAS_NO_NETWORK_OR_CONTEXT_NULL);
            }
            // Return here because response and responseCode are unset after a throw.
            return;
        }
        // The callback runs outside the try, so an exception it throws is not taken for a network
        // error that sends the request again.
        if (responseCode == 200) {
            callback.onResponseSuccess(response.getBody());
        } else {
            callback.onResponedFail(new Exception("orginalUrl is:" + originalUrl + ", newUrl is :" + url), responseCode);
        }
    }

    /**
     * A null or empty map yields a null body rather than an empty query string; otherwise UrlQuery
     * joins the entries.
     */
    private static String generateRequestParams(Map<String, String> requestParams) {
        if (requestParams != null && requestParams.size() > 0) {
            return new UrlQuery().addParams(requestParams).toString();
        }
        return null;
    }

    //当普通方式获取Http失败时，通过DNS服务器获取Http服务器进行重连
    private static void retryRequestByHttpDns(final String url, final String request
            , final HttpCallback<String> callback, final Exception e) {
        // domainUrl is read only to decide whether the default mapping must be added; it is not
        // used afterwards.
        String domainUrl = HttpDnsManager.getUrlDomain();

        // 没有 url domain 时添加默认的 http dns 映射
        if (TextUtils.isEmpty(domainUrl)) {
            // The default mapping is registered only when HttpDnsManager has no domain yet, and
            // before callForClientDnsIp runs.
            HttpDnsManager.addDnsMappingServers("ul.account-service.example", "http://203.0.113.10/ul.account-service.example/a");
        }

        //获取http dns url和url 的映射 list；
        HttpDnsManager.callForClientDnsIp(new HttpCallback<String>() {

            @Override
            public void onResponedFail(Throwable throwable, int error) {
                // A failed DNS lookup reaches the caller with the lookup's own throwable and error
                // code, not the original UnknownHostException.
                callback.onResponedFail(throwable, error);
            }

            @Override
            public void onResponseSuccess(String body) {
                try {
                    // The domain is read again here because the default mapping may have been
                    // added after domainUrl was captured.
                    String domain = HttpDnsManager.getUrlDomain();
                    if (!TextUtils.isEmpty(domain)) {
                        // The raw Collection cast takes whatever value the DNS map holds for the
                        // domain; a null entry gives listIp to the null check below.
                        ArrayList<String> listIp = Utils.getShuffleList((Collection) HttpDnsManager.getDnsMap().get(domain));
                        if (listIp != null && !listIp.isEmpty()) {
                            // Starts at index 0 and runs synchronously inside this try, so a throw
                            // from the caller's onResponseSuccess is caught below and also
                            // reported through onResponedFail with -1.
                            doRequestByHttpAfterDnsGot(url, request, domain, 0, callback, listIp);
                        } else {
                            // An empty IP list keeps the original exception's message but reports
                            // error -1.
                            callback.onResponedFail(new Exception("HttpRequest has error: " + e.getMessage()), -1);
                        }

                    } else {
                        // If the lookup left no domain, the original UnknownHostException is
                        // returned unchanged.
                        callback.onResponedFail(e, -1);
                    }

                } catch (Throwable ee) {
                    ee.printStackTrace();
                    callback.onResponedFail(ee, -1);
                }
            }

        });
    }

    /**
     * Posts with no headers; the callback may be null, and the direct reports in this method are
     * skipped then.
     */
    public static void requestHttpByPost(final String url, final Map<String, String> requestParams,
                                         final HttpCallback<String> callback) {
        HttpThread.execute(new RunWrapper(new Runnable() {
            @Override
            public void run() {
                String response = null;
                int responseCode;
                try {
                    // The third argument null means no extra headers are sent.
                    HttpResponse httpResponse = HttpClientHelper.httpPost(
                            url,
                            generateRequestParams(requestParams),
                            null
                    );
                    responseCode = httpResponse.getResponseCode();
                    // The body is read only for status 200; otherwise response stays null and only
                    // the status code is reported.
                    if (responseCode == 200) {
                        response = httpResponse.getBody();
                    }
                } catch (UnknownHostException e) {
                    // Only an unresolvable host with a usable network falls back to HTTP DNS; the
                    // parameters are encoded again for the retry.
                    if (LoginCenter.getContext() != null && NetUtils.isNetworkAvailable(LoginCenter.getContext())) {
                        // 当遇到这种异常时，启用http dns 重新获取dns 再次重新请求
                        retryRequestByHttpDns(url, generateRequestParams(requestParams), callback, e);
                    } else if (callback != null) {
                        callback.onResponedFail(e, AASErrors.AAS_NO_NETWORK_OR_CONTEXT_NULL);
                    }
                    return;
                } catch (Throwable e) {
                    if (callback != null) {
                        callback.onResponedFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_HTTP_EXCEPTION);
                    }
                    return;
                }

                // Reporting happens after the try, so a throw from the callback leaves run instead
                // of reaching the catch blocks above.
                if (callback != null) {
                    if (200 == responseCode) {
                        callback.onResponseSuccess(response);
                    } else {
                        // A non-200 status is passed on as the error code itself, with the URL in
                        // the exception message.
                        callback.onResponedFail(new Exception("Url is:" + url), responseCode);
                    }
                }
            }
        }));
    }

    /**
     * post请求声明没有头部
     */
    public static void requestHttpByPostWithNoHead(final String url, final Map<String, String> requestParams,
                                                   final HttpCallback<String> callback) {
        HttpThread.execute(new RunWrapper(new Runnable() {
            @Override
            public void run() {
                String response = null;
                int responseCode;
                try {
                    // Same flow as requestHttpByPost except for the extra "application/json"
                    // argument; headers are still null.
                    HttpResponse httpResponse = HttpClientHelper.httpPost(
                            url,
                            generateRequestParams(requestParams),
                            null, "application/json"
                    );
                    responseCode = httpResponse.getResponseCode();
                    if (responseCode == 200) {
                        response = httpResponse.getBody();
                    }
                } catch (UnknownHostException e) {
                    // The fallback uses the header-less retry chain, whose httpPost calls do not
                    // pass the "application/json" argument.
                    if (LoginCenter.getContext() != null && NetUtils.isNetworkAvailable(LoginCenter.getContext())) {
                        // 当遇到这种异常时，启用http dns 重新获取dns 再次重新请求
                        retryRequestByHttpDns(url,
                                generateRequestParams(requestParams),
                                callback, e);
                    } else if (callback != null) {
                        callback.onResponedFail(e, AASErrors.AAS_NO_NETWORK_OR_CONTEXT_NULL);
                    }
                    return;
                } catch (Throwable e) {
                    if (callback != null) {
                        callback.onResponedFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_HTTP_EXCEPTION);
                    }
                    return;
                }

                if (callback != null) {
                    if (200 == responseCode) {
                        callback.onResponseSuccess(response);
                    } else {
                        callback.onResponedFail(new Exception("Url is:" + url), responseCode);
                    }
                }
            }
        }));
    }

    //当普通方式获取Http失败时，通过DNS服务器获取Http服务器进行重连
    private static void retryRequestByHttpDns(final String url, final String request,
                                              final Map<String, String> headerParams,
                                              final HttpCallback<String> callback,
                                              final Exception e) {
        // Same lookup steps as the header-less overload, but headerParams is carried through to
        // every retried request.
        String domainUrl = HttpDnsManager.getUrlDomain();

        // 没有 url domain 时添加默认的 http dns 映射
        if (TextUtils.isEmpty(domainUrl)) {
            HttpDnsManager.addDnsMappingServers("ul.account-service.example", "http://203.0.113.10/ul.account-service.example/a");
        }

        //获取http dns url和url 的映射 list；
        HttpDnsManager.callForClientDnsIp(new HttpCallback<String>() {
            @Override
            public void onResponedFail(Throwable throwable, int error) {
                callback.onResponedFail(throwable, error);
            }

            @Override
            public void onResponseSuccess(String body) {
                try {
                    String domain = HttpDnsManager.getUrlDomain();
                    if (!TextUtils.isEmpty(domain)) {
                        ArrayList<String> listIp = Utils.getShuffleList((Collection) HttpDnsManager.getDnsMap().get(domain));
                        if (listIp != null && !listIp.isEmpty()) {
                            // Selects the header-carrying doRequestByHttpAfterDnsGot overload
                            // because headerParams is passed.
                            doRequestByHttpAfterDnsGot(url, request, headerParams, domain, 0, callback, listIp);
                        } else {
                            callback.onResponedFail(new Exception("HttpRequest has error: " + e.getMessage()), -1);
                        }

                    } else {
                        callback.onResponedFail(e, -1);
                    }

                } catch (Throwable ee) {
                    // The log line prints the original exception's message while ee is the one
                    // reported.
                    LogUtils.i(" Throwable in HttpRequest retryRequestByHttpDns url is \n" + e.getMessage());
                    ee.printStackTrace();
                    callback.onResponedFail(ee, -1);
                }
            }

        });
    }

    // do request again with the ip returned by http dns server
    private static void doRequestByHttpAfterDnsGot(final String originalUrl, final String request,
                                                   final Map<String, String> headerParams,
                                                   final String domain, final int index,
                                                   final HttpCallback<String> callback,
                                                   final ArrayList<String> clientDnsIpList) {
        // Unlike the header-less overload, the attempt index is not logged, only the rewritten
        // URL.
        String url = originalUrl.replace(domain, clientDnsIpList.get(index));
        LogUtils.i("HttpRequest doRequestByHttpAfterDnsGot url is \n" + url);

        HttpResponse response;
        int responseCode;
        try {
            // This overload always uses HttpClientHelper, whatever the URL's scheme, and sends
            // headerParams with the "UTF-8" argument.
            response = HttpClientHelper.httpPost(url, request,
                    headerParams,
                    null,
                    "UTF-8"
            );
            responseCode = response.getResponseCode();
        } catch (Throwable throwable) {

            // Same context and network check as the header-less overload: without them no further
            // IP is tried.
            if (LoginCenter.getContext() != null && NetUtils.isNetworkAvailable(LoginCenter.getContext())) {
                String message = throwable.getMessage();
                int retryCount;
                if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
                    // 链接超时， 可以机会重试所有的IP
                    retryCount = clientDnsIpList.size();
                } else {
                    retryCount = 3;
                }

                // Same cap as the header-less overload: a timeout may walk the whole list, any
                // other error at most three IPs.
                if (index + 1 < Math.min(retryCount, clientDnsIpList.size())) {
                    doRequestByHttpAfterDnsGot(originalUrl, request, headerParams, domain, index + 1, callback, clientDnsIpList);
                } else {
                    callback.onResponedFail(new Exception(message), -1);
                }

            } else {
                callback.onResponedFail(throwable, AASErrors.AAS_NO_NETWORK_OR_CONTEXT_NULL);
            }
            return;
        }
        if (responseCode == 200) {
            callback.onResponseSuccess(response.getBody());
        } else {
            // A non-200 status from an IP is final; it is reported with both URLs and is not
            // retried on the next IP.
            callback.onResponedFail(new Exception("orginalUrl is:" + originalUrl + ", newUrl is :" + url), responseCode);
        }
    }

    /**
     * Header-carrying variant of requestHttpByPost: headerParams goes to the first attempt and,
     * through retryRequestByHttpDns, to every DNS retry.
     */
    public static void requestHttpByPost(final String url, final Map<String, String> requestParams,
                                         final Map<String, String> headerParams,
                                         final HttpCallback<String> callback) {
        HttpThread.execute(new RunWrapper(new Runnable() {
            @Override
            public void run() {
                String response = null;
                int responseCode;
                try {
                    HttpResponse httpResponse = HttpClientHelper.httpPost(
                            url,
                            generateRequestParams(requestParams),
                            headerParams,
                            null,
                            "UTF-8"
                    );
                    responseCode = httpResponse.getResponseCode();
                    if (responseCode == 200) {
                        response = httpResponse.getBody();
                    }
                } catch (final UnknownHostException e) {
                    // As in the other variants, only a resolvable-host failure on a live network
                    // triggers HTTP DNS.
                    if (LoginCenter.getContext() != null && NetUtils.isNetworkAvailable(LoginCenter.getContext())) {
                        // 当遇到这种异常时，启用http dns 重新获取dns 再次重新请求
                        retryRequestByHttpDns(url,
                                generateRequestParams(requestParams),
                                headerParams, callback, e);

                    } else if (callback != null) {
                        callback.onResponedFail(e, AASErrors.AAS_NO_NETWORK_OR_CONTEXT_NULL);
                    }
                    return;
                } catch (Throwable e) {
                    // Other throwables are reported with AAS_LOGIN_ERROR_RESPONSE_HTTP_EXCEPTION;
                    // without a callback they are dropped silently.
                    if (callback != null)
                        callback.onResponedFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_HTTP_EXCEPTION);
                    return;
                }

                if (callback != null) {
                    if (200 == responseCode) {
                        callback.onResponseSuccess(response);
                    } else {
                        // This message text differs slightly ("Url is :") from the header-less
                        // variants, which matters only to code that matches on it.
                        callback.onResponedFail(new Exception("Url is :" + url), responseCode);
                    }
                }
            }
        }));

    }
}
