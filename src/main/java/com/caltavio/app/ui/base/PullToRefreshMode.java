package com.caltavio.app.ui.base;

/**
 * Represents the mode which the Pull-to-Refresh gestures are enabled for.
 */
public enum PullToRefreshMode {

	/**
	 * Disable all Pull-to-Refresh gesture and Refreshing handling
	 */
	DISABLED,

	/**
	 * Only allow the user to Pull from the start of the Refreshable View to
	 * refresh. The start is either the Top or Left, depending on the
	 * scrolling direction.
	 */
	PULL_FROM_START,
	/**
	 * Only allow the user to Pull from the end of the Refreshable View to
	 * refresh. The end is either the Bottom or Right, depending on the
	 * scrolling direction.
	 */
	PULL_FROM_END,

	/**
	 * Allow the user to both Pull from the start, from the end to refresh.
	 */
	BOTH;
}
