/*
 * Keeps a cash box of banknote denominations and their counts in the default shared preferences
 * under CASHBOX_OBJ, a JSON object that maps each denomination string to a count. It shows them as
 * a table with Currency, Count and Amount columns, plus a total. The preferences hold the data:
 * adding a denomination in a popup, deleting one, and every edit to a count write the JSON back,
 * and add and delete then rebuild the table from it through updateTableContent. Row amounts and
 * the total are recomputed from the table's cells, so the column positions (denomination 0, count
 * 1, amount 2) must match between building, summing and saving. The currency symbol comes from the
 * CURRENCY_SYMBOL preference and defaults to ₹.
 */
package com.galrovex.changeforcash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CashBoxFragment extends Fragment {
    /**
     * The table is rebuilt from scratch each time and row 0 is always the header, so code that
     * reads data rows starts at index 1.
     */
    TableLayout cashboxTableLayout;
    /**
     * Cached symbol, set from preferences at several points. It is read only as the fallback
     * prefix when getFormatedAmountString cannot parse its input; the other helpers read the
     * preference again into a local variable of the same name.
     */
    String CURRENCY_SYMBOL_G   = "₹";
    /**
     * Null until onCreateView runs, so any method here that reads it needs the view to have been
     * created first.
     */
    SharedPreferences myPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cashBoxFragmentView = inflater.inflate(R.layout.cash_box_fragment, container, false);
        myPreferences = PreferenceManager.getDefaultSharedPreferences(cashBoxFragmentView.getContext());

        CURRENCY_SYMBOL_G = myPreferences.getString("CURRENCY_SYMBOL", "₹");


        
        final Context context = cashBoxFragmentView.getContext();
        cashboxTableLayout = cashBoxFragmentView.findViewById(R.id.cashboxTableLayout);

        final TextView totalCashText = cashBoxFragmentView.findViewById(R.id.totalCashText);
        // Placeholder that stays visible if updateTableContent throws before it writes the real
        // total at its end.
        totalCashText.setText("0");
        updateTableContent(context, cashboxTableLayout, totalCashText);
        return cashBoxFragmentView;
    }

    /**
     * Parses s as a double and formats it with digits grouped in threes and no fraction digits,
     * using DecimalFormat's default half-even rounding. In a locale that groups with commas,
     * "1234567.0" becomes "₹ 1,234,567" and "12.5" becomes "₹ 12". If parsing fails, for example
     * on "" or on text that already has a symbol, s is returned unchanged behind the cached
     * field's symbol.
     */
    public String getFormatedAmountString(String s){
        try {
            String CURRENCY_SYMBOL_G = myPreferences.getString("CURRENCY_SYMBOL", "₹");
            DecimalFormat decimalFormat = new DecimalFormat("##,##,##,##,##,##,##,##,##,##,###");
            decimalFormat.setGroupingUsed(true);
            decimalFormat.setGroupingSize(3);
            double d2 = Double.parseDouble(s);
            s = CURRENCY_SYMBOL_G + " " + decimalFormat.format(d2);
        }catch (Exception e){
            s = this.CURRENCY_SYMBOL_G + " " + s ;
        }

        return  s;
    }

   // Strips separators, spaces and known currency symbols; empty input becomes "0"
   public String getAmountString(CharSequence cs){
        String r = cs.toString();
        try {
            // Commas and spaces are removed before the symbols, so "₹ 1,500" ends as "1500". A
            // decimal point and a minus sign are kept.
            r = r.replace(",", "").replace(" ","").trim();
            List<String> symbol = new ArrayList<String>();
            symbol.add("₹");
            symbol.add("$");
            symbol.add("£");
            symbol.add("€");
            symbol.add("¥");
            // Only these five symbols are removed. With a CURRENCY_SYMBOL outside this list the
            // symbol stays in the text, and later Double.parseDouble calls on it fail.
            for(int i=0; i< symbol.size(); i++){
                r = r.replace(symbol.get(i), "");
            }

        }catch (Exception e){}
        // So callers never get an empty string; a cell that holds only a known symbol reads as 0.
        if(r.equals("")) {
            r = "0";
        }
        return r;
    }

    /**
     * Writes the counts back to preferences, starting at row index 1. Each row's first cell is
     * read as the denomination and its second cell as the count. Rows whose denomination strips to
     * "0" are left out.
     */
    public void saveData(){

            try{
                int c = cashboxTableLayout.getChildCount();
                JSONObject currencyObj = new JSONObject();
                    for (int i = 1; i < c; i++) {
                        TableRow tr = (TableRow) cashboxTableLayout.getChildAt(i);

                        TextView e1 = (TextView) tr.getChildAt(0);
                        // The casts rely on the row layout built by updateTableContent: a TextView
                        // in cell 0 and an EditText in cell 1.
                        EditText e2 = (EditText) tr.getChildAt(1);
                        String s1 = e1.getText().toString();
                        String s2 = e2.getText().toString();
                        s1 = getAmountString(s1);

                        if(!s1.equals("") && !s1.equals("0")) {
                            // The key is the stripped denomination, so "₹ 500" is saved as "500".
                            // Integer.parseInt throws on an empty count, which jumps to the catch
                            // before the commit, so that call saves nothing.
                            currencyObj.put(s1, Integer.parseInt(s2));
                        }

                    }
                // The whole stored object is replaced, so only denominations present as rows
                // remain.
                SharedPreferences.Editor myEditor = myPreferences.edit();
                myEditor.putString("CASHBOX_OBJ", currencyObj.toString());
                myEditor.commit();
            }catch (Exception e){}
            }

    // Sums the amount column of every row below the header
    public double countAmount(TableLayout cashboxTableLayout){
        double cTotal = 0.0;
        // A cell that fails to parse ends the loop through the catch, and the sum gathered up to
        // that row is returned.
        try{
            int rCount = cashboxTableLayout.getChildCount();
            for (int i = 1; i < rCount; i++) {
            TableRow tr = (TableRow) cashboxTableLayout.getChildAt(i);

            TextView col3ValTxt = (TextView) tr.getChildAt(2);
            String col3Val = col3ValTxt.getText().toString();
            // Amount cells may read "₹ 1,500" from getFormatedAmountString or "₹ 1500" from
            // getAmountWithSym; both strip to 1500.
            col3Val = getAmountString(col3Val);
            double rowAmount = col3Val.equals("") ? 0 : Double.parseDouble(col3Val);

            cTotal += rowAmount;

        }
        } catch (Exception e) {
        }
        return cTotal;
    }

    /**
     * Rebuilds the whole table from the CASHBOX_OBJ preference, then writes the formatted total.
     * Any exception, such as malformed JSON or a key that is not an integer, goes to the outer
     * catch. The table is left as far as it was built and the total is not written.
     */
    public void updateTableContent(final Context context, final TableLayout cashboxTableLayout, final TextView totalCashText){
        try{
            String cboxJsonObjStr = myPreferences.getString("CASHBOX_OBJ", "{}");

            CURRENCY_SYMBOL_G = myPreferences.getString("CURRENCY_SYMBOL", "₹");
            JSONObject currencyObj = new JSONObject(cboxJsonObjStr);

            // Clearing first lets add and delete call this method again without stacking duplicate
            // rows.
            cashboxTableLayout.removeAllViews();
                {
                    // Header row at index 0. Its fourth cell, " + ", works as the add button.
                    TableRow trt = new TableRow(context);
                    TextView t1 = new TextView(context);
                    TextView t2 = new TextView(context);
                    TextView t3 = new TextView(context);
                    TextView t4 = new TextView(context);

                    TableRow.LayoutParams t1p = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    t1p.setMargins(10, 10, 10, 10);
                    t1.setLayoutParams(t1p);
                    t1.setBackgroundResource(R.drawable.textborder);
                    t1.setPadding( 15,5,5,5);
                    t1.setTextColor(Color.BLACK);
                    t1.setTextSize(17);
                    t1.setText("Currency");
                    t1.setTypeface(null, Typeface.BOLD);

                    TableRow.LayoutParams t2p = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    t2p.setMargins(10, 10, 10, 10);
                    t2.setLayoutParams(t2p);
                    t2.setBackgroundResource(R.drawable.textborder);
                    t2.setPadding( 15,5,5,5);
                    t2.setTextColor(Color.BLACK);
                    t2.setTextSize(17);
                    t2.setText("Count");
                    t2.setTypeface(null, Typeface.BOLD);

                    TableRow.LayoutParams t3p = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    t3p.setMargins(10, 10, 10, 10);
                    t3.setLayoutParams(t3p);
                    t3.setBackgroundResource(R.drawable.textborder);
                    t3.setPadding( 15,5,5,5);
                    t3.setTextColor(Color.BLACK);
                    t3.setTextSize(17);
                    t3.setText("Amount");
                    t3.setTypeface(null, Typeface.BOLD);

                    TableRow.LayoutParams t4p = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    t4p.setMargins(10, 10, 10, 10);
                    t4.setLayoutParams(t4p);
                    t4.setBackgroundResource(R.drawable.textborder);
                    t4.setPadding( 15,5,5,5);
                    t4.setTextColor(Color.BLACK);
                    t4.setTextSize(20);
                    t4.setText(" + ");
                    t4.setGravity(Gravity.CENTER);
                    t4.setTypeface(null, Typeface.BOLD);
                    t4.setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The dialog saves the new denomination and rebuilds this
                                    // table itself.
                                    showAddPopup(context, totalCashText);

                                }
                            }
                    );




                    trt.addView(t1);
                    trt.addView(t2);
                    trt.addView(t3);
                    trt.addView(t4);

                    cashboxTableLayout.addView(trt);

                }

                // One data row per saved denomination, in the order the JSON object's keys
                // iterate.
                Iterator<String> it = currencyObj.keys();
                while (it.hasNext()){
                    String k = it.next();
                    int cnt = currencyObj.getInt(k);
                    // Used for the initial amount, so each key must parse as an int; a key such as
                    // "0.5" throws here and stops the build at this row.
                    int kInt = Integer.parseInt(k);

                    // et1 holds the denomination, et2 the editable count and et3 the amount. They
                    // are added to the row in that order, which matches the cells saveData and
                    // countAmount read.
                    TableRow tr = new TableRow(context);
                    final TextView et3 = new TextView(context);
                    final TextView et1 = new TextView(context);
                    final EditText et2 = new EditText(context);
                    ImageView img = new ImageView(context);



                    TableRow.LayoutParams tlp2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tlp2.setMargins(10, 10, 10, 10);
                    et3.setLayoutParams(tlp2);
                    et3.setBackgroundResource(R.drawable.textborder);
                    et3.setPadding( 15,5,5,5);
                    et3.setTextColor(Color.BLACK);
                    et3.setTextSize(17);
                    // Temporary text, replaced by the watcher when et2 is set and then again after
                    // the watcher is attached.
                    et3.setText( getAmountWithSym(k));

                    TableRow.LayoutParams tlp1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tlp1.setMargins(10, 10, 10, 10);
                    et1.setLayoutParams(tlp1);
                    et1.setBackgroundResource(R.drawable.textborder);
                    et1.setPadding( 15,5,5,5);
                    et1.setTextColor(Color.BLACK);
                    et1.setTextSize(17);

                    TableRow.LayoutParams tlp3 = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tlp3.setMargins(10, 10, 10, 10);
                    et2.setLayoutParams(tlp3);
                    // Number input limits the keyboard to digits, so the watcher usually parses a
                    // whole number or an empty string.
                    et2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et2.setBackgroundResource(R.drawable.textborder);
                    et2.setPadding( 15,5,5,5);
                    et2.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {}
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                        @Override
                        public void afterTextChanged(Editable s) {
                            try{
                                CURRENCY_SYMBOL_G = myPreferences.getString("CURRENCY_SYMBOL", "₹");


                                String c = et1.getText().toString();
                                c = getAmountString(c);
                                String ct = et2.getText().toString();
                                double denomination = c.equals("") ? 0 : Double.parseDouble(c.trim());
                                double countValue = ct.equals("") ? 0 : Double.parseDouble(ct.trim());
                                double amount = denomination * countValue;
                                et3.setText(getFormatedAmountString(String.valueOf(amount)));
                                // During the initial build this row is not in the table yet, so
                                // this total covers only the earlier rows. The complete total is
                                // written after all rows are added.
                                double cTotal = countAmount(cashboxTableLayout);
                                totalCashText.setText(getFormatedAmountString(String.valueOf(cTotal)));

                                // Reads the stored object again and overwrites only this
                                // denomination, which keeps the other keys. The count is stored as
                                // a double under the stripped denomination.
                                String cboxJsonObjStr = myPreferences.getString("CASHBOX_OBJ", "{}");
                                JSONObject currencyObj = new JSONObject(cboxJsonObjStr);
                                currencyObj.put(c, countValue);
                                SharedPreferences.Editor myEditor = myPreferences.edit();
                                 myEditor.putString("CASHBOX_OBJ", currencyObj.toString());
                                myEditor.commit();
                            }catch (Exception e){}
                        }
                    });

                    // et1 must be set before et2, because setting et2 fires the watcher, which
                    // reads the denomination from et1.
                    et1.setText(getAmountWithSym(k));
                    // Fires the watcher once, which writes the same count back to the preferences.
                    et2.setText(String.valueOf(cnt));
                    // Replaces the watcher's grouped amount with an ungrouped product, for example
                    // "₹ 1500" for 500 × 3; countAmount parses either form.
                    et3.setText(getAmountWithSym(kInt * cnt));

                    TableRow.LayoutParams tlp5 = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tlp5.setMargins(10, 10, 10, 10);
                    img.setLayoutParams(tlp5);
                    img.setImageResource(R.drawable.ic_delete_forever_black_24dp);
                    // The tag carries the raw key, so the delete handler knows which entry to
                    // drop.
                    img.setTag(k);
                    img.setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {

                                    final String c = v.getTag().toString();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("WARNING").setMessage("Do you want to delete - " + c + " ?")
                                            .setCancelable(false)
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try{
                                                        String cboxJsonObjStr = myPreferences.getString("CASHBOX_OBJ", "{}");

                                                        JSONObject currencyObj = new JSONObject(cboxJsonObjStr);
                                                        // Builds a new object with every key except the
                                                        // deleted one, copying each count through getInt.
                                                        JSONObject currencyObj1 = new JSONObject();

                                                        Iterator<String> i = currencyObj.keys();
                                                        while (i.hasNext()){
                                                            String s = i.next();
                                                            if (!s.equals(c)){
                                                                currencyObj1.put(s, currencyObj.getInt(s));
                                                            }
                                                        }

                                                        SharedPreferences.Editor myEditor = myPreferences.edit();
                                                        myEditor.putString("CASHBOX_OBJ", currencyObj1.toString());
                                                        myEditor.commit();
                                                        // Rebuilding from the updated preferences removes
                                                        // the row and recomputes the total.
                                                        updateTableContent(context, cashboxTableLayout, totalCashText);
                                                        Toast.makeText(getActivity().getApplicationContext(), "Deleted.", Toast.LENGTH_SHORT).show();


                                                    }catch (Exception e){}
                                                }
                                            })
                                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });

                                    builder.create().show();

                                }
                            }
                    );

                    tr.addView(et1);
                    tr.addView(et2);
                    tr.addView(et3);
                    tr.addView(img);

                    cashboxTableLayout.addView(tr);

                }
                // Total over all data rows, written once every row is in the table.
                double cTotal = countAmount(cashboxTableLayout);
                totalCashText.setText(getFormatedAmountString(String.valueOf(cTotal)));
        }catch (Exception e){}
    }

    /**
     * Each overload puts the current CURRENCY_SYMBOL preference and a space before the value, with
     * no grouping, so 1500 becomes "₹ 1500".
     */
    public String getAmountWithSym(int i){
        String CURRENCY_SYMBOL_G = myPreferences.getString("CURRENCY_SYMBOL", "₹");
        return CURRENCY_SYMBOL_G +" "+ String.valueOf(i);
    }
    /**
     * Java's double text is kept, so 1500.0 shows as "₹ 1500.0".
     */
    public String getAmountWithSym(double i){
        String CURRENCY_SYMBOL_G = myPreferences.getString("CURRENCY_SYMBOL", "₹");
        return CURRENCY_SYMBOL_G + " "+ String.valueOf(i);
    }

    public String getAmountWithSym(String i){
        String CURRENCY_SYMBOL_G = myPreferences.getString("CURRENCY_SYMBOL", "₹");
        return CURRENCY_SYMBOL_G + " " + i;
    }
    public String getAmountWithSym(Editable i){
        String CURRENCY_SYMBOL_G = myPreferences.getString("CURRENCY_SYMBOL", "₹");
        return CURRENCY_SYMBOL_G + " " + i;
    }

    /**
     * Shows a dialog that asks for a new denomination. OK stores it with count 0 and rebuilds the
     * table. An empty entry, or one already stored, changes nothing. Each of the three controls
     * closes the dialog.
     */
    public void showAddPopup(final Context context, final TextView totalCashText){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.popup_add, null);
            // Back presses and taps outside do not close it; only the three controls do.
            builder.setCancelable(false);
            builder.setView(dialogView);
            ImageView labelbtncancelimg = dialogView.findViewById(R.id.labelbtncancelimg);
            Button labelbtncancel = dialogView.findViewById(R.id.labelbtncancel);
            Button labelbtnok = dialogView.findViewById(R.id.labelbtnok);
            final EditText curText = dialogView.findViewById(R.id.curText);

            final AlertDialog dialog = builder.create();

            labelbtnok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                    // The text is stored as typed, without stripping, so it must be an integer
                    // string for updateTableContent to show it. "500" and "0500" are different
                    // keys.
                    String c = curText.getText().toString();
                    if (!c.equals("")){

                            String cboxJsonObjStr = myPreferences.getString("CASHBOX_OBJ", "{}");
                            JSONObject currencyObj = new JSONObject(cboxJsonObjStr);
                            if (!currencyObj.has(c)) {
                                currencyObj.put(c, 0);
                                SharedPreferences.Editor myEditor = myPreferences.edit();
                                myEditor.putString("CASHBOX_OBJ", currencyObj.toString());
                                myEditor.commit();
                                updateTableContent(context, cashboxTableLayout, totalCashText);
                            }
                    }
                    }catch (Exception e){}
                    // Sits outside the try, so the dialog closes even when saving fails.
                    dialog.cancel();
                }
            });

            labelbtncancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            labelbtncancelimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.show();
        }catch (Exception e){}
    }
}
