/*
 * Robolectric tests that drive MainActivity through its three buttons and check what each screen
 * shows and what it writes to the default shared preferences. A fresh activity is built before
 * every test, and the helpers find views by walking the cash box table: row 0 holds the add
 * control in column 3, and each later row is one denomination with its label, count, amount and
 * delete control in columns 0 to 3. Stored state lives under two keys: CASHBOX_OBJ, a JSON object
 * mapping denomination to count, and CURRENCY_SYMBOL.
 */
package com.galrovex.changeforcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;
    SharedPreferences preferences;

    @Before
    public void start() {
        // setupActivity runs creation through resume, so the dashboard fragment is already in the
        // container when each test begins.
        activity = Robolectric.setupActivity(MainActivity.class);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    void open(int buttonId) {
        activity.findViewById(buttonId).performClick();
        // The fragment swap is committed without executing at once, so the main looper must run
        // before the new screen's views can be found.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    TableLayout table() {
        return (TableLayout) activity.findViewById(R.id.cashboxTableLayout);
    }

    /**
     * Row 0 is the add row, so denomination rows start at index 1.
     */
    String cell(int row, int column) {
        return ((TextView) ((TableRow) table().getChildAt(row)).getChildAt(column)).getText().toString();
    }

    EditText countCell(int row) {
        return (EditText) ((TableRow) table().getChildAt(row)).getChildAt(1);
    }

    /**
     * Leaves the dialog open so the caller can press OK or either cancel button.
     */
    AlertDialog typeInAddDialog(String denomination) {
        ((TableRow) table().getChildAt(0)).getChildAt(3).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.curText)).setText(denomination);
        return dialog;
    }

    void addDenomination(String denomination) {
        typeInAddDialog(denomination).findViewById(R.id.labelbtnok).performClick();
    }

    /**
     * Column 3 of row 1 is the delete control of the first denomination row; the returned dialog
     * lets the caller answer yes or no.
     */
    AlertDialog askToDeleteFirstRow() {
        ((TableRow) table().getChildAt(1)).getChildAt(3).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void opensOnTheDashboardAndEachButtonShowsItsScreen() {
        assertTrue(shown() instanceof DashboardFragment);
        open(R.id.cashBoxButton);
        assertTrue(shown() instanceof CashBoxFragment);
        // A new cash box with nothing added totals zero under the default rupee symbol.
        assertEquals("₹ 0", text(R.id.totalCashText));
        open(R.id.settingsButton);
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals("Rupee - Symbol", text(R.id.symbolLabeTextView));
        open(R.id.dashboardButton);
        assertTrue(shown() instanceof DashboardFragment);
    }

    @Test
    public void dashboardShowsChangeOrWhatIsStillOwed() {
        EditText bill = (EditText) activity.findViewById(R.id.billAmtText);
        EditText received = (EditText) activity.findViewById(R.id.amtReceivedText);
        bill.setText("450");
        received.setText("500");
        assertEquals("₹ 450", bill.getText().toString());
        assertEquals("₹ 500", received.getText().toString());
        // Received 500 minus bill 450 gives 50 change and nothing owed; swapping the two amounts
        // moves the 50 to the required field.
        assertEquals("₹ 50.0", text(R.id.balanceAmountTextView));
        assertEquals("₹ 0", text(R.id.requiredAmountTextView));

        bill.setText("500");
        received.setText("450");
        assertEquals("₹ 0", text(R.id.balanceAmountTextView));
        assertEquals("₹ 50.0", text(R.id.requiredAmountTextView));
    }

    @Test
    public void addDialogAddsANewDenominationOnlyOnOk() throws Exception {
        open(R.id.cashBoxButton);
        addDenomination("500");
        assertEquals(2, table().getChildCount());
        assertEquals("₹ 500", cell(1, 0));
        assertEquals("0", cell(1, 1));

        // An empty denomination adds no row.
        addDenomination("");
        assertEquals(2, table().getChildCount());
        // Both cancel controls must close the dialog without adding a row.
        for (int button : new int[] {R.id.labelbtncancel, R.id.labelbtncancelimg}) {
            AlertDialog dialog = typeInAddDialog("100");
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(2, table().getChildCount());

        // Adding a denomination that already exists keeps its count of 3 instead of resetting it
        // to zero.
        countCell(1).setText("3");
        addDenomination("500");
        assertEquals("3", cell(1, 1));
        assertEquals(3, new JSONObject(preferences.getString("CASHBOX_OBJ", "{}")).getInt("500"));
    }

    @Test
    public void countShowsTheAmountAndTotalAndIsKeptOnReopen() throws Exception {
        open(R.id.cashBoxButton);
        addDenomination("500");
        countCell(1).setText("3");
        // Amount is denomination times count: 500 × 3 = 1500, shown with digit grouping.
        assertEquals("₹ 1,500", cell(1, 2));
        assertEquals("₹ 1,500", text(R.id.totalCashText));
        assertEquals(3, new JSONObject(preferences.getString("CASHBOX_OBJ", "{}")).getInt("500"));

        // Reopening builds a new fragment, so the row and total must come back from preferences.
        open(R.id.dashboardButton);
        open(R.id.cashBoxButton);
        assertEquals("₹ 500", cell(1, 0));
        assertEquals("3", cell(1, 1));
        assertEquals("₹ 1,500", text(R.id.totalCashText));
    }

    @Test
    public void deleteAsksFirstAndRemovesOnlyOnYes() throws Exception {
        open(R.id.cashBoxButton);
        addDenomination("500");
        AlertDialog dialog = askToDeleteFirstRow();
        assertEquals("Do you want to delete - 500 ?", shadowOf(dialog).getMessage().toString());
        // Answering no must keep the row and show no toast.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, table().getChildCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        askToDeleteFirstRow().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, table().getChildCount());
        // Deleting the only denomination leaves an empty JSON object stored.
        assertEquals("{}", preferences.getString("CASHBOX_OBJ", null));
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenSymbolIsStoredAndUsedByTheOtherScreens() {
        open(R.id.settingsButton);
        ((Spinner) activity.findViewById(R.id.symbolSpinner)).setSelection(1);
        // The looper must run so the spinner's selection callback stores the symbol before it is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dollar - Symbol", text(R.id.symbolLabeTextView));
        assertEquals("$", preferences.getString("CURRENCY_SYMBOL", null));

        open(R.id.dashboardButton);
        ((EditText) activity.findViewById(R.id.billAmtText)).setText("450");
        // The bill field shows the typed number after the chosen symbol; with nothing received,
        // the whole 450 is still owed.
        assertEquals("$ 450", text(R.id.billAmtText));
        assertEquals("$ 450.0", text(R.id.requiredAmountTextView));
        open(R.id.cashBoxButton);
        addDenomination("500");
        assertEquals("$ 500", cell(1, 0));
        assertEquals("$ 0", text(R.id.totalCashText));
    }

    @Test
    public void saveDataWritesEveryDenominationRowBackToPreferences() throws Exception {
        open(R.id.cashBoxButton);
        addDenomination("500");
        addDenomination("100");
        for (int row = 1; row <= 2; row++) {
            // Row order is not assumed; each row's count is chosen by reading its denomination
            // cell.
            countCell(row).setText(cell(row, 0).equals("₹ 500") ? "3" : "2");
        }
        // Clearing the stored object first means the checks below can only pass if saveData
        // rebuilds it from the table rows.
        preferences.edit().putString("CASHBOX_OBJ", "{}").commit();

        ((CashBoxFragment) shown()).saveData();

        JSONObject saved = new JSONObject(preferences.getString("CASHBOX_OBJ", "{}"));
        assertEquals(2, saved.length());
        assertEquals(3, saved.getInt("500"));
        assertEquals(2, saved.getInt("100"));
    }
}
