/*
 * Supplies the library's downloader service with its public key, its salt, and the alarm receiver
 * class, which is given by its fully qualified name.
 */
package dorderen;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class FunkDownloaderService extends DownloaderService
{
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
    private static final byte[] SALT = null;
    
    @Override
    public String getPublicKey() 
    {
    	return BASE64_PUBLIC_KEY;
    }
    
    @Override
    public byte[] getSALT() 
    {
    	return SALT;
    }

	@Override
	public String getAlarmReceiverClassName()
	{
		return FunkAlarmReceiver.class.getName();
	}
}
