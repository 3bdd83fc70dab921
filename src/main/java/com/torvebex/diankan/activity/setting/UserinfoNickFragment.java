/*
 * Fragment subclass with no members of its own.
 */
package com.torvebex.diankan.activity.setting;

public class UserinfoNickFragment extends BaseFragment {
	
}
