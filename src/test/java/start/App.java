package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.service.ibeacon.ScannerService;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import api.ApiClient;
import app.api.FcmApiClient;
import app.home.HomeFragment;
import app.passcard.PasscardUsageHistoryFragment;
import config.AppConfig;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import stub.StudioStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The program as a member meets it, for the start and the job tests: the stub server on this
 * machine with its seeded data, MainActivity started from the logo to the Home tab, and the taps
 * and text a member gives.
 */
public class App {
    public final StudioStub stub;
    public MainActivity activity;
    /** The phone's Bluetooth scanner that the app binds; a test hands it what it would receive. */
    public ScannerService scanner;
    private ActivityController<MainActivity> controller;

    private App(StudioStub stub, MainActivity activity) {
        this.stub = stub;
        this.activity = activity;
    }

    public static App start() throws Exception {
        return start(0);
    }

    /** Starts with the brand's theme set to this id, which picks the Home tab's layout. */
    public static App start(int themeId) throws Exception {
        StudioStub stub = StudioStub.start(0);
        stub.setThemeId(themeId);
        return open(stub);
    }

    /** Ends the app's process and opens it again on the same server; the preferences stay. */
    public App reopen() throws Exception {
        controller.pause().stop().destroy();
        return open(stub);
    }

    /** The steps run on a slow network: the answers to their requests come only after them. */
    public void answersAfter(Steps steps) throws Exception {
        Retrofit retrofit = ApiClient.retrofit;
        List<Runnable> answers = new CopyOnWriteArrayList<>();
        ApiClient.retrofit = retrofit.newBuilder().callbackExecutor(answers::add).build();
        steps.run();
        awaitServer();
        ApiClient.retrofit = retrofit;
        answers.forEach(Runnable::run);
        settle(2000);
    }

    public interface Steps {
        void run() throws Exception;
    }

    /** The activity made again, as a screen rotation makes it. */
    public void recreate() throws InterruptedException {
        activity = controller.recreate().get();
        settle(10000);
    }

    private static App open(StudioStub stub) throws Exception {
        // A new start: the settings as the program first had them, whatever an earlier test left.
        restore(AppConfig.class);
        restore(HomeFragment.class);
        restore(PasscardUsageHistoryFragment.class);
        AppConfig.setServer(stub.baseUrl());
        // The phone's Bluetooth scanner: binding it hands back its own binder, as on a device.
        ScannerService scanner = Robolectric.setupService(ScannerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ScannerService.class), scanner.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        App app = new App(stub, controller.get());
        app.controller = controller;
        app.scanner = scanner;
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

    private static final Map<Field, Object> FIRST = new HashMap<>();

    /** Puts back the static fields' first values, kept at the first start in this JVM. */
    private static void restore(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
            field.setAccessible(true);
            if (!FIRST.containsKey(field)) FIRST.put(field, field.get(null));
            else field.set(null, FIRST.get(field));
        }
    }

    public void stop() {
        stub.stop();
    }

    /** Runs the main looper's clock on while the stub answers on its own thread. */
    public void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            awaitServer();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // No frame is drawn here, so the pagers' smooth scrolls end as the next drawn frames would end them.
        for (View root : windows()) {
            endScrolls(root);
            endScrolls(root);
        }
    }

    /** The app's clock stands still while its requests are out, as if the server answered at once. */
    private static void awaitServer() throws InterruptedException {
        for (int i = 0; i < 2000 && (running(ApiClient.retrofit) || running(FcmApiClient.retrofit)); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean running(Retrofit retrofit) {
        return retrofit != null && ((OkHttpClient) retrofit.callFactory()).dispatcher().runningCallsCount() > 0;
    }

    private static void endScrolls(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endScrolls(((ViewGroup) view).getChildAt(i));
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

    /**
     * The shown view with this id name, from the top window down: the first one in sight, else
     * one below the fold (a member scrolls down to it), never one on a page beside the screen.
     */
    public static View find(String idName) {
        List<View> roots = windows();
        for (boolean inSight : new boolean[] {true, false}) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View root = roots.get(i);
                View view = shown(root, root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()), null, inSight);
                if (view != null) return view;
            }
        }
        throw new AssertionError("no shown view " + idName);
    }

    private static View shown(View view, int id, View found, boolean inSight) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        boolean shown = inSight ? view.isShown() && view.getGlobalVisibleRect(new Rect())
                : view.isShown() && at[0] + view.getWidth() > 0 && at[0] < view.getRootView().getWidth();
        if (found != null || !shown) return found;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found = shown(((ViewGroup) view).getChildAt(i), id, found, inSight);
        }
        return found;
    }

    public void tap(String idName) throws InterruptedException {
        find(idName).performClick();
        settle(2000);
    }

    /** The shown view with this id name, once the server's answer has shown it (up to 20 s of the app's time). */
    public View until(String idName) throws InterruptedException {
        for (int i = 0; ; i++) {
            try {
                return find(idName);
            } catch (AssertionError e) {
                if (i == 40) throw e;
                settle(500);
            }
        }
    }

    /** Pulls the Home tab down to reload it, as a member does after logging in. */
    public void refresh() throws Exception {
        refresh(find("refreshLayout"));
    }

    /** Pulls this refresh layout down. */
    public void refresh(View layout) throws Exception {
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle(3000);
    }

    /** Taps the shown text (a row, a tab's title), from the top window down: its nearest clickable view. */
    public void tapText(String text) throws InterruptedException {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = withText(roots.get(i), text);
            if (view != null) {
                while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
                settle(2000);
                return;
            }
        }
        throw new AssertionError("no shown text " + text);
    }

    private static View withText(View view, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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

    /** The texts shown in view, one a line. */
    public static void texts(View view, StringBuilder texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
