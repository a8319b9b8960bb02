/*
 * Compound view pairing a label TextView with a content TextView, both inflated from
 * R.layout.column_layout in the constructor. Every setter uses the fields the constructor looks
 * up, so inflation must succeed first. Both text setters take either a String or a string resource
 * id.
 */
package com.lenovo.almanac.definedlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.theme.ThemeManager2;

public class ColumnLayout extends LinearLayout{
	private TextView labelView;
	private TextView contextView;
	
	
	public ColumnLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.column_layout, this);
		labelView = (TextView)findViewById(R.id.txtlabel);
		// The label takes the theme text color once, at construction, and a later theme change
		// does not recolor it. The content view keeps its layout color until setContextTextColor
		// is called.
		labelView.setTextColor(ThemeManager2.getInstance(context).getTextColor());
		contextView = (TextView)findViewById(R.id.txtcontext);
	}
	
	public void setLabelText(String text){
		labelView.setText(text);
	}
	
	public void setLabelText(int rid){
		labelView.setText(rid);
	}
	public void setContextText(String text){
		contextView.setText(text);
	}
	public void setContextText(int rid){
		contextView.setText(rid);
	}
	public void setContextTextColor(int color){
		contextView.setTextColor(color);
	}
}
