/*
 * Renders a square plot of a sample run into an offscreen image and copies that image onto the
 * panel whenever Swing paints it. setScale must run before construction, because the constructor
 * sizes the panel from the shared static dim. createImage must run before redraw, so that graphics
 * exists. redraw rebuilds the grid, labels and axis maxima, then draws restrictions in red, energy
 * in yellow and speed in blue, turning data into pixels through x, v and E.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class Diagram extends JPanel {
   Image image;
   Graphics graphics;
   static int dim, gridWidth;
   float L, vMax, Emax;
   Color grey = new Color(0.75f, 0.75f, 0.75f);
   Color blue = new Color(0.0f, 0.0f, 1.0f);
   Color yellow = new Color(1.0f, 1.0f, 0.5f);

   public Diagram() {
      setDim();
   }

   public static void setScale(int d) {
      dim = d;
      // With dim 600, gridWidth is 50, so the plot spans 50 to 550 pixels and leaves one cell of
      // margin on each side.
      gridWidth = dim / 12;
   }

   public void setDim() {
      setPreferredSize(new Dimension(dim, dim));
   }

   public void createImage() { // erzeugt den Zeichenpuffer
      image = super.createImage(dim, dim);  // des Diagramms
      graphics = image.getGraphics();
   }

   /********************* allg. Hilfsfunktionen fuer die Zeichenroutinen *******************/

   void drawString(String s, int x, int y, int pos) {  // pos=0,1,2 für links-, mittig-, rechtsbündig
      // pos 0 gives no shift, pos 1 shifts left by half the width to centre the text on x, and pos
      // 2 shifts by the full width so the text ends at x.
      int shift=-graphics.getFontMetrics().stringWidth(s)*pos/2;
      // Adding half the font size lowers the baseline, so the text sits roughly centred on y.
      graphics.drawString(s,x+shift,y+graphics.getFont().getSize()/2);
   }

   void drawLine(int x0, int y0, int x1, int y1, int thickness) {
      int dx = x0<x1 ? x1-x0 : x0-x1, dy = y0<y1 ? y1-y0 : y0-y1;
      // Copies are offset across the line's dominant direction: a steep line is widened sideways,
      // a flat line vertically; thickness 2 draws five parallel lines.
      if (dx<dy) {dx=1; dy=0;} else {dx=0; dy=1;}
      for (int i=-thickness; i<=thickness; i++) {
         graphics.drawLine(x0+i*dx,y0+i*dy, x1+i*dx,y1+i*dy);
      }
   }

   void drawLabel(String s, int x, int y, boolean horizontal) {
      // This local value shadows the static field, so arrow size scales as dim/70 rather than with
      // the grid.
      int gridWidth=dim/70;
      // Draws a shaft four units to the left of the tip (horizontal) or below it (vertical), then
      // two head strokes; the text is placed past the shaft's far end.
      graphics.drawLine(x,y, horizontal ? x-4*gridWidth : x, horizontal ? y : y+4*gridWidth);
      graphics.drawLine(x,y, x-gridWidth, y+(horizontal ? -gridWidth : gridWidth));
      graphics.drawLine(x,y, x+(horizontal ? -gridWidth : gridWidth), y+gridWidth);
      int fontSize=graphics.getFont().getSize(), stringWidth=graphics.getFontMetrics().stringWidth(s);
      graphics.drawString(s, x-(horizontal ? 5*gridWidth+stringWidth : stringWidth/2),
                          y+(horizontal ? fontSize/2 : 5*gridWidth+fontSize));
   }

   /**
    * Rounds up to the next of 1, 2, 4, 5, 8 or 10 times a power of ten; for 137, h is 100 and the
    * result is 200. Zero or negative input is treated as 1.
    */
   double scaleMax(double maximum) {
      double[] scaleFactor = {1.0, 2.0, 4.0, 5.0, 8.0, 10.0};
      double h;
      if (maximum<=0.0) maximum=1.0;
      h = Math.pow(10.0, Math.floor(Math.log10(maximum)));
      for (int i=0; i<scaleFactor.length; i++) {
        if (maximum<=scaleFactor[i]*h) return scaleFactor[i]*h;
      }
      return -1.0; // Fehler
   }

   /******* Routinen fuer die Zeichnung des Diagramms und des Fahrtverlaufs *********************/

   void initDiagram() { // erstellt und beschriftet Diagramm
      float h;

      graphics.setColor(grey);
      graphics.fillRect(0, 0, dim, dim);
      graphics.setColor(getForeground());

      // Gitter
      for (int i=1; i<=11; i++) {
         graphics.drawLine(1*gridWidth, i*gridWidth, 11*gridWidth, i*gridWidth);
         graphics.drawLine(i*gridWidth, 1*gridWidth, i*gridWidth, 11*gridWidth);
      }

      // Achsenbeschriftung
      drawLabel("x [km]", 10*gridWidth, 11*gridWidth+gridWidth/2, true);
      graphics.setColor(blue);
      drawLabel("v [km/h]", gridWidth/2, 2*gridWidth, false);
      graphics.setColor(yellow);
      drawLabel("E [kWh]", 11*gridWidth+gridWidth/2, 2*gridWidth, false);

      // Achsenteilung L
      h=(float)scaleMax(Dyn.getx(Dyn.L));
      graphics.setColor(getForeground());
      drawString(""+h, 11*gridWidth, 23*gridWidth/2, 1);
      drawString(""+h/2, 6*gridWidth, 23*gridWidth/2, 1);
      drawString("0.0", 1*gridWidth, 23*gridWidth/2, 1);
      // The rounded axis maximum is converted back to metres, so x() puts the axis end exactly at
      // the last grid line; a 100 km route gives L = 100000.
      L=Dyn.setx(h);

      // Achsenteilung vMax
      h=(float)scaleMax(Dyn.getv(Dyn.vMax));
      graphics.setColor(blue);
      drawString(""+h+" ", gridWidth, gridWidth, 2);
      drawString(""+h/2+" ", gridWidth, 6*gridWidth, 2);
      drawString("0.0 ", gridWidth, 11*gridWidth, 2);
      vMax=Dyn.setv(h);

      // Achsenteilung Emax
      h=(float)scaleMax(Dyn.getE(Run.sampleEmax));
      graphics.setColor(yellow);
      drawString(" "+h, 11*gridWidth, gridWidth, 0);
      drawString(" "+h/2, 11*gridWidth, 6*gridWidth, 0);
      drawString(" 0.0", 11*gridWidth, 11*gridWidth, 0);
      Emax=Dyn.setE(h);

      graphics.setColor(getForeground());
   }

   int x(float x) {  // Umrechnung von Daten in Diagrammpositionen
      // x(0) gives gridWidth and x(L) gives 11*gridWidth; v and E below subtract from 11*gridWidth
      // because screen y grows downward.
      return gridWidth+(int)(x*10*gridWidth/L);
   }

   int v(float v) {
      return 11*gridWidth-(int)(v*10*gridWidth/vMax);
   }

   int E(float E) {
      return 11*gridWidth-(int)(E*10*gridWidth/Emax);
   }

   public void redraw() { // baut Diagramm auf
      // Without a sample the image keeps its previous contents, but repaint still runs.
      if (Run.sample!=null) {  // sonst nichts zu tun!
         initDiagram();
         graphics.setColor(Color.red); // Streckenrestriktionen
         Run.Restriction cur=Run.Restriction.restriction;
         // The list starts with a head node reached through next(), so the head itself is never
         // drawn; each restriction becomes a bar from a to b at its speed limit.
         while ((cur=cur.next())!=null) {
            drawLine(x(cur.a),v(cur.v),x(cur.b),v(cur.v),2);
         }
         graphics.setColor(yellow); // Energieverbrauch
         State state=Run.sampleTrajectory;
         // Consecutive states are joined pairwise, so a trajectory with one state draws nothing.
         while (state.next()!=null) {
            drawLine(x(state.x),E(state.E),x(state.next().x),E(state.next().E),1);
            state=state.next();
         }
         graphics.setColor(blue); // Geschwindigkeitverlauf
         state=Run.sampleTrajectory;
         while (state.next()!=null) {
            drawLine(x(state.x),v(state.v),x(state.next().x),v(state.next().v),1);
            state=state.next();
         }
         graphics.setColor(getForeground());
      }
      repaint();
   }

   @Override
   public void paintComponent(Graphics g) {
      g.drawImage(image, 0, 0, this);
   }

}

/*************  Ende von Diagram.java **************************************************/
