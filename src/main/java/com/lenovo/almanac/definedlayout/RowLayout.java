/*
 * Compound view with an icon and a scrollable line of text, inflated from R.layout.row_layout in
 * the constructor. setIconBackgroud builds a day badge through AlmanacDrawables and applies it to
 * the icon through ThemeManager2, using the context kept from construction. setText fills the text
 * view.
 */
package com.lenovo.almanac.definedlayout;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.almanac.AlmanacDrawables;
import com.lenovo.calendar.R;
import com.lenovo.calendar.theme.ThemeManager2;

public class RowLayout extends RelativeLayout{
	private Context context;
	private ImageView iconView;
	private TextView textView;
	
	public RowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.row_layout, this);
		// The icon is looked up by the id "icon", so row_layout must declare its
		// image with that same id.
		iconView = (ImageView)findViewById(R.id.icon);
		textView = (TextView)findViewById(R.id.txt);
		// ScrollingMovementMethod lets the user scroll text that is taller than the view, so it is
		// not cut off.
		textView.setMovementMethod(new ScrollingMovementMethod());
	}
	
	/**
	 * Only types 1 and 0 change the icon, and the type is passed straight on to createDayBadge.
	 * Any other value leaves the current background as it is.
	 */
	public void setIconBackgroud(int type){
		if(type == 1) {
			ThemeManager2.setIconBackground(iconView, AlmanacDrawables.createDayBadge(context, context.getResources(), 1));
		} else if(type == 0) {
			ThemeManager2.setIconBackground(iconView, AlmanacDrawables.createDayBadge(context, context.getResources(), 0));
		}
	}
	
	public void setText(String text){
		textView.setText(text);
	}
}
