/**
 * Vehicle state: position, speed and energy. f(v) returns the derivatives, which depend only on
 * speed: speed, net force over mass, and power scaled by bEta when level is negative and divided
 * by zEta otherwise. transition advances one step dt by Heun or by classical Runge-Kutta, chosen
 * by numMethod.
 */
class State extends Dyn
{
	float x;
	float v;
	float E;

	State()
	{
	}
	State(float x, float v, float E)
	{
		this.x = x;
		this.v = v;
		this.E = E;
	}
	protected State clone()
	{
		return new State(this.x, this.v, this.E);
	}
	public State next()
	{
		return super.next() instanceof State ? (State)super.next() : null;
	}
	State f(float v)
	{
		float f = F(v);
		return new State(v, (f-W(v))/m, level<0?f*v*bEta:f*v/zEta);
	}
	State getState()
	{
		return new State(getx(x), getv(v), getE(E));
	}
	public String toString()
	{
		return ""+x+"\t"+v+"\t"+E;
	}
	State transition()
	{
		if(numMethod==0) // Heun (verbessertes Euler-Verfahren)
		{
			State k1 = f(v);
			State k2 = f(v+dt*k1.v);
			return new State(x+dt*(k1.x+k2.x)/2, v+dt*(k1.v+k2.v)/2, E+dt*(k1.E+k2.E)/2);
		}
		else // Runge-Kutta
		{
			State k1 = f(v);
			State k2 = f(v+dt/2*k1.v);
			State k3 = f(v+dt/2*k2.v);
			State k4 = f(v+dt  *k3.v);
			return new State(x+dt*(k1.x+2*k2.x+2*k3.x+k4.x)/6, v+dt*(k1.v+2*k2.v+2*k3.v+k4.v)/6, E+dt*(k1.E+2*k2.E+2*k3.E+k4.E)/6);
		}
	}
}
