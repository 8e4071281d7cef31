/*
 * Builds one HTTP POST whose headers come from a string map and whose body is bodyMap encoded by
 * Util.toByteArray, sends it, and parses the reply into a Response. Callers create it with
 * newInstance, set headers and body, then call execute, usually through Response.executeAndParse.
 * execute opens the connection, sets headers, writes the body, reads the response headers, and
 * finally decodes the body as length-prefixed name and value records. Any failure inside execute
 * surfaces as a SILException that carries only the original message, and the connection is
 * disconnected on both success and failure.
 */
package com.valvirio.sil;

import com.valvirio.sil.exception.SILException;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * リクエストクラス
 */
class Request implements SILConstants
{
	/** 接続先URL(リソースパス含む) */
	String url = null;

	/** ヘッダ情報 */
	Map<String, String> headMap = null;

	/** ボディ情報 */
	Map<byte[], byte[]> bodyMap = null;

	/**
	 * 生成メソッド
	 * @param url 接続先URL
	 * @return リクエストインスタンス
	 */
	static Request newInstance(String url) {
		Request v = new Request();
		v.url = url;
		return v;
	}

	/**
	 * ヘッダ情報をセット
	 * @param headMap ヘッダ情報
	 */
	void setHead(Map<String, String> headMap){
		this.headMap = headMap;
	}

	/**
	 * ヘッダ情報を追加
	 * @param key ヘッダ名
	 * @param value ヘッダ値
	 */
	void putHead(String key, String value){
		// headMap starts null, so setHead must be given a map first, or this throws
		// NullPointerException.
		this.headMap.put(key, value);
	}

	/**
	 * ボディ情報をセット
	 * @param bodyMap ボディ情報
	 */
	void setBody(Map<byte[], byte[]> bodyMap) throws SILException {
		this.bodyMap = bodyMap;
	}

	/**
	 * ボディ情報をバイト列で取得
	 */
	byte[] getBody() throws SILException {
		// The body is encoded again on each call, so execute and toString each encode it
		// separately.
		return Util.toByteArray(this.bodyMap); 
	}

