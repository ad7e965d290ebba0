/*
 * Runs consultations end to end through the screens against the App rule's backend: a doctor
 * publishes one from the hall and invited doctors confirm it; patients cancel, pay, or pay a fee
 * difference; doctors join a video session and save consultation hours. Each test seeds
 * backend.Store directly, through the @Before data and clinic() for ready-made consultations. It
 * then drives taps through the helpers hall, row, details, forResult and filledIn, and asserts on
 * both the screens and the stored records. Lists, prices and results arrive asynchronously, so
 * every check waits through App.waitFor.
 */
package net.eltatra.doctor.activity.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NimLocal;
import com.netease.nrtc.sdk.NRtc;
import com.netease.nrtc.sdk.NRtcCallback;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Store;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.picker.AllUserPickerActivity;
import net.eltatra.doctor.activity.settings.MeTab;
import net.eltatra.doctor.testing.App;
import net.eltatra.doctor.util2.HttpUtil;

/** Consultations: publish, the hall, an invited doctor's answer, cancel and consultation hours, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {

    /**
     * One day in milliseconds, used to put a consultation's start a day ahead.
     */
    private static final long DAY = 86400000L;

    @Rule
    public final App app = new App();

    @Before
    public void data() {
        // Adds a third account, which the seeded consultations and fees below refer to as
        // 10000003.
        Store s = app.backend.store;
        s.add("13800000003", "123456", 1).realname = "赵医生";
        // Friendship is recorded in both directions in the messaging stub, so 10000001 sees
        // 10000002 in his friend picker; 10000003 gets no friends, which the empty-list test
        // relies on.
        NimLocal.listOf(NimLocal.friends, "10000001").add("10000002");
        NimLocal.listOf(NimLocal.friends, "10000002").add("10000001");
        // One case, case-1, owned by 10000002; its remark is what the publish screen shows as the
        // symptom and the hall row shows as the disease.
        JsonObject c = new JsonObject();
        c.addProperty("guid", "case-1");
        c.addProperty("createby", "10000002");
        c.addProperty("category", "心内科");
        c.addProperty("remark", "胸闷两周");
        c.addProperty("version", 1L);
        c.addProperty("createat", 1L);
        s.illcases.put("case-1", c);
        // Fees default to zero, so consultations are free unless a test raises 10000003's fee.
        s.props("10000001").put("clinic_fee", "0");
        s.props("10000003").put("clinic_fee", "0");
    }

    /** Opens the consultation hall as the contacts tab does, once its first list has come in. */
    private Activity hall(String phone) {
        Activity home = app.signIn(phone, "123456");
        home.findViewById(R.id.home_tab_contact).performClick();
        // The meeting view exists only once the contacts tab has inflated, so it is waited for
        // before the tap.
        App.waitFor(() -> home.findViewById(R.id.meeting) != null);
        home.findViewById(R.id.meeting).performClick();
        Activity hall = App.next(home);
        // On Android THREAD_POOL_EXECUTOR is a ThreadPoolExecutor; an active count of zero means
        // the hall's first AsyncTask load has ended before the caller reads the list.
        App.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        return hall;
    }

    /** Opens the screen the activity started for a result, lets the test act on it, and hands its result back. */
    private static void forResult(Activity from, Consumer<Activity> act) {
        // The request is peeked before App.next takes the started activity, because receiveResult
        // needs that same intent to route the result back.
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity child = App.next(from);
        act.accept(child);
        // The child is expected to finish itself after act; its result code and data are read only
        // then.
        App.waitFor(child::isFinishing);
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void tapRow(ListView list, int position) {
        // Rows are built fresh from the adapter and clicked directly, so the wait only needs the
        // adapter to hold a row at that position.
        App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** The hall's first consultation row (under the list's header). */
    private static View row(Activity hall) {
        ListView rows = hall.findViewById(R.id.listview);
        // The hall list carries a header, so the wait counts the wrapped adapter's rows, and the
        // first data row sits at position getHeaderViewsCount().
        App.waitFor(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() > 0);
        return rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
    }

    /** Taps the row and, once the details screen it opens has loaded, the view there. */
    private static Activity details(View row, int button) {
        row.performClick();
        Activity details = App.next((Activity) row.getContext());
        // The button becomes visible only once the details screen has loaded, so an earlier tap
        // would hit a hidden view.
        App.waitFor(() -> details.findViewById(button).getVisibility() == View.VISIBLE);
        details.findViewById(button).performClick();
        return details;
    }

    private static Activity publishScreen(Activity hall) {
        hall.findViewById(R.id.image_and_text_bt).performClick();
        return App.next(hall);
    }

    /** Picks the first friend's first case, the offered time and the first recommended colleague. */
    private static Activity filledIn(Activity publish) {
        // The case is picked through two nested results: the friend picker opens that friend's
        // case list, the chosen case comes back to the picker, and the picker hands it on to the
        // publish screen.
        publish.findViewById(R.id.clinic_layout_illcase_A).performClick();
        forResult(publish, friends -> {
            ListView list = friends.findViewById(R.id.listview);
            App.waitFor(() -> list.getAdapter() != null);
            list.performItemClick(null, 0, 0);
            // This inner forResult completes before the outer one waits for the friend picker to
            // finish.
            forResult(friends, cases -> tapRow(cases.findViewById(R.id.illcase_selection_list), 0));
        });
        // The time row opens a dialog whose positive button accepts the offered time as it stands.
        publish.findViewById(R.id.clinic_layout_time_A).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        publish.findViewById(R.id.clinic_layout_invitedoctor_A).performClick();
        forResult(publish, doctors -> {
            // The colleague list needs both the row tap and the save button before it returns a
            // result.
            tapRow(doctors.findViewById(R.id.recomend_doctor_list), 0);
            doctors.findViewById(R.id.illcase_add_save).performClick();
        });
        return publish;
    }

    @Test
    public void aDoctorPublishesWithAFriendAndACaseItShowsInTheHallAndASecondDoctorConfirms() {
        Activity publish = filledIn(publishScreen(hall("13800000001")));
        // The symptom line is the seeded case's remark with a prefix.
        assertEquals("症状: 胸闷两周", ((TextView) publish.findViewById(R.id.symptom)).getText().toString());
        TextView price = publish.findViewById(R.id.clinic_price_new);
        // The price line fills in after the screen has its data, so publishing waits for it.
        App.waitFor(() -> price.getText().toString().startsWith("累计会诊价格"));
        publish.findViewById(R.id.clinic_public_new).performClick();
        App.waitFor(publish::isFinishing);
        assertEquals("图文会诊发布成功！", ShadowToast.getTextOfLatestToast());
        // Publishing stores one consultation: patient 10000002, case-1 and the single invited
        // doctor 10000003, checked as one joined string.
        Store.Clinic clinic = app.backend.store.clinics.get(0);
        assertEquals("10000002 case-1 10000003", clinic.patient + " " + clinic.illcase + " " + clinic.doctors);

        // The invited doctor finds the server's notice in his messages tab; it opens this consultation's details.
        Activity noticed = app.notice("13800000003", "王医生邀请您参加会诊");
        App.waitFor(() -> noticed.findViewById(R.id.doctor_consultation_button_clinic).getVisibility() == View.VISIBLE);
        assertEquals("图文会诊详情", ((TextView) noticed.findViewById(R.id.titleText)).getText().toString());
        // The notice carries the consultation id, as a string, in the payId extra.
        assertEquals(String.valueOf(clinic.id), noticed.getIntent().getStringExtra("payId"));

        View row = row(hall("13800000003"));
        assertEquals("胸闷两周", ((TextView) row.findViewById(R.id.disease)).getText().toString());
        // Confirming in the details opens a dialog, and its positive button sends the answer and
        // closes the details.
        Activity details = details(row, R.id.doctor_consultation_button_clinic);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(details::isFinishing);
        assertTrue(ShadowToast.showedToast("参与成功"));
        // The stored doctor entry now has check state 1001, and the doctor has been added to the
        // consultation's messaging room.
        assertEquals("1001", clinic.doctorsInfo.get(0).checkstate);
        assertTrue(NimLocal.members(clinic.clinicRoom).contains("10000003"));
    }

    /** An invited doctor's fee of 19.80 yuan is summed on the publish screen and stored as 1980 fen. */
    @Test
    public void aDoctorInvitesAColleagueWhoseFeeHasFenAndTheConsultationIsStoredAtThatFee() {
        // A fee of 19.8 yuan is shown unchanged on the publish screen and stored as 19.8 × 100 =
        // 1980 fen.
        app.backend.store.props("10000003").put("clinic_fee", "19.8");
        Activity publish = filledIn(publishScreen(hall("13800000001")));
        App.waitFor(() -> text(publish, R.id.clinic_price_new).equals("累计会诊价格：19.8元"));
        publish.findViewById(R.id.clinic_public_new).performClick();
        App.waitFor(publish::isFinishing);
        assertEquals(1980, app.backend.store.clinics.get(0).price);
    }

    /**
     * A consultation on patient 10000002's case with doctor 赵医生 (10000003) in the given check state, created by
     * doctor 10000001 (by the patient for a reward, createType 1); one with a price (fen) waits for payment.
     */
    private Store.Clinic clinic(String createType, String clinicType, long price, long startTime, String checkstate) {
        Store.Clinic c = new Store.Clinic();
        // Ids follow insertion order: the first seeded consultation gets 1, the next 2.
        c.id = app.backend.store.clinics.size() + 1;
        // createType 1 makes the patient 10000002 the creator; any other value makes doctor
        // 10000001 the creator.
        c.createBy = createType.equals("1") ? "10000002" : "10000001";
        c.patient = "10000002";
        c.illcase = "case-1";
        c.doctors = "10000003";
        c.doctorsInfo.add(new Store.ClinicDoctor());
        c.doctorsInfo.get(0).dpnumber = "10000003";
        c.doctorsInfo.get(0).checkstate = checkstate;
        c.createType = createType;
        c.clinicType = clinicType;
        c.startTime = startTime;
        c.price = price;
        // A priced consultation starts in state 2 and a free one in state 0; for example, 20000
        // fen gives state 2.
        c.state = price > 0 ? 2 : 0;
        app.backend.store.clinics.add(c);
        return c;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Only the patient of a consultation that waits for payment is offered the cancel button. */
    @Test
    public void thePatientCancelsAConsultationThatWaitsForPayment() {
        // The consultation costs 20000 fen, starts tomorrow and was created by doctor 10000001, so
        // its state is 2; 13800000002 signs in as the patient allowed to cancel.
        Store.Clinic c = clinic("0", "0", 20000, System.currentTimeMillis() + DAY, "1000");

        Activity hall = hall("13800000002");
        hall.findViewById(R.id.my).performClick();
        details(row(hall), R.id.group_consultation_button_cancel);
        App.waitFor(() -> ShadowToast.showedToast("成功取消会诊"));
        // Cancelling moves the stored state from 2 to -30.
        assertEquals(-30, c.state);
    }

    /** The patient opens his reward consultation from the hall and, there, its applicant's hours screen. */
    private Activity applicantsHours() {
        Activity hall = hall("13800000002");
        hall.findViewById(R.id.my).performClick();
        row(hall).performClick();
        Activity details = App.next(hall);
        LinearLayout applicants = details.findViewById(R.id.scroll_lineatlayout_wait);
        // The details screen lists one applicant per entry in doctorsInfo, and clinic() adds
        // exactly one.
        App.waitFor(() -> applicants.getChildCount() == 1);
        applicants.getChildAt(0).performClick();
        return App.next(details);
    }

    @Test
    public void thePatientOpensAnApplicantsHoursWhoseMenuSendsHisCard() {
        // The Monday hours value 4 for 10000003 sets Monday morning only, as the half-day checks
        // below show; Map.of is immutable, so the map is copied into a HashMap.
        app.backend.store.clinicHours.put("10000003:1000", new HashMap<>(Map.of("monday", "4")));
        clinic("1", "0", 0, System.currentTimeMillis() + DAY, "1000");
        Activity hours = applicantsHours();
        assertEquals("赵医生", text(hours, R.id.friend_name));
        ImageView mondayMorning = hours.findViewById(R.id.mon_am);
        // a set half-day shows the hours picture; the others keep the layout's empty dot
        App.waitFor(() -> shadowOf(mondayMorning.getDrawable()).getCreatedFromResId() != R.drawable.clinic_noselect_dot);
        assertEquals(R.drawable.clinic_noselect_dot, shadowOf(((ImageView) hours.findViewById(R.id.mon_pm)).getDrawable()).getCreatedFromResId());

        hours.findViewById(R.id.frm_btn_share).performClick();
        // The share button opens a popup menu; its first item sends the doctor's card and starts
        // the user picker.
        ListView menu = shadowOf(hours.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.righttopmenulist);
        assertEquals("发送该名片", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.item_righttopmenu_text)).getText().toString());
        menu.performItemClick(null, 0, 0);
        assertEquals(AllUserPickerActivity.class.getName(), shadowOf(hours).getNextStartedActivity().getComponent().getClassName());
    }

    /** An applicant whose fee (150 yuan) is above the paid reward (100) is accepted once the difference is paid. */
    @Test
    public void thePatientPaysTheDifferenceForADearerApplicantAndThenAcceptsHim() {
        app.backend.store.props("10000003").put("clinic_fee", "150");
        // A reward consultation (createType 1) is paid at 10000 fen, that is 100 yuan, with the
        // applicant in check state 2000; the paid Payment record below stands for that reward.
        Store.Clinic c = clinic("1", "1", 10000, System.currentTimeMillis() + DAY, "2000");
        Store.Payment reward = new Store.Payment();
        reward.type = "clinic";
        reward.numId = String.valueOf(c.id);
        reward.payer = reward.payee = "10000002";
        reward.amount = 10000;
        reward.paid = true;
        app.backend.store.payments.add(reward);

        Activity hours = applicantsHours();
        hours.findViewById(R.id.btn_conversation).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity pay = App.next(hours);
        // The accept dialog leads to paying the difference: the 150 yuan fee minus the 100 yuan
        // reward gives 50.00.
        assertEquals("50.00", text(pay, R.id.pay_for_fee));
        pay.findViewById(R.id.wechat_entry).performClick();
        // A static switch on the payment SDK factory makes the payment succeed; it is reset in
        // finally so later tests do not inherit it.
        WXAPIFactory.paid = true;
        try {
            pay.findViewById(R.id.goto_select_money_btn).performClick();
            App.waitFor(pay::isFinishing);
        } finally {
            WXAPIFactory.paid = false;
        }
        // Both the reward and the new difference payment must be marked paid before accepting
        // again.
        App.waitFor(() -> app.backend.store.payments.stream().allMatch(p -> p.paid));

        Activity again = applicantsHours();
        again.findViewById(R.id.btn_conversation).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the difference paid, accepting moves the applicant from check state 2000 to 2001.
        App.waitFor(() -> "2001".equals(c.doctorsInfo.get(0).checkstate));
    }

    @Test
    public void aDoctorJoinsAVideoConsultationInProgressAndLeavesIt() {
        // A video consultation (clinicType 1) began a minute ago with doctor 10000003 already at
        // 1001, so it is running when he opens it.
        Store.Clinic c = clinic("0", "1", 0, System.currentTimeMillis() - 60000L, "1001");
        Activity hall = hall("13800000003");
        hall.findViewById(R.id.my).performClick();
        Activity details = details(row(hall), R.id.group_consultation_button_clinic);
        // The details screen opens an intermediate screen, which in turn opens the video screen,
        // hence two hops.
        Activity video = App.next(App.next(details));
        assertEquals(String.valueOf(c.id), video.getIntent().getStringExtra("channel"));
        ViewGroup mine = video.findViewById(R.id.preview_holder_0);
        // The doctor's own preview takes holder 0 and the timer reads hh:mm:ss; the next wait
        // proves that the timer ticks.
        App.waitFor(() -> mine.getChildCount() == 1 && text(video, R.id.time).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, mine.getVisibility());
        String shown = text(video, R.id.time);
        App.waitFor(() -> !text(video, R.id.time).equals(shown));
        video.findViewById(R.id.exit).performClick();
        App.waitFor(video::isFinishing);
    }

    /** The microphone button mutes the doctor's own microphone even while another participant fills the large view. */
    @Test
    public void theMicrophoneButtonMutesTheOwnMicrophoneAfterASwapIntoTheLargeView() {
        clinic("0", "1", 0, System.currentTimeMillis() - 60000L, "1001");
        Activity hall = hall("13800000003");
        hall.findViewById(R.id.my).performClick();
        Activity video = App.next(App.next(details(row(hall), R.id.group_consultation_button_clinic)));
        ((NRtcCallback) video).onUserJoined(10000002L);
        // After the onUserJoined callback for 10000002, tapping his small view swaps the two
        // views, so name1 then shows 我, the doctor himself.
        video.findViewById(R.id.preview_holder_1).performClick();
        App.waitFor(() -> text(video, R.id.name1).equals("我"));
        video.findViewById(R.id.voice).performClick();
        // The engine is read from the activity's nrtc field so that mute state can be checked per
        // user id.
        NRtc nrtc = ReflectionHelpers.getField(video, "nrtc");
        // Waiting until either user is muted keeps the two assertions from racing the click; only
        // 10000003, the doctor's own id, may end up muted.
        App.waitFor(() -> nrtc.audioStreamMuted(10000003L) || nrtc.audioStreamMuted(10000002L));
        assertTrue(nrtc.audioStreamMuted(10000003L));
        assertFalse(nrtc.audioStreamMuted(10000002L));
    }

    @Test
    public void aConsultationPaidWithTheProviderOpensForItsDoctorAndCountsAsIncome() {
        clinic("0", "0", 20000, System.currentTimeMillis() + DAY, "1001");
        Activity hall = hall("13800000002");
        hall.findViewById(R.id.my).performClick();
        row(hall).performClick();
        Activity details = App.next(hall);
        // The consultation is priced at 20000 fen, so the patient's details offer payment, and
        // App.payPaid completes it.
        App.waitFor(() -> text(details, R.id.group_consultation_button).equals("支付费用"));
        details.findViewById(R.id.group_consultation_button).performClick();
        Activity pay = App.next(details);
        App.payPaid(pay);

        View theirRow = row(hall("13800000003"));
        theirRow.performClick();
        Activity theirs = App.next((Activity) theirRow.getContext());
        // After payment the doctor's details show the upcoming state, since the start is a day
        // ahead.
        App.waitFor(() -> text(theirs, R.id.change_state).equals("即将开启"));
        Activity account = MeTab.open(MeTab.home(app, "13800000001"), R.id.frg_mine_self);
        // The 20000 fen is credited to the creating doctor 10000001 and shown as 200.00 yuan.
        App.waitFor(() -> text(account, R.id.money_all).equals("200.00"));
    }

    @Test
    public void aDoctorsConsultationHoursAreSavedAndReadBack() {
        Activity home = MeTab.home(app, "13800000001");
        // Each slot is saved in its own visit, so the second save keeps the morning only if the
        // screen read the first one back.
        for (int slot : new int[] {R.id.mon_am, R.id.mon_night}) {
            Activity hours = MeTab.open(home, R.id.frg_clinic_setting);
            // The screen shows a loading dialog while it reads the hours, and again after
            // switching to consultation hours; each tap waits for that dialog to close.
            App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            hours.findViewById(R.id.clinic_setting_selector_consult).performClick();
            App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            hours.findViewById(slot).performClick();
            hours.findViewById(R.id.clinic_setting_save).performClick();
            App.waitFor(hours::isFinishing);
            assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        }
        // Morning alone was stored as 4 in the applicant test, and morning plus night read back as
        // 5, consistent with night counting 1 in a per-day sum.
        assertEquals("5", app.backend.store.clinicHours.get("10000001:1000").get("monday"));
    }

    @Test
    public void theHelpPageTellsADoctorHowToTakePart() {
        Activity hall = hall("13800000001");
        hall.findViewById(R.id.question_mark_icon).performClick();
        // The URL the help WebView loaded is fetched directly and must contain the heading for
        // doctors taking part.
        String url = shadowOf((WebView) App.next(hall).findViewById(R.id.webpage_webview)).getLastLoadedUrl();
        assertTrue(HttpUtil.doGet(url).contains("<h2>医生参加会诊</h2>"));
    }

    @Test
    public void aDoctorWithNoFriendsYetSeesTheEmptyPatientListWithoutTheLoadingDialog() {
        // No friends are seeded for 10000003, so the friend picker loads an empty list.
        Activity publish = publishScreen(hall("13800000003"));
        publish.findViewById(R.id.clinic_layout_illcase_A).performClick();
        Activity friends = App.next(publish);
        assertEquals(ClinicSelectFriendNew.class, friends.getClass());
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog must close even when the list is empty.
        App.waitFor(() -> !loading.isShowing());
    }

    @Test
    public void publishingWithNoCasePickedIsRefused() {
        Activity hall = hall("13800000001");
        Activity publish = publishScreen(hall);
        // Inviting before a case is chosen only shows a toast; publishing with no case also shows
        // a toast, starts nothing, keeps the screen open and stores no consultation.
        publish.findViewById(R.id.clinic_layout_invitedoctor_A).performClick();
        assertEquals("请先选择病例", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.clinic_public_new).performClick();
        assertEquals("请选择会诊的病例", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(publish).getNextStartedActivity());
        assertFalse(publish.isFinishing());
        assertTrue(app.backend.store.clinics.isEmpty());
    }
}
