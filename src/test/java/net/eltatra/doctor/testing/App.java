package net.eltatra.doctor.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.netease.nimlib.sdk.NimLocal;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.Backend;
import net.eltatra.doctor.R;
import net.eltatra.doctor.config.ServerSetting;

/**
 * The app against the replacement back end, for tests: as a rule it starts the back end (seed accounts:
 * doctor 13800000001, patient 13800000002, password 123456) on a free port and points the server setting at it;
 * signIn goes through the launcher's sign-in screen to the home screen. When a test ends, it waits until the app's
 * background tasks have finished and the main looper has run what they posted, so that none finishes in the next test.
 */
public class App extends ExternalResource {

    /** The app's AsyncTasks that have been started and not yet run to their end. */
    private static final AtomicInteger unfinished = new AtomicInteger();

    /**
     * Runs every AsyncTask one after another, as AsyncTask.execute does (one order that a pool may also take),
     * counting those not yet done; a task posts its result to the main looper before its count drops.
     */
    private static final Executor TASKS = task -> {
        unfinished.incrementAndGet();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                task.run();
            } finally {
                unfinished.decrementAndGet();
            }
        });
    };

    public Backend backend;

    @Override
    protected void before() throws Throwable {
        NimLocal.clear();
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        backend = Backend.start(0);
        ServerSetting.set(backend.url());
    }

    @Override
    protected void after() {
        waitFor(() -> unfinished.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        backend.stop();
        ServerSetting.set(null);
    }

    /** Opens the screen of the manifest's launcher entry. */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the launcher screen and signs in; returns the screen that sign-in opens (the home screen). */
    public Activity signIn(String phone, String password) {
        return signIn(launch(), phone, password);
    }

    /** Types the phone and password into the sign-in screen, taps 登录 and returns the screen it opens. */
    public static Activity signIn(Activity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.login_ed_name)).setText(phone);
        ((TextView) login.findViewById(R.id.login_ed_password)).setText(password);
        login.findViewById(R.id.btn_login_in).performClick();
        return next(login);
    }

    /** Signs in, finds the notice with this text atop the messages tab, taps it and returns the screen it opens. */
    public Activity notice(String phone, String text) {
        Activity home = signIn(phone, "123456");
        ListView list = (ListView) home.findViewById(R.id.recent_contacts_list);
        waitFor(() -> list.getCount() > 0);
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.recent_item_content);
        assertEquals(text, row.getText().toString());
        list.performItemClick(row, 0, 0);
        return next(home);
    }

    /** Taps the payment screen's 支付 with the Alipay stand-in set paid (as only a test may) and waits for the screen to close. */
    public static void payPaid(Activity pay) {
        AliPay.paid = true;
        try {
            pay.findViewById(R.id.goto_select_money_btn).performClick();
            waitFor(pay::isFinishing);
        } finally {
            AliPay.paid = false;
        }
    }

    /** Builds, starts and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits for the activity to start another of the app's screens (its tasks run meanwhile; system requests
     * such as a permission request are passed over), then opens that screen.
     */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null);
        return open(started[0]);
    }

    /** Lets background tasks and the main looper run until the condition holds (at most 10 seconds). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
