/*
 * Runs a challenge–response authentication of an NFC-A tag against a remote server over HTTP. init
 * reads the tag UID and classifies the tag from its first two bytes. authenticate then does
 * several steps in order. It reads configuration and encrypted-database pages from the tag and
 * sends them to URL1 to get a challenge and a response length. It may write a
 * reader-authentication response back to the tag, writes the challenge, and collects the tag's
 * response pages. It then sends those to URL2 and parses a semicolon-delimited verdict. Every step
 * reports through the public StatusCode and Reason fields, and all tag I/O goes through
 * readTagMemory and writeTagMemory, which reuse the shared txBuffer and txWriteBuffer arrays.
 */
package cn.tp.sv.vauthlib;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.NfcA;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import cn.tp.sv.vauthlib.APITypes.MemoryInfo;
import cn.tp.sv.vauthlib.APITypes.STATUS_CODE;

public class VAN {

	private static final int VAN_CLASS_EDITION_NUMBER = 5;
	private static final int VAN_CLASS_MAJOR_VERSION_NUMBER = 1;
	private static final int VAN_CLASS_MINOR_VERSION_NUMBER = 0;
	private static final int VAN_CLASS_REVISION_NUMBER = 0;
	/**
	 * Built once at class load from the four numbers above, passed in the order major, minor,
	 * revision, edition.
	 */
	private static final String VAN_CLASS_VERSION_STRING = Utilities
			.buildVersionString(VAN_CLASS_MAJOR_VERSION_NUMBER,
					VAN_CLASS_MINOR_VERSION_NUMBER,
					VAN_CLASS_REVISION_NUMBER, VAN_CLASS_EDITION_NUMBER);

	/**
	 * Encoded default challenge site; init copies it or SSL_AUTH_SITE into sAuthSite, but
	 * authenticate sends its requests to the URLs its caller passes.
	 */
	private static final String AUTH_SITE = "aHR0cDovL2d3cHVmLnRvcHBhbi5jbi9Ub3BwYW5BdXRoTW9iaWxlU2l0ZS9hdXRoR2V0Q2hhbGxlbmdlLw==";
	private static final String SSL_AUTH_SITE = "aHR0cDovL2d3cHVmLnRvcHBhbi5jbi9Ub3BwYW5BdXRoTW9iaWxlU2l0ZS9hdXRoVGFnLw==";
	
	private static String TagInfo = "4"; // sent to the server as TagInfo
	private static String sDebugInfo = "1"; // sent to the server as DebugInfo

	/**
	 * Static, so it applies to every instance: it picks the site in init and the sAuthRequest
	 * value in authenticate.
	 */
	private static boolean ssl_flag = false; // selects the SSL variants of the auth sites

	/**
	 * When false, authenticate reads page 0x13 again before taking its byte 3 as the DBE value;
	 * when true it reuses the copy read at the start.
	 */
	private static boolean Rauth_Enable = true; // it is used for reading tag at authenticate()
	/**
	 * When true, type-2 transactions also call readTagInfo, and TAG_TYPE_4 tags with bit 0x40
	 * clear in the internal byte turn xor4 off.
	 */
	private static boolean xor8_Enable = false;
	/**
	 * When true, authenticate parses an NDEF message from tag pages 0x04 onward as the forward
	 * URL, and the server's URL replaces it only if non-empty.
	 */
	private static boolean useVmemoryURL = false;


	public boolean usePostMethod = true;
	/**
	 * 2 sends a short request without tag data; any other value also sends tag type, internal byte
	 * and encrypted database. It is read in both init and authenticate, so a change between calls
	 * takes effect.
	 */
	public int TransactionType = 1;
	private String sTransactionType = "1";

	
	private Tag theTag;
	private NfcA theConnection;
	private byte[] UID;
	private String sUID, sChallenge;
	private String sTagType;
	private String sInternalByte;
	private String sAuthSite; // Authentication Site

	// for reader's authentication
	private String sReaderAuth_Challenge;
	private byte[] challenge;
	private String sessionID = null;
	private int kindOfTag = 0;
	private String sForwardURL = null;

	private String sAuthRequest,sActualResponse,sVANReply;
	private String sLogRequest;
	private boolean xor4;
	private boolean ReaderAuth_Flag;
	private Integer responseLength; // expected response length in bits
	private String szeDatabase;

	private String kindOfTagInfo;
	
	
	private boolean tagInfoRead;

