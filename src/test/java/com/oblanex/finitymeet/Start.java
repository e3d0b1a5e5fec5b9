/*
 * Reads the launcher class name from that intent, builds and sets it up, then walks the view tree
 * from the decor view depth first. It prints each visible TextView that has text or a hint, along
 * with its hint, its error and whether it is disabled.
 */
package com.oblanex.finitymeet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as Android does, from the package's launch intent, and prints the
 * screen it shows. Not part of the test run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Class.forName lets the test build whichever activity the intent names; asSubclass throws
        // ClassCastException if the class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // Returning here skips the whole subtree, so children of a hidden or gone group are never
        // printed even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and EditTexts are TextView subclasses, so they print too; a TextView with
            // neither text nor hint prints nothing.
            if (text.length() > 0 || text.getHint() != null) {
                System.out.println("  " + view.getClass().getSimpleName() + ": \"" + text.getText() + "\""
                        + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "")
                        + (text.getError() != null ? " error \"" + text.getError() + "\"" : "")
                        + (view.isEnabled() ? "" : " (disabled)"));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
