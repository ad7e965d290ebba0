/*
 * Signs in through the real screens under Robolectric against the backend held by the App rule,
 * then checks three ways out of a session. A good sign-in lands on a five-page home screen, and
 * logout from the about screen returns to login. A server kick also returns to login, with a
 * notice, and signing in again works. A wrong password, an unknown phone or an empty field is
 * refused with a toast. Screens are followed with App.next and asynchronous results with
 * App.waitFor.
 */
package net.eltatra.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.eltatra.doctor.R;
import net.eltatra.doctor.testing.App;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final App app = new App();

    @Test
    public void signInOpensTheFiveTabsAndLogoutReturnsToSignIn() {
        Activity home = app.signIn("13800000001", "123456");
        assertTrue(home instanceof HomeActivity);
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_viewpager);
        // The home pager holds five pages, one per tab; the contact tab selects index 3, the
        // fourth page.
        assertEquals(5, pager.getAdapter().getCount());
        home.findViewById(R.id.home_tab_contact).performClick();
        assertEquals(3, pager.getCurrentItem());

        home.findViewById(R.id.home_tab_setting).performClick();
        home.findViewById(R.id.fra_about_app).performClick();
        Activity about = App.next(home);
        // Quitting asks for confirmation first, and it is the positive button of that dialog that
        // starts the login screen.
        about.findViewById(R.id.quit_account).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(App.next(about) instanceof LoginActivity);
        // Logout must also finish the home screen, not only start login on top of it.
        assertTrue(home.isFinishing());
    }

    @Test
    public void anAccountKickedOutByTheServerReturnsToSignInWithTheNoticeAndSignsInAgain() throws Exception {
        Activity home = app.signIn("13800000001", "123456");
        // The backend's kick endpoint answers the text true; the kicked account has to be the
        // signed-in one, since the app reacts by moving home to the login screen.
        try (InputStream kick = new URL(app.backend.url() + "/nim/kick?accid=10000001&clientType=16").openStream()) {
            assertEquals("true", new String(kick.readAllBytes(), StandardCharsets.UTF_8));
        }
        Activity login = App.next(home);
        assertTrue(login instanceof LoginActivity);
        assertTrue(home.isFinishing());
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下线通知", shadowOf(notice).getTitle().toString());
        assertEquals("你的帐号在网页端登录，你被迫下线", shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This overload signs in from the login screen already shown instead of launching a new
        // one.
        assertTrue(App.signIn(login, "13800000001", "123456") instanceof HomeActivity);
    }

    @Test
    public void wrongPasswordUnknownPhoneAndEmptyFieldsAreRefused() {
        Activity login = App.launch();
        assertEquals("密码错误", refusal(login, "13800000001", "654321"));
        assertEquals("账号未找到", refusal(login, "13900000009", "123456"));
        assertEquals("用户名不能为空", refusal(login, "", "123456"));
        assertEquals("密码不能为空", refusal(login, "13800000001", ""));
    }

    private static String refusal(Activity login, String phone, String password) {
        // All four attempts reuse one screen, so clearing toasts first makes the wait below see
        // this attempt's refusal and not the previous one's.
        ShadowToast.reset();
        ((TextView) login.findViewById(R.id.login_ed_name)).setText(phone);
        ((TextView) login.findViewById(R.id.login_ed_password)).setText(password);
        login.findViewById(R.id.btn_login_in).performClick();
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
