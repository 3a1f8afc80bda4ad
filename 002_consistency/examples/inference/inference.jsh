// MAP and marginal inference of SGSearch on choose.con and dice.con; run from the repository root (see README).
import com.ibm.bluej.consistency.*;
import com.ibm.bluej.consistency.inference.*;
import com.ibm.bluej.consistency.proposal.*;
import com.ibm.bluej.consistency.term.*;
import com.ibm.bluej.commonutil.FileUtil;
ScanTerm t(String s) { return ScanTerm.basicFromString(s); }
String dir = "002_consistency/examples/inference/";
SGSearch.loadDescription(FileUtil.readFileAsString(dir + "choose.con"));
for (String e : new String[] {"cand(A)", "cand(B)", "cand(C)", "good(A)", "good(B)", "bad(C)", "rated(R)"}) SGSearch.evidence(t(e));
SGSearch.nowTrue(t("on(C)"));
SingleMAP start = new SingleMAP(SGSearch.getCRFState());
SGSearch.mapInference(start, 0, 0);
System.out.println("start state (no proposals run): weight " + start.getBestWeight() + " " + start.getBest());
SingleMAP single = new SingleMAP(SGSearch.getCRFState());
SGSearch.mapInference(single, 2000, 0.2, 1000);
System.out.println("SingleMAP: best weight " + single.getBestWeight() + " " + single.getBest());
EvaluateMAP eval = new EvaluateMAP(SGSearch.getCRFState());
SGSearch.mapInference(eval, 2000, 0.2);
System.out.println("EvaluateMAP: best weight " + eval.getWorldWeight().getWeight() + ", objective " + eval.getObjectiveScore());
class CountOn extends FlexibleMAP {
	CountOn() { super(SGSearch.getCRFState()); }
	public Object getWorldType() { return SGSearch.allMatch(new StringTerm("on"), new VarTerm("_", 0)).size() + " on"; }
	public MAPWorldSaver getWorldSaver() { return new SingleWorldSaver(s -> s.parts[0].toString().equals("on")); }
}
CountOn flex = new CountOn();
SGSearch.mapInference(flex, 3000, 0.3);
System.out.println("FlexibleMAP, best per number of on terms (relative to the weakest):"); System.out.print(flex);
SGSearch.loadDescription(FileUtil.readFileAsString(dir + "dice.con"));
for (String e : new String[] {"choice(L0)", "choice(L1)", "choice(L2)"}) SGSearch.evidence(t(e));
SGSearch.nowTrue(t("val(L0)"));
MultiMarginal m = new MultiMarginal(s -> !s.parts[0].toString().equals("choice"));
SGSearch.marginalInference(1000, 60000, m);
double e = Math.E, z = 1 + e + e * e;
System.out.printf("exact: on(B) %.3f, val(L0) %.3f, val(L1) %.3f, val(L2) %.3f%n", e / (1 + e), 1 / z, e / z, e * e / z);
System.out.println("sampled: " + m.getProbs());
SGSearch.getCRFState().transaction = new SimpleTransaction();
SGSearch.setTransaction(true);
ProposalSet proposals = SGSearch.getCRFDescription().proposals;
int acc = 0, plain = 0;
for (int i = 0; i < 100000; i++) { Proposal p = proposals.propose(SGSearch.rand); if (p == null) SGSearch.rollback(); else if (SGSearch.metroHastingsMinAccept(1, 0.6) && i >= 40000) acc++; }
System.out.println("metroHastingsMinAccept(1, 0.6): accept rate " + acc / 60000.0);
SGSearch.setTransaction(false);
/exit
