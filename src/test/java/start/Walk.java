package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stub server on this machine and MainActivity under Robolectric, its host, from
 * the logo to the Home tab. After the start settles, and after each step, it writes the window as
 * a PNG and the visible texts to the folder -Dout (target/walk). Steps, separated by ";":
 * tap:ID_NAME, type:ID_NAME=TEXT, tab:TITLE, back, wait:MILLIS. Not a test: run it with
 * mvn -q test -Dtest=Walk -Dsteps="..."
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Walk {
    private final File out = new File(System.getProperty("out", "target/walk"));

    @Test
    public void walk() throws Exception {
        out.mkdirs();
        App app = App.start();
        try {
            write(0, "start");
            int n = 1;
            for (String step : System.getProperty("steps", "").split(";")) {
                String[] part = step.trim().split(":", 2);
                if (part[0].isEmpty()) continue;
                switch (part[0]) {
                    case "tap": app.tap(part[1]); break;
                    case "type": String[] field = part[1].split("=", 2); app.type(field[0], field[1]); break;
                    case "tab": app.tab(part[1]); break;
                    case "back": app.back(); break;
                    case "wait": app.settle(Long.parseLong(part[1])); break;
                    default: throw new IllegalArgumentException("unknown step " + step);
                }
                write(n++, step.trim());
            }
        } finally {
            app.stop();
        }
    }

    private void write(int n, String step) throws Exception {
        List<View> roots = App.windows();
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        String name = String.format("%02d", n);
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        String texts = App.texts();
        Files.write(new File(out, name + ".txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
        System.out.println("== " + name + " " + step + " (" + out + "/" + name + ".png)\n" + texts);
    }
}
