/*
 * Shows Android AlertDialogs and Toasts for one Context. Each dialog method builds a new
 * AlertDialog.Builder into the shared dialogBuilder field and wires every button to the matching
 * EventDispatcher field. It then either shows the dialog at once or posts the show to the main
 * looper after 10 ms. Posted work reads dialogBuilder or context only when it runs, so a later
 * show call or release() changes what appears. The toast helpers turn a null or empty message into
 * an empty long toast, and the timed forms re-show one toast every second through a
 * CountDownTimer.
 */
package com.jalbevex.texttospeecheng;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

public class DialogBuilder {

    public interface EventCallback { void onEvent(); }
    public interface ValueEventCallback { void onEvent(FileUtils.ArgList<Object> val); }

    /**
     * Each button listener reads its dispatcher field at click time, not when the dialog is built,
     * so replacing one of these fields after a dialog is shown still changes which dispatcher
     * fires.
     */
    public EventDispatcher positiveCallback = new EventDispatcher();
    public EventDispatcher negativeCallback = new EventDispatcher();
    public EventDispatcher neutralCallback = new EventDispatcher();

    /**
     * Shared by every show method and by the posted runnables; each new show call overwrites it.
     */
    AlertDialog.Builder dialogBuilder;

    Context context;
    public DialogBuilder(Context ctx) { context = ctx; }
    /**
     * Pending delayed dialogs then find a null dialogBuilder, and the delayed toasts find no
     * context or are skipped by displayToast, so nothing posted before release() is shown.
     */
    public void release() { context = null; dialogBuilder = null; }