	/**
	 * Filled by readTagInfo, which reads only row 0 from the tag; the other rows stay zero.
	 */
	private byte[][] memoryPages;
	/**
	 * Byte 1 is overwritten with the page address on every read, so concurrent reads through one
	 * instance would clash.
	 */
	private byte[] txBuffer = new byte[] { 0x30, (byte) 0x00 };
	private byte[] rxBuffer = new byte[16];
	/**
	 * Command byte, page address and four data bytes; writeTagMemory refills bytes 1 to 5 for each
	 * page.
	 */
	private byte[] txWriteBuffer = new byte[] { (byte) 0xA2, 0, 0, 0, 0, 0 };
	/**
	 * Holds up to four 16-byte reads, which is 512 bits, the largest response length handled.
	 */
	private byte[] actualResponse = new byte[64];
	public String Reason; // detailed error cause 
	public STATUS_CODE StatusCode;
	public byte TagType;
	private boolean isRecognizableTag;
	private byte internalByte;

	private APITypes.MemoryInfo theMemoryInfo;


	private byte[] eDatabase;
	/**
	 * 49 means 48 database bytes plus the DBE byte; it drops to 0 for type-2 transactions or when
	 * the first four database bytes are zero.
	 */
	private Integer dbeSize = 128; // number of eDatabase bytes sent to the server
	
	// for measuring of time
	private long start, diff1, diff2, diff3, diff4, diff5;  // msec

	private byte[] txSel93Buffer = new byte[] { (byte) 0x93,  (byte) 0x70, (byte) 0x88, 0, 0, 0, 0 };
	private byte[] txSel95Buffer = new byte[] { (byte) 0x95,  (byte) 0x70, 0, 0, 0, 0, 0 };
	
	/**
	 * Written to page 0xD3 between reads of page 0xC0, so each read returns the next 16 response
	 * bytes.
	 */
	byte[] txContinueCmdBuffer = new byte[] { (byte) 0x00, (byte) 0x08, 0, 0 };
	byte[] txReadAuthChallenge = new byte[] { (byte) 0x00, (byte) 0x20, 0, 0 };
	
	public boolean isRecognizableTag() {
		return isRecognizableTag;
	}

	/**
	 * Delegates to init; init can be called again later to reuse the object for another tag.
	 */
	public VAN(Tag tag, NfcA connection)
	{
		init(tag, connection);
	}

	/**
	 * Resets per-tag state but not ReaderAuth_Flag, sessionID or kindOfTag, which carry over from
	 * earlier calls.
	 */
	public void init(Tag tag, NfcA connection) {
		theTag = tag;
		theConnection = connection;
		xor4 = true;
		tagInfoRead = false;
		theMemoryInfo = null;
		sUID = "";
		sChallenge = "";
		if( ssl_flag )
			sAuthSite = SSL_AUTH_SITE;
		else
			sAuthSite = AUTH_SITE;
		
		sTransactionType = String.valueOf(TransactionType);
		UID = theTag.getId();
		// Also sent to both servers as the UID parameter.
		sUID = Utilities.toHexString(UID).toUpperCase();

		// A tag is recognizable only if its first UID byte equals the company code; the second UID
		// byte then selects TagType through APITypes.getTagType.
		if (UID[0] == APITypes.ISO_UID_COMPANY_CODE) {
			isRecognizableTag = true;
			TagType = APITypes.getTagType(UID[1]);
			// Masking gives an unsigned value, so a TagType byte of (byte) 0xFF is sent as "255",
			// not "-1".
			sTagType = Integer.toString(TagType & 0xFF);
			StatusCode = APITypes.STATUS_CODE.SUCCESS;
		} else {
			isRecognizableTag = false;
			TagType = 0;
			StatusCode = APITypes.STATUS_CODE.NOT_UNRECOGNIZABLE_TAG;
		}
	}

