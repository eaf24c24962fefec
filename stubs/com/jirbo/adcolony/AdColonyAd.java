/* Stand-in for AdColony's ad: the outcome of one show attempt. */
package com.jirbo.adcolony;

public class AdColonyAd {
	static final int NONE = 0, SHOWN = 1, NO_FILL = 2;
	int outcome = NONE;

	public boolean shown() { return outcome == SHOWN; }
	public boolean notShown() { return outcome != SHOWN; }
	public boolean skipped() { return false; }
	public boolean noFill() { return outcome == NO_FILL; }
	public boolean canceled() { return false; }
}
