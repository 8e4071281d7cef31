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

import java.io.File;
import java.nio.file.Files;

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