	/**
	 * Returns true only when the second reply's status is AUTHENTICATED. It returns false for
	 * known rejections: UID not registered, no database, invalid company ID, response length 0 or
	 * failed authentication. It throws on tag I/O errors and on malformed or unrecognised replies.
	 * StatusCode and Reason are set before it returns or throws.
	 */
	public boolean authenticate(String URL1, String URL2) throws Exception {

		start = System.currentTimeMillis();
		
		try {
			// Reader authentication is off only when the top two bits of byte 3 are exactly 10.
			// Example: 0x9F & 0xC0 = 0x80 disables it, while 0xC5 & 0xC0 = 0xC0 enables it.
			rxBuffer = readTagMemory((byte) 0x13, 16, 0);
			if ((rxBuffer[3] & 0xC0) != 0x80) {
				ReaderAuth_Flag = true; // Reader Authentication Enable
			}
			else
				ReaderAuth_Flag = false;  // Reader Authentication disable
			
		} catch (Exception err) {

			StatusCode = STATUS_CODE.READ_FAILED;
			Reason = "标签信息读取失败!"; // "Read Tag information failed. ";

			throw err;
		}
		
		
		try {
			if (TransactionType == 2) {
				if (xor8_Enable == true) {
					// A readTagInfo failure aborts only when it reports TAG_NOT_FOUND; an
					// unrecognizable-tag failure lets the read continue.
					if (!readTagInfo(false) && (StatusCode == STATUS_CODE.TAG_NOT_FOUND)) {
						throw new Exception();
					}
				}
				// With pad 1 this returns 49 bytes: three 16-byte reads from pages 0x14, 0x18 and
				// 0x1C, plus one zero slot at index 48.
				eDatabase = readTagMemory((byte) 0x14, 48, 1); // 1 extra byte for the DBE value
				dbeSize = 0;
			}
			else {   // Identify Server
				if (!readTagInfo(false) && (StatusCode == STATUS_CODE.TAG_NOT_FOUND)) {
					throw new Exception();
				}
				eDatabase = readTagMemory((byte) 0x14, 48, 1); // 1 extra byte for the DBE value
				if (Rauth_Enable == false)
					rxBuffer = readTagMemory((byte) 0x13, 16, 0);
				// rxBuffer must still hold page 0x13 here; the reader-authentication reads below
				// overwrite it, so this copy has to come first.
				eDatabase[48] = rxBuffer[3];  // Add DBE area
				dbeSize = 49;
				
				// A database whose first four bytes are zero is treated as absent, so
				// EncryptedDatabase is sent as the hex of zero bytes.
				if( eDatabase[0] ==0x00 &&  eDatabase[1] ==0x00 &&  eDatabase[2] ==0x00 && eDatabase[3] ==0x00 )
					dbeSize = 0;
			
				szeDatabase = Utilities.toHexString(eDatabase, dbeSize).toUpperCase();
			}

		} catch (Exception err) {

			StatusCode = STATUS_CODE.READ_FAILED;
			Reason = "标签信息读取失败!";
			throw err;
		}
	
		
		try {
			if (ReaderAuth_Flag == true) {

				// The challenge is produced by writing txReadAuthChallenge to page 0xD3 and then
				// reading page 0xC0, where it occupies bytes 8 to 15.
				byte[] ReaderAuth_Challenge = new byte[8];
				try { 
					writeTagMemory((byte) 0xD3, 4, txReadAuthChallenge);
				} catch (Exception err) {
					StatusCode = STATUS_CODE.WRITE_FAILED;
					Reason = "标签信息写入失败!";
					throw err;
				}	
				
				try { 
					
					rxBuffer = readTagMemory((byte) 0xC0, 16, 0);
					System.arraycopy(rxBuffer, 8, ReaderAuth_Challenge, 0, 8);
					sReaderAuth_Challenge = Utilities.toHexString(ReaderAuth_Challenge, 8);
					// Passes through the same helper later used on the server challenge, so both
					// directions use that helper's byte order.
					byte[] ReverseReaderAuth_Challenge=Utilities.hexString2ByteArrayReverseBytes(sReaderAuth_Challenge);
					sReaderAuth_Challenge = Utilities.toHexString(ReverseReaderAuth_Challenge, 8);
				} catch (Exception err) {
					StatusCode = STATUS_CODE.READ_FAILED;
					Reason = "标签信息读取失败!";
					throw err;
				}
			}
		} catch (Exception err) {
			throw err;
		}		
		
		
		try {
			List<NameValuePair> nameValuePairChallenge = new ArrayList<NameValuePair>(
					1);
			
			sTransactionType = String.valueOf(TransactionType);
			 
				if (TransactionType == 2) {
					if (ReaderAuth_Flag == true)	
						nameValuePairChallenge.add(new BasicNameValuePair("Rchallenge", sReaderAuth_Challenge));
					nameValuePairChallenge.add(new BasicNameValuePair("UID", sUID));
					nameValuePairChallenge.add(new BasicNameValuePair("TransactionType", sTransactionType));
					nameValuePairChallenge.add(new BasicNameValuePair("SessionID", sessionID));
					nameValuePairChallenge.add(new BasicNameValuePair("TraceID", "Customer"));
				} else {
					if (ReaderAuth_Flag == true)	
						nameValuePairChallenge.add(new BasicNameValuePair("Rchallenge", sReaderAuth_Challenge));
					nameValuePairChallenge.add(new BasicNameValuePair("UID", sUID));
					nameValuePairChallenge.add(new BasicNameValuePair("TransactionType", sTransactionType));
					nameValuePairChallenge.add(new BasicNameValuePair("SVTagType", sTagType));
					nameValuePairChallenge.add(new BasicNameValuePair(
							"InternalByte", sInternalByte));
					nameValuePairChallenge.add(new BasicNameValuePair(
							"EncryptedDatabase", szeDatabase));
					nameValuePairChallenge.add(new BasicNameValuePair("TagInfo",
							TagInfo));
					nameValuePairChallenge.add(new BasicNameValuePair("KindOfTags",
							Integer.toString(kindOfTag)));
					nameValuePairChallenge.add(new BasicNameValuePair("SessionID", sessionID));
					nameValuePairChallenge.add(new BasicNameValuePair("TraceID", "Customer"));
				}

			if( ssl_flag == true ){
			}
				
			String result = null;
			
			// diff1 to diff5 store absolute timestamps from currentTimeMillis, not differences.
			diff1 = System.currentTimeMillis();
			
			try {
				result = getChallengeSignatureStr(URL1, nameValuePairChallenge);
			} catch (Exception err) {
				if (!Utilities.netSuccess) {

					StatusCode = STATUS_CODE.VAN_COMM_ERROR;
					Reason = "获取Challenge时，服务器连接失败!";
					throw err;
				}
			}

			diff2 = System.currentTimeMillis();
			
			// reply: SVAN1;<challenge>;<response length>;<reader auth response>;END
			String[] strs = result.split(";");

			if( strs.length >= 5) {
				if( !strs[0].equals("SVAN1") || !strs[4].equals("END") ){
					StatusCode = STATUS_CODE.VAN_COMM_ERROR;
					Reason = "返回报文错误!";
					// Element 0 is the current method, so the exception message carries this
					// file's name and the line where the Throwable was created.
					StackTraceElement[] trace = new Throwable().getStackTrace();
					StackTraceElement cur = trace[0]; 

					throw new Exception("报文头错误! " + cur.getFileName() + ":Line" + cur.getLineNumber());
				}
			}
			else{
				StatusCode = STATUS_CODE.VAN_COMM_ERROR;
				Reason= "返回报文长度错误!";
				StackTraceElement[] trace = new Throwable().getStackTrace();
				StackTraceElement cur = trace[0]; 
				throw new Exception(cur.getFileName() + ":Line" + cur.getLineNumber());
			}
			
			// Field 2 is matched by substring in the order shown, so the first match wins.
			// Example: a message containing both "ED" and "UID", such as "UID NOT REGISTERED",
			// takes the "ED" branch.
			if( strs[1].contains("FAILED") || strs[1].equals("0") ) {
				if( strs[2].contains("LOGIN")){
					StatusCode = STATUS_CODE.LOGINTIMEOUT;
					Reason= "登录错误" ;
					StackTraceElement[] trace = new Throwable().getStackTrace();
					StackTraceElement cur = trace[0]; 

					throw new Exception(cur.getFileName() + ":Line" + cur.getLineNumber());
				}
				else if( strs[2].contains("DBSEL")){
					StatusCode = STATUS_CODE.TAG_NOT_FOUND;
					Reason = "在数据库里UID未登记";
					return false;
				}
				else if( strs[2].contains("ED")){
					StatusCode =STATUS_CODE.INVALID_PARAMETER;
					Reason = "在芯片里没有PUF DB";
					return false;
				}
				else if( strs[2].contains("UID")){
					StatusCode = STATUS_CODE.INVALID_PARAMETER;
					Reason =  strs[2];
					
					StackTraceElement[] trace = new Throwable().getStackTrace();
					StackTraceElement cur = trace[0]; 

					throw new Exception("报文无法识别! " + cur.getFileName() + ":Line" + cur.getLineNumber());		
				}
				else if( strs[2].contains("ConnectError1")){
					StatusCode = STATUS_CODE.VAN_COMM_ERROR;
					Reason= "获取Challenge时，认证服务器连接失败!" ;
					StackTraceElement[] trace = new Throwable().getStackTrace();
					StackTraceElement cur = trace[0]; 

					throw new Exception("报文无法识别! " + cur.getFileName() + ":Line" + cur.getLineNumber());
				}
				else if( strs[2].contains("Invalid CompanyID")){
					StatusCode = STATUS_CODE.INVALID_PARAMETER;
					Reason =  strs[2];
					return false;
				}
		
				else{
					StatusCode = STATUS_CODE.INVALID_PARAMETER;
					Reason =  strs[2];
					StackTraceElement[] trace = new Throwable().getStackTrace();
					StackTraceElement cur = trace[0]; 

					throw new Exception("报文无法识别! " + cur.getFileName() + ":Line" + cur.getLineNumber());
				}
			}

			// writeTagMemory at the server-authentication step writes 8 bytes from this array, so
			// a shorter challenge fails there and is reported as RederAuthFAILDED.
			challenge = Utilities.hexString2ByteArrayReverseBytes(strs[1]);
			
			sChallenge = strs[1];
			// A non-numeric field makes Integer.valueOf throw, and the exception leaves without
			// StatusCode being changed.
			responseLength = Integer.valueOf(strs[2]); // response length in bits; 0 means the tag is unknown to the server
			if( responseLength == 0)	{
				StatusCode = STATUS_CODE.UNKNOWN;
				Reason = "在数据库里UID未登记";
				return false;
			}
			
			
//******	Read Reader Authentication Parts ******
			if (ReaderAuth_Flag == true) {

				// Consumed 8 hex characters (4 bytes) per write, all to page 0xD2. Example: 256
				// gives 8 writes, or 64 characters; 512 gives 16 writes, or 128 characters. Any
				// other length stays at 8, and a shorter string makes substring throw, which is
				// reported as FAILED.
				String sReaderAuth_Response = strs[3];
				int i, i_limit = 8;
				if( responseLength == 0){
					StatusCode = STATUS_CODE.FAILED;
					Reason = "阅读验证失败";
					StackTraceElement[] trace = new Throwable().getStackTrace();
					StackTraceElement cur = trace[0]; 				
					throw new Exception("Response长度为0! " + cur.getFileName() + ":Line" + cur.getLineNumber());
				}
				else if( responseLength == 256 ){
					i_limit = 8;
				}
				else if( responseLength == 512 ){
					i_limit = 16;
				}
				
				int j=0;
				

				
				for (i = 0; i < i_limit; i++) {
					try {				
						byte[] PartOf_sReaderAuth_Response = Utilities.hexString2ByteArray(sReaderAuth_Response.substring(j, j + 8)); // write 4
						writeTagMemory((byte) 0xD2, 4, PartOf_sReaderAuth_Response);
						j=j+8;
					} 
					catch (Exception err) {
						StatusCode = STATUS_CODE.FAILED;
						Reason = "信息写入失败!";
						throw err;
					}
				}
				    // Only the page byte changes here, so the data bytes sent to 0xD0 are those of
				    // the last chunk written above.
				    txWriteBuffer[1] = (byte) 0xD0;
	 				try {
						theConnection.transceive(txWriteBuffer);
					} catch (Exception err) {
						StatusCode = STATUS_CODE.RederAuthFAILDED;
						Reason = "阅读验证失败。再试一次";
						throw err;
					}				
			}
//******	Read Reader Authentication Parts Finished ******
			
//******	Server Authentication Parts Started ******
			int j=0;
			try {
				// 8 bytes fill pages 0xD0 and 0xD1. Each read of 0xC0 then yields 16 response
				// bytes: two reads give 32 bytes for 256 bits, and four reads give 64 bytes for
				// 512.
				writeTagMemory((byte) 0xD0, 8, challenge);

				rxBuffer = readTagMemory((byte) 0xC0, 16, 0);
				System.arraycopy(rxBuffer, 0, actualResponse, j, 16);
				j=j+16;				
				
				writeTagMemory((byte) 0xD3, 4, txContinueCmdBuffer);
				rxBuffer = readTagMemory((byte) 0xC0, 16, 0);
				System.arraycopy(rxBuffer, 0, actualResponse, j, 16);
				j=j+16;
				
				if (responseLength == 512 ) {
				
					writeTagMemory((byte) 0xD3, 4, txContinueCmdBuffer);
					rxBuffer = readTagMemory((byte) 0xC0, 16, 0);
					System.arraycopy(rxBuffer, 0, actualResponse, j, 16);
					j=j+16;
					writeTagMemory((byte) 0xD3, 4, txContinueCmdBuffer);
					rxBuffer = readTagMemory((byte) 0xC0, 16, 0);
					System.arraycopy(rxBuffer, 0, actualResponse, j, 16);	
				}
			} catch (Exception err) {
				StatusCode = STATUS_CODE.RederAuthFAILDED;
				Reason = "无法获取Challenge,Reader认证失败。";
				throw err;
			}
// *******	Read forward URL from vMemory	*******
			if(useVmemoryURL == true )
			{	
				try {
					
					// Covers pages 0x04 to 0x13; any read or NDEF parse error leaves an empty
					// forward URL.
					rxBuffer = readTagMemory((byte) 0x4, 64, 0); // Read from 0x04 to 0x13, total 16*4: 64
				
				  NdefMessage ndefmsg = new NdefMessage(rxBuffer);
				  NdefRecord[] records = ndefmsg.getRecords();
				
				  sForwardURL = new String(records[0].getPayload());
				  
				} catch (Exception err) {
					sForwardURL = "";				
				}
			

				List<NameValuePair> nameValuePairTest = new ArrayList<NameValuePair>(1);

				// The forward URL is sent as parameter diff1 by GET to a fixed logging address,
				// and the reply is ignored.
				nameValuePairTest.add(new BasicNameValuePair("diff1", sForwardURL));
			
				sLogRequest = "http://203.0.113.10:80/fmes/";
				Utilities.getWebPageByGet("http://203.0.113.10:80/fmes/", nameValuePairTest);
			}
// *******	log Finished *******
			
			sActualResponse = Utilities.toHexString(actualResponse,  responseLength >> 3).toUpperCase();
			// The response hex covers responseLength >> 3 bytes. Example: 256 bits gives 32 bytes,
			// or 64 hex characters.
			List<NameValuePair> nameValuePairTagAuth = new ArrayList<NameValuePair>(1);

			nameValuePairTagAuth.add(new BasicNameValuePair("UID", sUID));
			nameValuePairTagAuth.add(new BasicNameValuePair("Challenge", sChallenge));
			nameValuePairTagAuth.add(new BasicNameValuePair("ActualResponse", sActualResponse));
			nameValuePairTagAuth.add(new BasicNameValuePair("DebugInfo", sDebugInfo));

			// Only stored in sAuthRequest; the verification request goes to URL2.
			if( ssl_flag == true ){
				sAuthRequest = "aHR0cHM6Ly9nd3B1Zi50b3BwYW4uY24vVG9wcGFuQXV0aE1vYmlsZVNpdGUvYXV0aFRhZy8=";
			}
			else{
				sAuthRequest = "aHR0cDovL2d3cHVmLnRvcHBhbi5jbi9Ub3BwYW5BdXRoTW9iaWxlU2l0ZS9hdXRoVGFnLw==";
			}
			diff3 = System.currentTimeMillis();
			try {
				if( usePostMethod == true )
					sVANReply = Utilities.getWebPageByPost(URL2, nameValuePairTagAuth);
				else
					sVANReply = Utilities.getWebPageByGet(URL2, nameValuePairTagAuth);	
			} catch (Exception err) {
				if (!Utilities.netSuccess) {
					StatusCode = STATUS_CODE.VAN_COMM_ERROR;
					Reason = "网络通信失败.";
					throw err;
				}
			}	
			diff4 = System.currentTimeMillis();
			// reply: SVAN2;<status>;<message or forward URL>;<kindOfTag>;<kindOfTagInfo>;END

			String[] str = sVANReply.split(";");

			// Expected form: SVAN2;<status>;<message or forward
			// URL>;<kindOfTag>;<kindOfTagInfo>;END, with at least six fields.
			if( str.length >= 6) {
				if( !str[0].equals("SVAN2") || !str[5].equals("END") ){
					StatusCode = STATUS_CODE.VAN_COMM_ERROR;
					Reason = "返回报文错误!";
					StackTraceElement[] trace = new Throwable().getStackTrace();
					StackTraceElement cur = trace[0]; 
					throw new Exception("报文头错误! " + cur.getFileName() + ":Line" + cur.getLineNumber());
				}
			}
			else{
				StatusCode = STATUS_CODE.VAN_COMM_ERROR;
				Reason= "返回报文长度错误!";
				StackTraceElement[] trace = new Throwable().getStackTrace();
				StackTraceElement cur = trace[0]; 
				throw new Exception("报文长度错误! " + cur.getFileName() + ":Line" + cur.getLineNumber());
				
			}

			// Parsed before the status check, so a non-numeric field 3 throws even when the reply
			// is a failure.
			kindOfTag = Integer.parseInt(str[3]);
			kindOfTagInfo = str[4];
			if (!str[1].equals("AUTHENTICATED")) {

				// Unlike the challenge reply, these checks use exact string matches.
				if (str[2].equals("Authentication failed") || str[2].equals("FAILED")) { 
					StatusCode = STATUS_CODE.FAILED;
					Reason= str[2];
					return false;
				} else if(str[2].equals("ConnectError2") ){
					StatusCode = STATUS_CODE.VAN_COMM_ERROR;
					Reason= "认证服务器连接失败!" ;
					StackTraceElement[] trace = new Throwable().getStackTrace();
					StackTraceElement cur = trace[0]; 

					throw new Exception("报文内容无法识别! " + cur.getFileName() + ":Line" + cur.getLineNumber());
				}
				else {
					StatusCode = STATUS_CODE.VAN_COMM_ERROR;
					Reason = str[2];
					StackTraceElement[] trace = new Throwable().getStackTrace();
					StackTraceElement cur = trace[0]; 

					throw new Exception("报文内容无法识别! " + cur.getFileName() + ":Line" + cur.getLineNumber());
				}
			}
			StatusCode = STATUS_CODE.SUCCESS;
			if(useVmemoryURL == true ){
				if( str[2].length() != 0)
					sForwardURL = str[2];  // server URL replaces the one from vMemory
			}
			else
				sForwardURL = str[2];   // URL from the server

			diff5 = System.currentTimeMillis();
			return true;
		} catch (Exception err) {

			throw err;
		}

	}

