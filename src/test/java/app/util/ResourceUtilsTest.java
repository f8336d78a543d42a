/*
 * Round-trips values through ResourceUtils by key and type name, and checks what clearPreferences
 * keeps. getValue hands back text for every type. A key never set gives null for "string", "false"
 * for "boolean" and "0" for "integer". Clearing with true drops the session but keeps the
 * remembered account and remember_pwd, while false drops those too.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsBackEachTypeAndGivesEachTypesValueForAKeyNeverSet() {
        ResourceUtils.setValue(context, "sessionId", "s1", "string");
        ResourceUtils.setValue(context, "remember_pwd", "true", "boolean");
        ResourceUtils.setValue(context, "THEME_themeId", "2", "integer");

        assertEquals("s1", ResourceUtils.getValue(context, "sessionId", "string"));
        // The boolean and integer reads come back as text, so they are parsed before comparing.
        assertEquals(true, Boolean.valueOf(ResourceUtils.getValue(context, "remember_pwd", "boolean")));
        assertEquals(2, (int) Integer.valueOf(ResourceUtils.getValue(context, "THEME_themeId", "integer")));
        assertNull(ResourceUtils.getValue(context, "user_email", "string"));
        assertEquals("false", ResourceUtils.getValue(context, "new_Message", "boolean"));
        assertEquals("0", ResourceUtils.getValue(context, "mCourseBookingNum", "integer"));
    }

    @Test
    public void clearingEndsTheSessionAndKeepsTheRememberedLoginOnlyWhenAsked() {
        ResourceUtils.setValue(context, "sessionId", "s1", "string");
        ResourceUtils.setValue(context, "member_account", "0912345678", "string");
        ResourceUtils.setValue(context, "remember_pwd", "true", "boolean");

        // Clearing runs twice on the same preferences: after the true pass the account is still
        // there, so it is the false pass that removes it.
        ResourceUtils.clearPreferences(context, true);
        assertNull(ResourceUtils.getValue(context, "sessionId", "string"));
        assertEquals("0912345678", ResourceUtils.getValue(context, "member_account", "string"));
        assertEquals("true", ResourceUtils.getValue(context, "remember_pwd", "boolean"));

        ResourceUtils.clearPreferences(context, false);
        assertNull(ResourceUtils.getValue(context, "member_account", "string"));
        assertEquals("false", ResourceUtils.getValue(context, "remember_pwd", "boolean"));
    }
}
