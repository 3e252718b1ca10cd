/*
 * Process-wide singleton that holds the app context, resources, screen size, feature flags and the
 * external files path, with helpers for percentages, string lookup, input types and messages.
 * Every message helper builds a DialogBuilder on the stored context, so callers must set context
 * before showing anything. getString tries resources, then context, and returns null if neither is
 * set. Most fields are package-visible and are filled in by other classes.
 */
package com.jalbevex.texttospeecheng;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.widget.EditText;

//
// Global app helper class
//
public class AppHelper
{
    // private constructor
    private AppHelper(){}

    // singleton instance
    private static AppHelper instance = new AppHelper();

    // instance getter
    public static AppHelper getInstance()
    {return instance;}

    // fields
    Context context = null; // generic context instance
    Resources resources; // resources instance
    DocumentSaver documentSaver; // saver of the slide frames (API 29 and up)
    String externalDirPath; // External path
    public int screenWidth;
    public int screenHeight;
    public boolean debugEnabled;
    public boolean usePlayStore;
    public boolean soundEnabled;
    String deviceModel;
    public boolean sandboxEnabled;
    public boolean useDocumentSaver;

    /**
     * Builds the path with a trailing slash so callers can append file names. Any exception, such
     * as getExternalFilesDir returning null, is printed and leaves the earlier path in place.
     */
    public void updateExternalDirPath()
    {
        // init external files dir path
        try
        {
            if ( context != null )
            {
                externalDirPath = context.getExternalFilesDir(null).getAbsolutePath() + "/";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public int percentOf(final int allValue,final int targetValue)
    {
        // The result is truncated by integer division, for example percentOf(250, 15) gives 3750 /
        // 100 = 37. The product must fit in an int.
        return (allValue * targetValue) / 100;
    }

    public float percentOf(final float allValue,final float targetValue)
    {
        return (allValue * targetValue) / 100;
    }
    
    public void showMessage(String message)
    {
    	new DialogBuilder(context).showToastDelayed(message);
    }

    public void showInfoDialog(String message)
    {
    	new DialogBuilder(context).showDelayedDialog(true," ",message,"close");
    }

    public void showErrorDialog(String message)
    {
    	//
    	// show error alert
    	//
    	new DialogBuilder(context).showDelayedDialog(true,"fail",message,"confirm");
    }

    public void showErrorDialog(int code,String msg)
    {
    	new DialogBuilder(context).showDelayedDialog(true,"fail","Error code : "+code+"\n\n"+msg,"confirm");
    }

    // show undefined error
    public void showUndefinedError(int errorCode)
    {
    	new DialogBuilder(context).showDelayedDialog(true,"Error","Error code: "+errorCode+" : undefined error","confirm");
    }

    // show undefined error
    public void showUndefinedError(int errorCode,String msg)
    {
        // An empty or null msg falls back to the short form that has only the code.
        if ( FileUtils.isNotEmpty(msg) )
        {
    	    new DialogBuilder(context).showDelayedDialog(true,"Error","Error code: "+errorCode+" : "+"undefined error\n\n"+msg,"confirm");
        }
        else
        {
            showUndefinedError(errorCode);
        }
    }

    // show exception
    public void showException(int errorCode,Exception e)
    {
		final String text = "error code : "+errorCode+"\n\n";
		String details = e.getMessage();
		// An empty exception message is replaced by the stack trace text. If both are null, only
		// the error code line is shown.
		if( FileUtils.isEmpty(details) )
		{
            details = FileUtils.getExceptionTraceString(e);
        }
	    if(details != null)
	    {
	        showInfoDialog(text+details);
	    }
	    else
	    {
	        showInfoDialog(text);
	    }
    }

    // get string
    public String getString(int res)
    {
        // Resources are preferred over context, and null is returned when neither is set.
        if ( resources != null )
        {
            return resources.getString(res);
        }
        if ( context != null )
        {
            return context.getResources().getString(res);
        }
        return null;
    }

    // set signed decimal number input type
    public void setSignedDecimalInputType(EditText edt)
    {
        if(edt != null)
        {
            // Allows a leading minus sign and a decimal point in numeric input; a null field is
            // ignored.
            edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }
}
