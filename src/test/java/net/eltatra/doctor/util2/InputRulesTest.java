/*
 * Checks input rules under Robolectric: which phone numbers and verification codes registration
 * accepts, how contact names map to an index letter and to pinyin, and that reading a nonexistent
 * picture file gives null.
 */
package net.eltatra.doctor.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.eltatra.doctor.entity.PhoneContactor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

    @Test
    public void registrationAcceptsOnlyMobileNumbersAndSixDigitCodes() {
        assertTrue(StringUtils.isPhoneNum("13812345678"));
        // Eleven digits alone are not enough: a number starting 12 is refused, and the next line
        // refuses ten digits.
        assertFalse(StringUtils.isPhoneNum("12812345678"));
        assertFalse(StringUtils.isPhoneNum("1381234567"));
        // A leading zero is accepted, so the code is checked as six digit characters; five digits,
        // or a letter among them, fail.
        assertTrue(StringUtils.isVerificationCode("023456"));
        assertFalse(StringUtils.isVerificationCode("12345"));
        assertFalse(StringUtils.isVerificationCode("12345a"));
    }

    @Test
    public void contactsAreFiledAndSearchedByPinyin() {
        PhoneContactor contact = new PhoneContactor();
        contact.setName("李四");
        // A Chinese name is filed under the upper-case initial of its pinyin; a name made of
        // digits falls under "#".
        assertEquals("L", contact.getLetters());
        contact = new PhoneContactor();
        contact.setName("123");
        assertEquals("#", contact.getLetters());
        // Chinese characters are spelled as lower-case pinyin without spaces, and Latin letters
        // are kept as they are.
        assertEquals("zhangsanabc", CharacterParser.getInstance().getSpell("张三abc"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureThatIsMissingIsReadAsNoPicture() {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg");
        assertNull(BitmapUtil2.getImageFromFileWithHighResolution(missing.getPath(), 1000f, 1000f));
    }
}
