package com.melterio.app.Gcm;

public interface GcmListener {


    /**
     * Used for notify or maintain progress of the registration process
     */
    void onRegister(boolean success);
}
