/*
 * Static-only holder whose single method asks the package manager for this package's signatures
 * and turns the first one's SHA-1 digest into a 40-character hex string. The string has 40
 * characters because the 20 digest bytes take two digits each.
 */
package com.ralvovio.demo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public final class SignatureDigest {

    private SignatureDigest() {
    }

    /**
     * Upper-case hex SHA-1 of the app's first signing certificate; empty when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getSha1(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate is hashed, so with several signers the others do not
            // affect the result.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending; byte -1 becomes 255
                // and prints as FF.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any exception, such as a package lookup or digest failure, gives the same empty
            // result as having no signatures, so callers cannot tell these cases apart.
            return "";
        }
    }
}