	/**
	 * Reads page 0 into memoryPages[0] and takes byte 9 as the internal byte, which decides xor4
	 * for tag types 1 and 4. Example: internal byte (byte) 0xC2 gives sInternalByte "194". It
	 * returns false with NOT_UNRECOGNIZABLE_TAG or TAG_NOT_FOUND, and builds theMemoryInfo only
	 * when readMemInfo is true.
	 */
	private boolean readTagInfo(boolean readMemInfo) {


		if (!isRecognizableTag) {
			StatusCode = STATUS_CODE.NOT_UNRECOGNIZABLE_TAG;
			return false;
		}
		
		try {
			theMemoryInfo = null;
			memoryPages = new byte[8][16]; // 8 * 16 bytes
			memoryPages[0] = readTagMemory((byte) 0x00, 16, 0);

			internalByte = memoryPages[0][9];
			sInternalByte = Integer.toString(internalByte & 0xFF); // Convert to UNSIGNED Integer
	
			if (TagType == APITypes.TAG_TYPE_1) {
				if ((internalByte & 0x40) != 0) 
					xor4 = false; 
			}
			else if (TagType == APITypes.TAG_TYPE_4) {
				if ((internalByte & 0x40) == 0) {
					if (xor8_Enable == true)
						xor4 = false;
				}
			}
			
		} catch (Exception err) {

			StatusCode = STATUS_CODE.TAG_NOT_FOUND;
			return false;
		}
		
		if (readMemInfo == true)
			theMemoryInfo = getFreeMemoryInfo();

		tagInfoRead = true;
		StatusCode = STATUS_CODE.SUCCESS;
		return true;
	}

