/*
 * Builds the AppVerCheck request. The base constructor fills the shared envelope (command, request
 * id, timestamp, device id and session key), and this class adds a Body describing the client's
 * OS, device and app version.
 */
package com.velravik.video.sdk.platform.request;

public class AppVerCheckRequest extends BaseRequest {

    public Body body;

    public AppVerCheckRequest(int reqId, String clientId, int clientType, String clientOsVersion,
                              String clientVender, String clientModel, int clientOsType,
                              int clientOsByte, String clientVerName, int clientVerCode) {
        super(Cmd.APP_VER_CHECK, reqId);
        body = new Body();
        // A null client id becomes an empty string. Every other string argument is stored exactly
        // as given, including null.
        body.client_id = clientId != null ? clientId : "";
        body.client_type = clientType;
        body.client_os_ver = clientOsVersion;
        body.client_vender = clientVender;
        body.client_model = clientModel;
        body.client_os_type = clientOsType;
        body.client_os_byte = clientOsByte;
        body.client_ver = clientVerName;
        body.client_verid = clientVerCode;
    }

    private class Body {
        public String client_id;
        public int client_type;
        public String client_os_ver;
        public String client_vender;
        public String client_model;
        public int client_os_type;
        public int client_os_byte;
        public String client_ver;
        public int client_verid;
    }
}
