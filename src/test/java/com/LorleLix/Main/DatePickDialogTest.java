/*
 * Opens the number pick dialog of function page 0 twice, closing it once with each of its two
 * buttons, and checks the picker's range each time. The activity is stopped in finally even when
 * an assertion fails.
 */
package com.LorleLix.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.NumberPicker;

import com.LorleLix.R;
import com.LorleLix.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 22: a function page's number pick dialog shows 0 to 100, and each of its buttons closes it. */
@RunWith(RobolectricTestRunner.class)
public class DatePickDialogTest {
	@Test
	public void pickDialogShowsAndCloses() {
		ActivityController<MainActivity> c = TestApp.startMain();
		try {
			for (int Button : new int[] { R.id.button1, R.id.button2 }) {
				CFuncBase.GetFuncByIdx(0).showDatePickDialog();
				// getLatestDialog returns the dialog that showDatePickDialog has just shown, so
				// each pass checks a new dialog.
				Dialog d = ShadowDialog.getLatestDialog();
				assertTrue(d.isShowing());
				NumberPicker np = d.findViewById(R.id.numberPicker1);
				assertEquals(0, np.getMinValue());
				assertEquals(100, np.getMaxValue());
				d.findViewById(Button).performClick();
				assertFalse(d.isShowing());
			}
		} finally {
			TestApp.stop(c);
		}
	}
}
