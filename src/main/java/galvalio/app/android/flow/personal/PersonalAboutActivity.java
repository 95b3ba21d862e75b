/*
 * Shows the app's version name from SyatemUtils with a "V " prefix, and closes when the back image
 * is tapped.
 */
package galvalio.app.android.flow.personal;

import android.view.View;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;

import jh.app.android.basiclibrary.utils.SyatemUtils;

public class PersonalAboutActivity extends ImiroBasicActivity implements View.OnClickListener {


    private TextView tv_version;

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personalabout);
        tv_version = findViewById(R.id.tv_version);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
        // Depends on initLayout having already found tv_version; a version name of 1.2 shows as "V
        // 1.2".
        tv_version.setText("V " + SyatemUtils.getAppVersionName(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;


        }
    }
}
