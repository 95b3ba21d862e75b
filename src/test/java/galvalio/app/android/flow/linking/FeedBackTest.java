/*
 * Exercises FeedBackActivity against the stub server, with English set and camera and storage
 * permissions granted before launch. The helpers stand in for the other apps. shoot and pick tap
 * the grid's last cell, the add cell, choose an option in the dialog that opens, and hand back a
 * result through ShadowActivity. In the camera case, a JPEG is first written to the Uri the page
 * asked to fill. Tests then submit and check what reached the server: the feedback record and a
 * stored upload for each picture path it names.
 */
package galvalio.app.android.flow.linking;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.Model;
import stubserver.StubServer;

import static galvalio.app.android.flow.linking.Linking.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L6: feedback with text, contact and pictures from the camera and the gallery; browsing and deleting a picture. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
    private StubServer server;
    private FeedBackActivity feedback;

    @Before
    public void setUp() {
        server = AppHost.fresh();
        PreferencesUtil.saveLanguage(AppHost.app(), "en");
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        feedback = AppHost.launch(FeedBackActivity.class);
    }

    @Test
    public void feedbackWithACameraAndAGalleryPictureReachesTheServer() throws IOException {
        type("The light blinks", "");
        // An empty contact leaves submit disabled.
        assertFalse(feedback.findViewById(R.id.bt_submit).isEnabled());
        type("The light blinks", "rider@example.org");
        shoot();
        pick(jpeg(new File(AppHost.app().getCacheDir(), "gallery.jpg")));
        // Two pictures of five; the grid holds both plus the add cell, hence 3.
        assertEquals("2/5", text(feedback, R.id.tv_number));
        assertEquals(3, grid().getAdapter().getCount());

        feedback.findViewById(R.id.bt_submit).performClick();
        // A successful submit finishes the page, so the test waits for that.
        AppHost.await(() -> feedback.isFinishing());
        assertEquals(feedback.getString(R.string.Submit_Successful), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.feedbacks().size());
        Model.Feedback sent = server.feedbacks().get(0);
        assertEquals("The light blinks", sent.detail);
        assertEquals("rider@example.org", sent.contact);
        assertEquals(2, sent.images.size());
        // Each path named in the feedback must match a stored upload with bytes.
        for (String path : sent.images) {
            Model.Upload upload = server.upload(path);
            assertNotNull(path, upload);
            assertTrue(upload.bytes.length > 0);
        }
    }

    @Test
    public void emojiIsRefused() {
        // The text holds a surrogate pair, a character outside the Basic Multilingual Plane. The
        // page refuses it with a toast, sends nothing and stays open.
        type("Broken \uD83D\uDE22", "rider@example.org");
        feedback.findViewById(R.id.bt_submit).performClick();
        AppHost.settle();
        assertEquals(feedback.getString(R.string.no_allowed_emoji), ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedbacks().isEmpty());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aPictureCanBeBrowsedAndDeleted() throws IOException {
        pick(jpeg(new File(AppHost.app().getCacheDir(), "gallery.jpg")));
        // Cell 0 is the picture: bt_One in its dialog opens the browser, and bt_Two below deletes
        // it.
        grid().performItemClick(null, 0, 0);
        Linking.click(Linking.dialog(), R.id.bt_One);
        PictureBrowseActivity browse = AppHost.followTo(PictureBrowseActivity.class);
        assertNotNull(((ImageView) browse.findViewById(R.id.iv_picture)).getDrawable());
        browse.findViewById(R.id.iv_quit).performClick();
        assertTrue(browse.isFinishing());

        grid().performItemClick(null, 0, 0);
        Linking.click(Linking.dialog(), R.id.bt_Two);
        // After deleting, the counter is back to 0 and only the add cell remains.
        assertEquals("0/5", text(feedback, R.id.tv_number));
        assertEquals(1, grid().getAdapter().getCount());

        type("No pictures after all", "rider@example.org");
        feedback.findViewById(R.id.bt_submit).performClick();
        AppHost.await(() -> feedback.isFinishing());
        // A submit without pictures uploads nothing and sends an empty image list.
        assertTrue(server.uploads().isEmpty());
        assertTrue(server.feedbacks().get(0).images.isEmpty());
    }

    private void type(String text, String contact) {
        ((EditText) feedback.findViewById(R.id.edt_text)).setText(text);
        ((EditText) feedback.findViewById(R.id.edt_Email)).setText(contact);
    }

    private GridView grid() {
        return (GridView) feedback.findViewById(R.id.gridview);
    }

    /** Taps the add cell, chooses the camera and answers as the camera app: the photo written where asked. */
    private void shoot() throws IOException {
        // The add cell is last, so its index is the count minus one.
        grid().performItemClick(null, grid().getAdapter().getCount() - 1, 0);
        Linking.click(Linking.dialog(), R.id.bt_One);
        ShadowActivity.IntentForResult camera = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes its photo to the EXTRA_OUTPUT Uri and returns no data Intent, so the
        // page has to read the file it asked for.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream os = AppHost.app().getContentResolver().openOutputStream(out);
        writeJpeg(os);
        shadowOf(feedback).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppHost.idle();
    }

    /** Taps the add cell, chooses the gallery and answers with the Uri of the picture chosen there. */
    private void pick(File picture) {
        grid().performItemClick(null, grid().getAdapter().getCount() - 1, 0);
        Linking.click(Linking.dialog(), R.id.bt_Two);
        ShadowActivity.IntentForResult gallery = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery's answer carries the chosen file's Uri as its data.
        shadowOf(feedback).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppHost.idle();
    }

    private static File jpeg(File file) throws IOException {
        // writeJpeg closes the stream it is given.
        writeJpeg(new FileOutputStream(file));
        return file;
    }

    private static void writeJpeg(OutputStream os) throws IOException {
        // A small solid 16 × 12 image is enough for a non-empty JPEG.
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[16 * 12];
        Arrays.fill(pixels, 0x3366CC);
        image.setRGB(0, 0, 16, 12, pixels, 0, 16);
        try {
            // ImageIO.write returns false when no writer handles the format, which would leave the
            // file empty.
            assertTrue(ImageIO.write(image, "jpg", os));
        } finally {
            os.close();
        }
    }
}
