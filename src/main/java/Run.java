/*
 * Evolves driving strategies for a trip of length Dyn.L on an n×n wrap-around grid. Each cell
 * holds a Run, a chain of Section commands that each give an acceleration level up to an end
 * position. evaluate simulates the trip with State steps and speed limits from the Restriction
 * list, and f turns time, command count, energy and overspeed into one cost. run repeatedly picks
 * a cell, builds a child from neighbours by crossover or copying, mutates and evaluates it, and
 * keeps it by a Metropolis test. getDisplay must create worldP and diagram before initialize,
 * which uses worldP and ends with setRange for the colour scale.
 */
import java.awt.Color;
import java.util.Random;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import singleLink.Link;

public class Run extends Link
{
	static final int dim = 400;
	static Run[][] world;
	static FOworldPanel worldP;
	static Diagram diagram;
	static Run sample;
	static float sampleEmax;
	static State sampleTrajectory;

	/** Fahrbefehle */
	static class Section extends Link
	{
		float x;
		int level; 				// Beschleunigungsart: negativ=sparsam, positiv=zügig
		public Section()
		{
		}
		public Section(float x, int level)
		{
			this.x = x;
			this.level = level;
		}
		public Section next()
		{
			return super.next() instanceof Section ? (Section)super.next() : null;
		}
		public boolean less(Link p)
		{
			return p instanceof Section ? this.x < ((Section)p).x : false;
		}
		/**
		 * Deep copy: recursion follows the next chain, so its depth equals the number of commands
		 * after this one.
		 */
		protected Section clone()
		{
			Section s = new Section(this.x, this.level);
			if (this.next() != null) s.add(this.next().clone());
			return s;
		}
	}
	/** Trajektorien */
	class Trajectory extends Link
	{
		float t;
		State s;
		Trajectory(float t, State s)
		{
			this.t = t;
			this.s = s;
		}
	}
	/** Geschwindigkeitsbeschränkungen */
	static class Restriction extends Link
	{
		float a; 				// Anfang
		float b; 				// Ende
		float v; 				// Höchstgeschwindigkeit
		/**
		 * Head of the restriction list; evaluate starts reading at its next().
		 */
		static Restriction restriction = new Restriction();
		static Restriction cur;
		public Restriction()
		{
		}
		public Restriction(float a, float b, float v)
		{
			this.a = a;
			this.b = b;
			this.v = v;
		}
		public Restriction next()
		{
			return super.next() instanceof Restriction ? (Restriction)super.next() : null;
		}
		public boolean less(Link p)
		{
			return p instanceof Restriction ? this.a < ((Restriction)p).a : false;
		}
	}
	long ident;
	static long nextIdent = 0;
	Section run;
	float fT; 					// Fahrzeit
	float fS; 					// Zahl der Befehle
	float fE; 					// Energieaufwand
	float fv; 					// Geschwindigkeitsüberschreitungen
	static Random rand = new Random();
	final static Color[] colorWorld = new Color[]
	{
		new Color(0,0,127),
		new Color(0,0,255),
		new Color(0,127,255),
		new Color(0,255,255),
		new Color(127,255,127),
		new Color(0,255,0),
		new Color(127,255,0),
		new Color(255,255,0),
		new Color(255,127,0),
		new Color(255,0,0),
		new Color(255,127,127),
	};
	final static Color[] colorNet = new Color[] {Color.RED,Color.YELLOW,Color.BLUE,Color.GREEN};
	static int n = 40; 			// fuer jede Raumrichtung
	static int nn;				// Zahl der Fahrweisen in der Welt
	static int k = 1;	 		// Nachbarschaft: wenigstens 1
	static int h = 10000; 		// Schritte
	static float p = 0.2f;		// Mutationshaeufigkeit
	static float q = 0.5f;		// Crossover-Haeufigkeit
	static float a;				// Untergrenze der Fahrweisen der Welt
	static float b;				// Obergrenze der Fahrweisen der Welt
	static float kS = 1;		// Abstand Anzahl der Input-Befehle zur Fahrzeit
	static float kE = 1;		// Abstand Energieverbrauch zur Fahrzeit
	static float kv = 1;		// Abstand Geschwindigkeitsueberschreitung zur Fahrzeit
	static float vT = 1;		// Geschwindigkeitsmaß
	/**
	 * With so small a temperature the acceptance test in run is near greedy: a worse child (cost
	 * +0.5) gives exp(+∞), so probability 0; a better one gives probability 1; an equal one gives
	 * 0.5.
	 */
	static float T = Float.MIN_VALUE;// Temperatur (Metropolis-Algorithmus)
	static int k2Plus1;
	static int nNeighborhood;

