/*
 * Style codes for WebBrowser.setStyle: 0 shows toolbar and progress bar, 1 hides both.
 */
package com.ixsafen.unityplugin;

public final class WebBrowserStyle {
    public static final int Default = 0;
    public static final int Fullscreen = 1;
}
