/*
 * Parses AppConfig.themeColor with Color.parseColor, which throws IllegalArgumentException on an
 * unparsable string, and passes the color to ViewStyler for the given view group.
 */
package app.home;

import android.graphics.Color;
import android.view.ViewGroup;

import config.AppConfig;

import app.util.ViewStyler;

public class ViewThemeHelper {
    public static void applyBackground(ViewGroup group){
        int colorBackground = Color.parseColor(AppConfig.themeColor) ;
        ViewStyler.applyThemeColor(group, colorBackground);
    }
}
