/*
 * Exposes the system-module endpoints as one method per call. Each request method passes the
 * stored Context, a path under /app/system, the request entity, the caller's callback and the
 * expected data class to an upload, POST or GET helper inherited from BasicModule. The three
 * remaining methods send no request. Instead they build absolute web URLs by putting a host read
 * from the imiro.web system property in front of the same paths and adding the app language as a
 * query parameter. Results of the request methods reach the caller only through the ReqCallBack
 * passed in.
 */
package galvalio.app.android.flow.network;

import android.content.Context;

import galvalio.app.android.entity.request.S00001Req;
import galvalio.app.android.entity.request.S00002Req;
import galvalio.app.android.entity.request.S00003Req;
import galvalio.app.android.entity.request.S00004Req;
import galvalio.app.android.entity.request.S00005Req;
import galvalio.app.android.entity.request.S00006Req;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.S00001Data;
import galvalio.app.android.entity.response.S00002Data;
import galvalio.app.android.entity.response.S00003Data;
import galvalio.app.android.entity.response.S00004Data;
import galvalio.app.android.entity.response.S00005Data;
import galvalio.app.android.entity.response.S00006Data;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * FileName: System
 * Summary：系统模块网络
 */
public class System extends BasicModule {

    /**
     * Set once in the constructor and handed to every helper call and to getLanguageString, so
     * each call runs against the Context the module was built with.
     */
    private Context mContext;
    public static final String MODULE_URL = "/app/system";

    /**
     * Each path is MODULE_URL plus an action; for example URL_S00002 resolves to
     * /app/system/feedback.
     */
    public static final String URL_S00001 = MODULE_URL + "/fileUpload";
    public static final String URL_S00002 = MODULE_URL + "/feedback";
    public static final String URL_S00003 = MODULE_URL + "/getFaqList";
    public static final String URL_S00004 = MODULE_URL + "/getComFaqsList";
    public static final String URL_S00005 = MODULE_URL + "/getMsgs";
    public static final String URL_S00006 = MODULE_URL + "/updateMsgsStatus";
    public static final String URL_S00007 = MODULE_URL + "/privacyPolicy";
    public static final String URL_S00008 = MODULE_URL + "/termsConditions";
    public static final String URL_S0000D = MODULE_URL + "/download";

    public System(Context context) {
        mContext = context;
    }

    public void S00001(S00001Req req, ReqCallBack<Response<S00001Data>> callBack) {
        // The only method here that goes through the inherited fileUpload helper instead of post
        // or get.
        fileUpload(mContext, URL_S00001, req, callBack, S00001Data.class);
    }

    public void S00002(S00002Req req, ReqCallBack<Response<S00002Data>> callBack) {
        post(mContext, URL_S00002, req, callBack, S00002Data.class);
    }

    /**
     * Despite the annotation it still posts to getFaqList like the other request methods.
     */
    @Deprecated
    public void S00003(S00003Req req, ReqCallBack<Response<S00003Data>> callBack) {
        post(mContext, URL_S00003, req, callBack, S00003Data.class);
    }

    /**
     * Sent with GET, as is S00005; S00002, S00003 and S00006 use POST.
     */
    public void S00004(S00004Req req, ReqCallBack<Response<S00004Data>> callBack) {
        get(mContext, URL_S00004, req, callBack, S00004Data.class);
    }

    public void S00005(S00005Req req, ReqCallBack<Response<S00005Data>> callBack) {
        get(mContext, URL_S00005, req, callBack, S00005Data.class);
    }

    public void S00006(S00006Req req, ReqCallBack<Response<S00006Data>> callBack) {
        post(mContext, URL_S00006, req, callBack, S00006Data.class);
    }

    public String S00007() {
        StringBuffer sb = new StringBuffer();
        // Fully qualified because inside this class the simple name System means this class, not
        // java.lang.System. The property lookup lets the host be overridden at runtime, and the
        // literal default is used when the property is unset.
        sb.append(java.lang.System.getProperty("imiro.web", "http://203.0.113.10"));
        sb.append(URL_S00007);
        // With the property unset, the result is the default host, then
        // /app/system/privacyPolicy?language=, then whatever getLanguageString returns for
        // mContext.
        sb.append("?");
        sb.append("language");
        sb.append("=");
        sb.append(getLanguageString(mContext));
        return sb.toString();
    }

    public String S00008() {
        StringBuffer sb = new StringBuffer();
        sb.append(java.lang.System.getProperty("imiro.web", "http://203.0.113.10"));
        sb.append(URL_S00008);
        sb.append("?");
        sb.append("language");
        sb.append("=");
        sb.append(getLanguageString(mContext));
        return sb.toString();
    }

    /**
     * Same as S00007 and S00008 but with the download path, plus serialNumber as a second query
     * parameter joined with &. The value is appended as given, so a null argument becomes the text
     * null.
     */
    public String S0000D(String serialNumber) {
        StringBuffer sb = new StringBuffer();
        sb.append(java.lang.System.getProperty("imiro.web", "http://203.0.113.10"));
        sb.append(URL_S0000D);
        sb.append("?");
        sb.append("language");
        sb.append("=");
        sb.append(getLanguageString(mContext));
        sb.append("&");
        sb.append("serialNumber");
        sb.append("=");
        sb.append(serialNumber);
        return sb.toString();
    }
}
