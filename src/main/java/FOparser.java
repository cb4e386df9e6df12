import java.util.StringTokenizer;

public class FOparser extends Run {

   /**
    * Holds the last token returned by nextToken, or null at the end of input.
    */
   static String token; // global zur Fehlermeldung !!!

   FOparser() {super(false);}

   static void error(String message) {
      FahrweisenOptimierung.frame.ioText.append("\nEINGABEFEHLER: "+message);
      System.out.println("\nEINGABEFEHLER: "+message);
   }

   static String nextToken(StringTokenizer t) {
      while (t.hasMoreTokens()) {
         token=t.nextToken();
         // Tokenizers that return delimiters hand back spaces and line breaks as tokens; skipping
         // anything starting with whitespace leaves only content and the separators ";" and ",".
         if (!Character.isWhitespace(token.charAt(0))) return token;
      }
      token=null;
      return null;
   }

   /**
    * A missing or malformed token is reported and yields 0, so parsing carries on with that value.
    */
   static int nextInt(StringTokenizer t) {
      String token=nextToken(t);
      try {
         return Integer.valueOf(token);
      } catch(Exception e) {
         error("Ganzzahl erwartet, \""+token+"\" gesehen");
         return 0;
      }
   }

   static float nextFloat(StringTokenizer t) {
      String token=nextToken(t);
      try {
         return Float.valueOf(token);
      } catch(Exception e) {
         error("Gleitpunktzahl erwartet, \""+token+"\" gesehen");
         return 0;
      }
   }

   static void parse(String s) {
      String h=s;
      s="";
      boolean slash=false, asterisk=false; // Indikatoren für /* */-Kommentare
      int j=0, i=0; // Positionen: aktuelles Zeichen und Anfang des aktuellen kommentarfreien Stücks
      while (j<h.length()) {
         if (slash && h.charAt(j)=='*' && i<=j) { // Anfang aktuellen Kommentars
            if (i<j) s+=h.substring(i,j-1); // bis dahin gehörendes Material übernehmen
            // Setting i beyond every j marks being inside a comment, since the start test needs
            // i<=j and the end test needs j<i.
            i=h.length(); // markiert: innerhalb eines Kommentars
         }
         else if (asterisk && h.charAt(j)=='/' && j<i) i=j+1; // Ende akt. Kommentars
         // merke Zeichen für nächsten Durchlauf
         slash=h.charAt(j)=='/'; asterisk=h.charAt(j)=='*';
         j++;
      }
      // If the text ends inside a comment, i equals the length and nothing is appended.
      if (i<j) s+=h.substring(i,j);

      // Limit -1 keeps trailing empty pieces, so "System" at the very end still gives two parts,
      // while a second occurrence gives three and is rejected.
      String sSplit[]=s.split("System", -1);
      if (sSplit.length!=2) error("\"System\" ist nicht genau einmal vorhanden");
      else {
         parseParameters(sSplit[0]);
         String ssSplit[]=sSplit[1].split("SampleRun", -1);
         // Without exactly one "SampleRun", the whole rest is handled as system data and no sample
         // is read.
         if (ssSplit.length!=2) parseSystem(sSplit[1]);
         else {
            parseSystem(ssSplit[0]);
            parseSampleRun(ssSplit[1]);
         }
      }
   }

   static void parseParameters(String s) {
      // Übergeben wird der Kopf, aber kommentarlos
      StringTokenizer st=new StringTokenizer(s," \t\n\r\f;");
      // Here delimiters are not returned, so each keyword simply takes the following token as its
      // value.
      while (nextToken(st)!=null) {
         if (token.equals("n")) n=nextInt(st);
         else
         if (token.equals("k")) k=nextInt(st);
         else
         if (token.equals("h")) h=nextInt(st);
         else
         if (token.equals("p")) p=nextFloat(st);
         else
         if (token.equals("q")) q=nextFloat(st);
         else
         if (token.equals("T")) {T=nextFloat(st);
            // T is kept positive: zero or a negative value becomes the smallest positive float.
            if (T<=0.0f) T=Float.MIN_VALUE;
         }
         else
         if (token.equals("kS")) kS=nextFloat(st);
         else
         if (token.equals("kE")) kE=nextFloat(st);
         else
         if (token.equals("kv")) kv=nextFloat(st);
         else
         if (token.equals("vT")) vT=nextFloat(st);
         else
         error("\""+token+"\""+" ist kein gueltiger Steuerparameter");
      }
   }

