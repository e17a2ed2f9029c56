package com.fenrovex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenrovex.android.activity.LicenseActivity;
import com.fenrovex.android.activity.MainActivity;
import com.fenrovex.android.activity.NfcStartActivity;
import com.fenrovex.android.core.Global;
import com.fenrovex.android.utils.Location;
import com.fenrovex.android.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** Runs each test as a fresh app process would, with the web service stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ServiceStandIn service;
    protected Context app;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = ServiceStandIn.start();
        Global.isInsertedImeiCode = false;
        Location.cityName = Location.cityCode = Location.provinceName = Location.districtName = Location.addrStr = "";
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** The active network: a ConnectivityManager type, or -1 for none. */
    protected void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The app's start with the licence accepted: the launcher hands over to the home menu. */
    protected MainActivity home() {
        PreferencesUtils.putString(app, "license", "1");
        return open(Robolectric.setupActivity(LicenseActivity.class), MainActivity.class);
    }

    /** Home with a location fix, then the NFC check screen on a phone whose NFC is present and on or off. */
    protected ActivityController<NfcStartActivity> nfcCheck(boolean nfcPresent, boolean nfcOn) {
        HomeTest.phoneInShanghai(app);
        MainActivity main = home();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("a location fix", () -> !Location.cityName.isEmpty());
        if (nfcPresent) {
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(nfcOn);
        }
        tap(main.findViewById(R.id.btnChk));
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(NfcStartActivity.class, next).setup();
    }

    /** Holds the tag to the phone; returns the screen the check opened, or null after a toast. */
    protected Intent scan(ActivityController<NfcStartActivity> nfc, Tag tag) {
        ShadowToast.reset();
        nfc.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        Intent[] next = new Intent[1];
        waitFor("the check's outcome", () -> ShadowToast.getTextOfLatestToast() != null
                || (next[0] = shadowOf(nfc.get()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates the activity that {@code from} started last, which must be of the class given. */
    protected static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A finger's tap: only a clickable, enabled view reacts, as on a device. */
    protected static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Taps the view that shows the string given. */
    protected static void tap(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            SystemClock.sleep(20);
            idle();
        }
    }
}
