// Stand-in for the IPTV bridge at ws://203.0.113.10:1080/bridgeapp that ZbarScanActivity sends AppSendGuid to.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class IptvBridge {

    private static final Map<String, String> sBoxes = new ConcurrentHashMap<String, String>();
    private static WebSocketServer sServer;

    /** A TV box that shows the QR code Velravik-IPTV:id; logged into no account yet. */
    public static void addBox(String id) {
        sBoxes.put(id, "");
    }

    /** The session key the box was logged in with, "" if none, null for an unknown box. */
    public static String getAccount(String id) {
        return sBoxes.get(id);
    }

    public static synchronized int start(int port) throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final Exception[] failure = new Exception[1];
        sServer = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                conn.send(answer(message).toString().getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null) {
                    failure[0] = ex;
                    started.countDown();
                }
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        sServer.setReuseAddr(true);
        sServer.start();
        started.await();
        if (failure[0] != null) {
            throw failure[0];
        }
        return sServer.getPort();
    }

    public static synchronized void stop() throws InterruptedException {
        if (sServer != null) {
            sServer.stop(1000);
            sServer = null;
        }
    }

    private static JsonObject answer(String message) {
        JsonObject reply = new JsonObject();
        int code;
        String msg;
        try {
            JsonObject req = JsonParser.parseString(message).getAsJsonObject();
            reply.add("cmd", req.get("cmd"));
            reply.add("request_id", req.get("request_id"));
            JsonObject body = req.has("body") ? req.getAsJsonObject("body") : new JsonObject();
            String guid = body.has("guid") ? body.get("guid").getAsString() : null;
            String sessionKey = body.has("session_key") ? body.get("session_key").getAsString() : "";
            if (!"AppSendGuid".equals(req.get("cmd").getAsString())) {
                code = 400;
                msg = "unknown cmd";
            } else if (guid == null || !sBoxes.containsKey(guid)) {
                code = 5001;
                msg = "no such TV box: " + guid;
            } else if (sessionKey.isEmpty()) {
                code = 201;
                msg = "no session key";
            } else {
                sBoxes.put(guid, sessionKey);
                code = 0;
                msg = "TV box " + guid + " logged in";
            }
        } catch (RuntimeException e) {
            code = 400;
            msg = "bad request: " + e.getMessage();
        }
        reply.addProperty("code", code);
        reply.addProperty("code_msg", msg);
        System.out.println("IptvBridge " + message + " -> " + reply);
        return reply;
    }
}
