// The world-state calls of SGSearch on people.con; run from the repository root (see README).
import com.ibm.bluej.consistency.*;
import com.ibm.bluej.consistency.term.*;
import com.ibm.bluej.consistency.validate.SearchTest;
import com.ibm.bluej.commonutil.FileUtil;
ScanTerm t(String s) { return ScanTerm.basicFromString(s); }
void say(String what, double d) { System.out.println(what + " -> " + d); }
SGSearch.loadDescription(FileUtil.readFileAsString("002_consistency/examples/worldstate/people.con"));
for (String p : new String[] {"person(A)", "person(B)", "person(C)", "smokes(A)", "smokes(B)", "friends(A,B)", "friends(B,A)", "friends(A,C)", "owes(A,B,5)", "owes(A,C,5)"}) say("nowTrue " + p, SGSearch.nowTrue(t(p)));
say("getWeight", SGSearch.getWeight());
say("getImmediateWeight smokes(B)", SGSearch.getImmediateWeight(t("smokes(B)")));
System.out.println("isTrue social(A): " + SGSearch.isTrue(t("social(A)")) + ", social(C): " + SGSearch.isTrue(t("social(C)")));
System.out.println("allMatch friends(A, _): " + SGSearch.allMatch(new StringTerm("friends"), new StringTerm("A"), new VarTerm("_", 0)));
System.out.println("randomMatch friends(x, A): " + SGSearch.randomMatch(new StringTerm("friends"), new VarTerm("x", 0), new StringTerm("A")));
System.out.println("define table:"); SGSearch.showDefineTable();
say("nowFalse friends(A,B)", SGSearch.nowFalse(t("friends(A,B)")));
System.out.println("define table:"); SGSearch.showDefineTable();
try { SGSearch.nowTrue(t("person(A)")); } catch (SGSearch.AlreadyTrueException e) { System.out.println("AlreadyTrueException " + e.getMessage()); }
SGSearch.evidence(t("person(D)"));
System.out.println("truth:"); SGSearch.printTruth();
System.out.println(SGSearch.weightString());
SGSearch.setTransaction(true); SGSearch.commit();
double before = SGSearch.getWeight();
SGSearch.nowFalse(t("smokes(A)")); SGSearch.nowTrue(t("friends(C,C)"));
say("in transaction", SGSearch.getWeight());
SGSearch.rollback();
say("rollback, weight before " + before, SGSearch.getWeight());
say("nowTrue smokes(C)", SGSearch.nowTrue(t("smokes(C)")));
System.out.println("epsilonSoft(0) keeps a gain: " + SGSearch.epsilonSoft(0) + ", smokes(C) true: " + SGSearch.isTrue(t("smokes(C)")));
say("nowFalse smokes(C)", SGSearch.nowFalse(t("smokes(C)")));
System.out.println("epsilonSoft(0) rolls a loss back: " + SGSearch.epsilonSoft(0) + ", smokes(C) true: " + SGSearch.isTrue(t("smokes(C)")));
say("nowTrue owes(A,B,1)", SGSearch.nowTrue(t("owes(A,B,1)")));
System.out.println("metroHastings keeps a gain: " + SGSearch.metroHastings());
SGSearch.setTransaction(false);
SGSearch.newProblem();
System.out.println("newProblem: weight " + SGSearch.getWeight() + ", person(A) true: " + SGSearch.isTrue(t("person(A)")));
SGSearch.getCRFState().groundingLimits.MAX_GROUND_OUT_COUNT = 1000;
try { for (int i = 0; i < 5; i++) SGSearch.nowTrue(t("row(" + i + ")")); } catch (SGSearch.ExcessiveGroundOut e) { System.out.println("ExcessiveGroundOut " + e.getMessage()); }
SGSearch.getCRFState().groundingLimits.MAX_GROUND_OUT_COUNT = 10000000;
SGSearch.newProblem();
java.util.ArrayList<ATerm> all = new java.util.ArrayList<>();
for (String p : new String[] {"person(A)", "person(B)", "smokes(A)", "smokes(B)", "friends(A,B)", "friends(B,A)", "friends(A,A)", "owes(A,B,5)"}) all.add(t(p));
new SearchTest("people", all).test(20);
/exit
