package com.cyveria.android;

import org.json.JSONObject;

final class ConversionReporter {
    /**
     * A null or empty extraInfo object is sent as null, not as "{}".
     */
    protected static void sendConversionEvent(String eventName, String transactionValue, String transactionUnit, JSONObject extraInfo) {
        new CyveriaApiClient(CampaignLauncher.appContext).executeTask(SdkUtils.ApiAction.SaveConversionEvent, new String[]{eventName, transactionValue, transactionUnit, extraInfo == null || extraInfo.length() == 0 ? null : extraInfo.toString()});
    }
}
