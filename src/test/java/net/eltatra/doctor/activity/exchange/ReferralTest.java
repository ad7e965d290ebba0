/*
 * Checks referrals end to end against the in-memory backend. refer creates a receiving doctor with
 * an exchange fee, links friends both ways and stores a patient case, then has doctor 10000001
 * pick patient, case, doctor, tomorrow's date and a time and confirm. Tests then sign in as either
 * doctor or the patient, open the referral list through referrals, which first waits for the named
 * friends to be stored, and read or open its first row. answer accepts or rejects on the receiving
 * side, and payScreen leads the patient to the payment screen of a priced referral.
 */
package net.eltatra.doctor.activity.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NimLocal;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Store.Account;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.settings.MeTab;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.testing.App;

/**
 * Referrals: a doctor refers his patient's case to a second doctor, who sees it waiting in his list,
 * confirms it, and the new status shows in both doctors' lists; the patient's payment for a priced one stays unpaid
 * unless the payment goes through, when the referral goes on to the second doctor.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own App rule
     * and backend store reference.
     */
    @Rule
    public App app = new App();

    /** Signs in, lets the contacts tab sync the friends, and opens the referral list from the me tab. */
    private Activity referrals(String phone, String... friends) {
        Activity home = app.signIn(phone, "123456");
        home.findViewById(R.id.home_tab_contact).performClick();
        // The condition holds only once every listed friend id is found by UserFriendDao; with no
        // ids given it holds at once.
        App.waitFor(() -> {
            for (String f : friends) {
                if (new UserFriendDao().getFriendById(f) == null) {
                    return false;
                }
            }
            return true;
        });
        // The referral list is reached from the settings tab's exchange entry, and the returned
        // activity is the screen that click started.
        home.findViewById(R.id.home_tab_setting).performClick();
        home.findViewById(R.id.frg_echange_num).performClick();
        return App.next(home);
    }

    /**
     * Builds row 0 through the adapter and reads its status text; callers expect at least one
     * referral, since an empty list gives no row 0.
     */
    private static String firstStatus(Activity list) {
        ListView rows = (ListView) list.findViewById(R.id.exchange_order_list);
        App.waitFor(() -> rows.getAdapter() != null);
        return ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.exchange_list_item_status)).getText().toString();
    }

    /**
     * Clicks the first row as built by the adapter and returns the screen that click started.
     */
    private static Activity openFirst(Activity list) {
        ListView rows = (ListView) list.findViewById(R.id.exchange_order_list);
        App.waitFor(() -> rows.getAdapter() != null);
        rows.getAdapter().getView(0, null, rows).performClick();
        return App.next(list);
    }

    /**
     * The condition needs more than position rows, so the item click always targets an existing
     * index.
     */
    private static Activity pick(Activity from, int list, int position) {
        ListView rows = (ListView) from.findViewById(list);
        App.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > position);
        rows.performItemClick(null, position, 0);
        return App.next(from);
    }

    /**
     * Uses hour 10, so the referral is set for tomorrow at 10:30.
     */
    private Account refer(String fee) {
        return refer(fee, 10);
    }

    /** Doctor 10000001 refers his patient's case to a new doctor 张医生 (with the given fee, tomorrow at hour:30); returns him. */
    private Account refer(String fee, int hour) {
        // Creates the receiving doctor's account; the arguments are passed to store.add as they
        // stand.
        Account zhang = app.backend.store.add("13800000003", "123456", 1);
        zhang.realname = "张医生";
        // The exchange_fee property sets what the patient owes: "0" makes the referral free, while
        // "50" leads to the 50.00 shown on the pay screen.
        app.backend.store.props(zhang.dpnumber).put("exchange_fee", fee);
        // Friend entries link the patient to doctor 10000001 and the two doctors both ways, so
        // each side's contact sync can store the other.
        NimLocal.listOf(NimLocal.friends, "10000001").add("10000002");
        NimLocal.listOf(NimLocal.friends, "10000001").add(zhang.dpnumber);
        NimLocal.listOf(NimLocal.friends, zhang.dpnumber).add("10000001");
        // A case created by the patient is put in the store so the case picker has a row once the
        // patient is chosen.
        JsonObject illcase = new JsonObject();
        illcase.addProperty("guid", "case-1");
        illcase.addProperty("createby", "10000002");
        illcase.addProperty("version", 1L);
        illcase.addProperty("category", "心血管");
        illcase.addProperty("remark", "胸闷两周");
        app.backend.store.illcases.put("case-1", illcase);

        // The launch button is used only after both the patient and the new doctor are stored
        // friends.
        Activity list = referrals("13800000001", "10000002", zhang.dpnumber);
        list.findViewById(R.id.about_btn_launch).performClick();
        Activity patients = App.next(list);
        Activity cases = pick(patients, R.id.listview, 0);
        Activity doctors = pick(cases, R.id.illcase_selection_list, 0);
        // After btn_friend, row 0 of the doctor list is taken as the new doctor, doctor 10000001's
        // only doctor friend.
        doctors.findViewById(R.id.btn_friend).performClick();
        Activity confirm = pick(doctors, R.id.select_doctor_list, 0);

        // Tomorrow keeps the chosen time in the future whatever the hour; Calendar.add rolls the
        // month and year over when needed.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        confirm.findViewById(R.id.exchange_patient_confirm_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date picker must close before the time button is clicked, so getLatestDialog then
        // returns the time picker.
        App.waitFor(() -> !date.isShowing());
        confirm.findViewById(R.id.exchange_patient_confirm_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> !time.isShowing());
        // Confirming submits the referral, and the confirm screen finishing is treated as saved.
        confirm.findViewById(R.id.exchange_doctor_info_confirm).performClick();
        App.waitFor(confirm::isFinishing);
        return zhang;
    }

    /** Once the receiving doctor's referral screen shows it waiting for him, taps 接受 or 拒绝 and waits until it is saved. */
    private static void answer(Activity referral, int button) {
        // The status must first read 待医生确认..., which shows the screen loaded the referral as
        // waiting for this doctor.
        TextView status = (TextView) referral.findViewById(R.id.exchange_patient_confirm_status);
        App.waitFor(() -> status.getText().toString().equals("待医生确认..."));
        referral.findViewById(button).performClick();
        // The newest dialog after the click is taken as the saving dialog; its closing marks the
        // answer as stored.
        Dialog saving = ShadowDialog.getLatestDialog();
        App.waitFor(() -> !saving.isShowing());
    }

    /**
     * Both doctors' lists show 待确认 before the answer and 等待预约 after the receiving doctor accepts.
     */
    @Test
    public void referredCaseIsConfirmedByTheSecondDoctorInBothLists() {
        Account zhang = refer("0");
        assertEquals("待确认", firstStatus(referrals("13800000001")));
        // The receiving doctor's list opens only after doctor 10000001 is among his stored
        // friends.
        Activity theirs = referrals(zhang.phone, "10000001");
        assertEquals("待确认", firstStatus(theirs));
        answer(openFirst(theirs), R.id.exchange_doctor_confirm_accept);

        assertEquals("等待预约", firstStatus(referrals(zhang.phone)));
        assertEquals("等待预约", firstStatus(referrals("13800000001")));
    }

    /**
     * A doctor with no friends opens the patient picker; it must be ExchangeSelectFriendNew, and
     * its loading dialog must close although there is nothing to load.
     */
    @Test
    public void aDoctorWithNoFriendsYetSeesTheEmptyPatientListWithoutTheLoadingDialog() {
        app.backend.store.add("13800000003", "123456", 1);
        Activity list = referrals("13800000003");
        list.findViewById(R.id.about_btn_launch).performClick();
        Activity patients = App.next(list);
        assertEquals(ExchangeSelectFriendNew.class, patients.getClass());
        Dialog loading = ShadowDialog.getLatestDialog();
        App.waitFor(() -> !loading.isShowing());
    }

    /**
     * Hour 0 sets the referral for 00:30 tomorrow, and the store must then hold exactly one
     * exchange.
     */
    @Test
    public void aReferralAtHalfPastMidnightIsSaved() {
        refer("0", 0);
        assertEquals(1, app.backend.store.exchanges.size());
    }

    /**
     * The notice to the receiving doctor must open ExchangeDoctorConfirmActivity2 showing the
     * referral as waiting for him.
     */
    @Test
    public void theReceivingDoctorOpensTheReferralToConfirmFromItsNotice() {
        Account zhang = refer("0");
        Activity confirm = app.notice(zhang.phone, "王医生向您转诊患者李患者");
        TextView status = (TextView) confirm.findViewById(R.id.exchange_patient_confirm_status);
        App.waitFor(() -> status.getText().toString().equals("待医生确认..."));
        assertEquals(ExchangeDoctorConfirmActivity2.class, confirm.getClass());
    }

    /**
     * After a reject, doctor 10000001's list row, the status screen and the last entry of its log
     * must all read 已拒绝.
     */
    @Test
    public void aRefusedReferralShowsRefusedWithItsLogToTheReferringDoctor() {
        Account zhang = refer("0");
        answer(openFirst(referrals(zhang.phone, "10000001")), R.id.exchange_doctor_confirm_reject);

        Activity mine = referrals("13800000001");
        assertEquals("已拒绝", firstStatus(mine));
        Activity status = openFirst(mine);
        ListView log = (ListView) status.findViewById(R.id.listview_info);
        App.waitFor(() -> log.getAdapter() != null);
        assertEquals("已拒绝", ((TextView) status.findViewById(R.id.exchange_patient_confirm_status)).getText().toString());
        // The last log row is taken as the newest entry, the rejection.
        View last = log.getAdapter().getView(log.getAdapter().getCount() - 1, null, log);
        assertEquals("已拒绝", ((TextView) last.findViewById(R.id.textview_over)).getText().toString());
    }

    /** The patient opens his referral, waiting for payment, from his list and taps 支付; returns the payment screen. */
    private Activity payScreen() {
        // The status screen finds the patient among the stored people, where his profile page puts him.
        Activity home = MeTab.home(app, "13800000002");
        MeTab.open(home, R.id.user_head);
        App.waitFor(() -> new UserFriendDao().getFriendById("10000002") != null);
        // The referral list is opened from the same home screen, after the profile sync has stored
        // the patient.
        Activity mine = MeTab.open(home, R.id.frg_echange_num);
        assertEquals("待支付", firstStatus(mine));
        Activity status = openFirst(mine);
        View payButton = status.findViewById(R.id.exchange_doctor_pay_btn);
        // The condition requires the pay button to be visible before it is clicked.
        App.waitFor(() -> payButton.getVisibility() == View.VISIBLE);
        payButton.performClick();
        return App.next(status);
    }

    /**
     * With a fee of 50 the pay screen shows 50.00; each of the two payment methods makes one
     * payment record, so two in all, while the referral stays 待支付 and the pay screen stays open.
     */
    @Test
    public void payingForAReferralStaysUnpaidWithTheStandIns() {
        refer("50");
        Activity pay = payScreen();
        assertEquals("50.00", ((TextView) pay.findViewById(R.id.pay_for_fee)).getText().toString());
        for (int method : new int[] {R.id.wechat_entry, R.id.ali_entry}) {
            pay.findViewById(method).performClick();
            pay.findViewById(R.id.goto_select_money_btn).performClick();
            // Each ordering dialog must close before the next method is tried, so getLatestDialog
            // refers to this round's dialog.
            Dialog ordering = ShadowDialog.getLatestDialog();
            App.waitFor(() -> !ordering.isShowing());
        }
        assertEquals(2, app.backend.store.payments.size());

        assertEquals("待支付", firstStatus(referrals("13800000002")));
        assertFalse(pay.isFinishing());
    }

    /**
     * Once paid, the referral reaches the receiving doctor, and his accept turns the patient's
     * first row to 等待预约.
     */
    @Test
    public void aPaidReferralGoesToTheReceivingDoctorWhoAcceptsIt() {
        Account zhang = refer("50");
        Activity pay = payScreen();
        App.payPaid(pay);

        answer(openFirst(referrals(zhang.phone, "10000001")), R.id.exchange_doctor_confirm_accept);
        assertEquals("等待预约", firstStatus(referrals("13800000002")));
    }
}
