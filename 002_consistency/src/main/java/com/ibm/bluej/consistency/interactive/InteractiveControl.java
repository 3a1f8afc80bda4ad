/*
 * Runs a daemon socket server that lets a debugging client pause the consistency search, inspect
 * its state, and then resume or stop it. The search thread calls checkContinue at each step. That
 * call starts the server thread on first use and, once a client has asked for interactivity, hands
 * over control and waits on the shared monitor. The server thread reads one serialized request per
 * connection, blocks in process until the search grants interactivity, and then answers from
 * search state; a ResumeSGSearch clears the flags and wakes the search. Responses embed HTML
 * anchors whose ids map to live objects in links, and FollowLink requests later expand those
 * objects.
 */
package com.ibm.bluej.consistency.interactive;

import com.ibm.bluej.consistency.IndexEntry;
import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.formula.FormulaCreate;
import com.ibm.bluej.consistency.formula.RemovableFormula;
import com.ibm.bluej.consistency.proposal.Proposal;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.CompositeTerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.term.SparseVectorTerm;
import com.ibm.bluej.consistency.term.TermCollection;
import com.ibm.bluej.consistency.term.Updatable;
import com.ibm.bluej.consistency.util.IRandomAccessible;
import com.ibm.bluej.commonutil.FileUtil;
import com.ibm.bluej.commonutil.MutableDouble;
import com.ibm.bluej.commonutil.MutableDoubleHashMap;
import com.ibm.bluej.commonutil.MutableInteger;
import com.ibm.bluej.commonutil.RandomUtil;
import com.ibm.bluej.commonutil.Warnings;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * A simple socket api to allow debug information to be queried from the search control
 * loop.
 *
 */
public class InteractiveControl extends Thread {

    /**
     * run writes a file named host.port here holding "host:port" so a client can find the server;
     * the path is concatenated directly, so it needs a trailing separator.
     */
    public static String connectionFileDir = "/home/jdoe/debugServer/connectionFiles/";
    /**
     * First port tried; run increments it until a ServerSocket binds.
     */
    public static final int DEFAULT_PORT = 4756;
    /**
     * Milliseconds finish sleeps between checks that the server thread has ended.
     */
    public static final int CHECK_PERIOD = 100;
    static final String MATCHING_TERMS = "Matching terms";
    static final String MATCHING_FORMULAS = "Matching formulas";
    /**
     * Reply type when a FollowLink id was never issued, or has since been evicted or cleared from
     * links.
     */
    static final String LINK_TOO_OLD = "Link too old";
    static final String DUPLICATE_PAGE_ID = "Duplicate pageId";
    static final String RESUMED = "Resumed";
    /**
     * Prefixed to a reply type to mark it as an error.
     */
    static final String EXCEPTION_PREFIX = "EXCEPTION: ";
    public static final int MAX_PAGES = 4;    
    /** the classes a client request is made of; any other class in the stream is refused */
    static final ObjectInputFilter REQUEST_FILTER = ObjectInputFilter.Config.createFilter(
            "com.ibm.bluej.consistency.interactive.SGIRequest;com.ibm.bluej.consistency.interactive.SimpleRequest;"
            + "com.ibm.bluej.consistency.interactive.QueryTerm;com.ibm.bluej.consistency.interactive.FollowLink;"
            + "com.ibm.bluej.consistency.interactive.ResumeSGSearch;com.ibm.bluej.consistency.term.ATerm;"
            + "com.ibm.bluej.consistency.term.ValueTerm;com.ibm.bluej.consistency.term.StringTerm;"
            + "com.ibm.bluej.consistency.term.NumberTerm;!*");
    
    
    /**
     * If an interactive session is active, terminate it and proceed with search. Returns only after interactive session ends.
     */
    public static void finish() {
        // No server was ever started, so there is nothing to end.
        if (control == null) {
            return;
        }
        // Setting the flag under the monitor stops run's accept loop and makes later process calls
        // skip waiting for the search to pause.
        synchronized (control) {
            control.interactivityFinished = true;
            //a request waiting for interactivity is answered now
            control.notifyAll();
        }
        // Closing the server socket makes a blocked accept throw, so run reaches its loop test and
        // sees interactivityFinished; the close is repeated because the thread may be mid-request
        // the first time.
        while (control.isAlive()) {
            try {
                if (control.serverSock != null) {
                    control.serverSock.close();
                }
                Thread.sleep(CHECK_PERIOD);
            } catch (Exception e) {}
        }
    }


        
    
