package net.eltatra.doctor.activity.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NimLocal;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import net.eltatra.doctor.R;
import net.eltatra.doctor.testing.App;

/** Consultations (J39-J48): publish, the hall, details, answers, cancel, video and clinic hours, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {

    @Rule
    public final App app = new App();

    @Before
    public void data() {
        Store s = app.backend.store;
        s.add("13800000003", "123456", 1).realname = "赵医生";
        NimLocal.listOf(NimLocal.friends, "10000001").add("10000002");
        NimLocal.listOf(NimLocal.friends, "10000002").add("10000001");
        JsonObject c = new JsonObject();
        c.addProperty("guid", "case-1");
        c.addProperty("createby", "10000002");
        c.addProperty("category", "心内科");
        c.addProperty("remark", "胸闷两周");
        c.addProperty("version", 1L);
        c.addProperty("createat", 1L);
        s.illcases.put("case-1", c);
        s.props("10000001").put("clinic_fee", "0");
        s.props("10000003").put("clinic_fee", "0");
    }

    /** Opens the consultation hall as the contacts tab does. */
    private Activity hall(String phone) {
        Activity home = app.signIn(phone, "123456");
        home.findViewById(R.id.home_tab_contact).performClick();
        App.waitFor(() -> home.findViewById(R.id.meeting) != null);
        home.findViewById(R.id.meeting).performClick();
        return App.next(home);
    }

    /** Opens the screen the activity started for a result, lets the test act on it, and hands its result back. */
    private static Activity forResult(Activity from, java.util.function.Consumer<Activity> act) {
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity child = App.next(from);
        act.accept(child);
        App.waitFor(child::isFinishing);
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return child;
    }

    private static void tapRow(ListView list, int position) {
        App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** The hall's first consultation row (under the list's header). */
    private static android.view.View row(ListView rows) {
        App.waitFor(() -> ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() > 0);
        return rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
    }

    @Test
    public void aDoctorPublishesWithAFriendAndACaseItShowsInTheHallAndASecondDoctorConfirms() {
        Activity hall = hall("13800000001");
        hall.findViewById(R.id.image_and_text_bt).performClick();
        Activity publish = App.next(hall);

        publish.findViewById(R.id.clinic_layout_illcase_A).performClick();
        forResult(publish, friends -> {
            ListView list = friends.findViewById(R.id.listview);
            App.waitFor(() -> list.getAdapter() != null);
            list.performItemClick(null, 0, 0);
            forResult(friends, cases -> tapRow(cases.findViewById(R.id.illcase_selection_list), 0));
        });
        assertEquals("症状: 胸闷两周", ((TextView) publish.findViewById(R.id.symptom)).getText().toString());

        publish.findViewById(R.id.clinic_layout_time_A).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        publish.findViewById(R.id.clinic_layout_invitedoctor_A).performClick();
        forResult(publish, doctors -> {
            tapRow(doctors.findViewById(R.id.recomend_doctor_list), 0);
            doctors.findViewById(R.id.illcase_add_save).performClick();
        });
        TextView price = publish.findViewById(R.id.clinic_price_new);
        App.waitFor(() -> price.getText().toString().startsWith("累计会诊价格"));
        publish.findViewById(R.id.clinic_public_new).performClick();
        App.waitFor(publish::isFinishing);
        assertEquals("图文会诊发布成功！", ShadowToast.getTextOfLatestToast());
        Store.Clinic clinic = app.backend.store.clinics.get(0);
        assertEquals("10000003", clinic.doctors);
        System.out.println("PRICE " + clinic.price + " state " + clinic.state + " room " + clinic.clinicRoom + " " + price.getText());

        hall.findViewById(R.id.my).performClick();
        ListView rows = hall.findViewById(R.id.listview);
        android.view.View row = row(rows);
        assertEquals("胸闷两周", ((TextView) row.findViewById(R.id.disease)).getText().toString());

        Activity hall2 = hall("13800000003");
        hall2.findViewById(R.id.my).performClick();
        row(hall2.findViewById(R.id.listview)).performClick();
        Activity details = App.next(hall2);
        App.waitFor(() -> details.findViewById(R.id.doctor_consultation_button_clinic).getVisibility() == android.view.View.VISIBLE);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        details.findViewById(R.id.doctor_consultation_button_clinic).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String[] last = {null};
        try { App.waitFor(() -> { String t = ShadowToast.getTextOfLatestToast(); if (t != null && !t.equals(last[0])) { last[0] = t; System.out.println("SEEN " + t + " n=" + ShadowToast.shownToastCount()); } return ShadowToast.showedToast("参与成功"); }); } finally {
            for (android.widget.Toast t : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) { try { java.lang.reflect.Field f = ShadowToast.class.getDeclaredField("text"); f.setAccessible(true); System.out.println("ALL " + f.get(org.robolectric.shadow.api.Shadow.extract(t))); } catch (Exception e) { throw new RuntimeException(e); } }
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " n=" + ShadowToast.shownToastCount() + " ok=" + ShadowToast.showedToast("success"));
            System.out.println("STATE " + clinic.doctorsInfo.get(0).checkstate + " finishing " + details.isFinishing()); }
        assertEquals("1001", clinic.doctorsInfo.get(0).checkstate);
        assertTrue(NimLocal.members(clinic.clinicRoom).contains("10000003"));
    }
}
