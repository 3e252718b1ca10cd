/*
 * Manages a scrolling TextView used for read-along text. showBubble sizes and places the scroll
 * view and text, and can add a Balloon whose touch events set the text size and a panel
 * IconButton. Two-finger vertical pinches seen by handleTouch resize the text through
 * applyTextSize, which notifies sizeListener. Background-colour highlights are kept in a list and
 * replayed onto a fresh SpannableStringBuilder on every add, because setText replaces all spans.
 * The line and offset helpers read the TextView's Layout, which exists only after layout, so
 * onLayoutReady lets callers wait for it.
 */
package com.jalbevex.texttospeecheng;

import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalbevex.texttospeecheng.ButtonLayer.IconButton;
import com.jalbevex.texttospeecheng.FileUtils.ActionCallback;
import com.jalbevex.texttospeecheng.FileUtils.ArgList;
import com.jalbevex.texttospeecheng.FileUtils.Balloon;
import com.jalbevex.texttospeecheng.FileUtils.Cursor2;
import com.jalbevex.texttospeecheng.FileUtils.Request;
import com.jalbevex.texttospeecheng.FileUtils.TouchListener;

public class ReadAlongTextManager
{
    /**
     * A character range with its highlight colour, used as [start, end) in setSpan. color stays 0
     * until a caller sets it.
     */
    class HighlightRange
    {
        int start;
        int end;
        int color;

        public HighlightRange()
        {

        }

        public HighlightRange(int _start, int _end)
        {
            start = _start;
            end = _end;
        }
    }

    /**
     * Created by showBubble only when a panel is given; release() releases it.
     */
    private ButtonLayer.IconButton iconButton;
	private SurfaceHolder surfaceHolder;
	private TextStore activity;
	private RelativeLayout rootLayout;
	private RelativeLayout overlayLayout;
	// Volatile: onLayoutReady's waiting thread must see release() drop it.
	private volatile TextView textView;
	private ScrollView scrollView;
	/**
	 * Null until the first addHighlight or addHighlights. Each later call reapplies every stored
	 * range, and nothing removes entries except release().
	 */
	private ArgList<HighlightRange> highlights;
	/**
	 * Base size for pinch zooming, set only in showBubble. lastTextSize tracks what applyTextSize
	 * last applied.
	 */
	private float textSize;
	public float lastTextSize;

	/**
	 * Index 0 holds the first pointer and index 1 the second. A move with a third pointer throws
	 * inside handleTouch's try, so that event's zoom step is skipped.
	 */
	public float[] touchDownX;
	public float[] touchDownY;
	public float[] touchMoveX;
    public float[] touchMoveY;

    /**
     * Invoked on every touch of the text view, through whichever listener is installed.
     */
    private Request touchListener;
    /**
     * Set by attachTouchListeners so that setTouchListener does not replace the combined
     * pinch-and-notify listener.
     */
    private boolean touchHooked;

    private Balloon balloon;

    /**
     * Called with null after each text size change.
     */
    public ActionCallback sizeListener;

	public ReadAlongTextManager(SurfaceHolder _surfaceHolder, TextStore _activity, RelativeLayout _rootLayout, RelativeLayout _overlayLayout, ScrollView _scrollView, TextView _textView)
	{
		surfaceHolder = _surfaceHolder;
		activity = _activity;
		rootLayout = _rootLayout;
		overlayLayout = _overlayLayout;
		scrollView = _scrollView;
		textView = _textView;
		// Needed so the user can select text for getSelectedText.
		textView.setTextIsSelectable(true);

		// Removing and re-adding moves the overlay to the end of the child list, so it draws above
		// its siblings. Removing first also avoids adding a child that already has a parent.
		rootLayout.removeView(overlayLayout);
		rootLayout.addView(overlayLayout);

		touchDownX = new float[2];
        touchDownY = new float[2];
        touchMoveX = new float[2];
        touchMoveY = new float[2];
	}

