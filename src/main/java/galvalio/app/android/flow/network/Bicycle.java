/*
 * Maps the bicycle endpoints under /app/bicycle to typed calls, each passing its request, callback
 * and data class to BasicModule. B00005, B00006, B00009, B000012 and B000014 are sent as GET; the
 * other eleven go as JSON POST. The context from the constructor serves every call, and results
 * reach the caller through BasicModule's success, business-failure and request-failure routing;
 * SerialNumberLinkingActivity uses B00001 this way to bind a bicycle.
 */
package galvalio.app.android.flow.network;

import android.content.Context;

import galvalio.app.android.entity.request.B000010Req;
import galvalio.app.android.entity.request.B000011Req;
import galvalio.app.android.entity.request.B000012Req;
import galvalio.app.android.entity.request.B000013Req;
import galvalio.app.android.entity.request.B000014Req;
import galvalio.app.android.entity.request.B000015Req;
import galvalio.app.android.entity.request.B000016Req;
import galvalio.app.android.entity.request.B00001Req;
import galvalio.app.android.entity.request.B00002Req;
import galvalio.app.android.entity.request.B00003Req;
import galvalio.app.android.entity.request.B00004Req;
import galvalio.app.android.entity.request.B00005Req;
import galvalio.app.android.entity.request.B00006Req;
import galvalio.app.android.entity.request.B00007Req;
import galvalio.app.android.entity.request.B00008Req;
import galvalio.app.android.entity.request.B00009Req;
import galvalio.app.android.entity.response.B000010Data;
import galvalio.app.android.entity.response.B000011Data;
import galvalio.app.android.entity.response.B000012Data;
import galvalio.app.android.entity.response.B000013Data;
import galvalio.app.android.entity.response.B000014Data;
import galvalio.app.android.entity.response.B000015Data;
import galvalio.app.android.entity.response.B000016Data;
import galvalio.app.android.entity.response.B00001Data;
import galvalio.app.android.entity.response.B00002Data;
import galvalio.app.android.entity.response.B00003Data;
import galvalio.app.android.entity.response.B00004Data;
import galvalio.app.android.entity.response.B00005Data;
import galvalio.app.android.entity.response.B00006Data;
import galvalio.app.android.entity.response.B00007Data;
import galvalio.app.android.entity.response.B00008Data;
import galvalio.app.android.entity.response.B00009Data;
import galvalio.app.android.entity.response.Response;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * 设备管理
 * */
public class Bicycle extends BasicModule {
	/**
	 * Path prefix only; BasicModule puts DO_MAIN in front of each URL built from it.
	 */
	public static final String MODULE_URL = "/app/bicycle";
	public static final String URL_B00001 = MODULE_URL + "/bind";
	public static final String URL_B00002 = MODULE_URL + "/setRemarkName";
	public static final String URL_B00003 = MODULE_URL + "/unbind";
	public static final String URL_B00004 = MODULE_URL + "/authorization";
	public static final String URL_B00005 = MODULE_URL + "/queryAuthList";
	public static final String URL_B00006 = MODULE_URL + "/checkBindStatus";
	public static final String URL_B00007 = MODULE_URL + "/updateBicycleStatus";
	public static final String URL_B00008 = MODULE_URL + "/addJourney";
	public static final String URL_B00009 = MODULE_URL + "/getBicycleStatus";
	public static final String URL_B000010 = MODULE_URL + "/removeUsers";
	public static final String URL_B000011 = MODULE_URL + "/setBma";
	public static final String URL_B000012 = MODULE_URL + "/checkBindStatusByBma";
	public static final String URL_B000013 = MODULE_URL + "/addBattery";
	public static final String URL_B000014 = MODULE_URL + "/getBatterys";
	public static final String URL_B000015 = MODULE_URL + "/removeBattery";
	public static final String URL_B000016 = MODULE_URL + "/editBattery";

	/**
	 * Held for the object's lifetime; SerialNumberLinkingActivity passes itself here when it
	 * builds its field.
	 */
	private Context mContext;

	/**
	 * No request is sent on construction; calls start only when one of the methods below runs.
	 */
	public Bicycle(Context context) {
		mContext = context;
	}

	/**
	 * 绑定设备
	 */
	public void B00001(B00001Req req, ReqCallBack<Response<B00001Data>> reqCallBack) {
		// Bind request; a reply with status success reaches onReqSuccess, and
		// SerialNumberLinkingActivity also needs non-null data before it moves on.
		post(mContext, URL_B00001, req, reqCallBack, B00001Data.class);
	}

