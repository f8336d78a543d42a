/*
 * Checks that FormValidator's byte limits count UTF-8 bytes. For OVER_20Bytes, 20 ASCII letters
 * pass and 21 fail, while six Chinese characters (18 bytes) pass and seven (21 bytes) fail. For
 * OVER_30Bytes, ten characters (30 bytes) pass and one more letter (31) fails. A null value passes
 * OVER_256Bytes, so validate returns true when a value is within its limit.
 */
package member;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {
    private final FormValidator validator = new FormValidator();

    @Test
    public void byteLimitsCountUtf8BytesSoEachChineseCharacterTakesThree() {
        assertTrue(validator.validate("abcdefghijklmnopqrst", FormValidator.ValidationType.OVER_20Bytes));
        assertFalse(validator.validate("abcdefghijklmnopqrstu", FormValidator.ValidationType.OVER_20Bytes));
        assertTrue(validator.validate("一二三四五六", FormValidator.ValidationType.OVER_20Bytes));
        assertFalse(validator.validate("一二三四五六七", FormValidator.ValidationType.OVER_20Bytes));
        assertTrue(validator.validate("一二三四五六七八九十", FormValidator.ValidationType.OVER_30Bytes));
        assertFalse(validator.validate("一二三四五六七八九十a", FormValidator.ValidationType.OVER_30Bytes));
        assertTrue(validator.validate(null, FormValidator.ValidationType.OVER_256Bytes));
    }
}
