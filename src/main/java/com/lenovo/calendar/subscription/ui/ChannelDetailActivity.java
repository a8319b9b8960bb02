/*
 * Shows one channel's detail screen and lets the user subscribe or unsubscribe. onCreate reads the
 * channel's data from the launching intent and picks a content fragment. A click flips the
 * subscribed flag and button label at once, shows a progress dialog and runs the update on a
 * worker thread. The worker reports back through the handler, which broadcasts the channel change,
 * waits one second, then either confirms with a broadcast and toast or reverts the flag and label.
 * The subscribed flag and subscriber count are shared between the main thread and that worker.
 */
package com.lenovo.calendar.subscription.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.Analytics;
import com.lenovo.calendar.subscription.util.SubscribeImageDisplay;
import com.lenovo.calendar.subscription.util.SubscribePrefs;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.NetworkChecker;
import com.umeng.analytics.MobclickAgent;

public class ChannelDetailActivity extends AppCompatActivity {

    private String title;
    private boolean subscribed;
    /**
     * Base for the next count sent. The worker replaces it only when the update succeeds, so a
     * failed attempt leaves it unchanged.
     */
    private long subscribedNumber;
    private Button subscribeButton;
    private LinearLayout subscribeButtonContainer;
    private Bundle extras;
    private long cid;
    private ProgressDialog progressDialog;
    private int subscribedTemplate;
    private String topImgUrl;
    private boolean pendingRequest = false;
    private IntentFilter intentFilter;
    
