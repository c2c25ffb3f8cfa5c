// Stand-in for the ZBar Java binding's net.sourceforge.zbar.ImageScanner; decoding is done by zxing core.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    /** ZBar's scan densities have no zxing counterpart; zxing reads every line. */
    public int setConfig(int symbology, int config, int value) {
        return 0;
    }

    /** Scans the Y800 (8-bit grey) data inside the crop, clipped to the image; returns the number of codes. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        int x = Math.max(0, Math.min(image.cropX, image.width));
        int y = Math.max(0, Math.min(image.cropY, image.height));
        int w = Math.min(image.cropWidth, image.width - x);
        int h = Math.min(image.cropHeight, image.height - y);
        if (image.data == null || w <= 0 || h <= 0) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                x, y, w, h, false);
        try {
            results.add(new Symbol(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
        } catch (NotFoundException e) {
            // no code in the crop
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
