/*
 * Fragment base that keeps its inflated root view in mView for subclasses.
 */
package com.torvebex.diankan.activity.setting;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {
	
	protected View mView;
}
