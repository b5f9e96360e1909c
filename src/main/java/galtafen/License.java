/*
 * Keeps a signed, machine-bound licence token for the running process and answers whether it is
 * currently usable. boot reads the token cache from the user's home directory and, when the token
 * expires within two days, starts one daemon thread that posts the saved key to the refresh
 * endpoint; activate posts a user-entered key to the activation endpoint. Both server paths go
 * through handleResponse, which stores a token only after its Ed25519 signature verifies and its
 * machine ID matches this machine's, then updates the shared atomic references and rewrites the
 * cache. isActive and describeStatus only read the current token, so they report nothing until
 * boot or activate has stored one. JSON is read with small string-scanning helpers rather than a
 * parser.
 */
package galtafen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Local-side license manager.
 *
 * Lifecycle:
 *  boot()                            load the cached token, schedule a background refresh
 *  isActive()                        check expiry (plus grace) and machine binding of the current token
 *  describeStatus()                  one-line status summary
 *  activate(key)                     POST to /api/activate, verify Ed25519 signature, cache locally
 *
 * The token is "payload.signature" where payload is base64url-encoded JSON and signature is a
 * base64url Ed25519 signature over the encoded payload's ASCII bytes. A token stays active for a
 * grace period after its expiry; past that it is no longer considered active.
 */
public final class License
{
    // The licence server's base address: the system property amt.license.server, read at each request.
    private static String activateUrl() { return System.getProperty("amt.license.server", "https://license.example") + "/api/activate"; }
    /**
     * Same base property as activation; only the background refresh worker posts here.
     */
    private static String refreshUrl() { return System.getProperty("amt.license.server", "https://license.example") + "/api/refresh"; }

    // Server's Ed25519 public key. Raw 32 byte point encoded as base64url.
    private static final String publicKeyEncoded = "ZmT9bvKvRa56t6j2uuy_58v0oeL_aVSjhxOPPa6V56Q";

    // Salt appended to the machine seed before hashing it into the machine ID.
    private static final String machineSalt = "amt-foresight-machine-v1";

    // Within two days of expiry, a background refresh is attempted at boot.
    private static final long refreshWindowMillis = 2L * 24L * 60L * 60L * 1000L;

    // After expiry, the token still counts as active for this long.
    private static final long graceMillis = 3L * 24L * 60L * 60L * 1000L;

    /**
     * The cache lives under the user's home directory, so each OS user has a separate cached
     * licence.
     */
    private static final Path cacheDir = Paths.get(System.getProperty("user.home"), ".amt-foresight");
    private static final Path cacheFile = cacheDir.resolve("license.token");

    /**
     * Written by boot, activate and the refresh worker thread, and read by isActive and
     * describeStatus, so atomic references give every thread the latest token without locking.
     */
    private static final AtomicReference<Token> tokenRef = new AtomicReference<>();
    /**
     * Set together with tokenRef, always after it; scheduleRefresh needs both to be non-null
     * before it will post a refresh.
     */
    private static final AtomicReference<String> licenseKeyRef = new AtomicReference<>();
    /**
     * Checked and set inside the synchronized boot, so a second call returns at once even if the
     * first one failed partway.
     */
    private static volatile boolean booted;
    /**
     * These three lazily built values are only touched inside synchronized methods, which keeps
     * concurrent first calls from building them twice.
     */
    private static String machineIdCache;
    private static PublicKey publicKey;
    private static HttpClient httpClient;

    private License()
    {
    }

    /** Synchronous, idempotent. Loads the cached token if any and kicks off one refresh attempt. */
    public static synchronized void boot()
    {
        // Idempotence check: later calls do nothing, whether or not the first boot succeeded.
        if (booted == true)
        {
            return;
        }
        // Set before the work runs, so an exception in loadCache is not retried on the next call.
        booted = true;
        try
        {
            // Order matters: scheduleRefresh reads the token and key that loadCache has just
            // stored, and it does nothing if the cache was absent or rejected.
            loadCache();
            scheduleRefresh();
        }
        catch (Exception exception)
        {
            // Boot is best-effort; an unparseable cache shouldn't kill module startup.
            System.err.println("[AMT ForeSight] License boot warning: " + exception.getMessage());
        }
    }

