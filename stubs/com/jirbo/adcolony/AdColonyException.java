/* Stand-in for AdColony's exception. */
package com.jirbo.adcolony;

public class AdColonyException extends RuntimeException {
	public AdColonyException(String message) {
		super(message);
	}
}