   static void parseSystem(String s) {
      // Delimiters are returned here so that "," and ";" can be checked as syntax.
      StringTokenizer st=new StringTokenizer(s," \t\n\r\f;,",true);
      while (nextToken(st)!=null) {
         if (token.equals("Route")) {
            try {
               Dyn.L=Dyn.setx(nextFloat(st));
            } catch(Exception e) {
               error("Route-Daten: Streckenlaenge fehlerhaft"); return;}
            // Expected form is "Route L, a b v, a b v;" with km and km/h; each comma introduces
            // one restriction, converted to SI and fitted into the list under the head node.
            while (",".equals(nextToken(st))) {
               try {
                  Run.Restriction.restriction.fitIn(
                     new Run.Restriction(Dyn.setx(nextFloat(st)), Dyn.setx(nextFloat(st)),
                        Dyn.setv(nextFloat(st)))
                  );
               } catch(NullPointerException e) {
                  error("Route-Daten fehlerhaft: Null-Pointer anstatt Zahl"); break;
               } catch(NumberFormatException e) {
                  error("Route-Daten: fehlerhafte Zahlenangabe"); break;
               }
            }
            if (!";".equals(token)) {error("\";\" erwartet, \""+token+"\" gesehen"); return;}
            // The token after the last triple was already checked to be ";", so the shared
            // semicolon check at the end of the loop is skipped.
            continue; // eigenes ";" schon gelesen
         }
         else
         if (token.equals("FzMax")) Dyn.FzMax=Dyn.setF(nextFloat(st));
         else
         if (token.equals("FbMax")) Dyn.FbMax=Dyn.setF(nextFloat(st));
         else
         if (token.equals("vMax")) Dyn.vMax=Dyn.setv(nextFloat(st));
         else
         if (token.equals("abc")) {Dyn.a=Dyn.setF(nextFloat(st));
            Dyn.b=Dyn.setF(nextFloat(st)); Dyn.c=Dyn.setF(nextFloat(st));
         }
         else
         if (token.equals("PzMax")) Dyn.PzMax=Dyn.setP(nextFloat(st));
         else
         if (token.equals("PbMax")) Dyn.PbMax=Dyn.setP(nextFloat(st));
         else
         if (token.equals("zEta")) Dyn.zEta=nextFloat(st);
         else
         if (token.equals("bEta")) Dyn.bEta=nextFloat(st);
         else
         if (token.equals("nLevel")) Dyn.nLevel=nextInt(st);
         else
         if (token.equals("Mass")) Dyn.m=nextFloat(st);
         else
         if (token.equals("tMax")) Dyn.tMax=Dyn.setTime(nextFloat(st));
         else
         if (token.equals("Hn")) Dyn.numMethod=0;
         else
         if (token.equals("RK")) Dyn.numMethod=1;
         else
         if (token.equals("rho")) Dyn.rho=nextFloat(st);
         else
         error("Dynamischen Parameter , \""+token+"\" gesehen");
         // Every other statement must end with ";"; Hn and RK take no value, so for them ";"
         // follows directly. On a mismatch, the rest of the system part is ignored.
         if (!";".equals(token=nextToken(st))) {
            error("\";\" erwartet, \""+token+"\" gesehen");
            return;
         }
      }
   }


   static void parseSampleRun(String s) {
      StringTokenizer st=new StringTokenizer(s," \t\n\r\f;,",true);
      // Each parse replaces any earlier sample with a new, empty run.
      sample=new Run(false);
      while (nextToken(st)!=null) {
         try {
            // The loop already read the position, so the token is converted directly; positions
            // are in km and are followed by a level.
            sample.run.fitIn(
               new Run.Section(Dyn.setx(Float.valueOf(token).floatValue()), nextInt(st))
            );
         } catch(Exception e) {
            error("Falsche Teilstreckeneingabe fuer SampleRun"); return;
         }
         // ";" ends the list; any token other than "," is reported, but reading continues.
         if (";".equals(nextToken(st))) break;
         if (!",".equals(token)) error("Syntaxfehler in SampleRun");
      }
   }

