/*
 * Drives the main window through its buttons and fields while FahrweisenOptimierung.main runs its
 * loop on a daemon thread, started once for the whole class. Swing actions go through edt() on the
 * event thread, and warte polls for effects the loop produces later. start waits until the loop is
 * halted before it loads input and clicks Start, which is the order each run test depends on. File
 * dialogs are answered through the shared IO.chooser. The frame and the Run statics carry over
 * between tests, so tests that change fields set them back afterwards.
 */
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/*

Knoepfe und Felder des Hauptfensters, durch FahrweisenOptimierung.frame und seine Hauptschleife

*/
public class FahrweisenOptimierungTest {
	static FahrweisenOptimierung f;
	static Thread schleife;
	// Beispiel, aber kleine Welt und kurze Laeufe
	static String input() {
		// The replacements only take effect if the file spells these entries with exactly two
		// spaces; n 10 matches the 10 x 10 world that later tests loop over.
		return IO.getTextFromFile("Data/Beispiel.txt").replace("n  40", "n  10").replace("h  10000", "h  300");
	}

	@BeforeClass public static void hauptschleife() {
		f = FahrweisenOptimierung.frame;
		Run.sample = null; // wie beim Programmstart
		schleife = new Thread(() -> FahrweisenOptimierung.main(new String[0]));
		// As a daemon, the loop thread does not keep the JVM alive after the tests end.
		schleife.setDaemon(true);
		schleife.start();
	}

	static void edt(Runnable r) throws Exception {
		// Exceptions thrown in r come back wrapped in InvocationTargetException, which
		// parameterfelder relies on.
		SwingUtilities.invokeAndWait(r);
	}

