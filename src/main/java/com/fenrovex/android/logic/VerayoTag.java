/*
 * Runs a challenge-response authentication of a tag through raw NfcA commands and two server
 * calls. The constructor checks the UID company byte and, for recognized tags, repairs a
 * configuration byte on page 0x13 or the NDEF header pages. authenticate() reads an encrypted
 * database and an internal byte and asks the server for a challenge and its signature. It then
 * feeds the challenge to the tag to collect a 64-byte response and posts that back for a verdict.
 * readMemory and writeMemory wrap the NFC read and write commands and record StatusCode and Reason
 * on failure before rethrowing.
 */
package com.fenrovex.android.logic;

import android.nfc.Tag;
import android.nfc.tech.NfcA;

import cn.tp.sv.vauthlib.Utilities;

import com.fenrovex.android.constants.CommonEnum.AuthFailureStatus;
import com.fenrovex.android.utils.DataSyncUtil;
import com.fenrovex.android.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;

/**
 * Android操作Verayo标签
 */
public class VerayoTag {
	/** 公司码，当UID的第一字节是0x3C为Verayo标签 */
    static final byte VERAYO_ISO_UID_COMPANY_CODE = 0x3C;
    
    /**
     * One read command returns 16 bytes; a page is PAGE_SIZE/4 = 4 bytes, which is both the unit
     * of each write and the address step per read.
     */
    static final int PAGE_SIZE = 16;
    
    final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    
    // 取值命令数据
    static final byte[] TX_CONTINUE_CMD_BUFFER = { 0x00, 0x08, 0x00, 0x00 };
    
    // NFC连接
  	private NfcA theConnection;
  	// 标签
  	private Tag theTag;
	//Verayo Tag UID
	byte[] mUID;
	//showing the type
	public byte TagType;
	//显示当前标签的处理结果
	public String StatusCode;
	public String Reason;
	//相关参数
	public byte[] eDatabase;
	/**
	 * Upper-case hex of the first dbeSize bytes of eDatabase, sent with the challenge request.
	 */
	private String szeDatabase;
	/**
	 * Byte 9 of the first 16-byte read (page 2, byte 1) as an unsigned decimal string; for
	 * example, 0xC8 becomes "200".
	 */
	private String sInternalByte;
	private String sTransactionType = "1";
	/**
	 * The number of eDatabase bytes encoded: authenticate() sets 49, or 0 when the first four
	 * bytes are all zero.
	 */
	private Integer dbeSize = 128;
	private String sReaderAuth_Challenge;
	// 终端IMEI码
    private String theImeiCode;
	
	/**
	 * Page 0x13 is read only when UID byte 0 equals the company code, and that read may throw out
	 * of the constructor, while failures inside fixupRAAndNDEF are ignored.
	 */
	public VerayoTag(NfcA mfrc, Tag tag, String imei) throws Exception {
		theConnection = mfrc;
        theTag = tag;
        theImeiCode = imei;
		mUID = tag.getId();
		//判断是不是Verayo标签
		if (mUID[0] == VERAYO_ISO_UID_COMPANY_CODE){
			TagType = mUID[0];
			byte[] rxBuffer = readMemory( (byte) 0x13, 16);
			try{
	            fixupRAAndNDEF( rxBuffer );
			}
			catch(Exception e){
			}
		}
		else{
			// Other tags still construct without error; only TagType 0 and the status label mark
			// them.
			TagType = 0x00;
			StatusCode = AuthFailureStatus.NOT_UNRECOGNIZABLE_TAG.getLabel();
		}
	}
	
