/*
 * Each test starts the cache service with an intent, lets SystemDriver run whatever services that
 * start queued, then checks files on disk, the service's own state and the broadcasts the shadow
 * application recorded. A local HttpServer stands behind every URL: "/music/" answers with the
 * bytes in song and records the request's Accept header, and "/page" answers with HTML. The server
 * is created and started before each test and stopped after it, so no state carries over between
 * tests. The song and accept fields are shared with the server's handler threads.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tallalio.seputar.mitos.suara.tokek.terbaru.CacheItem.CacheStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The cache service driven by intents as the app sends them; the services it starts are run as
 * the system would run them (SystemDriver), against an HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	/**
	 * Prefix of every action, broadcast and extra name, so a name such as PKG +
	 * "AudioCache.action.DOWNLOAD" must match the app's string exactly.
	 */
	private static final String PKG = "com.tallalio.seputar.mitos.suara.tokek.terbaru.";
	private static final byte[] SONG = "ID3 not really an mp3, but bytes all the same".getBytes();

	/**
	 * Runs the services that the cache service started, in place of the system.
	 */
	private final SystemDriver system = new SystemDriver();
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;
	/**
	 * Volatile because the server's handler thread writes it and the test thread reads it after
	 * system.run().
	 */
	private volatile String accept;
	/**
	 * Volatile for the same reason; a test swaps in new bytes to prove that an overwrite fetches
	 * the file again.
	 */
	private volatile byte[] song = SONG;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS pick a free port; it is read back into base below. A backlog of 0
		// takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/music/", exchange -> {
			accept = exchange.getRequestHeaders().getFirst("Accept");
			answer(exchange, "audio/mpeg", song);
		});
		// An HTML page, so that a download of a non-audio answer can be checked.
		server.createContext("/page", exchange -> answer(exchange, "text/html; charset=utf-8", "<html></html>".getBytes()));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops at once; the next test creates and starts its own server.
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, String type, byte[] body) throws java.io.IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// The body length is known, so the response has a fixed length. The Content-Type header
		// must be set before this call sends the headers.
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Intent command(String action, String url) {
		// Builds a command as the app sends it: the action named by its short form, with the URL
		// under FROM_URI.
		return new Intent(PKG + "AudioCache.action." + action).putExtra(PKG + "extra.FROM_URI", url);
	}

	/** The cache service, started with the intent as the app's startService would. */
	private AudioCacheService start(Intent intent) {
		// create() runs onCreate, then startCommand(0, 1) delivers the intent with flags 0 and
		// start id 1, as one startService call would.
		return Robolectric.buildService(AudioCacheService.class, intent).create().startCommand(0, 1).get();
	}

	/** The last broadcast with the action, or null. */
	private Intent sent(String action) {
		Intent found = null;
		// Every match overwrites found, so the latest broadcast with the action wins.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found = intent;
			}
		}
		return found;
	}

	private List<String> statusChanges() {
		List<String> statuses = new ArrayList<>();
		// Kept in broadcast order, so a test can assert the exact sequence of statuses.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ((PKG + "AudioCache.broadcast.STATUS_CHANGE").equals(intent.getAction())) {
				statuses.add(intent.getStringExtra(PKG + "extra.STATUS"));
			}
		}
		return statuses;
	}

	@Test
	public void downloadFillsTheCacheAndDeleteEmptiesIt() throws Exception {
		String url = base + "/music/Song One.mp3";
		AudioCacheService service = start(command("DOWNLOAD", url).putExtra(PKG + "extra.AUTOPLAY", true));
		// Runs the download the command queued; nothing reaches the server before this.
		system.run();

		String path = service.getFilePath(url);
		assertEquals(service.getCacheDirectory(), new File(path).getParent());
		assertArrayEquals(SONG, Files.readAllBytes(new File(path).toPath()));
		// A finished download leaves only the final file, with no ".part" file beside it.
		assertFalse(new File(path + ".part").exists());
		// The download asks the server for any audio type.
		assertEquals("audio/*", accept);
		assertTrue(service.isCached(url));
		assertEquals(CacheStatus.DOWNLOADED, service.getStatus(url));
		Intent downloaded = sent(PKG + "AudioCache.broadcast.DOWNLOADED");
		assertEquals(url, downloaded.getStringExtra(PKG + "extra.FROM_URI"));
		assertEquals(path, downloaded.getStringExtra(PKG + "extra.TO_PATH"));
		assertTrue(downloaded.getBooleanExtra(PKG + "extra.AUTOPLAY", false));
		// The map told the service of each change, and the service broadcast it.
		assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statusChanges());

		// Asked again, the cached file is used as it is.
		service.onStartCommand(command("DOWNLOAD", url), 0, 2);
		// Null means no downloader was started for a cached URL; its status then reads READY
		// rather than DOWNLOADED.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(CacheStatus.READY, service.getStatus(url));
		assertNotNull(sent(PKG + "AudioCache.broadcast.ALREADY_IN_CACHE"));

		// With overwrite, the file is fetched anew and replaces the cached one.
		song = "a newer take of the same song".getBytes();
		service.onStartCommand(command("DOWNLOAD", url).putExtra(PKG + "extra.OVERWRITE", true), 0, 3);
		system.run();
		assertArrayEquals(song, Files.readAllBytes(new File(path).toPath()));

		// Runs AsyncTask work on the calling thread, so the delete finishes inside onStartCommand.
		// Idling the main looper then delivers its result and the DELETED broadcast.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		service.onStartCommand(command("DELETE", url), 0, 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(path).exists());
		assertFalse(service.isCached(url));
		assertEquals(path, sent(PKG + "AudioCache.broadcast.DELETED").getStringExtra(PKG + "extra.TO_PATH"));
	}

	@Test
	public void htmlAnswerIsRefusedAsAnError() throws Exception {
		String url = base + "/page";
		AudioCacheService service = start(command("DOWNLOAD", url));
		system.run();

		// The HTML answer ends as ERROR: neither the final file nor its ".part" file remains, and
		// the error text names the refused content type.
		assertEquals(CacheStatus.ERROR, service.getStatus(url));
		assertFalse(service.isCached(url));
		String path = service.getFilePath(url);
		assertFalse(new File(path).exists());
		assertFalse(new File(path + ".part").exists());
		Intent error = sent(PKG + "FileDownloader.broadcast.ERROR");
		assertEquals(path, error.getStringExtra(PKG + "extra.TO_PATH"));
		assertTrue(error.getStringExtra(PKG + "extra.ERROR_MESSAGE").contains("text/html"));
		// The downloader's error is passed on as the cache's own ERROR broadcast.
		assertNotNull(sent(PKG + "AudioCache.broadcast.ERROR"));
		assertNull(sent(PKG + "FileDownloader.broadcast.DOWNLOADED"));
	}

	@Test
	public void savedCacheComesBackInANewServiceAndABrokenFileIsAnError() throws Exception {
		String one = base + "/music/one.mp3";
		String two = base + "/music/two.mp3";
		// Built without a start command, so the test sets the entries itself.
		AudioCacheService first = Robolectric.buildService(AudioCacheService.class).create().get();
		first.setFilePath(one, "/somewhere/one.mp3");
		first.setCached(one, true);
		// An entry keeps both progress 40 and DOWNLOADED; both must survive a save and a load.
		first.setProgressAndStatus(one, 40, CacheStatus.DOWNLOADED);
		// An entry with only a status must come back not cached, with that status.
		first.setStatus(two, CacheStatus.CANCELLED);
		first.onStartCommand(new Intent(PKG + "AudioCache.action.SAVE_CACHE").putExtra(PKG + "extra.FILENAME", "t.dat"), 0, 1);

		// On a device the intent reaches the saver through a Parcel.
		Parcel parcel = Parcel.obtain();
		// SAVE_CACHE has started the saver; its intent is written to a Parcel and read back, so
		// only what survives parcelling reaches the saver.
		shadowOf(app).getNextStartedService().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent toSaver = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Without the test's class loader, the extras holding the app's own classes could not be
		// unparcelled.
		toSaver.setExtrasClassLoader(getClass().getClassLoader());
		// A load of the file being saved waits until the save has ended.
		first.onStartCommand(new Intent(PKG + "AudioCache.action.LOAD_CACHE").putExtra(PKG + "extra.FILENAME", "t.dat"), 0, 2);
		// Null means no loader started while the save for the same file is running.
		assertNull(shadowOf(app).getNextStartedService());
		// The saver is run directly on the test thread; system.run() then runs the load that the
		// ended save released.
		Robolectric.buildService(AudioCacheSaver.class, toSaver).create().get().onHandleIntent(toSaver);
		system.run();
		assertEquals("t.dat", sent(PKG + "AudioCache.broadcast.SAVED").getStringExtra(PKG + "extra.FILENAME"));
		// The deferred load of "t.dat" has reached the first service.
		assertEquals("t.dat", first.loadedFilename);

		// A new service instance, so what it holds comes only from "t.dat".
		AudioCacheService second = start(new Intent(PKG + "AudioCache.action.LOAD_CACHE").putExtra(PKG + "extra.FILENAME", "t.dat"));
		system.run();
		assertEquals("t.dat", second.loadedFilename);
		CacheItem item = second.getItem(one);
		assertTrue(item.cached);
		assertEquals(40, item.progress);
		assertEquals(CacheStatus.DOWNLOADED, item.status);
		assertEquals("/somewhere/one.mp3", item.filePath);
		assertFalse(second.isCached(two));
		assertEquals(CacheStatus.CANCELLED, second.getStatus(two));

		// A cut file is an error, and the loaded cache stays.
		try (OutputStream out = app.openFileOutput("bad.dat", 0)) {
			out.write(new byte[] { 0, 0, 0, 5, 'x' });
		}
		second.onStartCommand(new Intent(PKG + "AudioCache.action.LOAD_CACHE").putExtra(PKG + "extra.FILENAME", "bad.dat"), 0, 2);
		system.run();
		assertEquals("bad.dat", sent(PKG + "AudioCacheLoader.broadcast.ERROR").getStringExtra(PKG + "extra.FILENAME"));
		assertNotNull(sent(PKG + "AudioCache.broadcast.ERROR"));
		// The failed load leaves the name and the entries of the last good load in place.
		assertEquals("t.dat", second.loadedFilename);
		assertTrue(second.isCached(one));
	}
}
