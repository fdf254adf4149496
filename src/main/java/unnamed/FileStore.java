/*
 * Static helpers that the SSO client uses: reading and writing UTF-8 text files in a directory,
 * deleting them, random keys, connectivity and the device's IPv4 address. A failed read quietly
 * gives an empty string, but a failed write throws SsoException with FailedToSaveToken. Callers
 * therefore treat a missing file as no data, while a token that could not be saved stops them.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The SSO client's files and device facts.
 */
public class FileStore {

    /** The file's text, "" when there is none. */
    public static String readFile(String dir, String name) {
        File file = new File(dir, name);
        // A missing path or a directory gives "" without any attempt to read.
        if (!file.isFile()) return "";
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** The stream's bytes as UTF-8 text. */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads up to 4096 bytes at a time until read returns -1. The stream is not closed here,
        // so the caller stays its owner.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        // Decodes once at the end, so a multibyte character split across two buffer reads still
        // decodes correctly.
        return out.toString("UTF-8");
    }

    public static void writeFile(String dir, String name, String content) {
        File folder = new File(dir);
        // Creates any missing folders first. The result of mkdirs is ignored, so a folder that
        // cannot be made shows up as the write's IOException.
        folder.mkdirs();
        try {
            // Replaces any existing file with the whole content.
            Files.write(new File(folder, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new SsoException(SsoErrorCode.FailedToSaveToken);
        }
    }

    public static boolean deleteFile(String dir, String name) {
        // Returns false when the file is absent or cannot be deleted.
        return new File(dir, name).delete();
    }

    public static String getFilePath(String dir, String name) {
        return new File(dir, name).getAbsolutePath();
    }

    public static String generateKey() {
        // A random UUID in its 36-character string form.
        return UUID.randomUUID().toString();
    }

    public static boolean isOffline(Context context) {
        // Without a context this reports online.
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return info == null || !info.isConnected();
    }

    public static boolean isNetworkOffline(Context context) {
        return isOffline(context);
    }

    /** This device's first IPv4 address that is not loopback, "" without one. */
    public static String getDeviceIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Takes the first match in the order the interfaces are listed, so with
                    // several interfaces the chosen address depends on that order.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logWarn("getDeviceIp : " + e);
        }
        return "";
    }

    public static String replaceAll(String str, String regex, String replacement) {
        // regex is a regular expression, and replacement may use $ group references.
        return str.replaceAll(regex, replacement);
    }

    public static String[] split(String str, String literal) {
        // Quotes the separator, so "|" splits on a literal bar. String.split drops trailing empty
        // strings: split("a|b||", "|") gives ["a", "b"].
        return str.split(Pattern.quote(literal));
    }
}
