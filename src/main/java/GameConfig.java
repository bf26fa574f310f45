/**
 * Global settings plus lookups for named properties and a text splitter. The static fields are
 * plain defaults that other code may overwrite. Each lookup goes through `GHero.instance` and
 * falls back to false, null or 0 while that instance is unset, so these lookups are meaningful
 * only after it is assigned. `split` turns a separator-delimited text block into trimmed tokens,
 * treating "//" as a comment that runs to the end of the line.
 */
public final class GameConfig {
   public static int darkColor = 0x404040;
   public static int lightColor = 0x606060;
   public static boolean canvasNotifyEnabled = false;
   public static boolean useMainMenuInfo = false;
   public static String moreGamesLabel = "More Games";
   public static String moreGamesUrl = null;
   public static final String[] characterNames = {"judy", "axel"};
   public static boolean pauseOnHide = true;
   public static boolean buyInMenu = false;
   public static boolean buyOnExit = false;

   public static boolean getFlag(String key) {
      if (GHero.instance == null) {
         return false;
      } else {
         return GHero.instance.hasTrueProperty(key);
      }
   }

   public static String getString(String key) {
      if (GHero.instance == null) {
         return null;
      } else {
         return GHero.instance.getProperty(key);
      }
   }

   public static int getIntProperty(String key) {
      if (GHero.instance == null) {
         return 0;
      } else {
         String value;
         // A missing value gives 0, but a present value that is not a decimal integer makes
         // `Integer.parseInt` throw `NumberFormatException`.
         return (value = GHero.instance.getAppProperty(key)) != null?Integer.parseInt(value):0;
      }
   }

   public static boolean hasProperty(String key) {
      return GHero.instance == null?false:GHero.instance.hasProperty(key);
   }

   /**
    * Returns null, not an array, for null or blank text and for text with no separator anywhere,
    * so a single value with no separator is not returned as a one-element array. Tokens end at the
    * separator, CR, LF or the end of text.
    */
   public static String[] split(String text, char separator) {
      if (text == null) {
         return null;
      }
      String trimmed = text.trim();
      int length = trimmed.length();
      // The loop runs one step past the last character so that the final token is flushed.
      int end = length + 1;
      if (length == 0) {
         return null;
      }
      if (trimmed.indexOf(separator) == -1) {
         return null;
      }
      int count = 0;
      String token = "";
      char ch = '\0';
      String[] result = null;
      String[] previous = null;

      // one pass past the end flushes the last token
      for (int pos = 0; pos < end; pos++) {
         boolean flush = false;
         if (pos < length) {
            if ((ch = trimmed.charAt(pos)) == '\r' || ch == '\n' || ch == separator) {
               flush = true;
            }
         } else {
            flush = true;
         }

         // At the extra step `ch` still holds the last character, but the bounds check keeps a
         // trailing '/' from starting a comment.
         if (ch == '/') {
            boolean inComment = false;
            if (pos < length - 1 && trimmed.charAt(pos + 1) == '/') {
               inComment = true;
            }
            boolean skipped = inComment;

            // skip the rest of the line
            while (inComment) {
               if (++pos < length) {
                  if ((ch = trimmed.charAt(pos)) != '\r' && ch != '\n') {
                     if (pos > length - 1) {
                        inComment = false;
                     }
                     continue;
                  }
                  inComment = false;
                  continue;
               }
               inComment = false;
            }

            if (skipped) {
               // The comment skip stops on the line break, or at `length` when the text ends.
               // Stepping back makes the loop revisit that position, where it flushes the token
               // built before the "//". For example, "a,b // c\nd" with ',' yields a, b and d.
               pos--;
               continue;
            }
         }

         if (flush) {
            token = token.trim();
            if (token.length() > 0) {
               ++count;
               // Each accepted token grows the array by exactly one, copying the old entries
               // first, so tokens keep their order.
               if (result != null) {
                  previous = new String[result.length];
                  System.arraycopy(result, 0, previous, 0, result.length);
               }

               result = new String[count];
               if (previous != null) {
                  System.arraycopy(previous, 0, result, 0, previous.length);
               }

               result[count - 1] = token;
               token = "";
            }
         } else if (ch != '\0' && ch != '\t') {
            // Tabs and NUL characters are dropped. Other characters, spaces included, are kept
            // until the token is trimmed at flush time.
            token = new StringBuffer().append(token).append(ch).toString();
         }
      }

      return result;
   }
}