	/**
	 * Starts from the per-type defaults. hasDatabase comes from bits of memoryPages row 31 for
	 * TAG_TYPE_1 and the special-case type, or from bit 0x02 of the internal byte for TAG_TYPE_4
	 * and TAG_TYPE_1_50. The lock flag comes from bit 0x08 of page 0 byte 10.
	 */
	private MemoryInfo getFreeMemoryInfo() {

		theMemoryInfo = APITypes.getDefaultMemoryInfo(TagType);
		if (TagType == APITypes.TAG_TYPE_4_UID_SPECIAL_CASE || TagType == APITypes.TAG_TYPE_1) {

			if ((memoryPages[31][14] & 0x80) == 0x80	&& (memoryPages[31][15] & 0x7F) == 0x7F) {
				
				theMemoryInfo.hasDatabase = true;
			}
		}
		else{	
			if (TagType == APITypes.TAG_TYPE_4 || TagType == APITypes.TAG_TYPE_1_50) {
				if ((internalByte & 0x02) == 0x02) 
					theMemoryInfo.hasDatabase = true;
			}
		}

		if ((memoryPages[0][10] & 0x08) == 0x08) {  // byte 10 of page 0
			theMemoryInfo.capabilityContainerIsLocked = true;
		}

		return theMemoryInfo;
	}

