/*
 * Stand-in for the game's SIL server, which can't be had here: a small HTTP server on a loopback
 * port that speaks the SIL wire format and keeps users, nonces, tokens and files in memory.
 * Run it alone with: java -cp target/classes silserver.SilServer PORT TITLECODE SECRETKEY
 */
package silserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SilServer
{
	/** One stored file; a common file has no owner. */
	private static final class StoredFile
	{
		String owner;
		String name;
		byte[] data;
		String contentCode;
		int downloadCount;
	}

	private final String mTitleCode;
	private final String mSecretKey;
	private final HttpServer mServer;
	private final SecureRandom mRandom = new SecureRandom();

	private final Map<String, String> mFriendCodeByRequestCode = new HashMap<>();
	private final Map<String, String> mRequestCodeByFriendCode = new HashMap<>();
	private final Set<String> mAuthenticationTokens = new HashSet<>();
	private final Map<String, String> mNonceByFriendCode = new HashMap<>();
	private final Map<String, String> mFriendCodeByToken = new HashMap<>();
	private final Map<String, StoredFile> mFilesByContentCode = new HashMap<>();
	private long mLastFriendCode = 100000000000L;
	private long mLastContentCode = 0;

	public SilServer(int port, String titleCode, String secretKey) throws IOException
	{
		mTitleCode = titleCode;
		mSecretKey = secretKey;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException
	{
		SilServer server = new SilServer(Integer.parseInt(args[0]), args[1], args[2]);
		server.start();
		System.out.println("SIL server stand-in at http://127.0.0.1:" + server.getPort() + "/");
	}

	public void start()
	{
		mServer.start();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	public int getPort()
	{
		return mServer.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		byte[] requestBody;
		try (InputStream in = exchange.getRequestBody())
		{
			requestBody = in.readAllBytes();
		}
		Map<String, byte[]> answer;
		synchronized (this)
		{
			answer = answer(exchange, requestBody);
		}
		if (answer == null)
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, byte[]> field : answer.entrySet())
		{
			byte[] key = field.getKey().getBytes(StandardCharsets.ISO_8859_1);
			out.write(key.length);
			out.write(key);
			out.write(littleEndian(field.getValue().length));
			out.write(field.getValue());
		}
		byte[] responseBody = out.toByteArray();
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, responseBody.length);
		try (OutputStream os = exchange.getResponseBody())
		{
			os.write(responseBody);
		}
	}

	/** The response fields for one request, or null for a path the server doesn't know. */
	private Map<String, byte[]> answer(HttpExchange exchange, byte[] requestBody)
	{
		String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
		Map<String, byte[]> body = parse(requestBody);
		String friendCode = header(exchange, "X-Sil-Friend-Code");
		String token = header(exchange, "X-Sil-Token");

		if (!mTitleCode.equals(header(exchange, "X-Sil-Title-Code")))
		{
			return result("INVALID_TITLE");
		}
		if (token != null && !(friendCode != null && friendCode.equals(mFriendCodeByToken.get(token))
				&& md5Hex(concat(requestBody, bytes(token + mSecretKey))).equals(header(exchange, "X-Sil-Digest"))))
		{
			return result("INVALID_DATA");
		}

		switch (path)
		{
		case "uuid/get":
			return result("OK", "UUID", UUID.randomUUID().toString());
		case "cis/getauthurl":
		{
			String authenticationToken = newHexToken();
			mAuthenticationTokens.add(authenticationToken);
			return result("OK", "Url", "http://" + header(exchange, "Host") + "/auth/login?token=" + authenticationToken);
		}
		case "cuser/register":
			if (!mAuthenticationTokens.contains(text(body.get("Authentication-Token"))))
			{
				return result("INVALID_DATA");
			}
			// fall through: the token is checked, the rest is a plain registration
		case "user/register":
		{
			String requestCode = text(body.get("Request-Code"));
			if (requestCode == null || !md5Hex(bytes(requestCode + mSecretKey)).equals(text(body.get("Digest"))))
			{
				return result("INVALID_DATA");
			}
			String registered = mFriendCodeByRequestCode.get(requestCode);
			if (registered != null)
			{
				return result("USER_EXISTS", "Friend-Code", registered);
			}
			String newFriendCode = String.valueOf(++mLastFriendCode);
			mFriendCodeByRequestCode.put(requestCode, newFriendCode);
			mRequestCodeByFriendCode.put(newFriendCode, requestCode);
			return result("OK", "Friend-Code", newFriendCode);
		}
		case "user/getnonce":
		case "cuser/getnonce":
		{
			if (!mRequestCodeByFriendCode.containsKey(friendCode))
			{
				return result("USER_NOT_EXIST");
			}
			String nonce = newHexToken();
			mNonceByFriendCode.put(friendCode, nonce);
			return result("OK", "Nonce", nonce);
		}
		case "user/login":
		case "cuser/login":
		{
			String requestCode = mRequestCodeByFriendCode.get(friendCode);
			String nonce = mNonceByFriendCode.remove(friendCode);
			if (requestCode == null || nonce == null || !requestCode.equals(text(body.get("Request-Code")))
					|| !md5Hex(bytes(nonce + mSecretKey)).equals(text(body.get("Digest"))))
			{
				return result("INVALID_DATA");
			}
			String newToken = newHexToken();
			mFriendCodeByToken.put(newToken, friendCode);
			return result("OK", "Token", newToken);
		}
		case "file/upload":
		{
			String name = text(body.get("File-Name"));
			byte[] data = body.get("Data");
			if (name == null || data == null)
			{
				return result("INVALID_DATA");
			}
			StoredFile file = find(body);
			if (file == null)
			{
				file = new StoredFile();
				file.owner = text(body.get("Friend-Code"));
				file.name = name;
				file.contentCode = String.valueOf(++mLastContentCode);
				mFilesByContentCode.put(file.contentCode, file);
			}
			file.data = data;
			file.downloadCount = 0;
			return result("OK", "Content-Code", file.contentCode);
		}
		case "file/download":
		{
			StoredFile file = find(body);
			if (file == null)
			{
				return result("FILE_NOT_EXIST");
			}
			file.downloadCount++;
			Map<String, byte[]> answer = result("OK");
			answer.put("Data", file.data);
			return answer;
		}
		case "file/getproperties":
		{
			StoredFile file = find(body);
			if (file == null)
			{
				return result("FILE_NOT_EXIST");
			}
			Map<String, byte[]> answer = result("OK", "Content-Code", file.contentCode);
			answer.put("File-Size", littleEndian(file.data.length));
			answer.put("Download-Count", littleEndian(file.downloadCount));
			return answer;
		}
		case "file/delete":
		{
			StoredFile file = find(body);
			if (file == null)
			{
				return result("FILE_NOT_EXIST");
			}
			mFilesByContentCode.remove(file.contentCode);
			return result("OK");
		}
		case "funk/getuserinfo":
		{
			Map<String, byte[]> answer = result("OK");
			answer.putAll(body);
			return answer;
		}
		default:
			return null;
		}
	}

	/** The file a request names: by Content-Code, or by File-Name and owner (none: a common file). */
	private StoredFile find(Map<String, byte[]> body)
	{
		String contentCode = text(body.get("Content-Code"));
		if (contentCode != null)
		{
			return mFilesByContentCode.get(contentCode);
		}
		String name = text(body.get("File-Name"));
		String owner = text(body.get("Friend-Code"));
		for (StoredFile file : mFilesByContentCode.values())
		{
			if (file.name.equals(name) && (owner == null ? file.owner == null : owner.equals(file.owner)))
			{
				return file;
			}
		}
		return null;
	}

	private static Map<String, byte[]> parse(byte[] body)
	{
		Map<String, byte[]> fields = new LinkedHashMap<>();
		int at = 0;
		while (at < body.length)
		{
			int keyLength = body[at++] & 0xff;
			String key = new String(body, at, keyLength, StandardCharsets.ISO_8859_1);
			at += keyLength;
			int valueLength = (body[at] & 0xff) | (body[at + 1] & 0xff) << 8 | (body[at + 2] & 0xff) << 16
					| (body[at + 3] & 0xff) << 24;
			at += 4;
			byte[] value = new byte[valueLength];
			System.arraycopy(body, at, value, 0, valueLength);
			at += valueLength;
			fields.put(key, value);
		}
		return fields;
	}

	private static Map<String, byte[]> result(String result, String... keysAndValues)
	{
		Map<String, byte[]> answer = new LinkedHashMap<>();
		answer.put("Result", bytes(result));
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			answer.put(keysAndValues[i], bytes(keysAndValues[i + 1]));
		}
		return answer;
	}

	/** A header's value, or null when it is missing or empty. */
	private static String header(HttpExchange exchange, String name)
	{
		String value = exchange.getRequestHeaders().getFirst(name);
		return value == null || value.isEmpty() ? null : value;
	}

	private String newHexToken()
	{
		byte[] random = new byte[16];
		mRandom.nextBytes(random);
		return hex(random);
	}

	private static byte[] littleEndian(int value)
	{
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	private static byte[] bytes(String text)
	{
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String text(byte[] value)
	{
		return value == null ? null : new String(value, StandardCharsets.ISO_8859_1);
	}

	private static byte[] concat(byte[] first, byte[] second)
	{
		byte[] both = new byte[first.length + second.length];
		System.arraycopy(first, 0, both, 0, first.length);
		System.arraycopy(second, 0, both, first.length, second.length);
		return both;
	}

	private static String md5Hex(byte[] data)
	{
		try
		{
			return hex(MessageDigest.getInstance("MD5").digest(data));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] data)
	{
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
		{
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
