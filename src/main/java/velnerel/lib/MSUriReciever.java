/*
 * Callback interface that receives a single Uri through onReceive.
 */
package velnerel.lib;

import android.net.Uri;

interface MSUriReciever
{
	public void onReceive(Uri thisUri);
}
