package ir.jalvetia.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import ir.jalvetia.R;

/*
 * ListView whose height follows its item count, limited by the maxHeight attribute.
 */
public class CustomListView extends ListView {

	/**
	 * Layout is recomputed only when the item count changes.
	 */
	private int old_count = 0;
	private float maxHeight ;
	private ViewGroup.LayoutParams params;
	
	
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomListView);
		// -1 when the attribute is absent, which means no height cap.
		maxHeight = a.getDimension(0, -1f);
		a.recycle();
	}

	@Override    
	protected void onDraw(Canvas canvas) {
		if (getCount() != old_count) {
			old_count = getCount();
			params = getLayoutParams();			
			// Height is the first row's height × count, which assumes all rows are as tall as the
			// first. For example, 5 rows of 80 px give 400. An empty list wraps its content again,
			// so rows added later are laid out and measured.
			params.height = old_count > 0 ? getChildAt(0).getHeight() * getCount() : ViewGroup.LayoutParams.WRAP_CONTENT;
			if (maxHeight > 0 & (params.height > maxHeight))
				params.height = (int) maxHeight;    
			setLayoutParams(params);            
		}    
		super.onDraw(canvas);
	}	
	    
}
