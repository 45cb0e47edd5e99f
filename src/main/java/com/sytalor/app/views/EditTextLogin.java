/*
 * Builds a login field from an inflated layout with an optional leading icon and an inner
 * EditText, configured from XML attributes or from defaults. The constructor maps attribute values
 * to an icon choice and an input type, and initViews applies them. It switches on asterisk masking
 * when the type is exactly the password type. Text changes go to one app-level TextWatcher, and
 * the text and key-listener methods delegate to the inner EditText.
 */
package com.sytalor.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytalor.app.R;
import com.sytalor.app.helpers.AsteriskPasswordTransformationMethod;
import com.sytalor.app.interfaces.TextWatcher;

/**
 * Login field with an optional leading icon.
 */
public class EditTextLogin extends LinearLayout {

    /**
     * Compared by equality in initViews, so a password type carrying any extra flag gets no
     * asterisk masking.
     */
    public static final int PASSWORD_INPUT_TYPE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private EditText editText;
    private TextWatcher textWatcher;

    public EditTextLogin(Context context) {
        super(context);
        // -1 hides the icon.
        initViews(-1, "", "", Color.GRAY, Color.GRAY, InputType.TYPE_CLASS_TEXT);
    }

    public EditTextLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextLogin);
        String text;
        String hint;
        int inputType;
        int editTextColor;
        int hintTextColor;
        int icon;
        try {
            // Icon values: -1 hides it, 0 shows user, 1 email, 2 password; -1 applies when the
            // attribute is absent.
            icon = a.getInt(R.styleable.EditTextLogin_login_icon, -1);
            text = a.getString(R.styleable.EditTextLogin_login_text);
            hint = a.getString(R.styleable.EditTextLogin_login_hint);
            editTextColor = a.getColor(R.styleable.EditTextLogin_login_text_color, Color.GRAY);
            hintTextColor = a.getColor(R.styleable.EditTextLogin_login_hint_text_color, Color.GRAY);

            // 0 is the default when the attribute is absent, giving plain text.
            int valueInputType = a.getInt(R.styleable.EditTextLogin_login_input_type, 0);
            switch (valueInputType) {
                case 0:
                    inputType = InputType.TYPE_CLASS_TEXT;
                    break;
                case 1:
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    break;
                case 2:
                    // PASSWORD_INPUT_TYPE, which gets the asterisk transformation.
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    break;
                default:
                    // Unknown values are passed through as a raw input type
                    inputType = valueInputType;
                    break;
            }
        } finally {
            a.recycle();
        }
        initViews(icon, text, hint, editTextColor, hintTextColor, inputType);
    }

    void initViews(int iconId, String text, String hint, int editTextColor, int hintTextColor, int inputType) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_edit_text_login, this, true);
        ImageView icon = (ImageView) findViewById(R.id.icon_iv);
        // Any other icon value leaves the layout's own image showing.
        switch (iconId) {
            case -1:
                icon.setVisibility(GONE);
                break;
            case 0:
                icon.setImageResource(R.drawable.ic_user);
                break;
            case 1:
                icon.setImageResource(R.drawable.ic_email);
                break;
            case 2:
                icon.setImageResource(R.drawable.ic_password);
                break;
        }

        editText = (EditText) findViewById(R.id.edit_text);
        // Set even when null, unlike EditTextExtended; a null text shows an empty field.
        editText.setText(text);
        editText.setHint(hint);
        editText.setHintTextColor(hintTextColor);
        editText.setTextColor(editTextColor);
        // The input type is set before the transformation because a password input type installs
        // the platform's own masking, which would otherwise replace the asterisk one.
        editText.setInputType(inputType);
        if(inputType == PASSWORD_INPUT_TYPE)
            editText.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        editText.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Forwarded on each change while a watcher is set; the other two callbacks do
                // nothing.
                if (textWatcher != null)
                    textWatcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Replaces any earlier watcher; passing null stops forwarding.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        // Key events go to the inner EditText, not to this container.
        editText.setOnKeyListener(l);
    }

    public Editable getText() {
        // Returns the live Editable, so edits to it change the field directly.
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
