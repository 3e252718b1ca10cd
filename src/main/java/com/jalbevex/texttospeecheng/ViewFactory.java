/*
 * Each method returns a new widget that is not attached to any parent, so the caller adds it to a
 * layout. The factory keeps no state besides the context, so one instance can build any number of
 * views.
 */
package com.jalbevex.texttospeecheng;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Builds bare widgets bound to the context given at construction. Each text-taking method sets the
 * title only when FileUtils.isNotEmpty accepts it, so otherwise the widget keeps its empty default.
 */
public class ViewFactory {
    private Context context;

    public ViewFactory(Context context) {
        this.context = context;
    }

    public TextView createTextView(String title) {
        TextView textView = new TextView(context);
        if (FileUtils.isNotEmpty(title)) {
            textView.setText(title);
        }
        return textView;
    }

    /**
     * A mask of 0 leaves auto-linking at its default; a nonzero mask such as a Linkify constant
     * makes the matching text clickable.
     */
    public TextView createTextView(String title, int mask) {
        TextView textView = new TextView(context);
        if (mask != 0) {
            textView.setAutoLinkMask(mask);
        }
        if (FileUtils.isNotEmpty(title)) {
            textView.setText(title);
        }
        return textView;
    }

    /**
     * The title becomes the hint rather than the text, so the field starts empty and shows the
     * title only as a placeholder.
     */
    public EditText createEditText(String title) {
        EditText editText = new EditText(context);
        if (FileUtils.isNotEmpty(title)) {
            editText.setHint(title);
        }
        return editText;
    }

    public Button createButton(String title) {
        Button button = new Button(context);
        if (FileUtils.isNotEmpty(title)) {
            button.setText(title);
        }
        return button;
    }

    public CheckBox createCheckBox(String title) {
        CheckBox checkBox = new CheckBox(this.context);
        if (FileUtils.isNotEmpty(title)) {
            checkBox.setText(title);
        }
        return checkBox;
    }

    public RadioButton createRadioButton(String title) {
        RadioButton radioButton = new RadioButton(this.context);
        if (FileUtils.isNotEmpty(title)) {
            radioButton.setText(title);
        }
        return radioButton;
    }

    /**
     * resId goes straight to setImageResource without a check, so it must name a drawable
     * resource.
     */
    public ImageView createImageView(int resId) {
        ImageView imageView = new ImageView(this.context);
        imageView.setImageResource(resId);
        return imageView;
    }

    /**
     * The bitmap is set as is, with no scaling or copying done here.
     */
    public ImageView createImageView(Bitmap resBitmap) {
        ImageView imageView = new ImageView(this.context);
        imageView.setImageBitmap(resBitmap);
        return imageView;
    }
}
