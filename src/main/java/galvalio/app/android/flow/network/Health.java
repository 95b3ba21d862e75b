/*
 * Wraps the single /app/health/historyByDate endpoint: H00001 sends its request as a GET through
 * BasicModule, using the context given at construction.
 */
package galvalio.app.android.flow.network;

import android.content.Context;

import galvalio.app.android.entity.request.H00001Req;
import galvalio.app.android.entity.response.H00001Data;
import galvalio.app.android.entity.response.Response;

import jh.app.android.basiclibrary.network.ReqCallBack;

public class Health extends BasicModule {
	/**
	 * Private, unlike the other modules' URL constants, so the path is visible only inside this
	 * class.
	 */
	private static final String MODULE_URL = "/app/health";
	private static final String URL_H00001 = MODULE_URL + "/historyByDate";

	private Context mContext;

	public Health(Context context) {
		mContext = context;
	}
	
	/**
	 * historyByDate
	 */
	public void H00001(H00001Req req, ReqCallBack<Response<H00001Data>> reqCallBack) {
		get(mContext, URL_H00001, req, reqCallBack, H00001Data.class);
	}

}
