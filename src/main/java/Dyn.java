import singleLink.Link;

public class Dyn extends Link {
   // Daten einer Fahrt und deren Darstellung
   // Alle Daten sind im SI-System gespeichert.
   // Bei Eingabe und Definition in einer anderen Einheit erfolgt natürlich
   // eine Umrechnung. Die Setz-Methoden rechnen um.

   static float
      L=setx(100.0f), // Gesamtstreckenlänge
      FzMax=setF(400.0f), // maximale tangentiale Zugkraft
      FbMax=setF(300.0f), // maximale tangentiale Bremskraft
      vMax=setv(280.0f), // globale Höchstgeschwindigkeit der Strecke
      vMaxTemp, // lokale Höchstgeschwindigkeit
      a=setF(6.0f), b=setF(0.1f), c=setF(0.01f), // Koeffizienten der Fahrwiderstandsgleichung
      PzMax=setP(10000.0f), // maximale Antriebsleistung
      PbMax=setP(8000.0f), // maximale Bremsleistung
      zEta=0.9f, bEta=0.9f, // Fahr- bzw. Bremswirkungsgrad
      rho=0.1f, // Konstante zur Steuerung der Schrittweite
      m=925410f, // mittlere bewegte Masse
      tMax=setTime(60.0f), dt; // Obergrenze der Fahrtdauer, Schrittweite
   /**
    * level runs from -nLevel to nLevel, and force scales with level/nLevel.
    */
   static int nLevel=10, // Anzahl der Brems- bzw. Fahrstufen
      level; // momentane Stufe, bei positiven Stufen Fahren, sonst Bremsen
   static int numMethod=1; // Integrationsverfahren: Runge-Kutta

   // aus der Anzeigeeinheit (km/h) in die Speichereinheit (m/s)
   static float setv(float v) {return v/3.6f;}

   // aus der Speichereinheit in die Anzeigeeinheit
   static float getv(float v) {return v*3.6f;}

   // aus der Anzeigeeinheit (km) in die Speichereinheit (m)
   static float setx(float x) {return x*1000;}

   // aus der Speichereinheit in die Anzeigeeinheit
   static float getx(float x) {return x/1000;}

   // aus der Anzeigeeinheit (kN) in die Speichereinheit (N)
   static float setF(float F) {return F*1000;}

   // aus der Speichereinheit in die Anzeigeeinheit
   static float getF(float F) {return F/1000;}

   static class Zustand {   // Systemzustand an einer Diskretisierungsstelle
      float x,   // aktueller Streckenpunkt
            v,   // momentane Geschwindigkeit
            E;   // bis zum aktuellen Streckenpunkt verbrauchte Energie in Wattsec = Joule

      Zustand(float x, float v, float E) {
         this.x=x; this.v=v;
         this.E=E;
      }

      float F(float v) {   // momentan wirkende (Rest-) Kraft
         // Braking values are negative, so max picks the smaller magnitude, just as min does when
         // driving. At v 0 the power term is infinite for a nonzero level, so the force limit
         // wins; level 0 gives no force.
         float F=(level==0) ? 0 : (level<0) ? Math.max(level*PbMax/(v*nLevel),level*FbMax/nLevel) :
                             Math.min(level*PzMax/(v*nLevel),level*FzMax/nLevel);
         // Resistance applies only while moving, so a stopped train is not pushed backwards.
         if (0<v) F-=a+b*v+c*v*v; // Davis-Gleichung
         return F; // Resultierende
      }

      /**
       * Returns the derivatives packed in a State: x' is v, v' is the acceleration, and E' is the
       * power. Driving divides by the efficiency; braking multiplies by it.
       */
      State f(float x, float v) { // rechte Seite der DGL
         float h=F(v);
         return new State(v, h/m, level<0 ? h*v*bEta : h*v/zEta);
      }

      State transition() { // fuehrt den Folgezustand herbei
         State
            k1 = f(x,v),
            k2 = f(x+dt/2*k1.x, v+dt/2*k1.v),
            k3 = f(x+dt/2*(k2.x), v+dt/2*(k2.v)),
            k4 = f(x+dt*k3.x, v+dt*k3.v);
         return new State(x+dt*(k1.x+2*k2.x+2*k3.x+k4.x)/6, Math.min(Math.max(v+dt*(k1.v+2*k2.v+2*k3.v+k4.v)/6,0),vMax),
            E+dt*(k1.E+2*k2.E+2*k3.E+k4.E)/6);
      }
   }

   // aus der Anzeigeeinheit (kW) in die Speichereinheit (W)
   static float setP(float P) {return P*1000;}

   // aus der Speichereinheit in die Anzeigeeinheit
   static float getP(float P) {return P/1000;}

   // aus der Anzeigeeinheit (kWh) in die Speichereinheit (Ws)
   static float setE(float E) {return E*3600000f;}

   // aus der Speichereinheit in die Anzeigeeinheit
   static float getE(float E) {return E/3600000f;}

   // aus der Anzeigeeinheit (min) in die Speichereinheit (s)
   static float setTime(float t) {return t*60;}

   // aus der Speichereinheit in die Anzeigeeinheit
   static float getTime(float t) {return t/60;}

   static void initialize() {
      // rho times the time to reach vMax under full traction force; the defaults give
      // 0.1*77.8*925410/400000, about 18 s. Call this after the parameters are set.
      dt=rho*vMax*m/FzMax;   // Schrittweite für die numerische Integration
   }

   float W(float v) { // nominelle Fahrwiderstandskraft
      if (0<v) return a+b*v+c*v*v; // Davis-Gleichung
         else return 0;
   }

   float F(float v) { // momentan wirkende (Rest-) Kraft
      // The force limit applies below v = P/F and the power limit above it; for traction, 10000 kW
      // over 400 kN gives 25 m/s.
      if (level<0) // positive Stufe --> Fahren, sonst Bremsen
         return v*FbMax<PbMax ? level*FbMax/nLevel : level*PbMax/(v*nLevel);
      else
         if (vMaxTemp<v) // oberhalb der lokalen Höchstgeschwindigkeit keine Zugkraft
            return 0;
         else
            return v*FzMax<PzMax ? level*FzMax/nLevel : level*PzMax/(v*nLevel);
   }
}

/*************  Ende von Dyn.java ****************************************************/
