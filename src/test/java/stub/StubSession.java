package stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/** For tests: a seeded member's session token, as the stub's login hands out, and waiting for its answers. */
public class StubSession {
    public static String token(StudioStub stub, String memberId) {
        return stub.newToken(memberId);
    }

    /** Runs the main looper's clock on while the stub answers on its own thread. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
