package com.talmelio.android.arcade.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.R;

/** ImageView representing connection status. Visible only when Arcade is not connected to a network. */
public class ConnectionStatusView extends ImageView {

    /** True if an active network connection is present. */
    boolean connected;

    /** Listens for connection status changes. */
    private ConnectionListener connectionListener;

    /** Creates a ConnectionStatusView object.
     *
     * @param context Activity creating this view.
     */
    public ConnectionStatusView(Context context) {
        super(context);
        initView();
    }

    /** Creates a ConnectionStatusView object from an XML definition.
     *
     * @param context Activity creating this view.
     * @param attributeSet XML attributes that defines this view.
     */
    public ConnectionStatusView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    /** Creates a ConnectionStatusView object from an XML definition.
     *
     * @param context Activity creating this view.
     * @param attributeSet XML attributes that defines this view.
     * @param defaultStyle XML attributes specific to a style of ImageView.
     */
    public ConnectionStatusView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        initView();
    }
    
    /** Sets the connection status.
     * 
     * @param connectionStatus True if there is an active internet connection.
     */
    public void setConnectionStatus(boolean connectionStatus) {
        connected = connectionStatus;
        updateVisibility();
    }
    
    /** Sets the listener to notify on connection status changed. */
    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    /** Default initialization method, called by any constructor. */
    private void initView() {
        // The image never changes; connection state is shown only by whether this view is visible.
        setImageResource(R.drawable.disconnected);
        // Taps are handed to a RetryClickListener that is given this view.
        setOnClickListener(new RetryClickListener(this));
    }
    
    public final void refresh() {
        // A plain refresh passes no flags to the listener.
        refreshStatus(0);
    }
    
    /** Refreshes network state from app */
    public final void refreshStatus(int flags) {
        // The field starts false and a new view is visible, which matches the disconnected state,
        // so the first refresh that finds a network hides the icon.
        boolean wasConnected = connected;
        ArcadeApplication app = (ArcadeApplication) getContext().getApplicationContext();
        // This cast requires the application class to be ArcadeApplication.
        connected = app.isNetworkConnected();
        // Visibility and the listener change only on a real transition. setConnectionStatus, by
        // contrast, always updates visibility and never notifies the listener.
        if (connected != wasConnected) {
            updateVisibility();
            if (connectionListener != null) connectionListener.onConnectionChanged(connected, flags);
        }
    }
    
    /** Updates view visibility based on current connection state */
    private void updateVisibility() {
        // INVISIBLE keeps the icon's space reserved, so the surrounding layout does not shift.
        setVisibility(connected ? INVISIBLE : VISIBLE);
    }
}
