package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Part of the sign-in stand-in: a result handed to its callback on the main thread's queue.
 */
public class PendingResult<R>
{
	R mResult;

	public PendingResult( R result )
	{
		mResult = result;
	}

	public void setResultCallback( final ResultCallback<R> callback )
	{
		new Handler( Looper.getMainLooper() ).post( new Runnable() {
			public void run() {
				callback.onResult( mResult );
			}
		});
	}
}