	//认证当前标签
	public boolean authenticate() throws Exception {
		//取得标签数据库eDatabase
		eDatabase = readMemory( (byte) 0x14, 48);
		//读取第0x13页
		byte[] rxBuffer = readMemory( (byte) 0x13, 16);
		//组装长度为49个字节的数据
		eDatabase = Arrays.copyOf(eDatabase, 49);
		// The database is 48 bytes from pages 0x14–0x1F plus byte 3 of page 0x13 as byte 48,
		// giving 49 bytes.
		eDatabase[48] = rxBuffer[3];
		dbeSize = 49;
		//前4字节全为0时数据库长度置0
		if(eDatabase[0] == 0 && eDatabase[1] == 0 && eDatabase[2] == 0 && eDatabase[3] == 0){
			dbeSize = 0;
		}
		szeDatabase = Utilities.toHexString(eDatabase, dbeSize).toUpperCase();
        // 读标签内容，取得Internal Byte
		byte[][] memoryPages = new byte[8][16];
		// Only row 0 is filled; it covers pages 0–3, so index 9 is byte 1 of page 2.
		memoryPages[0] = readMemory((byte) 0x00, 16);
		byte byteInternal = memoryPages[0][9];
        sInternalByte = Integer.toString(byteInternal & 0xFF);
		//向服务器请求Challenge
		String request = getChallengeSignatureStr();
		String[] result = request.split("@;");
		// The challenge reply needs exactly five fields: VERAYO, status, challenge hex, signature
		// or failure detail, END.
		if(result.length != 5){
			this.StatusCode = AuthFailureStatus.UNKNOWN.getLabel();
			this.Reason = "返回报文长度错误!";
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			throw new Exception( ste.getFileName() + ":Line" + ste.getLineNumber() );
		}
		if( !( result[0].equals("VERAYO") && result[4].equals("END") ) ){
			this.StatusCode = AuthFailureStatus.UNKNOWN.getLabel();
			this.Reason = "返回报文错误!";
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			throw new Exception( "报文头错误! " + ste.getFileName() + ":Line" + ste.getLineNumber() );
		}
		if(result[1].contains("FAILED")){
			this.StatusCode = AuthFailureStatus.UNKNOWN.getLabel();
			this.Reason = "服务器端获取Challenge出现异常情况";
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			throw new Exception( ste.getFileName() + ":Line" + ste.getLineNumber() + ";具体原因：" + result[3] );
		}else{
			byte[] challenge = StringUtil.hexString2ByteArray( result[2] );
			String challengeSignature = result[3];
			//在本地构造ChallengeResponse
			byte[] challengeResponse = getChallengeResponse(challenge);
			//与服务器进行认证，返回结果
			request = authenticateToken(challengeSignature, StringUtil.toHexString(challengeResponse).toUpperCase());
			result = request.split("@;");
			// The verdict reply needs six fields: VERAYO, status, auth flag, status code, detail,
			// END.
			if(result.length != 6){
				this.StatusCode = AuthFailureStatus.UNKNOWN.getLabel();
				this.Reason = "返回报文长度错误!";
				StackTraceElement ste = new Throwable().getStackTrace()[0];
				throw new Exception( ste.getFileName() + ":Line" + ste.getLineNumber() );
			}
			if( !( result[0].equals("VERAYO") && result[5].equals("END") ) ){
				this.StatusCode = AuthFailureStatus.UNKNOWN.getLabel();
				this.Reason = "返回报文错误!";
				StackTraceElement ste = new Throwable().getStackTrace()[0];
				throw new Exception( "报文头错误! " + ste.getFileName() + ":Line" + ste.getLineNumber() );
			}
			// On SUCCESS the server status code is stored as-is, and the method returns true only
			// when the auth flag matches "TRUE". Otherwise the code is mapped through getEnumLabel
			// and field 4 goes into the thrown message.
			if(result[1].contains("SUCCESS")){
				String sAuth = result[2];
				this.StatusCode = result[3];
				this.Reason = AuthFailureStatus.getEnumValue(this.StatusCode);
				return StringUtil.isEqual( "TRUE", sAuth );
			}else{
				this.StatusCode = AuthFailureStatus.getEnumLabel(result[3]);
				this.Reason = AuthFailureStatus.getEnumValue(this.StatusCode);
				StackTraceElement ste = new Throwable().getStackTrace()[0];
				throw new Exception( ste.getFileName() + ":Line" + ste.getLineNumber() + ";具体原因：" + result[4]);
			}
		}		
	}
	
	/**
	 * Posts the UID, the signature from the challenge reply and the 64-byte response as upper-case
	 * hex. A connection failure sets CONNECT_ERROR and rethrows, so authenticate() aborts.
	 */
	private String authenticateToken(String challengeSignature, String challengeResponse) throws Exception{
		try{
			ArrayList<BasicNameValuePair> nameValuePairChallenge = new ArrayList<BasicNameValuePair>();
			nameValuePairChallenge.add( new BasicNameValuePair( "strImeiCode" , theImeiCode ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "UID" , StringUtil.toHexString( theTag.getId() ).toUpperCase() ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "challengeSignature" , challengeSignature ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "challengeResponse" , challengeResponse ) );
			return DataSyncUtil.getWebPageByPost( "http://203.0.113.10/ws/verayoAuth.do" , nameValuePairChallenge , true , 10000 );
		}
		catch( Exception e ){
			this.StatusCode = AuthFailureStatus.CONNECT_ERROR.getLabel();
			this.Reason = "连接GW服务器时出现异常！ ";
			throw e;
		}
	}
	
