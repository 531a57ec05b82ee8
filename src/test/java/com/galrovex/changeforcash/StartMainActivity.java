package com.galrovex.changeforcash;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity under Robolectric and prints what its screen shows. Not part of
 * the test suite; run it with "mvn -q test -Dtest=StartMainActivity" (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("MainActivity started; its screen shows:");
        // android.R.id.content is the root that holds the activity's layout.
        print(activity.findViewById(android.R.id.content));
    }

    /**
     * Walks the tree depth first; EditText and Button are TextViews too, so they print, while
     * views that are neither are skipped.
     */
    void print(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The hint is appended only when one is set.
            System.out.println("  " + view.getClass().getSimpleName() + ": \"" + textView.getText() + "\""
                    + (textView.getHint() == null ? "" : " (hint \"" + textView.getHint() + "\")"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
