package com.talmelio.android.arcade.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps at most one of its Tab children checked and reports each newly checked tab.
 */
public class TabGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	/** List of tabs associated with this group */
	private Collection tabs = new LinkedList();

	/** Currently selected tab */
	private volatile Tab currentTab = null;

	/** Listener to fire when a tab is selected or changed */
	private TabSelectedListener tabChangedListener = null;

	public TabGroup(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only direct Tab children present at inflation are tracked; tabs added later are not.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v != null && v instanceof Tab) {
				Tab t = (Tab) v;
				t.setOnCheckedChangeListener(this);
				tabs.add(t);
			}
		}
		
	}
	

	/** Set current tab and check it.
	 * @param tab Tab to set for this group 
	 */
	public void setCurrentTab(Tab tab) {
		// A tab that is not a direct child is ignored. Checking a tab that was unchecked runs
		// onCheckedChanged, which unchecks the others and notifies the listener.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) == tab) {
				this.currentTab = tab;
				tab.setChecked(true);
			}
		}
	}

	/** Sets the listener to fire when a new tab has been set.
	 *
	 * @param tabSelectedListener Listener to trigger on tab selection.
	 */
	public void setOnTabChangedListener(TabSelectedListener tabSelectedListener) {
		tabChangedListener = tabSelectedListener;
		// A newly set listener is told the current tab at once.
		if (tabChangedListener != null && currentTab != null) {
			tabChangedListener.onTabSelected(currentTab);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (checked) {
			Iterator it = tabs.iterator();
			while (it.hasNext()) {
				Tab tab = (Tab) it.next();
				// Unchecking fires this method again with false, which is ignored.
				if (tab != button) tab.setChecked(false);
			}
			currentTab = (Tab) button;
			if (tabChangedListener != null) {
				tabChangedListener.onTabSelected(currentTab);
			}
		}
	}

}
