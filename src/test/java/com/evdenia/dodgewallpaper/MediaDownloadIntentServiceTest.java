/*
 * Robolectric tests of MediaDownloadIntentService against a local JDK HttpServer bound to a free
 * loopback port. Each test calls the service's static download, takes the Intent that call started
 * from the shadow application and runs it through a Robolectric-built service. It then polls the
 * main looper until a callback fires, with success and error capturing what the callback got. The
 * cases cover a plain download, a redirect, an HTTP 404 and no active network, checking the saved
 * bytes, the reported text and the toast length.
 */
package com.evdenia.dodgewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Toast;

import com.evdenia.services.network.filedownloader.MediaDownloadIntentService;
import com.evdenia.services.network.filedownloader.ResultCallbackReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaDownloadIntentServiceTest {
    /**
     * Any bytes would do, since the tests only compare what was written to disk with what was
     * served.
     */
    private static final byte[] IMAGE = "not really a png".getBytes(StandardCharsets.UTF_8);

    private final Application context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private String success;
    private String error;
    /**
     * Set by either callback; once it is non-null the wait ends, and its identity shows which
     * thread delivered the result.
     */
    private Thread callbackThread;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/wallpaper.png")) {
                // The length is declared up front, so the client receives a fixed-length body of
                // exactly these bytes.
                exchange.sendResponseHeaders(200, IMAGE.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(IMAGE);
                }
            } else if (path.equals("/share/wallpaper")) {
                // A 302 to a relative Location with no body (-1); the download only succeeds if
                // the client follows it to /wallpaper.png.
                exchange.getResponseHeaders().add("Location", "/wallpaper.png");
                exchange.sendResponseHeaders(302, -1);
            } else {
                // Every other path, such as /missing.png, gets a 404 with no body, which drives
                // the error case.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    /** Starts the download and runs the started service's intent as Android would. */
    private void download(String url, File destination) {
        MediaDownloadIntentService.download(context, url, destination.getPath(), new ResultCallbackReceiver.StringCallback<String>() {
            @Override
            public void onSuccess(String result) {
                success = result;
                callbackThread = Thread.currentThread();
            }

            @Override
            public void onError(String message) {
                error = message;
                callbackThread = Thread.currentThread();
            }
        });
        // Under Robolectric, starting a service only records the intent; it is taken here and
        // handed to a built service instead.
        Intent intent = shadowOf(context).getNextStartedService();
        // create() runs onCreate, then startCommand delivers the intent with flags 0 and start id
        // 1.
        Robolectric.buildIntentService(MediaDownloadIntentService.class, intent).create().startCommand(0, 1);
        // Async.until also idles the main looper, which is where the callback has to run.
        Async.until(() -> callbackThread != null);
        // The result must reach the callback on the main thread, not on the thread that did the
        // download.
        assertSame(Looper.getMainLooper().getThread(), callbackThread);
    }

    @Test
    public void downloadsTheFileAndReportsItsPath() throws Exception {
        // The media subfolder is not created by the test, so a successful download shows the
        // service creates missing parent folders.
        File destination = new File(context.getFilesDir(), "media/wallpaper.png");
        download(base + "/wallpaper.png", destination);
        // On success, the callback receives the destination path it was given.
        assertEquals(destination.getPath(), success);
        assertArrayEquals(IMAGE, Files.readAllBytes(destination.toPath()));
    }

    @Test
    public void followsRedirects() throws Exception {
        File destination = new File(context.getFilesDir(), "shared.png");
        // The server answers this path with a 302 to /wallpaper.png, so the same bytes must end up
        // on disk.
        download(base + "/share/wallpaper", destination);
        assertEquals(destination.getPath(), success);
        assertArrayEquals(IMAGE, Files.readAllBytes(destination.toPath()));
    }

    @Test
    public void httpErrorReportsAnErrorWithTheShortToast() {
        File destination = new File(context.getFilesDir(), "missing.png");
        download(base + "/missing.png", destination);
        assertNull(success);
        assertEquals("Error in file download.", error);
        // An HTTP error leaves no file behind at the destination.
        assertFalse(destination.exists());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void offlineReportsAnErrorWithTheLongToast() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline. The service then reports the same
        // error text but shows its connectivity message as a long toast, instead of the short
        // toast used for HTTP errors.
        shadowOf(manager).setActiveNetworkInfo(null);
        download(base + "/wallpaper.png", new File(context.getFilesDir(), "offline.png"));
        assertEquals("Error in file download.", error);
        assertEquals("Please check your internet connectivity and try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
