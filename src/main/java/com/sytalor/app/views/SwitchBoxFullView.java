/*
 * A labelled wrapper around a SwitchBoxView. In one inflated layout it adds an optional title, an
 * optional description with its own colour and pixel size, and an optional question icon. Both
 * constructors gather display settings and pass them to initViews, which applies them, hands the
 * item colours and backgrounds to the inner switch box, and attaches a bridging listener.
 * Selection changes travel from the switch box through that bridge to the outer listener.
 * setValues and the section accessors pass straight through to the switch box.
 */
package com.sytalor.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.app.R;

public class SwitchBoxFullView extends LinearLayout 
{
	private SwitchBoxView switchBoxView;
	private ImageView questionIconIv;
	private TextView titleTv, descriptionTv;
	private LayoutInflater inflater = null;
	public interface ISwitchBoxFullViewListener
	{
		void onSelectionChanged(String value, int index);
	}
	private ISwitchBoxFullViewListener switchBoxFullViewListener;
	/**
	 * The bridge lives as long as the view and reads switchBoxFullViewListener at each event. The
	 * outer listener can therefore be set, replaced or cleared after construction.
	 */
	private SwitchBoxView.ISwitchBoxViewListener switchBoxViewListener;
	
	public SwitchBoxFullView(Context context)
	{
		super(context);
		
		// The 14 is a pixel size, because initViews applies descriptionTextSize with
		// COMPLEX_UNIT_PX.
		initViews("", Color.GRAY, "", Color.GRAY, 14, true, true, true, Color.GRAY, Color.WHITE, null, null);
	}
	
	public SwitchBoxFullView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		String titleText = "", descriptionText = "";
		int titleTextColor = Color.GRAY, descriptionTextColor = Color.GRAY, descriptionTextSize = 14;
		boolean showTitle = true, showDescription = true, showQuestionIcon = true;
		int itemTextColor = Color.GRAY, selectedItemTextColor = Color.WHITE;
		Drawable itemBackground = null, selectedItemBackground = null;
		
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SwitchBoxFullView);
        try {
        	// getString returns null for an absent title or description, so the empty defaults
        	// above are then replaced with null.
        	titleText = arr.getString(R.styleable.SwitchBoxFullView_title_text);
        	titleTextColor = arr.getColor(R.styleable.SwitchBoxFullView_title_text_color, Color.GRAY);
        	descriptionText = arr.getString(R.styleable.SwitchBoxFullView_description_text);
        	descriptionTextColor = arr.getColor(R.styleable.SwitchBoxFullView_description_text_color, Color.GRAY);
        	// Converts the dimension to whole pixels; for example, 14sp at a font scale of 2 gives
        	// 28. The fallback 14 is already in pixels.
        	descriptionTextSize = arr.getDimensionPixelSize(R.styleable.SwitchBoxFullView_description_text_size, 14);
        	showTitle = arr.getBoolean(R.styleable.SwitchBoxFullView_show_title, true);
        	showDescription = arr.getBoolean(R.styleable.SwitchBoxFullView_show_description, true);
        	showQuestionIcon = arr.getBoolean(R.styleable.SwitchBoxFullView_show_question_icon, true);
        	itemTextColor = arr.getColor(R.styleable.SwitchBoxFullView_item_text_color, Color.GRAY);
        	selectedItemTextColor = arr.getColor(R.styleable.SwitchBoxFullView_selected_item_text_color, Color.WHITE);
        	itemBackground = arr.getDrawable(R.styleable.SwitchBoxFullView_item_background);
        	selectedItemBackground = arr.getDrawable(R.styleable.SwitchBoxFullView_selected_item_background);
        }
        finally {
	        arr.recycle();
        }
    	
		initViews(titleText, titleTextColor, descriptionText, descriptionTextColor, descriptionTextSize, 
				  showTitle, showDescription, showQuestionIcon, itemTextColor, selectedItemTextColor, 
				  itemBackground, selectedItemBackground);
	}
	
	void initViews(String titleText, int titleTextColor, String descriptionText, int descriptionTextColor, int descriptionTextSize, 
				   boolean showTitle, boolean showDescription, boolean showQuestionIcon, int itemTextColor, int selectedItemTextColor, 
				   Drawable itemBackground, Drawable selectedItemBackground)
	{
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
        inflater.inflate(R.layout.view_switch_box_full, this, true);
        
        questionIconIv = (ImageView)findViewById(R.id.question_icon_iv);        
        if (!showQuestionIcon)
        	questionIconIv.setVisibility(View.GONE);
        
        titleTv = (TextView)findViewById(R.id.title_tv);
        // A hidden title or description gets neither text nor colour; it is only set to GONE.
        if (showTitle) {
        	titleTv.setText(titleText);
            titleTv.setTextColor(titleTextColor);
        }
        else {
        	titleTv.setVisibility(View.GONE);
        }
        
        descriptionTv = (TextView)findViewById(R.id.description_tv);
        if (showDescription) {
        	descriptionTv.setText(descriptionText);
        	// COMPLEX_UNIT_PX keeps the value as pixels, since it was already converted. Passing
        	// it as sp would scale it a second time.
        	descriptionTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
        	descriptionTv.setTextColor(descriptionTextColor);
        }
        else {
        	descriptionTv.setVisibility(View.GONE);	
        }
        
        switchBoxView = (SwitchBoxView)findViewById(R.id.switch_box_view);
        // Styling reaches the switch box here, inside the constructor, so it is in place before
        // setValues can be called.
        switchBoxView.setAttributes(itemTextColor, selectedItemTextColor, itemBackground, selectedItemBackground);
        switchBoxViewListener = new SwitchBoxView.ISwitchBoxViewListener() 
        {
			@Override
			public void onSelectionChanged(String value, int index) {
				if (switchBoxFullViewListener != null)
				{
					switchBoxFullViewListener.onSelectionChanged(value, index);
				}
			}
		};
		switchBoxView.setSwitchBoxViewListener(switchBoxViewListener);
	}
	
	public void setOnQuestionIconClickListener(OnClickListener onClickListener)
	{
		questionIconIv.setOnClickListener(onClickListener);
	}
	
	public void setSwitchBoxFullViewListener(ISwitchBoxFullViewListener switchBoxFullViewListener) {
		this.switchBoxFullViewListener = switchBoxFullViewListener;
	}
	
	public void setValues(String[] values)
	{
		// Passed through unchanged: the outer view keeps no copy of the values or the selection.
		switchBoxView.setValues(values);
	}
	
	public void setSelectedSection(int selectedSection)
	{
		switchBoxView.setSelectedSection(selectedSection);
	}
	
	public int getSelectedSection()
	{
		return switchBoxView.getSelectedSection();
	}
}
