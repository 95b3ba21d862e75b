/*
 * Stand-in for the QR scanner screen (com.google.zxing.activity.CaptureActivity).
 * No camera: the text the camera would have read is typed in. OK returns RESULT_OK with the extra
 * "result" = {"code":0,"data":[text]} (written with Gson); back returns RESULT_CANCELED.
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class CaptureActivity extends Activity {

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView hint = new TextView(this);
        hint.setText("Enter the text of the QR code");
        root.addView(hint);

        input = new EditText(this);
        input.setSingleLine(true);
        root.addView(input);

        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any typed text, even empty, is returned as the one scan result; no decoding or
                // format check takes place.
                returnResult(input.getText().toString());
            }
        });
        root.addView(ok);

        setContentView(root);
    }

    private void returnResult(String text) {
        JsonArray data = new JsonArray();
        data.add(text);
        JsonObject json = new JsonObject();
        json.addProperty("code", 0);
        json.add("data", data);
        setResult(RESULT_OK, new Intent().putExtra("result", new Gson().toJson(json)));
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
