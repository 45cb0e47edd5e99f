/*
 * A row made of a central text area with an optional image button on each side; clicks and long
 * clicks on these parts go to two separate listener interfaces. Every constructor passes its
 * arguments into initViews. The code constructors take HTML text or a prebuilt Spanned, while the
 * XML constructor reads the same settings from attributes and adds a pixel height. initViews
 * inflates the layout, applies the text and colours, wires the text view and each shown button,
 * and sizes everything when a height is given. The public setters restyle or hide the parts
 * afterwards. Both listener fields are read at click time, so they can be set at any point.
 */
package com.sytalor.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalor.app.App;
import com.sytalor.app.R;

public class SurveyFieldView extends LinearLayout {
	
	private TextView textTv;
	private ImageView leftBtn, rightBtn;
	
	public interface SurveyFieldViewListener {
		void onTextClick(SurveyFieldView surveyFieldView);
		void onLeftButtonClick(SurveyFieldView surveyFieldView);
		void onRightButtonClick(SurveyFieldView surveyFieldView);
	}
	/**
	 * Read when each click happens, not when initViews runs, so setting or replacing it after
	 * construction takes effect at once.
	 */
	private SurveyFieldViewListener surveyFieldViewListener;
	
public interface SurveyFieldViewLongClickListener {
		void onTextLongClick(SurveyFieldView surveyFieldView);
		void onLeftButtonLongClick(SurveyFieldView surveyFieldView);
		void onRightButtonLongClick(SurveyFieldView surveyFieldView);
	}
	private SurveyFieldViewLongClickListener surveyFieldViewLongClickListener;
	
	public SurveyFieldView(Context context) {
		super(context);
		
		// Passes white as textBackgroundColor and hides both buttons. A height of 0 keeps the
		// layout's own sizes.
		initViews("", null, Color.GRAY, Color.WHITE, null, false, false, null, null, null, null, 0);
	}
	
	public SurveyFieldView(Context context, String text, int textColor, int textBackgroundColor, Drawable textBackground, 
			boolean showLeftButton, boolean showRightButton, Drawable leftButtonBackground, Drawable leftButtonIcon, 
			Drawable rightButtonBackground, Drawable rightButtonIcon) {
		super(context);
		
		// The String path passes null for styledText, so initViews parses text with Html.fromHtml.
		initViews(text, null, textColor, textBackgroundColor, textBackground, showLeftButton, showRightButton, leftButtonBackground, 
				leftButtonIcon, rightButtonBackground, rightButtonIcon, 0);
	}
	
	public SurveyFieldView(Context context, Spanned styledText, int textColor, int textBackgroundColor, Drawable textBackground, 
			boolean showLeftButton, boolean showRightButton, Drawable leftButtonBackground, Drawable leftButtonIcon, 
			Drawable rightButtonBackground, Drawable rightButtonIcon) {
		super(context);
		
		// A non-null styledText makes initViews ignore the empty text argument and show the spans
		// as given.
		initViews("", styledText, textColor, textBackgroundColor, textBackground, showLeftButton, showRightButton, leftButtonBackground, 
				leftButtonIcon, rightButtonBackground, rightButtonIcon, 0);
	}
	