    /**
     * Provides the main API point. 
     * @return false if the search should exit now
     */
    public static boolean checkContinue() {
        // The first call creates and starts the single server thread; later calls reuse it.
        if (control == null) {
            control = new InteractiveControl(DEFAULT_PORT);
            control.start();
        }
        checkControl();
        // Becomes false only after a ResumeSGSearch with requestStop set.
        return control.searchShouldContinue;
    }




    /**
     * Allow interactive console to interact with consistency search.
     */
    private static void checkControl() {
        if (control == null) {
            return;
        }
        synchronized (control) { //TODO: is this the right lock to use here?
            // The server thread set interactivityRequested in process and is waiting on the
            // monitor; granting and notifying lets it answer queries while the search thread stays
            // parked here.
            if (control.interactivityRequested) { //search requests interactive mode
                control.interactivityGranted = true; //we grant it
                control.notify();
                //Now wait for the consistency.interactive calls to be finished
                try {
                    //This wait is where we will be if interactive mode ends with a checkContinue
                    control.wait();
                } catch (InterruptedException e) {
                    System.err.println("Unexpected interupt: ");
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Read by checkContinue; cleared only by a stop request.
     */
    private boolean searchShouldContinue = true;
    /**
     * Set by the server thread when a query arrives before the search has paused; checkControl
     * tests it at each step.
     */
    private boolean interactivityRequested = false;
    /**
     * True from the first grant until a resume, so every further query in the same pause runs
     * without waiting.
     */
    private boolean interactivityGranted = false;
    /**
     * Set by finish; ends run's accept loop and stops queries from waiting.
     */
    private boolean interactivityFinished = false;
    /**
     * Single instance used by the static methods and as the monitor for every hand-off between the
     * search thread and the server thread.
     */
    private static InteractiveControl control;

    
    /**
     * Kept as a field so finish can close it to unblock accept.
     */
    private ServerSocket serverSock;
    /**
     * Ends up as the port actually bound, which is the one written to the connection file.
     */
    private int port;
    
    
    private InteractiveControl(int port) {
        this.port = port;
        // Daemon, so the JVM can exit while accept is blocked.
        this.setDaemon(true);
    }
    
    public void run() {
        //0: Open a server socket, trying successive ports until one succeeds, then register the
        //port we will be running on in a file named for it in directory connectionFileDir.
        //Exit run method on registration failure after logging warning.
        while (!false) {
            try {
                // If binding fails, the next port is tried with no upper bound; for example, with
                // 4756 in use the server ends up on 4757.
                this.serverSock = new ServerSocket(this.port);
                break;
            } catch (IOException e) {
                //it didn't work, so try the next one
                this.port++;
            }
        }
        String hostname = null;
        try {
            // For example, on host h bound to 4757 this writes file h.4757 containing "h:4757";
            // deleteOnExit removes it at normal JVM exit.
            hostname = InetAddress.getLocalHost().getHostName();
            File connectionFile = new File(connectionFileDir+hostname+"."+port);
            FileUtil.writeFileAsString(connectionFile, hostname+":"+this.port);
            connectionFile.deleteOnExit();
        } catch (Throwable e) {
            // Any failure in the host lookup or file write returns from run without ever calling
            // accept, so the bound port answers no requests.
            if (Warnings.limitWarn("consistency.InteractiveControl", 20, "Could not start interactive control")) {
                e.printStackTrace();
            }
            return;
        }
        System.out.println("Interactive control available on "+hostname+":"+port);
    
        
        //1: loop until interactivityFinished=true:
        //1.a: wait for connection and serialized SGIRequest from the client
        //1.b: (may modify state) process the request and respond with SGIResponse
        while (!interactivityFinished) {
            // Each connection carries exactly one request and one response; try-with-resources
            // closes the socket even when reading fails.
            try (Socket openConn = this.serverSock.accept()) {
                // The output stream is built first because ObjectOutputStream writes its header on
                // construction, while ObjectInputStream's constructor blocks until it reads the
                // peer's header.
                ObjectOutputStream oos = new ObjectOutputStream(openConn.getOutputStream());
                ObjectInputStream ois = new ObjectInputStream(openConn.getInputStream());
                // The filter must be set before readObject; a class outside the allowed list makes
                // readObject throw, and the catch below reports it.
                ois.setObjectInputFilter(REQUEST_FILTER);
                SGIRequest in = (SGIRequest)ois.readObject();
                oos.writeObject(this.process(in));
                oos.flush();
                ois.close();
                oos.close();
                openConn.close();                
            } catch (Exception e) {
                // After finish, exceptions from the closed server socket are expected, so they are
                // not printed.
                if (!interactivityFinished) {
                    System.err.println("Exception in consistency interactivity: ");
                    e.printStackTrace();
                }
            }
        }
    
    }
        
    
    /**
     * Source for the random picks in queryTerm and queryFormulas.
     */
    private Random rand = new Random();
    /**
     * Maps ids embedded in HTML anchors to the objects they expose; insertion order lets process
     * evict the oldest ids first.
     */
    private LinkedHashMap<Integer, Object> links = new LinkedHashMap<Integer, Object>();
    /**
     * Only ever incremented, even when links is cleared, so a stale id can never resolve to a
     * newer object.
     */
    private MutableInteger linkIdGen = new MutableInteger(0);
    
    /**
     * Runs on the server thread. A resume or stop request is handled without waiting; every other
     * request first waits for the search to pause and then dispatches on its class. An unmatched
     * request class returns null.
     */
    public SGIResponse process(SGIRequest request) {
        //Do resume/stop first.
        if (request instanceof ResumeSGSearch) {
            // Clearing both flags makes the next query request a pause again, and notify wakes the
            // search thread waiting in checkControl.
            synchronized(control) {
                    control.interactivityRequested = false;
                    control.interactivityGranted = false;
                ResumeSGSearch req = (ResumeSGSearch)request;
                if (req.requestStop) {
                    control.searchShouldContinue = false;
                }
                control.notify();
            }
            // Cleared on resume, so FollowLink ids issued before resuming return LINK_TOO_OLD.
            this.links.clear();
            return new SGIResponse(RESUMED);
        }        
        //synchronize on control and wait using "control.notify()" and "control.wait()"
        //until interactivityGranted==true
        synchronized (control) {
            // Only the first query of a pause waits; wait() is on this, which is control because
            // process runs on the server thread's own instance. Once finish has run, queries
            // proceed without pausing the search.
            if (!control.interactivityGranted && !control.interactivityFinished) {
                control.interactivityRequested = true;
                try {
                    //This wait appears if we are waiting within checkContinue and will return there.
                    wait();
                } catch (InterruptedException e) {
                    System.err.println("Unexpected interupt: ");
                    e.printStackTrace();
                }
            }
        }
        SGIResponse response = null;
        if (request instanceof FollowLink) {
            FollowLink req = (FollowLink)request;
            response = this.followLink(req);
        } else if (request instanceof QueryTerm) {
            QueryTerm req = (QueryTerm)request;
            if (req.showFormulas) {
                response = queryFormulas(new ScanTerm(req.parts), req.maxRequested, req.isPositive);
            } else {
                response = queryTerm(new ScanTerm(req.parts), req.maxRequested);
            }
        } else if (request instanceof SimpleRequest) {
            SimpleRequest req = (SimpleRequest)request;
            response = new SGIResponse(req.request);
            if (req.request.equals("formulas")) {
                // Non-removable formulas are listed in full. Removable ones are counted and
                // offered to a sample of capacity 100, and the header then says whether all were
                // kept: 250 removable gives "Sample of 100", while 40 gives "All dynamic
                // formulas".
                Iterator<Formula> fit = SGSearch.getCRFState().formFinder.getFormulas();
                RandomUtil.Sample<Formula> formSample = new RandomUtil.Sample<Formula>(100);
                int remFormulaCount = 0;
                while (fit.hasNext()) {
                    Formula f = fit.next();
                    if (f instanceof RemovableFormula) {
                        remFormulaCount++;
                        formSample.maybeSave(f);
                        continue;
                    } else {
                        //This is one of the non-removable formulas
                        response.addSimpleRow(f.toString());    
                    } 
                }
                if (remFormulaCount > 100) {
                    response.addSimpleRow("Sample of 100 dynamic formulas:");
                } else {
                    response.addSimpleRow("All dynamic formulas:");
                }
                for (Formula f : formSample) {
                    response.addSimpleRow(f.toString());
                }
            } else if (req.request.equals("constants")) {
                for (String con : SGSearch.getCRFDescription().constants.keySet()) {
                    response.addSimpleRow(con);
                }
            } else if (req.request.equals("groundCount")) {
                response.addSimpleRow("Total positive ground",""+SGSearch.getCRFState().posGrnd.size());
                // Tallies positive ground terms by their first part; for example, p(a), p(b) and
                // q(a) give p=2.0 and q=1.0, and empty terms are counted under the ZERO_LENGTH
                // key. Row order follows HashMap iteration.
                HashMap<String, MutableDouble> countByPredicate = new HashMap<String, MutableDouble>();
                Iterator<IndexEntry> pos = SGSearch.getCRFState().posGrnd.getGroundTerms();
                while (pos.hasNext()) {
                    ScanTerm t  = pos.next().term;
                    if (t.parts.length > 0) {
                        MutableDoubleHashMap.increase(countByPredicate, t.parts[0].toString(), 1.0);
                    } else {
                        MutableDoubleHashMap.increase(countByPredicate, "*ZERO_LENGTH_TERMS*", 1.0);
                    }
                }
                for (Map.Entry<String, MutableDouble> e : countByPredicate.entrySet()) {
                    response.addSimpleRow(e.getKey(), e.getValue().toString());
                }
                response.addSimpleRow("Total negated ground",""+SGSearch.getCRFState().negGrnd.size());
            } else if (req.request.equals("proposals")) {
                if (SGSearch.getCRFDescription().proposals == null) {
                    response.addSimpleRow("Proposals not declaratively specified.");
                } else {
                    for (Proposal p : SGSearch.getCRFDescription().proposals.getProposals()) {
                        response.addSimpleRow(p.toString());
                    }
                }
            }
        }
        // Caps links at 10000. For example, at 10001 entries remove starts at 5000, so the 5000
        // oldest keys are collected first and then deleted, which avoids modifying the map while
        // iterating its key set.
        if (this.links.size() > 10000) {
            ArrayList<Integer> toRemove = new ArrayList<Integer>();
            int remove = this.links.size()/2;
            for (Integer oldest : this.links.keySet()) {
                toRemove.add(oldest);
                remove--;
                if (remove <= 0) {
                    break;
                }
            }
            for (Integer old : toRemove) {
                this.links.remove(old);
            }
        }
        return response;
    }

    
    /**
     * Expands a stored link object into rows: an IndexEntry lists its non-garbage creates, a
     * TermCollection lists its members only when linked as "TermCollection", a SparseVectorTerm
     * lists key and weight pairs, and a Function lists what uses it. Any other combination returns
     * a response with no rows.
     */
    private SGIResponse followLink(FollowLink request) {
        Object linked = this.links.get(request.linkId);
        if (linked == null) {
            // The id was never issued, or was evicted or cleared.
            return new SGIResponse(EXCEPTION_PREFIX+LINK_TOO_OLD);
        }
        SGIResponse response = new SGIResponse(request.linkType);
        if (linked instanceof IndexEntry) {
            for (FormulaCreate c : ((IndexEntry)linked).getCreates()) {
                if (c.isGarbage()) {
                    continue; //this create is irrelevant
                }
                response.addSimpleRow(c.toString());
            }
        } else if (linked instanceof TermCollection && request.linkType.equals("TermCollection")) {
            for (ATerm t : ((TermCollection)linked)) {
                response.addSimpleRow(this.displayString(t));
            }
        } else if (linked instanceof SparseVectorTerm) {
            for (Map.Entry<Object, MutableDouble> e : ((SparseVectorTerm)linked).value.entrySet()) {
                response.addSimpleRow(this.displayString(e.getKey()), e.getValue().toString());
            }
        } else if (linked instanceof Function) {
            for (Updatable u : ((Function)linked).getUsedBy()) {
                response.addSimpleRow(this.displayString(u));
            }
        } 
        return response;
    }
    
    /**
     * Builds one cell per term part plus a final "Creates" link to the entry, with the entry's
     * class name as the single attribute; a null entry adds no row.
     */
    private void makeQueryTermRow(SGIResponse response, IndexEntry e) {
        if (e == null) {
            return;
        }
        SGIResponse.Row row = new SGIResponse.Row();
        row.parts = new String[e.term.parts.length+1];
        for (int i=0; i<e.term.parts.length; i++) {
            row.parts[i] = this.displayString(e.term.parts[i]);
        }
        row.attributes = new String[1];
        row.attributes[0]  = e.getClass().getSimpleName();
        row.parts[row.parts.length-1] = link("Creates", "Creates", e);
        response.rows.add(row);
    }
    
    /**
     * maxRequested of 1 gives one random formula if any match; a value above 0 and below the match
     * count gives that many random picks; anything else, including 0, negatives or counts at or
     * above the match count, lists every match. For example, 3 of 10 gives three picks, and 20 of
     * 10 gives all ten.
     */
    private SGIResponse queryFormulas(ScanTerm t, int maxRequested, boolean isPositive) {
        SGIResponse response = new SGIResponse(MATCHING_FORMULAS);
        IRandomAccessible<Formula> found = SGSearch.getCRFState().formFinder.findMatching(isPositive, t);
        if (maxRequested == 1 && found.size() > 0) {
            response.addSimpleRow(found.getRandom(rand).toString());    
        } else if (maxRequested > 0 && maxRequested < found.size()) {
            for (int i=0; i<maxRequested; i++) {
                response.addSimpleRow(found.getRandom(rand).toString());    
            }
        } else {
            for (Formula e : found) {
                response.addSimpleRow(e.toString());
            }
        }
        return response;
    }
    
    /**
     * Uses the same count rules as queryFormulas, but over positive ground index entries, each
     * rendered by makeQueryTermRow.
     */
    private SGIResponse queryTerm(ScanTerm t, int maxRequested) {
        SGIResponse response = new SGIResponse(MATCHING_TERMS);
        IRandomAccessible<IndexEntry> found = SGSearch.getCRFState().posGrnd.find(t, NOBINDS);
        if (maxRequested == 1) {
            this.makeQueryTermRow(response, found.getRandom(rand));
        } else if (maxRequested > 0 && maxRequested < found.size()) {
            for (int i=0; i<maxRequested; i++) {
                this.makeQueryTermRow(response, found.getRandom(rand));
            }
        } else {
            for (IndexEntry e : found) {
                this.makeQueryTermRow(response, e);
            }
        }
        return response;
    }
    
    /**
     * Shared binding set passed to every find in queryTerm.
     */
    private Binds NOBINDS = new Binds(null);

    
    /**
     * Each call registers fresh link ids, so rendering the same object twice yields two different
     * ids.
     */
    String displayString(Object t) {
        StringBuffer buf = new StringBuffer();
        toDisplayString(t, buf);
        return buf.toString();        
    }
    
    private void toDisplayString(Object t, StringBuffer buf) {
        if (t instanceof TermCollection) {
            TermCollection tc = (TermCollection)t;
            // A collection larger than five shows its first five members and then a "..." link to
            // the whole collection; for example, eight members render as "{a b c d e...}" followed
            // by a depends link.
            if (tc.size() > 5) {
                buf.append("{");
                int count = 0;
                for (ATerm tci : tc) {
                    if (count != 0) {
                        buf.append(" ");
                    }
                    buf.append(tci.toString());
                    count++;
                    if (count >= 5) {
                        break;
                    }
                }
                buf.append(link("...","TermCollection", tc)); 
                buf.append("}");
            } else {
                buf.append(tc.toString());
            }
            buf.append(" ");
            buf.append(link("depends","Depends", t)); 
        } else if (t instanceof CompositeTerm) {
            // Functions render as class name, arguments rendered recursively, "=" and then their
            // value (or NULL), followed by a depends link.
            if (t instanceof Function) {
                buf.append(t.getClass().getSimpleName());
            }
            if (((CompositeTerm)t).parts != null) {
                buf.append("(");
                for (int i=0; i<((CompositeTerm)t).parts.length; i++) {
                    if (i != 0) {
                        buf.append(" ");
                    }
                    this.toDisplayString(((CompositeTerm)t).parts[i], buf);                    
                }
                buf.append(")");
            }
            if (t instanceof Function) {
                buf.append("=");
                ATerm v = ((Function)t).getValue();
                if (v == null) {
                    buf.append("NULL");
                } else {
                    this.toDisplayString(v, buf);
                }
                buf.append(" ");
                buf.append(link("depends","Depends", t));
            }
        } else if (t instanceof SparseVectorTerm) {
            SparseVectorTerm sv = (SparseVectorTerm)t;
            // Sparse vectors show only their entry count inside a link; their contents appear
            // through followLink.
            buf.append(link("SparseVector ("+sv.value.size()+")", "SparseVector", sv));
        } else {
            buf.append(t.toString());
        }
    }
    
    
    
    /**
     * @param text
     * @param linkType
     * @param object
     * @return html for an anchor tag containing the given text, with a new link id entry in this.links
     */
    private String link(String text, String linkType, Object object) {
        // For example, with the counter at 7, link("...","TermCollection",tc) yields an anchor
        // with linkId=7&linkType=TermCollection, stores tc under 7, and advances the counter to 8.
        String linkText = "<a href=details.con?SGI=true&linkId="+this.linkIdGen.value+"&linkType="+linkType+">"+
                text+"</a>";
        this.links.put(this.linkIdGen.value, object);
        this.linkIdGen.value++;
        return linkText;
    }
    
    
    
}
