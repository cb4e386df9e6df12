package singleLink;

/*

Einfach verkettete Liste: das erste Glied ist ein Kopf ohne Daten.

*/
public class Link {
	// Nachfolger
	Link next;

	public Link next() {
		return next;
	}
	// Ordnung, die fitIn einhaelt
	public boolean less(Link p) {
		return false;
	}
	// Haengt p samt seiner Nachfolger ans Ende der Liste an
	public void add(Link p) {
		Link cur = this;
		while (cur.next != null) cur = cur.next;
		cur.next = p;
	}
	// Setzt p direkt hinter dieses Glied
	public void in(Link p) {
		p.next = next;
		next = p;
	}
	// Nimmt das Glied hinter diesem heraus
	public void out() {
		if (next != null) next = next.next;
	}
	// Schneidet die Liste hinter diesem Glied ab
	public void clear() {
		next = null;
	}
	// Setzt p vor das erste folgende Glied q mit p.less(q)
	public void fitIn(Link p) {
		Link cur = this;
		while (cur.next != null && !p.less(cur.next)) cur = cur.next;
		cur.in(p);
	}
	// Anzahl der folgenden Glieder, ohne den Kopf
	public int cardinal() {
		int i = 0;
		for (Link cur = next; cur != null; cur = cur.next) i++;
		return i;
	}
}
