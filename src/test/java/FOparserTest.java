/*
 * Checks FOparser.parse by what it leaves in shared static state: the error text in
 * FahrweisenOptimierung.frame.ioText, the Run and Dyn fields, the Run.Restriction list and the
 * sample run. Parse results stay in these statics, so every test starts from leeren() and calls it
 * again before each further parse. The last test also checks that echo() output parses back to the
 * same echo.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/*

Regeln des Parsers: Kommentare, Fehlermeldungen, System-Eintraege, SampleRun, Echo

*/
public class FOparserTest {
	/**
	 * A complete, valid System block that tests put before or after the entries they check.
	 */
	static final String SYSTEM = "System\nRoute 100, 70 80 200, 20 30 160;\nFzMax 350;\nMass 900000; RK; rho 0.2;\n";

	// wie ein neuer Programmlauf: leeres Textfeld, keine Restriktionen
	@Before public void leeren() {
		FahrweisenOptimierung.frame.ioText.setText("");
		Run.Restriction.restriction.clear();
	}

	/**
	 * The error check reads the whole text field, so an empty string means no message was written.
	 */
	static String fehler() {
		return FahrweisenOptimierung.frame.ioText.getText();
	}

	@Test public void kommentareWerdenEntfernt() {
		// The comment block holds "n 99" and a second "System"; only if it is removed does n stay
		// 12 with no error.
		FOparser.parse("n 12 /* n 99 System */ k 2\n" + SYSTEM);
		assertEquals("", fehler());
		assertEquals(12, Run.n);
		assertEquals(2, Run.k);
	}

	@Test public void fehlerImTextfeld() {
		FOparser.parse("n 12 Route 100;");
		assertTrue(fehler().contains("EINGABEFEHLER: \"System\" ist nicht genau einmal vorhanden"));
		// @Before runs once per test, so the field and restrictions are reset by hand between
		// parses.
		leeren();
		FOparser.parse("n 12 x 5\n" + SYSTEM);
		assertTrue(fehler().contains("EINGABEFEHLER: \"x\" ist kein gueltiger Steuerparameter"));
		leeren();
		// FbMax has no closing ';', so the parser reports the next token it found where ';' was
		// expected.
		FOparser.parse(SYSTEM + "FbMax 200 PbMax 9000;");
		assertTrue(fehler().contains("EINGABEFEHLER: \";\" erwartet, \"PbMax\" gesehen"));
	}

	@Test public void eintraegeNachRoute() {
		FOparser.parse(SYSTEM);
		assertEquals("", fehler());
		assertEquals(Dyn.setF(350), Dyn.FzMax, 0);
		assertEquals(900000, Dyn.m, 0);
		assertEquals(0.2f, Dyn.rho, 0);
		// The head is skipped with next(); the text lists 70 before 20, yet the list holds exactly
		// two entries ordered by position: setx(20), then setx(70).
		Run.Restriction r = Run.Restriction.restriction.next();
		assertEquals(Dyn.setx(20), r.a, 0);
		assertEquals(Dyn.setx(70), r.next().a, 0);
		assertNull(r.next().next());
		leeren();
		FOparser.parse("System Route 50; FzMax 400; Hn;");
		assertEquals("", fehler());
		assertEquals(Dyn.setx(50), Dyn.L, 0);
		assertEquals(Dyn.setF(400), Dyn.FzMax, 0);
		assertEquals(0, Dyn.numMethod);
		assertNull(Run.Restriction.restriction.next());
	}

	@Test public void sampleRunSortiertUndEchoWiederLesbar() {
		// Sections are given at 100, 12 and 60 and must come out sorted by x: 12, 60, 100.
		FOparser.parse(SYSTEM + "SampleRun 100 -10, 12 10, 60 3;");
		assertEquals("", fehler());
		Run.Section s = Run.sample.run.next();
		assertEquals(Dyn.setx(12), s.x, 0);
		assertEquals(Dyn.setx(60), s.next().x, 0);
		assertEquals(Dyn.setx(100), s.next().next().x, 0);
		// Both echoes are taken after Dyn.initialize, so the second parse must rebuild the same
		// state as the first.
		Dyn.initialize();
		String echo = FOparser.echo();
		leeren();
		FOparser.parse(echo);
		assertEquals("", fehler());
		Dyn.initialize();
		assertEquals(echo, FOparser.echo());
		// ohne gueltige Teilstrecke bleibt der Beispielfahrlauf leer
		leeren();
		FOparser.parse(SYSTEM + "SampleRun x 3;");
		assertTrue(FOparser.echo().contains("\nSampleRun;"));
	}
}
