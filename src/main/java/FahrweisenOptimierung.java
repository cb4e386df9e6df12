import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/*

Hauptfenster der Fahrweisenoptimierung

*/
public class FahrweisenOptimierung extends JFrame implements ActionListener, ComponentListener {
// TopLevel Frame
static FahrweisenOptimierung frame = new FahrweisenOptimierung("FahrweisenOptimierung");
// Haltezustand der Berechnung
static boolean						halt    = true;

// Fenster fuer Hilfe
JFrame							hFrame		= new JFrame("FahrweisenOptimierung - Hilfe");
// Ein- und Ausgabefeld sowie HilfeText
JPanel							buttonP		= new JPanel();
JPanel							textFieldP  = new JPanel();
JTextArea						ioText		= new JTextArea();
JTextArea						hText		= new JTextArea();
JScrollPane						scrollP   	= new JScrollPane(ioText);
String							inputData;
int width;
// Schaltknoepfe
JButton							inB			= new JButton("Eingabe");
JButton							startB		= new JButton("Start");
JButton							saveB    	= new JButton("Speichern");
JButton							colB        = new JButton("Farbskala");
JButton							stopAndGoB  = new JButton("Stop and Go");
JButton							contB       = new JButton("Weiter");
JButton							haltB   	= new JButton("Halt");
JButton							helpB		= new JButton("Hilfe");
JButton							endB		= new JButton("Ende");

// Parameterfelder
JTextField						tT = new JTextField();
JTextField						pT = new JTextField();
JTextField						qT = new JTextField();
JTextField						kST = new JTextField();
JTextField						kET = new JTextField();
JTextField						kvT = new JTextField();
JTextField 						vTT = new JTextField();
	
// Konstruktor
public FahrweisenOptimierung(String	s) {
	
	super(s);

	// File dialogs start in ./Data/, relative to the working directory.
	IO.setCurrentDirectory("./Data/");
	IO.setFileFilter("txt"); // Dateifilter auf txt
	// Fensterposition
	setLocation(10, 10);
	// Umschlossenes Objekt, vertikaler Aufbau
	setContentPane(new Box(BoxLayout.Y_AXIS));
	// Feste Angabe der Abmessungen des Textfeldes
	scrollP.setPreferredSize(new Dimension(600, 300));
	// Feste Angabe der Abmessungen des Hilfefensters
	hFrame.setLocation(150, 150);
	hFrame.setPreferredSize(new Dimension(600, 500));
	hFrame.getContentPane().add(new JScrollPane(hText));
	// Weiss sei der Hintergrund der Eingabe
	ioText.setBackground(Color.white);
	// Schriftart jetzt auch in Monospace
	ioText.setFont(new Font("Monospaced", Font.PLAIN, 12));
	// Weiss sei der Hintergrund des Hilfefensters
	hText.setBackground(Color.white);
	// Schriftart jetzt auch in Monospace
	hText.setFont(new Font("Monospaced", Font.PLAIN, 12));
	hText.setLineWrap(true);
	hText.setWrapStyleWord(true);

	// Anordnen von Schaltknoepfen
	buttonP.add(inB);
	buttonP.add(startB);
	buttonP.add(saveB);
	buttonP.add(colB);
	buttonP.add(stopAndGoB);
	buttonP.add(contB);
	buttonP.add(haltB);
	buttonP.add(helpB);
	buttonP.add(endB);

	// Voreinstellung des Start-Zustandes
	startB.setEnabled(false);
	// Start state: only Eingabe, Hilfe and Ende are usable until input has been loaded and
	// started.
	setEnabledButtonGroup(false);
	haltB.setEnabled(false);
	
	// Rahmenbeschriftung bei Text-Feldern
	textFieldP.setBorder(new TitledBorder("Steuerungsparameter"));
	
	// Beschriftung der Parameterfelder
	tT.setPreferredSize(new Dimension(150, 40));
	tT.setBorder(new TitledBorder("T (Temperatur)"));
	tT.setHorizontalAlignment(JTextField.CENTER);
	
	pT.setPreferredSize(new Dimension(150, 40));
	pT.setBorder(new TitledBorder("p (Mutationen)"));
	pT.setHorizontalAlignment(JTextField.CENTER);
	
	qT.setPreferredSize(new Dimension(150, 40));
	qT.setBorder(new TitledBorder("q (Crossing-Over)"));
	qT.setHorizontalAlignment(JTextField.CENTER);
	
	kST.setPreferredSize(new Dimension(150, 40));
	kST.setBorder(new TitledBorder("kS (Sektionen)"));
	kST.setHorizontalAlignment(JTextField.CENTER);
	
	kET.setPreferredSize(new Dimension(150, 40));
	kET.setBorder(new TitledBorder("kE (Energie)"));
	kET.setHorizontalAlignment(JTextField.CENTER);
	
	kvT.setPreferredSize(new Dimension(150, 40));
	kvT.setBorder(new TitledBorder("kv (Geschwindigkeit)"));
	kvT.setHorizontalAlignment(JTextField.CENTER);
	
	vTT.setPreferredSize(new Dimension(150, 40));
	vTT.setBorder(new TitledBorder("vT (v-Toleranz)"));
	vTT.setHorizontalAlignment(JTextField.CENTER);


        // Anordnen der Textfelder in Textfeld
	textFieldP.add(tT);
	textFieldP.add(pT);
	textFieldP.add(qT);
	textFieldP.add(kST);
	textFieldP.add(kET);
	textFieldP.add(kvT);
	textFieldP.add(vTT);

	// Default close operation set
	setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	// Hilfefenster zunaechst unsichtbar
	hFrame.setVisible(false);

	// Listener um die verschiedenen Buttons herum werden hergestellt
	inB.addActionListener(this);
	startB.addActionListener(this);
	saveB.addActionListener(this);
	colB.addActionListener(this);
	haltB.addActionListener(this);
	stopAndGoB.addActionListener(this);
	contB.addActionListener(this);
	helpB.addActionListener(this);
	endB.addActionListener(this);
	// Listener um die Parameter herum
	tT.addActionListener(this);
	pT.addActionListener(this);
	qT.addActionListener(this);
	kST.addActionListener(this);
	kET.addActionListener(this);
	kvT.addActionListener(this);
	vTT.addActionListener(this);

	// Skalierung auf Eins
	Run.setScale(1, 1);
	// Erzeugen und anzeigen der verschiedenen Objekte
	getContentPane().add(Run.getDisplay());

	getContentPane().add(buttonP);
	getContentPane().add(textFieldP);

	getContentPane().add(scrollP);

	pack();
	// The width right after pack is kept as the reference. Each resize passes the current width
	// together with this one to Run.setScale.
	width = getWidth();

	addComponentListener(this);

	// Fenster wird sichtbar gemacht
	setVisible(true);
} // Konstruktor FahrweisenOptimierung

