/*
 * Asks the package manager for a package's info; a not-found error means the package isn't
 * installed.
 */
package app.util;

import android.content.pm.PackageManager;

public class PackageUtil {
    public static boolean isInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
