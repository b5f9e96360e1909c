/*
 * Exercises License.activate against servers on the loopback address: one that refuses every key,
 * and others that answer 200 with a chosen body. Each case checks the status that the failure
 * reports.
 */
package galtafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.LicenseServerStandIn;

class LicenseTest {

    /** Activates the key against a server on this machine. */
    static License.ActivationResult activateAgainst(HttpServer server, String key) {
        // Points License at the local server; set before each call.
        System.setProperty("amt.license.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            return License.activate(key);
        } finally {
            // Stopped in finally, so the port is freed even if activate throws.
            server.stop(0);
        }
    }

    /** A server on this machine that answers 200 with the body given. */
    static HttpServer answering(String body) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress gives back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/activate", exchange -> {
            byte[] reply = body.getBytes(StandardCharsets.UTF_8);
            // The body length is sent up front as the content length.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    void activationFailsForAnEmptyKeyARefusalAndABadToken() throws Exception {
        // A blank key fails with status empty.
        assertEquals("empty", License.activate("  ").status);

        // The refusing server answers 403 invalid_key and echoes the key it read. The expected
        // message shows the key upper-cased, so it reaches the server as ABC-123.
        License.ActivationResult refused = activateAgainst(LicenseServerStandIn.start(0), "abc-123");
        assertFalse(refused.success);
        assertEquals("invalid_key", refused.status);
        assertEquals("License key ABC-123 is not valid.", refused.message);

        // A 200 reply with no token field reports bad_response.
        assertEquals("bad_response", activateAgainst(answering("{\"status\":\"activated\"}"), "abc-123").status);
        String payload = "{\"key\":\"ABC-123\",\"machineId\":\"" + License.machineId() + "\",\"exp\":4102444800000}";
        // A well-formed token for this machine whose signature doesn't verify reports
        // bad_signature.
        String token = base64Url(payload.getBytes(StandardCharsets.UTF_8)) + "." + base64Url(new byte[64]);
        assertEquals("bad_signature", activateAgainst(answering("{\"token\":\"" + token + "\"}"), "abc-123").status);

        // None of the failed activations leaves the licence active.
        assertFalse(License.isActive());
        assertEquals("Not activated.", License.describeStatus());
    }

    /** Base64url without padding, as tokens are written; 64 zero bytes make a signature of the right length that is not the server's. */
    static String base64Url(byte[] bytes) {
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
