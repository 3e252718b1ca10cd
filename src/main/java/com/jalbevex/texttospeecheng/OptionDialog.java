/*
 * Builds and shows Android AlertDialogs from plain arguments: title, icon, message, up to three
 * buttons, and optionally checkboxes, radio buttons, a seek bar, a template view or
 * caller-supplied input views. User actions are reported through FileUtils.Request callbacks held
 * in public fields, which callers set before calling a show method. The shorter showDialog
 * overloads funnel into the ten-argument message overload or the custom-view overload. Generated
 * views reach the callbacks through their args lists, while custom-view values are read on a
 * button click or through collectInputs. Every showDialog overload builds the dialog on the main
 * looper after a 10 ms delay, whereas showDialogImmediate creates and shows it at once; a
 * completed button click cancels the dialog and calls release.
 */
package com.jalbevex.texttospeecheng;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.ads.nativetemplates.TemplateView;

/**
 * One instance tracks one dialog at a time in its dialog and builder fields, so a second show call
 * on the same instance replaces the builder used by the first one's pending runnable.
 */
public class OptionDialog {

    /**
     * Used for the builder and for every view created here; release sets it to null.
     */
    private Context context = null;
    /**
     * Assigned only when the dialog is created, either in a posted runnable or in
     * showDialogImmediate, and set back to null by release.
     */
    private AlertDialog dialog = null;
    /**
     * Shared between a show call and its posted runnable, which calls create on it about 10 ms
     * later.
     */
    private AlertDialog.Builder builder = null;
    /**
     * Invoked from the dialog's show listener; it is only attached when this field is non-null at
     * creation time.
     */
    public FileUtils.Request showCallback = null;
    public FileUtils.Request positiveCallback = null;
    public FileUtils.Request negativeCallback = null;
    public FileUtils.Request neutralCallback = null;
    /**
     * Receives the seek bar's new progress in args slot 0 on every change; it is used only by the
     * overload that takes progressBarMax.
     */
    public FileUtils.Request seekBarCallback = null;
    /**
     * Fired when the dialog closes by a button, back or an outside touch. A close made by
     * release is not reported.
     */
    public FileUtils.Request dismissCallback = null;
    /**
     * Holds the custom views of the last custom-view showDialog call, so that collectInputs can
     * read their current values; it is null after any other kind of call.
     */
    private View[] dialogViews = null;

    /**
     * Only stores the context; nothing is built until a show method runs.
     */
    public OptionDialog(Context context) {
        this.context = context;
    }

    /**
     * Clears the dialog, context, builder and the positive, negative and neutral callbacks,
     * calling release on each callback first. showCallback, seekBarCallback and dialogViews are
     * left as they are. Every button handler calls this, so after a click this instance has no
     * context for another showDialog call. The dismiss listener is detached before the cancel, so
     * dismissCallback (also kept) does not fire for a close made here.
     */
    public void release() {
        // The dialog field is still null while a posted runnable is pending, and in that case
        // there is nothing to cancel.
        if (dialog != null) {
            // Detaching the listener first keeps this cancel from reaching dismissCallback.
            dialog.setOnDismissListener(null);
            dialog.cancel();
            dialog = null;
        }
        context = null;
        builder = null;
        // Each button callback is released before being dropped, so it cannot be invoked again
        // through this instance.
        if (positiveCallback != null) {
            positiveCallback.release();
            positiveCallback = null;
        }
        if (negativeCallback != null) {
            negativeCallback.release();
            negativeCallback = null;
        }
        if (neutralCallback != null) {
            neutralCallback.release();
            neutralCallback = null;
        }

    }

    /**
     * Untitled dialog with one button; it goes through the ten-argument overload with no icon,
     * extras or template.
     */
    public void showDialog(boolean notCancelable, String message, String btnPositive) {
        showDialog(notCancelable, 0, null, message, btnPositive, null, null, null, null, null);
    }

    public void showDialog(boolean notCancelable, String title, String message, String btnPositive) {
        showDialog(notCancelable, 0, title, message, btnPositive, null, null, null, null, null);
    }