    /**
     * Message codes: 2 reports no network, 5 opens the progress dialog, 4 follows the worker's
     * update and 6 finishes it. A click queues code 5 before starting the worker, so the dialog
     * exists by the time code 6 dismisses it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case 2:
                    Toast.makeText(ChannelDetailActivity.this, R.string.network_check_tips, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                	progressDialog = new ProgressDialog(ChannelDetailActivity.this);
                    progressDialog.setMessage(getResources().getString(R.string.processing_dialog_txt));
                    progressDialog.show();
                	break;
                case 4:
                	sendChannelChangedBroadcast();
                	Message mm = new Message();
                	mm.what = 6;
                	mm.setData(msg.getData());
                	// The result bundle is copied onto code 6, which is held back one second after
                	// the change broadcast.
                	sendMessageDelayed(mm, 1000);
                	break;
                case 6:
                	boolean processResult = msg.getData().getBoolean("result", false);
                	if (processResult) {
	                 	Intent mIntent = new Intent("com.lenovo_calendar.subscribe_channesl_priority_changed_action");
	                	mIntent.putExtra("subscribe_status", subscribed);
						mIntent.setPackage("com.lenovo.calendar");
						sendBroadcast(mIntent);
	                 	if (subscribed) {
	                 		Toast.makeText(ChannelDetailActivity.this,  
	                             R.string.subscribe_success, Toast.LENGTH_SHORT).show();
	                 	} else {
	                 		Toast.makeText(ChannelDetailActivity.this,  
	                 			R.string.subscribe_cancel_channel, Toast.LENGTH_SHORT).show();
	                 	}
	                 	
                	} else {
                		// The click already flipped the flag and label before the update ran, so a
                		// failed update flips them back to match the stored state.
                		subscribed = !subscribed;
                		if (subscribed) 
                    		subscribeButton.setText(R.string.unsubscribe_button_txt);
                    	else
                    		subscribeButton.setText(R.string.subscribe_button_txt);
                		Toast.makeText(ChannelDetailActivity.this,
                        		R.string.post_failed, Toast.LENGTH_SHORT).show();
                	}
                	// If the dialog's window is no longer attached, dismiss throws
                	// IllegalArgumentException; that case is only logged.
                	try {
                		progressDialog.dismiss();
                    } catch(IllegalArgumentException e) {
                    	Logger.debug("ChannelDetailActivity", "IllegalArgumentException during ChannelDetailActivity call pd.dismiss()");
                    }	
                	break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
    	DialogHelper.applyWindowStyle(this);
        super.onCreate(icicle);
        extras = getIntent().getExtras();
        title = extras.getString("title");        
        subscribed = extras.getBoolean("is_subscribed", false);
        // Missing extras default to not subscribed and a count of 0.
        subscribedNumber = extras.getLong("subscribed_number", 0);
        topImgUrl = extras.getString("topimg");
        cid = extras.getLong("cid");
        subscribedTemplate = extras.getInt("subscribed_template");
        setContentView(R.layout.channel_detail_activity);
        subscribeButton  = (Button) findViewById(R.id.subscribe_button);
        subscribeButtonContainer = (LinearLayout) findViewById(R.id.subscribe_button_container);
        if (subscribed)
        	subscribeButton.setText(R.string.unsubscribe_button_txt);
        else
        	subscribeButton.setText(R.string.subscribe_button_txt);
        subscribeButton.setOnClickListener(clickListener);
        SubscribeImageDisplay.initScreenMetrics(this, getWindowManager());
        showContentFragment();
    }
    
	/**
	 * Template channels get TemplateChannelFragment and lose the subscribe button container; other
	 * channels get ChannelDetailFragment. Either fragment receives the whole intent extras bundle
	 * as its arguments.
	 */
	private void showContentFragment() {
		Fragment frag;
		if (SubscriptionUtils.isTemplateChannel(subscribedTemplate)) {
			frag = new TemplateChannelFragment();
			frag.setArguments(extras);
			if (subscribeButtonContainer != null)
				subscribeButtonContainer.setVisibility(View.GONE);
		} else {
			frag = new ChannelDetailFragment();
			frag.setArguments(extras);
		}
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.main_frame, frag);
        // commitAllowingStateLoss lets the swap go through even if the activity state was already
        // saved.
        ft.commitAllowingStateLoss();
	}
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
    	@Override
	    public void onClick (View arg0) {
    		// Without a network nothing is flipped; only the code 2 toast is shown.
    		if(NetworkChecker.isNetworkAvailable(ChannelDetailActivity.this)) {
				subscribed = !subscribed;
		    	if (subscribed) 
		    		subscribeButton.setText(R.string.unsubscribe_button_txt);
		    	else
		    		subscribeButton.setText(R.string.subscribe_button_txt);
	    		Message msg = new Message();
		        msg.what = 5;
		        handler.sendMessage(msg);
                
		        // The update runs off the main thread. The count sent is the current value plus or
		        // minus one: with 10 stored, subscribing sends 11 and unsubscribing sends 9.
		        new Thread() {
		        	public void run() {
		        		long newCount;
		        		if (subscribed)
		        			newCount = subscribedNumber + 1;
		        		else
		        			newCount = subscribedNumber - 1;
		        		// Runs on the worker thread and reads the subscribed value the click set
		        		// just before.
		        		boolean result = SubscribePrefs.updateSubscription(ChannelDetailActivity.this, cid, subscribed, newCount, subscribedTemplate);
		        		if (result)
		        			subscribedNumber = newCount;
		        		Message msg = new Message();
		        		msg.what = 4;
		        		Bundle bundle = new Bundle();
		        		bundle.putBoolean("result", result);
		        		msg.setData(bundle);
		        		handler.sendMessage(msg);
		        	}
		        }.start();
	    	} else {
    			handler.sendEmptyMessage(2);
	    	}
	    }
	};

	/**
	 * Tells other components in this package that channel cid changed; code 4 sends it before the
	 * delayed confirmation.
	 */
	protected void sendChannelChangedBroadcast() {
		Intent intent = new Intent("com.lenovo_calendar.subscribe_channesl_changed_action"); 
									
		intent.putExtra("cid", cid);
		intent.setPackage("com.lenovo.calendar");
		sendBroadcast(intent);
		
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        // The action bar's home button acts as back.
        if (itemId == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        intentFilter = new IntentFilter("com.lenovo_calendar.subscribe_picasso_toppart_action");
    }

    @Override
    public void onPause() {
    	// The dialog is created only by code 5, so it may still be null here.
    	if (progressDialog != null) {
            progressDialog.dismiss();
        }
    	MobclickAgent.onPause(this);
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps a delayed code 6 from touching views after the activity
        // is gone.
        if (handler != null) {
        	handler.removeCallbacksAndMessages(null);
        }
    }
}
