package com.galbeto.threefan.config;

/**
 * Server addresses and the client credentials signed into v1/oauth/token. The REST and chat socket addresses
 * come from one host:port, set with -Dthreefan.server (default: this machine).
 */
public class HttpConstant {
    private static final String SERVER = System.getProperty("threefan.server", "localhost:8090");
    public static final String BASE_URL = "http://" + SERVER + "/";
    public static final String SOCKET_URL = "ws://" + SERVER + "/socket";

    public static final String APP_ID = "threefan_android";
    public static final String APP_SECRET = "5d1f9c3a7be2480e96a4c0f7d82b1e63";
}
