/*
 * Runs a paused search end to end over a loopback socket. A background thread spins on
 * InteractiveControl.checkContinue while the test acts as a client through
 * InteractiveExample.send. The steps go in order: set the connection-file folder, load the problem
 * and assert facts, start the search, and read the port from the file the server writes. Then the
 * test queries terms, formulas and links, resumes, sends a refused class, and stops. Last, a
 * request left waiting is answered when finish() runs.
 */
package com.ibm.bluej.consistency.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.term.StringTerm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InteractiveControlTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    
    /**
     * Joins each row's parts with "|", so a row with parts smokes and 2.0 becomes "smokes|2.0",
     * the form the contains checks below match against.
     */
    private static List<String> rows(SGIResponse r) {
        List<String> rows = new ArrayList<String>();
        for (SGIResponse.Row row : r.rows) {
            rows.add(String.join("|", row.parts));
        }
        return rows;
    }
    
    /** a request type that no client sends; notes whether the server read it */
    static class Probe extends SGIRequest {
        private static final long serialVersionUID = 1L;
        /**
         * Volatile because deserialization may set it on the server's thread while the test thread
         * reads it.
         */
        static volatile boolean read;
        /**
         * Java serialization calls this only when a Probe is actually decoded, so read stays false
         * unless the stream was read.
         */
        private void readObject(java.io.ObjectInputStream in) throws Exception {
            in.defaultReadObject();
            read = true;
        }
    }
    
    /**
     * Scans every live thread for an InteractiveControl parked in WAITING; the end of the test
     * polls this so finish() runs only after the late request is blocked.
     */
    private static boolean serverWaits() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof InteractiveControl && t.getState() == Thread.State.WAITING) {
                return true;
            }
        }
        return false;
    }
    
    @Test(timeout = 60000)
    public void clientQueriesThePausedSearchOverLoopbackAndStopsIt() throws Exception {
        File dir = tmp.newFolder();
        // Set before the search thread starts, so the connection file is written inside the
        // temporary folder that the check below looks in.
        InteractiveControl.connectionFileDir = dir.getPath() + File.separator;
        InteractiveExample.loadProblem();
        SGSearch.nowTrue(ScanTerm.basicFromString("smokes(Bob)"));
        SGSearch.nowTrue(ScanTerm.basicFromString("smokes(Carl)"));
        final AtomicInteger steps = new AtomicInteger();
        // Each pass through checkContinue bumps steps, which lets the test see whether the search
        // is running or held.
        Thread search = new Thread() {
            public void run() {
                while (InteractiveControl.checkContinue()) {
                    steps.incrementAndGet();
                }
            }
        };
        // Daemon, so a search that never stops cannot keep the JVM alive.
        search.setDaemon(true);
        search.start();
        int port = InteractiveExample.waitForPort(dir, 20000);
        // The connection file is named after the local host name, a dot and the port.
        assertTrue(new File(dir, java.net.InetAddress.getLocalHost().getHostName() + "." + port).exists());
        
        List<String> ground = rows(InteractiveExample.send(port, new SimpleRequest("groundCount")));
        // Snapshot taken once the server is answering; the equality check after the queries shows
        // the count did not move while the client worked.
        int paused = steps.get();
        // 3 person, 3 friends, 2 smokes
        assertTrue(ground.toString(), ground.contains("Total positive ground|8"));
        assertTrue(ground.toString(), ground.contains("smokes|2.0"));
        List<String> formulas = rows(InteractiveExample.send(port, new SimpleRequest("formulas")));
        assertTrue(formulas.toString(), formulas.contains("All dynamic formulas:"));
        List<String> proposals = rows(InteractiveExample.send(port, new SimpleRequest("proposals")));
        assertEquals(proposals.toString(), 1, proposals.size());
        
        QueryTerm q = new QueryTerm();
        q.parts = new ATerm[] {new StringTerm("smokes"), new StringTerm("Bob")};
        SGIResponse found = InteractiveExample.send(port, q);
        assertEquals(InteractiveControl.MATCHING_TERMS, found.type);
        assertEquals(1, found.rows.size());
        SGIResponse.Row row = found.rows.iterator().next();
        assertEquals("smokes", row.parts[0]);
        assertEquals("Bob", row.parts[1]);
        FollowLink link = InteractiveExample.firstLink(found);
        assertNotNull(link);
        assertEquals("Creates", link.linkType);
        // Following the Creates link from smokes(Bob) yields two rows.
        List<String> creates = rows(InteractiveExample.send(port, link));
        assertEquals(creates.toString(), 2, creates.size());
        q.parts = new ATerm[] {new StringTerm("friends"), new StringTerm("Bob"), new StringTerm("Carl")};
        q.showFormulas = true;
        q.isPositive = true;
        SGIResponse matching = InteractiveExample.send(port, q);
        assertEquals(InteractiveControl.MATCHING_FORMULAS, matching.type);
        assertEquals(rows(matching).toString(), 1, matching.rows.size());
        // the search waits at checkContinue while the client works
        assertEquals(paused, steps.get());
        
        // resuming lets the search go on and forgets the links
        assertEquals(InteractiveControl.RESUMED, InteractiveExample.send(port, new ResumeSGSearch()).type);
        // Gives the resumed search time to loop so the step count can grow.
        Thread.sleep(200);
        assertTrue(steps.get() > paused);
        // A link obtained before resuming is now answered with the exception prefix plus
        // LINK_TOO_OLD.
        assertEquals(InteractiveControl.EXCEPTION_PREFIX + InteractiveControl.LINK_TOO_OLD,
                InteractiveExample.send(port, link).type);
        // a class outside the requests is refused before it is read
        try {
            // The server may drop the connection, which surfaces here as an IOException; only
            // Probe.read matters.
            InteractiveExample.send(port, new Probe());
        } catch (java.io.IOException expected) {
        }
        assertFalse(Probe.read);
        ResumeSGSearch stop = new ResumeSGSearch();
        stop.requestStop = true;
        InteractiveExample.send(port, stop);
        // Waits at most 10 seconds for the search loop to see the stop and exit.
        search.join(10000);
        assertFalse(search.isAlive());
        assertFalse(InteractiveControl.checkContinue());
        // a request still waiting for the search is answered when the search finishes
        final SGIResponse[] late = new SGIResponse[1];
        Thread client = new Thread() {
            public void run() {
                try {
                    late[0] = InteractiveExample.send(port, new SimpleRequest("constants"));
                } catch (Exception e) {
                }
            }
        };
        client.start();
        // Polls up to 1000 times at 10 ms, about 10 seconds, for the server thread to block.
        for (int i = 0; i < 1000 && !serverWaits(); i++) {
            Thread.sleep(10);
        }
        InteractiveControl.finish();
        client.join(10000);
        assertNotNull(late[0]);
    }
}
