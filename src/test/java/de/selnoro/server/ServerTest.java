/*
 * Robolectric tests of Address and ConnectionManager against a JDK HttpServer on a free local
 * port. The server writes one text record per request into the requests queue and answers from
 * replies by path. Each callback pushes its result into results, wrapped in Optional so that a
 * null result can be told apart from a poll that timed out. The tests rely on one worker serving
 * requests in order: equal priorities in submission order, higher priorities first. tearDown shuts
 * down the shared manager, and a later getInstance gives a working one.
 */
package de.selnoro.server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * Concurrent map and queues, because the server handler and the manager's callbacks run on
     * other threads than the test.
     */
    private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * LinkedBlockingQueue rejects null, so a null result is stored as an empty Optional.
     */
    private final BlockingQueue<Optional<Object>> results = new LinkedBlockingQueue<>();
    private final byte[] data = new byte[5000];
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same 5000 bytes on every run.
        new Random(1).nextBytes(data);
        replies.put("/json", "{\"ok\":true}".getBytes(UTF_8));
        replies.put("/text", "Grüße".getBytes(UTF_8));
        // Port 0 lets the system choose a free port; the helpers read it back through
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Notes "uri X-Key Content-Type\nbody"; a path without a reply gets 400.
        server.createContext("/", http -> {
            var headers = http.getRequestHeaders();
            requests.add(http.getRequestURI() + " " + headers.getFirst("X-Key") + " "
                    + headers.getFirst("Content-Type") + "\n" + text(http.getRequestBody().readAllBytes()));
            byte[] reply = replies.get(http.getRequestURI().getPath());
            // A length of 0 makes the reply chunked, so a body of any size can follow without
            // being counted first.
            http.sendResponseHeaders(reply == null ? 400 : 200, 0);
            http.getResponseBody().write(reply == null ? "{\"e\":1}".getBytes(UTF_8) : reply);
            http.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Shutting down the shared manager keeps its threads and queued work from reaching the
        // next test.
        ConnectionManager.getInstance().shutdown();
        server.stop(0);
    }

    @Test
    public void getAndPostDecodeReplies() throws Exception {
        Address get = address("/json");
        get.put("q", "a b&c");
        get.put("n", "1");
        get.setProperty("X-Key", "k1");
        get.getJSON((json, id) -> put(json), 0);
        assertTrue(((JSONObject) next()).getBoolean("ok"));
        // The space is sent as + and & as %26, the parameters keep the order they were put in, and
        // the X-Key property arrives as a request header.
        assertTrue(requests.take().startsWith("/json?q=a+b%26c&n=1 k1 "));

        Address post = address("/json");
        post.put("name", "Anna");
        post.put("file", file("rec.m4a", "voice".getBytes(UTF_8)));
        post.postGetJSON((json, id) -> put(json), 0);
        assertTrue(((JSONObject) next()).getBoolean("ok"));
        String body = requests.take();
        // Field values and file contents each sit between a blank line and CRLF, as multipart
        // parts do.
        assertTrue(body.contains("\r\n\r\nAnna\r\n") && body.contains("\r\n\r\nvoice\r\n"));
    }

    @Test
    public void getDecodesEachKindAndErrorAsNull() throws Exception {
        replies.put("/data", data);
        replies.put("/array", "[1,\"two\"]".getBytes(UTF_8));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3x2 PNG made in memory, so the decoded bitmap's size can be checked.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        replies.put("/png", png.toByteArray());

        address("/text").getString((s, id) -> put(s), 0);
        assertEquals("Grüße", next());
        address("/array").getJSONArray((array, id) -> put(array), 0);
        assertEquals("two", ((JSONArray) next()).getString(1));
        File out = file("out", new byte[0]);
        // The receiver must see the complete file when called.
        address("/data").getFile(out, (file, id) -> put(file.length()), 0);
        // length() gives a long, so the expected value is 5000L.
        assertEquals(5000L, next());
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
        address("/png").getBitmap((bitmap, id) -> put(bitmap), 0);
        Bitmap bitmap = (Bitmap) next();
        assertEquals("3x2", bitmap.getWidth() + "x" + bitmap.getHeight());

        // Five nulls follow: /text is not JSON, and /bad gets status 400, which gives null for
        // each of the four kinds of result.
        address("/text").getJSON((json, id) -> put(json), 0);
        Address bad = address("/bad");
        bad.getString((s, id) -> put(s), 0);
        bad.getJSONArray((array, id) -> put(array), 0);
        bad.getFile(out, (file, id) -> put(file), 0);
        bad.getBitmap((b, id) -> put(b), 0);
        for (int i = 0; i < 5; i++)
            assertNull(next());
    }

    @Test
    public void multipartBodyHoldsFieldsAndFiles() throws Exception {
        // Includes 0, 255 and a CRLF, so any change to raw bytes, or framing broken by a line end
        // inside file data, would show.
        byte[] small = {0, (byte) 255, '\r', '\n', 'x'};
        Address post = address("/json");
        post.put("title", "Grüße €");
        post.put("nö", "1");
        post.put("big", file("big.bin", data));
        post.put("smäll", file("small.bin", small));
        post.postGetString((reply, id) -> put(reply), 0);
        assertEquals("{\"ok\":true}", next());

        String[] request = requests.take().split("\n", 2);
        // The record line is "/json null multipart/form-data; boundary=B", with null because no
        // X-Key was set; splitting on the anchored pattern leaves "" and B, and the body's
        // delimiters are B prefixed by "--".
        String boundary = "--" + request[0].split("^/json null multipart/form-data; boundary=")[1];
        String part = boundary + "\r\nContent-Disposition: form-data; name=";
        String binary = ".bin\"\r\nContent-Transfer-Encoding: binary\r\n\r\n";
        String body = request[1];
        // The body was read one byte per character, so the expected text is built from the UTF-8
        // bytes in the same way.
        assertTrue(body.contains(part + "\"title\"\r\n\r\n" + text("Grüße €".getBytes(UTF_8)) + "\r\n"));
        // Names are sent as UTF-8, like the values.
        assertTrue(body.contains(part + "\"" + text("nö".getBytes(UTF_8)) + "\"\r\n\r\n1\r\n"));
        assertTrue(body.contains(part + "\"big\"; filename=\"big" + binary + text(data) + "\r\n"));
        assertTrue(body.contains(part + "\"" + text("smäll".getBytes(UTF_8)) + "\"; filename=\"small"
                + binary + text(small) + "\r\n"));
        // Four parts give six pieces: the empty text before the first delimiter, the four parts,
        // and the closing "--\r\n"; the -1 limit keeps empty pieces.
        assertEquals(6, body.split(boundary, -1).length);
        assertTrue(body.endsWith(boundary + "--\r\n"));
    }

    @Test
    public void addressWithoutPathAsksForTheRoot() throws Exception {
        replies.put("/", "root".getBytes(UTF_8));
        // The constructor without a path, so the request has to be sent to "/".
        Address root = new Address("http", "127.0.0.1", server.getAddress().getPort());
        root.getString((s, id) -> put(s), 0);
        root.put("q", "1");
        root.getString((s, id) -> put(s), 0);
        assertEquals("root", next());
        assertEquals("root", next());
        // Discards the record of the first request, made without parameters.
        requests.take();
        assertTrue(requests.take().startsWith("/?q=1 "));
    }

    @Test
    public void higherPriorityFirstAndClearedNeverRun() throws Exception {
        Address text = address("/text");
        // Occupies the only worker, so the next four requests wait in the queue.
        CompletableFuture<Object> release = block(text);
        // Each pair is {priority, id}; they run as 5, 3, then the two priority-1 tasks in
        // submission order, 1 then 2.
        for (int[] task : new int[][] {{1, 1}, {5, 5}, {1, 2}, {3, 3}})
            text.getString(task[0], (s, id) -> put(id), task[1]);
        release.complete(null);
        for (int id : new int[] {5, 3, 1, 2})
            assertEquals(id, next());

        release = block(text);
        text.getString(7, (s, id) -> put(id), 7);
        text.getString((s, id) -> put(id), 8);
        // Drops the queued tasks 7 and 8; task 9, added afterwards, is the only one to run once
        // the worker is released.
        ConnectionManager.getInstance().clear(false);
        text.getString((s, id) -> put(id), 9);
        release.complete(null);
        assertEquals(9, next());
        assertTrue(results.isEmpty());
    }

    @Test
    public void requestAfterShutdownRunsOnFreshManager() throws Exception {
        ConnectionManager old = ConnectionManager.getInstance();
        old.shutdown();
        // The shut-down instance returns null instead of running the request.
        assertNull(old.get(address("/text").toURL(), Map.of(), 0, null, 0));
        // Address goes through getInstance, which hands out a working manager after the shutdown.
        address("/text").getString((s, id) -> put(s), 0);
        assertEquals("Grüße", next());
    }

    @Test
    public void networkAvailableWhenActiveConnected() {
        var context = RuntimeEnvironment.getApplication();
        var network = shadowOf(context.getSystemService(ConnectivityManager.class));
        for (boolean connected : new boolean[] {true, false}) {
            // The last argument of newInstance is the connected flag; everything else stays the
            // same, so only that flag decides the result.
            network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, 1, 0, true, connected));
            assertEquals(connected, ConnectionManager.networkAvailable(context));
        }
        // With no active network at all, the answer is false.
        network.setActiveNetworkInfo(null);
        assertFalse(ConnectionManager.networkAvailable(context));
    }

    private Address address(String path) {
        return new Address("http", "127.0.0.1", server.getAddress().getPort(), path);
    }

    private void put(Object result) {
        results.add(Optional.ofNullable(result));
    }

    /**
     * Waits at most 10 s; a callback that never comes fails on assertNotNull instead of hanging
     * the run.
     */
    private Object next() throws InterruptedException {
        Optional<Object> result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        return result.orElse(null);
    }

    /** Holds the single worker until release completes. */
    private CompletableFuture<Object> block(Address address) throws Exception {
        // The latch makes sure the blocking task is already running before block returns, so
        // requests made later have to queue behind it.
        CountDownLatch started = new CountDownLatch(1);
        CompletableFuture<Object> release = new CompletableFuture<>();
        address.get((stream, id) -> {
            started.countDown();
            // completeOnTimeout frees the worker after 10 s even if the test fails before
            // releasing it.
            release.completeOnTimeout(null, 10, TimeUnit.SECONDS).join();
        }, 0);
        assertTrue(started.await(10, TimeUnit.SECONDS));
        return release;
    }

    private File file(String name, byte[] bytes) throws Exception {
        // Writes into the app's cache directory, replacing any earlier file of that name.
        return Files.write(RuntimeEnvironment.getApplication().getCacheDir().toPath().resolve(name), bytes).toFile();
    }

    private static String text(byte[] bytes) {
        // ISO-8859-1 turns each byte into one character, so any binary data can be compared as
        // text, byte for byte.
        return new String(bytes, ISO_8859_1);
    }
}
