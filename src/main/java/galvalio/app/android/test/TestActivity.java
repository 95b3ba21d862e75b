/*
 * Demo screen that plays a frame-animation drawable on an image view when start is tapped and
 * stops it when stop is tapped. initLayout loads the drawable once into frameAnim and sets it as
 * the view background. start and stop check isRunning first, so a repeated tap on either button
 * does nothing.
 */
package galvalio.app.android.test;

import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;

public class TestActivity extends ImiroBasicActivity implements View.OnClickListener{
	private ImageView iv_animation;
	private AnimationDrawable frameAnim;
	private Button bt_start;
	private Button bt_stop;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_test);
		iv_animation = findViewById(R.id.iv_animation);
		bt_start = findViewById(R.id.start);
		bt_start.setOnClickListener(this);
		bt_stop = findViewById(R.id.stop);
		bt_stop.setOnClickListener(this);
		
		// 初始化frameAnim
		frameAnim = (AnimationDrawable) getResources().getDrawable(
				R.drawable.view_dashboard_clockwise_one);
		iv_animation.setBackgroundDrawable(frameAnim);
	}

	@Override
	protected void getIntentParams() {
		
	}

	@Override
	protected void prepareData() {
		
	}
	
	public void start(){
		
		// The duration and frame-count logs below run only when this call actually starts the
		// animation.
		if (frameAnim != null && !frameAnim.isRunning()) {
			frameAnim.start();
	    
		// 也可以获得任一帧的持续时间
		Log.i("main", "index 为" + 5 + "的帧持续时间为：" + frameAnim.getDuration(6) + "毫秒");
		// 又或者获得全部帧的数目
		Log.i("main", "当前AnimationDrawable一共有" + frameAnim.getNumberOfFrames() + "帧");		
	}

	
}
	public void stop(){
		if (frameAnim != null && frameAnim.isRunning()) {
			frameAnim.stop();
		
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			// testGson has an empty body, so this tap only starts the animation.
			testGson();
			start();
			break;
		case R.id.stop:
			stop();
			break;
		}
	}

	private void testGson() {
		
		
	}

}
