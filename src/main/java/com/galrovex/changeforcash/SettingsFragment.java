/*
 * Lets the user pick a currency symbol from a spinner of five and saves it under "CURRENCY_SYMBOL"
 * in the default shared preferences, showing the currency's name in a label. onCreateView inflates
 * the layout, reads the saved symbol to preselect its position, builds the list and adapter, then
 * attaches a listener. The listener uses the same list and the myPreferences field set earlier in
 * onCreateView.
 */
package com.galrovex.changeforcash;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {
    //SharedPreference Declaration
    SharedPreferences myPreferences;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View settingsFragmentView= inflater.inflate(R.layout.settings_fragment,container,false);
        // Assigned before the listener is attached, because every selection writes through this
        // field.
        myPreferences = PreferenceManager.getDefaultSharedPreferences(settingsFragmentView.getContext());

        String CURRENCY_SYMBOL;
        // With nothing stored yet, this falls back to the first list entry (labelled Rupee below),
        // so a first launch selects position 0.
        CURRENCY_SYMBOL=myPreferences.getString("CURRENCY_SYMBOL","\u20B9");
        // Final so the anonymous listener can read it; its order sets spinner positions, e.g.
        // position 2 is the entry labelled Pound.
        final List<String> symbol=new ArrayList<String>();
        symbol.add("\u20B9");
        symbol.add("$");
        symbol.add("\u00a3");
        symbol.add("\u20ac");
        symbol.add("\u00a5");

        // Turns the stored string into its spinner position, e.g. a stored "$" gives 1.
        int selectedPosition = symbol.indexOf(CURRENCY_SYMBOL);

        Spinner spinner = settingsFragmentView.findViewById(R.id.symbolSpinner);
        TextView symbolLabeTextView=settingsFragmentView.findViewById(R.id.symbolLabeTextView);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(settingsFragmentView.getContext(), android.R.layout.simple_spinner_item, symbol);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selectedPosition);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Stays empty if the symbol matches no branch, leaving the label as " - Symbol".
                String txt="";
                if(symbol.get(position).equals("\u20B9")){
                    txt="Rupee";
                }
                else if(symbol.get(position).equals("$")){
                    txt="Dollar";
                }
                else if(symbol.get(position).equals("\u00a3")){
                    txt="Pound";
                }
                else if(symbol.get(position).equals("\u20ac")){
                    txt="Euro";
                }
                else if(symbol.get(position).equals("\u00a5")){
                    txt="Yen";
                }
                symbolLabeTextView.setText(txt+" - Symbol");
                SharedPreferences.Editor myEditor = myPreferences.edit();
                // Stores the chosen symbol itself, not its name, which is what onCreateView reads
                // back to preselect the spinner.
                myEditor.putString("CURRENCY_SYMBOL",symbol.get(position));
                myEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        return settingsFragmentView;
    }

}
