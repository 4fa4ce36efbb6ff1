// Stands for Cocos2d-x's org.cocos2dx.lib.Cocos2dxEditText: the engine's text field.
package org.cocos2dx.lib;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {
    private Listener listener;

    public interface Listener {
        void onShow();

        void onHide();
    }

    public Cocos2dxEditText(Context context) {
        super(context);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(String defaultValue, int maxLength, boolean isMultiline, boolean confirmHold, String inputType) {
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        setSingleLine(!isMultiline);
        setText(defaultValue);
    }
}
