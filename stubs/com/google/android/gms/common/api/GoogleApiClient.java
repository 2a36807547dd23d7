package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the sign-in stand-in (Google Play services are not rebuilt here): connect() signs the
 * player in and calls onConnected on the main thread; disconnect() signs out.
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		public void onConnected( Bundle connectionHint );
		public void onConnectionSuspended( int cause );
	}

	public interface OnConnectionFailedListener
	{
		public void onConnectionFailed( ConnectionResult result );
	}

	public static class Builder
	{
		GoogleApiClient mClient = new GoogleApiClient();

		public Builder( Context context ) {}
		public Builder addApi( Object api ) { return this; }
		public Builder addScope( Object scope ) { return this; }
		/**
		 * The listener is dropped here, so unlike Google Play services, where a failed connect
		 * reaches it, this stub never reports a failure.
		 */
		public Builder addOnConnectionFailedListener( OnConnectionFailedListener listener ) { return this; }
		public GoogleApiClient build() { return mClient; }

		public Builder addConnectionCallbacks( ConnectionCallbacks callbacks )
		{
			mClient.mCallbacks.add( callbacks );
			return this;
		}
	}

	List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
	boolean bConnected = false;

	public boolean isConnected()
	{
		return bConnected;
	}

	public void connect()
	{
		new Handler( Looper.getMainLooper() ).post( new Runnable() {
			public void run() {
				if ( bConnected ) return;
				bConnected = true;
				for ( ConnectionCallbacks callbacks : mCallbacks )
					callbacks.onConnected( null );
			}
		});
	}

	public void disconnect()
	{
		bConnected = false;
	}
}
