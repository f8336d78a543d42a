package logo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bookfastpos.rhythmeast.R;

import app.home.HomeFragment;
import app.login.LoginProcess;
import base.BaseFragment;

/**
 * The first page. It loads the theme that the tab bar and the Home tab are drawn in; MainActivity
 * builds its tabs when a back press finds this page on top, so the page ends that way once the
 * theme has come and the page has shown for a moment.
 */
public class LogoFragment extends BaseFragment {
    private static final long SHOW_MILLIS = 1500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ended;
    // Ends only a page in sight: a theme that comes while the app is left waits for onResume,
    // which asks for it again.
    private final Runnable end = () -> {
        if (isResumed() && !ended) {
            ended = true;
            requireActivity().onBackPressed();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoginProcess.restoreSession(requireContext());
        return inflater.inflate(R.layout.fragment_logo, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeFragment.loadThemeInfo(requireContext().getApplicationContext(), () -> handler.postDelayed(end, SHOW_MILLIS));
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(end);
    }
}
