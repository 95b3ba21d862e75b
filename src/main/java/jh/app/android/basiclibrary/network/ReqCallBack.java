package jh.app.android.basiclibrary.network;

/**
 * Result of a request.
 */
public interface ReqCallBack<T> {

    void onReqSuccess(T result);

    /**
     * The request did not get a usable answer. The message is shown to the user.
     */
    void onReqFailed(String errorMsg);

    void onBusinessFailed(T result);
}
