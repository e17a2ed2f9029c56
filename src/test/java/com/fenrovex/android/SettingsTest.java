/*
 * Checks the settings screens reached from the home menu. About shows the version name, and
 * feedback counts characters against 200 and enables submit only when there is text. A submission
 * posts the text with the IMEI and toasts the service's answer.
 */
package com.fenrovex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovex.android.activity.AboutActivity;
import com.fenrovex.android.activity.FeedbackActivity;
import com.fenrovex.android.activity.MainActivity;
import com.fenrovex.android.activity.SettingActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    private SettingActivity settings() {
        MainActivity main = home();
        tap(main.findViewById(R.id.settingBtn));
        return open(main, SettingActivity.class);
    }

    /**
     * Settings entries are found by their label text, not by id.
     */
    private FeedbackActivity feedback() {
        SettingActivity settings = settings();
        tap(settings, R.string.feedback);
        return open(settings, FeedbackActivity.class);
    }

    @Test
    public void aboutShowsTheManifestsVersionName() {
        SettingActivity settings = settings();
        tap(settings, R.string.about);
        AboutActivity about = open(settings, AboutActivity.class);
        // The version name shown is the manifest's, here 1.1.
        assertEquals("1.1", ((TextView) about.findViewById(R.id.txtVersionName)).getText().toString());
    }

    @Test
    public void feedbackCountsEnablesSubmitAndPostsTheTextWithTheImei() {
        // Gives the phone its IMEI so that the posted feedback can be checked against it.
        HomeTest.phoneInShanghai(app);
        FeedbackActivity feedback = feedback();
        Button submit = feedback.findViewById(R.id.submitBtn);
        EditText text = feedback.findViewById(R.id.help_feedback);
        assertFalse(submit.isEnabled());

        text.setText("扫码很快");
        // Four characters typed give "4/200"; clearing the text disables submit again.
        assertEquals("4/200", ((TextView) feedback.findViewById(R.id.feedbackLeftTxt)).getText().toString());
        assertTrue(submit.isEnabled());
        text.setText("");
        assertFalse(submit.isEnabled());

        text.setText("扫码很快");
        tap(submit);
        // The post completes on another thread; after the toast, the screen has finished and the
        // service holds the text and the IMEI.
        waitFor("the feedback toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(feedback.getString(R.string.FEEDBACK_NORMAL), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        Map<String, String> posted = service.posted("insertFeedback.do").get(0);
        assertEquals(HomeTest.IMEI, posted.get("imeiCode"));
        assertEquals("扫码很快", posted.get("content"));
    }

    @Test
    public void feedbackTheServiceRefusesShowsTheErrorToast() {
        FeedbackActivity feedback = feedback();
        ((EditText) feedback.findViewById(R.id.help_feedback)).setText("   ");
        // Text of only spaces can still be submitted, and the answer is the error toast.
        tap(feedback.findViewById(R.id.submitBtn));
        waitFor("the feedback toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(feedback.getString(R.string.FEEDBACK_ERROR), ShadowToast.getTextOfLatestToast());
    }
}
