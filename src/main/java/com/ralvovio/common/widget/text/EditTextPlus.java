/*
 * EditText that lets a caller react to the Back key arriving before the input method sees it. A
 * listener decides whether that key release counts as consumed.
 */
package com.ralvovio.common.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextPlus extends AppCompatEditText {

    @SuppressWarnings("unused")
    public EditTextPlus(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public EditTextPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnInputDownKeyListener inputDownKeyListener;

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the release of Back is intercepted; the press still goes to the default
            // handling below.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                Log.i("main_activity", "键盘向下 ");

                // The default handling still runs, but its result is discarded. With no listener
                // set, false is returned.
                super.onKeyPreIme(keyCode, event);
                return inputDownKeyListener != null && inputDownKeyListener.onInputDownKey();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @SuppressWarnings("unused")
    public void setOnInputDownKeyListener(OnInputDownKeyListener listener) {
        this.inputDownKeyListener = listener;
    }

    public interface OnInputDownKeyListener {

        boolean onInputDownKey();
    }
}
