package com.fenrovex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.fenrovex.android.activity.MainActivity;
import com.fenrovex.android.activity.SettingActivity;
import com.fenrovex.android.core.BaseProgressDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

public class UpdateTest extends AppTestBase {

    private SettingActivity checkByHand() {
        MainActivity main = home();
        // Lets the check started by the home screen finish first, so the toast or dialog read
        // afterwards comes from the manual check.
        waitForTheCheck();
        tap(main.findViewById(R.id.settingBtn));
        SettingActivity settings = open(main, SettingActivity.class);
        tap(settings, R.string.checkUpdate);
        return settings;
    }

    /** Waits until the version check's progress dialog is gone. */
    private static void waitForTheCheck() {
        // noneMatch is also true when no progress dialog has been shown yet.
        waitFor("the version check", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof BaseProgressDialog && d.isShowing()));
    }

    private void newerVersion(String lowest) {
        service.versions.setProperty("latest.versionCode", "3");
        service.versions.setProperty("latest.versionName", "1.2");
        service.versions.setProperty("lowest.versionCode", lowest);
    }

    @Before
    public void sdCardMounted() {
        // The update is saved in the download folder of external storage (see assertInstalled), so
        // every test starts with that storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void press(AlertDialog dialog, int button) {
        tap(dialog.getButton(button));
    }

    /** Waits for the install intent and checks the saved file holds the bytes served. */
    private static void assertInstalled(SettingActivity settings) throws Exception {
        // A one-element array lets the waiting lambda hand the intent it found back to this
        // method.
        Intent[] install = new Intent[1];
        waitFor("the install intent", () -> (install[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File saved = new File(Environment.getExternalStorageDirectory() + "/download", "app-update.apk");
        assertEquals(saved.getPath(), install[0].getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File(ServiceStandIn.DATA, "app-update.apk").toPath()),
                Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void newestAndNoAnswer() {
        SettingActivity settings = checkByHand();
        waitForTheCheck();
        assertEquals(settings.getString(R.string.VERSION_IS_NEWEST), ShadowToast.getTextOfLatestToast());

        // After stop the proxy setting still names the closed port, so the next check gets a
        // refused connection and shows the timeout toast.
        service.stop();
        tap(settings, R.string.checkUpdate);
        waitForTheCheck();
        assertEquals(settings.getString(R.string.SERVER_CONNECT_TIMEOUT), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAnswerAtHomeStartShowsNothing() {
        service.stop();
        home();
        waitForTheCheck();
        // When the check started by the home screen fails, it shows neither a toast nor a dialog.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateNowOnWifiDownloadsFromTheSecondUrlWhenTheFirstFails() throws Exception {
        newerVersion("1");
        service.versions.setProperty("url1", "http://203.0.113.10/ws/download/missing.apk");
        SettingActivity settings = checkByHand();
        waitForTheCheck();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(notice).getMessage().toString();
        // The size is rounded up to whole kilobytes: any file of 3073 to 4096 bytes gives (n +
        // 1023) / 1024 = 4.
        assertTrue(message, message.contains("1.2") && message.contains("4KB"));

        press(notice, DialogInterface.BUTTON_NEGATIVE);
        // Pressing the button must bring up a further dialog in place of the notice.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != notice);
        assertInstalled(settings);
    }

    @Test
    public void onAMobileNetworkTheWifiNoticeComesFirst() throws Exception {
        newerVersion("1");
        SettingActivity settings = checkByHand();
        waitForTheCheck();
        // The network type is switched after the check and before the choice, so the Wi-Fi notice
        // follows the press.
        network(ConnectivityManager.TYPE_MOBILE);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog wifiNotice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.wifi_notice), shadowOf(wifiNotice).getMessage().toString());
        // Nothing is installed until the Wi-Fi notice is answered.
        assertNull(shadowOf(settings).getNextStartedActivity());

        press(wifiNotice, DialogInterface.BUTTON_NEGATIVE);
        assertInstalled(settings);
    }

    @Test
    public void aForcedUpdateRefusedLeavesTheApp() {
        newerVersion("3");
        MainActivity main = home();
        waitForTheCheck();
        AlertDialog force = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update cannot be dismissed with the back key.
        assertFalse(shadowOf(force).isCancelable());
        String message = shadowOf(force).getMessage().toString();
        assertTrue(message, message.endsWith(main.getString(R.string.version_update_force_message)));

        press(force, DialogInterface.BUTTON_POSITIVE);
        // Refusing the forced update finishes the home activity.
        assertTrue(main.isFinishing());
    }
}
