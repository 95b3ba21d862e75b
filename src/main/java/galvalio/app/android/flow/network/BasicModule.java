/*
 * Sends every API request for the endpoint modules and turns raw replies into typed callbacks. get
 * and post serialise a request object through Gson into a map, prefix the path with DO_MAIN,
 * attach headers from getHeaderMap and give RequestManager a wrapper from getReqCallBack;
 * fileUpload does the same with a map of files. The wrapper parses the reply into Response<T> and
 * routes it: status "success" to onReqSuccess, code 401 or 403 to onBusinessFailed followed by a
 * logout, anything else to onBusinessFailed, and an unparseable reply to onReqFailed.
 */
package galvalio.app.android.flow.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import galvalio.app.android.entity.request.BasicReq;
import galvalio.app.android.entity.request.S00001Req;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.utils.GsonUtil;
import galvalio.app.android.utils.PreferencesUtil;

import java.io.File;
import java.util.HashMap;

import jh.app.android.basiclibrary.network.ReqCallBack;
import jh.app.android.basiclibrary.network.RequestManager;
import jh.app.android.basiclibrary.utils.ObjUtils;

/**
 * 請求的基類
 * */

public class BasicModule {
	/**
	 * Read once when the class loads, from the system property imiro.server, with a built-in
	 * default when the property is unset.
	 */
	public static final String DO_MAIN = java.lang.System.getProperty("imiro.server", "http://203.0.113.26");
	public static final String RSP_OK = "success";
	public static final String RSP_FAIL = "failure";
	/**
	 * Compared as text with Response.getCode, so String.valueOf turns it into "401" first.
	 */
	public static final int UN_LOGIN_CODE = 401;
	public static final int LOGON_FAILURE_CODE = 403;

	/**
	 * 圖片得需要加上前綴
	 * */
	public static String getImageUrl(String imagePath) {
		// Plain concatenation with no separator added, so imagePath needs its own leading slash,
		// e.g. "/img/a.png".
		return DO_MAIN + imagePath;
	}

	/**
	 * get方式請求
	 * */
	public <T> void get(Context context, String url, BasicReq req, ReqCallBack<Response<T>> reqCallBack, Class<T> clazz) {
		RequestManager rm = RequestManager.getInstance(context);
		// Gson leaves out null fields by default, so unset request fields are not sent.
		HashMap<String, Object> params = ObjUtils.jsonToMap((new Gson()).toJson(req));
		rm.requestAsyn(DO_MAIN + url, RequestManager.TYPE_GET, params, getHeaderMap(context), getReqCallBack(reqCallBack, clazz));
	}

	/**
	 * post方式請求
	 * */
	public <T> void post(Context context, String url, BasicReq req, ReqCallBack<Response<T>> reqCallBack, Class<T> clazz) {
		RequestManager rm = RequestManager.getInstance(context);
		HashMap<String, Object> params = ObjUtils.jsonToMap((new Gson()).toJson(req));
		rm.requestAsyn(DO_MAIN + url, RequestManager.TYPE_POST_JSON, params, getHeaderMap(context), getReqCallBack(reqCallBack, clazz));
	}

	/**
	 * 上傳圖片
	 * */
	public <T> void fileUpload(Context context, String url, S00001Req params, ReqCallBack<Response<T>> reqCallBack, Class<T> clazz) {
		RequestManager rm = RequestManager.getInstance(context);
		HashMap<String, Object> map = new HashMap<>();
		// A null or empty file list fails at once with "no files" and no request is made.
		if (params.getFiles() == null||params.getFiles().size()==0) {
			if (reqCallBack!=null)
				reqCallBack.onReqFailed("no files");
		} else {
			int i = 0;
			for (File file : params.getFiles()) {
				// The index suffix gives each file its own map key, e.g. two files become
				// "file[]-_-_-0" and "file[]-_-_-1".
				map.put("file[]-_-_-" + i, file);
				i++;
			}
			map.put("type", params.getType());
			Log.d("TAG", "上傳檔案___A = " + new Gson().toJson(map));
			rm.upLoadFile(DO_MAIN + url, map, getHeaderMap(context), getReqCallBack(reqCallBack, clazz));
		}
	}

