/*
 * Turns attribute strings into booleans, ints, longs, IP addresses and socket endpoints, mostly
 * for XmlElement attributes. The methods come in three styles: the parse...Or methods swallow the
 * parse error and return the default, getInt and getBoolean log a bad value with its attribute
 * location and return the default, and the ...OrThrow methods and getIpAddress rethrow the error
 * tagged with the attribute's location. getLong falls back quietly. Integers always go through
 * parseIntStrict and longs through parseLong, so every style accepts the same syntax.
 */
package prirono.util;

import prirono.IpAddress;
import prirono.Logger;
import prirono.SocketEndpoint;
import prirono.UrlLocator;
import prirono.util.xml.XmlElement;

public final class AttributeParser {
   /**
    * Any exception, not only PrironoException, falls back to the default.
    */
   public static SocketEndpoint parseEntryOr(String value, SocketEndpoint defaultValue) {
      if(value != null) {
         try {
            defaultValue = parseEntry(value);
         } catch (Exception ignored) {
            ;
         }
      }

      return defaultValue;
   }

   /**
    * Unlike getBoolean, this requires a non-null element and rethrows a bad value with the
    * attribute's location instead of logging it.
    */
   public static boolean getBooleanOrThrow(XmlElement xml, String key, boolean defaultValue) throws PrironoException {
      String value = xml.getAttribute(key, (String)null);
      if(value != null) {
         try {
            defaultValue = parseBoolean(value);
         } catch (PrironoException e) {
            throw e.withLocation(xml.getAttributeLocation(key));
         }
      }

      return defaultValue;
   }

   /**
    * Wraps the Numbers.parseInt error so the message names the offending text.
    */
   public static int parseIntStrict(String str) throws PrironoException {
      try {
         return Numbers.parseInt(str);
      } catch (PrironoException e) {
         throw new PrironoException("Bad integer \'" + str + "\': " + e.getMessage());
      }
   }

   public static long getLong(XmlElement xml, String key, long defaultValue) {
      if(xml != null) {
         String value = xml.getAttribute(key, (String)null);
         if(value != null) {
            defaultValue = parseLongOr(value, defaultValue);
         }
      }

      return defaultValue;
   }

   /**
    * Returns the default on null or on any value parseLong rejects, with no logging.
    */
   public static long parseLongOr(String value, long defaultValue) {
      if(value != null) {
         try {
            defaultValue = parseLong(value);
         } catch (PrironoException ignored) {
            ;
         }
      }

      return defaultValue;
   }

   public static String getStringAttr(XmlElement xml, String key, String defaultValue) {
      return xml != null?xml.getAttribute(key, defaultValue):defaultValue;
   }

   /**
    * Logs the problem with the attribute's location when the element knows it, and otherwise with
    * just the attribute name, followed by the exception class and message.
    */
   private static void reportAttributeError(XmlElement xml, String key, Throwable t) {
      Locatable l = xml.getAttributeLocation(key);
      Logger.logDetail((Object)((l == null?"attribute ":l.describe() + " at attribute ") + key + ": " + t.getClass().getName() + "@ " + t.getMessage()), (String)null, 138, "ParseMisc");
   }

   public static boolean getBoolean(XmlElement xml, String key, boolean defaultValue) {
      if(xml != null) {
         String value = xml.getAttribute(key, (String)null);
         if(value != null) {
            try {
               defaultValue = parseBoolean(value);
            } catch (PrironoException e) {
               reportAttributeError(xml, key, e);
            }
         }
      }

      return defaultValue;
   }

   /**
    * Exact, case-sensitive match: only "true" and "false" are accepted, so "True" or " true"
    * throws.
    */
   public static boolean parseBoolean(String value) throws PrironoException {
      boolean res;
      if(value == null) {
         throw new PrironoException("Boolean value must be \'true\' or \'false\', not null");
      } else if(value.equals("true")) {
         res = true;
      } else {
         if(!value.equals("false")) {
            throw new PrironoException("Boolean value must be \'true\' or \'false\', not the string \'" + value + "\'");
         }

         res = false;
      }

      return res;
   }

   public static IpAddress getIpAddress(XmlElement xml, String key, IpAddress defaultValue) throws PrironoException {
      String value = xml.getAttribute(key, (String)null);
      if(value != null) {
         try {
            defaultValue = new IpAddress(value);
         } catch (PrironoException e) {
            throw e.withSource(xml.getAttributeLocation(key));
         }
      }

      return defaultValue;
   }

   public static int parseIntOr(String value, int defaultValue) {
      if(value != null) {
         try {
            defaultValue = parseIntStrict(value);
         } catch (PrironoException ignored) {
            ;
         }
      }

      return defaultValue;
   }

   /**
    * The entry is parsed as a URL; its host is handed to IpAddress and its port is taken as is.
    */
   public static SocketEndpoint parseEntry(String entry) throws PrironoException {
      UrlLocator url = new UrlLocator(entry);
      return new SocketEndpoint(new IpAddress(url.getHost()), url.getPort());
   }

   public static int getInt(XmlElement xml, String key, int defaultValue) {
      if(xml != null) {
         String value = xml.getAttribute(key, (String)null);
         if(value != null) {
            try {
               defaultValue = parseIntStrict(value);
            } catch (PrironoException e) {
               reportAttributeError(xml, key, e);
            }
         }
      }

      return defaultValue;
   }

   public static IpAddress getIpAddressOrThrow(XmlElement xml, String key) throws PrironoException {
      try {
         return new IpAddress(xml.getRequiredAttribute(key));
      } catch (PrironoException e) {
         throw e.withSource(xml.getAttributeLocation(key));
      }
   }

   /**
    * A value starting with 0Z or 0z is decoded by LongCodec from the text after those two
    * characters, and anything else goes to Numbers.parseLong. Either error is rewrapped with the
    * original value in the message.
    */
   public static long parseLong(String value) throws PrironoException {
      try {
         return !value.startsWith("0Z") && !value.startsWith("0z")?Numbers.parseLong(value):LongCodec.decode(value.substring(2));
      } catch (PrironoException e) {
         throw new PrironoException("Bad long \'" + value + "\': " + e.getMessage());
      }
   }

   /**
    * An absent attribute yields the default, but a present, unparsable one throws rather than
    * falling back.
    */
   public static int getIntIfPresent(XmlElement xml, String key, int defaultValue) throws PrironoException {
      return xml.hasAttribute(key)?getIntOrThrow(xml, key):defaultValue;
   }

   public static int getIntOrThrow(XmlElement xml, String key) throws PrironoException {
      String value = xml.getRequiredAttribute(key);

      try {
         return parseIntStrict(value);
      } catch (PrironoException e) {
         throw e.withLocation(xml.getAttributeLocation(key));
      }
   }
}
