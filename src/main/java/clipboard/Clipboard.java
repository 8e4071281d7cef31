/*
 * Copies text to the system clipboard as a plain-text clip with an empty label, using the Cocos2dx
 * activity's context.
 */
package clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * クリップボード操作のユーティリティクラス
 */
public class Clipboard
{
	/**
	 * クリップボードに保存します。
	 * @param text クリップボードに保存するテキスト
	 */
	public static void copy( final String text )
	{
		// Looper.prepare may run only once per thread, so it is called only when the current
		// thread has no Looper yet.
		Looper looper = Looper.myLooper();

		/* 失敗する場合 */
		if ( looper == null )
		{
			Looper.prepare();
		}

		ClipboardManager cm = ( ClipboardManager )Cocos2dxActivity.getContext().getSystemService( Context.CLIPBOARD_SERVICE );
		ClipData clip = ClipData.newPlainText( "", text );
		cm.setPrimaryClip( clip );
	}
}
