/*
 * Builds the app's dialogs from inflated layouts and shows them in a translucent, title-less
 * window filled with the app dialog color. showDialog is the general builder that the fixed-text
 * helpers (no internet, invalid email, info, error) call with their own icons, texts and flags.
 * The color picker dialog links a color wheel, saturation bar and value bar so that a change in
 * one updates the others and the center preview. The progress dialog is returned to the caller,
 * who must dismiss it because it cannot be cancelled.
 */
package com.sytalor.app.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.app.R;
import com.sytalor.app.views.colorpicker.ColorPicker;
import com.sytalor.app.views.colorpicker.SaturationBar;
import com.sytalor.app.views.colorpicker.ValueBar;

public class DialogHelper {

    /**
     * Callbacks for showDialog buttons; the positive callback gets the edit text's contents, or an
     * empty string when the edit text is not shown.
     */
    public interface DialogListener {
        void onPositiveButtonClick(String inputText);
        void onNegativeButtonClick();
    }

    public interface SelectImageSourceListener {
        void onCameraClick();
        void onGalleryClick();
    }

    /**
     * Fills the shared dialog layout from the arguments; empty texts hide their views,
     * showEditText swaps the message for an input field and showOneButton hides the negative
     * button, so one layout covers alerts, confirmations and text prompts.
     */
    public static void showDialog(Activity activity, Drawable dialogIcon, String title, String message,
                                  String positiveBtnText, String negativeBtnText,
                                  boolean showOneButton, final boolean showEditText, boolean cancelable, final DialogListener listener) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.dialog, null);
        ImageView iconIv = (ImageView)view.findViewById(R.id.icon_iv);
        // A null icon leaves whatever image the layout defines.
        if (dialogIcon != null) {
            iconIv.setImageDrawable(dialogIcon);
        }
        TextView titleTv = (TextView)view.findViewById(R.id.title_tv);
        // Hiding instead of setting an empty string keeps an empty title from taking up a blank
        // row.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        TextView messageTv = (TextView)view.findViewById(R.id.message_tv);
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        } else {
            messageTv.setVisibility(View.GONE);
        }
        final TextView editText = (TextView)view.findViewById(R.id.edit_text);
        // The input field takes the message's place, so a message passed with showEditText true is
        // never shown.
        if (showEditText) {
            messageTv.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        }
        TextView positiveBtn = (TextView)view.findViewById(R.id.positive_btn);
        positiveBtn.setText(positiveBtnText);
        TextView negativeBtn = (TextView)view.findViewById(R.id.negative_btn);
        // With one button the negative button is hidden and never gets a click listener, so
        // onNegativeButtonClick cannot fire.
        if (showOneButton) {
            negativeBtn.setVisibility(View.GONE);
        } else {
            negativeBtn.setText(negativeBtnText);
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; either way the dialog is dismissed after the
                // callback returns.
                if (listener != null) {
                    String inputText = "";
                    if (showEditText) {
                        inputText = editText.getText().toString();
                    }
                    listener.onPositiveButtonClick(inputText);
                }
                dialog.dismiss();
            }
        });
        if (!showOneButton) {
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegativeButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        }
        // Cancelling with the back button closes the dialog without calling either listener
        // method.
        dialog.setCancelable(cancelable);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.app_dialog_bg)));
        dialog.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    public interface ColorPickerListener {
        void onColorPicked(int colorValue);
    }

    /**
     * Opens a color picker seeded with oldColor; the listener receives the final color from the
     * value bar only when the positive button is pressed.
     */
    public static void showColorPickerDialog(Activity activity, int oldColor, final ColorPickerListener listener) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.dialog_color_picker, null);
        final ColorPicker colorPicker = (ColorPicker)view.findViewById(R.id.color_picker);
        final SaturationBar saturationBar = (SaturationBar)view.findViewById(R.id.saturation_bar);
        final ValueBar valueBar = (ValueBar)view.findViewById(R.id.value_bar);
        float[] oldHSV = new float[3];
        // The old color is split into hue, saturation and value so each bar can be placed at the
        // old color's position.
        Color.colorToHSV(oldColor, oldHSV);
        colorPicker.setCenterColor(oldColor);
        colorPicker.setOldCenterColor(oldColor);
        colorPicker.setNewCenterColor(oldColor);
        colorPicker.setColor(oldColor);
        // A wheel change flows wheel, saturation bar, value bar, center preview, so the preview
        // shows the hue combined with the current saturation and value.
        colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                saturationBar.setColor(color);
                valueBar.setColor(saturationBar.getColor());
                colorPicker.setCenterColor(valueBar.getColor());
            }
        });
        // The saturation bar is seeded with a color built from the old hue only; its own
        // saturation is then set separately from the old color.
        float[] saturationHSV = new float[]{oldHSV[0], 255, 255};
        saturationBar.setColor(Color.HSVToColor(saturationHSV));
        saturationBar.setSaturation(oldHSV[1]);
        saturationBar.setOnSaturationChangedListener(new SaturationBar.OnSaturationChangedListener() {
            @Override
            public void onSaturationChanged(int color) {
                valueBar.setColor(color);
                colorPicker.setCenterColor(valueBar.getColor());
            }
        });
        // This must follow setSaturation so the value bar starts from the color the saturation bar
        // already holds.
        valueBar.setColor(saturationBar.getColor());
        valueBar.setValue(oldHSV[2]);
        valueBar.setOnValueChangedListener(new ValueBar.OnValueChangedListener() {
            @Override
            public void onValueChanged(int color) {
                // A value change updates both the preview and the saturation bar, keeping all
                // three controls on the same color.
                colorPicker.setCenterColor(color);
                saturationBar.setColor(color);
            }
        });
        TextView positiveBtn = (TextView)view.findViewById(R.id.positive_btn);
        TextView negativeBtn = (TextView)view.findViewById(R.id.negative_btn);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The value bar is the last link in the chain, so its color includes hue,
                    // saturation and value.
                    listener.onColorPicked(valueBar.getColor());
                }
                dialog.dismiss();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Not cancelable: only the two buttons close it, and the negative button closes it without
        // calling the listener.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.app_dialog_bg)));
        dialog.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * Single-button, cancelable alert with the cancel icon and no listener.
     */
    public static void showNoInternetDialog(final Activity activity) {
        String title = activity.getString(R.string.connection_error);
        String message = activity.getString(R.string.no_internet);
        showDialog(activity, ContextCompat.getDrawable(activity, R.drawable.cancel), title, message, activity.getString(R.string.okay), "", true, false, true, null);
    }

    public static void showInvalidEmailDialog(final Activity activity) {
        String title = "Invalid Email";
        String message = "Check your email and try again.";
        showDialog(activity, null, title, message, "Close", "", true, false, true, null);
    }

    /**
     * Not cancelable, so the user must press the okay button to close it.
     */
    public static void showInfoDialog(final Activity activity, String title, String message, Drawable icon) {
        showDialog(activity, icon, title, message, activity.getString(R.string.okay), "", true, false, false, null);
    }

    public static void showErrorDialog(final Activity activity, String errorMessage) {
        showDialog(activity, ContextCompat.getDrawable(activity, R.drawable.cancel), activity.getString(R.string.whoops), errorMessage, activity.getString(R.string.okay), "", true, false, false, null);
    }

    /**
     * Shows a non-cancelable spinner dialog, with optional info text, and returns it; the caller
     * is responsible for dismissing it.
     */
    public static AlertDialog createProgressDialog(final Activity activity, String info) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.dialog_progress, null);
        ImageView spinnerIv = (ImageView)view.findViewById(R.id.spinner_iv);
        // The spinner view's background must be an AnimationDrawable, otherwise this cast throws.
        AnimationDrawable spinnerAnimation = (AnimationDrawable)spinnerIv.getBackground();
        spinnerAnimation.start();
        TextView infoTv = (TextView)view.findViewById(R.id.info_tv);
        if (!TextUtils.isEmpty(info)) {
            infoTv.setText(info);
        } else {
            infoTv.setVisibility(View.GONE);
        }
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(false);
        AlertDialog dialog = dialogBuilder.create();
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        return dialog;
    }

    public static void showErrorAlert(Activity activity, String message) {
        // A plain system alert whose only button uses the system cancel label and has no listener,
        // so pressing it just closes the alert.
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(activity.getString(android.R.string.cancel), null).show();
    }
}