	/**
	 * Writes the first 8 challenge bytes to pages 0xD0–0xD1, then reads 16 bytes from 0xC0 four
	 * times. Before each of the last three reads it writes TX_CONTINUE_CMD_BUFFER to page 0xD3.
	 * The chunks land at offsets 0, 16, 32 and 48, filling all 64 bytes.
	 */
	private byte[] getChallengeResponse(byte[] challenge) throws Exception {
        byte[] rxBuffer;
		byte[] tmpReturn = new byte[PAGE_SIZE * 4];
        
        try {
        	// 写入信息
        	writeMemory((byte) 0xD0, 8, challenge);

        	// 读回值
			rxBuffer = readMemory((byte) 0xC0, 16);
        	System.arraycopy(rxBuffer, 0, tmpReturn, 0, rxBuffer.length);
        	
        	for (int i = 1; i < 4; i++)
        	{    
				//发送取值命令，
				writeMemory((byte) 0xD3, 4, TX_CONTINUE_CMD_BUFFER);
				//读取Reader Response
				rxBuffer = readMemory((byte) 0xC0, 16);
				System.arraycopy(rxBuffer, 0, tmpReturn, rxBuffer.length * i, rxBuffer.length);
        	}
		} catch (Exception e) {
			this.StatusCode = AuthFailureStatus.REDERAUTHFAILDED.getLabel();
			this.Reason = "无法获取Challenge,Reader认证失败。";
			throw e;
		}
		
        return tmpReturn;
    }
	
	/**
	 * Sends values gathered in authenticate(), so it must run after szeDatabase and sInternalByte
	 * are set. TagType goes out unsigned; for example, 0x3C is sent as "60".
	 */
	private String getChallengeSignatureStr() throws Exception{
		try{
			ArrayList<BasicNameValuePair> nameValuePairChallenge = new ArrayList<BasicNameValuePair>();
			nameValuePairChallenge.add( new BasicNameValuePair( "strImeiCode" , theImeiCode ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "Rchallenge" , sReaderAuth_Challenge ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "UID" , StringUtil.toHexString( theTag.getId() ).toUpperCase() ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "TransactionType" , sTransactionType ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "SVTagType" , Integer.toString(TagType & 0xFF) ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "InternalByte" , sInternalByte ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "EncryptedDatabase" , szeDatabase ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "TagInfo" , "4" ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "KindOfTags" , "0" ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "SessionID" , "" ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "TraceID" , "Customer" ) );
			return DataSyncUtil.getWebPageByPost( "http://203.0.113.10/ws/getVerayoChallenge.do" , nameValuePairChallenge , true , 10000 );
		}
		catch( Exception e ){
			this.StatusCode = AuthFailureStatus.CONNECT_ERROR.getLabel();
			this.Reason = "连接GW服务器时出现异常！ ";
			throw e;
		}		
	}
	
	/**
	 * Byte 3 of page 0x13 must have its top two bits equal to binary 10. If not, bits 0x3C are
	 * kept, the rest cleared and 0x80 set, so 0x47 becomes 0x84, and only the first 4 bytes go
	 * back to page 0x13. Pages 2 and 3 are checked only when that byte was already valid, each
	 * check in its own try so one failure does not skip the other.
	 */
	public void fixupRAAndNDEF( byte[] rxBuffer ) throws Exception{
        if( ( rxBuffer[3] & (byte) 0xC0 ) != (byte) 0x80 ){
	        rxBuffer[3] = (byte)((rxBuffer[3] & 0x3C) | 0x80);
	    	writeMemory( (byte) 0x13, 4, rxBuffer );
        }
        else{
            // RA is correct, now check if ndef info is set correctly:
        	try{
                rxBuffer = readMemory( (byte) 0x02, 16 );
                // For example, 0x40 becomes 0x47; only the first 4 bytes (page 2) are written
                // back.
                if( ( rxBuffer[1] & 0x07 ) != 0x07 ){
                    rxBuffer[1] = (byte) ( rxBuffer[1] | 0x07 ); // set the low 3 bits
            		writeMemory( (byte) 0x02, 4, rxBuffer );
                }
        	}
        	catch(Exception e){
        	}
        	
        	try{
                rxBuffer = readMemory( (byte) 0x03, 16);
                if( rxBuffer[0] != (byte) 0xE1 ){
                	// write a fresh NDEF header, 8 bytes
                    rxBuffer[0] = (byte) 0xE1; // set NDEF Magic number (NMN)
                    rxBuffer[1] = 0x00; // set Version & Access Privileges (VAP)
                    rxBuffer[2] = 0x00; // set NDEF Data Area Size nibbles left
                    rxBuffer[3] = 0x00; // set NDEF Data Area Size nibbles right
                    // clear the rest of the 8 bytes written
                    rxBuffer[4] = 0x00;
                    rxBuffer[5] = 0x00;
                    rxBuffer[6] = 0x00;
                    rxBuffer[7] = 0x00;
            		writeMemory( (byte) 0x03, 8, rxBuffer );
                }
        	}
        	catch(Exception e){
        	}
        }
	}
	
