/* Stand-in for the mediation host's delivery info, used for reward callbacks. */
package com.jalreza.videoreward;

public class AdstirVideoRewardDistResponse {
	private int spId;
	private int nid;
	private String currency;
	private String amount;

	public int getSpId() { return spId; }
	public void setSpId(int spId) { this.spId = spId; }
	public int getNid() { return nid; }
	public void setNid(int nid) { this.nid = nid; }
	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }
	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
}
