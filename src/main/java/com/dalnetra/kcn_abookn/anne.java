/*
 * Shows a screen with two buttons: one closes the activity, the other opens the system settings
 * page for this app. onCreate binds both from the anne layout and attaches their listeners. The
 * remaining lifecycle methods only call the superclass.
 */
package com.dalnetra.kcn_abookn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

public class anne extends Activity {
	Button backbutton;
	Button homebutton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.anne);
		  
		backbutton = (Button)findViewById(R.id.backbutton);
		homebutton = (Button)findViewById(R.id.homebutton);
		
	    // The button named homebutton only finishes this activity, returning to the screen beneath
	    // it.
	    homebutton.setOnClickListener(new Button.OnClickListener(){
	    	
	    	  @Override
	          public void onClick(View v) {
				  finish();

	          }
	      });
	    
	    backbutton.setOnClickListener(new Button.OnClickListener(){

	    	// Looks up this app's own package; if that lookup fails, packageInfo stays null and
	    	// the click does nothing.
	    	public void onClick(View v) {

        		PackageInfo packageInfo= null;
        		try{
					packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);

        		}catch (PackageManager.NameNotFoundException e){

        		}
        		if(packageInfo != null){

        		                    String packageName = packageInfo.packageName;

        		                    try{
    		                        //Open the specific App Info page:
    		                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    		                        intent.setData(Uri.parse("package:" + packageName));
    		                        // If no activity handles the app details action,
    		                        // ActivityNotFoundException sends the user to the general
    		                        // applications list instead.
    		                        startActivity(intent);

        		                } catch ( ActivityNotFoundException e ) {
    		                        //Open the generic Apps page:
    		                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
    		                        startActivity(intent);

        		                }
        		            }
        		        }

		});


	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	public void finish() {
		
		super.finish();
		
	}
	@Override
	public void onResume() {

		super.onResume();
	}
	
}
