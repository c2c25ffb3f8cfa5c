// Stand-in for the ZBar Java binding's net.sourceforge.zbar.Config (scanner setting names).
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
