/*
 * Callbacks through which a poster reports a request's result, with response text and code.
 */
package analysis.net;

/**
 * 统计sdk请求 监听接口
 */
public interface PosterListener {

    void onSuccess(String response, int code);

    void onFailure(String response, int code);
}
