/*
 * A horizontal chooser that shows one string from an array between a left and a right arrow, with
 * a title and an optional question icon above it. Both constructors collect the title text,
 * colours and icon visibility and pass them to initViews, which inflates the layout and wires the
 * arrow clicks. The arrows move selectedValueIndex within 0..count-1 and notify the listener.
 * setValues must run before any selection call or arrow click has an effect, because count stays 0
 * until then. setSelectedItem and setSelectedValue change the selection without notifying the
 * listener.
 */
package com.sytalor.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.app.R;

public class SelectorView extends LinearLayout 
{
	private ImageView leftArrow, rightArrow, questionIconIv;
	private TextView titleTv, valueTv;
	private String[] values;
	/**
	 * count mirrors values.length once setValues runs. It starts at 0, so both arrows do nothing
	 * while values is still null.
	 */
	private int selectedValueIndex, count;
	private LayoutInflater inflater = null;
	public interface ISelectorViewListener
	{
		void onSelectionChanged(String value, int index);
	}
	private ISelectorViewListener selectorViewListener;
	
	public SelectorView(Context context)
	{
		super(context);
		
		// A view built from code hides the question icon. The XML constructor shows it unless
		// show_question_icon is false.
		initViews("", Color.GRAY, Color.GRAY, false);
	}
	
	public SelectorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		String titleText = "";
		int titleTextColor = Color.GRAY, valueTextColor = Color.GRAY;
		boolean showQuestionIcon = true;
		
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SelectorView);
        try {
        	// titleText becomes null when title_text is absent, and initViews passes that null
        	// straight to setText.
        	titleText = arr.getString(R.styleable.SelectorView_title_text);
        	titleTextColor = arr.getColor(R.styleable.SelectorView_title_text_color, Color.GRAY);
        	valueTextColor = arr.getColor(R.styleable.SelectorView_value_text_color, Color.GRAY);
        	showQuestionIcon = arr.getBoolean(R.styleable.SelectorView_show_question_icon, true);
        }
        finally {
	        arr.recycle();
        }
		
		initViews(titleText, titleTextColor, valueTextColor, showQuestionIcon);
	}
	
	void initViews(String titleText, int titleTextColor, int valueTextColor, boolean showQuestionIcon)
	{
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
        inflater.inflate(R.layout.view_selector, this, true);
        
        questionIconIv = (ImageView)findViewById(R.id.question_icon_iv);        
        if (!showQuestionIcon)
        	questionIconIv.setVisibility(View.GONE);
        
        titleTv = (TextView)findViewById(R.id.title_tv);
        titleTv.setText(titleText);
        titleTv.setTextColor(titleTextColor);
        
        valueTv = (TextView)findViewById(R.id.value_tv);
        valueTv.setTextColor(valueTextColor);
        
        leftArrow = (ImageView)findViewById(R.id.left_arrow_iv);
        leftArrow.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View view) 
			{
				// Stops at the first value: at index 0 a left click changes nothing and sends no
				// callback.
				if (selectedValueIndex > 0)
				{
					selectedValueIndex--;
					valueTv.setText(values[selectedValueIndex]);
					if (selectorViewListener != null)
					{
						selectorViewListener.onSelectionChanged(values[selectedValueIndex], selectedValueIndex);
					}
				}
			}
        });
        
        rightArrow = (ImageView)findViewById(R.id.right_arrow_iv);
        rightArrow.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View view) 
			{
				// Stops at the last value: with 3 values and index 2, the test 3 < 3 fails and the
				// click is ignored.
				if (selectedValueIndex+1 < count)
				{
					selectedValueIndex++;
					valueTv.setText(values[selectedValueIndex]);
					if (selectorViewListener != null)
					{
						selectorViewListener.onSelectionChanged(values[selectedValueIndex], selectedValueIndex);
					}
				}
			}
        });
        
        count = 0;
        selectedValueIndex = 0;
	}
	
	public void setSelectorViewListener(ISelectorViewListener selectorViewListener)
	{
		this.selectorViewListener = selectorViewListener;
	}
	
	public void setOnQuestionIconClickListener(OnClickListener onClickListener)
	{
		questionIconIv.setOnClickListener(onClickListener);
	}
	
	public void setValues(String[] values)
	{
		// The index and the shown text are kept as they were. Only setSelectedItem or
		// setSelectedValue updates valueTv.
		this.values = values;
		count = values.length;
	}
	
	public void setSelectedItem(int index)
	{
		// An out-of-range index is ignored without notice, and so is any index passed before
		// setValues.
		if (index >= 0 && index < count)
		{
			selectedValueIndex = index;
			valueTv.setText(values[index]);			
		}
	}
	
	public void setSelectedValue(String value) {
		for (int i=0; i<values.length; i++) {
			// The comparison ignores case through toLowerCase. If several entries match, the last
			// one wins, and valueTv shows the caller's spelling rather than the array's.
			if (value.toLowerCase().equals(values[i].toLowerCase())) {
				selectedValueIndex = i;
				valueTv.setText(value);
			}
		}
	}
	
	public String getSelectedValue()
	{
		// Reads values at the current index, so it depends on setValues having run.
		return values[selectedValueIndex];
	}
	
	public int getSelectedValueIndex() 
	{
		return selectedValueIndex;
	}
}