	/**
	 * Releases the owned button and balloon, detaches the overlay and drops the view references. A
	 * null textView also ends any onLayoutReady wait. Methods without their own null checks need
	 * the views still attached.
	 */
	public void release()
    {
        if(highlights != null)
        {
            highlights.clear();
            highlights = null;
        }

        if(iconButton != null)
        {
            iconButton.release();
            iconButton = null;
        }

        if(rootLayout != null)
        {
            if(overlayLayout != null)
            {
                rootLayout.removeView(overlayLayout);
                overlayLayout = null;
            }

            rootLayout = null;
        }

        if(balloon != null)
        {
            balloon.release();
            balloon = null;
        }

        activity = null;
        overlayLayout = null;
        rootLayout = null;
        scrollView = null;
        textView = null;
	}

	public void setPosition(float x, float y)
    {
        if(scrollView != null)
        {
            scrollView.setX(x);
            scrollView.setY(y);
        }
    }

    /**
     * Requires scrollView to be non-null, since it is used without a check. Returns the new panel
     * button, or null when no panel is given or the text view is gone.
     */
    public IconButton showBubble(int height, float textSize, int textColor, boolean showButtons, int parentPanelId, IconButton iconButtonPanel)
    {
        if (textView == null)
        {
            return null;
        }

        AppHelper ah = AppHelper.getInstance();

        if(showButtons)
        {
            // Each touch event on the balloon carries an Integer index as its first argument. That
            // index goes straight to applyTextSize as the size. A missing or wrongly typed
            // argument is printed and ignored.
            balloon = new Balloon(activity, rootLayout, ah.percentOf(ah.screenWidth, 95), ah.percentOf(ah.screenHeight, 3), 100);

            final int y = ah.percentOf(ah.screenHeight, 1);

            // Uses the height argument, not the defaulted layout height, so a height of 0 puts the
            // balloon at y below the scroll view's top.
            int balloonY = y + height + (int)scrollView.getY();

            balloon.setPosition(ah.percentOf(ah.screenWidth, 2), balloonY);
            balloon.handler = new Request();
            balloon.handler.listener = new TouchListener()
            {
                @Override
                public void onTouchEvent(ArgList<Object> e)
                {
                    try
                    {
                        int index = (Integer)e.get(0);
                        applyTextSize(index);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };

            balloon.setTimeout(50);
        }


        ViewGroup.LayoutParams lparams = scrollView.getLayoutParams();
        // Any height below 1 falls back to a share of the screen height.
        lparams.height = height < 1 ? ah.percentOf(ah.screenHeight, 50) : height;
        scrollView.setLayoutParams(lparams);

        this.textSize = textSize;

        // Zero or negative sizes fall back to a screen-based size. The value is stored in
        // this.textSize so that pinches start from it.
        if (textSize <= 0)
        {
            this.textSize = ah.percentOf(ah.screenHeight, 3);
        }
        
        textView.setTextSize(this.textSize);
        textView.setTextColor(textColor);
        textView.setWidth(ah.percentOf(ah.screenWidth, 94));
        textView.setX(ah.percentOf(ah.screenWidth, 3));

        // A panel button is added only when both a non-zero panel id and a panel are given. It
        // sits slightly above the scroll view and is taller than the scroll view's height.
        if(parentPanelId != 0 && iconButtonPanel != null)
        {
            int h = lparams.height + ah.percentOf(ah.screenHeight, 6);
            iconButton = iconButtonPanel.addButton(parentPanelId, ah.screenWidth, h);
            int ox = (int)scrollView.getX();
            int oy = (int)scrollView.getY() - ah.percentOf(ah.screenHeight, 3);
            iconButton.setPosition(ox, oy);

            return iconButton;
        }

        return null;
    }

    public void hide()
    {
        if(scrollView != null)
        {
            scrollView.setVisibility(View.INVISIBLE);
        }
    }

    public void show()
    {
        if(scrollView != null)
        {
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The callback runs on a new background thread, not the UI thread. It is never called if the
     * callback or text view is null, or if release() clears the view before layout.
     */
    public void onLayoutReady(final ActionCallback callback)
    {
        if(callback == null)
            return;

        if(textView != null)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    // wait until the text has been laid out, or until release() drops the view
                    TextView view;
                    // Busy-waits, reading the volatile field once per pass so the null check and
                    // getLayout use the same reference.
                    while ((view = textView) != null && view.getLayout() == null)
                    {

                    }

                    if (view != null) callback.onComplete(null);
                }

            }.start();
        }
    }

    /**
     * With no selection, both ends are -1 and len is 0, so the result is null. A selection whose
     * start lies after its end also returns null.
     */
    public String getSelectedText()
    {
        if(textView != null)
        {
            int start = textView.getSelectionStart();
            int end = textView.getSelectionEnd();

            int len = end - start;

            if(len <= 0)
                return null;

            return textView.getText().toString().substring(start, end);
        }

        return null;
    }

    /**
     * Requires a laid-out text view. It scrolls so that the top of the line holding offset sits at
     * the top of the scroll view.
     */
    public void scrollToOffset(int offset)
    {
        Layout layout = textView.getLayout();
        int lineNumber = layout.getLineForOffset(offset);
        int y = layout.getLineTop(lineNumber);
        scrollView.scrollTo(0, y);
    }

    public void scrollToY(int y)
    {
        scrollView.scrollTo(0, y);
    }

	/**
	 * Replacing the text drops visible highlight spans, but the highlights list keeps its ranges.
	 * They come back on the next addHighlight call.
	 */
	public void setText(String text)
    {
        if(textView != null)
        {
            textView.setText(text);
        }
    }

    public void setText(Spanned text)
    {
        if(textView != null)
        {
            textView.setText(text);
        }
    }

    /**
     * Returns plain characters; spans are lost in toString.
     */
    public String getText()
    {
        if(textView != null)
        {
            CharSequence text = textView.getText();

            if(text != null)
            {
                return text.toString();
            }
        }

        return null;
    }

    public float getScrollViewY()
    {
        if(scrollView != null)
        {
            return scrollView.getY();
        }

        return 0.0f;
    }

	/**
	 * A null listener is ignored, so this cannot clear an existing one.
	 */
	public void setLongClickListener(View.OnLongClickListener longClickListener)
    {
        if(textView != null)
        {
            if(longClickListener != null)
            {
                textView.setOnLongClickListener(longClickListener);
            }
        }
    }

    /**
     * Locks on the SurfaceHolder to serialise with any other code that holds the same lock. Any
     * exception is printed and swallowed.
     */
    private void handleTouch(MotionEvent event)
    {
        try
        {
            synchronized (surfaceHolder)
            {
                // Masking removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match for
                // any pointer.
                int action = event.getAction() & MotionEvent.ACTION_MASK;

                if (action == MotionEvent.ACTION_DOWN)
                {
                    float x = event.getX();
                    float y = event.getY();

                    touchDownX[0] = x;
                    touchDownY[0] = y;
                }
                else if (action == MotionEvent.ACTION_POINTER_DOWN)
                {
                    // Always records pointer index 1 as the second finger, whichever finger went
                    // down.
                    float x = event.getX(1);
                    float y = event.getY(1);

                    touchDownX[1] = x;
                    touchDownY[1] = y;
                }
                else if (action == MotionEvent.ACTION_MOVE)
                {
                    // Single-pointer moves are ignored, so one-finger drags leave the size
                    // unchanged.
                    int count = event.getPointerCount();

                    if (count > 1)
                    {
                        for (int i = 0; i < count; i++)
                        {
                            float x = event.getX(i);
                            float y = event.getY(i);

                            touchMoveX[i] = x;
                            touchMoveY[i] = y;
                        }

                        // pinch: the two pointers move vertically in opposite directions
                        boolean zoomIn = false;
                        boolean zoomOut = false;

                        // Smaller Y is higher on screen. Example: downs Y0=500 and Y1=700, moves
                        // Y0=450 and Y1=760. Then 500>450, 700<760 and 500<=700, so the fingers
                        // spread and zoomIn is chosen. Had pointer 0 started below pointer 1, the
                        // same motion would close the fingers and choose zoomOut.
                        if (touchDownY[0] > touchMoveY[0])
                        {
                            if (touchDownY[1] < touchMoveY[1])
                            {
                                if (touchDownY[0] <= touchDownY[1])
                                {
                                    zoomIn = true;
                                }
                                else if (touchDownY[0] > touchDownY[1])
                                {
                                    zoomOut = true;
                                }
                            }
                        }
                        else if (touchDownY[0] < touchMoveY[0])
                        {
                            if (touchDownY[1] > touchMoveY[1])
                            {
                                if (touchDownY[0] > touchDownY[1])
                                {
                                    zoomIn = true;
                                }
                                else if (touchDownY[0] <= touchDownY[1])
                                {
                                    zoomOut = true;
                                }
                            }
                        }

                        if (zoomIn)
                        {
                            float old = touchDownY[0];
                            float cur = touchMoveY[0];
                            // Each event recomputes from the fixed base this.textSize and pointer
                            // 0's down and current Y. It does not add to lastTextSize, so repeated
                            // move events do not compound.
                            float newSize = this.textSize + FileUtils.difference(old, cur);

                            if(newSize > 2500)
                            {
                                newSize = 2500;
                            }

                            applyTextSize(newSize);
                        }
                        else if (zoomOut)
                        {
                            float old = touchDownY[0];
                            float cur = touchMoveY[0];

                            float newSize = this.textSize - FileUtils.difference(cur, old);

                            AppHelper ah = AppHelper.getInstance();
                            
                            // Only zooming out has a lower bound, derived from the screen height.
                            // Both directions are capped at 2500.
                            float minSize = FileUtils.percentOf(ah.screenHeight, 0.5f);
                            
                            if(newSize < minSize)
                            {
                                newSize = minSize;
                            }

                            if(newSize > 2500)
                            {
                                newSize = 2500;
                            }
                            applyTextSize(newSize);
                        }
                    }
                }
                else if (action == MotionEvent.ACTION_POINTER_UP)
                {
                    // Clearing on any pointer lift means the remaining finger's moves have one
                    // pointer and are ignored until a new pinch starts.
                    touchDownX[0] = touchDownX[1] = 0;
                    touchDownY[0] = touchDownY[1] = 0;

                    touchMoveX[0] = touchMoveX[1] = 0;
                    touchMoveY[0] = touchMoveY[1] = 0;
                }
                else if (action == MotionEvent.ACTION_UP)
                {
                    touchDownX[0] = touchDownX[1] = 0;
                    touchDownY[0] = touchDownY[1] = 0;

                    touchMoveX[0] = touchMoveX[1] = 0;
                    touchMoveY[0] = touchMoveY[1] = 0;
                }
                else if (action == MotionEvent.ACTION_CANCEL)
                {
                    touchDownX[0] = touchDownX[1] = 0;
                    touchDownY[0] = touchDownY[1] = 0;

                    touchMoveX[0] = touchMoveX[1] = 0;
                    touchMoveY[0] = touchMoveY[1] = 0;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Both listeners return false, so the views still scroll and select text normally. Only the
     * text view's listener also invokes touchListener. Requires both views to be non-null.
     */
    public void attachTouchListeners()
    {
        textView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                handleTouch(event);

                if(touchListener != null)
                {
                    touchListener.invoke();
                }

                return false;
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                handleTouch(event);
                return false;
            }
        });

        touchHooked = true;
    }

    /**
     * If attachTouchListeners already ran, only the field changes, and the existing listener reads
     * it. Otherwise a notify-only listener without pinch handling is installed, which a later
     * attachTouchListeners call replaces.
     */
    public void setTouchListener(Request touchListener)
    {
        this.touchListener = touchListener;

        if(!touchHooked)
        {
            textView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(ReadAlongTextManager.this.touchListener != null)
                    {
                        ReadAlongTextManager.this.touchListener.invoke();
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Integer division floors the count. Example: height 1000 and lineHeight 48 give 20. A scroll
     * view that is not yet measured has height 0, which gives 0.
     */
    public int getVisibleLineCount()
    {
        int lineHeight = textView.getLineHeight();
        int height = scrollView.getHeight();
        return height / lineHeight;
    }

    /**
     * Counts lines from the one at the current scroll top; negative lineNumber values are treated
     * as 0. Returns the offset at x 0 on that line's top, or 0 before layout.
     */
    public int getLineStartOffset(int lineNumber)
    {
        Layout layout = textView.getLayout();

        if(layout == null)
            return 0;

        int line = layout.getLineForVertical(scrollView.getScrollY());

        if(lineNumber > 0)
        {
            line += lineNumber;
        }

        int lineTop = layout.getLineTop(line);
        return textView.getOffsetForPosition(0, lineTop);
    }

    /**
     * Same line selection as getLineStartOffset, but hits the line's right edge to find its last
     * offset.
     */
    public int getLineEndOffset(int lineNumber)
    {
        Layout layout = textView.getLayout();

        if(layout == null)
            return 0;

        int line = layout.getLineForVertical(scrollView.getScrollY());

        if(lineNumber > 0)
        {
            line += lineNumber;
        }

        int lineTop = layout.getLineTop(line);
        float end = layout.getLineRight(line);

        return textView.getOffsetForPosition(end, lineTop);
    }

    /**
     * Finds the end of the line containing charOffset, independent of scrolling. Returns 0 before
     * layout.
     */
    public int getLineEndAtOffset(int charOffset)
    {
        Layout layout = textView.getLayout();

        if(layout == null)
            return 0;

        int line = layout.getLineForOffset(charOffset);

        int lineTop = layout.getLineTop(line);
        float end = layout.getLineRight(line);

        return textView.getOffsetForPosition(end, lineTop);
    }

    /**
     * Scans visible lines from the scroll top and returns the first whose start and end offsets
     * differ, so blank lines are skipped. Returns null if none qualify or no lines are visible.
     */
    public HighlightRange getFirstLineRange()
    {
        int count = getVisibleLineCount();

        HighlightRange range = new HighlightRange();

        for(int i = 0;i < count;i++)
        {
            int start = getLineStartOffset(i);
            int end = getLineEndOffset(i);

            if(start != end)
            {
                range.start = start;
                range.end = end;
                return range;
            }
        }

        return null;
    }

    /**
     * Only empty ranges are skipped here; a reversed range reaches setSpan. Every stored range
     * must still fit the text, or setSpan throws. Color.parseColor runs before the range is
     * stored, so an unparseable colour leaves the list unchanged. Text is set on the calling
     * thread.
     */
    public void addHighlight(String text, String highlightColor, int start, int end)
    {
        if (start == end)
            return;

        // With no text given, the current text is reused as plain characters, and every highlight
        // is rebuilt from the list.
        if (text == null)
        {
            text = textView.getText().toString();
        }

        SpannableStringBuilder s = new SpannableStringBuilder(text);

        if (highlights != null)
        {
            Cursor2 cur = new Cursor2();

            HighlightRange range;

	        while((range = highlights.next(cur)) != null)
	        {
		        BackgroundColorSpan span = new BackgroundColorSpan(range.color);
		        s.setSpan(span, range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
        }
        else
        {
            highlights = new ArgList<>();
        }

        HighlightRange range = new HighlightRange(start, end);
        range.color = Color.parseColor(highlightColor);
        BackgroundColorSpan span = new BackgroundColorSpan(range.color);
        s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        highlights.add(range);
        textView.setText(s);
    }

    /**
     * Pairs starts[i] with ends[i], so ends must be at least as long as starts. Empty or reversed
     * pairs are skipped, and all new ranges share one colour parsed once.
     */
    public void addHighlights(String text, String newColor, int[] starts, int[] ends)
    {
        if (starts == null || ends == null)
            return;

        if (text == null)
        {
            text = textView.getText().toString();
        }

        final SpannableStringBuilder s = new SpannableStringBuilder(text);

        if (highlights != null)
        {
            Cursor2 cur = new Cursor2();

            HighlightRange range;

            while((range = highlights.next(cur)) != null)
            {
                BackgroundColorSpan span = new BackgroundColorSpan(range.color);
                s.setSpan(span, range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        else
        {
            highlights = new ArgList<>();
        }

        int color = Color.parseColor(newColor);

        for (int i = 0;i < starts.length;i++)
        {
            int start = starts[i];
            int end = ends[i];

            if(start >= end)
                continue;


            HighlightRange range = new HighlightRange(start, end);
            range.color = color;
            BackgroundColorSpan span = new BackgroundColorSpan(range.color);
            s.setSpan(span, range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            highlights.add(range);
        }

        // The list is updated at once, but setText is posted to the UI thread when activity is
        // set. This lets background threads, such as an onLayoutReady callback, call this method.
        if(activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    textView.setText(s);
                }
            });
        }
        else
        {
            textView.setText(s);
        }
    }

	/**
	 * Changes only the displayed size and lastTextSize, not this.textSize, so the pinch base stays
	 * the same. Does nothing after release().
	 */
	public void applyTextSize(float size)
    {
        if(textView != null)
        {
            textView.setTextSize(size);
	        lastTextSize = size;

	        if(sizeListener != null)
	        {
		        sizeListener.onComplete(null);
	        }
        }
    }
}
