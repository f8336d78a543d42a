/*
 * Returns the Typeface of a bundled font resource by handing the id to ResourcesCompat.getFont.
 */
package font;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

/**
 * Loads a bundled font resource (res/font).
 */
public class FontLoader {
    public static Typeface load(Context context, int fontRes) {
        return ResourcesCompat.getFont(context, fontRes);
    }
}
