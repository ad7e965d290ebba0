package net.eltatra.doctor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;
import net.eltatra.doctor.R;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.testing.App;

/**
 * The start command (see the README): starts the replacement back end, then the app from the manifest's
 * launcher entry (the Application, then the launcher screen), prints the screen's text and writes a picture of
 * it to target/screen.png. With -Dphone= and -Dpassword= it signs in first and shows the screen that follows;
 * with -Dtab=N (0..4: home, cases, messages, contacts, me) it taps that tab of the home screen first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(0);
        ServerSetting.set(backend.url());
        Activity screen = App.launch();
        String phone = System.getProperty("phone");
        if (phone != null) {
            screen = App.signIn(screen, phone, System.getProperty("password", ""));
        }
        String tab = System.getProperty("tab");
        if (tab != null) {
            int[] tabs = {R.id.home_tab_home, R.id.home_tab_illcase, R.id.home_tab_msg, R.id.home_tab_contact, R.id.home_tab_setting};
            screen.findViewById(tabs[Integer.parseInt(tab)]).performClick();
            App.waitFor(() -> true);
        }
        System.out.println("== " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
        backend.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : "[" + text.getHint() + "]";
            if (shown != null && shown.length() > 0) {
                System.out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
