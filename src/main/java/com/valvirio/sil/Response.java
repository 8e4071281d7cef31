/*
 * Holds one server reply: Request.execute fills the status line and the two custom headers, and
 * setValue fills the body fields from the decoded name and value records. executeAndParse only
 * delegates to Request.execute, which creates the Response and passes it the whole record map.
 * Known names are stored in typed fields, and any other name is kept as raw bytes in bodyOther.
 * toString dumps the fixed fields for logging.
 */
package com.valvirio.sil;

import com.valvirio.sil.exception.SILException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * レスポンス情報
 */
class Response implements SILConstants {
	//------------------------------------------------------------------------------------
	// レスポンス:ステータス
	//------------------------------------------------------------------------------------
	/** ステータスライン */
	String statusLine = null;

	//------------------------------------------------------------------------------------
	// レスポンス:ヘッダ
	//------------------------------------------------------------------------------------

	/** レスポンスヘッダー:コントローラーステータス */
	String headControllerStatus = null;

	/** レスポンスヘッダー:トークン */
	String headToken = null;


	//------------------------------------------------------------------------------------
	// レスポンス:ボディ
	//------------------------------------------------------------------------------------

	/** レスポンスボディ:Result */
	String bodyResult = null;

	/** レスポンスボディ:FriendCode フレンドコード*/
	String bodyFriendCode = null;

	/** レスポンスボディ:Nonce */
	byte[] bodyNonce = null;

	/** レスポンスボディ:Token */
	String bodyToken= null;

	/** レスポンスボディ:ContentCode コンテンツコード*/
	String bodyContentCode = null;

	/** レスポンスボディ:Data */
	byte[] bodyData = null;

	/** レスポンスボディ:FileSize ファイルサイズ*/
	String bodyFileSize = null;

	/** レスポンスボディ:DownloadCount ダウンロード回数*/
	String bodyDownloadCount = null;

	/** レスポンスボディ:Url URL*/
	String bodyUrl = null;

	/** レスポンスボディ:UUID UUID */
	String bodyUUID = null;

	/** レスポンスボディの未対応項目 */
	Map<String, byte[]> bodyOther = new HashMap<String, byte[]>();

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		// ヘッダ行
		sb.append("<" + getClass().getName() + ">{\n");

		// ステータスライン
		sb.append("      <statusLine>" + statusLine + "\n");

		// ヘッダ
		sb.append("      <head>"	+ "X-Sil-Controller-Status"	+ ":" + headControllerStatus+ "\n");
		sb.append("      <head>"	+ "X-Sil-Token"		+ ":" + headToken			+ "\n");

		// ボディ
		sb.append("      <body>"	+ "Result"			+ ":" + bodyResult			+ "\n");
		sb.append("      <body>"	+ "Friend-Code"		+ ":" + bodyFriendCode		+ "\n");
		// The nonce is decoded with the default charset only when present; otherwise "null" is
		// printed.
		sb.append("      <body>"	+ "Nonce"			+ ":" + ((bodyNonce != null) ? new String(bodyNonce) : bodyNonce)	+ "\n");
		sb.append("      <body>"	+ "Token"			+ ":" + bodyToken			+ "\n");
		sb.append("      <body>"	+ "Content-Code"	+ ":" + bodyContentCode		+ "\n");
		sb.append("      <body>"	+ "Data"			+ ":" + bodyData			+ "\n");
		sb.append("      <body>"	+ "File-Size"		+ ":" + bodyFileSize		+ "\n");
		sb.append("      <body>"	+ "Download-Count"	+ ":" + bodyDownloadCount	+ "\n");
		sb.append("      <body>"	+ "Url"				+ ":" + bodyUrl				+ "\n");
		sb.append("      <body>"	+ "UUID"			+ ":" + bodyUUID			+ "\n");

		// Entries in bodyOther are not included in this dump.
		sb.append("}\n");
		return sb.toString();
	}

	/**
	 * 実行
	 * @param request リクエスト
	 * @return レスポンス
	 * @exception SILException HTTPエラー
	 */
	static Response executeAndParse(Request request, final int apiTimeOut, final boolean certificate) throws SILException {
		// Parsing happens inside execute, which calls setValue before it returns.
		return request.execute(apiTimeOut, certificate);
	}

	//------------------------------------------------------------------------------------
	// パースした値をセット
	//------------------------------------------------------------------------------------
	void setValue(Map<String, byte[]> m) {
		// A null map leaves every body field at its initial value.
		if(m != null) {
			Iterator<String> it = m.keySet().iterator();
			while(it.hasNext()) {
				String key = it.next();
				byte[] value = m.get(key);

				// Each record goes to the single-record overload below.
				setValue(key, value);
			}
		}
	}

	/**
	 * パースした値をセット
	 * @param n ボディ項目名
	 * @param v ボディ項目値
	 */
	void setValue(String n, byte[] v) {
		// Names are matched by exact, case-sensitive comparison, so "result" would land in
		// bodyOther. File-Size and Download-Count are not kept as bytes: their value bytes are
		// converted to an int by Util.toIntFrom4Bytes and stored as its decimal string. Nonce and
		// Data keep the raw array, and the other known names are decoded with the default charset.
		if(n.equals("Result"))
			bodyResult = new String(v);
		else if(n.equals("Friend-Code"))
			bodyFriendCode = new String(v);
		else if(n.equals("Nonce"))
			bodyNonce = v;
		else if(n.equals("Token"))
			bodyToken = new String(v);
		else if(n.equals("Content-Code"))
			bodyContentCode = new String(v);
		else if(n.equals("Data"))
			bodyData = v;
		else if(n.equals("File-Size"))
			bodyFileSize = String.valueOf(Util.toIntFrom4Bytes(v));
		else if(n.equals("Download-Count"))
			bodyDownloadCount = String.valueOf(Util.toIntFrom4Bytes(v));
		else if(n.equals("Url"))
			bodyUrl = new String(v);
		else if(n.equals("UUID"))
			bodyUUID = new String(v);
		// 未対応項目も保持しておく
		else
			bodyOther.put(n, v);
	}

}
