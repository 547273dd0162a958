package com.cyveria.android;

import org.json.JSONObject;

final class ConversionReporter {
    /**
     * A null or empty additionalData object is sent as null, not as "{}".
     */
    protected static void sendConversionEvent(String eventId, String eventName, String valueToSum, JSONObject additionalData) {
        new CyveriaApiClient(CampaignLauncher.appContext).executeTask(SdkUtils.ApiAction.SaveConversionEvent, new String[]{eventId, eventName, valueToSum, additionalData == null || additionalData.length() == 0 ? null : additionalData.toString()});
    }
}
