/*
 * A LinearLayout meant for inflation from XML; its constructor passes the context and attributes
 * to the superclass, then runs its own setup.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CartChangeView extends LinearLayout {
	
	public CartChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initView();
	}

	private void initView(){
		
	}
}
