package com.telridex.tjxapp.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DataUtils {

    /**
     * Converts the flag byte to binary and tests its first digit. Integer.toBinaryString drops
     * leading zeros, so flag "83" gives "10000011" and true, while the single-frame flag "00"
     * gives "0" and false.
     */
    public static boolean IsTransportPacketMulti(String packet) {
        return Integer.toBinaryString(Integer.parseInt(getFlag(packet), 16)).getBytes()[0] == '1';
    }

    /**
     * Returns whether the second binary digit of the flag is 1. A tail flag such as "c2" gives
     * "11000010" and true; a middle flag such as "82" gives "10000010" and false. Because leading
     * zeros are dropped, positions count from the highest set bit.
     */
    public static boolean IsTransportPacketEnd(String packet) {
        String flag = Integer.toBinaryString(Integer.parseInt(getFlag(packet), 16));
        // Only logs when the flag's lowest bit is set; it does not affect the result.
        if (flag.getBytes()[flag.length() - 1] == '1')
            Log.i("test", "binary:" + packet + "---" + flag);

        return flag.getBytes()[1] == '1';
    }

    /**
     * Returns characters 2–3, the second byte of the frame, which getTransportPacket fills with
     * the flag; the packet needs at least four characters.
     */
    public static String getFlag(String packet) {
        return packet.substring(2, 4);
    }

    //判断收到该数据包是否是确认帧
    public static boolean isACK(String data) {
        // Reads the fourth byte (characters 6–7) and checks that its two lowest bits are 01. For
        // example, "05" gives "101" and true, and "02" gives "10" and false. A parse failure
        // yields "00", so the result is false.
        String twoNum = hexToBin(data.substring(6, 8));
        // hexToBin returns a single digit for 0 and 1, so it is padded before the last two digits
        // are cut.
        if (twoNum.length() < 2) {
            twoNum = "0" + twoNum;
        }
        twoNum = twoNum.substring(twoNum.length() - 2, twoNum.length());
        return "01".equals(twoNum);

    }

    //生成回复包
    public static String getReplyPacket(String mac, String device_id) {
        StringBuffer sb = new StringBuffer();
        // The frame is "ff00", a total length byte, this fixed header plus mac and device_id, then
        // the checksum over all preceding bytes.
        String temp = "fd18" + "01" + "00" + "02" + mac + device_id;
        // The length counts the whole frame in bytes: temp's bytes plus 4 for ff, 00, length and
        // checksum, hence +8 characters before halving. A 30-character temp gives 19.
        String devide_len = toHex((temp.length() + 8) / 2);
        sb.append("ff00" + devide_len + temp);
        sb.append(getCheckValue(sb.toString()));
        return sb.toString();
    }

    /**
     * 生成校验值
     *
     * @param data -需要生成校验位的包
     * @return 校验位结果，即各字节之和的最后两位十六进制
     */
    private static String getCheckValue(String data) {
        int sum = 0;

        // Adds each two-character pair as one byte value. A trailing odd character is skipped, and
        // an unparsable pair counts as 0 via hexToInt.
        for (int index = 0; index < data.length() / 2; index++) {
            String temp = data.substring(index * 2, (index + 1) * 2);
            sum = sum + hexToInt(temp);
        }
        // Only the last two hex digits survive, so the result is the sum modulo 256. For example,
        // ff+00+01 = 256 = "100" gives "00".
        String result = toHex(sum);
        return getLast(result);
    }

    public static Integer hexToInt(String hex) {
        // Parse failures are printed and mapped to 0 instead of thrown, so checksum loops keep
        // going.
        try {
            return Integer.parseInt(hex, 16);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String hexToBin(String hex) {
        try {
            int i = Integer.parseInt(hex, 16);
            return Integer.toBinaryString(i);
        } catch (Exception e) {
            e.printStackTrace();
            return "00";
        }
    }

    /**
     * Pads only up to two digits: 5 gives "05", 300 gives "12c", and a negative value gives eight
     * two's-complement digits.
     */
    public static String toHex(Integer i) {
        String hex = Integer.toHexString(i);
        if (hex.length() < 2) hex = "0" + hex;
        return hex;
    }

    private static String getLast(String temp) {
        String result = temp.substring(temp.length() - 2);
        if (result.length() < 2) result = "0" + result;
        return result;
    }

    /**
     * 生成底层数据包
     */
    public static List<String> getTransportPacket(String addr, String cmd, String data) {
        List<String> dataTranspList = new ArrayList<String>();
        // 22 characters are 11 data bytes; anything longer is spread over several frames.
        if (data.length() > 22) {//数据超过长度需要分包
            StringBuffer sb;

            //第一包数据段的字符数
            int firstDataLen = 22;
            //后续每包数据段的字符数
            int nextDataLen = 32;

            sb = new StringBuffer(data);

            //除去第一包后剩余的字符数
            int multiDataLen = sb.length() - firstDataLen;
            //取模数
            int otherdatatlen = multiDataLen % nextDataLen;
            //一共分几个包
            int multiLen = multiDataLen / nextDataLen + 1;
            // One head frame, one per full 32-character chunk, and one more for any leftover. For
            // 60 characters, 38 remain: 38/32+1 = 2, and the remainder 6 adds one, giving frames
            // of 22, 32 and 6 characters. For 86 characters the frames carry 22, 32 and 32.
            if (otherdatatlen != 0) multiLen++;

            int pos = 0;
            StringBuffer flag = null;
            String tempData = "";
            for (int m = 0; m < multiLen; m++) {
                flag = new StringBuffer();
                // The '?' at index 2 is replaced below by 8 or c, and the sequence digit is m
                // modulo 16, so the seventeenth frame wraps back to 0.
                flag.append("ff?");
                flag.append(Integer.toHexString(m % 16));

                if (m == 0) {//数据头包
                    flag.setCharAt(2, '8');
                    // Only the head frame carries the application header, and its length byte is
                    // the total data size across all frames, not this frame's share.
                    String t = getAppPacket(addr, cmd, sb.length() / 2, sb.substring(pos, firstDataLen));
                    pos += firstDataLen;
                    tempData = t;
                } else if (m == multiLen - 1) { // 数据尾包
                    flag.setCharAt(2, 'c');
                    // The tail takes the remaining 1 to 32 characters and is the only frame
                    // flagged c.
                    tempData = sb.substring(pos, sb.length());
                } else {
                    flag.setCharAt(2, '8');
                    tempData = sb.substring(pos, pos + nextDataLen);
                    pos += nextDataLen;
                }
                // The length byte is the payload bytes plus 4 for the ff, flag, length and
                // checksum bytes.
                flag.append(toHex(tempData.length() / 2 + 4));
                flag.append(tempData);
                String checkValue = getCheckValue(flag.toString());
                flag.append(checkValue);

                dataTranspList.add(flag.toString());
            }
        } else {
            // A single frame uses flag 00, with length and checksum computed as in the split case.
            String appPacket = getAppPacket(addr, cmd, data.length() / 2, data);
            String temp = "ff00" + toHex(appPacket.length() / 2 + 4) + appPacket;
            temp = temp + getCheckValue(temp);

            dataTranspList.add(temp);
        }

        return dataTranspList;
    }

    private static String getAppPacket(String addr, String cmd, int length, String data) {
        // Carries a data length in bytes; toHex writes lengths above 255 with more than two
        // digits.
        return addr + "18" + cmd + "01" + toHex(length) + data;
    }


    public static String getCode(String securitymode) {
        // Case is ignored. Null and unknown names give "00", and two naming sets share the codes:
        // OPEN and NONE both give "01", AES and TKIPAES both "05".
        if (securitymode == null)
            return "00";
        switch (securitymode.toUpperCase()) {
            case "OPEN":
                return "01";
            case "SHARED":
                return "02";
            case "WPAPSK":
                return "03";
            case "WPA2PSK":
                return "04";
            case "NONE":
                return "01";
            case "WEP-H":
                return "02";
            case "WEP-A":
                return "03";
            case "TKIP":
                return "04";
            case "AES":
            case "TKIPAES":
                return "05";
            default:
                return "00";
        }
    }

    /**
     * function:字符串转16进制字符串
     */
    public static String str2HexStr(String str) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        // Uses the platform default charset and writes two uppercase hex digits per byte with no
        // separators; "A" gives "41".
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            // Masking before the shift keeps a negative byte's sign out of the high-nibble index.
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString().trim();
    }

    /**
     * Lookup table for hexStr2Str, where a digit's index is its value.
     */
    private static final String mHexStr = "0123456789ABCDEF";
    private static final char[] mChars = mHexStr.toCharArray();


    /**
     * function:16进制转换成字符串
     */
    public static String hexStr2Str(String hexStr) {

        // Spaces are removed and letters upper-cased, so byte2HexStr output such as "41 42"
        // decodes to "AB".
        String str = hexStr.toString().trim().replace(" ", "").toUpperCase(Locale.US);

        char[] hexs = str.toCharArray();
        // Halving drops an odd trailing character; the bytes are then decoded with the platform
        // default charset.
        byte[] bytes = new byte[str.length() / 2];
        int n;

        for (int i = 0; i < bytes.length; i++) {
            n = mHexStr.indexOf(hexs[2 * i]) << 4;
            n |= mHexStr.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    /**
     * function:字节数组转十六进制
     *
     * @param b 字节数组
     * @return 十六进制
     */
    public static String byte2HexStr(byte[] b) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            // & 0xFF maps a negative byte to 0–255, so (byte) 0xff prints as "ff" rather than
            // "ffffffff".
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            // Every byte is followed by a space, and trim removes the last one, giving for example
            // "0A FF".
            sb.append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * function：将十六进制字符串转换成字节数组
     */
    public static byte[] hexStr2Bytes(String hex) {
        int len = hex.length() / 2;
        System.out.println(len);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            // Integer.decode reads the pair as 0–255, and byteValue wraps values above 127, so
            // "ff" becomes -1.
            result[i] = Integer.decode("0x" + achar[pos] + achar[pos + 1]).byteValue();
        }
        return result;
    }

    /**
     * fuction:字符串转Unicode编码
     */
    public static String strToUnicode(String str) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            String code = String.format(c > 128 ? "%04x" : "%02x", (int) c);
            if (c > 128) {
                sb.append("\\u" + code);
            } else {
                sb.append("\\u00" + code);
            }
        }
        return sb.toString();
    }


    /**
     * function:Unicode编码转字符串
     */
    public static String unicodeToString(String ss) {//每6个字符表示一个字符
        // Reads six-character groups as strToUnicode writes them; a trailing partial group is
        // ignored and the two leading characters are not checked.
        int nsize = ss.length() / 6;

        String sss = null;
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < nsize; i++) {
            sss = ss.substring(i * 6, (i + 1) * 6);
            String res1 = sss.substring(2, 4) + "00";
            String res2 = sss.substring(4);
            res.append(new String(Character.toChars(Integer.valueOf(res1, 16)
                    + Integer.valueOf(res2, 16))));
        }

        return res.toString();
    }


}
