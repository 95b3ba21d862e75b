/*
 * Full-screen viewer that shows the image given in the "uri" extra, which FeedBackActivity fills
 * with a photo file path. Tapping the quit icon closes it.
 */
package galvalio.app.android.flow.linking;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;

public class PictureBrowseActivity extends ImiroBasicActivity  implements View.OnClickListener{
    ImageView iv_quit;
    ImageView iv_picture;
    String Url;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_picturebrowse);
        iv_quit = findViewById(R.id.iv_quit);
        iv_quit.setOnClickListener(this);
        iv_picture =findViewById(R.id.iv_picture);
        // The extra must be present: the value goes straight to Uri.parse with no null check.
        Url =getIntent().getStringExtra("uri");
        Log.e("TAG", "initLayout: "+Url );
        iv_picture.setImageURI(Uri.parse(Url));
    }

    @Override
    protected void prepareData() {

    }

    @Override
    protected void getIntentParams() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_quit:
                finish();
                break;
        }

    }
}
