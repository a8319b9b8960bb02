/*
 * Connects a subscription switch for one channel to the stored subscription state. When the switch
 * flips and the network is up, a message opens a progress dialog, a worker thread writes the new
 * state and posts the outcome, and the nested handler broadcasts the change, then shows a result
 * toast and closes the dialog a second later. When offline, the switch is put back and only a
 * toast is shown. The dialog field is written by one handler message and read by a later one, and
 * the context is held weakly so a closed screen is not kept in memory.
 */
package com.lenovo.calendar.subscription.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.calendar.R;
import com.lenovo.calendar.subscription.util.SubscribePrefs;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.NetworkChecker;

import java.lang.ref.WeakReference;

public class ChannelCheckedListener implements CompoundButton.OnCheckedChangeListener {
    long cid;
    long subscribedCount;
    int position = -1;
    int mode;
    Context context;
    /**
     * Per-listener monitor; it covers only posting the dialog message and starting the worker, not
     * the update itself, which runs after the lock is released.
     */
    Object lock = new Object();
    /**
     * Owns every UI step of a toggle: message 3 opens the dialog, 1 broadcasts, 4 reports and
     * dismisses, 2 reports no network.
     */
    private ChannelMessageHandler handler;

    public ChannelCheckedListener(Context context, long cid, long subscribedNumber, int position, int mode) {
        this.context = context;
        this.cid = cid;
        this.subscribedCount = subscribedNumber;
        this.position = position;
        this.mode = mode;
        // A Handler made with no Looper argument binds to the constructing thread, so the listener
        // must be built on the UI thread for the worker's messages to land there.
        handler = new ChannelMessageHandler(context, this.cid);
    }

    /**
     * Static so the handler can call it without a listener instance; the explicit package limits
     * delivery to that app, and nothing is sent once the context has been collected.
     */
    protected static void sendChangedBroadcast(long cid, WeakReference<Context> contextRef) {
        Intent intent = new Intent("com.lenovo_calendar.subscribe_channesl_changed_action");
        intent.putExtra("cid", cid);
        intent.setPackage("com.lenovo.calendar");
        Context contextTmp = contextRef.get();
        if (contextTmp != null) {
            contextTmp.sendBroadcast(intent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        Logger.debug("mCid: " + cid + "  current status: " + isChecked);
        final boolean currentState = isChecked;
        // The network check runs before anything else, so an offline toggle never reaches the
        // store or opens a dialog.
        if (NetworkChecker.isNetworkAvailable(context)) {
            synchronized (lock) {
                Message msg = new Message();
                msg.what = 3;
                // Posted before the worker starts; both messages go through the same handler
                // queue, so the dialog exists before message 4 tries to dismiss it.
                handler.sendMessage(msg);
                new Thread() {
                    @Override
                    public void run() {
                        // The count is the constructor value plus or minus one: 10 is sent as 11
                        // on subscribe and 9 on cancel. Once the store changes, the list binds a
                        // new listener with the stored count.
                        boolean result = SubscribePrefs.updateChannelSubscription(context, cid, currentState,
                                currentState ? subscribedCount + 1 : subscribedCount - 1, mode);
                        Logger.debug("ChannelCheckedListener onCheckedChanged result: " + result);
                        // The worker's message carries the requested state and the store result,
                        // which case 4 reads back after the delay.
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("state", currentState);
                        bundle.putBoolean("result", result);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        } else {
            // When offline only a toast appears, and the switch returns to its previous state.
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(!isChecked);
            buttonView.setOnCheckedChangeListener(this);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Dispatches on msg.what; codes 1 and 4 run in order for a finished update, 3 comes before
     * them, and 2 stands alone.
     */
    static class ChannelMessageHandler extends Handler {
        private long cid;
        private ProgressDialog progressDialog;
        private WeakReference<Context> contextRef;

        public ChannelMessageHandler(Context context, long cid) {
            contextRef = new WeakReference<Context>(context);
            this.cid = cid;
        }
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The broadcast goes out at once, whether the update succeeded or not.
                    sendChangedBroadcast(cid, contextRef);

                    Message mm = new Message();
                    mm.what = 4;
                    mm.setData(msg.getData());
                    // Forwards the same bundle as message 4 one second later, so the toast and
                    // dismissal follow the broadcast by that delay.
                    sendMessageDelayed(mm, 1000);
                    break;
                case 2:
                    Toast.makeText(contextRef.get(), R.string.network_check_tips, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // If the context has already been collected, no dialog is created and the
                    // field keeps its earlier value.
                    Context contextTmp = contextRef.get();
                    if (contextTmp != null) {
                        progressDialog = new ProgressDialog(contextTmp);
                        progressDialog.setMessage(contextTmp.getResources().getString(R.string.processing_dialog_txt));
                        progressDialog.show();
                    }
                    break;
                case 4:
                    // Both flags default to false, so a bundle without them reports a failure.
                    boolean result = msg.getData().getBoolean("result", false);
                    boolean state = msg.getData().getBoolean("state", false);
                    if (result) {
                        if (state) {
                            Toast.makeText(contextRef.get(), R.string.subscribe_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(contextRef.get(), R.string.subscribe_cancel_channel, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(contextRef.get(), R.string.post_failed, Toast.LENGTH_SHORT).show();
                    }
                    try {
                        Context contextTm = contextRef.get();
                        // isDestroyed exists only from API 17, so older devices check just
                        // isFinishing; the TargetApi annotation covers the newer call.
                        if(DialogHelper.isApi17OrHigher()) {
                        	if (contextTm != null && !((Activity) contextTm).isFinishing() && !((Activity) contextTm).isDestroyed()) {
                                progressDialog.dismiss();
                            }
                        } else {
                        	if (contextTm != null && !((Activity) contextTm).isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }
                        
                    } catch (Exception e) {
                        // Any failure while dismissing, such as the context not being an Activity,
                        // is printed here and not rethrown.
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
            }
        }
    }
}
