/*
 * Checks that a cached licence token whose signature does not verify leaves License inactive after
 * boot.
 */
package galtafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** License boots once a JVM and reads its cache under user.home: this class runs in a JVM of its own. */
class LicenseBootTest {

    @Test
    void bootLeavesACachedTokenThatDoesNotVerifyInactive() throws Exception {
        // A fresh temporary user.home, set before boot so that the cache is read from here.
        Path home = Files.createTempDirectory("amt-home");
        System.setProperty("user.home", home.toString());
        Path cache = Files.createDirectories(home.resolve(".amt-foresight")).resolve("license.token");
        // The payload names this machine's id, matching what License.machineId returns.
        String payload = "{\"key\":\"ABC-123\",\"machineId\":\"" + License.machineId() + "\",\"exp\":4102444800000}";
        // The cache holds the key on one line and, on the next, the token: payload and signature
        // joined by a dot.
        Files.writeString(cache, "ABC-123\n" + LicenseTest.base64Url(payload.getBytes(StandardCharsets.UTF_8)) + "." + LicenseTest.base64Url(new byte[64]) + "\n");

        License.boot();
        // Boot rejects the token, so the status stays as it is before any activation.
        assertFalse(License.isActive());
        assertEquals("Not activated.", License.describeStatus());
    }
}
