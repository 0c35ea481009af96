/*
 * ListView that never scrolls by dragging. onTouchEvent consumes every move event, so the list
 * can't act on them, while down and up events still reach ListView so that taps keep working.
 */
package com.jallaren.antivirus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class ProhibitSlideListView extends ListView{
	private int touchSlop;
	public ProhibitSlideListView(Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		final ViewConfiguration configuration = ViewConfiguration.get( context );
		touchSlop = configuration.getScaledTouchSlop();
	}

	public ProhibitSlideListView(Context context, AttributeSet set)
	{
		super( context, set );
		final ViewConfiguration configuration = ViewConfiguration.get( context );
		touchSlop = configuration.getScaledTouchSlop();
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		int action = ev.getAction();
		switch (action )
		{
			case MotionEvent.ACTION_MOVE:
			{	
					return true;//将移动的Event进行拦截，禁止滑动Listview
			}
		}

		// Anything other than a move, such as down, up or cancel, goes to the normal ListView
		// handling.
		return super.onTouchEvent(ev );
	}
	
}
