/*
 * Checks the home menu against the simulated web service: a connectivity broadcast fills the
 * shared Location fields from the platform's position and registers the IMEI once, each menu
 * button opens its page and posts a page visit, an absent network only toasts, and the web page
 * loads its URI and toggles its menu bar. phoneInShanghai is shared with the other tests to give
 * them a known IMEI and address.
 */
package com.fenrovex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.fenrovex.android.activity.MainActivity;
import com.fenrovex.android.activity.NfcStartActivity;
import com.fenrovex.android.activity.SettingActivity;
import com.fenrovex.android.activity.WebViewActivity;
import com.fenrovex.android.constants.COMMConstants;
import com.fenrovex.android.dto.PhoneInfoDto;
import com.fenrovex.android.dto.WebViewDto;
import com.fenrovex.android.utils.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformFix;

public class HomeTest extends AppTestBase {

    /**
     * Asserted again in NfcCheckTest and SettingsTest wherever the app posts the phone's identity.
     */
    static final String IMEI = "860000000000017";

    /** The phone's IMEI, and a platform position whose Geocoder address is in Shanghai. */
    static void phoneInShanghai(Context app) {
        // Granted first, so the app may read the device id and the location set below.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2397);
        fix.setLongitude(121.4998);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("上海市");
        address.setLocality("上海");
        address.setSubLocality("黄浦区");
        address.setPostalCode("021");
        address.setAddressLine(0, "上海市黄浦区中山东一路1号");
        shadowOf(PlatformFix.geocoder(app)).setFromLocation(Collections.singletonList(address));
    }

    /**
     * Keeps only pageVisit posts, so the insertImei registration made to the same servlet does not
     * count as a visit.
     */
    private List<String> visits() {
        List<String> pages = new ArrayList<String>();
        for (Map<String, String> p : service.posted("visitCountServlet.do")) {
            if ("pageVisit".equals(p.get("method"))) {
                pages.add(p.get("pageCode"));
            }
        }
        return pages;
    }

    @Test
    public void networkStartsLocationAndRegistersTheImeiOnce() {
        phoneInShanghai(app);
        home();
        // The broadcast sets off both the registration and the location lookup; both finish on
        // other threads, hence the two waits.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the IMEI registration", () -> !service.posted("visitCountServlet.do").isEmpty());
        waitFor("a location fix", () -> !Location.cityName.isEmpty());
        assertEquals("上海", Location.cityName);
        assertEquals("上海市", Location.provinceName);
        assertEquals("黄浦区", Location.districtName);
        assertEquals("021", Location.cityCode);
        assertEquals("上海市黄浦区中山东一路1号", Location.addrStr);

        // A second broadcast must not post again: the servlet still holds only the single
        // insertImei post.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Map<String, String> registration = service.posted("visitCountServlet.do").get(0);
        assertEquals("insertImei", registration.get("method"));
        assertEquals(IMEI, registration.get("imeiCode"));
        assertEquals(1, service.posted("visitCountServlet.do").size());
    }

    @Test
    public void eachButtonOpensItsPageAndCountsTheVisit() {
        phoneInShanghai(app);
        MainActivity main = home();

        tap(main.findViewById(R.id.btnChk));
        NfcStartActivity nfc = open(main, NfcStartActivity.class);
        // The NFC screen receives a PhoneInfoDto carrying the IMEI.
        assertEquals(IMEI, ((PhoneInfoDto) nfc.getIntent().getSerializableExtra(COMMConstants.BUNDLE_NFCSTART)).getImeiCode());

        // Parallel arrays: tapping buttons[i] must open a web page for uris[i].
        int[] buttons = {R.id.btnAnnounce, R.id.btnRepair, R.id.btnContactUs};
        String[] uris = {COMMConstants.CANON_ANNOUNCE_URI, COMMConstants.CANON_REPAIR_URI, COMMConstants.CANON_CONTACT_URI};
        for (int i = 0; i < buttons.length; i++) {
            tap(main.findViewById(buttons[i]));
            WebViewActivity page = open(main, WebViewActivity.class);
            assertEquals(uris[i], ((WebViewDto) page.getIntent().getSerializableExtra(COMMConstants.BUNDLE_WEBVIEW)).getWebViewURI());
        }

        tap(main.findViewById(R.id.btnShop));
        // The shop is not an app screen but a VIEW intent for its URI.
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(COMMConstants.CANON_0101SHOP_URI, shop.getDataString());

        // Visits are posted asynchronously and in no fixed order, so the test waits for all five
        // and compares them sorted.
        waitFor("five page visits", () -> visits().size() == 5);
        List<String> pages = visits();
        Collections.sort(pages);
        assertEquals("[announcePage, contact, nfcPage, repairPage, shopPage]", pages.toString());

        tap(main.findViewById(R.id.settingBtn));
        open(main, SettingActivity.class);
    }

    @Test
    public void withoutNetworkAButtonOnlyToastsAndBackTwiceLeaves() {
        MainActivity main = home();
        // The network goes away only after home opens, so the launch itself still had Wi-Fi.
        network(-1);
        tap(main.findViewById(R.id.btnAnnounce));
        assertEquals(main.getString(R.string.NFC_START_NET_OPEN), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The first back only shows the exit hint; the second finishes the menu.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void webPageLoadsItsUriAndItsMenuBarShowsAndCloses() {
        MainActivity main = home();
        tap(main.findViewById(R.id.btnRepair));
        WebViewActivity page = open(main, WebViewActivity.class);
        WebView web = page.findViewById(R.id.webViewAnnounce);
        assertEquals(COMMConstants.CANON_REPAIR_URI, shadowOf(web).getLastLoadedUrl());

        View menuBar = page.findViewById(R.id.menuBar);
        // The menu bar starts hidden behind menuControlBtn; tapping that button swaps the two, and
        // goBack is disabled on a freshly loaded page.
        assertEquals(View.INVISIBLE, menuBar.getVisibility());
        tap(page.findViewById(R.id.menuControlBtn));
        assertEquals(View.VISIBLE, menuBar.getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.menuControlBtn).getVisibility());
        assertFalse(page.findViewById(R.id.goBack).isEnabled());

        // Home from a web page just finishes that page.
        tap(page.findViewById(R.id.goHomePage));
        assertTrue(page.isFinishing());
    }
}