    /**
     * The template view becomes the dialog's content view in place of any generated layout.
     */
    public void showDialog(boolean notCancelable, String title, String message, String btnPositive, TemplateView templateView) {
        showDialog(notCancelable, 0, title, message, btnPositive, null, null, null, null, templateView);
    }

    /**
     * A negative button is added only when btnNegative passes FileUtils.isNotEmpty.
     */
    public void showDialog(boolean notCancelable, String title, String message, String btnPositive, String btnNegative) {
        showDialog(notCancelable, 0, title, message, btnPositive, btnNegative, null, null, null, null);
    }

    public void showDialog(boolean notCancelable, String title, String message, String btnPositive, String btnNegative, String btnNeutral) {
        showDialog(notCancelable, 0, title, message, btnPositive, btnNegative, btnNeutral, null, null, null);
    }

    /**
     * The checkboxes are passed through the non-seekbar overload, which appends them to the
     * positive args only.
     */
    public void showDialog(boolean notCancelable, String message, String btnPositive, String btnNegative, String[] checkBoxes) {
        // Passes no icon, title or neutral button, so the dialog shows only the message, the
        // checkboxes and up to two buttons.
        showDialog(notCancelable, 0, null, message, btnPositive, btnNegative, null, checkBoxes);
    }

    /**
     * Forwards with no radio buttons and no template view.
     */
    public void showDialog(final boolean notCancelable, int iconId, String title, String message, String btnPositive, String btnNegative, String btnNeutral, String[] checkBoxes) {
        showDialog(notCancelable, iconId, title, message, btnPositive, btnNegative, btnNeutral, checkBoxes, null, null);
    }

