/*
 * Drives the doctor app under Robolectric to check extra appointment slots, fee settings and
 * income figures against the backend store reached through the App rule. The offer helper links
 * doctor 10000001 and patient 10000002 as friends, signs the doctor in and walks from the contact
 * tab to that patient. It then saves a slot with a remark and the price typed into the dialog, and
 * returns the doctor's home screen. Most slot tests start from offer and read the slot back
 * through the patient's notice, the DAOs or the store. The income test instead seeds paid Payment
 * records before opening the account screen.
 */
package net.eltatra.doctor.activity.exchange;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.netease.nimlib.sdk.NimLocal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Store.Payment;
import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.AddNumber;
import net.eltatra.doctor.dao.impl.AddNumDaoImpl;
import net.eltatra.doctor.dao2.AddNumberDaoImpl;
import net.eltatra.doctor.activity.settings.MeTab;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.testing.App;

/** Extra appointment slots, fees and income of doctor 10000001. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own App rule;
     * the tests reach the backend's stored slots and payments through app.backend.store.
     */
    @Rule
    public App app = new App();

    /**
     * Casts the found view to TextView, so an id naming another kind of view throws
     * ClassCastException and a missing id throws NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so any view in the activity's layout can be read by
     * id.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Doctor 10000001 offers his patient 10000002 a slot for that many yuan from the patient's card; returns his home screen. */
    private Activity offer(String yuan) {
        // The friend entry is added before sign-in so that the patient list opened below has a row
        // to click.
        NimLocal.listOf(NimLocal.friends, "10000001").add("10000002");
        Activity home = app.signIn("13800000001", "123456");
        home.findViewById(R.id.home_tab_contact).performClick();
        home.findViewById(R.id.btn_patient).performClick();
        // A one-element array lets the lambda store the ListView it looks up, because a lambda can
        // only capture effectively final locals.
        ListView[] patients = new ListView[1];
        // The condition needs both an adapter and at least one row, so the click at position 0
        // always has a first patient to open.
        App.waitFor(() -> (patients[0] = (ListView) home.findViewById(R.id.country_lvcountry)).getAdapter() != null
                && patients[0].getAdapter().getCount() > 0);
        patients[0].performItemClick(null, 0, 0);
        // The patient row's click opens a new screen, and the slot form is opened from it through
        // its add-register button.
        Activity offer = MeTab.open(App.next(home), R.id.add_register_btn);
        ((EditText) offer.findViewById(R.id.fredback_input)).setText("带上化验单");
        offer.findViewById(R.id.btn_save).performClick();
        // The price prompt is taken as the newest dialog Robolectric recorded, so no other dialog
        // may open between the save click and this line.
        AlertDialog price = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(R.id.etprice)).setText(yuan);
        // Confirming the price submits the slot; the slot form finishing is what the wait treats
        // as saved.
        price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(offer::isFinishing);
        return home;
    }

    /**
     * With a price of "0" the doctor's slot list must hold exactly one row with the patient's name
     * and remark, and the patient confirms it with no payment step, the status going from 待确认 to
     * 已确认.
     */
    @Test
    public void aFreeSlotOfferedToAPatientIsListedAndConfirmedWithoutPaying() {
        Activity home = offer("0");
        home.findViewById(R.id.home_tab_setting).performClick();
        ListView slots = (ListView) MeTab.open(home, R.id.frg_add_num).findViewById(R.id.listView);
        App.waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getCount() == 1);
        // getView builds the row straight from the adapter, so the check does not depend on the
        // ListView having laid out children.
        View row = slots.getAdapter().getView(0, null, slots);
        assertEquals("李患者", text(row, R.id.addnum_username));
        assertEquals("带上化验单", text(row, R.id.addnum_remark));

        // The patient finds the server's notice in his messages tab; it opens the slot.
        Activity noticed = app.notice("13800000002", "王医生为您加号");
        App.waitFor(() -> "带上化验单".equals(text(noticed, R.id.addnum_remark)));
        assertEquals("待确认", text(noticed, R.id.addnum_paystatus));
        noticed.findViewById(R.id.btn_add_ok).performClick();
        App.waitFor(noticed::isFinishing);
        // The notice is opened a second time so the status comes from what was saved after the
        // confirm, not from the finished screen.
        Activity again = app.notice("13800000002", "王医生为您加号");
        App.waitFor(() -> "已确认".equals(text(again, R.id.addnum_paystatus)));
    }

    /**
     * Sets the stored slot's private numPrice field to null by reflection, so the notice screen
     * has to format a slot with no price; the expected text is ￥0.0.
     */
    @Test
    public void aSlotSavedWithoutAPriceOpensAsNoFee() throws Exception {
        offer("0");
        // offer has just saved one slot, and index 0 of the store's slot list is taken to be that
        // slot.
        Object saved = app.backend.store.slots.get(0);
        Field price = saved.getClass().getDeclaredField("numPrice");
        price.setAccessible(true);
        price.set(saved, null);
        Activity noticed = app.notice("13800000002", "王医生为您加号");
        App.waitFor(() -> "带上化验单".equals(text(noticed, R.id.addnum_remark)));
        assertEquals("￥0.0", text(noticed, R.id.addnum_price));
    }

    /**
     * Writes a slot with time, date and a price of 20 through AddNumDaoImpl, then reads the last
     * row back through both AddNumDaoImpl and AddNumberDaoImpl, so both read paths must keep time
     * and date intact.
     */
    @Test
    public void aStoredSlotIsReadBackWithItsTimeAndDate() {
        // Doctor 10000001's home screen is opened before the DAOs are used.
        MeTab.home(app, "13800000001");
        AddNumber slot = new AddNumber();
        slot.setNumId("n1");
        slot.setNumTime("09:30");
        slot.setNumDate("2026-12-18");
        slot.setNumPrice(20);
        new AddNumDaoImpl().insertNewAddNum(slot);
        // The slots that earlier tests offered may be stored before this one.
        for (List<AddNumber> rows : Arrays.asList(new AddNumDaoImpl().getAddNumberLis(), new AddNumberDaoImpl().getAddNumberLis())) {
            // Reading the last row relies on both lists returning rows in insertion order.
            AddNumber read = rows.get(rows.size() - 1);
            assertEquals("09:30", read.getNumTime());
            assertEquals("2026-12-18", read.getNumDate());
        }
    }

    /**
     * A 20-yuan slot: the patient confirms it, pays on the screen that follows, and the reopened
     * notice must show 已确认 with the confirm button gone.
     */
    @Test
    public void aPaidSlotIsConfirmed() {
        offer("20");
        // The slot screen finds both parties among the stored people, where the patient's friend sync puts his doctor.
        NimLocal.listOf(NimLocal.friends, "10000002").add("10000001");
        app.signIn("13800000002", "123456").findViewById(R.id.home_tab_contact).performClick();
        // The condition requires doctor 10000001 to be stored among the patient's friends before
        // the notice is opened.
        App.waitFor(() -> new UserFriendDao().getFriendById("10000001") != null);
        Activity slot = app.notice("13800000002", "王医生为您加号");
        App.waitFor(() -> "待确认".equals(text(slot, R.id.addnum_paystatus)));
        slot.findViewById(R.id.btn_add_ok).performClick();
        Activity pay = App.next(slot);
        App.payPaid(pay);

        Activity again = app.notice("13800000002", "王医生为您加号");
        App.waitFor(() -> "已确认".equals(text(again, R.id.addnum_paystatus)));
        // View.GONE shows that the confirm button is hidden once the slot is confirmed.
        assertEquals(View.GONE, again.findViewById(R.id.btn_add_ok).getVisibility());
    }

    /**
     * The fee screen must start at ￥10 for the exchange fee and ￥30 for the slot price; after the
     * exchange fee is set to 30, a reopened fee screen must show ￥30 and hide its default-value
     * label.
     */
    @Test
    public void feeIsSavedAndShown() {
        Activity home = MeTab.home(app, "13800000001");
        Activity fees = MeTab.open(home, R.id.frg_fee_setting);
        App.waitFor(() -> text(fees, R.id.exchange_fee_price_text).equals("￥10"));
        assertEquals("￥30", text(fees, R.id.add_number_order_price_text));
        Activity input = MeTab.open(fees, R.id.exchange_fee_btn);
        ((EditText) input.findViewById(R.id.edit_price)).setText("30");
        input.findViewById(R.id.btn_add_sure).performClick();
        App.waitFor(input::isFinishing);

        // A new fee screen is opened from home so the shown value is read back from storage, not
        // from the screen that was edited.
        Activity again = MeTab.open(home, R.id.frg_fee_setting);
        App.waitFor(() -> text(again, R.id.exchange_fee_price_text).equals("￥30"));
        assertEquals(View.GONE, again.findViewById(R.id.exchange_fee_price_default_txt).getVisibility());
    }

    /**
     * Appends a paid Payment from patient 10000002 to doctor 10000001; amount is in fen,
     * hundredths of a yuan, so 5000 shows as 50.00, and time is in epoch milliseconds.
     */
    private void paid(String type, long fen, long time) {
        Payment p = new Payment();
        p.type = type;
        p.payer = "10000002";
        p.payee = "10000001";
        p.amount = fen;
        p.time = time;
        p.paid = true;
        app.backend.store.payments.add(p);
    }

    /**
     * Seeds 5000 fen today and 1250 fen three days earlier; the screen must show a total of 62.50
     * (50.00 + 12.50), 50.00 for today and 12.50 in the fourth item.
     */
    @Test
    public void incomeScreenShowsTheServersFigures() {
        paid("exchange", 5000, System.currentTimeMillis());
        // 3 * 86400000 ms is three days, so this payment counts toward the total but not toward
        // today's income.
        paid("addition", 1250, System.currentTimeMillis() - 3 * 86400000L);
        Activity account = MeTab.open(MeTab.home(app, "13800000001"), R.id.frg_mine_self);
        // The scroll view's single child holds the income items, and children 2 and 3 are
        // addressed by position below, so their order matters.
        ViewGroup items = (ViewGroup) ((ViewGroup) account.findViewById(R.id.account_scroll)).getChildAt(0);
        App.waitFor(() -> text(account, R.id.money_all).equals("62.50") && text(items.getChildAt(3), R.id.money).equals("12.50"));
        assertEquals("50.00", text(account, R.id.money_today));

        // Clicking the third item fills the detail list in the same activity; the condition asks
        // for exactly one row, the 50.00 payment.
        items.getChildAt(2).performClick();
        ListView details = (ListView) account.findViewById(R.id.income_detail_list);
        App.waitFor(() -> details.getAdapter() != null && details.getAdapter().getCount() == 1);
        View row = details.getAdapter().getView(0, null, details);
        assertEquals("李患者", text(row, R.id.income_user_name));
        assertEquals("50.00", text(row, R.id.income_money));
        LineDataSet days = (LineDataSet) ((LineChart) account.findViewById(R.id.lineChart)).getData().getDataSets().get(0);
        // The last point of the chart's first data set is expected to be 50, the amount paid
        // today; a delta of 0f demands an exact float match.
        assertEquals(50f, days.getYVals().get(days.getYVals().size() - 1).getVal(), 0f);
    }
}