    /**
     * Does no null check of its own; its only caller, the showTimedToastDelayed runnable, tests
     * context first.
     */
    private Toast makeToast(CharSequence msg)
    { return Toast.makeText(context, msg, Toast.LENGTH_LONG); }
    /**
     * Used by showToast and showToastDelayed; unlike the static form below, it also prints and
     * swallows any exception from makeText or show.
     */
    private void displayToast(CharSequence msg)
    {
        try {
            if (msg == null) return;
            if (context == null) return;
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            if (toast == null) return;
            toast.show();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Has no try/catch, so an exception from makeText or show reaches the caller of the static
     * showToast.
     */
    private static void displayToast(Context ctx, CharSequence msg)
    {
        if (ctx == null) return;
        if (msg == null) return;
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
        if (toast == null) return;
        toast.show();
    }

    /**
     * Passes false for notCancelable (back and outside touches close the dialog), no icon
     * and no neutral button.
     */
    public boolean showDialog(String title, String message, String positiveButton, String negativeButton) { return showDialog(false, 0, title, message, positiveButton, negativeButton,null); }
    public boolean showDialog(boolean notCancelable, int iconId, String title, String message, String positiveButton) { return showDialog(notCancelable, iconId, title, message, positiveButton, null, null); }
    public boolean showDialog(boolean notCancelable, int iconId, String title, String message, String positiveButton, String negativeButton) { return showDialog(notCancelable, iconId, title, message, positiveButton, negativeButton,null); }
    /**
     * A null title or message is left out, and a button is added only when its label is non-null.
     * The result is always true, because exceptions from show() are printed and swallowed.
     * As in OptionDialog, notCancelable == true makes the dialog non-cancelable, so only its buttons
     * close it (the quit dialogs rely on this to clear quitPending); false allows back and outside
     * touches. The showDelayedDialog forms read the flag the same way.
     */
    public boolean showDialog(boolean notCancelable, int iconId, String title, String message, String positiveButton, String negativeButton, String neutralButton)
    {

        // The builder is shown synchronously below, so this overload runs on the calling thread;
        // the showDelayedDialog forms post their show to the main looper instead.
        dialogBuilder = new AlertDialog.Builder(context);
        if (title != null)
        { dialogBuilder.setTitle(title); }

        if (iconId != 0) { dialogBuilder.setIcon(iconId); }
        if (message != null)
        { dialogBuilder.setMessage(message); }
        if (positiveButton != null)
        {
            dialogBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                { if (positiveCallback != null) positiveCallback.dispatch(); }
            });
        }
        if (negativeButton != null)
        {
            dialogBuilder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                { if (negativeCallback != null) negativeCallback.dispatch(); }
            });
        }

        if (neutralButton != null)
        {
            dialogBuilder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                { if (neutralCallback != null) neutralCallback.dispatch(); }
            });
        }
        try {
            if (notCancelable) {
                dialogBuilder.setCancelable(false);
            } else {
                dialogBuilder.setCancelable(true);
            }

            // Any exception here is printed and swallowed, and the method still returns true, so
            // the result does not tell the caller whether a dialog appeared.
            dialogBuilder.show();
        } catch (final RuntimeException e) {
            e.printStackTrace();
        }
        catch (Exception e) { e.printStackTrace(); }

        return true;
    }

    public boolean showDelayedDialog(String title, String message, String positiveButton, String negativeButton)
    {return showDelayedDialog(0, title, message, positiveButton, negativeButton);}

    public boolean showDelayedDialog(int iconId, String title, String message, String positiveButton, String negativeButton)
    { return showDelayedDialog(false, iconId, title, message, positiveButton, negativeButton); }

    /**
     * With a null message or null button label, the isEmpty checks throw NullPointerException to
     * the caller, since they sit outside the try. An empty message or button label returns false
     * and shows nothing. A null title throws inside the try and also returns false.
     */
    public boolean showDelayedDialog(final boolean notCancelable, final int iconId, final String title, final String message, final String positiveButton, final String negativeButton)
    {
        if (message.isEmpty()) return false;
        if (positiveButton.isEmpty()) return false;
        if (negativeButton.isEmpty()) return false;

        try
        {
            dialogBuilder = new AlertDialog.Builder(context);
            if (!title.isEmpty())
            { dialogBuilder.setTitle(title); }

            if (iconId != 0) { dialogBuilder.setIcon(iconId); }
            dialogBuilder.setMessage(message);

            dialogBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    positiveCallback.dispatch();
                }
            });

            dialogBuilder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    negativeCallback.dispatch();
                }
            });
            // There is no else branch, so the builder keeps its default of cancelable.
            if (notCancelable) { dialogBuilder.setCancelable(false); }

            // Posting to the main looper lets callers on any thread use this method. The 10 ms
            // delay makes the show run after the current call returns, so true means the dialog
            // was only scheduled.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    // dialogBuilder is read when the runnable runs. Another show call within the
                    // 10 ms decides which builder is shown, and a release() in between shows none.
                    if (dialogBuilder != null) dialogBuilder.show();
                }
            }, 10);
            return true;
        } catch (Exception e) { e.printStackTrace(); }
        return false;
    }

    /**
     * Passes true for notCancelable, so the dialog is not cancelable.
     */
    public boolean showDelayedDialog(String title, String message, String positiveButton, String negativeButton, String neutralButton)
    {return showDelayedDialog(true, title, message, positiveButton, negativeButton, neutralButton); }

    /**
     * Unlike the overload above, null labels return false here instead of throwing. A null title
     * still throws inside the try, and the method returns false. This form has no icon parameter.
     */
    public boolean showDelayedDialog(final boolean notCancelable, final String title, final String message, final String positiveButton, final String negativeButton, final String neutralButton)
    {
        if (message == null) return false;
        if (positiveButton == null) return false;
        if (negativeButton == null) return false;
        if (neutralButton == null) return false;

        if (message.isEmpty()) return false;
        if (positiveButton.isEmpty()) return false;
        if (negativeButton.isEmpty()) return false;
        if (neutralButton.isEmpty()) return false;

        try
        {
            dialogBuilder = new AlertDialog.Builder(context);
            if (!title.isEmpty())
            { dialogBuilder.setTitle(title); }
            dialogBuilder.setMessage(message);

            dialogBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if (positiveCallback != null) positiveCallback.dispatch();
                }
            });

            dialogBuilder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if (negativeCallback != null) negativeCallback.dispatch();
                }
            });

            dialogBuilder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if (neutralCallback != null) neutralCallback.dispatch();
                }
            });

            if (notCancelable) { dialogBuilder.setCancelable(false); }

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    // As in the form above, this shows whichever builder the field holds when the
                    // runnable runs.
                    if (dialogBuilder != null) dialogBuilder.show();
                }
            }, 10);
            return true;
        } catch (Exception e) { e.printStackTrace(); }
        return false;
    }

    public boolean showDelayedDialog(String title, String message, String positiveButton)
    {return showDelayedDialog(false, title, message, positiveButton); }
    /**
     * Null or empty title, message and button are each replaced by a single space, so the dialog
     * always has all three. The check at 241 is therefore always true, and the method returns true
     * even when building fails.
     */
    public boolean showDelayedDialog(final boolean notCancelable, final String title, final String message, final String positiveButton)
    {
        String ptitle = title;
        if (ptitle == null || ptitle.isEmpty()) ptitle = " ";
        String pmessage = message;
        if (pmessage == null || pmessage.isEmpty()) pmessage = " ";
        String ppositiveButton = positiveButton;
        if (ppositiveButton == null || ppositiveButton.isEmpty()) ppositiveButton = " ";

        try {
            dialogBuilder = new AlertDialog.Builder(context);
            if (!ptitle.isEmpty()) {
                dialogBuilder.setTitle(ptitle);
            }
            dialogBuilder.setMessage(pmessage);

            dialogBuilder.setPositiveButton(ppositiveButton, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    positiveCallback.dispatch();
                }
            });

            if (notCancelable) { dialogBuilder.setCancelable(false); }

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {

                    // BadTokenException is thrown when the window token is no longer valid, for
                    // example after the activity has gone. It is caught here because an exception
                    // inside the posted runnable cannot reach the caller.
                    try {
                        if (dialogBuilder != null)
                            dialogBuilder.show();
                    } catch (final WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
            }, 10);
        }
        catch (Exception e) { e.printStackTrace(); }
        return true;
    }
    /**
     * Always non-cancelable, so only the positive button closes the dialog. The title and button
     * get a single space when null or empty, but the message goes to setMessage unchanged.
     */
    public boolean showDialog(String title, String message, String positiveButton)
    {
        if (title == null || title.isEmpty())
            title = " ";
        if (positiveButton == null || positiveButton.isEmpty())
            positiveButton = " ";
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);

        dialogBuilder.setMessage(message);

        dialogBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
                                { positiveCallback.dispatch(); }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
        return true;
    }
    public boolean showDialog(String message)
    {
        // Fills the title and the two button labels with fixed defaults and routes through the
        // four-string showDialog, which makes the dialog cancelable.
        return showDialog("Undefined", message, "OK", "Cancel");
    }

    /**
     * A null or empty message still shows a toast, with an empty text, rather than showing
     * nothing.
     */
    public void showToast(String message)
    {
        if (message == null)
            displayToast("");
        else
        if (!message.isEmpty())
            displayToast(message);
        else
            displayToast("");
    }

    /**
     * A null message returns without showing anything, unlike showToast. The toast is
     * LENGTH_SHORT, so the repeated show() calls are what keep it up for about timeout ms. For
     * example, a timeout of 3000 gives ticks roughly one second apart and then onFinish. A timeout
     * of 0 or less skips the ticks and goes straight to onFinish. CountDownTimer needs a Looper
     * thread.
     */
    public void showTimedToast(final String message, final int timeout)
    {
        if (message == null) return;
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        // Re-show the toast every second until the timeout runs out
        new CountDownTimer(timeout, 1000)
        {
            @Override
            public void onTick(long millis)
            {
                toast.show();
            }
            @Override
            public void onFinish()
            {
                toast.show();
            }
        }.start();
    }

    public static void showToast(Context ctx, String message)
    {
        if (message == null)
            displayToast(ctx,"");
        else
        if (!message.isEmpty())
            displayToast(ctx, message);
        else
            displayToast(ctx,"");
    }

    /**
     * The message test runs inside the posted runnable on the main looper. displayToast checks
     * context at that moment, so a release() within the 10 ms shows nothing.
     */
    public void showToastDelayed(final String message)
    {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run() {


                    if (message == null)
                        displayToast("");
                    else
                    if (!message.isEmpty())
                        displayToast(message);
                    else
                        displayToast("");

                }
            }, 10);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Unlike showTimedToast, a null message still gives an empty toast. The CountDownTimer is
     * created inside the main-looper runnable, which gives it the Looper it needs even when this
     * method is called from another thread.
     */
    public void showTimedToastDelayed(final String message, final int duration)
    {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    // A release() during the delay leaves no context, so nothing is shown.
                    if (context == null) return;
                    Toast toast;
                    if (message == null)
                        toast = makeToast("");
                    else
                    if (!message.isEmpty())
                        toast = makeToast(message);
                    else
                        toast = makeToast("");

                        // The same Toast object is shown again on every tick and at the end, so
                        // the toast stays on screen for about the duration rather than stacking
                        // new toasts.
                        toast.show();
                        new CountDownTimer(duration, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                toast.show();
                            }

                            @Override
                            public void onFinish() {
                                toast.show();
                            }
                        }.start();


                }
            }, 10);
        } catch (Exception e) { e.printStackTrace(); }
    }

}
