package com.symevik.nazik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * An EditText whose keyboard shows its IME action (search, done...) instead of a new-line key, even
 * when the field is multi-line.
 */
public class ActionEditText extends EditText {

    public ActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Must follow super, which fills outAttrs. Multi-line fields set IME_FLAG_NO_ENTER_ACTION,
        // and clearing it lets Enter act as the IME action.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }
}
