/*
 * Maps the account endpoints under /app/account to typed calls. Each method hands its request, the
 * caller's callback and the expected data class to BasicModule, which prefixes the server root,
 * adds the common headers and parses the reply. A00001 and A00004 are sent as GET; the other nine
 * go as JSON POST. The context given to the constructor is used for every request this object
 * makes.
 */
package galvalio.app.android.flow.network;

import android.content.Context;

import galvalio.app.android.entity.request.A000010Req;
import galvalio.app.android.entity.request.A00001Req;
import galvalio.app.android.entity.request.A00002Req;
import galvalio.app.android.entity.request.A00003Req;
import galvalio.app.android.entity.request.A00004Req;
import galvalio.app.android.entity.request.A00005Req;
import galvalio.app.android.entity.request.A00006Req;
import galvalio.app.android.entity.request.A00007Req;
import galvalio.app.android.entity.request.A00008Req;
import galvalio.app.android.entity.request.A00009Req;
import galvalio.app.android.entity.request.A00011Req;
import galvalio.app.android.entity.response.A000010Data;
import galvalio.app.android.entity.response.A000011Data;
import galvalio.app.android.entity.response.A00001Data;
import galvalio.app.android.entity.response.A00002Data;
import galvalio.app.android.entity.response.A00003Data;
import galvalio.app.android.entity.response.A00004Data;
import galvalio.app.android.entity.response.A00005Data;
import galvalio.app.android.entity.response.A00006Data;
import galvalio.app.android.entity.response.A00007Data;
import galvalio.app.android.entity.response.A00008Data;
import galvalio.app.android.entity.response.A00009Data;
import galvalio.app.android.entity.response.Response;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * user管理
 * */
public class Account extends BasicModule {
	/**
	 * Relative path only; each URL below appends an action to it, and BasicModule puts DO_MAIN in
	 * front when sending, so no host appears here.
	 */
	public static final String MODULE_URL = "/app/account";
	public static final String URL_A00001 = MODULE_URL + "/getVerificationCode";//发送手机验证码
	public static final String URL_A00002 = MODULE_URL + "/checkVerificationCode";//用戶檢查手機驗證碼
	public static final String URL_A00003 = MODULE_URL + "/register";//用戶註冊
	public static final String URL_A00004 = MODULE_URL + "/getAccountByQrCode";
	public static final String URL_A00005 = MODULE_URL + "/forgetPassword";
	public static final String URL_A00006 = MODULE_URL + "/login";
	public static final String URL_A00007 = MODULE_URL + "/loginFromOtherWay";
	public static final String URL_A00008 = MODULE_URL + "/changeEmail";
	public static final String URL_A00009 = MODULE_URL + "/changePwd";
	public static final String URL_A000010 = MODULE_URL + "/logout";
	public static final String URL_A000011 = MODULE_URL + "/disconnectTheAccountsOfTheThreeParties";
	
	/**
	 * Kept for this object's lifetime and passed to RequestManager and the header builder on each
	 * call.
	 */
	private Context mContext;
	
	public Account(Context context) {
		mContext = context;
	}
	/**
	 * 发送手机验证码
	 */
	public void A00001(A00001Req req, ReqCallBack<Response<A00001Data>> reqCallBack) {
		get(mContext, URL_A00001, req, reqCallBack, A00001Data.class);
	}
	
	/**
	 * 用戶檢查手機驗證碼
	 */
	public void A00002(A00002Req req, ReqCallBack<Response<A00002Data>> reqCallBack) {
		// Sends the code check as a JSON body; the outcome comes back through the callback as
		// success, business failure or request failure.
		post(mContext, URL_A00002, req, reqCallBack, A00002Data.class);
	}
	/**
	 * 用戶註冊
	 */
	public void A00003(A00003Req req, ReqCallBack<Response<A00003Data>> reqCallBack) {
		// Registration, posted as JSON; the reply body is parsed into A00003Data.
		post(mContext, URL_A00003, req, reqCallBack, A00003Data.class);
	}
	/**
	 * getAccountByQrCode
	 */
	public void A00004(A00004Req req, ReqCallBack<Response<A00004Data>> reqCallBack) {
		get(mContext, URL_A00004, req, reqCallBack, A00004Data.class);
	}
	/**
	 * forgetPassword
	 */
	public void A00005(A00005Req req, ReqCallBack<Response<A00005Data>> reqCallBack) {
		// Password reset request, posted as JSON and parsed into A00005Data.
		post(mContext, URL_A00005, req, reqCallBack, A00005Data.class);
	}
	/**
	 * login
	 */
	public void A00006(A00006Req req, ReqCallBack<Response<A00006Data>> reqCallBack) {
		// Login; the token header is added only when one is stored, so before login this request
		// goes without it.
		post(mContext, URL_A00006, req, reqCallBack, A00006Data.class);
	}
	/**
	 * loginFromOtherWay
	 */
	public void A00007(A00007Req req, ReqCallBack<Response<A00007Data>> reqCallBack) {
		// Login through another sign-in route, posted as JSON.
		post(mContext, URL_A00007, req, reqCallBack, A00007Data.class);
	}
	/**
	 * changeEmail
	 */
	public void A00008(A00008Req req, ReqCallBack<Response<A00008Data>> reqCallBack) {
		// Email change, posted as JSON; a 401 or 403 reply here also ends the session after the
		// callback's onBusinessFailed.
		post(mContext, URL_A00008, req, reqCallBack, A00008Data.class);
	}
	/**
	 * changePwd
	 */
	public void A00009(A00009Req req, ReqCallBack<Response<A00009Data>> reqCallBack) {
		// Password change, posted as JSON and parsed into A00009Data.
		post(mContext, URL_A00009, req, reqCallBack, A00009Data.class);
	}
	/**
	 * logout
	 */
	public void A000010(A000010Req req, ReqCallBack<Response<A000010Data>> reqCallBack) {
		// Logout request; the callback decides what happens locally once the reply arrives.
		post(mContext, URL_A000010, req, reqCallBack, A000010Data.class);
	}
	/**
	 * 取消三方账号授权
	 */
	public void A000011(A00011Req req, ReqCallBack<Response<A000011Data>> reqCallBack) {
		// Posts to the endpoint that disconnects third-party accounts and parses the reply into
		// A000011Data.
		post(mContext, URL_A000011, req, reqCallBack, A000011Data.class);
	}
}