	/**
	 * アクセスするURLコネクションを作成
	 * @param apiTimeOut タイムアウト時間（秒）
	 * @param middleCertificateCheckFlag 中間証明書チェックフラグ false でも証明書とホスト名は端末標準の検証を通す
	 * @return URLのハンドラ
	 * @exception Exception
	 */
	private HttpURLConnection createURLConnection(final int apiTimeOut, final boolean middleCertificateCheckFlag) throws Exception{
		URL url = null;
		HttpURLConnection conn = null;

		// Only the https branch below changes TLS handling; http URLs, and https with the flag
		// true, keep the connection's defaults.
		url = new URL(this.url);
		conn = (HttpURLConnection)url.openConnection();

		// チェックフラグ false の場合も、サーバ証明書とホスト名は端末標準の検証に委ねる
		if(url.getProtocol().equals("https") && !middleCertificateCheckFlag)
		{
			// Initializing with a null KeyStore loads the platform's default trust anchors, and
			// the first manager returned is used as the X509 one.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore)null);
			final X509TrustManager platform = (X509TrustManager)tmf.getTrustManagers()[0];

			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, new X509TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
				}
				// Server chains are passed to the platform trust manager, so a chain it rejects
				// still fails the handshake.
				public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
					platform.checkServerTrusted(arg0, arg1);
				}
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			}}, new SecureRandom());

			((HttpsURLConnection)conn).setSSLSocketFactory(sc.getSocketFactory());
			((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					// Hostnames go to the default verifier, the same check used when this branch
					// is skipped.
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			});
		}

		// 接続条件を設定
		conn.setRequestMethod("POST");
		// apiTimeOut is in seconds: 5 gives a 5000 ms connect timeout, while the read timeout
		// stays 10000 ms whatever is passed.
		conn.setConnectTimeout(apiTimeOut * 1000);
		conn.setReadTimeout(10 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		return conn;
	}

	/**
	 * 指定のURLに接続してデータを取得する
	 * @param apiTimeOut タイムアウト時間（秒）
	 * @param certificate 中間証明書チェックフラグ false でも証明書とホスト名は端末標準の検証を通す
	 * @return レスポンス
	 * @exception SILException HTTPエラー
	 */
	Response execute(final int apiTimeOut, final boolean certificate) throws SILException {
		HttpURLConnection conn = null;
		Response ret = null;
		try {
			conn = createURLConnection(apiTimeOut, certificate);
			Iterator<String> it;

			//------------------
			// 送信データ
			//------------------
			{
				// A null headMap sends no custom headers.
				it = headMap != null ? headMap.keySet().iterator() : null;

				while(it != null && it.hasNext()) {
					String key = it.next();
					conn.setRequestProperty(key, headMap.get(key));
				}
			}

			//------------------
			// 送信処理
			//------------------
			{
				// getOutputStream connects the request, so every setRequestProperty call must come
				// before this block; a later one throws IllegalStateException.
				BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream()); 
				out.write(getBody());
				out.flush();
				out.close();
			}

			//------------------
			// connect実行
			//------------------
			conn.connect();

			//------------------
			// レスポンス：ヘッダー
			//------------------
			{
				ret = new Response();

				// The null key holds the status line. Only the first value of each header is kept,
				// and header names must match in exact case.
				Map<String, List<String>> m = conn.getHeaderFields();
				it = m.keySet().iterator();
				while(it.hasNext()) {
					String key = it.next();

					String value = "";
					if(m.get(key) != null && 0 < m.get(key).size())
						value = m.get(key).get(0);

					if("X-Sil-Controller-Status".equals(key))
						ret.headControllerStatus = value;
					else if("X-Sil-Token".equals(key))
						ret.headToken = value;
					else if(key == null)
						ret.statusLine = value;
				}
			}

			//------------------
			// レスポンス：ボディ
			//------------------
			{
				// Each record is a one-byte name length (0 to 255), the name, a four-byte value
				// length decoded by Util.toIntFrom4Bytes, and then the value. For example, a 6,
				// then "Result", then a length of 2 and two bytes gives Result mapped to those two
				// bytes. End of stream where a name length is expected ends the loop.
				InputStream in = conn.getInputStream();
				Map<String, byte[]> map = new HashMap<String, byte[]>();
				int key_length;

				// 名前長(1バイト) + 名前 + 値長(4バイト) + 値 の繰り返し
				while((key_length = in.read()) != -1) {
					byte[] bkey = Util.readFromStream(in, key_length);

					byte[] blength = Util.readFromStream(in, 4);

					byte[] bvalue = Util.readFromStream(in, Util.toIntFrom4Bytes(blength));
					// Names are decoded with the platform default charset, and a repeated name
					// overwrites the earlier value.
					map.put(new String(bkey), bvalue);
				}
				in.close();

				// レスポンスセット
				ret.setValue(map);
			}
		}
		catch(Exception e) {
			// Only the message is kept, so the cause's type and stack trace are not passed on.
			throw new SILException(e.getMessage());
		}
		finally {
			if(conn != null)  {
				// Runs on both the success path and the exception path.
				conn.disconnect();
			}
		}

		return ret;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Iterator<String> it;

		// ヘッダ行
		sb.append("<" + getClass().getName() + ">{\n");

		// <request>url
		sb.append("      <url>" + url + "\n");

		// <header>ヘッダ情報
		it = headMap != null ? headMap.keySet().iterator() : null;
		while(it != null && it.hasNext()) {
			String key = it.next();
			String value = headMap.get(key);

			sb.append("      <head>" + key + ":" + value + "\n");
		}

		// <body>
		Iterator<byte[]> bodyIt = bodyMap != null ? bodyMap.keySet().iterator() : null;
		while(bodyIt != null && bodyIt.hasNext()) {
			byte[] key =  bodyIt.next();
			byte[] value = bodyMap.get(key);

			sb.append("      <body>" + key + ":" + value + "\n");
		}

		// <body>送信ボディの16進数表示
		try {
			// If encoding the body throws, this line is left out and the rest of the dump is still
			// returned.
			sb.append("      <body>送信ボディ:" + Util.toHexString(getBody()) + "\n");
		}
		catch(SILException e) {
		}

		sb.append("}\n");
		return sb.toString();
	}
}
