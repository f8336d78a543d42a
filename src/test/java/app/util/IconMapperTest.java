/*
 * Checks that IconMapper turns an icon name into its drawable, matching only the exact lowercase
 * name. An uppercase variant or an empty name must yield img_default instead of failing.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.bookfastpos.rhythmeast.R;

import org.junit.Test;

public class IconMapperTest {
    @Test
    public void iconNamesMapToTheirDrawablesAndUnknownNamesToTheDefault() {
        assertEquals(R.drawable.ico_12_home, IconMapper.getIconResId(IconMapper.parseIconType("ico_12_home")));
        assertEquals(R.drawable.ico_line_fill, IconMapper.getIconResId(IconMapper.parseIconType("ico_line_fill")));
        assertEquals(R.drawable.img_default, IconMapper.getIconResId(IconMapper.parseIconType("ICO_12_HOME")));
        assertEquals(R.drawable.img_default, IconMapper.getIconResId(IconMapper.parseIconType("")));
    }
}
