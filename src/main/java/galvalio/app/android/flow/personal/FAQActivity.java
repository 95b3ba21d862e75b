/*
 * Shows a single question and answer taken from the launching intent's "q" and "a" string extras,
 * with a back image that finishes the activity. All of this happens in initLayout; the other
 * lifecycle hooks and the click handler are empty.
 */
package galvalio.app.android.flow.personal;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;

public class FAQActivity extends ImiroBasicActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_q;
    private TextView tv_a;

    /**
     * The empty defaults are replaced by the extras, which may be null.
     */
    private String question = "";
    private String answer = "";


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_faq);
        tv_q = findViewById(R.id.tv_q);
        tv_a = findViewById(R.id.tv_a);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Intent intent = getIntent();

        question = intent.getStringExtra("q");
        answer = intent.getStringExtra("a");


        // A missing extra leaves the layout's own text in place rather than setting null.
        if (question != null) {
            tv_q.setText(question);
        }

        if (answer != null) {
            tv_a.setText(answer);
        }


    }

    @Override
    protected void prepareData() {


    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void getIntentParams() {

    }
}