	// Schaltet die Button-Gruppe ein bzw. aus
	void	setEnabledButtonGroup(boolean  enable) {
		// Start, Eingabe, Halt, Hilfe and Ende are not part of this group.
		contB.setEnabled(enable);
		stopAndGoB.setEnabled(enable);
		colB.setEnabled(enable);
		saveB.setEnabled(enable);
	}
	
	void	setParameters() {
		pT.setText(Float.toString(Run.p));
		qT.setText(Float.toString(Run.q));
		tT.setText(Float.toString(Run.T));
		kST.setText(Float.toString(Run.kS));
		kET.setText(Float.toString(Run.kE));
		kvT.setText(Float.toString(Run.kv));
		vTT.setText(Float.toString(Run.vT));
	}
	
	void prompt() {
		setParameters();
		// Welt neu zeichnen
		Run.worldP.redraw();
		// Farbskala-Button freischalten
		colB.setEnabled(true);
	}
	
	// ActionListener-Methoden
	public  void	actionPerformed(ActionEvent  e) {
		// Quelle des Ereignisses
		Object		s = e.getSource();

		// . . . wenn eingegeben wird
		if (s == inB) {
			inB.setEnabled(false);
			saveB.setEnabled(false);
			IO.openDialog(inB);
			try {
				// The path is stored before reading. If the read fails, inputData is reset to
				// empty, the text area keeps its old contents, and Start is still enabled.
				ioText.setText(IO.getTextFromFile(inputData = IO.getPath()));
			} catch (Exception ex) {
				inputData = "";
			}
			startB.setEnabled(true);
		// . . . wenn gestartet wird
		} else if (s == startB) {
			// Disabled first so one input is initialised only once. Parsing must come before Dyn
			// and Run are initialised, because they start from the parsed data.
			startB.setEnabled(false);
			// Eingabe parsen
			FOparser.parse(ioText.getText());
			// Dynamik initialisieren
			Dyn.initialize();
			setParameters();
			ioText.append("\n----------\nECHO (Mit diesen Daten wird gerechnet):\n"+FOparser.echo());
			Run.initialize();
			Run.createImages();
			Run.redraw();
			// The sizes are recomputed after Run is initialised, and the world is painted again
			// with them.
			Run.setDim();
			Run.redraw();

			setEnabledButtonGroup(true);
		} else if (s == saveB) {
			IO.openDialog(saveB);
			// Saves the echo of the parsed data, not the raw text area. Nothing is written if the
			// dialog gives no path.
			if (IO.getPath() != null) IO.putTextToFile(IO.getPath(), FOparser.echo());
		} else if (s == colB) {
			// Recomputes the bounds Run.a and Run.b that the colour scale labels show.
			Run.setRange();
			Run.worldP.redraw();
		} else if (s == stopAndGoB) {
			// Stop and Go runs exactly one step: the main loop wakes, calls Run.run() once, finds
			// halt still true, re-enables the button group and waits again without timeout.
			synchronized(frame) {
				setEnabledButtonGroup(false);
				halt = true;
				frame.notify();
			}
		} else if (s == contB) {
			// Continuous mode: with halt false the main loop waits only 25 ms between steps, and a
			// notify wakes it at once. Only Halt stays enabled, plus the colour-scale button after
			// each step.
			synchronized(frame) {
				setEnabledButtonGroup(false);
				haltB.setEnabled(true);
				halt = false;
				frame.notify();
			}
		} else if (s == haltB) {
			// No notify is needed here. The step in progress finishes, then the loop sees halt,
			// re-enables the button group and blocks in wait(). If the loop has just found halt
			// false, it re-enables the group in the monitor before wait().
			haltB.setEnabled(false);
			halt = true;
		} 
		else if (s == endB) {
			System.exit(0);
		} else if (s == helpB) {
			// Zuerst reinladen ...
			hText.setText(IO.getTextFromFile("FahrweisenOptimierung.hlp"));
			hFrame.pack();
			hText.setEditable(false);
			// ... und anschliessend anzeigen
			hFrame.setVisible(true);
		} else if (s == tT) {
			// Text that is not a number throws NumberFormatException before the assignment, so
			// Run.T keeps its old value.
			Run.T = Float.valueOf(tT.getText());
			// T is kept strictly positive: zero or a negative input becomes the smallest positive
			// float. For example, "-1" is shown as "1.4E-45" after setParameters.
			if (Run.T <= 0.0f) Run.T = Float.MIN_VALUE;
			setParameters();
		} else if (s == pT) {
			Run.p = Float.valueOf(pT.getText());
			setParameters();
		} else if (s == qT) {
			Run.q = Float.valueOf(qT.getText());
			setParameters();
		} else if (s == kST) {
			Run.kS = Float.valueOf(kST.getText());
			setParameters();
			// kS, kE, kv and vT change the evaluation, so the world is repainted. T, p and q do
			// not trigger a repaint.
			Run.redraw();
		} else if (s == kET) {
			Run.kE = Float.valueOf(kET.getText());
			setParameters();
			Run.redraw();
		} else if (s == kvT) {
			Run.kv = Float.valueOf(kvT.getText());
			setParameters();
			Run.redraw();
		} else if (s == vTT) {
			Run.vT = Float.valueOf(vTT.getText());
			setParameters();
			Run.redraw();
		}
	} // ActionListener
	
