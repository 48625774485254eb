/*
 * Checks PrinterClient.encodeRaster on a 10 × 2 bitmap: dark pixels become set bits of a GS v 0
 * raster, and the header flag prepends five bytes.
 */
package app.printer;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrinterClientTest {
    @Test
    public void encodeRasterPacksDarkPixelsIntoGsV0Rows() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        bitmap.setPixel(0, 0, 0xFF000000);
        bitmap.setPixel(9, 0, 0xFF000000);
        bitmap.setPixel(1, 1, 0xFF9E9E9E); // luminance 158: a dot
        bitmap.setPixel(2, 1, 0xFF9F9F9F); // luminance 159: none
        bitmap.setPixel(8, 1, 0x00000000); // transparent black: alpha is ignored
        // GS v 0, mode 0, 2 bytes per row (10 dots padded to 16), 2 rows. Row 0 has dots 0 and 9
        // (0x80, 0x40); row 1 has dot 1 and the transparent dot 8 (0x40, 0x80). A dot is therefore
        // luminance below 159.
        byte[] raster = {29, 118, 48, 0, 2, 0, 2, 0, (byte) 0x80, 0x40, 0x40, (byte) 0x80};

        assertArrayEquals(raster, PrinterClient.encodeRaster(bitmap, false));
        byte[] withHeader = new byte[5 + raster.length];
        // ESC @ (27 64) and ESC a 1 (27 97 1) come first.
        System.arraycopy(new byte[]{27, 64, 27, 97, 1}, 0, withHeader, 0, 5);
        System.arraycopy(raster, 0, withHeader, 5, raster.length);
        assertArrayEquals(withHeader, PrinterClient.encodeRaster(bitmap, true));
    }
}
