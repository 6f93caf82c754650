package com.netease.cloudmusic.miniplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps one binding to a service and hands each connection's binder to onConnected.
 */
public abstract class ServiceConnector implements ServiceConnection {
    public static final int STATUS_UNBOUND = 0;
    public static final int STATUS_BINDING = 1;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_DISCONNECTED = 3;

    private final Context mContext;
    private final Intent mIntent;
    private final String mName;
    private boolean mBound;
    private int mStatus = STATUS_UNBOUND;

    public ServiceConnector(Context context, Intent intent, String name) {
        mContext = context;
        mIntent = intent;
        mName = name;
    }

    public abstract void onConnected(IBinder iBinder);

    public int getStatus() {
        return mStatus;
    }

    public boolean isBound() {
        return mBound;
    }

    /** Binds unless already bound; the binder arrives later in onConnected. */
    public void bind() {
        if (mBound) {
            return;
        }
        mBound = mContext.bindService(mIntent, this, Context.BIND_AUTO_CREATE);
        mStatus = mBound ? STATUS_BINDING : STATUS_UNBOUND;
        Log.i(mName, "bind " + mBound);
    }

    /** Drops the binding and binds again, starting the service first when asked. */
    public void rebind(boolean startService) {
        unbind(false);
        if (startService) {
            mContext.startService(mIntent);
        }
        bind();
    }

    /** Drops the binding, stopping the service too when asked. */
    public void unbind(boolean stopService) {
        if (mBound) {
            mContext.unbindService(this);
            mBound = false;
        }
        mStatus = STATUS_UNBOUND;
        if (stopService) {
            mContext.stopService(mIntent);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mStatus = STATUS_CONNECTED;
        Log.i(mName, "connected");
        onConnected(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The binding stays; the system connects again when the service comes back.
        mStatus = STATUS_DISCONNECTED;
        Log.i(mName, "disconnected");
    }
}
