/*
 * Landing screen that loops a bundled splash video behind login and sign-up buttons; each button
 * opens its screen through UiFlowController. onCreate writes an empty user token, so reaching this
 * page signs the user out. While the welcome flag is unset, prepareData also opens WelcomeActivity
 * on top.
 */
package galvalio.app.android.flow.splash;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.account.LoginActivity;
import galvalio.app.android.flow.account.RegisterActivity;
import galvalio.app.android.utils.PreferencesUtil;

public class LandingActivity extends ImiroBasicActivity implements View.OnClickListener{

    private VideoView mVideoBackground;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_landing);

        // 登录
        Button bt_login_in = findViewById(R.id.bt_login_in);
        bt_login_in.setOnClickListener(this);

        // 注册
        Button bt_sign_up = findViewById(R.id.bt_sign_up);
        bt_sign_up.setOnClickListener(this);

        // 视频
        mVideoBackground = findViewById(R.id.videoview_landing);
        // Looping can only be set on the MediaPlayer, which the VideoView hands over once it is
        // prepared.
        mVideoBackground.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });


    }

    @Override
    protected void getIntentParams() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_login_in:
                // 登录
                UiFlowController.openActivity(this, LoginActivity.class);
                break;
            case R.id.bt_sign_up:
                // 注册
                UiFlowController.openActivity(this, RegisterActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //删除使用者Token
        PreferencesUtil.saveUserToken(this,"");
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Playback restarts each time the page returns to the foreground.
        mVideoBackground.start();
    }

    @Override
    protected void prepareData() {
        if (!PreferencesUtil.isAppearOffWelcome(this)) UiFlowController.openActivity(this, WelcomeActivity.class);

        String uriStr = "android.resource://" + getPackageName() + "/" + R.raw.splash;
        // Failures are only logged, leaving the buttons usable without the background video.
        try {
            mVideoBackground.setVideoURI(Uri.parse(uriStr));

            mVideoBackground.start();
        } catch (Exception ex) {
            Log.d("TAG", "VideoView__Exception");
            ex.printStackTrace();
        }
    }
}
