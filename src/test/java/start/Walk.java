package start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.galdetia.doraemon.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import stub.StudioStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stub server on this machine and MainActivity under Robolectric, its host, from
 * the logo to the Home tab. After the start settles, and after each step, it writes the window as
 * a PNG and the visible texts to the folder -Dout (target/walk). Steps, separated by ";":
 * tap:ID_NAME, type:ID_NAME=TEXT, back, wait:MILLIS. Not a test: run it with
 * mvn -q test -Dtest=Walk -Dsteps="..."
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Walk {
    private final File out = new File(System.getProperty("out", "target/walk"));

    @Test
    public void walk() throws Exception {
        StudioStub stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
        out.mkdirs();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(10000);
            write(0, "start");
            int n = 1;
            for (String step : System.getProperty("steps", "").split(";")) {
                String[] part = step.trim().split(":", 2);
                if (part[0].isEmpty()) continue;
                long wait = 2000;
                switch (part[0]) {
                    case "tap": find(part[1]).performClick(); break;
                    case "type": String[] field = part[1].split("=", 2); ((TextView) find(field[0])).setText(field[1]); break;
                    case "back": activity.onBackPressed(); break;
                    case "wait": wait = Long.parseLong(part[1]); break;
                    default: throw new IllegalArgumentException("unknown step " + step);
                }
                settle(wait);
                write(n++, step.trim());
            }
        } finally {
            stub.stop();
        }
    }

    /** Runs the main looper's clock forward while the stub answers on its own thread. */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            roots.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        return roots;
    }

    /** The shown view with this id name, from the top window down. */
    private static View find(String idName) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            View view = root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
            if (view != null && view.isShown()) return view;
        }
        throw new IllegalArgumentException("no shown view " + idName);
    }

    private void write(int n, String step) throws Exception {
        List<View> roots = windows();
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        StringBuilder texts = new StringBuilder();
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
            texts(root, texts);
        }
        String name = String.format("%02d", n);
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        Files.write(new File(out, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("== " + name + " " + step + " (" + out + "/" + name + ".png)\n" + texts);
    }

    private static void texts(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
