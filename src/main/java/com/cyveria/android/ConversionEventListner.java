package com.cyveria.android;

import org.json.JSONObject;

/**
 * Gets the server reply of each saved conversion event, see CyveriaAPI.onSuccessfullConversion.
 */
public interface ConversionEventListner {
	void onConversionEventSuccess(JSONObject result);
}
