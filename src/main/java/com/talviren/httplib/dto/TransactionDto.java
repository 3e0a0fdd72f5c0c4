/*
 * Plain holder for one transaction record whose fourteen fields are all kept as strings and reach
 * callers only through the getters and setters.
 */
package com.talviren.httplib.dto;

/**
 * Numeric-looking values such as profit, size or commission stay as text, so any caller that does
 * arithmetic must parse them itself and handle null or malformed strings.
 */
public class TransactionDto{

	/**
	 * Each field stays null until its setter runs, and no getter substitutes a default, so absent
	 * data reaches callers as null.
	 */
	private String closeTime;
	private String commission;
	private String item;
	private String openTime;
	private String priceAfter;
	private String priceBefore;
	private String profit;
	private String size;
	private String sl;
	private String swap;
	private String taxes;
	private String ticket;
	private String tp;
	private String type;

	public String getCloseTime() {
		return closeTime;
	}

	public String getCommission() {
		return commission;
	}

	public String getItem() {
		return item;
	}

	public String getOpenTime() {
		return openTime;
	}

	public String getPriceAfter() {
		return priceAfter;
	}

	public String getPriceBefore() {
		return priceBefore;
	}

	public String getProfit() {
		return profit;
	}

	public String getSize() {
		return size;
	}

	public String getSl() {
		return sl;
	}

	public String getSwap() {
		return swap;
	}

	public String getTaxes() {
		return taxes;
	}

	public String getTicket() {
		return ticket;
	}

	public String getTp() {
		return tp;
	}

	public String getType() {
		return type;
	}

	public void setCloseTime(String closeTime) {
		this.closeTime = closeTime;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public void setPriceAfter(String priceAfter) {
		this.priceAfter = priceAfter;
	}

	public void setPriceBefore(String priceBefore) {
		this.priceBefore = priceBefore;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setSl(String sl) {
		this.sl = sl;
	}

	public void setSwap(String swap) {
		this.swap = swap;
	}

	public void setTaxes(String taxes) {
		this.taxes = taxes;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public void setType(String type) {
		this.type = type;
	}
}
