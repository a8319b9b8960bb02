package com.umeng.message;

/** Stand-in for the Umeng push SDK's registration callback (see PushAgent). */
public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
