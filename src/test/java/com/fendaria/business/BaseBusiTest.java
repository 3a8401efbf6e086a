/*
 * Robolectric tests that send requests to a Loopback server and check both what was sent and the
 * parsed result returned through the UiCallBack. Each test builds a Req, a BaseBusi subclass aimed
 * at the server. run executes it, waits for the callback, checks that the callback received that
 * same request and returns its parse result. The server is stopped after each test, which also
 * releases any held request.
 */
package com.fendaria.business;

import static org.junit.Assert.*;

import android.os.AsyncTask;

import com.fendaria.Loopback;
import com.fendaria.common.KeyValue;
import com.fendaria.myinterface.UiCallBack;
import com.fendaria.network.UploadFileVO;
import com.fendaria.parse.*;
import com.quatenix.bysq.Hosts;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseBusiTest {
    private final Loopback server;
    private final ArrayList<BaseBusi> answers = new ArrayList<BaseBusi>();
    /**
     * Collects every request passed to the callback, so tests can tell whether the callback fired
     * and how often.
     */
    private final UiCallBack cb = answers::add;

    public BaseBusiTest() throws Exception {
        server = new Loopback();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A caller's request: the test server as domain, and what prepare fills in. */
    class Req extends BaseBusi {
        HashMap<String, String> form;
        HashMap<String, UploadFileVO> files;

        Req(Class<?> cls, String domain) {
            super(cb, cls);
            this.domain = domain;
        }

        @Override
        protected void prepare() {
            reqParam = "api.php";
            if (form != null) setFormData(form);
            if (files != null) setUploadFileData(files);
        }
    }

    private BaseParse run(Req req) throws InterruptedException {
        // Clearing first means the wait below only ends on this request's callback.
        answers.clear();
        req.iExecute();
        Hosts.await(() -> !answers.isEmpty());
        assertEquals(req, answers.get(0));
        return req.getBaseStruct();
    }

    private BaseParse reply(String json, Class<?> cls) throws InterruptedException {
        server.reply = json.getBytes();
        return run(new Req(cls, server.url()));
    }

    @Test
    public void postsFormHeadersAndGivesTheParsedReplyWithItsCode() throws Exception {
        // A 201 status checks that a success other than 200 is still parsed and keeps its code.
        server.status = 201;
        server.reply = "{\"code\":7}".getBytes();
        Req req = new Req(BaseParse.class, server.url());
        req.form = new HashMap<String, String>();
        req.form.put("name", "a b&c");
        req.pushHeadPropertys(new KeyValue("X-App", "bysq"));
        // The test expects a header with an empty value to be left off the request.
        req.pushHeadPropertys(new KeyValue("X-Empty", ""));
        BaseParse parse = run(req);
        assertEquals("POST", server.method);
        assertEquals("/api.php", server.path);
        assertEquals("application/x-www-form-urlencoded", server.headers.getFirst("Content-Type"));
        assertEquals("name=a+b%26c", new String(server.body));
        assertEquals("bysq", server.headers.getFirst("X-App"));
        assertFalse(server.headers.containsKey("X-Empty"));
        assertEquals(7, parse.jsonObject.getInt("code"));
        assertEquals(201, parse.httpResponseCode);
        // The test expects a log entry under a tag that names the request class.
        assertFalse(ShadowLog.getLogsForTag("busi Req url=").isEmpty());
    }

    @Test
    public void sendsMultipartFilesARawBodyOrAPlainGet() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "file-bytes".getBytes());
        UploadFileVO vo = new UploadFileVO();
        vo.filePath = file.getPath();
        Req multipart = new Req(BaseParse.class, server.url());
        multipart.form = new HashMap<String, String>();
        multipart.form.put("user", "u1");
        multipart.files = new HashMap<String, UploadFileVO>();
        multipart.files.put("pic", vo);
        run(multipart);
        String sent = new String(server.body);
        assertTrue(server.headers.getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
        assertTrue(sent.contains("name=\"user\"\r\n\r\nu1\r\n"));
        assertTrue(sent.contains("name=\"pic\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\nfile-bytes\r\n"));

        Req raw = new Req(BaseParse.class, server.url());
        // A raw buffer wins over the form map, so the body is exactly these three bytes and the
        // request is a POST.
        raw.buffer = new byte[] {1, 2, 3};
        raw.form = new HashMap<String, String>();
        run(raw);
        assertEquals("POST", server.method);
        assertArrayEquals(new byte[] {1, 2, 3}, server.body);

        // With no buffer, form or files, nothing is written and the request stays a GET.
        run(new Req(BaseParse.class, server.url()));
        assertEquals("GET", server.method);
    }

    @Test
    public void failedRequestsGiveNoDataAndNoDomainRunsNothing() throws Exception {
        Req timeout = new Req(BaseParse.class, server.url());
        // The 200 ms read timeout expires long before the 3000 ms hold, so no status is read and
        // the code stays -1.
        server.holdMillis = 3000;
        timeout.setReadTimeout(200);
        assertNull(run(timeout).jsonObject);
        assertEquals(-1, timeout.getBaseStruct().httpResponseCode);
        server.holdMillis = 0;

        // An error status keeps its code, but no body is read, so jsonObject stays null.
        server.status = 500;
        BaseParse error = reply("{}", BaseParse.class);
        assertNull(error.jsonObject);
        assertEquals(500, error.httpResponseCode);

        // Empty and null domains must neither reach the server nor call back. The sleep and the
        // idled main looper give any stray callback a chance to run, and the single answer left is
        // the one from the 500 request.
        int before = server.requests;
        new Req(BaseParse.class, "").iExecute();
        new Req(BaseParse.class, null).iExecute();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(before, server.requests);
        assertEquals(1, answers.size());
    }

    @Test
    public void cancelStopsARunningRequestWithoutCallback() throws Exception {
        // A 30 s hold keeps the request blocked until it is cancelled.
        server.holdMillis = 30000;
        Req req = new Req(BaseParse.class, server.url());
        req.iExecute();
        // Cancelling only after the server has the request checks that a connection already in
        // flight is stopped.
        Hosts.await(() -> server.requests == 1);
        req.iCancle();
        Hosts.await(() -> req.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(req.isCancelled());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void parsersReadTheirReplies() throws Exception {
        // Each reply is parsed by the class passed in; VersionParse is expected to copy code and
        // the version fields into code and versionInfo.
        VersionParse version = (VersionParse) reply("{\"code\":3,\"appname\":\"a\",\"updateflag\":\"1\",\"packsize\":\"2M\","
                + "\"updatetime\":\"t\",\"des\":\"d\",\"packurl\":\"http://p\"}", VersionParse.class);
        assertEquals(3, version.code);
        assertEquals("http://p", version.versionInfo.packurl);
        assertEquals("1", version.versionInfo.updateflag);

        GetLocaionParse loc = (GetLocaionParse) reply("{\"location\":{\"latitude\":31.5,\"longitude\":121.25}}", GetLocaionParse.class);
        assertEquals(31.5, loc.location.getLatitude(), 0);
        assertEquals(121.25, loc.location.getLongitude(), 0);
        // A location built from latitude and longitude alone is expected to have accuracy 0.
        assertEquals(0f, loc.location.getAccuracy(), 0);

        // BinaryParse keeps the raw bytes, so even a reply that is not JSON succeeds.
        BinaryParse bin = (BinaryParse) reply("not json", BinaryParse.class);
        assertArrayEquals("not json".getBytes(), bin.revData);
    }

    @Test
    public void parsersRefuseMissingOrBadData() throws Exception {
        VersionParse version = new VersionParse();
        // The reply lacks updatetime and the later fields, so parse fails but keeps the fields
        // read so far, and updatetime stays an empty string.
        assertFalse(version.parse("{\"code\":4,\"appname\":\"a\",\"updateflag\":\"0\",\"packsize\":\"1\"}".getBytes()));
        assertEquals(4, version.code);
        assertEquals("0", version.versionInfo.updateflag);
        assertEquals("", version.versionInfo.updatetime);

        GetLocaionParse loc = new GetLocaionParse();
        // Without longitude, parsing fails and no location is made; parse type 2 is refused as
        // well.
        assertFalse(loc.parse("{\"location\":{\"latitude\":1}}".getBytes()));
        assertNull(loc.location);
        assertFalse(new GetLocaionParse(2).parse("{\"location\":{\"latitude\":1,\"longitude\":2}}".getBytes()));

        assertFalse(new BaseParse().parse("<html>".getBytes()));
        assertFalse(new BaseParse().parse(null));
        // Any parse type other than 0 accepts data that is not JSON, as long as it is not null.
        assertTrue(new BaseParse(1).parse("<html>".getBytes()));
    }
}
