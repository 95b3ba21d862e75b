/*
 * Reads the device's current Firebase push token and reports it to the server through User.U00004,
 * wrapped in a U00004Req. updatePushToken is the guarded entry point: it skips the call when no
 * token exists yet. U00004 builds a new User from the given Context and stores it in the shared
 * static field. The outcome only ever reaches the log, and nothing is returned to the caller.
 */
package galvalio.app.android.entity.Firebase;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import galvalio.app.android.entity.request.U00004Req;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.U00004Data;
import galvalio.app.android.flow.network.User;

import jh.app.android.basiclibrary.network.ReqCallBack;

public class BindDevice {
    public static String TAG = "BindDevice";
    /**
     * Shared by every caller and replaced with a fresh User on each U00004 call.
     */
    public static User user;

    public static void updatePushToken(Context context) {
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        // TextUtils.isEmpty covers both a null token, which getToken gives before one is
        // generated, and an empty string.
        if (!TextUtils.isEmpty(pushToken)) {
            U00004(context, pushToken);
        }
    }
    public static void U00004(Context context, String PushToken){
        user = new User(context);
        //pushtoken
        U00004Req u00004Req = new U00004Req();
        u00004Req.setPushToken(PushToken);
        Log.d("TAG", "綁定推播設備ID__U00004: " + PushToken);
        if (user != null){
            // The three callbacks cover a completed call, a response the server rejected (its msg
            // is logged), and a request that failed before a response. None of them retries.
            user.U00004(u00004Req, new ReqCallBack<Response<U00004Data>>() {
                @Override
                public void onReqSuccess(Response<U00004Data> result) {
                    Log.e(TAG, "onReqSuccess" + result.getData());
                }

                @Override
                public void onBusinessFailed(Response<U00004Data> result) {
                    Log.e(TAG, "onBusinessFailed: "+ result.getMsg());
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e(TAG, "onReqFailed: "+ errorMsg);
                }
            });
        }
    }
}
