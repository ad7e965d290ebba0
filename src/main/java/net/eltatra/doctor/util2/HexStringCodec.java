/*
 * Converts text to and from an uppercase hex string of its UTF-8 bytes, two digits per byte.
 */
package net.eltatra.doctor.util2;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class HexStringCodec {

    /**
     * Prints one decode and one encode of sample literals.
     */
    public static void main(String[] args) {
        System.out.println(HexStringCodec.decode("7B7461626C653A70686F6E655F6775616E67646F6E677D"));
        System.out.println(HexStringCodec.encode("{table:phone_guangdong,table:phone_beijing,table:phone_hebei}"));
    }

    /**
     * Reads hex digits in pairs through Integer.decode with a # prefix, so 7B becomes 123. An odd
     * final digit is ignored, and input under two characters returns null.
     */
    public static String decode(String s) {
        String reStr = null;
        if (s.length() >= 2) {
            byte[] bufferBytes = new byte[s.length() / 2];
            Arrays.fill(bufferBytes, (byte) 0);
            int j = 0;
            for (int i = 0; i < s.length() - 1; i += 2) {
                bufferBytes[j]= (byte)Integer.decode("#" + s.substring(i, i + 2)).intValue();
                j++;
            }
            try {
                reStr = new String(bufferBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return reStr;
    }

    public static String encode(String s) {
        byte[] bufferBytes = null;
        try {
            bufferBytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String reStr = "";
        if (bufferBytes == null) {
            return "";
        } else {
            for (int i = 0; i < bufferBytes.length; i++) {
                int bt = (int) bufferBytes[i];
                // Negative bytes map back to 128–255: −1 gives (0x7f & −1) + 128 = 255, written
                // FF. Values under 16 get a leading zero.
                if (bt < 0) {
                    bt = (0x7f & bt) + 128;
                }
                String hexstr = Integer.toHexString(bt);
                if (hexstr.length() < 2) hexstr = "0" + hexstr;
                reStr += hexstr.toUpperCase();
            }
            return reStr;
        }
    }

}
