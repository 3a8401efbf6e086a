/*
 * Sends one bug report through BugCollectBusi to the backend stub. It checks that the listener
 * gets the same busi back with a 200 response and code 0, and that the stub appended the report
 * line to its file.
 */
package com.quatenix.bysq.busi;

import static org.junit.Assert.*;

import backend.BackendStub;

import com.fendaria.business.BaseBusi;
import com.fendaria.config.FrameworkConfig;
import com.quatenix.bysq.Hosts;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BugCollectBusiTest {
    @Test
    public void reportReachesTheBackendWhichKeepsIt() throws Exception {
        // A fresh temp file, because the stub appends to its report file and an older run's lines
        // must not count.
        File reports = File.createTempFile("bugreports", ".txt");
        BackendStub backend = BackendStub.start(FrameworkConfig.getInst().getDomain(), reports);
        try {
            ArrayList<BaseBusi> answers = new ArrayList<BaseBusi>();
            // The listener collects each finished busi, on the main looper.
            BugCollectBusi busi = new BugCollectBusi(answers::add);
            busi.content = "crash at start";
            busi.channel = "bysq";
            busi.vercode = "1";
            busi.vername = "1.0";
            busi.iExecute();
            // Idles the main looper until the reply has reached the listener, for up to 10 s.
            Hosts.await(() -> !answers.isEmpty());
            assertEquals(busi, answers.get(0));
            assertEquals(200, busi.getBaseStruct().httpResponseCode);
            assertEquals(0, busi.getBaseStruct().jsonObject.getInt("code"));
            String kept = new String(Files.readAllBytes(reports.toPath()), "UTF-8");
            // The stub writes "channel= vercode= vername= content=" from the posted form fields,
            // one report per line.
            assertTrue(kept, kept.contains("channel=bysq vercode=1 vername=1.0 content=crash at start"));
        } finally {
            backend.stop();
        }
    }
}
