/*
 * Runs a small smokers-and-friends problem through SGSearch and, on a second thread, acts as a
 * client of the interactive debug server that watches that search. main loads the description and
 * evidence, points InteractiveControl at a connection-file directory, starts the client and then
 * searches on its own thread for as long as InteractiveControl.checkContinue returns true. The
 * client reads the server's port from the connection file and sends each request over a new
 * loopback socket. It prints every response, follows one link found in a row, and sends a
 * ResumeSGSearch with requestStop set as its last request.
 */
package com.ibm.bluej.consistency.interactive;

import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.term.StringTerm;
import com.ibm.bluej.commonutil.FileUtil;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Example of the debug server: a small search loop calls InteractiveControl.checkContinue while a
 * client thread queries the paused search over a socket on this machine and prints the rows it
 * gets back, then stops the search.
 * <p>Usage: InteractiveExample [connectionFileDir] (a new temporary directory when not given)
 */
public class InteractiveExample {

    static final String DESCRIPTION =
        "// smokers and their friends\n" +
        "-1.0 :: smokes(x)\n" +
        "1.5 :: friends(x, y) ^ smokes(x) ^ smokes(y)\n" +
        "PROPOSE> smokes(x) RANDOM: person(x)\n";
    static final String[] PEOPLE = {"Anna", "Bob", "Carl"};
    static final String[][] FRIENDS = {{"Anna", "Bob"}, {"Bob", "Anna"}, {"Bob", "Carl"}};
    
    public static void main(String[] args) throws Exception {
        final File dir = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("sgi").toFile();
        // A temporary directory is always marked for deletion on exit; a directory given as an
        // argument is marked only when this mkdirs call created it, so one that already existed is
        // kept.
        if (dir.mkdirs() || args.length == 0) {
            dir.deleteOnExit();
        }
        InteractiveControl.connectionFileDir = dir.getAbsolutePath() + File.separator;
        loadProblem();
        Thread client = new Thread() {
            public void run() {
                try {
                    // Waits up to 30 seconds for the port; any failure in the client ends the
                    // whole process with status 1.
                    runClient(waitForPort(dir, 30000));
                } catch (Exception e) {
                    e.printStackTrace();
                    System.exit(1);
                }
            }
        };
        client.start();
        // Seed 1 makes the sequence of proposals the same on every run, though the number of steps
        // depends on when the client stops the search.
        int steps = search(new Random(1));
        client.join();
        InteractiveControl.finish();
        System.out.println("Search stopped after " + steps + " steps, weight " + SGSearch.getWeight());
    }
    
    static void loadProblem() {
        SGSearch.loadDescription(DESCRIPTION);
        for (String p : PEOPLE) {
            SGSearch.evidence(ScanTerm.basicFromString("person(" + p + ")"));
        }
        for (String[] f : FRIENDS) {
            SGSearch.evidence(ScanTerm.basicFromString("friends(" + f[0] + "," + f[1] + ")"));
        }
    }
    
    /**
     * A Metropolis search that flips whether a random person smokes, until checkContinue says stop.
     * @return the number of steps taken
     */
    static int search(Random rand) throws InterruptedException {
        int steps = 0;
        while (InteractiveControl.checkContinue()) {
            ScanTerm t = ScanTerm.basicFromString("smokes(" + PEOPLE[rand.nextInt(PEOPLE.length)] + ")");
            boolean wasTrue = SGSearch.isTrue(t);
            // The flip is made first and its weight change is read back from nowTrue or nowFalse.
            double delta = wasTrue ? SGSearch.nowFalse(t) : SGSearch.nowTrue(t);
            // Metropolis acceptance: a change of zero or more is always kept, and a negative one
            // is undone when the uniform draw is at least exp(delta); a change of -1.0 is kept
            // with probability exp(-1.0), about 0.37.
            if (delta < 0 && rand.nextDouble() >= Math.exp(delta)) {
                if (wasTrue) {
                    SGSearch.nowTrue(t);
                } else {
                    SGSearch.nowFalse(t);
                }
            }
            steps++;
            Thread.sleep(1);
        }
        return steps;
    }
    