    /**
     * Same flow as the ten-argument overload, plus a seek bar when progressBarMax is positive. The
     * checkbox and radio arrays are appended to both the positive and the negative args, and
     * neutralCallback receives neither.
     */
    public void showDialog(final boolean notCancelable, int iconId, String title, String message, String btnPositive, String btnNegative, String btnNeutral,
                           String[] checkBoxes, String[] radioButtons, TemplateView templateView, int progressBarMax) {

        // A fresh builder is made on every call, so no icon, title or button carries over from a
        // previous dialog.
        builder = new AlertDialog.Builder(context);

        // A blank title is set when an icon is given, so that the icon has a title area to sit in.
        if (iconId != 0) {
            builder.setIcon(iconId);
            if (FileUtils.isEmpty(title)) {
                title = " ";
            }
        }

        if (title != null) {
            if (FileUtils.isEmpty(title)) {
                title = " ";
            }
            builder.setTitle(title);
        }

        // When FileUtils.isEmpty reports the message empty, a single space is shown in its place.
        if (FileUtils.isEmpty(message)) {
            message = " ";
        }

        if (message != null) {
            builder.setMessage(message);
        }

        CheckBox[] checkBoxesView = null;
        RadioGroup radioGroup = null;
        RadioButton[] radioButtonsView = null;
        LinearLayout ll = null;

        // A non-positive progressBarMax adds no seek bar at all.
        if (progressBarMax > 0) {
            ll = new LinearLayout(context);
            SeekBar progressBar = new SeekBar(context);
            AppHelper appContext = AppHelper.getInstance();
            // The seek bar is sized to 70 percent of the screen width and 5 percent of the screen
            // height, as reported by AppHelper.percentOf.
            progressBar.setLayoutParams(new RelativeLayout.LayoutParams(appContext.percentOf(appContext.screenWidth, 70), appContext.percentOf(appContext.screenHeight, 5)));
            progressBar.setMax(progressBarMax);

            // Without a seekBarCallback, the bar is shown but no listener is attached.
            if (seekBarCallback != null) {
                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int newVal, boolean fromUser) {
                        // Checked again because the field can be cleared or replaced after the
                        // listener was attached.
                        if (seekBarCallback != null) {
                            if (seekBarCallback.args == null) {
                                seekBarCallback.args = new FileUtils.ArgList<>();
                            }
                            // Slot 0 is overwritten on each change, and fromUser is not checked,
                            // so changes made by code are reported as well. For example, dragging
                            // from 0 to 3 may invoke the callback with 1, then 2, then 3.
                            seekBarCallback.args.put(0, newVal);
                            seekBarCallback.invoke();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
            ll.addView(progressBar);
        }

        // The checkbox views are created here and handed to the callbacks, which read their
        // checked state when a button calls invoke.
        if (checkBoxes != null) {
            checkBoxesView = new CheckBox[checkBoxes.length];
            // This assignment replaces any layout created for the seek bar above.
            ll = new LinearLayout(context);
            for (int i = 0; i < checkBoxes.length; i++) {
                CheckBox cb = new CheckBox(context);
                cb.setText(checkBoxes[i]);
                ll.addView(cb);
                checkBoxesView[i] = cb;
            }
            if (positiveCallback != null) {
                if (positiveCallback.args == null) {
                    positiveCallback.args = new FileUtils.ArgList<>();
                }
                positiveCallback.args.add(checkBoxesView);
            }
            if (negativeCallback != null) {
                if (negativeCallback.args == null) {
                    negativeCallback.args = new FileUtils.ArgList<>();
                }
                negativeCallback.args.add(checkBoxesView);
            }
        }

        // All radio buttons go into one RadioGroup, so at most one of them can be checked.
        if (radioButtons != null) {
            radioGroup = new RadioGroup(context);
            radioButtonsView = new RadioButton[radioButtons.length];
            // When checkboxes already created a layout, the group is added below them in that same
            // layout.
            if (ll == null) {// no layout created yet
                ll = new LinearLayout(context);
            }
            for (int i = 0; i < radioButtons.length; i++) {
                RadioButton rb = new RadioButton(context);
                rb.setText(radioButtons[i]);
                radioGroup.addView(rb);
                radioButtonsView[i] = rb;
            }
            // Only the group is added to the layout; the individual buttons are reached through
            // radioButtonsView.
            ll.addView(radioGroup);
            if (positiveCallback != null) {
                if (positiveCallback.args == null) {
                    positiveCallback.args = new FileUtils.ArgList<>();
                }
                positiveCallback.args.add(radioButtonsView);
            }
            if (negativeCallback != null) {
                if (negativeCallback.args == null) {
                    negativeCallback.args = new FileUtils.ArgList<>();
                }
                negativeCallback.args.add(radioButtonsView);
            }
        }

        // Generated views are shown only when at least one of seek bar, checkboxes or radio
        // buttons was requested.
        if (ll != null) {
            builder.setView(ll);
        }

        // A later setView call replaces the earlier one, so a template view takes the place of the
        // generated layout.
        if (templateView != null) {
            builder.setView(templateView);
        }

        // The positive button always exists in this overload and is labelled "close" when no label
        // is given.
        if (FileUtils.isEmpty(btnPositive)) {
            btnPositive = "close";
        }

        // The callback runs before the dialog is cancelled, so it can still read the checkbox and
        // radio views passed in its args.
        builder.setPositiveButton(btnPositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (positiveCallback != null) {
                    positiveCallback.invoke();
                }
                // This cancel fires dismissCallback, and release then detaches the listener and
                // clears the button callbacks.
                dialog.cancel();
                release();
            }
        });

        // Negative and neutral buttons are optional and appear only with a non-empty label.
        if (FileUtils.isNotEmpty(btnNegative)) {
            builder.setNegativeButton(btnNegative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeCallback != null) {
                        negativeCallback.invoke();
                    }
                    dialog.cancel();
                    release();
                }
            });
        }

        if (FileUtils.isNotEmpty(btnNeutral)) {
            builder.setNeutralButton(btnNeutral, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (neutralCallback != null) {
                        neutralCallback.invoke();
                    }
                    dialog.cancel();
                    release();
                }
            });
        }

        // Creation and show are posted to the main looper about 10 ms later, so the method returns
        // before the dialog exists and the dialog field keeps its previous value until then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog = builder.create();
                    attachDismissCallback();
                    // notCancelable == true makes the dialog non-cancelable, so back and outside
                    // touches do nothing. false allows them.
                    if (notCancelable) {
                        dialog.setCancelable(false);
                    } else {
                        dialog.setCancelable(true);
                    }
                    // The show listener is attached only if showCallback is already set at
                    // creation time; setting it afterwards has no effect for this dialog.
                    if (showCallback != null) {
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            public void onShow(DialogInterface dialog) {
                                try {
                                    if (showCallback != null) {
                                        showCallback.invoke();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Any exception during creation or show is printed, and no dialog appears.
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10);
    }

    /**
     * Uses a default text size of 1.5 percent of the screen height for the custom views.
     */
    public void showDialog(final boolean notCancelable, int iconId, String title, String btnPositive, String btnNegative, String btnNeutral, final View[] customViews) {
        // FileUtils.percentOf returns the float text size that the other overload expects.
        showDialog(notCancelable, iconId, title, btnPositive, btnNegative, btnNeutral, customViews, FileUtils.percentOf(AppHelper.getInstance().screenHeight, 1.5f));
    }

    /**
     * Places caller-supplied views in a padded vertical scroll area. Each button reads their
     * values into its callback's args before invoking it. Unlike the message overloads, there is
     * no message, and the positive button appears only when a label is given.
     */
    public void showDialog(final boolean notCancelable, int iconId, String title, String btnPositive, String btnNegative, String btnNeutral, final View[] customViews, float textSizePx) {

        // Any exception while building is printed and the method returns without showing anything.
        try {
            builder = new AlertDialog.Builder(context);

            // A blank title is set when an icon is given, so that the icon has a title area to sit
            // in.
            if (iconId != 0) {
                builder.setIcon(iconId);
                if (FileUtils.isEmpty(title)) {
                    title = " ";
                }
            }

            if (title != null) {
                if (FileUtils.isEmpty(title)) {
                    title = " ";
                }
                builder.setTitle(title);
            }

            // Reset first so that collectInputs never reads views left over from an earlier call.
            dialogViews = null;
            if (customViews != null) {
                dialogViews = customViews;
                AppHelper appContext = AppHelper.getInstance();

                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.VERTICAL);

                ScrollView scrollView = new ScrollView(context);
                // Horizontal padding is 2 percent of the screen width and the top padding is 2
                // percent of the screen height; the bottom padding is 0.
                int hpadding = appContext.percentOf(appContext.screenWidth, 2);
                int vpadding = appContext.percentOf(appContext.screenHeight, 2);
                scrollView.setPadding(hpadding, vpadding, hpadding, 0);

                // Views are stacked in array order, and null entries are skipped.
                for (int i = 0; i < customViews.length; i++) {
                    if (customViews[i] != null) {
                        // EditText, CheckBox and RadioButton are TextView subclasses, so they
                        // receive the pixel size too.
                        if (customViews[i] instanceof TextView) {
                            ((TextView) customViews[i]).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                        }
                        ll.addView(customViews[i]);
                    }
                }

                // The ScrollView wraps the single vertical layout, so a long list of inputs can
                // scroll inside the dialog.
                scrollView.addView(ll);
                builder.setView(scrollView);
            }


            // With an empty label there is no positive button, and positiveCallback is never
            // invoked from this dialog.
            if (FileUtils.isNotEmpty(btnPositive)) {
                builder.setPositiveButton(btnPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (positiveCallback != null) {
                                // Values are appended after any args the caller set, in view
                                // order. Null views and views of other types add nothing, so an
                                // arg's position need not equal its view's index. For example,
                                // views [TextView, EditText, DatePicker] give two args: the text,
                                // then the date.
                                for (int i = 0; i < customViews.length; i++) {
                                    if (customViews[i] == null) {
                                        continue;
                                    }
                                    // DatePicker.getMonth is zero-based, hence the plus one. For
                                    // example, year Y with month index 4 and day 7 becomes
                                    // "Y.5.7".
                                    if (customViews[i] instanceof DatePicker) {
                                        String val = ((DatePicker) customViews[i]).getYear() + "." + (((DatePicker) customViews[i]).getMonth() + 1) + "." + ((DatePicker) customViews[i]).getDayOfMonth();
                                        if (positiveCallback.args == null) {
                                            positiveCallback.args = new FileUtils.ArgList<>();
                                        }
                                        positiveCallback.args.add(val);
                                    } else if (customViews[i] instanceof RadioGroup) {
                                        if (positiveCallback.args == null) {
                                            positiveCallback.args = new FileUtils.ArgList<>();
                                        }
                                        // RadioGroup and CheckBox are passed as view objects, so
                                        // the callback reads the checked state itself.
                                        positiveCallback.args.add(customViews[i]);
                                    } else if (customViews[i] instanceof EditText) {
                                        // Only the text content is passed, as a String.
                                        Editable val = ((EditText) customViews[i]).getText();
                                        if (val != null) {
                                            if (positiveCallback.args == null) {
                                                positiveCallback.args = new FileUtils.ArgList<>();
                                            }
                                            positiveCallback.args.add(val.toString());
                                        }
                                    } else if (customViews[i] instanceof CheckBox) {
                                        if (positiveCallback.args == null) {
                                            positiveCallback.args = new FileUtils.ArgList<>();
                                        }
                                        positiveCallback.args.add(customViews[i]);
                                    }
                                }
                                // Invoked once, after every view has been read.
                                positiveCallback.invoke();
                            }
                            // If any step above throws, the exception is printed and the later
                            // steps do not run, so the dialog stays open.
                            dialog.cancel();
                            release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Same collection as for the positive button, but into negativeCallback's args.
            if (FileUtils.isNotEmpty(btnNegative)) {
                builder.setNegativeButton(btnNegative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (negativeCallback != null) {
                                // Values are appended in view order, with the same per-type rules
                                // as the positive handler.
                                for (int i = 0; i < customViews.length; i++) {
                                    if (customViews[i] == null) {
                                        continue;
                                    }

                                    if (customViews[i] instanceof DatePicker) {
                                        String val = ((DatePicker) customViews[i]).getYear() + "." + (((DatePicker) customViews[i]).getMonth() + 1) + "." + ((DatePicker) customViews[i]).getDayOfMonth();
                                        if (negativeCallback.args == null) {
                                            negativeCallback.args = new FileUtils.ArgList<>();
                                        }
                                        negativeCallback.args.add(val);
                                    } else if (customViews[i] instanceof RadioGroup) {
                                        if (negativeCallback.args == null) {
                                            negativeCallback.args = new FileUtils.ArgList<>();
                                        }
                                        negativeCallback.args.add(customViews[i]);
                                    } else if (customViews[i] instanceof EditText) {
                                        Editable val = ((EditText) customViews[i]).getText();
                                        if (val != null) {
                                            if (negativeCallback.args == null) {
                                                negativeCallback.args = new FileUtils.ArgList<>();
                                            }
                                            negativeCallback.args.add(val.toString());
                                        }
                                    } else if (customViews[i] instanceof CheckBox) {
                                        if (negativeCallback.args == null) {
                                            negativeCallback.args = new FileUtils.ArgList<>();
                                        }
                                        negativeCallback.args.add(customViews[i]);
                                    }
                                }
                                negativeCallback.invoke();
                            }
                            dialog.cancel();
                            release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Same collection as for the positive button, but into neutralCallback's args.
            if (FileUtils.isNotEmpty(btnNeutral)) {
                builder.setNeutralButton(btnNeutral, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (neutralCallback != null) {
                                for (int i = 0; i < customViews.length; i++) {
                                    if (customViews[i] == null) {
                                        continue;
                                    }

                                    if (customViews[i] instanceof DatePicker) {
                                        String val = ((DatePicker) customViews[i]).getYear() + "." + (((DatePicker) customViews[i]).getMonth() + 1) + "." + ((DatePicker) customViews[i]).getDayOfMonth();
                                        if (neutralCallback.args == null) {
                                            neutralCallback.args = new FileUtils.ArgList<>();
                                        }
                                        neutralCallback.args.add(val);
                                    } else if (customViews[i] instanceof RadioGroup) {
                                        if (neutralCallback.args == null) {
                                            neutralCallback.args = new FileUtils.ArgList<>();
                                        }
                                        neutralCallback.args.add(customViews[i]);
                                    } else if (customViews[i] instanceof EditText) {
                                        Editable val = ((EditText) customViews[i]).getText();
                                        if (val != null) {
                                            if (neutralCallback.args == null) {
                                                neutralCallback.args = new FileUtils.ArgList<>();
                                            }
                                            neutralCallback.args.add(val.toString());
                                        }
                                    } else if (customViews[i] instanceof CheckBox) {
                                        if (neutralCallback.args == null) {
                                            neutralCallback.args = new FileUtils.ArgList<>();
                                        }
                                        neutralCallback.args.add(customViews[i]);
                                    }
                                }
                                neutralCallback.invoke();
                            }
                            dialog.cancel();
                            release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Creation and show are deferred to the main looper about 10 ms later, just as in the
            // message overloads.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog = builder.create();
                        attachDismissCallback();
                        if (notCancelable) {
                            dialog.setCancelable(false);
                        } else {
                            dialog.setCancelable(true);
                        }
                        if (showCallback != null) {
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                public void onShow(DialogInterface dialog) {
                                    try {
                                        if (showCallback != null) {
                                            showCallback.invoke();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current values of the last custom-view dialog's views, using the same type rules
     * and order as the button handlers. Because release does not clear dialogViews, the values can
     * still be read after the dialog closes.
     */
    public FileUtils.ArgList<Object> collectInputs() {
        // Returns null when the last show call had no custom views.
        if (dialogViews == null) {
            return null;
        }

        // The list is created lazily, so the result is null when no view produced a value, for
        // example when every view is a plain TextView.
        FileUtils.ArgList<Object> inputs = null;
        try {
            for (int i = 0; i < dialogViews.length; i++) {
                if (dialogViews[i] == null) {
                    continue;
                }

                // The date is formatted as year, one-based month and day joined by dots, the same
                // as in the button handlers.
                if (dialogViews[i] instanceof DatePicker) {
                    String val = ((DatePicker) dialogViews[i]).getYear() + "." + (((DatePicker) dialogViews[i]).getMonth() + 1) + "." + ((DatePicker) dialogViews[i]).getDayOfMonth();
                    if (inputs == null) {
                        inputs = new FileUtils.ArgList<>();
                    }
                    inputs.add(val);
                } else if (dialogViews[i] instanceof RadioGroup) {
                    if (inputs == null) {
                        inputs = new FileUtils.ArgList<>();
                    }
                    // The RadioGroup itself is returned; a caller can find the selected button
                    // through it.
                    inputs.add(dialogViews[i]);
                } else if (dialogViews[i] instanceof EditText) {
                    Editable val = ((EditText) dialogViews[i]).getText();
                    if (val != null) {
                        if (inputs == null) {
                            inputs = new FileUtils.ArgList<>();
                        }
                        inputs.add(val.toString());
                    }
                } else if (dialogViews[i] instanceof CheckBox) {
                    if (inputs == null) {
                        inputs = new FileUtils.ArgList<>();
                    }
                    inputs.add(dialogViews[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On an exception, the values gathered before the failure are still returned.
        return inputs;
    }

    /**
     * Target of the shorter message overloads. It adds optional checkboxes and radio buttons in
     * one layout and hands their view arrays to the callbacks through args, then posts creation to
     * the main looper.
     */
    public void showDialog(final boolean notCancelable, int iconId, String title, String message, String btnPositive, String btnNegative, String btnNeutral, String[] checkBoxes, String[] radioButtons, TemplateView templateView) {

        builder = new AlertDialog.Builder(context);

        if (iconId != 0) {
            builder.setIcon(iconId);
            if (FileUtils.isEmpty(title)) {
                title = " ";
            }
        }

        if (title != null) {
            if (FileUtils.isEmpty(title)) {
                title = " ";
            }
            builder.setTitle(title);
        }

        if (FileUtils.isEmpty(message)) {
            message = " ";
        }

        if (message != null) {
            builder.setMessage(message);
        }

        CheckBox[] checkBoxesView = null;
        RadioGroup radioGroup = null;
        RadioButton[] radioButtonsView = null;
        LinearLayout ll = null;

        // Checkbox views are created only when an array is passed; an empty array gives an empty
        // layout.
        if (checkBoxes != null) {
            checkBoxesView = new CheckBox[checkBoxes.length];
            ll = new LinearLayout(context);
            for (int i = 0; i < checkBoxes.length; i++) {
                CheckBox cb = new CheckBox(context);
                cb.setText(checkBoxes[i]);
                ll.addView(cb);
                checkBoxesView[i] = cb;
            }
            if (positiveCallback != null) {
                if (positiveCallback.args == null) {
                    positiveCallback.args = new FileUtils.ArgList<>();
                }
                // In this overload the checkbox array is appended after the caller's args and the
                // radio array is stored at slot 1. Only the positive callback receives the
                // checkboxes, but all three callbacks receive the radio buttons.
                positiveCallback.args.add(checkBoxesView);
            }
        }

        // When checkboxes already created a layout, the radio group is added below them.
        if (radioButtons != null) {
            radioGroup = new RadioGroup(context);
            radioButtonsView = new RadioButton[radioButtons.length];
            if (ll == null) {// no layout created yet
                ll = new LinearLayout(context);
            }
            for (int i = 0; i < radioButtons.length; i++) {
                RadioButton rb = new RadioButton(context);
                rb.setText(radioButtons[i]);
                radioGroup.addView(rb);
                radioButtonsView[i] = rb;
            }
            ll.addView(radioGroup);
            if (positiveCallback != null) {
                if (positiveCallback.args == null) {
                    positiveCallback.args = new FileUtils.ArgList<>();
                }
                // Storing with put at slot 1 rather than appending puts the radio array at the
                // same position in all three callbacks.
                positiveCallback.args.put(1, radioButtonsView);
            }
            if (negativeCallback != null) {
                if (negativeCallback.args == null) {
                    negativeCallback.args = new FileUtils.ArgList<>();
                }
                negativeCallback.args.put(1, radioButtonsView);
            }
            if (neutralCallback != null) {
                if (neutralCallback.args == null) {
                    neutralCallback.args = new FileUtils.ArgList<>();
                }
                neutralCallback.args.put(1, radioButtonsView);
            }
        }

        // Only one content view is set: a template view wins, and the checkbox and radio layout is
        // then not shown.
        if (templateView != null) {
            builder.setView(templateView);
        } else if (ll != null) {
            builder.setView(ll);
        }

        // The positive button always exists here and is labelled "close" when no label is given.
        if (FileUtils.isEmpty(btnPositive)) {
            btnPositive = "close";
        }

        // Callback args were filled before show, so the callback sees the checkbox and radio views
        // when it is invoked.
        builder.setPositiveButton(btnPositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (positiveCallback != null) {
                    positiveCallback.invoke();
                }
                dialog.cancel();
                release();
            }
        });

        if (FileUtils.isNotEmpty(btnNegative)) {
            builder.setNegativeButton(btnNegative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeCallback != null) {
                        negativeCallback.invoke();
                    }
                    dialog.cancel();
                    release();
                }
            });
        }

        if (FileUtils.isNotEmpty(btnNeutral)) {
            builder.setNeutralButton(btnNeutral, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (neutralCallback != null) {
                        neutralCallback.invoke();
                    }
                    dialog.cancel();
                    release();
                }
            });
        }

        // Creation is posted to the main looper with a 10 ms delay, so showDialog returns before
        // the dialog exists.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog = builder.create();
                    attachDismissCallback();
                    if (notCancelable) {
                        dialog.setCancelable(false);
                    } else {
                        dialog.setCancelable(true);
                    }
                    if (showCallback != null) {
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            public void onShow(DialogInterface dialog) {
                                try {
                                    if (showCallback != null) {
                                        showCallback.invoke();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10);
    }

    /**
     * Same inputs as the ten-argument overload, but the dialog is created and shown on the calling
     * thread before returning. The template view is added below the checkboxes and radio buttons
     * instead of replacing them. No show listener is attached here, so showCallback does not fire.
     */
    public void showDialogImmediate(final boolean notCancelable, int iconId, String title, String message, String btnPositive, String btnNegative, String btnNeutral, String[] checkBoxes, String[] radioButtons, TemplateView templateView) {
        try {
            // Everything, including create and show, is inside one try, so any exception is
            // printed and no dialog appears.
            builder = new AlertDialog.Builder(context);

            if (iconId != 0) {
                builder.setIcon(iconId);
                if (FileUtils.isEmpty(title)) {
                    title = " ";
                }
            }

            if (title != null) {
                if (FileUtils.isEmpty(title)) {
                    title = " ";
                }
                builder.setTitle(title);
            }

            if (FileUtils.isEmpty(message)) {
                message = " ";
            }

            if (message != null) {
                builder.setMessage(message);
            }

            CheckBox[] checkBoxesView = null;
            RadioGroup radioGroup = null;
            RadioButton[] radioButtonsView = null;
            LinearLayout ll = null;

            if (checkBoxes != null) {
                checkBoxesView = new CheckBox[checkBoxes.length];
                ll = new LinearLayout(context);
                for (int i = 0; i < checkBoxes.length; i++) {
                    CheckBox cb = new CheckBox(context);
                    cb.setText(checkBoxes[i]);
                    ll.addView(cb);
                    checkBoxesView[i] = cb;
                }
                if (positiveCallback != null) {
                    if (positiveCallback.args == null) {
                        positiveCallback.args = new FileUtils.ArgList<>();
                    }
                    // The checkbox array is stored at slot 0 of the positive args only; negative
                    // and neutral callbacks do not receive it.
                    positiveCallback.args.put(0, checkBoxesView);
                }
            }

            if (radioButtons != null) {
                radioGroup = new RadioGroup(context);
                radioButtonsView = new RadioButton[radioButtons.length];
                if (ll == null) {// no layout created yet
                    ll = new LinearLayout(context);
                }
                for (int i = 0; i < radioButtons.length; i++) {
                    RadioButton rb = new RadioButton(context);
                    rb.setText(radioButtons[i]);
                    radioGroup.addView(rb);
                    radioButtonsView[i] = rb;
                }
                ll.addView(radioGroup);
                if (positiveCallback != null) {
                    if (positiveCallback.args == null) {
                        positiveCallback.args = new FileUtils.ArgList<>();
                    }
                    // The radio array goes to slot 1 of the positive args only.
                    positiveCallback.args.put(1, radioButtonsView);
                }
            }

            // A layout is created if needed, so that the template view can be shown alone.
            if (templateView != null) {
                if (ll == null) {
                    ll = new LinearLayout(context);
                }
                // A view can have only one parent, so the template view is first removed from
                // wherever it was attached before being added here.
                ViewParent parent = templateView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(templateView);
                }
                // Added last, so the template view appears below any checkboxes and radio buttons.
                ll.addView(templateView);
            }

            if (ll != null) {
                builder.setView(ll);
            }

            if (FileUtils.isEmpty(btnPositive)) {
                btnPositive = "close";
            }

            builder.setPositiveButton(btnPositive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveCallback != null) {
                        positiveCallback.invoke();
                    }
                    dialog.cancel();
                    release();
                }
            });

            if (FileUtils.isNotEmpty(btnNegative)) {
                builder.setNegativeButton(btnNegative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeCallback != null) {
                            negativeCallback.invoke();
                        }
                        dialog.cancel();
                        release();
                    }
                });
            }

            if (FileUtils.isNotEmpty(btnNeutral)) {
                builder.setNeutralButton(btnNeutral, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (neutralCallback != null) {
                            neutralCallback.invoke();
                        }
                        dialog.cancel();
                        release();
                    }
                });
            }

            // Unlike the other show methods, the dialog field is set before this method returns.
            dialog = builder.create();
            attachDismissCallback();
            if (notCancelable) {
                dialog.setCancelable(false);
            } else {
                dialog.setCancelable(true);
            }
            // Shown directly, so the caller must already be on a thread where dialogs can be
            // shown.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A button's own cancel queues the dismiss message before release detaches the listener, so
     * button closes still fire dismissCallback.
     */
    private void attachDismissCallback() {
        // Attached right after create in every show path, so that back presses, outside touches
        // and button cancels all reach dismissCallback until release detaches it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                try {
                    if (dismissCallback != null) {
                        dismissCallback.invoke();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
