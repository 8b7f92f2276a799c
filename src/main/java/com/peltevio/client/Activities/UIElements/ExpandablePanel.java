/*
 * Turns a two-child LinearLayout into a collapsible section. Once inflation has added the
 * children, the first child gets a click handler. The handler flips the second child between
 * VISIBLE and GONE, then reports the new state to the listener if one is set.
 */
package com.peltevio.client.Activities.UIElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel whose first child is the handle and whose second child is the content. A tap on the
 * handle shows or hides the content and tells the listener which.
 */
public class ExpandablePanel extends LinearLayout {

	public interface OnExpandListener {
		void onExpand(View handle, View content);

		void onCollapse(View handle, View content);
	}

	/**
	 * Optional; while it is null, taps still toggle the content but report nothing.
	 */
	private OnExpandListener listener;

	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnExpandListener(OnExpandListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Needs at least two children from the layout. If there is no first child, the
		// setOnClickListener call below fails during inflation. If there is no second child, the
		// first tap fails.
		final View handle = getChildAt(0);
		final View content = getChildAt(1);
		handle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anything other than VISIBLE counts as hidden, so an INVISIBLE content expands on
				// the first tap.
				boolean expand = content.getVisibility() != View.VISIBLE;
				content.setVisibility(expand ? View.VISIBLE : View.GONE);
				if (listener == null)
					return;
				if (expand)
					listener.onExpand(handle, content);
				else
					listener.onCollapse(handle, content);
			}
		});
	}
}
