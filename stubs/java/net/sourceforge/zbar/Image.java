// Stand-in for the ZBar Java binding's net.sourceforge.zbar.Image (an image to scan, with a crop).
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        cropWidth = width;
        cropHeight = height;
    }

    public void setCrop(int x, int y, int width, int height) {
        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