    public static boolean isActive()
    {
        Token token = tokenRef.get();
        if (token == null)
        {
            return false;
        }
        long now = System.currentTimeMillis();
        // Grace is added to expiry, so a token whose exp is T counts as active until T plus 3 days
        // (259,200,000 ms); two days after T it is still active.
        if (now > token.expiresAt + graceMillis)
        {
            return false;
        }
        // Guards against a token that was stored for another machine; the machine ID is recomputed
        // and cached on the first call.
        if (token.machineId.equals(machineId()) == false)
        {
            return false;
        }
        return true;
    }

    public static String describeStatus()
    {
        Token token = tokenRef.get();
        if (token == null)
        {
            return "Not activated.";
        }
        long now = System.currentTimeMillis();
        long remaining = token.expiresAt - now;
        // Example: a token that expired 1 day ago gives remaining = -86,400,000, which is between
        // 0 and -259,200,000, so it reports the grace message with "1d 0h".
        if (remaining < 0L && remaining > -graceMillis)
        {
            return "Token expired " + formatDuration(-remaining) + " ago (in grace, attempting refresh)";
        }
        if (remaining < 0L)
        {
            return "Expired " + formatDuration(-remaining) + " ago \u2014 please re-activate.";
        }
        // flags comes from the payload's flags array; a "warn" entry only adds a suffix here and
        // does not affect isActive.
        String flagSuffix = (token.flags.contains("warn") == true) ? "  \u26a0 flagged for review" : "";
        return "Active \u2014 refreshes in " + formatDuration(remaining) + flagSuffix;
    }

    /**
     * Activate a license key. Returns an {@link ActivationResult} with a status code and a
     * one-line user message, plus the verified token on success.
     */
    public static ActivationResult activate(String licenseKey)
    {
        // A null, empty or whitespace-only key is rejected before any network call.
        if (licenseKey == null || licenseKey.isBlank() == true)
        {
            return ActivationResult.failure("empty", "License key is required.");
        }
        // Keys are trimmed and upper-cased, so "abcd-1234 " and "ABCD-1234" are sent, and cached,
        // as the same key.
        String trimmed = licenseKey.trim().toUpperCase();
        String body = "{\"key\":\"" + escapeJson(trimmed) + "\",\"machineId\":\"" + machineId() + "\",\"version\":\"1.4.25\"}";
        try
        {
            HttpResponse<String> response = httpClient().send(
                    HttpRequest.newBuilder(URI.create(activateUrl()))
                            .timeout(Duration.ofSeconds(15))
                            .header("content-type", "application/json")
                            .header("user-agent", "AMT-ForeSight/1.4.25")
                            .POST(HttpRequest.BodyPublishers.ofString(body))
                            .build(),
                    HttpResponse.BodyHandlers.ofString());
            // Success and HTTP error statuses both go through handleResponse; only transport
            // failures and interruption reach the catch below.
            return handleResponse(trimmed, response);
        }
        catch (IOException | InterruptedException exception)
        {
            // Returned as a failure with status "network" rather than thrown, so callers only ever
            // inspect the result object.
            return ActivationResult.failure("network", "Could not reach license server: " + exception.getMessage());
        }
    }

