/*
 * Displays a bicycle's serial number with a QR code built from the link that S0000D returns for
 * it. getIntentParams reads the serial number, initLayout finds the views, and prepareData fills
 * in the text and the code, skipping both when no serial number arrived. createQrCode encodes the
 * link with ZXing and copies the module matrix into a bitmap pixel by pixel.
 */
package galvalio.app.android.flow.personal;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.flow.network.System;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows the bicycle's serial number and a QR code of its download link (S0000D), which a new
 * user scans to link the same bicycle.
 */
public class NewUserActivity extends ImiroBasicActivity implements View.OnClickListener {

    /**
     * Side of the QR image in dp, converted to pixels in prepareData.
     */
    private static final int QR_SIZE_DP = 240;

    private String serialNumber;
    private TextView tv_serial_number;
    private ImageView iv_qr_code;

    /**
     * "bicycleId" carries the serial number; without one the screen closes.
     */
    @Override
    protected void getIntentParams() {
        serialNumber = getIntent().getStringExtra("bicycleId");
        if (TextUtils.isEmpty(serialNumber)) {
            showTosat(R.string.Did_no_get);
            // finish only schedules the close, so later setup code may still run; prepareData
            // therefore checks for the missing value itself.
            finish();
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_new_user);
        tv_serial_number = findViewById(R.id.tv_serial_number);
        iv_qr_code = findViewById(R.id.iv_qr_code);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
        if (TextUtils.isEmpty(serialNumber)) {
            return;
        }
        tv_serial_number.setText(serialNumber);
        // Converts dp to px with rounding: at density 2.75, 240 × 2.75 = 660.0, plus 0.5 truncates
        // to 660; at density 1.33, 319.2 + 0.5 truncates to 319.
        int size = (int) (QR_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        // The code carries the link, not the bare serial number.
        Bitmap qrCode = createQrCode(new System(this).S0000D(serialNumber), size);
        // A failed encode leaves the image view empty instead of showing an error.
        if (qrCode != null) {
            iv_qr_code.setImageBitmap(qrCode);
        }
    }

    /**
     * Black modules on white, size by size px; null if the text cannot be encoded.
     */
    private Bitmap createQrCode(String content, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Quiet zone of one module instead of ZXing's default of four, leaving more of the square
        // for the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // ZXing scales the code to fill the requested size, so the matrix is at least size by
            // size and may be larger.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // Dimensions are read back from the matrix because they can exceed the requested size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: pixel (x, y) goes to y*width + x, the layout setPixels expects
                // with a stride of width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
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
