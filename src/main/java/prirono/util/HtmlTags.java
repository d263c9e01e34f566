/*
 * Classifies HTML element names as inline, block or void (no closing tag) using fixed lists. A
 * name can appear in more than one list: img, br, input and param are both inline and void.
 */
package prirono.util;

public final class HtmlTags {
   /**
    * Names are compared with ==, so only interned strings such as literals or String.intern()
    * results match, and only lowercase names.
    */
   public static boolean isInlineTag(String name) {
      return name == "tt" || name == "i" || name == "b" || name == "big" || name == "small" || name == "em" || name == "strong" || name == "dfn" || name == "code" || name == "samp" || name == "kbd" || name == "var" || name == "cite" || name == "abbr" || name == "acronym" || name == "q" || name == "sub" || name == "sup" || name == "span" || name == "bdo" || name == "a" || name == "object" || name == "script" || name == "map" || name == "textarea" || name == "label" || name == "button" || name == "img" || name == "br" || name == "input" || name == "param";
   }

   public static boolean isBlockTag(String name) {
      return name == "p" || name == "pre" || name == "h1" || name == "h2" || name == "h3" || name == "h4" || name == "h5" || name == "h6" || name == "address" || name == "legend" || name == "fieldset";
   }

   public static boolean isVoidTag(String name) {
      return name == "img" || name == "br" || name == "hr" || name == "input" || name == "param" || name == "area" || name == "link" || name == "col" || name == "base" || name == "meta";
   }
}
