import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/*
 * World Panel
 */
public class FOworldPanel extends JPanel implements MouseListener 
{
	// am Bildschirm sichtbare Kantenlaenge
	static int dim;
	// Abmessung eines Bildschirmelementes
	int elementWidth;
	
	// Kantenlaenge
	int n;
	// Darstellungsfeld
	Run[][] world;
	// Pixelfeld --> grafische Anzeige (Pixel)
	Image					image;
	Graphics			g;

	// Konstrukte fuer die Farbskala
	Box colors = new Box(BoxLayout.Y_AXIS);
	/**
	 * One field per entry of Run.colorWorld. The code below indexes 0, 1, 5 and 9, so colorWorld
	 * needs at least ten colours.
	 */
	JTextField[] colorField = new JTextField[Run.colorWorld.length];
	// Formatdefinitionen	
	DecimalFormat	nf1,      nf2;
	
	// Konstruktor
	public FOworldPanel()
	{
		// DecimalFormat-Objekt nf1 erzeugen
		nf1 = new DecimalFormat("0.0E0#", new DecimalFormatSymbols(Locale.US));
		// DecimalFormat-Objekt nf2 erzeugen
		nf2 = new DecimalFormat("+0.00E00;-0.00E00", new DecimalFormatSymbols(Locale.US));
		
		/* Eigenschaften, die alle Textfelder gemeinsam haben:
		 * Hintergrundfarbe,
		 * Mittig anzuzeigende Zeichen,
		 * Nur-Lesezugriff									*/
		for (int i = colorField.length-1; 0 <= i; i--)
		{
			// Added from the highest index down, so the vertical Box shows the last colour on top
			// and index 0 at the bottom.
			colorField[i] = new JTextField();
			colorField[i].setBackground(Run.colorWorld[i]);
			colorField[i].setHorizontalAlignment(JTextField.CENTER);
			colorField[i].setFont(new Font("Monospaced", Font.PLAIN, 12));
			colorField[i].setEditable(false);
			colors.add(colorField[i]);
		}
		// Die Textfelder 0, 1 und 9 erhalten weisse Schrift
		colorField[0].setForeground(Color.WHITE);
		colorField[1].setForeground(Color.WHITE);
		colorField[9].setForeground(Color.WHITE);
		// Minimal-, Prefereddimension auf 100 x dim pixel setzen
		colors.setPreferredSize(new Dimension(100, dim));
		colors.setMinimumSize(new Dimension(100, dim));

		setDim();
	} // Konstruktor

	// Weitere Initialisierungen
	void initialize(int n, Run[][] world)
	{
		this.n							= n;
		this.world				= world;
		addMouseListener(this);
	}

	// Returns the absolute location
	public Point getAbsLocation()
	{
		// Adds the offset of every parent up to the top-level window, whose location is on screen,
		// so the result is a screen position for the dialog.
		Point		p = new Point(getLocation());
		Container c = this;

		while ((c = c.getParent()) != null) p.translate(c.getLocation().x, c.getLocation().y);
		return	p;
	}

  /**
   * NaN and infinity are handled first, so infinity prints as "Unendlich" instead of "Infinity".
   */
  String  toString(float x) {
  	if      (Float.isNaN(x))			return "NaN";
  	else if (Float.isInfinite(x))	return "Unendlich";
  	else                          return  Float.toString(x);
  }

	// Bewertungstext fuer *einen* Phasenraumpunkt
	String	 info(Run  r) {
    return "Identit\u00e4t = "+                                          r.ident+
           "\nBewertung"+
           "\n- Zeit [min]= "+                       toString(r.fT)+
           "\n- Teilstreckenanzahl= "+               (int) r.fS+
           "\n- Energiebedarf [kWh]= "+              toString(r.fE)+
           "\n- Geschwindigkeitsueberschreitung [km/h]= "+ toString(r.fv)+
           "\n- Gesamtbewertung [min]= "+             toString(r.f());
	}

