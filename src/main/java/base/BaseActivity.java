package base;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ResourceUtils;

/**
 * The app's activity base. A member is logged in while a session id is stored.
 */
public class BaseActivity extends AppCompatActivity {
    public boolean isLoggedIn() {
        return ResourceUtils.getValue(this, "sessionId", "string") != null;
    }
}