	static void warte(java.util.function.BooleanSupplier c) throws Exception {
		// At most 600 polls of 50 ms, about 30 s; the final assert fails the test on timeout.
		for (int i = 0; i < 600 && !c.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(c.getAsBoolean());
	}

	// Start, als ob die Eingabe eben geladen waere (ein neuer Programmlauf hat keine Restriktionen)
	static void start(String text) throws Exception {
		warte(() -> FahrweisenOptimierung.halt);
		Run.Restriction.restriction.clear();
		edt(() -> {
			f.ioText.setText(text);
			f.startB.setEnabled(true);
			f.startB.doClick();
		});
	}

	// Klickt b; ein Dateidialog wird mit datei bestaetigt oder, bei null, abgebrochen
	static void dialog(javax.swing.JButton b, File datei) throws Exception {
		CountDownLatch fertig = new CountDownLatch(1);
		// doClick blocks inside the modal dialog, so it is queued with invokeLater, and the latch
		// marks its return; invokeAndWait would stall this thread while the dialog is waiting for
		// its answer.
		SwingUtilities.invokeLater(() -> {b.doClick(); fertig.countDown();});
		warte(() -> IO.chooser.isShowing());
		edt(() -> {
			if (datei == null) IO.chooser.cancelSelection();
			else {IO.chooser.setSelectedFile(datei); IO.chooser.approveSelection();}
		});
		assertTrue(fertig.await(30, TimeUnit.SECONDS));
	}

	@Test public void hauptfenster() {
		assertTrue(f.isShowing());
		assertEquals(9, f.buttonP.getComponentCount());
		assertEquals(7, f.textFieldP.getComponentCount());
		assertTrue(Run.worldP.isShowing() && Run.diagram.isShowing() && Run.worldP.colors.isShowing());
	}

	@Test public void eingabe() throws Exception {
		edt(() -> {f.ioText.setText("getippt"); f.inB.setEnabled(true);});
		// Cancelling keeps the typed text but still enables Start.
		dialog(f.inB, null);
		assertEquals("getippt", f.ioText.getText());
		assertTrue(f.startB.isEnabled());
		edt(() -> f.inB.setEnabled(true));
		dialog(f.inB, new File("Data/Beispiel.txt"));
		assertEquals(IO.getTextFromFile("Data/Beispiel.txt"), f.ioText.getText());
	}

	@Test public void startMitBeispiel() throws Exception {
		start(input());
		assertFalse(f.ioText.getText().contains("EINGABEFEHLER"));
		assertTrue(f.ioText.getText().contains("ECHO"));
		assertEquals(10, Run.world.length);
		// After a run, every cell must have a finite, positive fT.
		for (Run[] zeile : Run.world) for (Run r : zeile) assertTrue(r.fT > 0 && r.fT < Float.POSITIVE_INFINITY);
		// The ninth section of the sample run, eight next() calls past the head, must lie at the
		// route length L.
		assertEquals(Dyn.L, Run.sample.run.next().next().next().next().next().next().next().next().x, 0);
		assertNotNull(Run.sampleTrajectory.next());
		assertTrue(f.saveB.isEnabled() && f.stopAndGoB.isEnabled() && !f.startB.isEnabled());
	}

	@Test public void speichernUndWiederLesen() throws Exception {
		start(input());
		File datei = File.createTempFile("fahrweise", ".txt");
		datei.deleteOnExit();
		dialog(f.saveB, datei);
		String echo = IO.getTextFromFile(datei.getPath());
		assertEquals(FOparser.echo(), echo);
		start(echo);
		assertFalse(f.ioText.getText().contains("EINGABEFEHLER"));
		assertEquals(echo, FOparser.echo());
	}

	@Test public void farbskala() throws Exception {
		Run.sample = null;
		// In a regex, '.' does not match a line break, so only the SampleRun line is removed; with
		// sample null, no sample run is built.
		start(input().replaceAll("SampleRun.*", ""));
		Run.kE = 5;
		edt(() -> f.colB.doClick());
		float a = Float.MAX_VALUE, b = 0;
		// Infinite values are left out, so a and b span only the finite scores that the colour
		// scale must show.
		for (Run[] zeile : Run.world) for (Run r : zeile) if (r.f() < Float.POSITIVE_INFINITY) {
			a = Math.min(a, r.f());
			b = Math.max(b, r.f());
		}
		assertTrue(a < b);
		assertEquals(a, Run.a, 0);
		assertEquals(b, Run.b, 0);
		assertEquals(Run.worldP.nf2.format(a), Run.worldP.colorField[1].getText());
		Run.kE = 1;
	}

	@Test public void stopAndGo() throws Exception {
		start(input());
		// With T set to the smallest positive float, stop-and-go may only lower each cell's f(),
		// never raise it, and must leave sections sorted by x.
		Run.T = Float.MIN_VALUE;
		float[][] vorher = new float[10][10];
		for (int i = 0; i < 10; i++) for (int j = 0; j < 10; j++) vorher[i][j] = Run.world[i][j].f();
		long ident = Run.nextIdent;
		edt(() -> f.stopAndGoB.doClick());
		warte(() -> f.stopAndGoB.isEnabled());
		assertTrue(Run.nextIdent >= ident+300);
		assertTrue(f.contB.isEnabled() && f.colB.isEnabled() && f.saveB.isEnabled());
		for (int i = 0; i < 10; i++) for (int j = 0; j < 10; j++) {
			assertTrue(Run.world[i][j].f() <= vorher[i][j]);
			// Stops at the last section, since each section is compared with its successor.
			for (Run.Section s = Run.world[i][j].run.next(); s.next() != null; s = s.next())
				assertTrue(s.x <= s.next().x);
		}
	}

	@Test public void weiterUndHalt() throws Exception {
		start(input());
		long ident = Run.nextIdent;
		edt(() -> f.contB.doClick());
		warte(() -> Run.nextIdent > ident+600);
		assertTrue(f.haltB.isEnabled());
		assertFalse(f.stopAndGoB.isEnabled());
		edt(() -> f.haltB.doClick());
		warte(() -> f.stopAndGoB.isEnabled());
		long gestoppt = Run.nextIdent;
		// If nextIdent is unchanged after 300 ms, the loop has really stopped.
		Thread.sleep(300);
		assertEquals(gestoppt, Run.nextIdent);
		assertFalse(f.haltB.isEnabled());
		// Halt, nachdem die Schleife halt nach dem Schritt gelesen hat und bevor sie wartet
		edt(() -> f.contB.doClick());
		boolean geklickt = false;
		// While the test holds f's monitor, a loop thread that is BLOCKED with main at the top of
		// its stack is waiting to enter a monitor; Halt is clicked in exactly that window, retried
		// up to 3000 times at 5 ms.
		for (int i = 0; i < 3000 && !geklickt; i++) synchronized (f) {
			Thread.sleep(5);
			if (schleife.getState() == Thread.State.BLOCKED && schleife.getStackTrace()[0].getMethodName().equals("main")) {
				edt(() -> f.haltB.doClick());
				geklickt = true;
			}
		}
		assertTrue(geklickt);
		warte(() -> f.stopAndGoB.isEnabled());
	}

	@Test public void parameterfelder() throws Exception {
		start(input());
		// -1 is replaced by Float.MIN_VALUE, shown in the field as "1.4E-45".
		edt(() -> {f.tT.setText("-1"); f.tT.postActionEvent();});
		assertEquals(Float.MIN_VALUE, Run.T, 0);
		assertEquals("1.4E-45", f.tT.getText());
		edt(() -> {f.pT.setText("0.3"); f.pT.postActionEvent();});
		try {
			// The bad number throws NumberFormatException in the handler, so p must keep 0.3.
			edt(() -> {f.pT.setText("viel"); f.pT.postActionEvent();});
		} catch (java.lang.reflect.InvocationTargetException e) {
			assertTrue(e.getCause() instanceof NumberFormatException);
		}
		assertEquals(0.3f, Run.p, 0);
		// kS neu: die Welt wird mit der neuen Bewertung gezeichnet
		edt(() -> {f.kST.setText("500"); f.kST.postActionEvent();});
		assertEquals(500, Run.kS, 0);
		// Pixel (1, 1) of the world image must have cell [0][0]'s colour under the new kS.
		assertEquals(Run.world[0][0].color().getRGB(),
			((java.awt.image.BufferedImage)Run.worldP.image).getRGB(1, 1));
		// Sets kS and p back to 1 and 0.2, since later tests share these statics.
		edt(() -> {f.kST.setText("1"); f.kST.postActionEvent(); f.pT.setText("0.2"); f.pT.postActionEvent();});
	}

	@Test public void klickAufZelle() throws Exception {
		start(input());
		int w = Run.worldP.elementWidth;
		// The point (2w+1, 3w+1) lies just inside cell column 2, row 3, so world[2][3] becomes the
		// sample.
		edt(() -> Run.worldP.dispatchEvent(new MouseEvent(Run.worldP, MouseEvent.MOUSE_CLICKED,
			0, 0, 2*w+1, 3*w+1, 1, false)));
		assertSame(Run.world[2][3], Run.sample);
		assertNotNull(Run.sampleTrajectory.next());
		boolean gezeigt = false;
		for (Window d : Window.getWindows()) if (d instanceof JDialog && d.isShowing()) {
			assertEquals("Kurzinfo", ((JDialog)d).getTitle());
			String text = ((JTextArea)((JDialog)d).getContentPane().getComponent(0)).getText();
			gezeigt = text.startsWith("Position: (2, 3)") && text.contains("Fahrweise: ");
			d.dispose();
		}
		assertTrue(gezeigt);
	}

	@Test public void hilfe() throws Exception {
		edt(() -> f.helpB.doClick());
		assertEquals(IO.getTextFromFile("FahrweisenOptimierung.hlp"), f.hText.getText());
		assertTrue(f.hFrame.isShowing());
		edt(() -> f.hFrame.setVisible(false));
	}

	@Test public void groesse() throws Exception {
		int breite = f.getWidth(), hoehe = f.getHeight();
		edt(() -> f.setSize(breite+200, hoehe));
		// Expected size scales with width, using integer division; for example, if Run.dim is 500
		// and f.width is 1000, a width of 1200 gives 600.
		int dim = (breite+200)*Run.dim/f.width;
		warte(() -> FOworldPanel.dim == dim);
		// The empty task waits until events already queued have run, so the diagram's size can be
		// read.
		edt(() -> {});
		assertEquals(dim, Diagram.dim);
		assertEquals(dim, Run.worldP.getPreferredSize().width);
		assertEquals(dim, Run.diagram.image.getWidth(null));
		edt(() -> f.setSize(breite, hoehe));
		warte(() -> FOworldPanel.dim == breite*Run.dim/f.width);
	}

	@Test public void ende() throws Exception {
		// Runs this class's main in a separate JVM; exit code 0 shows that End ended the process
		// before main's System.exit(1).
		Process p = new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "-cp",
			System.getProperty("java.class.path"), "FahrweisenOptimierungTest").inheritIO().start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

	// Fuer ende(): ein eigener Programmlauf, in dem Ende geklickt wird
	public static void main(String[] args) throws Exception {
		edt(() -> FahrweisenOptimierung.frame.endB.doClick());
		System.exit(1);
	}
}
