/*
 * Runs a full-screen, portrait-only flashlight with two light sources: the camera LED in torch
 * mode and a white screen at full brightness. onCreate dims the window and wires both buttons. It
 * then opens the default camera; if that camera supports torch mode, it attaches a hidden preview
 * texture and lights the LED at once, otherwise it disables the LED button and toasts the flash
 * modes of every camera. The LED toggles share the camera, its cached Parameters and a one-permit
 * semaphore, while the screen toggles touch only the layout and window brightness. Pausing or
 * stopping releases the camera and finishes the activity.
 */
package com.ap.pacorporation.Simflashlight;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;

public class MainActivity extends Activity {

	
	
	Camera cam;
	Parameters param;
	ImageButton ledButton, screenButton;
	RelativeLayout relLayout;
	/**
	 * One fair permit lets only one LED switch at a time change parameters and restart the preview
	 * on the shared camera.
	 */
	private final Semaphore available = new Semaphore(1, true);	
	/**
	 * Set only after a mode change has gone through; each button's click handler reads its flag to
	 * choose the opposite action.
	 */
	boolean ledIsOn = false;
	boolean screenIsOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Screen dimmed when activity launches
		  	WindowManager.LayoutParams lp = getWindow().getAttributes();
	        // 0.01 is near the bottom of the 0 to 1 window brightness range, the same dim state
	        // that turnScreenOff restores.
	        lp.screenBrightness = 0.01f;
	        getWindow().setAttributes(lp);
	        // requestWindowFeature has to run before setContentView, which follows below.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);                                 
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	        
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//Main UI view:
		setContentView(R.layout.activity_main);
		
		
		try{
			relLayout = findViewById(R.id.relLayout);
			
			ledButton = findViewById(R.id.imageButton1);
			ledButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						// Disabling the button while the switch runs blocks a second tap; the
						// button is re-enabled only when the toggle returns without throwing.
						v.setEnabled(false);
						if(ledIsOn){
							turnLedOff();
						}
						else{
							turnLedOn();
						}
						v.setEnabled(true);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
					
			
						
			screenButton = findViewById(R.id.imageButton2);
			screenButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					
					if(screenIsOn){
						turnScreenOff();
					}
					else{
						turnScreenOn();
					}
					
				}
			});
			
			// Camera.open() with no argument opens the first back-facing camera, or returns null
			// when there is none; hasFlash treats null as having no flash.
			cam = Camera.open();
			if(hasFlash(cam)){
				param = cam.getParameters();
						
				try {
					// The detached SurfaceTexture gives the preview a target without drawing
					// anything, so the toggles can call startPreview.
					cam.setPreviewTexture(new SurfaceTexture(0));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// param was read just above, so turnLedOn finds it set; the LED is lit on launch.
				turnLedOn();
			}
			else{
				Toast.makeText(getApplicationContext(),
						"ERROR: Your device does not support the LED flash. " +
						"Please notify the developer.",
						Toast.LENGTH_LONG).show();
				

				ledButton = findViewById(R.id.imageButton1);
				ledButton.setBackgroundColor(Color.BLACK);
				ledButton.setEnabled(false);
				
				StringBuilder s = new StringBuilder();
				
				// The default camera is released first, since each camera is opened again in the
				// loop below.
				if(cam!=null){
					cam.release();
				}
				s.append("ERROR: Your devices is not supported. \n" +
						"Please take a screenshot of the following information and email it to the developer " +
						"so that this app can be updated to work on your device. " +
						"Email: developer@mail.example" + "\n");
			    // Adds one block per camera; for example, two cameras, the first listing off and
			    // torch, give "Camera 0:", "Mode 0: off", "Mode 1: torch", then "Camera 1:" with
			    // its modes or the not-supported line.
			    int i = Camera.getNumberOfCameras();
			    for(int j = 0; j < i;j++){
			    	cam = Camera.open(j);
			    	s.append("\nCamera "+ j + ": \n");
			    	List<String> list = cam.getParameters().getSupportedFlashModes();
			    	if(list!=null){
			        for(int k = 0; k < list.size(); k++){							        	
			        	s.append("Mode " + k + ": " + list.get(k) + "\n");
			      	}
			    	}
			    	else{
			    		s.append("Flash not supported on this camera." + "\n");
			    	}
			    	cam.release();
			    }
			    Toast.makeText(getApplicationContext(), s.toString(), Toast.LENGTH_LONG).show();

			}
		}
		catch(Exception e){
			// Any exception in the setup above lands here, including Camera.open failing while
			// another app holds the camera.
			Toast.makeText(getApplicationContext(),
					"ERROR: The camera could not be opened. " +
					"Please close any other app that uses it.",
					Toast.LENGTH_LONG).show();
			ledButton.setEnabled(false);
		}		
	}
	
	/**
	 * Returns true only when torch appears among the supported flash modes. A null camera, a null
	 * current flash mode, a null or empty list, or a list holding only off all return false before
	 * the scan; ["off", "auto"] passes that guard but still returns false.
	 */
	public boolean hasFlash(Camera c){
		if(c==null){			
			return false;
		}
		else{
			Parameters p = c.getParameters();
			if(p.getFlashMode() == null){				
				return false;
			}
			
			List<String> supportedFlashModes = p.getSupportedFlashModes();
			
			if(supportedFlashModes == null ||supportedFlashModes.isEmpty() ||
					(supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))){				
				return false;
			}
			
			for(int i=0; i<supportedFlashModes.size(); i++){
				if(supportedFlashModes.get(i).equals(Camera.Parameters.FLASH_MODE_TORCH)){				
					return true;
				}
			}			
			return false;
		}
	}

	
	public synchronized void turnLedOn() throws Exception{
		available.acquire();
		try{
			// param is the object cached in onCreate, so setParameters applies this mode together
			// with the other settings read then.
			param.setFlashMode(Parameters.FLASH_MODE_TORCH);
			cam.stopPreview();
			// The flash mode is applied while the preview is stopped, then the preview restarts
			// after 100 ms. ledIsOn and the icon change only once that has worked; a failure is
			// printed and the permit is still released.
			cam.setParameters(param);	
			Thread.sleep(100);
			cam.startPreview();
			ledButton.setImageResource(R.drawable.flashlight_on);
			ledIsOn = true;
		}		
		catch(Exception e){
		e.printStackTrace();}
		available.release();
	}
	
	
	
	/**
	 * Follows the same steps as turnLedOn but sets the off mode and the off icon.
	 */
	public synchronized void turnLedOff()throws Exception{ 	
		available.acquire();
			try{
				param.setFlashMode(Parameters.FLASH_MODE_OFF);	
				cam.stopPreview();
				cam.setParameters(param);		
				Thread.sleep(100);
				cam.startPreview();
				ledButton.setImageResource(R.drawable.flashlight_off);
				ledIsOn = false;
			}			
			catch(Exception e){
			e.printStackTrace();}
		
		available.release();
	}


	
	
	/**
	 * Raises only this window's brightness to the maximum of 1.0 and paints the layout white.
	 */
	public void turnScreenOn(){
		screenIsOn = true;		
		relLayout.setBackgroundColor(Color.WHITE);		
	  	WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.screenBrightness = 1.0f;
	    getWindow().setAttributes(lp);		
		screenButton.setImageResource(R.drawable.screen_on);
	}
	
	/**
	 * Restores the black background and the 0.01 brightness set at launch.
	 */
	public void turnScreenOff(){
		screenIsOn = false;
		relLayout.setBackgroundColor(Color.BLACK);		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 0.01f;
        getWindow().setAttributes(lp);
		screenButton.setImageResource(R.drawable.screen_off);
	}
	
	
	@Override
	protected void onStop(){
		// onPause runs this same release first and sets cam to null, so the calls here then throw
		// and the empty catch absorbs that.
		try{
			ledButton.setEnabled(false);
			cam.stopPreview();
			cam.setPreviewCallback(null);
			cam.release();			
			cam = null;
		}
		catch(Exception ex){

		}
		// Finishing means the next launch goes through onCreate again and reopens the camera.
		finish();
		super.onStop();	
	}		

	
   @Override
   protected void onPause() {
	   try{
		   ledButton.setEnabled(false);
		   cam.stopPreview();
		   cam.setPreviewCallback(null);
		   cam.release();
		   cam = null;
   	}
   	catch(Exception ex){

   	}
	   finish();
      super.onPause();
   }


	 @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	    }
	 
	 
}
