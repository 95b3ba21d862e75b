/*
 * Exposes the user-module endpoints under /app/user, one method per call. Each method passes the
 * Context stored at construction, a fixed path, the request entity, the callback and the expected
 * data class to the inherited post or get helper. U00003 is the only GET and the other four are
 * POSTs. Every result reaches the caller only through the given ReqCallBack.
 */
package galvalio.app.android.flow.network;

import android.content.Context;

import galvalio.app.android.entity.request.U00001Req;
import galvalio.app.android.entity.request.U00002Req;
import galvalio.app.android.entity.request.U00003Req;
import galvalio.app.android.entity.request.U00004Req;
import galvalio.app.android.entity.request.U00005Req;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.U00001Data;
import galvalio.app.android.entity.response.U00002Data;
import galvalio.app.android.entity.response.U00003Data;
import galvalio.app.android.entity.response.U00004Data;
import galvalio.app.android.entity.response.U00005Data;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * FileName: User
 * Summary：用户模块网络
 */
public class User extends BasicModule {
    /**
     * Set once in the constructor and reused by every request method.
     */
    private Context mContext;
    /**
     * Private here, unlike the public path constants of the system module, so these paths can only
     * be reached through the methods below.
     */
    private static final String MODULE_URL = "/app/user";
    //用户信息编辑
    private final static String URL_U00001 = MODULE_URL + "/editUserInfo";
    //自行车绑定列表
    private final static String URL_U00002 = MODULE_URL + "/getBindBicycleList";
    //用户信息查询
    private final static String URL_U00003 = MODULE_URL + "/getUserInfo";
    //绑定推送标志
    private final static String URL_U00004 = MODULE_URL + "/bindPushToken";
    // 设置消息通知状态
    private final static String URL_U00005 = MODULE_URL + "/notificationSetup";

    /**
     * A Context must be supplied because every method forwards it to the helper, and none creates
     * one itself.
     */
    public User(Context context) {
        mContext = context;
    }

    public void U00001(U00001Req u00001Req, ReqCallBack<Response<U00001Data>> callBack) {
        post(mContext, URL_U00001, u00001Req, callBack, U00001Data.class);
    }


    public void U00002(U00002Req u00002Req, ReqCallBack<Response<U00002Data>> callBack) {
        post(mContext, URL_U00002, u00002Req, callBack, U00002Data.class);
    }


    public void U00003(U00003Req u00003Req, ReqCallBack<Response<U00003Data>> callBack) {
        get(mContext, URL_U00003, u00003Req, callBack, U00003Data.class);
    }


    public void U00004(U00004Req u00004Req, ReqCallBack<Response<U00004Data>> callBack) {
        post(mContext, URL_U00004, u00004Req, callBack, U00004Data.class);
    }

    public void U00005(U00005Req u00005Req, ReqCallBack<Response<U00005Data>> callBack) {
        post(mContext, URL_U00005, u00005Req, callBack, U00005Data.class);
    }
}
