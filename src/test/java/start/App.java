package start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.galdetia.doraemon.MainActivity;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import stub.StudioStub;

import org.robolectric.Robolectric;

/**
 * The program as a member meets it, for the start and the job tests: the stub server on this
 * machine with its seeded data, MainActivity started from the logo to the Home tab, and the taps
 * and text a member gives.
 */
public class App {
    public final StudioStub stub;
    public final MainActivity activity;

    private App(StudioStub stub, MainActivity activity) {
        this.stub = stub;
        this.activity = activity;
    }

    public static App start() throws Exception {
        StudioStub stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
        // A new start: no session and nothing loaded, whatever an earlier test in this JVM left.
        AppConfig.sessionId = AppConfig.token = AppConfig.accessToken = AppConfig.userToken = null;
        AppConfig.authToken = AppConfig.loginToken = AppConfig.sessionToken = null;
        AppConfig.memberId = AppConfig.userId = AppConfig.customerId = AppConfig.memberNo = AppConfig.userName = null;
        AppConfig.courseLoaded = AppConfig.accountLoaded = AppConfig.passcardLoaded = false;
        AppConfig.instructorLoaded = AppConfig.aboutCourseLoaded = AppConfig.storeListLoaded = false;
        App app = new App(stub, Robolectric.buildActivity(MainActivity.class).setup().get());
        app.settle(10000);
        return app;
    }

    /** Starts and logs the seeded member M001 in from the MY tab, then returns to Home. */
    public static App startLoggedIn() throws Exception {
        App app = start();
        app.login("0912345678", "1234abcd");
        app.tab("首頁");
        return app;
    }

    public void stop() {
        stub.stop();
    }

    /** Runs the main looper's clock on while the stub answers on its own thread. */
    public void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The MY tab asks a member who is not logged in to log in. */
    public void login(String account, String password) throws InterruptedException {
        tab("我的");
        type("edittext_account", account);
        tap("btn_next_step");
        type("edittext_password", password);
        tap("btn_start_use");
    }

    public static List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            roots.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        return roots;
    }

    /** The shown view with this id name, from the top window down. */
    public static View find(String idName) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            View view = root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
            if (view != null && view.isShown()) return view;
        }
        throw new AssertionError("no shown view " + idName);
    }

    public void tap(String idName) throws InterruptedException {
        find(idName).performClick();
        settle(2000);
    }

    public void type(String idName, String text) throws InterruptedException {
        ((TextView) find(idName)).setText(text);
        settle(500);
    }

    public void back() throws InterruptedException {
        activity.onBackPressed();
        settle(2000);
    }

    /** Taps the main tab with this title. */
    public void tab(String title) throws InterruptedException {
        TabLayout tabs = (TabLayout) find("tab_layout");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView text = tabs.getTabAt(i).view.findViewById(com.bookfastpos.rhythmeast.R.id.tabs_text);
            if (text != null && title.contentEquals(text.getText())) {
                tabs.getTabAt(i).view.performClick();
                settle(2000);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The texts shown in every window, one a line. */
    public static String texts() {
        StringBuilder texts = new StringBuilder();
        for (View root : windows()) texts(root, texts);
        return texts.toString();
    }

    private static void texts(View view, StringBuilder texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
