/*
 * Decrypts QR payloads: parseHexStr2Byte turns the scanned hex text into ciphertext bytes, and
 * decrypt runs AES with the key's UTF-8 bytes. A wrong key or damaged ciphertext surfaces as an
 * exception from doFinal.
 */
package io.github.mitalor.qrcodelib.aescrypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 二维码内容解密：十六进制字符串转字节，再用 AES/ECB/PKCS5Padding 解密。
 * The key length picks AES-128/192/256 (16, 24 or 32 characters).
 */
public class AESCrypt {

    /**
     * 十六进制字符串转字节数组（每两位一个字节，大小写均可）。
     *
     * @throws IllegalArgumentException 长度为奇数时
     * @throws NumberFormatException    含非十六进制字符时
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        if (hexStr.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hexStr.length());
        }
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hexStr.charAt(i * 2), 16);
            int low = Character.digit(hexStr.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new NumberFormatException("not a hex string: " + hexStr);
            }
            // Example: "3F" gives high 3 and low 15, so 3*16+15 = 63; "FF" gives 255, which the
            // byte cast stores as -1.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * AES 解密
     *
     * @param content 密文
     * @param key     密钥（UTF-8 字节作为 AES 密钥）
     */
    public static byte[] decrypt(byte[] content, String key) throws Exception {
        // A key whose UTF-8 length is not 16, 24 or 32 bytes makes cipher.init throw.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(content);
    }
}
