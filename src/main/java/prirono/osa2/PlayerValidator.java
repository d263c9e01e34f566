package prirono.osa2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import prirono.collect.util.HashMap;
import prirono.osa2.listeners.UrlResolvedListener;
import prirono.util.TextCodec;
import prirono.util.xml.XmlNode;

/**
 * The stream-side helper of a pull session: it holds the stream's open options and player
 * validation, answers the client's player validation challenge, and is told of the commands the
 * session does not handle itself.
 */
public final class PlayerValidator {

    private final String id;
    private final HashMap options;
    private String method = "none";
    private String validationValue = "";
    private long timeout = -1;
    private String configuredPid;
    private long configuredStart;
    private UrlResolvedListener urlListener;
    private boolean playerRequested = false;

    PlayerValidator(String id, HashMap options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    /** The open attributes of the stream (copied into the open message). */
    public HashMap getOptions() {
        return options;
    }

    void setValidation(String method, String value) {
        this.method = method;
        this.validationValue = value;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void configure(String pid, long start, UrlResolvedListener listener) {
        this.configuredPid = pid;
        this.configuredStart = start;
        this.urlListener = listener;
    }

    public String getMethod() {
        return method;
    }

    /**
     * The answer to a validation challenge: HMAC-SHA1 of the nonce keyed with the validation
     * value set through setPlayerValidation, as hex; empty when no validation was set.
     */
    public String computeValue(String nonce) {
        if (validationValue == null || validationValue.length() == 0) return "";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(TextCodec.encode(validationValue), "HmacSHA1"));
            byte[] sum = mac.doFinal(TextCodec.encode(nonce));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < sum.length; i++) hex.append(String.format("%02x", sum[i] & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (InvalidKeyException e) {
            return "";
        }
    }

    public void onPlayerRequest() {
        playerRequested = true;
        PrironoSystem2.log("Client requested a player (timeout " + timeout + ")", 15, id);
    }

    public void handleCommand(String cmd, XmlNode node) {
        PrironoSystem2.log("Unhandled command " + cmd + " (pid " + configuredPid + ", start " + configuredStart
            + ", player requested " + playerRequested + ", url listener " + urlListener + ")", 15, id);
    }
}
