/*
 * TextView that, when inflated from XML, loads a font from assets/fonts named by the fontName
 * attribute and redraws a trailing asterisk in its text in red. Instances built in code get
 * neither change.
 */
package com.calmeto.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calmeto.R;

public class ClassMyTextView extends TextView {

    public ClassMyTextView(Context context) {
        super(context);
        init(null);
    }

    public ClassMyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ClassMyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ClassMyTextView);
            String fontName = a.getString(R.styleable.ClassMyTextView_fontName);
            if (fontName != null) {
                // A name with no matching file under assets/fonts makes createFromAsset throw
                // during inflation.
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName));
            }
            // Only the text set at inflation is checked; later setText calls keep their asterisk
            // unstyled.
            String value = getText().toString();
            if (value != null && value.length() > 0 && value.charAt(value.length() - 1) == '*') {
                // Example: "Mobile*" becomes "Mobile" followed by a red "*". The rest of the text
                // is parsed as HTML too.
                setText(Html.fromHtml(value.substring(0, value.length() - 1) + "<font color=#ff0000>*</font>"));
            }
            a.recycle();
        }
    }
}
