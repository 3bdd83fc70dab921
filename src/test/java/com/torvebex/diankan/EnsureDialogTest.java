/*
 * Shows an EnsureDialog from a plain Activity and checks that the title set with setTitleTip
 * appears in R.id.titleTextView. The framework Application replaces the app's own Application
 * class, so the app's startup code does not run for this test.
 */
package com.torvebex.diankan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.torvebex.diankan.view.EnsureDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EnsureDialogTest {

	@Test
	public void inflatesItsLayoutByTheIdsOfR() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EnsureDialog dlg = new EnsureDialog(activity);
		dlg.setTitleTip("更新");
		dlg.show();
		assertEquals("更新", ((TextView) dlg.findViewById(R.id.titleTextView)).getText().toString());
	}
}