	/**
	 * length must be a multiple of 16. For 16 bytes with no pad, the tag's reply is returned
	 * directly. Otherwise each 16-byte read advances the page by 4, and pad zero bytes are
	 * appended. Example: length 32 and pad 0 reads the address and address+4. Any reply that is
	 * not exactly 16 bytes counts as a read failure.
	 */
	public byte[] readTagMemory(byte address, int length, int pad) throws Exception {
		if ((length % 16) != 0) {
			throw new Exception("ReadTagMemory Failed - Length not % 16");
		}
				
		if( length == 16 &&  pad == 0) {
			
			txBuffer[1] = address;
			byte[] pageBuffer;
			try {
				pageBuffer = theConnection.transceive(txBuffer);
				if (pageBuffer.length != 16) { // Should always return 16 bytes
					throw new Exception();
				}
			} catch (Exception err) {
				StatusCode = STATUS_CODE.READ_FAILED;
				throw err;
			}

			return pageBuffer;  // return 16 bytes
		}
		
		byte[] returnBuffer = new byte[length + pad];
		int i = 0;
		byte page = address;

		while (i < (length)) {
			txBuffer[1] = page;
			byte[] pageBuffer;
			try {
				pageBuffer = theConnection.transceive(txBuffer);
				
				if (pageBuffer.length != 16) { // Should always return 16 bytes
					throw new Exception();
				}
			} catch (Exception err) {
				StatusCode = STATUS_CODE.READ_FAILED;
				throw err;
			}
			System.arraycopy(pageBuffer, 0, returnBuffer, i, 16);
			i += 16;
			page += 4; // add 4 because we read 16 bytes at a time
		}
	
		StatusCode = STATUS_CODE.SUCCESS;
		return returnBuffer;
	}