	/**
	 * 修改车辆备注名
	 */
	public void B00002(B00002Req req, ReqCallBack<Response<B00002Data>> reqCallBack) {
		// Sets the bicycle's remark name, posted as JSON and parsed into B00002Data.
		post(mContext, URL_B00002, req, reqCallBack, B00002Data.class);
	}

	/**
	 * 解绑车辆
	 */
	public void B00003(B00003Req req, ReqCallBack<Response<B00003Data>> reqCallBack) {
		// Unbinds a bicycle; a 401 or 403 reply also ends the session after the caller's
		// onBusinessFailed.
		post(mContext, URL_B00003, req, reqCallBack, B00003Data.class);
	}

	/**
	 * 添加授权用户
	 */
	public void B00004(B00004Req req, ReqCallBack<Response<B00004Data>> reqCallBack) {
		// Adds an authorised user for a bicycle, posted as JSON.
		post(mContext, URL_B00004, req, reqCallBack, B00004Data.class);
	}

	/**
	 * 设备用户列表
	 */
	public void B00005(B00005Req req, ReqCallBack<Response<B00005Data>> reqCallBack) {
		get(mContext, URL_B00005, req, reqCallBack, B00005Data.class);
	}

	/**
	 * 检查设备绑定状态
	 */
	public void B00006(B00006Req req, ReqCallBack<Response<B00006Data>> reqCallBack) {
		get(mContext, URL_B00006, req, reqCallBack, B00006Data.class);
	}

	/**
	 * 更新车辆状态
	 */
	public void B00007(B00007Req req, ReqCallBack<Response<B00007Data>> reqCallBack) {
		// Pushes a bicycle status update as a JSON body; the reply is parsed into B00007Data.
		post(mContext, URL_B00007, req, reqCallBack, B00007Data.class);
	}

	/**
	 * 增加行驶数据
	 */
	public void B00008(B00008Req req, ReqCallBack<Response<B00008Data>> reqCallBack) {
		// Uploads riding data as a JSON body, parsed into B00008Data on return.
		post(mContext, URL_B00008, req, reqCallBack, B00008Data.class);
	}

	/**
	 * 请求车辆最新状态
	 */
	public void B00009(B00009Req req, ReqCallBack<Response<B00009Data>> reqCallBack) {
		get(mContext, URL_B00009, req, reqCallBack, B00009Data.class);
	}

	/**
	 * 移除车辆授权
	 */
	public void B000010(B000010Req req, ReqCallBack<Response<B000010Data>> reqCallBack) {
		// Removes users from a bicycle's authorisation, posted as JSON.
		post(mContext, URL_B000010, req, reqCallBack, B000010Data.class);
	}


	/**
	 * 设置BMA
	 */
	@Deprecated public void B000011(B000011Req req, ReqCallBack<Response<B000011Data>> reqCallBack) {
		// Marked deprecated but still posts to /setBma and delivers B000011Data like the others.
		post(mContext, URL_B000011, req, reqCallBack, B000011Data.class);
	}

	/**
	 * 通过BMA检查绑定状态
	 */
	public void B000012(B000012Req req, ReqCallBack<Response<B000012Data>> reqCallBack) {
		get(mContext, URL_B000012, req, reqCallBack, B000012Data.class);
	}


	/**
	 * 添加电池信息
	 */
	public void B000013(B000013Req req, ReqCallBack<Response<B000013Data>> reqCallBack) {
		// Adds battery information, posted as JSON and parsed into B000013Data.
		post(mContext, URL_B000013, req, reqCallBack, B000013Data.class);
	}


	/**
	 * 获取电池信息
	 */
	public void B000014(B000014Req req, ReqCallBack<Response<B000014Data>> reqCallBack) {
		get(mContext, URL_B000014, req, reqCallBack, B000014Data.class);
	}

	/**
	 * 删除电池信息
	 */
	public void B000015(B000015Req req, ReqCallBack<Response<B000015Data>> reqCallBack) {
		// Deletes battery information, posted as JSON.
		post(mContext, URL_B000015, req, reqCallBack, B000015Data.class);
	}

	/**
	 * 編輯電池信息
	 */
	public void B000016(B000016Req req, ReqCallBack<Response<B000016Data>> reqCallBack) {
		// Edits battery information as a JSON body; the reply is parsed into B000016Data.
		post(mContext, URL_B000016, req, reqCallBack, B000016Data.class);
	}

}
