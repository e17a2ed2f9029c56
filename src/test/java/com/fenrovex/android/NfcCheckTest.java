/*
 * Exercises the NFC check screen with simulated tags. The phone must have NFC turned on and a
 * network, plain tags are judged by the service, and tags carrying a key must answer the service's
 * challenge with the enrolled key. Every verdict opens ProofActivity or FakeActivity and posts one
 * insertResultInfo row to nfcAuthServlet.do with the UID, authFlag, tagType, IMEI and the Shanghai
 * location. In these tests authFlag 1 goes with the proof screen, 2 with the fake screen and 3
 * with the SEARCH_ERROR toast.
 */
package com.fenrovex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;

import com.fenrovex.android.activity.FakeActivity;
import com.fenrovex.android.activity.NfcStartActivity;
import com.fenrovex.android.activity.ProofActivity;
import com.fenrovex.android.constants.COMMConstants;
import com.fenrovex.android.dto.NfcResultInfoDto;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.SimulatedTag;

public class NfcCheckTest extends AppTestBase {

    /** The result rows logged at the service for the UID, waiting for the count expected. */
    private List<Map<String, String>> logged(int rows) {
        // Rows arrive from another thread, so this waits for at least the count given and returns
        // them all in posting order; callers index them by scan.
        waitFor("the result log", () -> service.posted("nfcAuthServlet.do").size() >= rows);
        return service.posted("nfcAuthServlet.do");
    }

    private static void assertOpens(Class<? extends Activity> screen, Intent next) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static void assertLogged(Map<String, String> row, String uid, String authFlag, String tagType) {
        assertEquals("insertResultInfo", row.get("method"));
        assertEquals(uid, row.get("UID"));
        assertEquals(authFlag, row.get("authFlag"));
        assertEquals(tagType, row.get("tagType"));
        // The location values come from HomeTest.phoneInShanghai, which nfcCheck applies.
        assertEquals(HomeTest.IMEI, row.get("imeiCode"));
        assertEquals("上海", row.get("cityName"));
        assertEquals("021", row.get("cityCode"));
        assertEquals("上海市", row.get("provinceName"));
        assertEquals("黄浦区", row.get("districtName"));
        assertEquals("上海市黄浦区中山东一路1号", row.get("addrStr"));
    }

    @Test
    public void aPhoneWithoutNfcIsTold() {
        // Without the NFC feature, the check screen only toasts NOT_SUPPORT_NFC.
        nfcCheck(false, false);
        assertEquals(app.getString(R.string.NOT_SUPPORT_NFC), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nfcOffAndNoNetworkAreToldAndOnDispatchesTags() {
        nfcCheck(true, false);
        assertEquals(app.getString(R.string.OPEN_NFC_FIRST), ShadowToast.getTextOfLatestToast());

        ActivityController<NfcStartActivity> nfc = nfcCheck(true, true);
        // With NFC on, the check screen is the activity that the adapter dispatches tags to.
        assertEquals(nfc.get(), shadowOf(NfcAdapter.getDefaultAdapter(app)).getEnabledActivity());
        network(-1);
        // Without a network, a scan opens nothing and only toasts NFC_START_NET_OPEN.
        assertEquals(null, scan(nfc, SimulatedTag.create("04A1B2C3D4E5F6", "", "", true)));
        assertEquals(app.getString(R.string.NFC_START_NET_OPEN), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plainTagsAreJudgedByTheService() {
        ActivityController<NfcStartActivity> nfc = nfcCheck(true, true);
        assertOpens(ProofActivity.class, scan(nfc, SimulatedTag.create("04A1B2C3D4E5F6", "", "PX100A01 lot 7", true)));
        Map<String, String> row = logged(1).get(0);
        assertLogged(row, "04A1B2C3D4E5F6", "1", "20");
        // The row's tagInfo carries the text read from the tag after "@;".
        assertTrue(row.get("tagInfo"), row.get("tagInfo").contains("@;PX100A01 lot 7"));

        Intent fake = scan(nfc, SimulatedTag.create("04FFEEDDCCBBAA", "", "", true));
        assertOpens(FakeActivity.class, fake);
        // The fake screen gets an NfcResultInfoDto holding the scanned UID.
        assertEquals("04FFEEDDCCBBAA", ((NfcResultInfoDto) fake.getSerializableExtra(COMMConstants.BUNDLE_NFCFAKE)).getSuid());
        assertLogged(logged(2).get(1), "04FFEEDDCCBBAA", "2", "00");
    }

    /** The enrolled PUF tag proves genuine; a clone with the same UID and another key is a suspected fake. */
    private void enrolledAndClone(String uid, String key, String tagType) {
        // The clone keeps the enrolled UID but answers with another key; both rows carry the same
        // tagType, and only authFlag changes.
        ActivityController<NfcStartActivity> nfc = nfcCheck(true, true);
        assertOpens(ProofActivity.class, scan(nfc, SimulatedTag.create(uid, key, "", true)));
        assertLogged(logged(1).get(0), uid, "1", tagType);
        assertOpens(FakeActivity.class, scan(nfc, SimulatedTag.create(uid, "cloned-key", "", true)));
        assertLogged(logged(2).get(1), uid, "2", tagType);
    }

    @Test
    public void vanTagsAnswerTheChallengeWithTheirOwnKey() {
        enrolledAndClone("3C14A0B1C2D3E4", "van-key-01", "10");
    }

    @Test
    public void verayoTagsAnswerTheChallengeWithTheirOwnKey() {
        enrolledAndClone("3C3CA1B2C3D4E5", "verayo-key-01", "60");
    }

    @Test
    public void verayoSetupSetsTheLowBitsOfPageTwoAndKeepsTheRest() throws Exception {
        Tag tag = SimulatedTag.create("3C3CA1B2C3D4E5", "verayo-key-01", "", true);
        NfcA nfcA = NfcA.get(tag);
        nfcA.connect();
        // The write goes to the raw tag before the check, so the InternalByte sent with the
        // challenge request shows what the check read back from page two afterwards.
        nfcA.transceive(new byte[] {(byte) 0xA2, 0x02, 0x00, (byte) 0xF0, 0x00, 0x00});
        nfcA.close();
        assertOpens(ProofActivity.class, scan(nfcCheck(true, true), tag));
        // page 2 byte 1, sent as the internal byte after the setup
        assertEquals("247", service.posted("getVerayoChallenge.do").get(0).get("InternalByte"));
    }

    @Test
    public void aForeignPufUidIsFakeAndARefusalIsAnError() {
        ActivityController<NfcStartActivity> nfc = nfcCheck(true, true);
        // A UID that the service has not enrolled counts as fake even with a key, and is logged
        // with tagType 00.
        assertOpens(FakeActivity.class, scan(nfc, SimulatedTag.create("0411223344556677", "van-key-02", "", true)));
        assertLogged(logged(1).get(0), "0411223344556677", "2", "00");

        // With the last argument false, the check opens no screen: it toasts SEARCH_ERROR and
        // still logs a row with authFlag 3.
        assertEquals(null, scan(nfc, SimulatedTag.create("04A1B2C3D4E5F6", "", "", false)));
        assertEquals(app.getString(R.string.SEARCH_ERROR), ShadowToast.getTextOfLatestToast());
        assertLogged(logged(2).get(1), "04A1B2C3D4E5F6", "3", "20");
    }
}
