/*
 * Single-page welcome guide, opened by LandingActivity while the welcome flag is unset. It shows
 * one bundled image in an ImageCycleView with auto-cycling off. initLayout records the flag and
 * builds the image list; prepareData then hands the list to the view with a loader that creates a
 * SmartImageView for each entry. The skip link and the pager's onSkip callback both close the
 * page.
 */
package galvalio.app.android.flow.splash;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.utils.PreferencesUtil;
import galvalio.app.android.view.ImageCycleView;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends ImiroBasicActivity implements ImageCycleView.PagerListener{

    private List<ImageCycleView.ImageInfo> list = new ArrayList<ImageCycleView.ImageInfo>();
    private ImageCycleView mImageCycleView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_welcome);
        //存储引导页 已登出
        PreferencesUtil.saveAppearOffWelcome(this);

        mImageCycleView = findViewById(R.id.icv_topView);

        TextView tv_skip = findViewById(R.id.tv_skip);
        tv_skip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkip();
            }
        });

        mImageCycleView.setAutoCycle(false);
        mImageCycleView.setPagerListener(this);

        list.add(new ImageCycleView.ImageInfo(R.drawable.img_welcomescreen2, "", ""));
    }

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void prepareData() {
        mImageCycleView.loadData(list, new ImageCycleView.LoadImageCallBack() {
            @Override
            public ImageView loadAndDisplay(ImageCycleView.ImageInfo imageInfo) {
                SmartImageView imageView = new SmartImageView(WelcomeActivity.this);

                // A String entry is loaded as a URL and an Integer entry as a drawable resource;
                // any other type leaves the view empty.
                if (imageInfo.image instanceof String) {
                    imageView.setImageUrl(imageInfo.image.toString());
                } else if (imageInfo.image instanceof Integer) {
                    imageView.setImageResource((Integer) imageInfo.image);
                }

                return imageView;
            }
        });
    }

    /**
     * Called by ImageCycleView through PagerListener as well as by the skip link.
     */
    @Override
    public void onSkip() {
        finish();
    }
}
