/*
 * EditText that, when inflated from XML, loads a font from assets/fonts named by the fontName
 * attribute and redraws a trailing asterisk in the hint in red. Instances built in code pass null
 * attributes and get neither change.
 */
package com.calmeto.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.calmeto.R;

public class ClassEditText extends AppCompatEditText {

    public ClassEditText(Context context) {
        super(context);
        init(null);
    }

    public ClassEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ClassEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ClassEditText);
            String fontName = a.getString(R.styleable.ClassEditText_fontName);
            if (fontName != null) {
                // A name with no matching file under assets/fonts makes createFromAsset throw
                // during inflation.
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName));
            }
            String hint = getHint() != null ? getHint().toString() : null;
            // Example: the hint "Name*" becomes "Name" followed by a red "*". The rest of the hint
            // is parsed as HTML too.
            if (hint != null && hint.length() > 0 && hint.charAt(hint.length() - 1) == '*') {
                setHint(Html.fromHtml(hint.substring(0, hint.length() - 1) + "<font color=#ff0000>*</font>"));
            }
            // Returns the attribute array to the shared pool; it must not be read after this.
            a.recycle();
        }
    }
}
