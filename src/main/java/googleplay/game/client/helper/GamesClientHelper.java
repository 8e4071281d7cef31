/*
 * Shared integer constants, one used as the achievements-screen request code, plus a listener
 * contract with callbacks for a finished connection and a connection error.
 */
package googleplay.game.client.helper;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface GamesClientHelper
{
	public static final int REQUEST_START_RESOLUTION_FOR_RESULT = 10001;	
	public static final int REQUEST_GET_ERROR_DIALOG = 10002;	
	public static final int REQUEST_ACHIEVEMENTS = 10003;	
	
	public interface GamesClientHelperListener
	{
		public void onConnected(Bundle connectionHint);
		
		public void onError(ConnectionResult result);
	}
}