    /**
     * Runs at most once per boot. The refresh result is not reported to anyone: on success
     * handleResponse swaps in the new token and rewrites the cache, on failure only a line goes to
     * stderr.
     */
    private static void scheduleRefresh()
    {
        Token token = tokenRef.get();
        String licenseKey = licenseKeyRef.get();
        // Nothing to refresh without a cached token and the key that obtained it.
        if (token == null || licenseKey == null)
        {
            return;
        }
        long now = System.currentTimeMillis();
        // Refresh starts only when expiry is two days (172,800,000 ms) away or less, including
        // tokens already expired; a token expiring in 3 days is left alone.
        if (token.expiresAt - now > refreshWindowMillis)
        {
            return;
        }
        Thread worker = new Thread(() ->
        {
            try
            {
                String body = "{\"key\":\"" + escapeJson(licenseKey) + "\",\"machineId\":\"" + machineId() + "\",\"version\":\"1.4.25\"}";
                HttpResponse<String> response = httpClient().send(
                        HttpRequest.newBuilder(URI.create(refreshUrl()))
                                .timeout(Duration.ofSeconds(15))
                                .header("content-type", "application/json")
                                .header("user-agent", "AMT-ForeSight/1.4.25")
                                .POST(HttpRequest.BodyPublishers.ofString(body))
                                .build(),
                        HttpResponse.BodyHandlers.ofString());
                handleResponse(licenseKey, response);
            }
            catch (Exception exception)
            {
                System.err.println("[AMT ForeSight] License refresh failed: " + exception.getMessage());
            }
        }, "AMT-ForeSight-License-Refresh");
        // A daemon thread does not keep the JVM alive, so a slow server cannot hold up shutdown.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * On status 200 a token is stored only after three checks in order: a token field exists, its
     * signature verifies, and its machine ID matches this machine.
     */
    private static ActivationResult handleResponse(String licenseKey, HttpResponse<String> response)
    {
        int code = response.statusCode();
        String body = (response.body() == null) ? "" : response.body();
        if (code == 200)
        {
            String tokenString = extractJsonString(body, "token");
            if (tokenString == null)
            {
                return ActivationResult.failure("bad_response", "Server returned no token.");
            }
            // parseToken returns null for both a bad signature and a payload missing key,
            // machineId or exp, so both give "bad_signature".
            Token token = parseToken(tokenString);
            if (token == null)
            {
                return ActivationResult.failure("bad_signature", "Token signature invalid.");
            }
            if (token.machineId.equals(machineId()) == false)
            {
                return ActivationResult.failure("machine_mismatch", "Token bound to a different machine.");
            }
            // State is updated in memory before the cache write, so a failed write still leaves
            // this process activated.
            tokenRef.set(token);
            licenseKeyRef.set(licenseKey);
            writeCache(licenseKey, tokenString);
            String status = extractJsonString(body, "status");
            String message = extractJsonString(body, "message");
            // status and message from the server are optional and fall back to fixed defaults.
            return ActivationResult.success((status == null) ? "activated" : status,
                    (message == null) ? "License activated." : message,
                    token);
        }
        // Non-200 path: a 403 whose body has neither an error nor a message field becomes status
        // "http_403" with message "HTTP 403".
        String errorCode = extractJsonString(body, "error");
        String msg = extractJsonString(body, "message");
        if (errorCode == null)
        {
            errorCode = "http_" + code;
        }
        if (msg == null)
        {
            msg = "HTTP " + code;
        }
        return ActivationResult.failure(errorCode, msg);
    }

    /** Verify "payload.signature" and return the parsed token, or null on any failure. */
    private static Token parseToken(String tokenString)
    {
        // Any exception, such as malformed base64 or a missing Ed25519 provider, is caught and
        // reported as null, the same as a failed check.
        try
        {
            // Splits on the first dot; everything after it, including further dots, is treated as
            // the signature and fails base64 decoding.
            int separator = tokenString.indexOf('.');
            if (separator < 0)
            {
                return null;
            }
            String payloadBase64 = tokenString.substring(0, separator);
            String signatureBase64 = tokenString.substring(separator + 1);
            byte[] signatureBytes = decodeBase64Url(signatureBase64);
            // The signature covers the still-encoded payload text, so verification runs before the
            // payload is decoded and nothing unsigned is parsed.
            byte[] payloadBytes = payloadBase64.getBytes(StandardCharsets.US_ASCII);
            Signature verifier = Signature.getInstance("Ed25519");
            verifier.initVerify(loadPublicKey());
            verifier.update(payloadBytes);
            if (verifier.verify(signatureBytes) == false)
            {
                return null;
            }
            String payload = new String(decodeBase64Url(payloadBase64), StandardCharsets.UTF_8);
            return Token.parse(payload);
        }
        catch (Exception exception)
        {
            System.err.println("[AMT ForeSight] Token verify failed: " + exception.getMessage());
            return null;
        }
    }

    /**
     * Built once and reused; synchronized so concurrent verifications do not build it twice.
     */
    private static synchronized PublicKey loadPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        if (publicKey != null)
        {
            return publicKey;
        }
        // RFC 8410 SubjectPublicKeyInfo for Ed25519: fixed DER prefix followed by the raw key.
        byte[] raw = decodeBase64Url(publicKeyEncoded);
        // The encoded key is wrapped in a 12-byte DER header so the standard X.509 key spec can
        // read it.
        byte[] der = new byte[12 + raw.length];
        byte[] prefix = new byte[] { 0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00 };
        System.arraycopy(prefix, 0, der, 0, prefix.length);
        System.arraycopy(raw, 0, der, prefix.length, raw.length);
        KeyFactory factory = KeyFactory.getInstance("Ed25519");
        publicKey = factory.generatePublic(new X509EncodedKeySpec(der));
        return publicKey;
    }

