/*
 * Lets the user authenticate a product's NFC tag. A tag arrives through the launching intent or
 * through foreground dispatch, and resolveIntent then runs the check on a worker thread. That
 * thread uses TagAuthLogic, VAN or VerayoTag, fills the shared result fields and posts one message
 * whose what value is 1 to 4 to the main-thread handler. The handler logs the result to the server
 * and then opens the proof or fake page, shows an error toast or shows the forced-update dialog.
 * The progress dialog field pd is non-null for the whole scan, so only one scan runs at a time.
 */
package com.fenrovex.android.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.tp.sv.vauthlib.APITypes;
import cn.tp.sv.vauthlib.Utilities;
import cn.tp.sv.vauthlib.VAN;

import com.fenrovex.android.R;
import com.fenrovex.android.constants.COMMConstants;
import com.fenrovex.android.constants.CommonEnum;
import com.fenrovex.android.core.BackableActivity;
import com.fenrovex.android.core.BaseDto;
import com.fenrovex.android.core.BaseProgressDialog;
import com.fenrovex.android.core.Global;
import com.fenrovex.android.core.UpdateManager;
import com.fenrovex.android.dto.NfcResultInfoDto;
import com.fenrovex.android.dto.PhoneInfoDto;
import com.fenrovex.android.logic.TagAuthLogic;
import com.fenrovex.android.logic.VerayoTag;
import com.fenrovex.android.utils.DataSyncUtil;
import com.fenrovex.android.utils.Location;
import com.fenrovex.android.utils.PhoneInfoUtil;
import com.fenrovex.android.utils.StatusType;
import com.fenrovex.android.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 手机选择NFC后，进入此界面 <br>
 * <br>
 * Function:鉴证成功跳转到proof页面，鉴证失败跳转到fake页面
 */
public class NfcStartActivity extends BackableActivity {

    /**
     * Result fields from here to errorMessage are reset when each scan starts and written by the
     * worker thread. insertResultInfo sends them to the server as log parameters.
     */
    public String statusCode;
    private String statusName;
    public String reason;
    public String errorMessage;
    /**
     * Milliseconds from the worker thread's start to the moment its result is known. It is
     * reported as the authTime log parameter.
     */
    long authTime = 0;
    /**
     * Raw tag id bytes of the current scan. They are sent upper-case hex in the log and to the
     * fake page.
     */
    private byte[] UID;
    /**
     * Taken from the PhoneInfoDto in the launching extras; it stays null when that dto is absent.
     */
    private String imeiCode;

    Context mContext;

    /**
     * These start as empty strings so the log parameters have a value even when authentication
     * never sets them.
     */
    private String tagType = "";
    private String tagInfo = "";
    private String authServer = "";
    /**
     * Passed to both result pages inside NfcResultInfoDto.
     */
    private String authCount = "";

    /**
     * Non-null while a scan is running. resolveIntent ignores new tags while it is set, and the
     * handler clears it.
     */
    private BaseProgressDialog pd;

    /**
     * Tag of the scan in progress, read by the worker thread, authTag and authVerayo.
     */
    private Tag tagFromIntent;

    /**
     * Built for each tag whose code is "10" or "60". Its StatusCode and Reason fill the log fields
     * when authenticate throws.
     */
    VAN theVAN;

    /**
     * Parameter list rebuilt by getSearchCount and insertResultInfo; the upload thread posts
     * whatever list the field holds when it runs.
     */
    List<BasicNameValuePair> nameValuePairChallenge;

    /**
     * Set once the server requires a forced update; from then on resolveIntent ignores every tag.
     */
    private boolean forceUpdate = false;

    /**
     * Created for each scan; handler case 4 uses it to show the forced-update dialog.
     */
    UpdateManager mUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先指定布局
        super.setLayoutId(R.layout.nfc_start);
        // Sets up foreground dispatch for all supported tag technologies. When the activity was
        // itself launched by an NFC action and check() passes, that tag is handled at once.
        super.onCreate(savedInstanceState);
        Intent intentFromMain = getIntent();
        Bundle b = intentFromMain.getExtras();
        // Only the IMEI code is kept from the dto the launcher passes under BUNDLE_NFCSTART.
        PhoneInfoDto dto = (PhoneInfoDto) b.get(COMMConstants.BUNDLE_NFCSTART);

        if (dto != null) {
            imeiCode = dto.getImeiCode();
        }

