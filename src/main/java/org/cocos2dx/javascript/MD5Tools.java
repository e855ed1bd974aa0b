/*
 * Hex-encodes MD5 digests of strings, byte arrays and files, and also formats 12-character strings
 * into pairs and byte arrays into hex. Each digest byte becomes two lowercase characters from
 * hexDigits, so the 16-byte MD5 digest gives 32 characters. Failures are swallowed: the hexdigest
 * methods return null and getFileMD5 returns an empty string.
 */
package org.cocos2dx.javascript;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class MD5Tools {
    private static final char hexDigits[] = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public static String hexdigest(String text){
        String resultString = null;

        try {
            // getBytes uses the platform default charset; a null text throws inside the try, so
            // null is returned.
            resultString = hexdigest(text.getBytes());
        } catch (Exception ex) {

        }
        return resultString;
    }


    public static String hexdigest(byte[] bytes){
        String resultString = null;
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte mdbytes[] = md.digest();

            int j = mdbytes.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = mdbytes[i];
                // The byte widens to a sign-extended int, so masking after the shift keeps only
                // the high nibble: 0xAB (-85) becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA and masks
                // to 0xA. That gives 'a', and the low nibble then gives 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            resultString = new String(str);
        } catch(Exception e){
        }
        return resultString;
    }

    public static String getFileMD5(String path) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(new File(path));
            // Reads in 2048-byte chunks, so the whole file is never held in memory at once.
            byte buffer[] = new byte[2048];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();

            byte mdbytes[] = digest.digest();

            int j = mdbytes.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = mdbytes[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String split(String str, String split) {
        StringBuffer sb = new StringBuffer();
        try{
            // Any input that is not exactly 12 characters returns an empty string. Otherwise it is
            // cut into six pairs, so "a1b2c3d4e5f6" with ":" gives "a1:b2:c3:d4:e5:f6".
            if(null == str || "".equals(str) || str.length() != 12) {
                return "";
            }
            sb.append(str.substring(0, 2))
                    .append(split)
                    .append(str.substring(2, 4))
                    .append(split)
                    .append(str.substring(4, 6))
                    .append(split)
                    .append(str.substring(6, 8))
                    .append(split)
                    .append(str.substring(8, 10))
                    .append(split)
                    .append(str.substring(10, 12));
        }catch(Exception e) {
        }
        return sb.toString();

    }

    public static String byte2hex(byte[] b)
    {
        StringBuffer hs = new StringBuffer(b.length);
        String stmp = "";
        int len = b.length;
        for (int n = 0; n < len; n++)
        {
            stmp = Integer.toHexString(b[n] & 0xFF);
            // Integer.toHexString drops leading zeros, so a one-digit result is padded: byte 0x0F
            // gives "f", which is written as "0f". Masking with 0xFF turns -1 into "ff".
            if (stmp.length() == 1) {
                hs = hs.append("0").append(stmp);
            } else {
                hs = hs.append(stmp);
            }
        }
        return String.valueOf(hs);
    }
}
