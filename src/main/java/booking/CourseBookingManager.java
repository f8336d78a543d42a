/*
 * Keeps one process-wide instance that receives activity lifecycle events and holds a weak
 * reference to the FragmentActivity most recently created or resumed. That host supplies strings
 * for the dialogs and the fragment manager for the calendar permission request. request() either
 * reports to the registered RequestCallbacks at once or adds a headless PermissionRequest
 * fragment. That fragment's result comes back through deliver, and a refusal also stores and shows
 * the alert. book uses the number cached by load, or reads AppConfig.storePhone at call time if
 * load has not run.
 */
package booking;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bookfastpos.rhythmeast.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import config.AppConfig;
import dialog.ConfirmDialogFragment;
import dialog.DialogButton;
import manager.RequestCallback;

/**
 * What the course pages hand on: phone booking, the calendar permission request (its outcome
 * goes to every callback in getCallbacks()), the notice kept when the permission is refused, and
 * a term course's page. It follows the resumed activity once the application registers it.
 */
public class CourseBookingManager implements Application.ActivityLifecycleCallbacks {
    /**
     * request checks only the write permission at index 1, while the launcher asks for both.
     */
    private static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    /**
     * Created lazily under the class lock by getInstance; PermissionRequest finds the manager the
     * same way.
     */
    private static CourseBookingManager instance;
    /**
     * The list itself is handed out by getCallbacks, so entries that callers add stay until reset
     * clears them.
     */
    private final List<RequestCallback> callbacks = new ArrayList<>();
    /**
     * Weak, so a finished activity can still be collected. While it is empty, request reports
     * failure and text returns an empty string.
     */
    private WeakReference<FragmentActivity> host = new WeakReference<>(null);
    /**
     * Cached by load; null until then.
     */
    private String phone;
    /**
     * Set only when a permission result contains a refusal. showAlert clears it as it shows it, so
     * the notice appears once.
     */
    private String alert;

    public static synchronized CourseBookingManager getInstance() {
        if (instance == null) {
            instance = new CourseBookingManager();
        }
        return instance;
    }

    /** Takes the studio's phone number for phone booking. */
    public void load() {
        phone = AppConfig.storePhone;
    }

    /** Drops the waiting callbacks and the kept notice. */
    public void reset() {
        callbacks.clear();
        alert = null;
    }

    public List<RequestCallback> getCallbacks() {
        return callbacks;
    }

    /** A course booked by phone: the studio's number, to call. */
    public void book(FragmentManager fm, String courseCode) {
        // A number cached by load takes precedence; before load runs, the current
        // AppConfig.storePhone is used.
        showPhoneDialog(fm, phone != null ? phone : AppConfig.storePhone);
    }

    public void showPhoneDialog(FragmentManager fm, final String phone) {
        final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setTitle(text(R.string.phone_booking_title));
        dialog.setMessage(phone);
        // Button labels come from the host activity; with no host, text returns empty labels.
        dialog.addButton("CANCEL", new DialogButton(text(R.string.default_text_cancel)));
        dialog.addButton("CONFIRM", new DialogButton(text(R.string.phone_booking_call), 0, v -> {
            dialog.dismiss();
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            v.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        }));
        dialog.show(fm, "CourseBookingManager");
    }

    /** Shows the kept notice once, if there is one. */
    public void showAlert(FragmentManager fm, String tag) {
        if (alert == null) {
            return;
        }
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setMessage(alert);
        dialog.addButton("CONFIRM", new DialogButton(text(R.string.default_text_confirm)));
        // Cleared before showing, so a second call shows nothing even if this dialog has not
        // appeared yet.
        alert = null;
        dialog.show(fm, tag);
    }

    /** A term course that can't be left here: its course page, made by name as the host's pages are. */
    public void openTermCourse(FragmentManager fm, String scheduleId) {
        // The class is loaded by name through fm's FragmentFactory, so a custom factory set on fm
        // decides how it is built. The cast requires that class to be a DialogFragment.
        DialogFragment page = (DialogFragment) fm.getFragmentFactory().instantiate(getClass().getClassLoader(), "app.home.CourseInfoFragment");
        Bundle bundle = new Bundle();
        bundle.putString("SCHEDULE_ID", scheduleId);
        page.setArguments(bundle);
        page.show(fm, "CourseInfoFragment");
    }

    /** Asks for the calendar permission; the callbacks hear the outcome. */
    public void request() {
        FragmentActivity activity = host.get();
        // With no activity to ask from, the outcome is neither granted nor cancelled, so the
        // callbacks get onFailure.
        if (activity == null) {
            deliver(false, false);
        } else if (ContextCompat.checkSelfPermission(activity, CALENDAR[1]) == PackageManager.PERMISSION_GRANTED) {
            deliver(true, false);
        } else {
            // The added fragment launches the system request in its onCreate. commit is
            // asynchronous, so the outcome reaches the callbacks later through deliver.
            activity.getSupportFragmentManager().beginTransaction().add(new PermissionRequest(), "PermissionRequest").commit();
        }
    }

    private void deliver(boolean granted, boolean cancelled) {
        // Iterates over a copy, so a callback can add or remove callbacks while being told. The
        // list is not cleared afterwards, so the same callbacks also hear later outcomes until
        // reset.
        for (RequestCallback callback : new ArrayList<>(callbacks)) {
            // granted takes priority over cancelled; when neither is set, the outcome is a
            // failure.
            if (granted) {
                callback.onSuccess();
            } else if (cancelled) {
                callback.onCancel();
            } else {
                callback.onFailure();
            }
        }
    }

    private String text(int id) {
        FragmentActivity activity = host.get();
        return activity != null ? activity.getString(id) : "";
    }

    /** Asks once when it is added, then removes itself. */
    public static class PermissionRequest extends Fragment {
        /**
         * Registered as a field initializer, so it exists before the fragment is created, which
         * the Activity Result API requires.
         */
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Launches each time onCreate runs, so a recreated fragment asks again.
            launcher.launch(CALENDAR);
        }

        private void onResult(Map<String, Boolean> result) {
            CourseBookingManager manager = getInstance();
            // Removes itself before reporting, so each fragment handles only one answer.
            getParentFragmentManager().beginTransaction().remove(this).commit();
            // All granted, for example both calendar permissions true, counts as success. An empty
            // map, which the contract returns when the request is interrupted, counts as
            // cancelled. Any false, even for one of the two, keeps the notice, tells the callbacks
            // onFailure and shows the notice.
            if (!result.isEmpty() && !result.containsValue(false)) {
                manager.deliver(true, false);
            } else if (result.isEmpty()) {
                manager.deliver(false, true);
            } else {
                manager.alert = getString(R.string.calendar_permission_alert);
                manager.deliver(false, false);
                // Shown on the parent fragment manager under AppConfig.pageTag, right after the
                // callbacks have run.
                manager.showAlert(getParentFragmentManager(), AppConfig.pageTag);
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (activity instanceof FragmentActivity) {
            // Replaces the host each time. Plain Activities are ignored and leave the previous
            // host in place.
            host = new WeakReference<>((FragmentActivity) activity);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        // Creation also sets the host, so a request made before the first resume already has an
        // activity.
        onActivityResumed(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
