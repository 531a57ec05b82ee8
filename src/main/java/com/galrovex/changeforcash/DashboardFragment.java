/*
 * Works out change for a cash sale from two text fields, the bill amount and the amount received.
 * Each field's watcher keeps its field prefixed with the currency symbol and strips both fields to
 * plain numbers. It then shows the rounded difference either as the balance to give back or as the
 * amount still required, with the other output set to 0. The symbol is read once from the
 * CURRENCY_SYMBOL preference when the view is created.
 */
package com.galrovex.changeforcash;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DashboardFragment extends Fragment {
    SharedPreferences myPreferences;
    /**
     * Fixed when the view is created. The watchers and getAmountWithSym use it, while
     * getFormatedAmountString reads the preference again and uses this field only as its fallback.
     */
    String CURRENCY_SYMBOL_G = "₹" ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dashboardFragmentView = inflater.inflate(R.layout.dashboard_fragment, container, false);

        myPreferences = PreferenceManager.getDefaultSharedPreferences(dashboardFragmentView.getContext());

        CURRENCY_SYMBOL_G = myPreferences.getString("CURRENCY_SYMBOL", "₹");

        // The soft keyboard is set to stay hidden for this window. The cast needs the view's
        // context to be an Activity.
        Context context = dashboardFragmentView.getContext();
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final EditText billAmtText = dashboardFragmentView.findViewById(R.id.billAmtText);
        final EditText amtReceivedText = dashboardFragmentView.findViewById(R.id.amtReceivedText);
        final TextView balanceAmountTextView = dashboardFragmentView.findViewById(R.id.balanceAmountTextView);
        final TextView requiredAmountTextView = dashboardFragmentView.findViewById(R.id.requiredAmountTextView);

        billAmtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                try{
                // Both fields are read on every change, so an edit to either one refreshes both
                // outputs. Empty fields read as 0 through getAmountString.
                String billAmtStr = getAmountString(billAmtText.getText());
                double billAmt = billAmtStr.trim().equals("") ? 0 : Double.parseDouble(billAmtStr);
                String receiveAmtStr = getAmountString(amtReceivedText.getText());
                double receiveAmt = receiveAmtStr.trim().equals("") ? 0 : Double.parseDouble(receiveAmtStr);


                 // Keep the currency symbol in front of the typed amount
                 if (!s.toString().startsWith(CURRENCY_SYMBOL_G)) {
                     String st = getAmountString(billAmtText.getText());
                     // setText runs this watcher again, but the new text starts with the symbol,
                     // so the nested call skips this branch and the loop ends. Clearing the field
                     // strips to "0", so the field then shows "₹ 0".
                     billAmtText.setText(getAmountWithSym(st));
                     // Moves the cursor back to the end after the rewrite, so typing continues
                     // after the digits.
                     Selection.setSelection(billAmtText.getText(), billAmtText.getText().length());

                     }

                // The difference is rounded to two decimals. A positive one is change to give back
                // and a negative one is still owed; the other output shows 0. For example, a bill of
                // 450 with 500 received shows a balance of "₹ 50.0" and a required amount of "₹ 0".
                double diff = Math.round((receiveAmt - billAmt) * 100) / 100.0;
                if (diff > 0){
                    balanceAmountTextView.setText(CURRENCY_SYMBOL_G +" "+ String.valueOf(diff));
                } else {
                    balanceAmountTextView.setText(CURRENCY_SYMBOL_G + " 0");
                }
                if (diff < 0){
                    requiredAmountTextView.setText(CURRENCY_SYMBOL_G +" "+ String.valueOf(-1 * diff));
                } else {
                    requiredAmountTextView.setText(CURRENCY_SYMBOL_G + " 0");
                } }catch (Exception e){}
            }
        });

        amtReceivedText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                try{
                String billAmtStr = getAmountString(billAmtText.getText());
                double billAmt = billAmtStr.equals("") ? 0 : Double.parseDouble(billAmtStr);
                String receiveAmtStr = getAmountString(amtReceivedText.getText());
                double receiveAmt = receiveAmtStr.equals("") ? 0 : Double.parseDouble(receiveAmtStr);

                // Applies the same symbol-prefix rule and re-entry guard as the bill field.
                if (!s.toString().startsWith(CURRENCY_SYMBOL_G)) {
                    String st = getAmountString(amtReceivedText.getText());
                    amtReceivedText.setText(getAmountWithSym(st));
                    Selection.setSelection(amtReceivedText.getText(), amtReceivedText.getText().length());
                        }
                // Same calculation as in the bill watcher, so both outputs match whichever field
                // changed last.
                double diff = Math.round((receiveAmt - billAmt) * 100) / 100.0;
                if (diff > 0){
                    balanceAmountTextView.setText(CURRENCY_SYMBOL_G +" "+ String.valueOf(diff));
                } else {
                    balanceAmountTextView.setText(CURRENCY_SYMBOL_G + " 0");
                }
                if (diff < 0){
                    requiredAmountTextView.setText(CURRENCY_SYMBOL_G + " " + String.valueOf(-1 * diff));
                } else {
                    requiredAmountTextView.setText(CURRENCY_SYMBOL_G + " 0");
                }
                 } catch (Exception e){}

            }
        });


        return dashboardFragmentView;
    }

    // Strips separators, spaces and known currency symbols; empty input becomes "0"
    public String getAmountString(String cs){
        // A null argument throws here, before the try.
        String r = cs.toString();
        try{
            r = r.replace(",", "").replace(" ","").trim();
            List<String> symbol = new ArrayList<String>();
            symbol.add("₹");
            symbol.add("$");
            symbol.add("£");
            symbol.add("€");
            symbol.add("¥");
            for(int i=0; i< symbol.size(); i++){
                r = r.replace(symbol.get(i), "");
            }

        }catch (Exception e){}

        if(r.equals("")) {
            r = "0";
        }
        return r;
    }

    /**
     * Uses the same grouping format as the cash box: in a comma-grouping locale "2500.75" becomes
     * "₹ 2,501". Input that cannot be parsed is returned behind the cached symbol.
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
            s = this.CURRENCY_SYMBOL_G + " " +  s ;
        }

        return  s;
    }


    /**
     * Both overloads only convert to String. An argument from getText() selects the Editable
     * version, as the more specific type.
     */
    public String getAmountString(CharSequence cs){
        return getAmountString(cs.toString());
    }
    public String getAmountString(Editable cs){
        return getAmountString(cs.toString());
    }

    /**
     * Puts the cached symbol and a space before the value with no formatting, so "50" becomes "₹
     * 50".
     */
    public String getAmountWithSym(int i){
        return CURRENCY_SYMBOL_G +" "+ String.valueOf(i);
    }

    public String getAmountWithSym(String i){
        return CURRENCY_SYMBOL_G + " " +i;
    }
    public String getAmountWithSym(Editable i){
        return CURRENCY_SYMBOL_G + " " +i;
    }

}