    /**
     * Cache format is two lines: the licence key, then the full token string. Write failures only
     * log, leaving the in-memory token in place.
     */
    private static void writeCache(String licenseKey, String tokenString)
    {
        try
        {
            // Creates the cache directory on first use; TRUNCATE_EXISTING below keeps a shorter
            // new token from leaving old bytes behind.
            Files.createDirectories(cacheDir);
            String payload = licenseKey + "\n" + tokenString + "\n";
            Files.write(cacheFile, payload.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
        }
        catch (IOException exception)
        {
            System.err.println("[AMT ForeSight] License cache write failed: " + exception.getMessage());
        }
    }

    /**
     * Loads only what passes the same checks as a fresh server reply: the token must verify and
     * match this machine. A missing, short or rejected file leaves both references empty.
     */
    private static void loadCache()
    {
        if (Files.isReadable(cacheFile) == false)
        {
            return;
        }
        try
        {
            String body = new String(Files.readAllBytes(cacheFile), StandardCharsets.UTF_8);
            // The limit of 3 keeps the key and token lines separate and puts anything after them
            // in an ignored third element; both CRLF and LF line ends are accepted.
            String[] lines = body.split("\\r?\\n", 3);
            if (lines.length < 2)
            {
                return;
            }
            String licenseKey = lines[0].trim();
            Token token = parseToken(lines[1].trim());
            if (token == null)
            {
                return;
            }
            if (token.machineId.equals(machineId()) == false)
            {
                return;
            }
            tokenRef.set(token);
            licenseKeyRef.set(licenseKey);
        }
        catch (Exception exception)
        {
            System.err.println("[AMT ForeSight] License cache read failed: " + exception.getMessage());
        }
    }

    /**
     * Package-visible and cached for the process lifetime, so the token check, activation body and
     * cache check all use one value.
     */
    static synchronized String machineId()
    {
        if (machineIdCache != null)
        {
            return machineIdCache;
        }
        String seed = readMachineGuid();
        if (seed == null || seed.isBlank() == true)
        {
            // Fall back to a deterministic combination when no MachineGuid could be read.
            seed = System.getProperty("os.name") + "|" + System.getProperty("os.arch") + "|"
                    + System.getProperty("user.name") + "|" + System.getProperty("user.home");
        }
        // The seed plus the salt is hashed with SHA-256, giving a 64-character lowercase hex ID
        // that does not show the raw seed.
        machineIdCache = sha256Hex(seed + machineSalt);
        return machineIdCache;
    }

    /**
     * Queries the Windows registry with the reg tool and returns the text after the first "REG_SZ"
     * marker, matched case-insensitively. If the tool cannot start, or no line has the marker,
     * null is returned.
     */
    private static String readMachineGuid()
    {
        try
        {
            Process process = new ProcessBuilder("reg", "query",
                    "HKLM\\SOFTWARE\\Microsoft\\Cryptography",
                    "/v", "MachineGuid").redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(),
                    StandardCharsets.UTF_8)))
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Lower-casing only the search copy keeps the returned value's original case.
                    int regSzIndex = line.toLowerCase().indexOf("reg_sz");
                    if (regSzIndex < 0)
                    {
                        continue;
                    }
                    return line.substring(regSzIndex + "reg_sz".length()).trim();
                }
            }
            process.waitFor();
        }
        catch (IOException | InterruptedException exception)
        {
            // Swallow; the caller falls back to a synthesised seed.
        }
        return null;
    }

    private static String sha256Hex(String input)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash)
            {
                // Masking with 0xff turns a negative byte such as -1 into 255, so %02x always
                // prints exactly two hex digits ("ff").
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        }
        catch (NoSuchAlgorithmException exception)
        {
            throw new IllegalStateException("SHA-256 unavailable", exception);
        }
    }

    /**
     * One client is created lazily and shared by activation and refresh; its 10 s connect timeout
     * is separate from the 15 s per-request timeout set on each request.
     */
    private static synchronized HttpClient httpClient()
    {
        if (httpClient == null)
        {
            httpClient = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(10L))
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();
        }
        return httpClient;
    }

    /**
     * Uses the URL-safe alphabet; this decoder also accepts input without padding.
     */
    private static byte[] decodeBase64Url(String value)
    {
        return Base64.getUrlDecoder().decode(value);
    }

    /**
     * Escapes backslashes before quotes, so the backslashes added for quotes are not doubled
     * again.
     */
    private static String escapeJson(String value)
    {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Tiny key/string lookup. Only intended for the small payloads this client receives. */
    private static String extractJsonString(String json, String key)
    {
        // Finds the first occurrence of the quoted key anywhere in the text, with no nesting
        // awareness, then reads the next quoted string after the following colon.
        if (json == null)
        {
            return null;
        }
        String needle = "\"" + key + "\"";
        int keyIndex = json.indexOf(needle);
        if (keyIndex < 0)
        {
            return null;
        }
        int colon = json.indexOf(':', keyIndex + needle.length());
        if (colon < 0)
        {
            return null;
        }
        int openQuote = json.indexOf('"', colon + 1);
        if (openQuote < 0)
        {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        boolean escaped = false;
        for (int i = openQuote + 1; i < json.length(); i++)
        {
            char character = json.charAt(i);
            // After a backslash the next character is appended as it is, so \" yields a quote and
            // \\ yields one backslash.
            if (escaped == true)
            {
                builder.append(character);
                escaped = false;
                continue;
            }
            if (character == '\\')
            {
                escaped = true;
                continue;
            }
            if (character == '"')
            {
                return builder.toString();
            }
            builder.append(character);
        }
        // Reaching the end without a closing quote returns null, the same as a missing key.
        return null;
    }

    /**
     * Returns 0 for every failure, and Token.parse treats an exp of 0 as missing. Example: "exp":
     * 1700000000 parses; "exp": "1700000000" yields 0 because a quote is not a digit.
     */
    private static long extractJsonLong(String json, String key)
    {
        if (json == null)
        {
            return 0L;
        }
        String needle = "\"" + key + "\"";
        int keyIndex = json.indexOf(needle);
        if (keyIndex < 0)
        {
            return 0L;
        }
        int colon = json.indexOf(':', keyIndex + needle.length());
        if (colon < 0)
        {
            return 0L;
        }
        int i = colon + 1;
        while (i < json.length() && Character.isWhitespace(json.charAt(i)) == true)
        {
            i++;
        }
        int start = i;
        // Accepts digits and minus signs anywhere in the run, so "1-2" is collected whole and then
        // fails parsing, giving 0.
        while (i < json.length() && (Character.isDigit(json.charAt(i)) == true || json.charAt(i) == '-'))
        {
            i++;
        }
        if (start == i)
        {
            return 0L;
        }
        try
        {
            return Long.parseLong(json.substring(start, i));
        }
        catch (NumberFormatException exception)
        {
            return 0L;
        }
    }

    /**
     * Returns an empty mutable list when the key or brackets are missing, so Token.flags is never
     * null.
     */
    private static List<String> extractJsonStringList(String json, String key)
    {
        List<String> result = new ArrayList<>();
        if (json == null)
        {
            return result;
        }
        String needle = "\"" + key + "\"";
        int keyIndex = json.indexOf(needle);
        if (keyIndex < 0)
        {
            return result;
        }
        // Takes the first bracket pair after the key and splits on commas. Example: ["warn", "x"]
        // gives [warn, x]; pieces not quoted at both ends, like numbers, are skipped.
        int openBracket = json.indexOf('[', keyIndex);
        if (openBracket < 0)
        {
            return result;
        }
        int closeBracket = json.indexOf(']', openBracket);
        if (closeBracket < 0)
        {
            return result;
        }
        String inner = json.substring(openBracket + 1, closeBracket);
        for (String piece : inner.split(","))
        {
            String trimmed = piece.trim();
            if (trimmed.length() < 2 || trimmed.startsWith("\"") == false || trimmed.endsWith("\"") == false)
            {
                continue;
            }
            result.add(trimmed.substring(1, trimmed.length() - 1));
        }
        return result;
    }

    /**
     * Shows days and hours from one day up, otherwise hours and minutes. Example: 90,061,000 ms is
     * 90,061 s, giving "1d 1h"; 5,400,000 ms gives "1h 30m".
     */
    private static String formatDuration(long millis)
    {
        long totalSeconds = millis / 1000L;
        long days = totalSeconds / 86400L;
        long hours = (totalSeconds % 86400L) / 3600L;
        if (days >= 1L)
        {
            return days + "d " + hours + "h";
        }
        long minutes = (totalSeconds % 3600L) / 60L;
        return hours + "h " + minutes + "m";
    }

    /** Decoded view of the payload JSON. */
    static final class Token
    {
        /**
         * All fields come from the signature-verified payload; instances are only built by parse.
         */
        final String key;
        final String machineId;
        final long issuedAt;
        final long expiresAt;
        final List<String> flags;

        /**
         * Stores the flags list as given, so the token holds the list produced by the parser.
         */
        Token(String key, String machineId, long issuedAt, long expiresAt, List<String> flags)
        {
            this.key = key;
            this.machineId = machineId;
            this.issuedAt = issuedAt;
            this.expiresAt = expiresAt;
            this.flags = flags;
        }

        /**
         * Returns null when key or machineId is missing or exp is 0; iat defaults to 0 and flags
         * to an empty list.
         */
        static Token parse(String payloadJson)
        {
            String key = extractJsonString(payloadJson, "key");
            String machineId = extractJsonString(payloadJson, "machineId");
            long issuedAt = extractJsonLong(payloadJson, "iat");
            long expiresAt = extractJsonLong(payloadJson, "exp");
            if (key == null || machineId == null || expiresAt == 0L)
            {
                return null;
            }
            List<String> flags = extractJsonStringList(payloadJson, "flags");
            return new Token(key, machineId, issuedAt, expiresAt, flags);
        }
    }

    /** Caller-visible result of {@link #activate(String)}. */
    public static final class ActivationResult
    {
        /**
         * On failure, status holds an error code such as "empty", "network" or "http_404" and
         * token is null.
         */
        public final boolean success;
        public final String status;
        public final String message;
        public final Token token;

        private ActivationResult(boolean success, String status, String message, Token token)
        {
            this.success = success;
            this.status = status;
            this.message = message;
            this.token = token;
        }

        /**
         * Carries the verified token that handleResponse has already stored as current.
         */
        static ActivationResult success(String status, String message, Token token)
        {
            return new ActivationResult(true, status, message, token);
        }

        /**
         * Every failure path uses this, so a result with success false never carries a token.
         */
        static ActivationResult failure(String status, String message)
        {
            return new ActivationResult(false, status, message, null);
        }
    }
}
