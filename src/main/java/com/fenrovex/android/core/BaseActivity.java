/*
 * Base for the app's screens. onCreate runs a fixed sequence of overridable hooks, inflates the
 * layout from layoutId and wires an optional settings button. dropToNextController starts other
 * screens by class name with a right-to-left slide. The version check goes from checkAuthority
 * through checkNet to checkVersion, which shows a progress dialog and queries the server on a
 * background thread through getVersionInfo. The outcome is posted as a message code to handler,
 * which closes the dialog on the UI thread and picks a follow-up, while server version details
 * land in Global's static fields.
 */
package com.fenrovex.android.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.fenrovex.android.R;
import com.fenrovex.android.constants.COMMConstants;
import com.fenrovex.android.utils.ApplicationEx;
import com.fenrovex.android.utils.DataSyncUtil;
import com.fenrovex.android.utils.PhoneInfoUtil;
import com.fenrovex.android.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BaseActivity extends Activity {
	/**
	 * Layout resource inflated by onCreateContent; a subclass must set it before onCreate reaches
	 * that step, for example in onBeforeCreate.
	 */
	int layoutId=0;
	protected Button settingBtn;
	UpdateManager mUpdateManager;
	/**
	 * Progress dialog of the current version check; handler dismisses it and sets it back to null
	 * once a result arrives.
	 */
	private  BaseProgressDialog pd ;
	List<BasicNameValuePair> nameValuePairChallenge;
	
	/**
	 * Set while a version query thread runs, so a repeated checkVersion call starts no second
	 * query; it is volatile so the reset made on the worker thread is seen on the UI thread.
	 */
	private volatile boolean threadIsRunning;
	
	public int getLayoutId() {
		return layoutId;
	}
	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs before the framework onCreate, so it is the place to set layoutId or anything else
		// onCreateContent relies on.
		onBeforeCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		ApplicationEx.getInstance().addActivity(this); // 添加Activity
		// Content is set after the activity is registered and before onAfterCreate, so that hook
		// can already find views.
		onCreateContent(savedInstanceState);
		onAfterCreate(savedInstanceState);

		// Looked up only after the content exists; a layout without a settingBtn view leaves it
		// null and gets no listener.
		this.settingBtn = (Button) this.findViewById(R.id.settingBtn);
		if (this.settingBtn != null) {
			this.settingBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity.this.dropToNextController(COMMConstants.TARGETACTIVITY_URL_SETTING);
					
				}
				
			});
		}
	}
	protected void onBeforeCreate(Bundle savedInstanceState) {

	}
	protected void onAfterCreate(Bundle savedInstanceState) {

	}
	protected void findViews(){
		
	}
	protected void setListeners(){
		
	}
	protected void onCreateContent(Bundle savedInstanceState)
	{
		this.setContentView(this.getLayoutId());

	}
	
	
	/**
	 * method：功能描述：页面跳转并传递参数（页面切换方式参照手机平台常规方式，即下级页面从右侧进入，上级页面返回从左侧进入）
	 * 
	 * @param targetActivity
	 *            ：目标类的URL 如targetActivity.getClass().getName()
	 * @param paramKey
	 *            : 传递参数的key
	 * @param paramValue
	 *            : 传递参数的value
	 * 
	 */

	public void dropToNextController(String targetActivity, String paramKey,
			BaseDto paramValue) {
		// Delegates with history kept, so the current screen stays on the back stack.
		dropToNextController(targetActivity, paramKey, paramValue,true);
	}

	/**
	 * method：功能描述：页面跳转并传递参数（页面切换方式参照手机平台常规方式，即下级页面从右侧进入，上级页面返回从左侧进入）
	 * 
	 * @param targetActivity
	 *            ：目标类的URL 如targetActivity.getClass().getName()
	 * @param paramKey
	 *            : 传递参数的key
	 * @param paramValue
	 *            : 传递参数的value
	 * @param historyEnable
	 *            : false时跳转后关闭当前页面
	 * 
	 */
	public void dropToNextController(String targetActivity, String paramKey,
			BaseDto paramValue, boolean historyEnable) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The DTO travels as a Serializable extra under paramKey, so the target reads it back with
		// the same key.
		bundle.putSerializable(paramKey, paramValue);
		BaseActivity command = null;
		intent.putExtras(bundle);
		try {
			// The target is resolved by its fully qualified name and instantiated only to get its
			// class, so it must be a BaseActivity subclass with a public no-argument constructor.
			Class targetClass = Class.forName(targetActivity);
			command = (BaseActivity) targetClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.setClass(this, command.getClass());
		startActivity(intent);
		// 切换效果
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		// With historyEnable false the current screen finishes after starting the next one, going
		// through the overridden finish.
		if (!historyEnable) {
			BaseActivity.this.finish();

		}

	}

	/**
	 * method：跳转到下个页面
	 * 
	 * @param targetActivity
	 * @param historyEnable
	 *            : false时跳转后关闭当前页面
	 */
	public void dropToNextController(String targetActivity,boolean historyEnable) {
		// 创建Intent对象
		Intent intent = new Intent();
		BaseActivity command = null;
		// Resolves the target the same way as the overload with a parameter, but starts it with no
		// extras.
		try {
			Class targetClass = Class.forName(targetActivity);
			command = (BaseActivity) targetClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.setClass(this, command.getClass());
		startActivity(intent);

		// 切换效果
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		if (!historyEnable) {
			// 关闭当前页面
			BaseActivity.this.finish();

		}
	}
	/**
	 * method：功能描述：页面跳转
	 * 
	 * @param targetActivity
	 *            ：目标类的URL 如targetActivity.getClass().getName()
	 * 
	 */
	public void dropToNextController(String targetActivity) {
		// Keeps the current screen open beneath the new one.
		dropToNextController(targetActivity, true);
	}

	/**
	 * Shows a message with a single confirm button whose listener is empty, so the button only
	 * closes the dialog; cancelable decides whether the back key can also dismiss it.
	 */
	public void confirmDialog(String msgContent,String msgTitle,boolean cancelable){
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		
		build.setMessage(msgContent);
		build.setCancelable(cancelable);
		build.setTitle(msgTitle);
		build.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		AlertDialog alert = build.create(); // 创建对话框
		alert.show();
	}
	
    /**
     * 记录页面访问量
     */
    public void recordPageVisit(final String spageCode){
		// Sends the visit on a new thread so the network call stays off the caller's thread;
		// failures are only printed and nothing is returned to the caller.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// A fresh local list on each call, separate from the field of the same name,
					// so concurrent visits share no parameters.
					List<BasicNameValuePair> nameValuePairChallenge=new ArrayList<BasicNameValuePair>();	
					nameValuePairChallenge.add(new BasicNameValuePair("pageCode",
							spageCode));
					nameValuePairChallenge.add(new BasicNameValuePair("method","pageVisit"));
					DataSyncUtil
							.getWebPageByPost(
									"http://203.0.113.10/ws/visitCountServlet.do",
									nameValuePairChallenge,
									false, 50000);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		thread.start() ;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationEx.getInstance().clearActivity();
	}

	@Override
	public void finish() {
		// Takes this activity out of the application's list before the framework finish, then
		// calls clearActivity as onDestroy also does.
		ApplicationEx.getInstance().remove(this);
		super.finish();
		ApplicationEx.getInstance().clearActivity();
	}
	

    
    /**
     * 检查网络情况
     * @return 网络是否可用
     */
	public boolean checkNet(){
		// Starts as false, so a null result map from PhoneInfoUtil reports no network.
		boolean isNetConnected=false;
		HashMap<String, Object> isNetConnectedMap = new HashMap<String, Object>();
		isNetConnectedMap.put(COMMConstants.PARAM_KEY_NETCONNECT, this
				.getApplicationContext());
	
		PhoneInfoUtil isNetConnectedUtil = new PhoneInfoUtil(
				isNetConnectedMap);
	
		HashMap<String, Object> isNetConnectedResult = isNetConnectedUtil
				.getResultMap();
		
		if(null != isNetConnectedResult) {	
			String checkConnectedResult= (String) isNetConnectedResult.get(COMMConstants.PARAM_KEY_RNETCONNECT);
			
			// Only the NET_NOT_OPEN marker means offline; any other reported value counts as
			// connected.
			if(COMMConstants.NET_NOT_OPEN.equals(checkConnectedResult)) {
				isNetConnected=false;
			}else{
				isNetConnected=true;
			}					
		}	
		return isNetConnected;
	}
	
    /**
     * 网络可用时检查版本更新,否则提示打开网络
     * @param updateType 1:自动检查 2:手动检查
     */
    public void checkAuthority(final int updateType) {
    		
            // Without a network only a toast appears: no dialog, no query and no doPostExecute
            // follow-up.
            if (!checkNet()) {
                    Toast.makeText(this, R.string.NFC_START_NET_OPEN,
                                    Toast.LENGTH_LONG).show();
            } else {
                    checkVersion(updateType);
            }
    }
    /**
     * 显示进度框,在后台线程查询服务器版本,结果交给handler处理
     */
    private void checkVersion(final int updateType) {
            mUpdateManager = new UpdateManager(this);
            
            // An automatic check keeps the dialog modal; only updateType 2 lets the user cancel
            // it, and handler then drops the result.
            boolean cancelable=false;
            // 手动检查时进度框可取消
            if(updateType==2){
            	cancelable=true;
            }
           
      
             // Shown before the running-query guard, so a repeated call replaces pd while the
             // earlier query still completes.
             pd = BaseProgressDialog.show(
            		 this, "",
                     getString(R.string.LOADING),cancelable);
            if (!threadIsRunning) {
            	threadIsRunning = true;
    		new Thread(new Runnable() {		
    			@Override
    			public void run() {
                            // 消息: -1 连接超时, 0 强制更新, 1 更新, 2 后续动作
                            Message msg = new Message();
                            // Defaults to 2, the plain follow-up, for any result or updateType not
                            // matched below.
                            msg.what = 2;
                            int result = getVersionInfo();
                            // For an automatic check (type 1), a failure or no update gives 2, and
                            // a newer version gives 0 if the force flag matches FORCEUPDATE,
                            // otherwise 2. A manual check (type 2) reports a failure as -1 and a
                            // non-forced update as 1, which shows the optional notice dialog.
                            switch (result) {
                            case -1:
                                    if(updateType== 1){
                                    	msg.what = 2;
                                    }else if(updateType== 2){
                                    	msg.what = -1;
                                    }
                                    break;
                            case 0:
                                    msg.what = 2;
                                    break;
                            case 1:
                                    if(updateType== 1){
                                    	// Global.forceUpdate has just been set from the server
                                    	// reply, since result 1 only comes from a fully parsed
                                    	// response.
                                    	if(StringUtil.isEqual(Global.forceUpdate,COMMConstants.FORCEUPDATE)){     
                                    		 msg.what = 0;
                                    	}else{
                                    		msg.what = 2;
                                    	}                          
                                    }else if(updateType== 2){
                                    	if(StringUtil.isEqual(Global.forceUpdate,COMMConstants.FORCEUPDATE)){      
                                    		 msg.what = 0;
                                    	}else{
                                    		msg.what = 1;
                                    	}
                                    }
                                    break;
                            default:
                                    msg.what = 2;
                                    break;
                            }
                             // Sent to handler so the dialog and follow-up run on the UI thread;
                             // the guard flag is cleared only after the message is queued.
                             handler.sendMessage(msg);
                             threadIsRunning = false;
    			}
    		}).start();
            }
    }
    /**
     * 获取程序版本信息
     *
     * @return -1:查询失败 0:无需更新 1:有新版本
     */
    public int getVersionInfo() {
        // Stays -1 on any exception or malformed reply, so those count as a failed query.
        int returnCode = -1;
        try {
                PackageManager pm = super.getApplicationContext()
                                .getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(getApplicationContext()
                                .getPackageName(), 0);

                List<BasicNameValuePair> nameValueProduct = new ArrayList<BasicNameValuePair>();

                // The installed versionCode is the only parameter sent.
                nameValueProduct.add(new BasicNameValuePair("versionCode",
                                StringUtil.parseInt(packageInfo.versionCode)));
                String versionInfo = DataSyncUtil
                                .getWebPageByPost(
                                                "http://203.0.113.10/ws/searchVersion.do",
                                                nameValueProduct, true, 5000);
                // A literal -1 reply is treated as a timeout or server failure.
                if (StringUtil.isEqual("-1", versionInfo)) {
                        // 链接超时或者服务器故障返回-1
                        returnCode = -1;
                } else if (StringUtil.isEqual("0", versionInfo)) {
                        // Already current: the server code is set to the installed one, and the
                        // other Global fields keep their previous values.
                        Global.serverVersionCode = packageInfo.versionCode;
                        // 表示当前已是最新版本
                        returnCode = 0;
                } else {

                        // A full reply has nine or more semicolon-separated fields, with SUCCESS
                        // first and END at index 8; fields 1 to 7 are the version code, name, two
                        // download locations, file name, size and force flag.
                        String[] result = versionInfo.split(";");

                        if (result.length >= 9) {
                                // A reply that fails these checks leaves returnCode at -1, and a
                                // non-numeric version field throws into the catch with the same
                                // result.
                                if (result[0].equals("SUCCESS")
                                                && result[8].equals("END")) {
                                        // 查询正常，保存服务器版本信息
                                        Global.serverVersionCode = Integer
                                                        .parseInt(result[1]);
                                        Global.serverVersionName = result[2];
                                        Global.downloadDir1 = result[3];
                                        Global.downloadDir2 = result[4];
                                        Global.fileName = result[5];
                                        Global.fileSize = result[6];
                                        Global.forceUpdate = result[7];

                                        // Only a strictly higher server code means an update: a
                                        // server code of 5 against an installed 3 returns 1, and
                                        // equal codes return 0.
                                        if (Global.serverVersionCode > packageInfo.versionCode) {
                                                returnCode = 1;
                                        } else {
                                                returnCode = 0;
                                        }
                                }
                        }

                }
        } catch (Exception e) {
                e.printStackTrace();
                // 出现异常，返回-1
        }
        return returnCode;
}
    
    
    protected void doExecute() {

    };

    /**
     * 初始化完成后续后续动作
     */
            protected void doPostExecute() {
                    
           
    };
    
 
    /**
     * Created along with the activity on the UI thread, so handleMessage runs there and may show
     * dialogs and toasts.
     */
    private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
            	super.handleMessage(msg);
        		// With no dialog pending the message is ignored entirely.
        		if (null != pd) {        			
        			// A dialog that is no longer showing, such as a cancelled manual check, is
        			// only cleared, and the result is dropped with no follow-up.
        			if(!pd.isShowing()){
        				pd.dismiss();
        				pd=null;
        			}else{
        				pd.dismiss();
        				pd=null;

        			// Codes come from checkVersion: 2 continues with doPostExecute, 1 offers the
        			// update, 0 forces it and -1 reports a server timeout; any other code also
        			// continues.
        			switch (msg.what) {
        			case 2:	
        				doPostExecute();
        				break;
        			case 1:
        				mUpdateManager.showNoticeDialog();
        				break;               				
        			case 0:	
        				mUpdateManager.showforceNoticeDialog();
        				break;         				
        			case -1:
        				// 服务器连接超时
        				Toast.makeText(BaseActivity.this, R.string.SERVER_CONNECT_TIMEOUT,
        						Toast.LENGTH_LONG).show();
        				break;  				
        			default:
        				doPostExecute();
        				break;
        			}
        		}
        	}
        }
    };
    public Button getSettingBtn() {
    	return settingBtn;
    }
    public void setSettingBtn(Button settingBtn) {
    	this.settingBtn = settingBtn;
    }
    @Override 
    public void onBackPressed() {
    	super.onBackPressed();
    	// Reverses the forward transition, so the previous screen slides back in from the left.
    	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
    
}
