/*
 * An EditText for an SMS code that accepts digits only, is capped at six characters by a length
 * filter, and shows a done key. After every text change it tells the input listener either that
 * the full code is present, passing the code, or that input is still incomplete. The done key
 * calls the next listener. Both listeners are optional and can be set at any time after
 * construction.
 */
package com.evvenia.gup.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The SMS code field: six digits; a full code is reported as typed, the keyboard's done action
 * asks for the next step.
 */
public class GupSmsCodeView extends EditText {
    private static final int CODE_LENGTH = 6;
    private OnInputListener onInputListener;
    private OnNextListener onNextListener;

    public GupSmsCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onInputListener == null) {
                    return;
                }
                // The filter keeps the length at six or less, so pasting 123456789 into an empty
                // field leaves 123456, which is reported as the code.
                if (s.length() == CODE_LENGTH) {
                    onInputListener.onSuccess(s.toString());
                } else {
                    onInputListener.onInput();
                }
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && onNextListener != null) {
                    onNextListener.nextSuccess();
                }
                // Returning false lets the default handling of the done action run as well, such
                // as hiding the keyboard.
                return false;
            }
        });
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    public void setOnNextListener(OnNextListener onNextListener) {
        this.onNextListener = onNextListener;
    }

    public void clearEditor() {
        // Clearing also fires afterTextChanged, so a set input listener gets onInput.
        setText("");
    }

    public interface OnInputListener {
        void onSuccess(String code);

        void onInput();
    }

    public interface OnNextListener {
        void nextSuccess();
    }
}
