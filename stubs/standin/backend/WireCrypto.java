// Stands in for the app's backend: the RSA + gzip wire format of the login services
// (sem/common/LoginService, NmsAppLoginService) as HttpConnection and RsaCipher speak it.
package standin.backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

/**
 * The stand-in's own RSA-1024 key pair (files rsa_private_pkcs8.b64 / rsa_public_x509.b64) and the
 * two directions of the binary protocol.
 * Request: 8-byte prefix (00 04 00 01 00 00 00 00), then RSA blocks (public key, 117 bytes of
 * plain text each, 128 bytes out) of gzip("account|token|action|uuid|{json}").
 * Reply: 8-byte header (byte 1 = status, 0 ok; byte 3 = 1, encoding), then RSA blocks made with
 * the private key (PKCS#1 type 1), which the client opens with the public key, of gzip(json).
 */
final class WireCrypto {
    static final int PLAIN_BLOCK = 117;
    static final int CIPHER_BLOCK = 128;

    final PrivateKey privateKey;
    final PublicKey publicKey;
    final String publicKeyBase64;

    WireCrypto(File dir) throws IOException, GeneralSecurityException {
        String priv = read(new File(dir, "rsa_private_pkcs8.b64"));
        publicKeyBase64 = read(new File(dir, "rsa_public_x509.b64"));
        KeyFactory kf = KeyFactory.getInstance("RSA");
        privateKey = kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(priv)));
        publicKey = kf.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyBase64)));
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII).replaceAll("\\s", "");
    }

    /** Request bytes to the text "account|token|action|uuid|{json}". */
    String openRequest(byte[] raw) throws IOException, GeneralSecurityException {
        if (raw.length <= 8) {
            throw new IOException("short request: " + raw.length + " bytes");
        }
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] zipped = blocks(c, raw, 8, CIPHER_BLOCK);
        return new String(gunzip(zipped), StandardCharsets.UTF_8);
    }

    /** JSON text to the reply bytes: header (status 0), then the encrypted body. */
    byte[] sealReply(String json) throws IOException, GeneralSecurityException {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, privateKey);
        byte[] body = blocks(c, gzip(json.getBytes(StandardCharsets.UTF_8)), 0, PLAIN_BLOCK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header(0));
        out.write(body);
        return out.toByteArray();
    }

    /** A bare 8-byte header; status 10 is what the client maps to -4 (request not understood). */
    static byte[] header(int status) {
        byte[] h = new byte[8];
        h[1] = (byte) status;
        h[3] = 1;
        return h;
    }

    private static byte[] blocks(Cipher c, byte[] in, int from, int size) throws GeneralSecurityException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = from; i < in.length; i += size) {
            byte[] b = c.doFinal(in, i, Math.min(size, in.length - i));
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }
}
