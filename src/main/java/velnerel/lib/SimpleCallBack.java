package velnerel.lib;

/**
 * Single-method callback that is told whether a request succeeded.
 */
public interface SimpleCallBack
{
	public void onResult(boolean bSuccess);
}