	/**
	 * length must be a multiple of 4, and data must hold at least length bytes. Each 4 bytes go to
	 * the next page. Example: length 8 at 0xD0 writes pages 0xD0 and 0xD1. StatusCode becomes
	 * SUCCESS only after every page is written.
	 */
	public void writeTagMemory(byte address, int length, byte[] data) throws Exception {
		if ((length % 4) != 0) {
			throw new Exception("WriteTagMemory Failed - Length not % 4");
		}
		int i = 0;
		byte page = address;
		int offSet = 0;

		while (i < length) {
			txWriteBuffer[1] = page++;
			txWriteBuffer[2] = data[offSet++];
			txWriteBuffer[3] = data[offSet++];
			txWriteBuffer[4] = data[offSet++];
			txWriteBuffer[5] = data[offSet++];
			try {
				theConnection.transceive(txWriteBuffer);
			} catch (Exception err) {
				StatusCode = STATUS_CODE.WRITE_FAILED;
				throw err;
			}
			i += 4; // add 4 bytes
		}
		StatusCode = STATUS_CODE.SUCCESS;
	}

	static final String TAG = "Demo";

	/**
	 * Uses POST or GET according to usePostMethod. On any exception it clears the static
	 * Utilities.netSuccess before rethrowing, and authenticate checks that flag to choose
	 * VAN_COMM_ERROR.
	 */
	private String getChallengeSignatureStr(String theURL,
			List<NameValuePair> nameValuePairs) throws Exception {

		try {
		
			if( usePostMethod == true )
				return Utilities.getWebPageByPost(theURL, nameValuePairs);
			else
				return Utilities.getWebPageByGet(theURL, nameValuePairs);		

		} catch (Exception err) {
			Utilities.netSuccess = false;
			throw err;
		}

	}
	
	
}
