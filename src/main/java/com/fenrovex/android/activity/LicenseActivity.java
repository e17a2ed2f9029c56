/*
 * Gates first use behind a license screen. A stored "license" preference of "1" forwards straight
 * to MainActivity; any other value shows the raw license text with the OK button unclickable until
 * the checkbox is ticked. Accepting stores "1" and moves on; cancelling exits through
 * ApplicationEx. Back needs two presses within two seconds to exit, and a Timer task clears the
 * first press.
 */
package com.fenrovex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovex.android.R;
import com.fenrovex.android.core.BackableActivity;
import com.fenrovex.android.utils.ApplicationEx;
import com.fenrovex.android.utils.PreferencesUtils;
import com.fenrovex.android.utils.StringUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class LicenseActivity extends BackableActivity {
    private CheckBox chkOk;
    private TextView txtLicense;
    private Button btnOk;

	private boolean hasTask = false;
	/**
	 * True during the two seconds after a first back press; a second press in that window exits.
	 */
	private  boolean isExit = false;
	/**
	 * One timer per activity, cancelled in onDestroy so its thread ends with the screen.
	 */
	Timer tExit = new Timer();
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setLayoutId(R.layout.license);
        super.onCreate(savedInstanceState);       

        findViews();
        
        // Defaults to "0" when nothing is stored, so the first launch always shows the license.
        String license = PreferencesUtils.getString(getApplicationContext(), "license", "0");
        
        if (StringUtil.isEqual("1", license)){
        	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        	startActivity(intent);
        	// Finishing here keeps back from MainActivity from returning to this screen.
        	finish();
        } 
        else
        {
		    txtLicense.setText(ReadTxtFile(R.raw.license));
		    
		    // Clickability and text colour are switched together, since the colour alone shows the
		    // user the state.
		    btnOk.setClickable(false);
		    btnOk.setTextColor(getResources().getColor(R.color.button_disable));
			chkOk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    	@Override
		    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    		if (isChecked) {
		    			btnOk.setClickable(true);
		    			btnOk.setTextColor(getResources().getColor(R.color.button_enable));
		    		}
		    		else {
		    			btnOk.setClickable(false);
		    			btnOk.setTextColor(getResources().getColor(R.color.button_disable));
		    		}
		    	}
		    });	
        }
    }
    
    @Override
    protected void findViews() {
    	txtLicense = (TextView)findViewById(R.id.txtLicense);
    	chkOk = (CheckBox)findViewById(R.id.chkOk);
    	btnOk = (Button)findViewById(R.id.btnOk);
    }
    
    /**
     * Public with a View argument, the signature an XML android:onClick handler needs; the same
     * holds for btnCancle.
     */
    public void btnOk(View view){
        // Storing "1" makes onCreate skip the license on every later launch.
        PreferencesUtils.putString(getApplicationContext(), "license", "1");
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    	startActivity(intent);
    	finish();
    }
    
    public void btnCancle(View view){
    	ApplicationEx.getInstance().exit();    	
    }
    @Override
    public void onResume(){
    	super.onResume();
    	// Resetting on resume keeps a back press from before a pause from counting toward exit.
    	isExit = false;
    	hasTask = false;
    }
    
    @Override  
    public void onBackPressed() {  
 	    if(!isExit) {  
 	        isExit = true;  
	        Toast.makeText(this, R.string.exit_txt, Toast.LENGTH_LONG).show();  
	        if(!hasTask) {  
	            // The task runs on the timer's thread after 2000 ms. A press at 0 s shows the
	            // toast, a press at 1.5 s exits, and a press at 2.5 s only shows the toast again.
	            tExit.schedule(new TimerTask() {  
		            @Override  
		            public void run() {  
		                isExit = false;
		                hasTask = false;  
		            }  
	            }, 2000);  
	        }  
 	    } 
 	    else {  		
 	    	ApplicationEx.getInstance().exit();
 	    }  
    }  
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	tExit.cancel();
    }

    /**
     * Reads a raw resource line by line and appends "\n" after each line, including the last. On
     * an IO error it logs and returns whatever was read so far, or "" if nothing was read.
     */
    private String ReadTxtFile(int resId) {
        StringBuffer sb = new StringBuffer();
        String line = null;
        try {  
            InputStream in = this.getResources().openRawResource(resId);
            if (in != null) {
                //按行读取
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
                while ((line = bufReader.readLine()) != null)
                    sb.append(line + "\n");
                in.close();
            }
        } catch (FileNotFoundException e) {
            Log.d("TestFile", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("TestFile", e.getMessage());
        }  
        return sb.toString();
    }
}
