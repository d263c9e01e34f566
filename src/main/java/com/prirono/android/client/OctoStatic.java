/*
 * Keeps one process-wide PrironoSystem in static fields and creates, reuses or closes it. create
 * hashes the app's first signing certificate into appHash. If no system exists yet, it first looks
 * for an external one named by the ExternalOSA attribute in files/prirono/setup.xml. Otherwise it
 * builds a local one driven by a PrironoServiceStartStop. A wrapping port listener saves a port
 * reported while the static system is still null and applies it once the system is assigned.
 * terminate closes the system and clears the statics in the close callback, after which create
 * builds a new one. enableLog switches the debug logging that the other methods check.
 */
package com.prirono.android.client;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.prirono.android.service.OctoInstaller;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import prirono.client.ProtocolConstants;
import prirono.collect.util.HashMap;
import prirono.osa2.Problem;
import prirono.osa2.android.AndroidPrironoCreator;
import prirono.osa2.android.AndroidProblem;
import prirono.osa2.android.PrironoSystem;
import prirono.osa2.listeners.Connector;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.ProblemListener;
import prirono.p.android.OctoLogMessageReceiver;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class OctoStatic {

    /**
     * Only static members are used; no instances are made.
     */
    private OctoStatic(){};

    private static String LOGTAG = "OctoService";
    /**
     * Null until create assigns it; terminate's close callback resets it and serviceHandler to
     * null.
     */
    private static PrironoSystem prironoSystem = null;
    private static PrironoServiceStartStop serviceHandler = null;
    private static boolean debugConsole = false;
    /**
     * Buffer for a port reported by the private listener before prironoSystem is assigned; create
     * applies and resets it right after assignment.
     */
    private static boolean shutSetPortOnExit;
    private static String ip;
    private static int port;
    private static String appHash;

    /**
     * Returns the existing system if one is already held, but appHash is recomputed on every call,
     * even then.
     */
    public static PrironoSystem create(final Context context, ProblemListener myProblemListener, PrironoPortListener portListener) {
        Log.d(LOGTAG, "This is android-sdk (dalvik,osa) 1603210@v332 (v332)");
        final PrironoSystem result;

        // The logcat logger
        OctoLogMessageReceiver logcatLogger = new OctoLogMessageReceiver() {

            @Override
            public void log(String logTag, String msg) {
                // debugConsole is read on each log call, so a later enableLog call also affects
                // this logger.
                if (debugConsole) Log.d(logTag, msg);
            }
        };
        /* Get the app signature, needed by the OSA */
        byte[] appsignature;
        try {
            PackageInfo p = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is used.
            Signature s = p.signatures[0];
            appsignature = s.toByteArray();

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOGTAG, "Failed to get appsignature " + e.getMessage());
            // On failure the empty array is still hashed below, so appHash becomes the digest of
            // zero bytes.
            appsignature = new byte[0];
        }
        /* Generate appid from the signature */
        try {
            // "SHA" selects SHA-1, a 20-byte digest; Base64 with NO_WRAP turns it into a single
            // 28-character line.
            MessageDigest digest = MessageDigest.getInstance("SHA");
            byte[] digestBytes = digest.digest(appsignature);
            appHash = new String(Base64.encode(digestBytes, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOGTAG,"Failed to get digest " + e.getMessage());
            appHash = "";
        } 
        Log.e(LOGTAG,"New app id is " + appHash);

        if (prironoSystem == null) {
            //Create own portListener to capture ports and redirect it to other listeners
            PrironoPortListener privatePortListener = new PrironoPortListener() {
                @Override
                public void onPortBound(String ip, int port) {
                    //If prironoSystem not created, set shutSetPortOnExit
                    if (prironoSystem != null) {
                        AndroidPrironoCreator.setPort(prironoSystem, ip, port);
                    } else {
                        shutSetPortOnExit = true;
                        OctoStatic.ip = ip;
                        OctoStatic.port = port;
                    }
                    //propagate to real listener
                    if (portListener != null) portListener.onPortBound(ip, port);
                }
            };

            // An external system named in setup.xml is preferred; the local service is only built
            // when none is configured.
            final PrironoSystem externalPrironoSystem = getExternalPrironoSystem(context, privatePortListener, myProblemListener);
            if (externalPrironoSystem != null) {
                prironoSystem = externalPrironoSystem;
                if (debugConsole) Log.d(LOGTAG, "Creating new Prirono System");
            } else {
                // The service handler is kept in a static so the same one drives the system until
                // terminate clears it.
                serviceHandler = new PrironoServiceStartStop(context, myProblemListener, privatePortListener, debugConsole, logcatLogger);
                HashMap androidSystemProperties = getAndroidSystemProperties(context);
                prironoSystem = AndroidPrironoCreator.create(serviceHandler, serviceHandler.arClosePrironoService(), androidSystemProperties, myProblemListener, debugConsole, appHash);
            }
            result = prironoSystem;

            // Applies a port that arrived while prironoSystem was still null, then clears the flag
            // so a later call does not apply it again.
            if (shutSetPortOnExit) {
                if (prironoSystem != null) AndroidPrironoCreator.setPort(prironoSystem, ip, port);
                shutSetPortOnExit = false;
            }
        } else {
            result = prironoSystem;
        }
        return result;
    }

    public static Problem generateMediaPlayerProblem(int what, int extra) {
        return AndroidProblem.mediaPlayerError(what, extra);
    }

    /**
     * When nothing is open, runOnFinish runs at once on the calling thread. Otherwise the statics
     * are cleared only inside the close callback, so a create call before that callback still
     * returns the old system.
     */
    public static void terminate(final Runnable runOnFinish) {
        if (prironoSystem != null) {
            AndroidPrironoCreator.close(prironoSystem, new Runnable() {
                @Override
                public void run() {
                    prironoSystem = null;
                    serviceHandler = null;
                    if(runOnFinish != null) runOnFinish.run();
                }
            });
        } else if (runOnFinish != null) {
            runOnFinish.run();
        }
    }

    public static void enableLog(boolean val) {
        debugConsole = val;
    }


    /**
     * Builds the device description passed to AndroidPrironoCreator.create; each key is filled
     * from the matching android.os.Build field.
     */
    private static HashMap getAndroidSystemProperties(Context context){
        HashMap properties = new HashMap();

        properties.put("devicetype", Build.BRAND);
        properties.put("androiddevice", Build.DEVICE);
        properties.put("androiddisplay", Build.DISPLAY);
        properties.put("androidfingerprint", Build.FINGERPRINT);
        properties.put("androidhardware", Build.HARDWARE);
        properties.put("androidid", Build.ID);
        properties.put("androidmanufacturer",Build.MANUFACTURER);
        properties.put("androidmodel", Build.MODEL);
        properties.put("androidproduct", Build.PRODUCT);
        properties.put("androidtags", Build.TAGS);
        properties.put("androidrelease", Build.VERSION.RELEASE);

        // Asked only on API 19 and above because supportsSmoothSwitch uses the KitKat adaptive
        // playback feature.
        if (android.os.Build.VERSION.SDK_INT >= 19){
            properties.put("androidsmoothabr", "" + supportsSmoothSwitch());
        }

        properties.put("androidsystem.ro.board.platform", getSystemProp(context, "ro.board.platform", "unknown"));

        // Computed only when debug logging is on, and its result is only logged.
        if (debugConsole) Log.d(LOGTAG, "Oldstyle VVALUE is " + calcObfuscatedAppHash(context,ProtocolConstants.PM_OPEN_APP_VALIDATE_SECRET));


        return properties;
    }

    /**
     * Falls back to the default both when the lookup throws IllegalArgumentException and when it
     * returns null.
     */
    private static String getSystemProp(Context context,String prop, String defaultvalue) {
        String result = null;
        try {
            result = SystemPropertiesReflection.get(context, prop);
        } catch (IllegalArgumentException e) {
            Log.e(LOGTAG, "Failed to get prop: " + prop);
        }
        return result != null ? result :defaultvalue;
    }

    /**
     * Builds a randomised token from the signature hash. An HMAC-SHA1 keyed with the secret is
     * taken over a random salt followed by the Base64 signature digest, and the salt and MAC are
     * packed between random padding bytes. Returns an empty string if package info, either
     * algorithm or the key cannot be obtained.
     */
    private static String calcObfuscatedAppHash(Context context, byte[] secret) {
        Random r = new Random();
        String result = "";

        PackageInfo p;
        try {
            p = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return result;
        }

        MessageDigest digest;
        Mac signer;
        try {
            digest = MessageDigest.getInstance("SHA");
            signer = Mac.getInstance("HmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            return result;
        }

        SecretKeySpec skeySpec;
        skeySpec = new SecretKeySpec(secret, "HmacSHA1");
        try {
            signer.init(skeySpec);
        } catch (InvalidKeyException e) {
            return result;
        }

        byte[] salted;
        byte[] digestBytes = digest.digest(p.signatures[0].toByteArray());
        byte[] oldValue = Base64.encode(digestBytes, Base64.NO_WRAP);
        Log.e(LOGTAG,"Old app id is " + new String(oldValue));

        // The salt is as long as the digest, 20 bytes.
        byte[] salt = new byte[digestBytes.length];
        r.nextBytes(salt);

        byte[] message = oldValue;
        // The MAC covers salt followed by message; HMAC-SHA1 also yields 20 bytes.
        signer.update(salt);
        salted = signer.doFinal(message);

        // The random byte stored at str[1] encodes the padding length
        int offsetByte = r.nextInt(256);
        // salt1Len is 1..4 and salt2Len is 1..3. For example, offsetByte 200 gives 200/8 = 25, 25
        // % 4 = 1, so salt1Len = 2. With salt2Len 2, saltLen = 2 + 1 + 4 = 7.
        int salt1Len = (offsetByte/8) % 4 + 1;
        int salt2Len = r.nextInt(3)+1;
        int saltLen = salt2Len + 1 + salt1Len*2;
        byte[] saltBytes = new byte[saltLen];
        r.nextBytes(saltBytes);

        // Layout: one pad byte, offsetByte, salt2Len pad bytes, the 20-byte salt, salt1Len pad
        // bytes, the 20-byte MAC, and salt1Len pad bytes. That is 2 + salt2Len + 2·salt1Len + 40
        // bytes, which equals saltLen + 41, so the array is filled exactly; with saltLen 7 it is
        // 48 bytes.
        byte[] str = new byte[saltLen + digestBytes.length*2+1];
        // saltBytes is read at index 0, then 1..salt2Len, then two runs of salt1Len, so each of
        // its saltLen bytes is used once.
        str[0] = saltBytes[0];
        str[1] = (byte)offsetByte;
        int idx = 2;
        System.arraycopy(saltBytes, 1, str, idx, salt2Len);
        idx += salt2Len;
        System.arraycopy(salt, 0, str, idx, salt.length);
        idx += salt.length;
        System.arraycopy(saltBytes, salt2Len+1, str, idx, salt1Len);
        idx += salt1Len;
        System.arraycopy(salted, 0, str, idx, salted.length);
        idx += salted.length;
        System.arraycopy(saltBytes, salt2Len+1 + salt1Len, str, idx, salt1Len);
        idx += salt1Len;

        result = Base64.encodeToString(str,Base64.NO_WRAP);
        return result;
    }


    /**
     * Returns null unless setup.xml exists, parses, and has a config element whose ExternalOSA
     * attribute looks like "host:port" with something after the first colon. For example,
     * "box:6000" gives IP "box" and port 6000. A non-numeric port throws NumberFormatException out
     * of Integer.parseInt, and it is not caught here.
     */
    private static PrironoSystem getExternalPrironoSystem(final Context context, final PrironoPortListener portListener, ProblemListener problemListener){
        //Open the setup file, if available. If not. return null.
        File file = new File(context.getFilesDir(), "prirono");
        File setupFile = new File(file, "setup.xml");

        if (!setupFile.exists()){
            Log.w(LOGTAG, "First SUA start? Could not open: " + setupFile.getAbsolutePath());
            return null;

        } else {
            //File exists. Get the port and IP
            Document readXML  = OctoInstaller.readXML(new File(file, "setup.xml"));
            if (readXML != null) {
                Node config = readXML.getElementsByTagName("config").item(0);
                if (config != null) {
                    Node externalOSA = config.getAttributes().getNamedItem("ExternalOSA");
                    if (externalOSA != null){
                        if (externalOSA.getNodeValue() != null){
                            String externalOSAValue = externalOSA.getNodeValue();
                            Log.d(LOGTAG, "External OSA :" + externalOSAValue);
                            if (!externalOSAValue.contains(":")) return null;
                            if (externalOSAValue.indexOf(':')+1>=externalOSAValue.length()) return null;
                            int port = Integer.parseInt(externalOSAValue.substring(externalOSAValue.indexOf(':')+1));
                            final String IP = externalOSAValue.substring(0, externalOSAValue.indexOf(':'));
                            Log.d(LOGTAG, "IP: " + IP +" Port: "+ port);

                            HashMap androidSystemProperties = getAndroidSystemProperties(context);
                            //Create connector, which connect us to the external OSA
                            return AndroidPrironoCreator.create(new PrironoLauncher() {
                                        @Override
                                        public void launchPrironoClient(Connector c) {
                                            Log.d(LOGTAG, "launchPrironoClient called");
                                            c.connect(IP, port);
                                            if (portListener != null) portListener.onPortBound(IP, port);
                                        }

                                    },
                                    null, androidSystemProperties, problemListener, debugConsole, appHash);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Scans every decoder; if several list video/avc, the last one found supplies the capabilities
     * checked. Returns false when no decoder handles the type.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean supportsSmoothSwitch() {
        //If KITKAT
        String mime = "video/avc";
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo.CodecCapabilities capabilities = null;
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                String[] types = info.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(mime)) {
                        capabilities = info.getCapabilitiesForType(mime);
                    }
                }
            }
        }
        if (capabilities == null) return false;
        return capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
    }

}
