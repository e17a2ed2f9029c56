/*
 * Runs the barcode path end to end. A genuine tag's proof screen opens the camera screen, and a
 * synthetic preview frame is pushed through the camera's preview callback. ResultActivity then
 * shows the decoded text with the product name that the service returns, shows the error texts, or
 * only toasts when there is no network.
 */
package com.fenrovex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.fenrovex.android.activity.CaptureActivity;
import com.fenrovex.android.activity.ProofActivity;
import com.fenrovex.android.activity.ResultActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.SimulatedTag;

public class ScanTest extends AppTestBase {

    /** A 640x480 NV21 preview frame showing the text as a CODE_128 barcode. */
    private static byte[] frame(String text) {
        // NV21 needs width*height luminance bytes plus half as many chroma bytes: 640*480 = 307200
        // plus 153600, 460800 in all. Luminance is set to white and chroma to the neutral 0x80;
        // only luminance matters to the decoder.
        int width = 640, height = 480;
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
        // The 560x160 code sits at x 40..599 and y 160..319, centred in the frame with a white
        // margin on every side, and each set module is written as black luminance.
        BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 560, 160);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    nv21[(y + 160) * width + x + 40] = 0;
                }
            }
        }
        return nv21;
    }

    /** From a genuine tag's proof screen, the scan button opens the camera screen. */
    private CaptureActivity capture() {
        ProofActivity proof = Robolectric.buildActivity(ProofActivity.class,
                scan(nfcCheck(true, true), SimulatedTag.create("04A1B2C3D4E5F6", "", "", true))).setup().get();
        tap(proof, R.string.scan);
        return open(proof, CaptureActivity.class);
    }

    /** Shows the camera a frame with the barcode; the screen it opens. */
    private static ResultActivity show(CaptureActivity capture, String text) throws Exception {
        // The camera field is private, so it is read by name; the callback runs synchronously and
        // must leave the capture screen finishing.
        Field camera = CaptureActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        shadowOf((Camera) camera.get(capture)).invokePreviewCallback(frame(text));
        assertTrue(capture.isFinishing());
        return open(capture, ResultActivity.class);
    }

    private static String text(ResultActivity result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    @Test
    public void aProductLabelShowsItsCodeAndName() throws Exception {
        ResultActivity result = show(capture(), "91PX100A0192AA2026");
        // The product name comes from the service on another thread, hence the wait; the service
        // was asked for product code PX100A01.
        waitFor("the product name", () -> text(result, R.id.productNameTxt).length() > 0);
        assertEquals("91PX100A0192AA2026", text(result, R.id.contentTxt));
        assertEquals("数码相机 PX-100", text(result, R.id.productNameTxt));
        assertEquals(View.GONE, result.findViewById(R.id.barcodeLayout).getVisibility());
        assertEquals("PX100A01", service.posted("searchProductName.do").get(0).get("productCode"));
    }

    @Test
    public void unknownCodesAndForeignLabelsShowTheErrorTexts() throws Exception {
        ResultActivity unknown = show(capture(), "91ZZ999Z9992AA0001");
        waitFor("the answer", () -> text(unknown, R.id.productNameTxt).length() > 0);
        assertEquals(unknown.getString(R.string.result_noSearchResult), text(unknown, R.id.productNameTxt));
        assertEquals(unknown.getString(R.string.result_error), text(unknown, R.id.resultMessageTxt));
        assertEquals(Color.RED, ((TextView) unknown.findViewById(R.id.resultMessageTxt)).getCurrentTextColor());

        // A label in another format is answered at once with no wait, and the lookup count staying
        // at 1 shows that no request was made for it.
        ResultActivity foreign = show(capture(), "ABC-12345");
        assertEquals(foreign.getString(R.string.result_noSearchResult), text(foreign, R.id.productNameTxt));
        assertEquals(foreign.getString(R.string.result_error), text(foreign, R.id.resultMessageTxt));
        assertEquals(1, service.posted("searchProductName.do").size());
    }

    @Test
    public void withoutNetworkTheScanOnlyToasts() throws Exception {
        CaptureActivity capture = capture();
        // The network is cut after the camera screen opens, so the decode still happens and the
        // result screen shows the code, but a toast takes the place of the lookup and the message
        // stays invisible.
        network(-1);
        ResultActivity result = show(capture, "91PX100A0192AA2026");
        assertEquals(result.getString(R.string.SACN_NET_OPEN), ShadowToast.getTextOfLatestToast());
        assertEquals("91PX100A0192AA2026", text(result, R.id.contentTxt));
        assertEquals(View.INVISIBLE, result.findViewById(R.id.resultMessageTxt).getVisibility());
    }
}
