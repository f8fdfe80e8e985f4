package com.quarivik.commons.config;

/**
 * Keys of the kv config (SharedPrefUtils) the commons module reads: the agreement pages, online
 * (sent by the config server) and local (the defaults the app has without the server).
 */
public class KvConfig {
    /** the privacy policy page the config server names */
    public static final String config_privacy_agreement = "config_privacy_agreement";
    /** the privacy policy page the app has without the server */
    public static final String config_local_privacy_agreement = "config_local_privacy_agreement";
    /** the user agreement page the config server names */
    public static final String config_user_greement = "config_user_greement";
    /** the user agreement page the app has without the server */
    public static final String config_local_user_greement = "config_local_user_greement";
}