	public SurveyFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// These values remain only if a getter below does not overwrite them. A missing text
		// attribute keeps the empty text, as Html.fromHtml cannot take null.
		String text = "";
		int textColor = Color.GRAY, textBackgroundColor = Color.TRANSPARENT;
		Drawable textBackground = null;
		boolean showLeftButton = true, showRightButton = true;
		Drawable leftButtonBackground = null, leftButtonIcon = null, rightButtonBackground = null, rightButtonIcon = null;
		int viewHeight = 0;
		
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SurveyFieldView);
        try {
        	if (arr.hasValue(R.styleable.SurveyFieldView_text)) {
        		text = arr.getString(R.styleable.SurveyFieldView_text);
        	}
        	textColor = arr.getColor(R.styleable.SurveyFieldView_text_color, Color.GRAY);
        	textBackgroundColor = arr.getColor(R.styleable.SurveyFieldView_text_background_color, Color.TRANSPARENT);
        	// A missing drawable attribute gives null, and initViews then leaves the layout's own
        	// background or image in place.
        	textBackground = arr.getDrawable(R.styleable.SurveyFieldView_text_background);
        	leftButtonBackground = arr.getDrawable(R.styleable.SurveyFieldView_left_button_background);
        	leftButtonIcon = arr.getDrawable(R.styleable.SurveyFieldView_left_button_icon);
        	rightButtonBackground = arr.getDrawable(R.styleable.SurveyFieldView_right_button_background);
        	rightButtonIcon = arr.getDrawable(R.styleable.SurveyFieldView_right_button_icon);
        	showLeftButton = arr.getBoolean(R.styleable.SurveyFieldView_show_left_button, true);
        	showRightButton = arr.getBoolean(R.styleable.SurveyFieldView_show_right_button, true);
        	// view_height is read in whole pixels. Without it, viewHeight stays 0 and no resizing
        	// happens.
        	viewHeight = arr.getDimensionPixelSize(R.styleable.SurveyFieldView_view_height, viewHeight);
        }
        finally {
	        arr.recycle();
        }
		
        initViews(text, null, textColor, textBackgroundColor, textBackground, showLeftButton, showRightButton, leftButtonBackground, 
        		leftButtonIcon, rightButtonBackground, rightButtonIcon, viewHeight);
	}
	
	void initViews(String text, Spanned styledText, int textColor, int textBackgroundColor, Drawable textBackground,
				   boolean showLeftButton, boolean showRightButton, Drawable leftButtonBackground, Drawable leftButtonIcon, 
				   Drawable rightButtonBackground, Drawable rightButtonIcon, int viewHeight) {
		
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_survey_field, this, true);
        
		// text view
		textTv = (TextView) findViewById(R.id.text_tv);
		// Html.fromHtml reads the tags in text, so "<b>Yes</b>" shows as a bold Yes. A Spanned
		// argument skips this parsing.
		textTv.setText(styledText == null ? Html.fromHtml(text) : styledText);
		textTv.setTextColor(textColor);
		textTv.setBackgroundColor(textBackgroundColor);
		// Applied after the colour, so a drawable replaces the plain background colour set just
		// before it.
		if (textBackground != null) {
			textTv.setBackgroundDrawable(textBackground);
		}
		
		textTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (surveyFieldViewListener != null) {
					surveyFieldViewListener.onTextClick(SurveyFieldView.this);
				}
			}
		});
		
		textTv.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (surveyFieldViewLongClickListener != null) {
					surveyFieldViewLongClickListener.onTextLongClick(SurveyFieldView.this);
				}
				// Returning false leaves the long press unconsumed. Android then still delivers
				// the ordinary click on release, so onTextClick follows onTextLongClick; the same
				// holds for both buttons.
				return false;
			}
		});
		
		// left button
		leftBtn = (ImageView) findViewById(R.id.left_btn);
		// A hidden button gets no listeners and no drawables; it is only set to GONE.
		if (showLeftButton) {
			if (leftButtonBackground != null) {
				leftBtn.setBackgroundDrawable(leftButtonBackground);
			}
			if (leftButtonIcon != null) {
				leftBtn.setImageDrawable(leftButtonIcon);
			}
			leftBtn.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (surveyFieldViewListener != null) {
						surveyFieldViewListener.onLeftButtonClick(SurveyFieldView.this);
					}
				}
			});
			
			leftBtn.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (surveyFieldViewLongClickListener != null) {
						surveyFieldViewLongClickListener.onLeftButtonLongClick(SurveyFieldView.this);
					}
					return false;
				}
			});
		}
		else {
			leftBtn.setVisibility(GONE);
		}
		
		// right button
		rightBtn = (ImageView) findViewById(R.id.right_btn);
		if (showRightButton) {
			if (rightButtonBackground != null) {
				rightBtn.setBackgroundDrawable(rightButtonBackground);
			}
			if (rightButtonIcon != null) {
				rightBtn.setImageDrawable(rightButtonIcon);
			}
			rightBtn.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (surveyFieldViewListener != null) {
						surveyFieldViewListener.onRightButtonClick(SurveyFieldView.this);
					}
				}
			});
			rightBtn.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (surveyFieldViewLongClickListener != null) {
						surveyFieldViewLongClickListener.onRightButtonLongClick(SurveyFieldView.this);
					}
					return false;
				}
			});
		}
		else {
			rightBtn.setVisibility(GONE);
		}
		
		// Example: a viewHeight of 120 makes the root and the text 120 px tall and both buttons
		// 120 by 120 px squares. The buttons are resized even when they are hidden.
		if (viewHeight > 0) {
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.root);
			// LayoutParams here resolves to LinearLayout.LayoutParams, because the root is a child
			// of this LinearLayout.
			LayoutParams params = (LayoutParams) layout.getLayoutParams();
			params.height = viewHeight;
			layout.setLayoutParams(params);
			
			RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textTv.getLayoutParams();
			textParams.height = viewHeight;
			textTv.setLayoutParams(textParams);
			
			RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) leftBtn.getLayoutParams();
			btnParams.height = viewHeight;
			btnParams.width = viewHeight;
			leftBtn.setLayoutParams(btnParams);
			
			btnParams = (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
			btnParams.height = viewHeight;
			btnParams.width = viewHeight;
			rightBtn.setLayoutParams(btnParams);
		}
	}
	
	public void setSurveyFieldViewListener(SurveyFieldViewListener surveyFieldViewListener) {
		
		this.surveyFieldViewListener = surveyFieldViewListener;
	}
	
	public void setSurveyFieldViewLongClickListener(SurveyFieldViewLongClickListener surveyFieldViewLongClickListener) {
		this.surveyFieldViewLongClickListener = surveyFieldViewLongClickListener;
	}
	
	public void setViewBackgrounds(int textColor, int textBackgroundColor, Drawable leftButtonBackground, Drawable rightButtonBackground) {
	
		// Each part is set without a null check, so a null drawable removes that button's
		// background instead of keeping the old one.
		setTextColor(textColor);
		setTextBackgroundColor(textBackgroundColor);
		setLeftButtonBackground(leftButtonBackground);
		setRightButtonBackground(rightButtonBackground);
	}
	
	/**
	 * This overload leaves the text colour as it is but also replaces both button icons, and a
	 * null icon clears that image.
	 */
	public void setViewBackgrounds(int textBackgroundColor, Drawable leftButtonBackground, Drawable rightButtonBackground, Drawable leftButtonIcon, Drawable rightButtonIcon) {
		setTextBackgroundColor(textBackgroundColor);
		setLeftButtonBackground(leftButtonBackground);
		setRightButtonBackground(rightButtonBackground);
		setLeftButtonImageDrawable(leftButtonIcon);
		setRightButtonImageDrawable(rightButtonIcon);
	}
	
	public void setTextColor(int textColor) {
		textTv.setTextColor(textColor);
	}
	
	public void setTextBackgroundColor(int textBackgroundColor) {
		textTv.setBackgroundColor(textBackgroundColor);
	}
	
	public void setTextBackground(Drawable background) {
		// Replaces any colour set by setTextBackgroundColor, and null clears the background.
		textTv.setBackgroundDrawable(background);
	}
	
	public void setLeftButtonBackground(Drawable background) {
		leftBtn.setBackgroundDrawable(background);
	}
	
	public void setLeftButtonImageDrawable(Drawable imageDrawable) {
		leftBtn.setImageDrawable(imageDrawable);
	}
	
	public void hideLeftButton() {
		leftBtn.setVisibility(GONE);
	}
	
	public void setRightButtonBackground(Drawable background) {
		rightBtn.setBackgroundDrawable(background);
	}
	
	public void setRightButtonImageDrawable(Drawable imageDrawable) {
		rightBtn.setImageDrawable(imageDrawable);
	}
	
	public void hideRightButton() {
		rightBtn.setVisibility(GONE);
	}
	
	public void setTextLeftGravityWithPadding() {
		textTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Aligns the text left and centres it vertically. The left padding is
		// App.convertDpToPixel(20, ...) cut to an int, and top, right and bottom padding become 0,
		// which replaces any earlier padding.
		textTv.setPadding((int)App.convertDpToPixel(20, getContext()), 0, 0, 0);
	}
	
	public void setTextLeftGravity() {
		textTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Same as the method above, with 5 in place of 20 for the left padding.
		textTv.setPadding((int)App.convertDpToPixel(5, getContext()), 0, 0, 0);
	}
	
	public void setTextFullWidth() {
		// The new params carry no rules, so any positioning the layout file gave textTv is
		// discarded. A height set from viewHeight is also replaced by FILL_PARENT in both
		// directions.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		textTv.setLayoutParams(params);
	}
	
	public String getText() {
		// Returns plain characters only, so span styling from HTML or a Spanned is lost.
		return textTv.getText().toString();
	}
	
	public void setText(String text) {
		// Shows text literally: unlike the constructors, it does no HTML parsing.
		textTv.setText(text);
	}
	
	public void setStyledText(Spanned styledText) {
		textTv.setText(styledText);
	}
}