	/**
	 * 全局header
	 * */
	private HashMap<String, Object> getHeaderMap(Context context) {
		// Built per request, so a token saved after login is picked up by the next call.
		HashMap<String, Object> headerMap = new HashMap<String, Object>();
		headerMap.put("language", getLanguageString(context));
		headerMap.put("platform", "Android");
		headerMap.put("platform-v", "XIAOMI MIUI9.0");
		headerMap.put("version-name", "1.0.0");
		String userToken = PreferencesUtil.getUserToken(context);//登录后会有token，没有登录就不传该参数
		if (!TextUtils.isEmpty(userToken))
			headerMap.put("token", userToken);
		return headerMap;
	}

	/**
	 * 根據設置的語言返回本地化語言
	 * 語言代碼 : 繁體中文:zh_TW ,英文:en_US
	 * */
	protected String getLanguageString(Context context) {
		String language = PreferencesUtil.getLanguage(context);
		// Only "zh" maps to zh_TW; every other stored value is sent as en_US.
		if (language.equals("zh")) {
			return "zh_TW";
		} else {
			return "en_US";
		}
	}

	/**
	 * 統一處理接口
	 * */
	private <T> ReqCallBack<String> getReqCallBack(final ReqCallBack<Response<T>> reqCallBack, final Class<T> clazz) {
		ReqCallBack<String> innerCallBack = new ReqCallBack<String>() {

			@Override public void onReqSuccess(String result) {
				Log.d("TAG", "BasicModule__響應成功 = "+result);
				Response<T> response = null;
				try{
					// Parse errors are only printed; response stays null and the caller receives
					// onReqFailed.
					response = GsonUtil.fromJson(result,clazz);
				}catch (Exception e){
					e.printStackTrace();
				}
				if (response == null) {
					// With no caller callback, replies of every kind are only logged.
					if (reqCallBack != null) {
						reqCallBack.onReqFailed("返回数据异常");
						Log.d("TAG", "BasicModule__響應成功_____response = null");
					}
				} else {
					if (reqCallBack != null) {
						// The status is checked before the code, so a reply marked success is
						// delivered even if its code is 401.
						if (RSP_OK.equals(response.getStatus())) {
							Log.d("TAG", "BasicModule__響應成功_____success");
							reqCallBack.onReqSuccess(response);
						} else if (String.valueOf(UN_LOGIN_CODE).equals(response.getCode())) {
							Log.d("TAG", "BasicModule__響應成功_____401");
							reqCallBack.onBusinessFailed(response);
							// The caller sees the failure first, and only then is the session
							// ended.
							UiFlowController.onLogout();
						} else if (String.valueOf(LOGON_FAILURE_CODE).equals(response.getCode())) {
							Log.d("TAG", "BasicModule__響應成功_____403");
							reqCallBack.onBusinessFailed(response);
							UiFlowController.onLogout();
						} else {
							Log.d("TAG", "BasicModule__響應成功_____Other");
							reqCallBack.onBusinessFailed(response);
						}
					}
				}
			}

			// Failures reported by RequestManager through this path are only logged, not passed to
			// the caller.
			@Override public void onBusinessFailed(String result) {
				Log.d("TAG", "BasicModule__響應__BusinessFailed = "+result);
			}

			// Transport errors reach the caller unchanged.
			@Override public void onReqFailed(String errorMsg) {
				Log.d("TAG", "BasicModule__響應__Failed = "+errorMsg);
				if (reqCallBack != null) {
					reqCallBack.onReqFailed(errorMsg);
				}
			}
		};
		return innerCallBack;
	}
}
