/*
 * Shows the splash image for one second, then either lets UiFlowController choose the next screen
 * or, when ConsoleActivity is already open, just closes. getIntentParams checks whether the "ext"
 * extra carries a bike-authorisation push payload. The static isBikeNotif flag carries that result
 * to the animation end, where it opens HomeActivity.
 */
package galvalio.app.android.flow.splash;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.console.ConsoleActivity;
import galvalio.app.android.flow.today.HomeActivity;

import jh.app.android.basiclibrary.application.AppManager;

public class SplashActivity extends ImiroBasicActivity {
    private ImageView mIvWelcome;
    public static boolean isBikeNotif = false;

    @Override
    protected void getIntentParams() {
        // Reset on each launch so a flag left by an earlier notification does not leak into a
        // normal start.
        isBikeNotif = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Object ext = bundle.get("ext");
            if (ext != null) {
                String data = ext.toString();
                Log.d("fdfas", "getIntentParams: " + data);
                // This is a plain prefix match, so the payload must begin with exactly this text;
                // extra whitespace or another first key will not match.
                if (data.startsWith("{\"ext\":{\"bikeAuth\"")) {
                    isBikeNotif = true;
                }
            }
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_splash);

        mIvWelcome = findViewById(R.id.image_welcome);
    }

    @Override
    protected void prepareData() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 创建动画效果
        AlphaAnimation alpha = new AlphaAnimation(1, 1);
        alpha.setDuration(1000);
        alpha.setAnimationListener(mAnimationListener);

        mIvWelcome.setAnimation(alpha);

        alpha.start();
    }



    // 启动动画结束后的跳转处理
    private AlphaAnimation.AnimationListener mAnimationListener = new AlphaAnimation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A registered ConsoleActivity means the app is already running, so the splash closes
            // instead of restarting the flow.
            if(AppManager.getAppManager().getActivity(ConsoleActivity.class)==null){
                //动画播放完成，交由流程控制器决定下一步
                UiFlowController.onSplashOver();
            }else {
                if(isBikeNotif){
                    UiFlowController.openActivity(SplashActivity.this, HomeActivity.class);
                    // Cleared after use so a later splash does not reopen HomeActivity.
                    isBikeNotif = false;
                }
                finish();
            }


        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }
}
