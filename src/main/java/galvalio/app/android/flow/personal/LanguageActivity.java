/*
 * Lets the user switch the app between English and Chinese. The check image next to the language
 * stored in preferences is shown and the other is hidden. Choosing a row saves that language as
 * both the current and the default language, then restarts the app at SplashActivity. Any switch
 * is refused with a toast while UiFlowController.isRunning is true.
 */
package galvalio.app.android.flow.personal;

import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.splash.SplashActivity;
import galvalio.app.android.utils.PreferencesUtil;

import jh.app.android.basiclibrary.application.AppManager;

public class LanguageActivity extends ImiroBasicActivity implements View.OnClickListener {
    private ImageView iv_English;

    private ImageView iv_Traditional_Chinese;

    private ImageView iv_back;

    private ConstraintLayout languange_English;

    private ConstraintLayout languange_Traditional_Chinese;


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_language);


        //checkbox
        iv_English = findViewById(R.id.iv_English);
        iv_Traditional_Chinese = findViewById(R.id.iv_Traditional_Chinese);

        //返回鍵
        iv_back = findViewById(R.id.iv_back);

        //cl
        languange_English = findViewById(R.id.languange_English);
        languange_Traditional_Chinese = findViewById(R.id.languange_Traditional_Chinese);


        languange_Traditional_Chinese.setOnClickListener(this);
        // The rows and the check images all go to onClick, but only the two row ids have cases
        // there, so tapping an image does nothing unless the running check shows its toast.
        iv_English.setOnClickListener(this);
        languange_English.setOnClickListener(this);
        iv_Traditional_Chinese.setOnClickListener(this);

        iv_back.setOnClickListener(new View.OnClickListener() {//返回鍵
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Only an exact match with "en" counts as English; any other stored value marks Chinese as
        // selected.
        if (PreferencesUtil.getLanguage(this).equals(Locale.ENGLISH.toString())) {
            iv_English.setVisibility(View.VISIBLE);
            iv_Traditional_Chinese.setVisibility(View.INVISIBLE);
        } else {
            iv_Traditional_Chinese.setVisibility(View.VISIBLE);
            iv_English.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void prepareData() {
    }

    @Override
    public void onClick(View view) {
        // This check comes first, so while running no preference is written and no restart
        // happens.
        if (UiFlowController.isRunning) {
            showTosat(getString(R.string.You_cannot_switch_languages_while_using_a_bicycle));
            return;
        }
        switch (view.getId()) {

            case R.id.languange_English:
                Log.d("TAG", "變更目前語言___en");
                iv_English.setVisibility(View.VISIBLE);
                iv_Traditional_Chinese.setVisibility(View.INVISIBLE);
                // The current and the default language get the same value; the Chinese branch
                // saves Locale.CHINESE as "zh".
                PreferencesUtil.saveLanguage(this, Locale.ENGLISH.toString());
                PreferencesUtil.saveDefaultLanguage(this, Locale.ENGLISH.toString());
                // The restart comes after both saves, so the restarted app reads the new language.
                AppManager.getAppManager().reStartApp(this, getApplication(), SplashActivity.class);
                break;

            case R.id.languange_Traditional_Chinese:
                Log.d("TAG", "變更目前語言___zh");
                iv_Traditional_Chinese.setVisibility(View.VISIBLE);
                iv_English.setVisibility(View.INVISIBLE);
                PreferencesUtil.saveLanguage(this, Locale.CHINESE.toString());
                PreferencesUtil.saveDefaultLanguage(this, Locale.CHINESE.toString());
                AppManager.getAppManager().reStartApp(this, getApplication(), SplashActivity.class);
                break;

        }
    }

    @Override
    protected void getIntentParams() {

    }

    public void resetLanguage() {

    }

}
