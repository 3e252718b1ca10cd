/*
 * Copies plain text to the system clipboard and reads it back. Every exception is printed and
 * swallowed, and a read returns null whenever no text can be obtained.
 */
package com.jalbevex.texttospeecheng;

import android.content.Context;

//
// Clipboard manager class
//
public class ClipboardHelper
{
	private Context context;
	private android.content.ClipboardManager clipboardManager;
	
	public ClipboardHelper(Context context)
	{
		this.context = context;
	}
	/**
	 * A null text is ignored. The manager is fetched again on each copy, while getClipboardText
	 * fetches it only when it has none yet.
	 */
	public void copyToClipboard(String text)
    {
        if (text != null)
        {
            try
            {
                clipboardManager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // "LABEL" is the clip's description label, not part of the copied text.
                final android.content.ClipData clip = android.content.ClipData.newPlainText("LABEL",text);
                clipboardManager.setPrimaryClip(clip);
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
        }
    }
    public String getClipboardText()
    {
        try
        {
            if (clipboardManager == null)
            {
                clipboardManager = (android.content.ClipboardManager)(context.getSystemService(Context.CLIPBOARD_SERVICE));
            }
            // null is returned when there is no clip, no description, no clip data, no first item,
            // or when that item has no text.
            if (!clipboardManager.hasPrimaryClip())
            {
                return null;
            }
            final android.content.ClipDescription description = clipboardManager.getPrimaryClipDescription();
            if (description != null)
            {
                final android.content.ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null)
                {
                    // Only the first item is read, so any further items in a clip are ignored.
                    final android.content.ClipData.Item item = clipData.getItemAt(0);
                    if (item != null)
                    {
                        final CharSequence charSequence = item.getText();
                        if (charSequence != null)
                        {
                            return charSequence.toString();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
