/*
 * Switches the fragments shown in one container as the radio buttons of a group are checked, the
 * i-th child button selecting the i-th fragment. The constructor adds the first fragment and
 * registers itself as the group's listener. On each check the current fragment is paused and the
 * chosen one is either added on first use or resumed. showTab then hides all the others in the
 * same transaction before it commits. currentTab carries the shown index between checks, and an
 * optional listener is told last.
 */
package com.dalvoto.fanxi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Shows one fragment per radio button of a RadioGroup in a container: the first at once, the
 * others when their button is checked.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private final List<Fragment> fragments;
	private final RadioGroup rgs;
	private final FragmentActivity activity;
	private final int containerId;
	/**
	 * Holds the index of the shown fragment; it starts at 0, which matches the fragment the
	 * constructor adds.
	 */
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.activity = activity;
		this.containerId = containerId;

		// fragments must not be empty. Only index 0 is added here; the others are added the first
		// time they are chosen.
		activity.getSupportFragmentManager().beginTransaction().add(containerId, fragments.get(0)).commit();
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Buttons are matched by their position among the group's children, so checking the third
		// child shows fragments.get(2).
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				Fragment fragment = fragments.get(i);
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				// onPause and onResume are called by hand because hide and show leave the
				// fragments' lifecycle state unchanged.
				fragments.get(currentTab).onPause();
				if (fragment.isAdded()) {
					fragment.onResume();
				} else {
					ft.add(containerId, fragment);
				}
				showTab(ft, i);
				ft.commit();
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
			}
		}
	}

	private void showTab(FragmentTransaction ft, int index) {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (index == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
		}
		// Stored so that the next check knows which fragment to pause.
		currentTab = index;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		this.onRgsExtraCheckedChangedListener = listener;
	}

	/** Told after the tab has changed. */
	public static class OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
		}
	}
}
