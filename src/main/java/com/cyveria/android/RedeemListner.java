package com.cyveria.android;

/**
 * Gets the result of CyveriaAPI.Redeem.
 */
public interface RedeemListner {
	void onRedeemResponse(boolean status);
}