   static String echo() {
      String s="n  "+n+" /*Spielfeldgroesse*/";
      s+="\nk  "+k+" /*Umgebungsparameter*/";
      s+="\nh  "+h+" /*Anzahl der Spielzuege je Lauf*/";
      s+="\np  "+p+" /*Mutationswahrscheinlichkeit*/";
      s+="\nq  "+q+" /*Crossing-Over-Wahrscheinlichkeit*/";
      s+="\nT  "+T+" /*Temperatur*/";
      s+="\nkS  "+kS+" /*Gewichtsfaktor fuer Anzahl der Teilstrecken in min*/";
      s+="\nkE  "+kE+" /*Gewichtsfaktor fuer den Energieverbrauch in min/MWh*/";
      s+="\nkv  "+kv+" /*Gewichtsfaktor fuer Geschwindigkeitsueberscheitungen in min*/";
      s+="\nvT  "+vT+" /*Toleranz fuer Geschwindigkeitsueberscheitungen in km/h*/";
      s+="\nSystem";
      s+="\nRoute "+Dyn.getx(Dyn.L);
      Run.Restriction cur=Run.Restriction.restriction; // gesamte Serie von Restriktionen abspeichern
      // Starts after the head node, just as when parsing added the restrictions.
      while ((cur=cur.next())!=null) {
         s+=", "+Dyn.getx(cur.a)+" "+Dyn.getx(cur.b)+" "+Dyn.getv(cur.v);
      }
      s+="; /*Streckenlaenge und Restriktionen. Zahlenangaben in km bzw. km/h*/";
      s+="\nFzMax  "+Dyn.getF(Dyn.FzMax)+"; /*Maximale Zugkraft in kN*/";
      s+="\nFbMax  "+Dyn.getF(Dyn.FbMax)+"; /*Maximale Bremskraft in kN*/";
      s+="\nabc\n  "+Dyn.getF(Dyn.a)+" /*Einheit: kN*/\n  "+Dyn.getF(Dyn.b)+" /*Einheit: kN/(m/s)*/\n  "+
         Dyn.getF(Dyn.c)+"; /*Einheit: kN/(m/s)^2*/";
      s+="\nvMax  "+Dyn.getv(Dyn.vMax)+"; /*Hoechstgeschwindigkeit in km/h*/";
      s+="\nPzMax  "+Dyn.getP(Dyn.PzMax)+"; /*Maximale Antriebsleistung in kW*/";
      s+="\nPbMax  "+Dyn.getP(Dyn.PbMax)+"; /*Maximale Bremsleistung in kW*/";
      s+="\nzEta  "+Dyn.zEta+"; /*Antriebswirkungsgrad*/";
      s+="\nbEta  "+Dyn.bEta+"; /*Bremswirkungsgrad*/";
      s+="\nnLevel  "+Dyn.nLevel+"; /*Anzahl der Fahr- bzw. Bremsstufen*/";
      s+="\nMass  "+Dyn.m+"; /*Wirksame Masse in kg*/";
      s+="\ntMax  "+Dyn.getTime(Dyn.tMax)+"; /*Obergrenze der Fahrtdauer in min*/";

      s+=Dyn.numMethod==0 ? "\nHn; /*Integration mit dem Verfahren von Heun*/" :
         "\nRK; /*Integration mit einem Runge-Kutta-Verfahren*/";

      s+="\nrho "+Dyn.rho+"; /*Feinheit der Integration (Genauigkeit)*/";

      if (sample!=null) {
         s+="\nSampleRun";
         Run.Section cur1=sample.run; // Abspeichern des Beispielfahrlaufs
         // The first section is written without a comma and the others with ", " in front,
         // matching what parseSampleRun expects.
         if ((cur1=cur1.next())!=null)
            s+=" "+Dyn.getx(cur1.x)+" "+cur1.level;
         while (cur1!=null && (cur1=cur1.next())!=null)
            s+=", "+Dyn.getx(cur1.x)+" "+cur1.level;
         s+=";";

         // The evaluation is wrapped in a comment so that parsing this text again ignores it.
         s+="\n/************\n"+sample.evaluate(true)+"\n************/";
      }
      return s;
   }

}

/*************  Ende von FOparser.java *************************************************/
