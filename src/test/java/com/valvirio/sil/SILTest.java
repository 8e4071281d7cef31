package com.valvirio.sil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.valvirio.sil.exception.FileNotExistSILException;
import com.valvirio.sil.exception.InvalidDataSILException;
import com.valvirio.sil.exception.InvalidTitleSILException;
import com.valvirio.sil.exception.SILException;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import silserver.SilServer;

@RunWith(RobolectricTestRunner.class)
public class SILTest
{
	private static final String TITLE_CODE = "DQM2";
	private static final String SECRET_KEY = "secret";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SilServer server;
	private String site;

	@Before
	public void startServer() throws Exception
	{
		server = new SilServer(0, TITLE_CODE, SECRET_KEY);
		server.start();
		site = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	private SIL client(String secretKey, String titleCode) throws SILException
	{
		return SIL.newInstance(site, secretKey, "user", "password", "1.0", "android", titleCode, false);
	}

	private SIL loggedIn() throws SILException
	{
		SIL sil = client(SECRET_KEY, TITLE_CODE);
		sil.register(sil.getUUID());
		sil.getNonce();
		sil.login();
		return sil;
	}

	private static void assertReason(String reason, ThrowingRunnable call)
	{
		assertEquals(reason, assertThrows(SILException.class, call).getMessage());
	}

	/**
	 * Answers every request with Result OK and UUID "uuid-1", the body sent in two pieces a moment
	 * apart, the first ending inside the key "Result".
	 */
	private static String answerInPieces(HttpServer server, String scheme)
	{
		byte[] body = "\u0006Result\u0002\u0000\u0000\u0000OK\u0004UUID\u0006\u0000\u0000\u0000uuid-1"
				.getBytes(StandardCharsets.ISO_8859_1);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, 4);
			out.flush();
			try
			{
				Thread.sleep(300);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			out.write(body, 4, body.length - 4);
			out.close();
		});
		server.start();
		return scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@Test
	public void answerArrivingInPieces() throws Exception
	{
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		try
		{
			SIL sil = SIL.newInstance(answerInPieces(slow, "http"), SECRET_KEY, "u", "p", "1.0", "android", TITLE_CODE, false);
			assertEquals("uuid-1", sil.getUUID());
		}
		finally
		{
			slow.stop(0);
		}
	}

