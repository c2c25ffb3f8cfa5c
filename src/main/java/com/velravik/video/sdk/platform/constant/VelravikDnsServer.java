package com.velravik.video.sdk.platform.constant;

public enum VelravikDnsServer {
    DEFAULT("http://dns.vendor.example/");

    private String server;

    private VelravikDnsServer(String server) {
        this.server = server;
    }

    /** The system property velravik.dns.server, when set, takes the place of the built-in URL. */
    public String getServer() {
        return System.getProperty("velravik.dns.server", server);
    }
}
