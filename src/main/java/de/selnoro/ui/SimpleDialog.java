package de.selnoro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * A wrapper class around the android default {@link AlertDialog.Builder}. This class provides a
 * button listener for the positive Button and the dismissing of the Dialog on enter action.
 * Additionally the construction of the Dialog has been slightly cleaned.
 * @param <A> a class extending {@link Activity}.
 */
public class SimpleDialog<A extends Activity> extends DialogFragment {
    private static final String TITLE = "TITLE";
    private static final String TITLE_ID = "TITLE_ID";
    private static final String MESSAGE = "MESSAGE";
    private static final String MESSAGE_ID = "MESSAGE_ID";
    private static final String LAYOUT = "LAYOUT";
    private static final String POSITIVE = "POSITIVE";
    private static final String POSITIVE_ID = "POSITIVE_ID";
    private static final String NEUTRAL = "NEUTRAL";
    private static final String NEUTRAL_ID = "NEUTRAL_ID";
    private static final String NEGATIVE = "NEGATIVE";
    private static final String NEGATIVE_ID = "NEGATIVE_ID";

    private A activity;
    private View view;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The unchecked cast is only as sound as the hosting activity's real type; a different
        // activity class fails later where A is used.
        this.activity = (A) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog holds no reference to a detached activity; click handlers that run
        // after this receive null.
        activity = null;
    }

    /**
     * Override to supply a view built in code; it is only asked for when no layout resource was
     * set in the arguments.
     */
    protected View createView(A activity, Context context) {
        return null;
    }

    protected void onPositive(A activity, View view) {
    }

    protected void onNeutral(A activity, View view) {
    }

    protected void onNegative(A activity, View view) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // Arguments are required: a dialog created without them fails here with a
        // NullPointerException.
        Bundle arguments = getArguments();
        // Uses the activity set in onAttach, so the dialog must be attached before it is created.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A String value takes precedence over a resource id when both were set for the same
        // element.
        if (arguments.containsKey(TITLE)) {
            builder.setTitle(arguments.getString(TITLE));
        } else if (arguments.containsKey(TITLE_ID)) {
            builder.setTitle(arguments.getInt(TITLE_ID));
        }
        if (arguments.containsKey(MESSAGE)) {
            builder.setMessage(arguments.getString(MESSAGE));
        } else if (arguments.containsKey(MESSAGE_ID)) {
            builder.setMessage(arguments.getInt(MESSAGE_ID));
        }
        if (arguments.containsKey(LAYOUT)) {
            // Inflated through the builder's context so the view picks up the dialog theme; a
            // layout argument wins over createView.
            view = LayoutInflater.from(builder.getContext()).inflate(arguments.getInt(LAYOUT), null);
        } else {
            view = createView(activity, builder.getContext());
        }
        // Without a layout or created view the dialog shows only title, message and buttons.
        if (view != null) {
            builder.setView(view);
        }
        // The listeners read the activity and view fields when clicked, not when the dialog is
        // built, so they see current values.
        DialogInterface.OnClickListener positiveListener = new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SimpleDialog.this.onPositive(activity, view);
            }
        };
        // A button only appears when its text was given; its handler is never called otherwise.
        if (arguments.containsKey(POSITIVE)) {
            builder.setPositiveButton(arguments.getString(POSITIVE), positiveListener);
        } else if (arguments.containsKey(POSITIVE_ID)) {
            builder.setPositiveButton(arguments.getInt(POSITIVE_ID), positiveListener);
        }
        DialogInterface.OnClickListener neutralListener = new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SimpleDialog.this.onNeutral(activity, view);
            }
        };
        if (arguments.containsKey(NEUTRAL)) {
            builder.setNeutralButton(arguments.getString(NEUTRAL), neutralListener);
        } else if (arguments.containsKey(NEUTRAL_ID)) {
            builder.setNeutralButton(arguments.getInt(NEUTRAL_ID), neutralListener);
        }
        DialogInterface.OnClickListener negativeListener = new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SimpleDialog.this.onNegative(activity, view);
            }
        };
        if (arguments.containsKey(NEGATIVE)) {
            builder.setNegativeButton(arguments.getString(NEGATIVE), negativeListener);
        } else if (arguments.containsKey(NEGATIVE_ID)) {
            builder.setNegativeButton(arguments.getInt(NEGATIVE_ID), negativeListener);
        }
        return builder.create();
    }

    /**
     * Let any editor action of the given {@link TextView} dismiss the dialog and trigger the
     * positive action.
     */
    protected void setAction(TextView view) {
        view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Dismissed before the positive handler runs, matching what an AlertDialog button
                // click does.
                SimpleDialog.this.dismiss();
                // The dialog's own view is passed, not the TextView that fired the action.
                SimpleDialog.this.onPositive(activity, SimpleDialog.this.view);
                // Returning true consumes every editor action, so the keyboard's default handling
                // does not run.
                return true;
            }
        });
    }

    /**
     * A {@link Builder} to create a {@link Bundle} for arguments concerning some attributes which
     * should be set to the {@link AlertDialog}. The Builder just builds a container for the
     * arguments. To create the {@link AlertDialog} the class has to be used.
     */
    public static class ArgumentsBuilder {

        /**
         * Each setter writes into this one Bundle, so the same key set twice keeps only the last
         * value.
         */
        private final Bundle args;

        /**
         * Create a new {@link ArgumentsBuilder} to create the necessary {@link Bundle} of
         * arguments.
         */
        public ArgumentsBuilder() {
            this.args = new Bundle();
        }

        /**
         * Set the given layout as the view for the {@link AlertDialog}.
         *
         * @param layout as Integer
         * @return a builder with the layout set
         */
        public ArgumentsBuilder setLayout(int layout) {
            args.putInt(LAYOUT, layout);
            return this;
        }

        /**
         * Set the given {@link String} as title text for the {@link AlertDialog}. See {@link
         * AlertDialog.Builder#setTitle(String)} for more details.
         *
         * @param title as String
         * @return a builder with the title set
         */
        public ArgumentsBuilder setTitle(String title) {
            args.putString(TITLE, title);
            return this;
        }

        /**
         * Set the given text as title text for the {@link AlertDialog}. See {@link
         * AlertDialog.Builder#setTitle(int)} for more details.
         *
         * @param id a string resource id
         * @return a builder with the title set
         */
        public ArgumentsBuilder setTitle(int id) {
            args.putInt(TITLE_ID, id);
            return this;
        }

        /**
         * Set the given {@link String} as message text for the {@link AlertDialog}. See {@link
         * AlertDialog.Builder#setMessage(String)} for more details.
         *
         * @param message as String
         * @return a builder with the message set
         */
        public ArgumentsBuilder setMessage(String message) {
            args.putString(MESSAGE, message);
            return this;
        }

        /**
         * Set the given text as message text for the {@link AlertDialog}. See {@link
         * AlertDialog.Builder#setMessage(int)} for more details.
         *
         * @param id a string resource id
         * @return a builder with the message set
         */
        public ArgumentsBuilder setMessage(int id) {
            args.putInt(MESSAGE_ID, id);
            return this;
        }

        /**
         * Set the given {@link String} as title text for the positive {@link
         * android.widget.Button}. See {@link AlertDialog.Builder#setPositiveButton(String,
         * DialogInterface.OnClickListener)} for more details.
         *
         * @param title as String
         * @return a builder with the positive button title set
         */
        public ArgumentsBuilder setPositive(String title) {
            args.putString(POSITIVE, title);
            return this;
        }

        /**
         * Set the given text as title text for the positive {@link android.widget.Button}. See
         * {@link AlertDialog.Builder#setPositiveButton(int, DialogInterface.OnClickListener)} for
         * more details.
         *
         * @param titleId a string resource id
         * @return a builder with the positive button title set
         */
        public ArgumentsBuilder setPositive(int titleId) {
            args.putInt(POSITIVE_ID, titleId);
            return this;
        }

        /**
         * Set the given {@link String} as title text for the neutral {@link android.widget.Button}.
         * See {@link AlertDialog.Builder#setNeutralButton(String, DialogInterface.OnClickListener)}
         * for more details.
         *
         * @param title as String
         * @return a builder with the neutral button title set
         */
        public ArgumentsBuilder setNeutral(String title) {
            args.putString(NEUTRAL, title);
            return this;
        }

        /**
         * Set the given text as title text for the neutral {@link android.widget.Button}. See
         * {@link AlertDialog.Builder#setNeutralButton(int, DialogInterface.OnClickListener)} for
         * more details.
         *
         * @param titleId a string resource id
         * @return a builder with the neutral button title set
         */
        public ArgumentsBuilder setNeutral(int titleId) {
            args.putInt(NEUTRAL_ID, titleId);
            return this;
        }

        /**
         * Set the given {@link String} as title text for the negative {@link android.widget.Button}.
         * See {@link AlertDialog.Builder#setNegativeButton(String, DialogInterface.OnClickListener)}
         * for more details.
         *
         * @param title as String
         * @return a builder with the negative button title set
         */
        public ArgumentsBuilder setNegative(String title) {
            args.putString(NEGATIVE, title);
            return this;
        }

        /**
         * Set the given text as title text for the negative {@link android.widget.Button}. See
         * {@link AlertDialog.Builder#setNegativeButton(int, DialogInterface.OnClickListener)} for
         * more details.
         *
         * @param titleId a string resource id
         * @return a builder with the negative button title set
         */
        public ArgumentsBuilder setNegative(int titleId) {
            args.putInt(NEGATIVE_ID, titleId);
            return this;
        }

        /**
         * Create the {@link Bundle} of arguments with all the attributes that have been set by the
         * builder.
         *
         * @return the created arguments container
         */
        public Bundle build() {
            // Returns the live Bundle, so setters called after build still change it.
            return args;
        }

    }

}