	@Test
	public void untrustedCertificateIsRefused() throws Exception
	{
		File keystore = new File(folder.getRoot(), "server.p12");
		char[] password = "password".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", keystore.getPath(), "-storepass", "password", "-keyalg", "RSA", "-alias", "sil",
				"-dname", "CN=127.0.0.1", "-validity", "1").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(keystore, password), password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(context));
		try
		{
			// The self-signed certificate is trusted by nobody, with the check flag false too.
			SIL sil = SIL.newInstance(answerInPieces(https, "https"), SECRET_KEY, "u", "p", "1.0", "android", TITLE_CODE, false);
			assertThrows(SILException.class, sil::getUUID);
		}
		finally
		{
			https.stop(0);
		}
	}

	@Test
	public void account() throws Exception
	{
		SIL sil = client(SECRET_KEY, TITLE_CODE);
		String uuid = sil.getUUID();
		String friendCode = sil.register(uuid);
		Long.parseLong(friendCode);
		assertNotNull(sil.getNonce());
		String token = sil.login();
		assertNotNull(token);
		assertEquals(token, sil.getToken());
		assertEquals(friendCode, client(SECRET_KEY, TITLE_CODE).register(uuid));

		assertReason("NO_SITE", () -> SIL.newInstance("", SECRET_KEY, "u", "p", "1.0", "android", TITLE_CODE, false));
		assertReason("NO_VERSION", () -> SIL.newInstance(site, SECRET_KEY, "u", "p", "", "android", TITLE_CODE, false));
		assertReason("NO_CLIENT", () -> SIL.newInstance(site, SECRET_KEY, "u", "p", "1.0", "", TITLE_CODE, false));
		assertReason("NO_TITLECODE", () -> SIL.newInstance(site, SECRET_KEY, "u", "p", "1.0", "android", "", false));
		assertThrows(InvalidTitleSILException.class, () -> client(SECRET_KEY, "OTHER").getUUID());
		assertThrows(InvalidDataSILException.class, () -> client("another key", TITLE_CODE).register(uuid));
	}

	@Test
	public void cisLogin() throws Exception
	{
		SIL sil = client(SECRET_KEY, TITLE_CODE);
		String url = sil.getCISUrl();
		assertTrue(url, url.startsWith(site + "auth/login?token="));
		Long.parseLong(sil.registerWithCISLogin(url));
		assertTrue(sil.isCISLoginEnabled());
		assertNotNull(sil.getNonce());
		assertNotNull(sil.login());

		SIL bare = client(SECRET_KEY, TITLE_CODE);
		assertNotNull(bare.registerWithCISLogin(bare.getCISUrl().replaceFirst(".*token=", "")));
		// A hex token the server never issued is refused by cuser/register.
		assertThrows(InvalidDataSILException.class, () -> client(SECRET_KEY, TITLE_CODE).registerWithCISLogin("abcdef"));
		assertReason("INVALID_TOKEN", () -> client(SECRET_KEY, TITLE_CODE).registerWithCISLogin(site + "auth/login?token=xyz"));
	}

	@Test
	public void ownFiles() throws Exception
	{
		SIL sil = loggedIn();
		File save = folder.newFile("save.dat");
		Files.write(save.toPath(), new byte[] { 1, 2, 3, 4 });
		String contentCode = sil.uploadMyFile(save.getPath());
		assertNotNull(sil.uploadMyFile("note.txt", "note".getBytes("ISO-8859-1")));

		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, sil.downloadMyFile("save.dat"));
		File into = folder.newFolder();
		assertTrue(sil.downloadMyFile("note.txt", into.getPath(), "copy.txt"));
		assertArrayEquals("note".getBytes("ISO-8859-1"), Files.readAllBytes(new File(into, "copy.txt").toPath()));

		SILFileProperty property = sil.getMyFileProperty("save.dat");
		assertEquals(4, property.getFileSize());
		assertEquals(contentCode, property.getContentCode());
		assertEquals(1, property.getDownloadCount());

		assertTrue(sil.deleteMyFile("save.dat"));
		assertThrows(FileNotExistSILException.class, () -> sil.downloadMyFile("save.dat"));
		assertThrows(FileNotExistSILException.class, () -> sil.uploadMyFile(new File(into, "missing.dat").getPath()));
	}

	@Test
	public void commonFilesAndContentCodes() throws Exception
	{
		SIL sil = loggedIn();
		String contentCode = sil.uploadCommonFile("notice.txt", "hello".getBytes("ISO-8859-1"));
		assertArrayEquals("hello".getBytes("ISO-8859-1"), sil.downloadCommonFile("notice.txt"));
		SILFileProperty property = sil.getCommonFileProperty("notice.txt");
		assertEquals(5, property.getFileSize());
		assertEquals(contentCode, property.getContentCode());
		assertThrows(FileNotExistSILException.class, () -> sil.downloadMyFile("notice.txt"));

		File into = folder.newFolder();
		assertTrue(sil.downloadByContentcode(contentCode, into.getPath(), "notice.txt"));
		assertArrayEquals("hello".getBytes("ISO-8859-1"), Files.readAllBytes(new File(into, "notice.txt").toPath()));
		assertEquals(2, sil.getPropertyByContentcode(contentCode).getDownloadCount());

		String own = sil.uploadMyFile("mine.dat", new byte[] { 5 });
		// The token was issued to this user's friend code only.
		assertThrows(InvalidDataSILException.class, () -> sil.deleteByContentcode("1", own));
		assertTrue(sil.deleteByContentcode(sil.getFriendCode(), own));
		assertThrows(FileNotExistSILException.class, () -> sil.getPropertyByContentcode(own));
	}

	@Test
	public void customizedRequest() throws Exception
	{
		SIL sil = loggedIn();
		sil.startCustomizeRequest();
		sil.addCustomizeRequestBody("Nick-Name", "slime".getBytes("ISO-8859-1"));
		sil.sendAndReceiveCustomizeRequest(SILConstants.URL_GETUSERINFO);
		assertArrayEquals("slime".getBytes("ISO-8859-1"), sil.customizeRequestResponseBody("Nick-Name"));
		sil.finishCustomizeRequest();
	}
}
