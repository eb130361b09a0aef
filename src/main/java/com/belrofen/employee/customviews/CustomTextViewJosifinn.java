/*
 * A plain TextView subclass whose three constructors only forward to TextView's. It adds no
 * behavior of its own and can be named in layouts as its own view type.
 */
package com.belrofen.employee.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView used in the create-league layout.
 */
public class CustomTextViewJosifinn extends TextView {

	public CustomTextViewJosifinn(Context context) {
		super(context);
	}

	public CustomTextViewJosifinn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextViewJosifinn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
