package de.telrolia.anothertorrent.gui.util;

import java.text.DecimalFormat;

public class Util {
   
   /**
    * Formats a byte count using binary units (B to PB); empty for zero.
    * 
    * @param bytes
    * @return String
    */
   public static String formatBytes(Long bytes) {
      // Unboxing here means a null argument throws NullPointerException.
      if(bytes == 0L) {
         return "";
      }
      // A Long divides at most six times by 1024 before dropping below it, so index stays within
      // this array.
      String sizes[] = {"B","KB","MB","GB","TB","PB"};
      DecimalFormat df = new DecimalFormat("#.##");
      Double d = (double)bytes;
      int index = 0;
      
      // Each step divides by 1024, e.g. 1536 bytes gives 1.5 and index 1, shown as "1.5 KB".
      while(d >= 1024) {
         d /= 1024;
         index++;
      }
      
      return df.format(d) + " " + sizes[index];
   }
   
   /**
    * Formats a duration in seconds as whole s, m, h or d; empty for zero,
    * "infinite" for Long.MAX_VALUE.
    * 
    * @param seconds
    * @return String
    */
   public static String formatSeconds(Long seconds) {
      if(seconds == 0L) {
         return "";
      } else if(seconds == Long.MAX_VALUE) {
         return "infinite";
      }
      String sizes[] = {"s","m","h","d"};
      Double d = (double) seconds;
      int index = 0;
      // Strict comparisons keep exactly 60 as "60 s" rather than "1 m"; e.g. 7200 gives 120 then 2
      // and "2 h".
      if(d>60) {
         index++;
         d /= 60;
      }
      if(d>60) {
         index++;
         d /= 60;
      }
      // Days are the largest unit, so long durations show as large day counts. Only hours are
      // turned into days.
      if(index == 2 && d>24) {
         index++;
         d /= 24;
      }
      
      // intValue truncates, so 90 seconds gives 1.5 and prints "1 m".
      return "" + d.intValue() + " " + sizes[index]; 
   }
   
   /**
    * Maps 0 to "No" and any other value to "Yes".
    * 
    * @param val
    * @return String
    */
   public static String formatBoolean(Long val) {
      if(val == 0L) {
         return "No";
      } else {
         return "Yes";
      }
   }
   
   /**
    * Output is lowercase hex, two digits per byte, without separators.
    */
   public static String convertBytesToHex(byte[] b) {
      String result = "";
      for (int i=0; i < b.length; i++) {
         // adding 0x100 and dropping the first digit yields two hex digits per byte
         result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
      }
      return result;      
   }
   
   public static byte[] convertHexStringToBytes(String hex) {
      // Empty or odd length input yields null instead of an array; non hex digits make parseInt
      // throw NumberFormatException.
      if(hex.length() == 0 || hex.length()%2 != 0) {
         return null;
      }
      byte[] retval = new byte[hex.length()/2];
      for(int i = 0; i < retval.length; i++) {
         // Values above 127 wrap to negative bytes through the cast, matching what
         // convertBytesToHex reads back.
         retval[i] = (byte) Integer.parseInt(hex.substring(i*2,i*2+2),16);
      }
      return retval;
   }
}
