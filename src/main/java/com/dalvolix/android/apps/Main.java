package com.dalvolix.android.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

/**
 * Splash screen that checks for a Bluetooth adapter and then hands over to ConnView, either
 * directly or after asking the user to enable Bluetooth.
 */
public class Main extends Activity {
    private final String tag = getClass().getSimpleName();	//tag for debug
	private ImageView logoView;
	private Handler handler;

	
	/**
	 * The Handler binds to the thread that constructs the activity, so delayed tasks run on the UI
	 * thread.
	 */
	public Main() {
		handler = new Handler();
	}
	
	/**
	 * This methode sets up the startup timer for the Bluetooth checker.
	 * After 2 seconds this process is started in the {@link StartupCheckTask} class. 
	 */
	protected void scheduleBluetoothCheck() {
		// StartupCheckTask relies on an adapter being present, so this is only scheduled after
		// onCreate found one.
		handler.postDelayed(new StartupCheckTask(this), 2000);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
	    super.onActivityResult(requestCode, resultCode, data);
	
	    switch (requestCode) 
        {
		    // Request code 0 is the one StartupCheckTask passes with the enable request.
		    case 0:
		    {
		        switch(resultCode)
			    {
			        case RESULT_OK:
					{
			        	Intent intentOpenConnView = new Intent(this, ConnView.class);
			    		startActivity(intentOpenConnView);
					} break;
					
					case RESULT_CANCELED:
					break;
			    }

		        // The splash screen closes whether or not the user enabled Bluetooth.
		        finish();
	        } break;
		    
	    }
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) 
    {
		Log.i(tag, "++++ onCreate ++++");
    	
    	super.onCreate(savedInstanceState); 	        
        setContentView(R.layout.main);
        
        logoView = findViewById(R.id.LogoView);
        logoView.setImageResource(R.drawable.logo);
                
        // test Bluetooth support.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth hardware, so the only way
        // forward is to exit.
        if (bluetoothAdapter == null) 
        {
        	//alert message box
            AlertDialog ad = new AlertDialog.Builder( this ).create();  
            ad.setTitle("Warning");
            ad.setMessage("Bluetooth is not available.");
            ad.setButton("Exit", new ExitClickListener(this) );
            ad.show();
            
        } 
        else
        {
        	scheduleBluetoothCheck();
        }
        
    }
	
    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
	protected void onDestroy()
	{
		// A splash left by Back or a rotation drops its pending check; a new one schedules its own.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		Log.i(tag, "++++ onDestroy ++++");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		Log.i(tag, "++++ onPause ++++");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.i(tag, "++++ onResume ++++");
	}
}
