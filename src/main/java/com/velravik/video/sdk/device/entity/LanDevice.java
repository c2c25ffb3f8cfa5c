/*
 * Describes a camera found by LAN search and hands out connections to it. The package-private
 * constructor fills the fields from one search row. setAccessAuth stores the credentials and also
 * pushes them to the cached connection if one already exists. getConnection lazily builds one
 * shared connection, while getNewConnection builds a fresh one on each call; both go through
 * createConnection, which a subclass can override to change how connections are made.
 */
package com.velravik.video.sdk.device.entity;

import com.velravik.video.sdk.platform.constant.DeviceType;

import java.io.Serializable;

/**
 * A camera found by LAN search; its connection goes to the camera's LAN address.
 */
public class LanDevice implements Serializable {
    protected String deviceId;
    protected String sn;
    protected DeviceType deviceType;
    protected int channelNum;
    protected String ip;
    protected String apiVersion;
    protected String netmask;
    protected int p2pPort;
    protected String username;
    protected String password;
    /**
     * Marked transient, so it is dropped on serialization; after deserializing it is null and
     * getConnection builds a new one on first use.
     */
    protected transient Connection connection;

    public LanDevice() {
    }

    /** From a search row {id, sn, type, channels, ip, netmask, apiVersion, p2pPort}. */
    LanDevice(String[] row) {
        deviceId = row[0];
        sn = row[1];
        // Bad input throws rather than leaving defaults: valueOf throws IllegalArgumentException
        // for a name that is not a DeviceType constant, parseInt throws NumberFormatException on
        // non-numeric text, and a row shorter than eight entries throws
        // ArrayIndexOutOfBoundsException.
        deviceType = DeviceType.valueOf(row[2]);
        channelNum = Integer.parseInt(row[3]);
        ip = row[4];
        netmask = row[5];
        apiVersion = row[6];
        p2pPort = Integer.parseInt(row[7]);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSn() {
        return sn;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public String getIp() {
        return ip;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getNetmask() {
        return netmask;
    }

    public int getP2pPort() {
        return p2pPort;
    }

    public void setAccessAuth(String username, String password) {
        this.username = username;
        this.password = password;
        // Only an already created connection is updated here; connections made later get the new
        // credentials inside createConnection.
        if (connection != null) {
            connection.setOnlineAccessAuth(username, password);
        }
    }

    /**
     * Synchronized, so two threads calling this at once get the same connection instead of each
     * creating one.
     */
    public synchronized Connection getConnection() {
        if (connection == null) {
            connection = createConnection();
        }
        return connection;
    }

    /**
     * The result is not cached, so later setAccessAuth calls do not reach it.
     */
    public Connection getNewConnection() {
        return createConnection();
    }

    protected Connection createConnection() {
        Connection con = new Connection(deviceId, ip);
        con.setOnlineAccessAuth(username, password);
        return con;
    }
}