	/**
	 * The head Section is an empty marker. A random run gets one accelerating command (level
	 * 1…nLevel-1) ending at a random point, then a non-accelerating one (level 0…-(nLevel-1))
	 * ending at L.
	 */
	Run(boolean random)
	{
		this.ident = nextIdent++;
		this.run = new Section();
		if (random)
		{
			this.run.add(new Section(Dyn.L*rand.nextFloat(), 1+rand.nextInt(Dyn.nLevel-1)));
			this.run.add(new Section(Dyn.L, -rand.nextInt(Dyn.nLevel)));
		}
	}
	Run(Section s)
	{
		this.ident = nextIdent++;
		this.run = s;
	}
	static void initialize()
	{
		nn = n*n;
		// Keeps the neighbourhood no wider than the grid, so that a single wrap in neighbour is
		// enough.
		if (n < k) k = n;
		world = new Run[n][n];
		worldP.initialize(n, world);
		for (int i=0;i<n;i++) for (int j=0;j<n;j++)
		{
			// Once a sample exists, every cell starts as a copy of it.
			world[i][j] = sample == null ? new Run(true) : new Run(sample.run.clone());
			world[i][j].evaluate(false);
		}
		setRange();
		k2Plus1 = k*2+1;
		// Cells in the (2k+1)² square around a cell, itself included; k=1 gives 9.
		nNeighborhood = k2Plus1*k2Plus1;
	}
	static void enabled(boolean enabled)
	{
		worldP.setEnabled(enabled);
		diagram.setEnabled(enabled);
	}
	static Box getDisplay()
	{
		Box display = new Box(BoxLayout.X_AXIS);
		JPanel h = new JPanel();
		h.setBorder(new TitledBorder("Fahrtgrafik (Trajektorie im Zustandsraum)"));
		h.add(diagram = new Diagram());
		display.add(h);
		h = new JPanel();
		h.setBorder(new TitledBorder("Die Welt voller Muster"));
		h.add(worldP = new FOworldPanel());
		display.add(h);
		h = new JPanel();
		h.setBorder(new TitledBorder("Farbskala"));
		h.add(worldP.colors);
		enabled(false);
		display.add(h);
		return display;
	}
	Color color()
	{
		int i;
		float x = f();
		if(Float.isNaN(x)) i=10;
		else
		{
			// Maps the cost range a…b onto indices 1…9, e.g. a=10, b=20, x=15 gives round(4+1)=5.
			// An infinite cost rounds to Integer.MAX_VALUE and is clamped to 10.
			i = Math.round(8*(x-a)/(b-a)+1);
			if(10 < i) i=10;
			else if(i<0) i=0;
		}
		return colorWorld[i];
	}
	static void setScale(int width, int ref)
	{
		int h = width*dim/ref;
		FOworldPanel.setScale(h);
		Diagram.setScale(h);
	}
	static void setDim()
	{
		worldP.setDim();
		diagram.setDim();
	}
	static void createImages()
	{
		worldP.createImage();
		diagram.createImage();
	}
	static void redraw()
	{
		worldP.redraw();
		diagram.redraw();
	}
	float f()
	{
		// Example: fT=30, fS=3, fE=2000, fv=2 with every k and vT equal to 1 gives 30+3+2+4=39.
		return fT+kS*fS+kE*fE/1000+kv*(float)Math.pow(fv/vT,2); 		// Metropolis
	}
	/**
	 * Returns the log only when sampling. Sampling also makes this run the sample and records its
	 * trajectory and peak energy.
	 */
	String evaluate(boolean sampling)
	{
		float t = 0; // Transitionen koennen zu verschiedenen Zeiten erfolgen!
		fv = 0;
		State state = new State();
		String log = null;
		Restriction curRestriction = Restriction.restriction.next();
		if (sampling)
		{
			sample = this;
			sampleEmax = 0;
			sampleTrajectory = state.clone();
			log = "t [min]\tx [km]\tv [km/h]\tE [kWh]\n"+t+"\t"+state.getState().toString();
		}
		Section cur = run.next();
		while (cur != null)
		{
			Dyn.level = cur.level;
			while (true)
			{
				// Drops restrictions whose end lies behind the vehicle. The list is read in order
				// only, so restrictions must be sorted by start.
				if (curRestriction != null && curRestriction.b < state.x)
				{
					curRestriction = curRestriction.next();
					continue;
				}
				if (curRestriction != null && curRestriction.a <= state.x) Dyn.vMaxTemp = curRestriction.v;
				else Dyn.vMaxTemp = Dyn.vMax;
				State s = state.transition();
				float r;
				if(s.v<=0)
				{
					r = (0-state.v)/(s.v-state.v);
					t += r*Dyn.dt;
					state.x += r*(s.x-state.x);
					state.E += r*(s.E-state.E);
					state.v = 0;
				}
				else if(cur.x<=s.x)
				{
					r = (cur.x-state.x)/(s.x-state.x);
					t += r*Dyn.dt;
					state.v += r*(s.v-state.v);
					state.E += r*(s.E-state.E);
					state.x = cur.x;
				}
				else
				{
					t += Dyn.dt;
					state = s;
				}
				if (Dyn.vMaxTemp < state.v) fv = Math.max(state.v-Dyn.vMaxTemp, fv);
				if (sampling)
				{
					sampleTrajectory.add(state.clone());
					log += "\n"+Dyn.getTime(t)+"\t"+state.getState().toString();
					if (sampleEmax < state.E) sampleEmax = state.E;
				}
				// Stops at the command's end, at standstill or at the time limit.
				if (!(state.x < cur.x && 0 < state.v && t < Dyn.tMax)) break;
			}
			// The vehicle stalled before this end, so the remaining commands are dropped and fT
			// becomes infinite below.
			if (state.x < cur.x) break; 		// nicht passiert
			while ((cur=cur.next()) != null && cur.x <= state.x);
		}
		if (state.x < Dyn.L) fT = Float.POSITIVE_INFINITY;
		else fT = Dyn.getTime(t);
		fS = run.cardinal();
		fE = Dyn.getE(state.E);
		fv = Dyn.getv(Math.max(state.v, fv));
		return log;
	}
	static void setRange()
	{
		b = 0;
		a = 0;
		float x;
		for (int i=0;i<n;i++) for (int j=0;j<n;j++)
		{
			x = world[i][j].f();
			// NaN and infinite costs are kept out of the colour range.
			if(!(Float.isNaN(x)||Float.isInfinite(x)))
			{
				if (a<=0 || x<a) a = x;
				if (b<x) b = x;
			}
		}
		// Widens an empty range so that color never divides by zero.
		if (a == b)
		{
			a--;
			b++;
		}
	}
	/**
	 * Each command mutates with probability p. r<40 raises the level, r<80 lowers it (within
	 * ±nLevel), r<90 merges it with the next command, and the rest split it in two.
	 */
	void mutate()
	{
		Section cur = run;
		int r, l1, l2;
		float x = 0;
		while ((cur=cur.next()) != null)
		{
			if (rand.nextFloat() < p)
			{
				r = rand.nextInt(100);
				l1 = Math.min(cur.level+1, Dyn.nLevel);
				l2 = Math.max(cur.level-1, -Dyn.nLevel);
				if (r<80)
				{
					cur.level = r<40?l1:l2;
				}
				else if (r<90)
				{
					if(cur.next()!=null)
					{
						if(r<85) cur.level = cur.next().level;
						cur.x = cur.next().x;
						cur.out();
					}
				}
				else
				{
					// Split: the new command keeps the old end, and cur gets a random end between
					// the previous end x and that end, with the opposite level change.
					cur.in(new Section(cur.x, r<95?l1:l2));
					cur.x = x+rand.nextFloat()*(cur.x-x);
					cur.level = r<95?l2:l1;
				}
			}
			// Previous command's end, the lower bound for a split.
			x = cur.x;
		}
	}
	/**
	 * One-point crossover: commands of this run ending before a random cut, followed by the
	 * partner's commands from the first one ending at or after the cut.
	 */
	Run combine(Run partner)
	{
		if (partner == this) return new Run(this.run.clone());
		Section s = this.run.clone();
		Section cur1 = s;
		float cut = Dyn.L*(float)Math.random();
		while (cur1.next() != null && cur1.next().x < cut) cur1 = cur1.next();
		cur1.clear();
		Section cur2 = partner.run;
		while ((cur2=cur2.next()) != null && cur2.x < cut);
		if (cur2 != null) cur1.add(cur2.clone());
		return new Run(s);
	}
	/**
	 * Picks a random cell of the square around (x0,y0), itself included, on a torus; n=40, k=1,
	 * x0=0 with draw 3 gives x1=-1, wrapped to 39.
	 */
	static Run neighbour(int x0, int y0)
	{
		int x1, y1;
		int neighbour = rand.nextInt(nNeighborhood);
		y1 = y0-k+neighbour/k2Plus1;
		x1 = x0-k+neighbour%k2Plus1;
		if (x1<0) x1 += n;
		else if (n <= x1) x1 -= n;
		if (y1<0) y1 += n;
		else if (n <= y1) y1 -= n;
		return world[x1][y1];
	}
	public static void run()
	{
		int i=0, xy, x0, y0;
		Run newRun;
		while (i<h)
		{
			// Holding the frame lock keeps other code locked on it from seeing the world in
			// mid-update.
			synchronized(FahrweisenOptimierung.frame)
			{
				xy = rand.nextInt(nn);
				x0 = xy/n;
				y0 = xy%n;
				if (rand.nextFloat() < q)
					(newRun = neighbour(x0, y0).combine(neighbour(x0, y0))).mutate();
				else
					(newRun = new Run(neighbour(x0, y0).run.clone())).mutate();
				newRun.evaluate(false);
				if (rand.nextFloat() < 1/(1+Math.exp((newRun.f()-world[x0][y0].f())/T))) // Metropolis
				{
					world[x0][y0] = newRun;
				}
				i++;
			}
		}
		redraw();
	}
}