	// MouseListener-Methoden
	public	void	mouseClicked(MouseEvent  e)
	{
		// Neuen Dialog kreieren
		JDialog	dialog		 = new JDialog(FahrweisenOptimierung.frame, "Kurzinfo");
		// Text anzeigen lassen, dieser besteht aus jTextArea
		JTextArea t				   = new JTextArea();
		// Farbe der Phase anzeigen lassen, dies geschieht in JPanel
		JPanel    p				   = new JPanel();
		// Hier die eigentliche Anzeige voreinstellen in Hoehe und Breite
		p.setSize(50, 50);
		// Schriftart Monospaced
		t.setFont(new Font("Monospaced", Font.PLAIN, 12));
		
		// x Koordinaten
		int x = e.getX();
		// y Koordinaten
		int y = e.getY();
		// Maps pixels to cells. With 9 px cells a click at x = 40 gives column 4. Pixels past
		// n*elementWidth are rejected just below.
		x /= elementWidth;
		y /= elementWidth;
		// Klick ausserhalb des Darstellungsfeldes
		if (x >= n || y >= n) return;
		
		// Sample setzen
		synchronized(FahrweisenOptimierung.frame)
		{
		// Das Sample uebergeben ...
		Run.sample = world[x][y];
		// ... und bewerten
		Run.sample.evaluate(true);
		}

		Run.diagram.redraw();

		// Opens the dialog just to the right of the clicked cell.
		dialog.setLocation((x+1)*elementWidth+getAbsLocation().x,y*elementWidth+getAbsLocation().y);
		dialog.getContentPane().add(t,"Center");
		dialog.getContentPane().add(p,"South");
		dialog.pack();
		p.setBackground(Run.sample.color());
		
		// Position ausgeben
		t.setText("Position: ("+x+", "+y+")");
		// Bewertung anhaengen
		t.append("\n"+info(Run.sample));
		// Ausgabe der Fahrweise
		t.append("\nFahrweise: ");
		// Erste Teilstrecke
		Run.Section cur = Run.sample.run.next();
		// Hier geht es los mit der Ausgabe
		while (cur != null)
		{
			// Locale.US gives a dot as decimal separator whatever the default locale is.
			t.append(nf1.format(Dyn.getx(cur.x))+" "+cur.level);
			
			// Advances the loop, and writes a comma only between sections.
			if ((cur = cur.next()) != null) t.append(", ");
		}
		// Abschluss mit ";"
		t.append(";");
		// Auf Groesse optimieren
		dialog.pack();
		dialog.setVisible(true);
	} // Ueberwachung der Mausclicks
  public void mouseEntered (MouseEvent e) {}
  public void mouseExited  (MouseEvent e) {}
  public void mousePressed (MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}
  
  // Neue Skala
	public static void setScale(int  d) { dim = d;}
	
  // Setzt die Groesse
	public void setDim() {
		// Integer division: with dim 600 and Run.n 64, each cell is 9 px and 24 px stay unused.
		// dim must be at least Run.n, or elementWidth becomes 0 and a click divides by zero.
		elementWidth = dim / Run.n;
		// Bedeutung: 100 x dim pixel
		colors.setPreferredSize(new Dimension(100, dim));
		setPreferredSize(new Dimension(dim, dim));
	}

	// Methode zum Anfordern des Speicherplatzes 
	public void createImage() {
		// Component.createImage returns null while the panel is not displayable, so this must be
		// called only after the frame has been shown.
		image      = super.createImage(dim, dim);
		g          = image.getGraphics();
	}

	/**
	 * Needs initialize() and createImage() to have run first. Cells are painted into the
	 * off-screen image, and paintComponent only copies it.
	 */
	public void redraw() 
	{
		// dim x dim Pixel, Farben zuweisen und Pixel aendern
		for(int  i = 0; i < n; i++) {
			for(int  j = 0; j < n; j++) 
			{
				g.setColor(world[i][j].color());
				g.fillRect(i*elementWidth, j*elementWidth, elementWidth, elementWidth);
			}
		}
		// Beginn der Skala (untere Grenze)
		colorField[1].setText(nf2.format(Run.a));
		// mittlere Bewertung
		colorField[5].setText(nf2.format((Run.a + Run.b)/2.0f));
		// Ende der Skala (obere Grenze)
		colorField[9].setText(nf2.format(Run.b));
		repaint();
	} // redraw phases
	
	// Zeichnet das Bild
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image, 0, 0, this);
	}
}
