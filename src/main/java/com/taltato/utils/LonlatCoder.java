/*
 * Packs a longitude/latitude pair into a short string and unpacks it again. Each coordinate is
 * shifted to be non-negative, scaled to millionths of a degree, XORed with a fixed mask and
 * written in the base maskChars.length(), using maskChars as the digits. decodeLonlat reverses
 * each of these steps in turn.
 */
package com.taltato.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 编码/解码经纬度工具类
 */
public class LonlatCoder {
    private static int maskX = 604603268;
    private static int maskY = 587830149;

    private static String maskChars = "gM5Qd6i8AjE4FGxHI2JeKLqrsNOPhfR7S1TUV9YZabyzckl0mWnoBpXt3uvCDw";

    /**
     * Divides repeatedly by the alphabet size and prepends the character for each remainder, so
     * the most significant digit comes first; 0 encodes as the first character of maskChars.
     */
    private static String encodeInt(int value)
    {
        int maskSize = maskChars.length();

        String code = "";

        while(value >= maskSize)
        {
            int n = value % maskSize;

            value /= maskSize;

            code = maskChars.charAt(n) + code;
        }

        return maskChars.charAt(value) + code;
    }

    /**
     * Rebuilds the number by multiplying by the alphabet size for each character and adding its
     * index.
     */
    private static int decodeInt(String code)
    {
        int n = 0;
        int maskSize = maskChars.length();

        for(int i=0; i<code.length(); i++)
        {
            n = n * maskSize + maskChars.indexOf(code.charAt(i));
        }

        return n;
    }

    //编码经纬度
    public static String encodeLonlat(double lon, double lat)
    {
        // Example: lon 0 becomes 180 × 1,000,000 = 180,000,000 before the XOR. The largest value,
        // 360,000,000, still fits in an int.
        return encodeInt(((int)Math.round((180+lon) * 1000000)) ^ maskX) +
               encodeInt((int)Math.round((90+lat) * 1000000) ^ maskY);
    }

    //解码为double[]{经度，纬度}
    public static double[] decodeLonlat(String code)
    {
        // The last five characters are the latitude part and the rest, five or six, the longitude.
        double [] lonlat = { 
                           (decodeInt(code.substring(0, code.length() - 5)) ^ maskX) / 1000000.0 - 180, 
                           (decodeInt(code.substring(code.length() - 5)) ^ maskY) / 1000000.0 - 90 };
        
        // Rounds to at most seven fractional digits. US symbols keep '.' as the decimal separator
        // in every locale, so parseDouble can read the text.
        DecimalFormat df = new DecimalFormat("##.#######", new DecimalFormatSymbols(Locale.US));
        lonlat[0] = Double.parseDouble(df.format(lonlat[0]));
        lonlat[1] = Double.parseDouble(df.format(lonlat[1]));
                
        return lonlat;
    }
}
