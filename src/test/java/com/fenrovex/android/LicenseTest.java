/*
 * Tests the licence screen shown at start, without the service base class. A first start shows the
 * text and waits for the box to be ticked, and acceptance stores "1" under "license" and goes
 * home. A stored "1" skips straight home, and cancel or a second back leaves the app.
 */
package com.fenrovex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fenrovex.android.AppTestBase.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrovex.android.activity.LicenseActivity;
import com.fenrovex.android.activity.MainActivity;
import com.fenrovex.android.activity.SettingActivity;
import com.fenrovex.android.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    @Test
    public void firstStartShowsTheLicenceAndOkWaitsForTheBox() {
        LicenseActivity license = Robolectric.setupActivity(LicenseActivity.class);
        String text = ((TextView) license.findViewById(R.id.txtLicense)).getText().toString();
        assertTrue(text, text.contains("软件许可协议"));

        // OK with the box unticked does nothing: no screen opens and the stored value stays at the
        // default "0".
        tap(license.findViewById(R.id.btnOk));
        assertEquals(null, shadowOf(license).getNextStartedActivity());
        assertEquals("0", PreferencesUtils.getString(license, "license", "0"));

        // Ticking the box makes the same OK store the acceptance, open MainActivity and finish.
        tap(license.findViewById(R.id.chkOk));
        assertTrue(((CheckBox) license.findViewById(R.id.chkOk)).isChecked());
        tap(license.findViewById(R.id.btnOk));
        Intent next = shadowOf(license).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", PreferencesUtils.getString(license, "license", "0"));
        assertTrue(license.isFinishing());
    }

    @Test
    public void laterStartsGoStraightHome() {
        // With the licence already accepted, creating the screen is enough to forward home and
        // finish.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "license", "1");
        LicenseActivity license = Robolectric.setupActivity(LicenseActivity.class);
        assertEquals(MainActivity.class.getName(),
                shadowOf(license).getNextStartedActivity().getComponent().getClassName());
        assertTrue(license.isFinishing());
    }

    @Test
    public void cancelAndSecondBackLeaveTheApp() {
        // Another screen is opened first so that the test can see cancel close every open screen,
        // not just the licence.
        SettingActivity other = Robolectric.setupActivity(SettingActivity.class);
        LicenseActivity license = Robolectric.setupActivity(LicenseActivity.class);
        tap(license.findViewById(R.id.btnCancle));
        assertTrue(license.isFinishing());
        assertTrue(other.isFinishing());

        license = Robolectric.setupActivity(LicenseActivity.class);
        // The title bar's back button behaves like the back key: the first press only shows the
        // exit hint, and the second finishes.
        tap(license.findViewById(R.id.setting_reback_btn));
        assertEquals(license.getString(R.string.exit_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(license.isFinishing());
        license.onBackPressed();
        assertTrue(license.isFinishing());
    }
}
