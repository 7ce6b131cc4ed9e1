/*
 * Draws a three-step progress bar made of three dots, four connecting lines and three labels,
 * inflated from one layout. setProgress is the only place that styles these views: each reached
 * step gets a green dot and black text, and each step not yet reached stays gray. The views keep
 * their layout styling until setProgress is first called.
 */
package com.belnevia.credit_card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevia.activity.R;

public class CreditCardProgressView extends RelativeLayout {
	
	private ImageView dot1, dot2, dot3, line1, line2, line3, line4;
	private TextView text1, text2, text3; 
	private Context context;
	/**
	 * Holds the last accepted stage, 0 to 2. Values outside that range never reach it.
	 */
	private int progress = 0;//0、1、2分表0、1、2阶段
	
	public CreditCardProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// context is stored before initViews, because initViews inflates the layout with it.
		this.context = context;
		initViews();
	}
	
	public CreditCardProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public CreditCardProgressView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	private void initViews(){
		// Inflating with a null root means layout_* attributes on the layout's root element are
		// not applied when the view is added here.
		View view = LayoutInflater.from(context).inflate(R.layout.creditcard_progress, null);
		this.addView(view);
		dot1 = (ImageView)view.findViewById(R.id.dot1);
		dot2 = (ImageView)view.findViewById(R.id.dot2);
		dot3 = (ImageView)view.findViewById(R.id.dot3);
		line1 = (ImageView)view.findViewById(R.id.line1);
		line2 = (ImageView)view.findViewById(R.id.line2);
		line3 = (ImageView)view.findViewById(R.id.line3);
		line4 = (ImageView)view.findViewById(R.id.line4);
		text1 = (TextView)view.findViewById(R.id.text1);
		text2 = (TextView)view.findViewById(R.id.text2);
		text3 = (TextView)view.findViewById(R.id.text3);
	}
	
	public int getProgress(){
		return progress;
	}
	
	public void setProgress(int progress){
		// Any value other than 0, 1 or 2 matches no case, so the views and the stored progress
		// stay as they were.
		switch(progress){
		case 0:
			this.progress = 0;
			dot1.setBackgroundResource(R.drawable.creditcard_green_dot);
			dot2.setBackgroundResource(R.drawable.creditcard_gray_dot);
			dot3.setBackgroundResource(R.drawable.creditcard_gray_dot);
			text1.setTextColor(context.getResources().getColor(R.color.creditcard_black));
			text2.setTextColor(context.getResources().getColor(R.color.creditcard_gray));
			text3.setTextColor(context.getResources().getColor(R.color.creditcard_gray));
			// At stage 0 only the first dot is green and all four lines are gray.
			line1.setBackgroundResource(R.drawable.creditcard_grayline);
			line2.setBackgroundResource(R.drawable.creditcard_grayline);
			line3.setBackgroundResource(R.drawable.creditcard_grayline);
			line4.setBackgroundResource(R.drawable.creditcard_grayline);
			break;
		case 1:
			this.progress = 1;
			dot1.setBackgroundResource(R.drawable.creditcard_green_dot);
			dot2.setBackgroundResource(R.drawable.creditcard_green_dot);
			dot3.setBackgroundResource(R.drawable.creditcard_gray_dot);
			text1.setTextColor(context.getResources().getColor(R.color.creditcard_black));
			text2.setTextColor(context.getResources().getColor(R.color.creditcard_black));
			text3.setTextColor(context.getResources().getColor(R.color.creditcard_gray));
			line1.setBackgroundResource(R.drawable.creditcard_greenline);
			line2.setBackgroundResource(R.drawable.creditcard_greenline);
			line3.setBackgroundResource(R.drawable.creditcard_grayline);
			line4.setBackgroundResource(R.drawable.creditcard_grayline);
			break;
		case 2:
			this.progress = 2;
			dot1.setBackgroundResource(R.drawable.creditcard_green_dot);
			dot2.setBackgroundResource(R.drawable.creditcard_green_dot);
			dot3.setBackgroundResource(R.drawable.creditcard_green_dot);
			text1.setTextColor(context.getResources().getColor(R.color.creditcard_black));
			text2.setTextColor(context.getResources().getColor(R.color.creditcard_black));
			text3.setTextColor(context.getResources().getColor(R.color.creditcard_black));
			// At stage 2 all three dots, labels and lines are marked as reached.
			line1.setBackgroundResource(R.drawable.creditcard_greenline);
			line2.setBackgroundResource(R.drawable.creditcard_greenline);
			line3.setBackgroundResource(R.drawable.creditcard_greenline);
			line4.setBackgroundResource(R.drawable.creditcard_greenline);
			break;
		}
	}
}