        // Handle all of our received NFC intents in this activity.
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        // Targets this same activity with SINGLE_TOP, so a dispatched tag reaches the running
        // instance through onNewIntent instead of starting a new one.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        /*
         * Notice that this is the same filter for every technology, but you may
         * want to separate this out if you have separate logic for each tech.
         */
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
    
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
    
        // mFilters and mTechLists are handed to enableForegroundDispatch in onResume.
        mFilters = new IntentFilter[]{ndef};
    
        // Each inner array is its own entry, so a tag matches when it supports any one of these
        // nine technologies.
        mTechLists = new String[][]{new String[]{NfcA.class.getName()}, new String[]{NfcB.class.getName()}, new String[]{NfcF.class.getName()}, new String[]{NfcV.class.getName()}, new String[]{MifareClassic.class.getName()}, new String[]{IsoDep.class.getName()}, new String[]{Ndef.class.getName()}, new String[]{MifareUltralight.class.getName()}, new String[]{NdefFormatable.class.getName()}};

        // 获取当前应用的上下文
        mContext = getApplicationContext();

        // 初始话Intent(Tag)
        if (check()) {
            // A normal launch carries none of these actions and simply waits for a tag from
            // foreground dispatch.
            String action = getIntent().getAction();
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                Intent intent = getIntent();
                resolveIntent(intent);
            }
        }
    }

    /**
     * No view listeners; all input comes from NFC intents.
     */
    @Override
    protected void setListeners() {

    }

    /**
     * 检查运行资源情况
     * 
     * @return
     */
    private boolean check() {
        // Checks run in order: network, then whether NFC exists, then whether it is enabled. Each
        // failure shows its own toast and returns false.
        if (!checkNet()) {
            Toast.makeText(this, R.string.NFC_START_NET_OPEN,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // PhoneInfoUtil reads the application context from this map under PARAM_KEY_JUDGENFC and
        // reports its verdict under PARAM_KEY_RJUDGENFC.
        final HashMap<String, Object> controller = new HashMap<String, Object>();
        // 判断手机是否存在NFC
        controller.put(COMMConstants.PARAM_KEY_JUDGENFC,
                getApplicationContext());
        PhoneInfoUtil phoneUtil = new PhoneInfoUtil(controller);
        HashMap<String, Object> phoneResult = phoneUtil.getResultMap();
        if (phoneResult != null) {
            String judgeNFCResult = (String) phoneResult
                    .get(COMMConstants.PARAM_KEY_RJUDGENFC);
            if (COMMConstants.NFC_NOT_EXIST.equals(judgeNFCResult)) {
                Toast.makeText(this, R.string.NOT_SUPPORT_NFC,
                        Toast.LENGTH_LONG).show();
                return false;
            }
            if (COMMConstants.NFC_NOT_OPENED.equals(judgeNFCResult)) {
                Toast.makeText(this, R.string.OPEN_NFC_FIRST,
                        Toast.LENGTH_LONG).show();
                return false;
            }
            // Any verdict other than the two failure constants counts as usable.
            return true;
        }
        // A null result map also fails the check, but with no toast.
        return false;
    }

    /**
     * 解析intent，在后台线程中进行鉴证
     */
    private void resolveIntent(Intent intent) {
        // Skips the tag when a forced update is pending, when the resources are not ready or when
        // a scan is already running.
        if (forceUpdate || !check() || pd != null)
            return;

        pd = BaseProgressDialog.show(NfcStartActivity.this, "", getString(R.string.SEARCHING),
                false);
        // Clears the previous scan's values so they cannot leak into this scan's log.
        statusCode = "";
        statusName = "";
        reason = "";
        errorMessage = "";
        tagType = "";
        tagInfo = "";
        authServer = "";

        // The tag object is taken from the EXTRA_TAG parcelable.
        tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        mUpdateManager = new UpdateManager(NfcStartActivity.this);

        // Version check, tag I/O and network calls run off the main thread. Results reach the UI
        // only through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // The id is read first, so even a version-check failure logs which tag was
                // scanned.
                UID = tagFromIntent.getId();

                Message msg = new Message();
                // -1 is handled as a version-check error and 1 as an available update; any other
                // value goes straight to authentication.
                int reVerInfo = getVersionInfo();
                String code = "";

                switch (reVerInfo) {
                    case -1:
                        authTime = System.currentTimeMillis() - start;
                        statusCode = "CHECK_VERSION_ERROR";
                        statusName = getString(R.string.CHECK_VERSION_ERROR);
                        reason = getString(R.string.CHECK_VERSION_ERROR);
                        errorMessage = getString(R.string.CHECK_VERSION_ERROR);
                        msg.what = 3;
                        handler.sendMessage(msg);
                        break;

                    case 1:
                        // A forced update stops the scan and sends what 4. A normal update falls
                        // through to default and authenticates as usual.
                        if (StringUtil.isEqual(Global.forceUpdate, COMMConstants.FORCEUPDATE)) {
                            forceUpdate = true;
                            msg.what = 4;
                            handler.sendMessage(msg);
                            break;
                        }
                        // 非强制更新时继续鉴证
                    default:
                        // authTag fills tagType, tagInfo, authServer and, on error, the status
                        // fields. Exception, true and fake codes map to what 3, 1 and 2, codes
                        // "10" and "60" are authenticated here on the device, and any other code
                        // gives what 3.
                        code = authTag(tagFromIntent);
                        if (COMMConstants.AUTH_RESULT_EXCEPTION.equals(code)) {
                            msg.what = 3;
                            authTime = System.currentTimeMillis() - start;
                            handler.sendMessage(msg);
                        } else if (COMMConstants.AUTH_RESULT_TRUE.equals(code)) {
                            msg.what = 1;
                            authTime = System.currentTimeMillis() - start;
                            handler.sendMessage(msg);
                        } else if (COMMConstants.AUTH_RESULT_FAKE.equals(code)) {
                            msg.what = 2;
                            authTime = System.currentTimeMillis() - start;
                            handler.sendMessage(msg);
                        } else if ("10".equals(code)
                                || "60".equals(code)) {// ID, IDO鉴证
                            NfcA na = NfcA.get(tagFromIntent);
                            theVAN = new VAN(tagFromIntent, na);

                            // A TagType of 0 is recorded as the other tag type and reported as
                            // fake (what 2).
                            if (theVAN.TagType == 0) {
                                tagType = COMMConstants.TAG_TYPE_OTHER;
                                authTime = System.currentTimeMillis() - start;
                                msg.what = 2;
                                handler.sendMessage(msg);
                            } else {
                                try {
                                    // The tag must be connected before either on-device path. A
                                    // connection failure sends what 3 with NFC_CONNECT_ERROR and
                                    // ends the thread.
                                    na.connect();
                                } catch (IOException e) {
                                    authTime = System.currentTimeMillis() - start;
                                    statusCode = "NFC_CONNECT_ERROR";
                                    statusName = getString(R.string.CONNECT_NFC);
                                    reason = getString(R.string.CONNECT_NFC);
                                    errorMessage = e.toString();
                                    msg.what = 3;
                                    handler.sendMessage(msg);
                                    return;
                                }

                                // authVerayo times the scan and sends its own message. The code
                                // "10" path below uses theVAN with the challenge and auth
                                // endpoints.
                                if ("60".equals(code)) {// 新型TAG
                                    authVerayo(na, start);
                                } else {
                                    // Requests go by POST with transaction type 1, set before
                                    // authenticate is called.
                                    theVAN.usePostMethod = true;
                                    theVAN.TransactionType = 1;
                                    try {
                                        boolean result = theVAN
                                                .authenticate(
                                                        "http://203.0.113.10/ws/authGetChallenge.do",
                                                        "http://203.0.113.10/ws/tpAuthTag.do");
                                        authTime = System.currentTimeMillis() - start;
                                        if (result) {
                                            msg.what = 1;
                                        } else {
                                            msg.what = 2;
                                        }
                                    } catch (Exception e) {
                                        authTime = System.currentTimeMillis() - start;
                                        // StatusCode can be null when the failure happens before a
                                        // status is known, so the status fields may stay empty.
                                        if (theVAN.StatusCode != null) {
                                            statusCode = theVAN.StatusCode.name();
                                            statusName = APITypes
                                                    .STATUS_STRING(theVAN.StatusCode);
                                        }
                                        reason = StringUtil.nvl(theVAN.Reason);
                                        errorMessage = e.toString();
                                        msg.what = 3;
                                    } finally {
                                        // Sends exactly once, whether authenticate returned or
                                        // threw: what 1, 2 or 3.
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        } else {
                            msg.what = 3;
                            authTime = System.currentTimeMillis() - start;
                            handler.sendMessage(msg);
                        }
                        break;
                }
            }
        }).start();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Foreground dispatch routes every matching tag to this activity while it is in front.
        // onPause and finish turn it off again.
        super.onResume();
        try {
            if (mAdapter != null) {
                mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Tags delivered by foreground dispatch take the same path as the launching intent.
        Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);
        resolveIntent(intent);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mAdapter != null) {
                // Dispatch may only be enabled while the activity is resumed, so it is turned off
                // here.
                mAdapter.disableForegroundDispatch(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭前停止前台分发
     */
    @Override
    public void finish() {
        try {
            if (mAdapter != null) {
                // Dispatch is turned off before the activity closes, even when finish is called
                // without a pause.
                mAdapter.disableForegroundDispatch(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    /*
     * Verayo
     */
    private void authVerayo(final NfcA na, final long start) {

        // Runs on the worker thread, and each path sends exactly one message to the handler. A
        // constructor failure returns what 3 with WRITE_FAILED; otherwise the try/finally below
        // sends 1, 2 or 3.
        Message msg = new Message();
        VerayoTag vt;
        try {
            vt = new VerayoTag(na, tagFromIntent, imeiCode);
        } catch (Exception e1) {
            statusCode = CommonEnum.AuthFailureStatus.WRITE_FAILED.getLabel();
            statusName = CommonEnum.AuthFailureStatus.getEnumValue(statusCode);
            errorMessage = e1.toString();
            reason = StringUtil.nvl("write fixupRAAndNDEF Error");
            msg.what = 3;
            authTime = System.currentTimeMillis() - start;
            handler.sendMessage(msg);
            return;
        }

        try {
            // A TagType of 0 counts as the other tag type and as fake, and keeps the status the
            // tag reported.
            if (vt.TagType == 0) {
                tagType = COMMConstants.TAG_TYPE_OTHER;
                statusCode = vt.StatusCode;
                statusName = CommonEnum.AuthFailureStatus.getEnumValue(statusCode);

                authTime = System.currentTimeMillis() - start;
                msg.what = 2;
            } else {
                tagType = COMMConstants.TAG_TYPE_VERAYO;
                // For a recognised tag, authenticate decides between what 1 and what 2.
                boolean result = vt.authenticate();

                if (result) {
                    msg.what = 1;
                } else {
                    msg.what = 2;
                }
            }
        } catch (Exception e) {
            statusCode = vt.StatusCode;
            statusName = CommonEnum.AuthFailureStatus.getEnumValue(statusCode);
            errorMessage = e.toString();
            reason = StringUtil.nvl(vt.Reason);
            msg.what = 3;
        } finally {
            // The time is set in finally, so success, fake and error are all timed the same way.
            authTime = System.currentTimeMillis() - start;
            handler.sendMessage(msg);
        }

    }

    private String authTag(Tag t) {
        // Authenticates the current tag with the IMEI code through TagAuthLogic and copies its
        // outputs into the shared fields. Tag type and auth server are copied in every case,
        // status, reason and message only on the exception code, and tagInfo only otherwise.
        // StringUtil.nvl keeps reason and errorMessage non-null for the log.
        TagAuthLogic tg = new TagAuthLogic(tagFromIntent, imeiCode);
        String code = tg.auth();

        if (COMMConstants.AUTH_RESULT_EXCEPTION.equals(code)) {
            tagType = tg.getTagType();
            authServer = tg.getAuthServer();
            if (tg.getStatusCode() != null) {
                statusCode = tg.getStatusCode().name();
                statusName = StatusType.STATUS_STRING(tg.getStatusCode());
            }
            reason = StringUtil.nvl(tg.getReason());
            errorMessage = StringUtil.nvl(tg.getMessage());
        } else {
            tagType = tg.getTagType();
            tagInfo = tg.getTagInfo();
            authServer = tg.getAuthServer();
        }

        return code;
    }

    /**
     * 查询鉴证次数
     * 
     * @return 查询结果，失败时为空串
     */
    @SuppressWarnings("unused")
    private String getSearchCount() {
        // Posts the IMEI code with method getSearchCount, using a 5000 timeout. Returns the
        // response, or an empty string when the IMEI code is empty or the request throws.
        String count = "";
        if (!StringUtil.isEmpty(imeiCode)) {
            try {
                nameValuePairChallenge = new ArrayList<BasicNameValuePair>();
                nameValuePairChallenge.add(new BasicNameValuePair("imeiCode",
                        imeiCode));
                nameValuePairChallenge.add(new BasicNameValuePair("method",
                        "getSearchCount"));
                count = DataSyncUtil.getWebPageByPost(
                        "http://203.0.113.10/ws/nfcAuthServlet.do",
                        nameValuePairChallenge, true, 5000);
            } catch (Exception e) {
                e.printStackTrace();
                count = "";
            }

        }
        return count;
    }

    /**
     * description:插入查询结果
     * 
     * @param :authFlag, 鉴证结果
     */
    private void insertResultInfo(int authFlag) {
        try {
            // Builds the log parameters on the calling thread from the shared fields and location
            // data. authFlag is the handler's what value, 1 to 4.
            nameValuePairChallenge = new ArrayList<BasicNameValuePair>();
            nameValuePairChallenge.add(new BasicNameValuePair("imeiCode",
                    imeiCode));
            nameValuePairChallenge.add(new BasicNameValuePair("provinceName",
                    Location.provinceName));
            nameValuePairChallenge.add(new BasicNameValuePair("cityName",
                    Location.cityName));
            nameValuePairChallenge.add(new BasicNameValuePair("cityCode",
                    Location.cityCode));
            nameValuePairChallenge.add(new BasicNameValuePair("districtName",
                    Location.districtName));
            nameValuePairChallenge.add(new BasicNameValuePair("addrStr",
                    Location.addrStr));
            nameValuePairChallenge.add(new BasicNameValuePair("authFlag",
                    StringUtil.parseInt(authFlag)));
            nameValuePairChallenge.add(new BasicNameValuePair("authTime",
                    StringUtil.parseLong(authTime)));
            // UID is added only when the worker thread has read the tag id.
            if (UID != null) {
                nameValuePairChallenge.add(new BasicNameValuePair("UID",
                        Utilities.toHexString(UID).toUpperCase()));
            }

            nameValuePairChallenge.add(new BasicNameValuePair("reason", reason));
            nameValuePairChallenge.add(new BasicNameValuePair("statusCode",
                    statusCode));
            nameValuePairChallenge.add(new BasicNameValuePair("statusName",
                    statusName));
            // Long error texts are cut to their first 300 characters. For example, a 450-character
            // exception text is sent as its first 300 characters, and one of exactly 300 is sent
            // unchanged.
            if (StringUtil.isNotEmpty(errorMessage)
                    && errorMessage.length() >= 300)
                errorMessage = errorMessage.substring(0, 300);
            nameValuePairChallenge.add(new BasicNameValuePair("errorMessage",
                    errorMessage));
            nameValuePairChallenge.add(new BasicNameValuePair("tagType", tagType));
            nameValuePairChallenge.add(new BasicNameValuePair("tagInfo", tagInfo));
            nameValuePairChallenge.add(new BasicNameValuePair("authServer",
                    authServer));
            nameValuePairChallenge.add(new BasicNameValuePair("method",
                    "insertResultInfo"));

        } catch (Exception e) {
            // If building the list fails, nothing is uploaded.
            e.printStackTrace();
            return;
        }

        // The upload runs on its own thread with a 50000 timeout. Its response is ignored and
        // failures are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataSyncUtil.getWebPageByPost(
                            "http://203.0.113.10/ws/nfcAuthServlet.do",
                            nameValuePairChallenge, false,
                            50000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Runs on the main thread for each worker message. It closes the dialog and clears pd so the
     * next tag can be scanned, logs the result, then acts on the what value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            pd.dismiss();
            pd = null;
            // 保存鉴证日志
            insertResultInfo(msg.what);

            BaseDto virtualDto = null;

            switch (msg.what) {
                case 1:// 鉴证成功
                    // A successful scan opens the proof page with the count value.
                    virtualDto = new NfcResultInfoDto(authCount);// 用于传递搜索次数给proof
                    dropToNextController(COMMConstants.TARGETACTIVITY_URL_PROOF,
                            COMMConstants.BUNDLE_NFCPROOF, virtualDto);
                    break;
                case 3:// 鉴证失败
                    Toast.makeText(NfcStartActivity.this,
                            getString(R.string.SEARCH_ERROR), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2:// 疑似假货
                    // A suspected fake opens the fake page with the IMEI code, the upper-case hex
                    // tag id and the count value.
                    virtualDto = new NfcResultInfoDto(imeiCode,
                            Utilities.toHexString(UID).toUpperCase(), authCount);
                    dropToNextController(COMMConstants.TARGETACTIVITY_URL_FAKE,
                            COMMConstants.BUNDLE_NFCFAKE, virtualDto);
                    break;
                case 4:// 版本太低
                    // forceUpdate is already true, so after this dialog the activity ignores all
                    // further tags.
                    mUpdateManager.showforceNoticeDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Static, so the adapter and dispatch settings are shared by all instances; each onCreate
     * rebuilds them before onResume uses them.
     */
    private static NfcAdapter mAdapter;
    private static PendingIntent mPendingIntent;
    private static IntentFilter[] mFilters;
    private static String[][] mTechLists;
}