    public void componentResized(ComponentEvent  e) {
        if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
            // For example, a frame widened from 600 to 900 px passes (900, 600).
            Run.setScale(getWidth(), width);
            Run.setDim();
            Run.createImages();
            Run.redraw();
            validate();
        }
    }
    public void componentMoved  (ComponentEvent  e) {}
    public void componentShown  (ComponentEvent  e) {}
    public void componentHidden (ComponentEvent  e) {}

    /**
    Hauptprogramm.
    */
	public static void main(String[] args) {
		// The static frame field has already built and shown the window when main runs. This draws
		// the world once before any input.
		Run.setDim();
		Run.createImages();
		Run.redraw();

		// Starten und Warten
		boolean gehalten = true; // halt as found after the last step; before the first, nothing is enabled
		while (true) {
			// Button handlers change halt and notify while holding this same monitor, so a notify
			// cannot fall between the halt test and wait().
			synchronized(frame) {
				// Halt came after the test that followed the last step, so the group is re-enabled here.
				if (halt && !gehalten) frame.setEnabledButtonGroup(true);
				try {
					// With halt set, the loop sleeps until Stop and Go or Weiter notifies.
					// Otherwise the timed wait paces steps at about 25 ms.
					if (halt)	frame.wait();
					else		frame.wait(25);
				} catch (Exception e) {
					// Any exception, including an interrupt, is only printed, and the loop goes
					// on.
					System.out.println(e.toString());
					e.printStackTrace();
				}
			}
			// Refreshed every step, so text typed into a parameter field but not yet confirmed
			// with Enter is overwritten.
			frame.setParameters();
			// The step runs outside the monitor, so button handlers and the click handler can take
			// it during a long step.
			Run.run();
			if (gehalten = halt)	frame.setEnabledButtonGroup(true);
			else		frame.colB.setEnabled(true);
		}
	}	// main

}	// FahrweisenOptimierung klasse
