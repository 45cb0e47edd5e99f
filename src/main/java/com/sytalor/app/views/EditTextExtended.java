/*
 * Builds a compound field from an inflated layout that holds a title, an edit box and a question
 * icon. It is configured either from defaults or from XML attributes read in the constructor. Both
 * constructors end in initViews, which sets up the child views and installs one internal listener
 * that forwards text changes to a single app-level TextWatcher. The other methods delegate to the
 * inner EditText or the icon, and a static factory supplies an input filter that rejects
 * non-alphanumeric insertions.
 */
package com.sytalor.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.app.R;
import com.sytalor.app.interfaces.TextWatcher;

/**
 * Labelled text field with an optional question icon.
 */
public class EditTextExtended extends LinearLayout {

    private LayoutInflater inflater = null;

    private ImageView questionIconIv;
    private TextView titleTv;
    private EditText editText;
    /**
     * A single slot; while it is null, text changes go nowhere.
     */
    private TextWatcher textWatcher;

    public EditTextExtended(Context context) {
        super(context);
        // Instances created in code hide the question icon, while the XML default shows it.
        initViews("", "", "", Color.GRAY, Color.GRAY, InputType.TYPE_CLASS_TEXT, false);
    }

    public EditTextExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextExtended);
        String title;
        String text;
        String hint;
        int titleTextColor;
        int editTextColor;
        boolean questionIconVisibility;
        int inputType;
        try {
            // Missing string attributes come back null; initViews skips null or empty text and
            // hint.
            title = a.getString(R.styleable.EditTextExtended_title_text);
            text = a.getString(R.styleable.EditTextExtended_text_value);
            hint = a.getString(R.styleable.EditTextExtended_hint_text);
            titleTextColor = a.getColor(R.styleable.EditTextExtended_title_text_color, Color.GRAY);
            editTextColor = a.getColor(R.styleable.EditTextExtended_edit_text_color, Color.GRAY);
            questionIconVisibility = a.getBoolean(R.styleable.EditTextExtended_show_question_icon, true);
            // Attribute values 0, 1 and 2 map to plain text, email and password; any other value
            // falls back to plain text.
            int valueInputType = a.getInt(R.styleable.EditTextExtended_input_type, 0);
            switch (valueInputType) {
                case 0:
                    inputType = InputType.TYPE_CLASS_TEXT;
                    break;
                case 1:
                    // A variation takes effect only with its text class bit.
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    break;
                case 2:
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    break;
                default:
                    inputType = InputType.TYPE_CLASS_TEXT;
                    break;
            }
        } finally {
            // Recycled in finally so the array is returned even if a read throws.
            a.recycle();
        }
        initViews(title, text, hint, titleTextColor, editTextColor, inputType, questionIconVisibility);
    }

    /**
     * The layout must be inflated before the lookups below; the view fields stay null until this
     * runs.
     */
    void initViews(String title, String text, String hint, int titleTextColor, int editTextColor, int inputType, boolean questionIconVisibility) {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_edit_text_extended, this, true);
        questionIconIv = (ImageView) findViewById(R.id.question_icon_iv);
        if (!questionIconVisibility) {
            // GONE also removes the icon's space from the row.
            questionIconIv.setVisibility(LinearLayout.GONE);
        }
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(title);
        titleTv.setTextColor(titleTextColor);
        editText = (EditText) findViewById(R.id.edit_text);
        // Empty values keep whatever the layout defines.
        if (!TextUtils.isEmpty(text))
            editText.setText(text);
        if (!TextUtils.isEmpty(hint))
            editText.setHint(hint);
        editText.setTextColor(editTextColor);
        editText.setInputType(inputType);
        // Only onTextChanged is forwarded; the other two callbacks do nothing.
        editText.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on each change, so a watcher set later still receives events, including
                // those caused by setText.
                if (textWatcher != null)
                    textWatcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Replaces any earlier watcher rather than adding one; passing null stops forwarding.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        // Key events are taken from the inner EditText, not from this container.
        editText.setOnKeyListener(l);
    }

    public void setOnQuestionIconClickListener(View.OnClickListener onClickListener) {
        questionIconIv.setOnClickListener(onClickListener);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void disableEditing() {
        // Only the edit box is disabled; the icon keeps any click listener.
        editText.setEnabled(false);
    }

    public void setError(String error) {
        editText.setError(error);
    }

    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    public static InputFilter getAlphanumericFilter() {
        return new InputFilter() {
            // If any character is neither a letter nor a digit, returning "" rejects the whole
            // insertion; returning null keeps it unchanged. Pasting "ab-1" inserts nothing, while
            // "ab1" goes in, and non-ASCII letters such as "é" also pass.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
    }
}
