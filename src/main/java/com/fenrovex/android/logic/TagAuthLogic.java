/*
 * Authenticates an NFC tag against a remote service and, for some results, reads raw tag memory.
 * auth() posts the tag UID, its technology list and the terminal IMEI, then hands the reply to
 * analysisResult. analysisResult parses an "@;"-separated message, stores the tag type and
 * authentication server, and on some successful outcomes calls readTagInfo to read pages over a
 * MifareUltralight connection. Failures are not thrown out of auth(); they are recorded in
 * statusCode, reason and message, which callers read through the getters afterwards.
 */
package com.fenrovex.android.logic;

import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;

import com.fenrovex.android.constants.COMMConstants;
import com.fenrovex.android.utils.DataSyncUtil;
import com.fenrovex.android.utils.StatusType;
import com.fenrovex.android.utils.StatusType.STATUS_CODE;
import com.fenrovex.android.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class TagAuthLogic {

	/** 标签 */
	private Tag theTag;
	/** 标签连接 */
	private MifareUltralight theConnection;
	/** 终端IMEI码 */
	private String theImeiCode;
	/** 标签状态码 */
	private STATUS_CODE statusCode;
	/** 错误原因 */
	private String reason;
	/** 错误消息 */
	private String message;
	/** 标签类型 */
	private String tagType;
	/** 标签信息 */
	private String tagInfo;
	/** 使用的认证服务器 */
	private String authServer;
	
	/**
	 * 构造函数
	 * @param tag 标签
	 * @param imeiCode 终端IMEI码
	 */
	public TagAuthLogic( Tag tag , String imeiCode ){
		// auth() and readTagInfo() both use theTag, and auth() also sends theImeiCode, so both
		// must be set here or through the setters before those calls.
		this.theTag = tag;
		this.theImeiCode = imeiCode;
	}
	
	/**
	 * Sets only the connection; theTag stays null until setTheTag is called, and auth() and
	 * readTagInfo() need it.
	 */
	public TagAuthLogic( MifareUltralight connection ){
		init( connection );
	}
	
	/**
	 * 标签连接初始
	 * @param connection Mifare轻量级连接
	 */
	public void init( MifareUltralight connection ){
		this.theConnection = connection;	
	}
	
	/**
	 * Returns the code chosen by analysisResult, or AUTH_RESULT_EXCEPTION if anything in the try
	 * throws. That includes exceptions raised while parsing the reply, and all of them are
	 * recorded as GWSERVER_CONNECT.
	 */
	public String auth(){
		String ret = COMMConstants.AUTH_RESULT_EXCEPTION;
		try{
			ArrayList<BasicNameValuePair> nameValuePairChallenge = new ArrayList<BasicNameValuePair>();
			// The UID is the tag id bytes as upper-case hex, and the tech list is joined with the
			// same "@;" separator the reply uses.
			nameValuePairChallenge.add( new BasicNameValuePair( "UID" , StringUtil.toHexString( theTag.getId() ).toUpperCase() ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "strTechList" , StringUtil.array2String( theTag.getTechList() , "@;" ) ) );
			nameValuePairChallenge.add( new BasicNameValuePair( "strImeiCode" , theImeiCode ) );
			String result = DataSyncUtil.getWebPageByPost( "http://203.0.113.10/ws/authTag.do" , nameValuePairChallenge , true , 50000 );
			ret = analysisResult( result );
			
		}
		catch( Exception e ){
			this.statusCode = STATUS_CODE.GWSERVER_CONNECT;
			this.reason = "连接GW服务器时出现异常！ ";
			this.message = e.toString();
		}
		return ret;
	}
	
    /**
     * 读取标签信息
     * @throws Exception
     */
    public String readTagInfo() throws Exception {
    	// Replaces any earlier connection with a fresh MifareUltralight for theTag. The finally
    	// block closes it, so afterwards the field holds a closed connection.
    	theConnection = MifareUltralight.get( theTag );
    	StringBuffer sb = new StringBuffer();
        try{
        	theConnection.connect();
	        // 读标签内容
	        byte[] byteData_0 = theConnection.readPages( 0 );
	        byte[] byteData_4 = theConnection.readPages( 4 );
	        byte[] byteData_8 = theConnection.readPages( 8 );
	        byte[] byteData_12 = theConnection.readPages( 12 );
	        String strPage_0 = StringUtil.inputStream2String( byteData_0 );
	        String strPage_4 = StringUtil.inputStream2String( byteData_4 );
	        String strPage_8 = StringUtil.inputStream2String( byteData_8 );
	        String strPage_12 = StringUtil.inputStream2String( byteData_12 );
	        
	        // The result looks like "p0@;p4@;p8@;p12", one string per 16-byte read.
	        sb.append( strPage_0 );
	        sb.append( "@;" );
	        sb.append( strPage_4 );
	        sb.append( "@;" );
	        sb.append( strPage_8 );
	        sb.append( "@;" );
	        sb.append( strPage_12 );
	        
        } catch( Exception e ){
			this.statusCode = STATUS_CODE.READ_FAILED;
			this.reason = "读取标签信息时失败!";
			this.message = e.toString();
			// The thrown text carries the file name and line of this frame, taken from a new
			// Throwable; the original exception text is kept in message.
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			throw new Exception( "读取标签信息时失败! " + ste.getFileName() + ":Line" + ste.getLineNumber() );
        } finally{
            if(theConnection != null){
                try{
                	theConnection.close();
                } catch(Exception ex){
                }//end catch
            }//end if
        }//end try to close connection
        return sb.toString();
    }
	
	/**
	 * 对标签写入
	 * @param pageOffset 页偏移量
	 * @param value 数据
	 */
	private void writeTagMemory( int pageOffset, String value){
		// Connects only if needed, then writes only when value is exactly 8 hex characters, one
		// 4-byte page; for example, "0A0B0C0D" becomes {0x0A,0x0B,0x0C,0x0D}. Any other length
		// writes nothing, and an IOException is only printed, so the caller gets no signal.
		try{
            if (!theConnection.isConnected())
            {
                theConnection.connect();
            }//end if
            if(value.length() == 8){
                byte[] buff = StringUtil.hexString2ByteArray( value );
                theConnection.writePage(pageOffset, buff);
            }//end if
        } catch (IOException e)
        {
           e.printStackTrace();
        }//end try
	}
	
	/**
	 * 分析服务器的返回信息
	 * @param reply 返回信息
	 * @return 认证结果
	 */
	private String analysisResult( String reply ){
		String ret = COMMConstants.AUTH_RESULT_EXCEPTION;
		// The expected reply is RETURN@;status@;code@;authServer@;tagType@;END. String.split drops
		// trailing empty fields before the length check.
		String[] result = reply.split( "@;" );
		// 返回结果分析
		if(result.length < 6){
			this.statusCode = StatusType.STATUS_CODE.COMM_ERROR;
			this.reason = "返回报文长度错误!";
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			this.message = "报文长度错误! " + ste.getFileName() + ":Line" + ste.getLineNumber();
		}
		else{
			// These two fields are stored before the header and trailer are checked, so they keep
			// fields 4 and 3 even when the reply is rejected below.
			this.tagType = result[4];
			this.authServer = result[3];
			// 结果正常
			if( "RETURN".equals( result[0] ) && "END".equals( result[ result.length - 1 ] ) ){
				// 认证产生失败
				if("FAILT".equals( result[1] ) ){
					this.statusCode = STATUS_CODE.ServerError;
					// Field 2 holds the server's failure code, which is mapped to a fixed reason;
					// unknown codes get a generic reason, and the raw code is kept in message.
					String result2 = result[2];
					if( "searchAuthServer".equals( result2 ) ){
						this.reason = "服务器端查询配置表，判断使用的认证服务器时出错！";
					} else if( "GWServerAuthError".equals( result2 ) ){
						this.reason = "GWServer认证时出现错误！";
					} else if( "authServerAuthError".equals( result2 ) ){
						this.reason = "CITS认证服务器认证时出现错误！";
					} else if( "bothServerAuthError".equals( result2 ) ){
						this.reason = "GWServer和CITS认证服务器认证时都出现错误！";
					} else if( "tagTypeError".equals( result2 ) ){
						this.reason = "芯片类型错误，不包含MIFAREULTRALIGHT！";
					} else{
						this.reason = "其他错误！";
					} 
					StackTraceElement ste = new Throwable().getStackTrace()[0];
					this.message = result2 + " " + ste.getFileName() + ":Line" + ste.getLineNumber();
				}
				// 认证结果
				else if( "SUCCESS".equals( result[1] ) ){
					// On SUCCESS, field 2 is the result and becomes the return value; statusCode
					// is not touched on this path.
					ret = result[2];
					// 查询标签数据
					if( COMMConstants.AUTH_RESULT_TRUE.equals( ret ) || COMMConstants.AUTH_RESULT_FAKE.equals( ret ) ){
						// Memory is read only for TRUE or FAKE results on a tag whose type equals
						// TAG_TYPE_NOTPUF. If that read fails, the return value becomes
						// AUTH_RESULT_EXCEPTION, and readTagInfo has already set READ_FAILED.
						if( COMMConstants.TAG_TYPE_NOTPUF.equals( tagType ) ){
							try {
								this.tagInfo = readTagInfo();
							} catch (Exception e) {
								ret = COMMConstants.AUTH_RESULT_EXCEPTION;
							}
						}
					}
				}
				else{
					// The header and trailer matched, but field 1 was neither FAILT nor SUCCESS.
					this.statusCode = StatusType.STATUS_CODE.COMM_ERROR;
					this.reason = "返回报文错误!";
					StackTraceElement ste = new Throwable().getStackTrace()[0];
					this.message = "报文头错误! " + ste.getFileName() + ":Line" + ste.getLineNumber();
				}
			}
			else{
				this.statusCode = StatusType.STATUS_CODE.COMM_ERROR;
				this.reason = "返回报文错误!";
				StackTraceElement ste = new Throwable().getStackTrace()[0];
				this.message = "报文头错误! " + ste.getFileName() + ":Line" + ste.getLineNumber();
			}
		}
		return ret;
	}

	public Tag getTheTag() {
		return theTag;
	}

	public void setTheTag( Tag theTag ) {
		this.theTag = theTag;
	}

	public MifareUltralight getTheConnection() {
		return theConnection;
	}

	public void setTheConnection( MifareUltralight theConnection ) {
		this.theConnection = theConnection;
	}

	public STATUS_CODE getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(STATUS_CODE statusCode) {
		this.statusCode = statusCode;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTheImeiCode() {
		return theImeiCode;
	}

	public void setTheImeiCode(String theImeiCode) {
		this.theImeiCode = theImeiCode;
	}

	public String getTagInfo() {
		return tagInfo;
	}

	public void setTagInfo(String tagInfo) {
		this.tagInfo = tagInfo;
	}

	public String getTagType() {
		return tagType;
	}

	public void setTagType(String tagType) {
		this.tagType = tagType;
	}

	public String getAuthServer() {
		return authServer;
	}

	public void setAuthServer(String authServer) {
		this.authServer = authServer;
	}
}