	/**
	 * Null input returns null; each byte becomes two upper-case digits, high nibble first, so
	 * {0x3C, 0x0A} gives "3C0A".
	 */
	public String bytesToHex(byte[] bytes) {
        char[] hexChars = null;
        if (bytes != null) {
            hexChars = new char[bytes.length * 2];
            for ( int j = 0; j < bytes.length; j++ ) {
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        }
        return null;
	}
	
	/**
	 * 取得Tag数据
	 * @param address 起始页
	 * @param length 长度
	 * @return 二进制数据
	 */
	public byte[] readMemory(byte address, int length) throws Exception{
		byte[] returnBuffer = new byte[length];
		
		try{
			// Length 0 returns an empty array without sending any command.
			if (length % 16 != 0){
				this.StatusCode = AuthFailureStatus.READ_FAILED.getLabel();
				this.Reason = "标签信息读取失败!";
				throw new Exception("ReadTagMemory Failed - Length not % 16");
			}

	        // each read command returns 16 bytes, so we might need to send multiple read commands:
	        byte currentAddress = address;
	        for (int offset = 0; offset < length; offset += PAGE_SIZE){

				// 0x30 is the Type 2 READ command, which returns four pages, so the address
				// advances by 4; for example, 0x14 with length 48 reads 0x14, 0x18 and 0x1C.
				byte[] txBuffer = { 0x30, currentAddress };
				byte[] rxBuffer = theConnection.transceive(txBuffer);
				if (rxBuffer.length != PAGE_SIZE)
				{
					this.StatusCode = AuthFailureStatus.READ_FAILED.getLabel();
					this.Reason = "标签信息读取失败!";
					throw new Exception("failed to read a page (16 bytes) from tag");
				}
				System.arraycopy(rxBuffer, 0, returnBuffer, offset, PAGE_SIZE);
				// inc current address
				currentAddress += (PAGE_SIZE/4);
	        }//end for
	        return (returnBuffer);
		}
		catch(Exception e){
			this.StatusCode = AuthFailureStatus.READ_FAILED.getLabel();
			this.Reason = "标签信息读取失败!";
			throw e;
		}
	}
	
	/**
	 * 对Tag写入数据
	 * @param address 起始页
	 * @param length 长度
	 * @param buffer 写入二进制数据
	 */
	public void writeMemory(byte address, int length, byte[] buffer) throws Exception{
		try{
			// buffer must hold at least length bytes, and extra bytes are ignored, so a 16-byte
			// read buffer can be passed with length 4.
			if (length % 4 != 0){
				this.StatusCode = AuthFailureStatus.WRITE_FAILED.getLabel();
				this.Reason = "标签信息写入失败!";
				throw new Exception("WriteTagMemory Failed - Length not % 4");
			}

	        // these cards support only 4 bytes write, so we might need to send multiple write commands:
	        byte currentAddress = address;
	        for (int offset = 0; offset < length; offset += (PAGE_SIZE/4)){

	            // Each 0xA2 WRITE frame is command, page address and 4 data bytes, and each frame
	            // advances one page, so 0xD0 with length 8 writes 0xD0 and 0xD1. The tag's reply
	            // is not inspected; only a transceive exception signals failure.
	            byte[] txBuffer = new byte[1 + 1 + (PAGE_SIZE / 4)];
	            int idx = 0;
	            txBuffer[idx++] = (byte) 0xA2;
	            txBuffer[idx++] = currentAddress;
	            // copy 4 bytes input to ouput at page offset:
	            for (int n = 0; n < PAGE_SIZE / 4; n++){
	                txBuffer[idx++] = buffer[offset + n]; // data byte  x
	            }
	            theConnection.transceive(txBuffer);
	            currentAddress += 1;
	        }//end for
		}
		catch(Exception e){
			this.StatusCode = AuthFailureStatus.WRITE_FAILED.getLabel();
			this.Reason = "标签信息写入失败!";
			throw e;
		}
	}
}