    static void runClient(int port) throws Exception {
        for (String r : new String[] {"formulas", "constants", "groundCount", "proposals"}) {
            show(port, new SimpleRequest(r));
        }
        FollowLink link = null;
        // link keeps the first link found in PEOPLE order and stays null when no row of any smokes
        // query carries one.
        for (String p : PEOPLE) {
            QueryTerm terms = new QueryTerm();
            terms.parts = new ATerm[] {new StringTerm("smokes"), new StringTerm(p)};
            FollowLink found = firstLink(show(port, terms));
            link = link == null ? found : link;
        }
        QueryTerm formulas = new QueryTerm();
        formulas.parts = new ATerm[] {new StringTerm("friends"), new StringTerm("Bob"), new StringTerm("Carl")};
        formulas.showFormulas = true;
        formulas.isPositive = true;
        show(port, formulas);
        if (link == null) {
            System.out.println("(nobody smokes now: no link to follow)");
        } else {
            show(port, link);
        }
        ResumeSGSearch stop = new ResumeSGSearch();
        stop.requestStop = true;
        show(port, stop);
    }
    
    /**
     * Reads the port from the connection file that the server writes into dir.
     */
    static int waitForPort(File dir, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Only the first file listed is read; the text after its last colon is the port, so
            // "a:4242" gives 4242, and a file with no colon yet is read again on the next pass.
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                String conn = FileUtil.readFileAsString(files[0]).trim();
                if (conn.indexOf(':') >= 0) {
                    return Integer.parseInt(conn.substring(conn.lastIndexOf(':') + 1));
                }
            }
            Thread.sleep(InteractiveControl.CHECK_PERIOD);
        }
        throw new IllegalStateException("No connection file in " + dir);
    }
    
    static SGIResponse send(int port, SGIRequest request) throws Exception {
        Socket sock = new Socket(InetAddress.getLoopbackAddress(), port);
        try {
            sock.setSoTimeout(30000);
            // The request is written and flushed before the ObjectInputStream is made, because its
            // constructor blocks until it reads the header sent back on the other side.
            ObjectOutputStream oos = new ObjectOutputStream(sock.getOutputStream());
            oos.writeObject(request);
            oos.flush();
            return (SGIResponse) new ObjectInputStream(sock.getInputStream()).readObject();
        } finally {
            sock.close();
        }
    }
    
    static FollowLink firstLink(SGIResponse response) {
        // Takes the first part, row by row, that holds linkId=<digits>&linkType=<word>;
        // "linkId=7&linkType=term" gives id 7 and type "term".
        Pattern linkPat = Pattern.compile("linkId=(\\d+)&linkType=(\\w+)");
        for (SGIResponse.Row row : response.rows) {
            for (String part : row.parts) {
                Matcher m = linkPat.matcher(part);
                if (m.find()) {
                    FollowLink link = new FollowLink();
                    link.linkId = Integer.parseInt(m.group(1));
                    link.linkType = m.group(2);
                    return link;
                }
            }
        }
        return null;
    }
    
    private static SGIResponse show(int port, SGIRequest request) throws Exception {
        SGIResponse response = send(port, request);
        // A SimpleRequest prints its request name and any other request prints its toString.
        String req = request instanceof SimpleRequest ? ((SimpleRequest) request).request : request.toString();
        System.out.println("> " + request.getClass().getSimpleName() + " " + req + ": " + response.type);
        for (SGIResponse.Row row : response.rows) {
            System.out.println("    " + String.join(" | ", row.parts)
                    + (row.attributes == null ? "" : "  [" + String.join(", ", row.attributes) + "]"));
        }
        return response;
    }
}
