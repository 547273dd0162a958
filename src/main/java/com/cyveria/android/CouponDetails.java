package com.cyveria.android;

/**
 * One coupon earned by the user, as read from the getusercoupons reply.
 */
public class CouponDetails {
	public String  campaignID;
	public String  campaignName;
	public String  couponCode;
	public String  couponUnit;
	public String  couponExpiry;
	public String  couponValue;
}
