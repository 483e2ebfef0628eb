/*
 * Robolectric tests of SimpleDialog, using a Probe subclass that records each button callback
 * together with the activity and view it received. show() sets the arguments, shows the dialog
 * through a plain activity's fragment manager and runs the main looper so the dialog exists. One
 * test checks that the title and message come from the arguments and that an editor action on a
 * field runs the positive handler and closes the dialog. The other clicks all three buttons and
 * checks the handlers' order and arguments.
 */
package de.selnoro.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleDialogTest {

    /**
     * Public and static with the implied no-argument constructor, as fragment classes must be so
     * that they can be recreated.
     */
    public static class Probe extends SimpleDialog<Activity> {
        /**
         * Each callback adds three entries: its name, the activity and the view.
         */
        final List<Object> calls = new ArrayList<>();
        View created;

        @Override
        protected View createView(Activity activity, Context context) {
            // The view is kept so the test can check that the handlers receive this same view.
            return created = new View(context);
        }

        @Override
        protected void onPositive(Activity activity, View view) {
            calls.addAll(List.of("positive", activity, view));
        }

        @Override
        protected void onNeutral(Activity activity, View view) {
            calls.addAll(List.of("neutral", activity, view));
        }

        @Override
        protected void onNegative(Activity activity, View view) {
            calls.addAll(List.of("negative", activity, view));
        }
    }

    private final Probe dialog = new Probe();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private AlertDialog show(SimpleDialog.ArgumentsBuilder arguments) {
        dialog.setArguments(arguments.build());
        dialog.show(activity.getFragmentManager(), "probe");
        // Runs the pending fragment transaction; until then getDialog() would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void showsArgumentsAndEditorActionRunsPositive() {
        AlertDialog shown = show(new SimpleDialog.ArgumentsBuilder().setTitle("Delete?")
                .setMessage("For good").setLayout(android.R.layout.simple_list_item_1));
        assertEquals("Delete?", shadowOf(shown).getTitle().toString());
        assertEquals("For good", shadowOf(shown).getMessage().toString());
        TextView field = new TextView(activity);
        dialog.setAction(field);
        // The editor action on the field has to end in the positive handler and close the dialog.
        field.onEditorAction(0);
        assertFalse(shown.isShowing());
        // With a layout given, the handler must receive the view made from simple_list_item_1,
        // whose root is the TextView text1, and not the view from createView.
        assertEquals(List.of("positive", activity, shown.findViewById(android.R.id.text1)),
                dialog.calls);
    }

    @Test
    public void buttonsRunTheirHandlersWithTheCreatedView() {
        // Labels are given both as text and as string resource ids.
        AlertDialog shown = show(new SimpleDialog.ArgumentsBuilder().setPositive("Delete")
                .setNeutral(android.R.string.no).setNegative(android.R.string.cancel));
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // runs the handlers
        // Without a layout, each handler has to receive the view from createView.
        View view = dialog.created;
        assertEquals(List.of("positive", activity, view, "neutral", activity, view, "negative",
                activity, view), dialog.calls);
    }
}
