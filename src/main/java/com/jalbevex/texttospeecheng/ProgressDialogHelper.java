package com.jalbevex.texttospeecheng;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds one ProgressDialog at a time. Title, message, show and dismiss changes are posted to the
 * UI thread, so they may be called from worker threads. incrementProgress calls the dialog
 * directly.
 */
public class ProgressDialogHelper 
{
    private ProgressDialog progressDialog;
    private Activity activity;

    // Constructor accepting the Activity instance
    public ProgressDialogHelper(Activity activity) { this.activity = activity; }

    // Method for showing a progress dialog with default or custom title/message
    public void showProgress(final String title, final String message)
    {
        // Without an activity there is no UI thread to post to, so nothing is shown.
        if (activity == null)
        {
            return;  // Exit the method to avoid further actions
        }

        // Only null gets the default wording. An empty string is kept as given.
        final String finalTitle = (title == null) ? "Processing..." : title;
        final String finalMessage = (message == null) ? "Please wait..." : message;

        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try {
                    AppHelper app = AppHelper.getInstance();
                    // Built from AppHelper's context rather than the activity. Assigning the
                    // field drops any earlier dialog, which dismissProgress can then no longer
                    // reach.
                    progressDialog = ProgressDialog.show(app.context, finalTitle, finalMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The change is posted. If no dialog exists when it runs, it is skipped.
     */
    public void setProgressTitle(final String title)
    {
        try
        {
            if (activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            if (progressDialog != null)
                            {
                                progressDialog.setTitle(title);
                            }
                        }
                        catch (Exception e) { e.printStackTrace(); }

                    }
                });
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    public void setProgressMessage(final String message)
    {
        try
        {
            if (activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            if (progressDialog != null)
                            {
                                progressDialog.setMessage(message);
                            }
                        }
                        catch (Exception e) { e.printStackTrace(); }
                    }
                });
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Runs on the caller's thread and adds to the current progress. Before any dialog exists it
     * does nothing.
     */
    public void incrementProgress(int i)
    {
        try
        {
            if (progressDialog != null)
            {
                progressDialog.incrementProgressBy(i);
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    // Method to show a determinate progress dialog
    public void showDeterminateProgress(String title, String message, final int max) 
    {
        if (activity == null)
        {
            return;  // Exit the method to avoid further actions
        }

        final String finalTitle = (title == null) ? "Processing..." : title;
        final String finalMessage = (message == null) ? "Please wait..." : message;

        activity.runOnUiThread(new Runnable()
        {
            public void run() 
            {
                try
                {
                    // Initialize a new ProgressDialog with style set to HORIZONTAL
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setTitle(finalTitle);
                    progressDialog.setMessage(finalMessage);
                    progressDialog.setCancelable(true);  // Allow the dialog to be cancelable
                    // Bounds the bar for incrementProgress. For example, max 100 and ten calls of
                    // 10 fill it.
                    progressDialog.setMax(max);  // Set the maximum progress value
                    progressDialog.show();  // Display the dialog
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    // Method to dismiss the progress dialog if it is shown
    public void dismissProgress()
    {
        // Use a post-delayed Runnable to safely dismiss the dialog
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Nothing to dismiss if no dialog is shown
                    if (progressDialog == null) return;
                    progressDialog.dismiss();  // Dismiss the progress dialog
                    // Clearing the field makes a repeated dismissProgress a no-op, and makes the
                    // title, message and increment calls skip until a new dialog is shown.
                    progressDialog = null;  // Set the reference to null
                }
                catch (Exception e) { e.printStackTrace(); }

            }
        }, 0);  // Post delayed Runnable with no delay (essentially immediate execution)
    }
}
