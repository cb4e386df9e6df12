/*
 * Checks Run.evaluate on runs built by hand over Data/Beispiel.txt, which is parsed afresh and
 * initialized before each test, with the restriction list cleared first. fahrweise turns
 * (position, level) pairs into sections and evaluates them. The tests cover a run that reaches the
 * end, one that stops early with infinite scores, and one whose fv grows when a restriction is
 * crossed.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/*

Regeln der Bewertung einer Fahrweise (Run.evaluate)

*/
public class RunTest {
	@Before public void beispiel() {
		Run.Restriction.restriction.clear();
		FOparser.parse(IO.getTextFromFile("Data/Beispiel.txt"));
		Dyn.initialize();
	}

	static Run fahrweise(float... xLevel) {
		Run r = new Run(false);
		// Example: fahrweise(10, 10, 100, -10) gives the sections (setx(10), 10) and (setx(100),
		// -10).
		for (int i = 0; i < xLevel.length; i += 2) r.run.add(new Run.Section(Dyn.setx(xLevel[i]), (int)xLevel[i+1]));
		r.evaluate(false);
		return r;
	}

	@Test public void erreichtDasEnde() {
		Run r = fahrweise(100, 10);
		assertTrue(r.fT > 0 && r.fT < Dyn.getTime(Dyn.tMax));
		assertEquals(1, r.fS, 0);
	}

	@Test public void bleibtVorDemEndeStehen() {
		Run r = fahrweise(10, 10, 100, -10);
		assertEquals(Float.POSITIVE_INFINITY, r.fT, 0);
		assertEquals(Float.POSITIVE_INFINITY, r.f(), 0);
	}

	@Test public void ueberschreitungEinerRestriktion() {
		// mit voller Zugkraft bis 20 km ueber 160 km/h: die Restriktion ab 20 km wird ueberfahren
		Run r = fahrweise(20, 10, 100, 0);
		// With the restrictions cleared, the same run gives the comparison value without them.
		Run.Restriction.restriction.clear();
		Run ohne = fahrweise(20, 10, 100, 0);
		assertTrue(r.fv > ohne.fv);
		assertTrue(r.fv > 0);
	}
}
