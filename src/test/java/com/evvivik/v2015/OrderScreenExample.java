/*
 * Launches RootScanActivity as the launcher would, then opens OrderActivity with recoverCount and
 * hasOp taken from system properties. It walks the decor view tree and prints the visible texts.
 * It asserts nothing, so it passes whatever the screen shows.
 */
package com.evvivik.v2015;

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
 * Not a test: starts the app as the launcher would, opens the order screen for -DrecoverCount
 * (and -DhasOp) and prints what it shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScreenExample {
    @Test
    public void printOrderScreen() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evvivik.v2015");
        RootScanActivity root = Robolectric.buildActivity(RootScanActivity.class, launcher).setup().get();
        // Integer.getInteger and Boolean.getBoolean read -D system properties; without them the
        // order is for 1 item, with hasOp false.
        Intent order = new Intent(root, OrderActivity.class)
                .putExtra("recoverCount", Integer.getInteger("recoverCount", 1))
                .putExtra("hasOp", Boolean.getBoolean("hasOp"));
        print(Robolectric.buildActivity(OrderActivity.class, order).setup().get().getWindow().getDecorView());
    }

    /** One line for each visible text, and a row's texts on one line. */
    private static void print(View view) {
        // A hidden view hides its whole subtree, so nothing below it prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            StringBuilder row = new StringBuilder();
            // A group made only of TextViews prints as one row joined by tabs. The first child
            // that is not a TextView sets row to null, and the group is then walked child by child
            // instead.
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (!(child instanceof TextView)) {
                    row = null;
                    break;
                }
                if (child.getVisibility() == View.VISIBLE) {
                    // Hidden TextViews are left out of the row.
                    row.append(((TextView) child).getText()).append("\t");
                }
            }
            // A row whose TextViews are all hidden stays empty and falls through to the walk
            // below, where each hidden child returns at once, so nothing prints.
            if (row != null && row.length() > 0) {
                System.out.println(row.toString().trim());
                return;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
