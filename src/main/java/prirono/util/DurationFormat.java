/*
 * Writes millisecond durations as text through a TextAppender, with a sign prefix for negatives,
 * "0 s" for zero and a date for values outside the supported range. The two append methods choose
 * a TimeValue pattern according to which of its day, hour, minute, second and millisecond fields
 * are nonzero.
 */
package prirono.util;

public final class DurationFormat {
   // out-of-range values are written as a date and reported as -1
   private static long appendSignAndClamp(TextAppender out, long milis) {
      if(milis < 0L) {
         if(milis >= -9130600743261175808L) {
            out.appendChar('-');
            milis = -milis;
            return milis;
         }
      } else if(milis <= 9130600743261175807L) {
         return milis;
      }

      (new TimeValue(milis)).formatTo(out, "yyyy-MM-dd HH:mm:ss z");
      milis = -1L;
      return milis;
   }

   public static TextAppender appendDetailed(TextAppender out, long milis) {
      milis = appendSignAndClamp(out, milis);
      // A result of -1 from the clamp means a date has already been written, so nothing more is
      // appended.
      if(milis <= 0L) {
         if(milis == 0L) {
            out = out.appendNullable("0 s");
         }
      } else {
         TimeValue t = new TimeValue(milis);
         // Trailing zero fields are dropped from the pattern. With days set, millis zero and
         // seconds nonzero, the pattern is D'd' HH:mm:ss; with only minutes set, it is m 'm'.
         t.formatTo(out, t.days != 0?(t.millis != 0?"D\'d\' HH:mm:ss.SSS":(t.seconds != 0?"D\'d\' HH:mm:ss":(t.minutes != 0?"D\'d\' HH:mm":(t.hours != 0?"D\'d\' H\'h\'":"D \'d\'")))):(t.hours != 0?(t.millis != 0?"H:mm:ss.SSS":(t.seconds != 0?"H:mm:ss":(t.minutes != 0?"H:mm":"H \'h\'"))):(t.minutes != 0?(t.millis != 0?"m\'m\' s.SSS\'s\'":(t.seconds != 0?"m\'m\' s\'s\'":"m \'m\'")):(t.millis != 0?(t.seconds == 0?"S \'ms\'":(t.seconds < 10?"sSSS \'ms\'":"s.SSS \'s\'")):"s \'s\'"))));
      }

      return out;
   }

   public static TextAppender appendCompact(TextAppender out, long milis) {
      milis = appendSignAndClamp(out, milis);
      if(milis <= 0L) {
         if(milis == 0L) {
            out = out.appendNullable("0 s");
         }
      } else {
         TimeValue t = new TimeValue(milis);
         // Milliseconds are always kept below the leading unit, e.g. H:mm:ss.SSS whenever hours
         // are nonzero and days are zero.
         t.formatTo(out, t.days != 0?"D\'d\' HH:mm:ss.SSS":(t.hours != 0?"H:mm:ss.SSS":(t.minutes != 0?"m\'m\' s.SSS\'s\'":(t.seconds == 0?"S \'ms\'":(t.seconds < 10?"sSSS \'ms\'":"s.SSS \'s\'")))));
      }

      return out;
   }

   public static String formatDetailed(long milis) {
      return appendCompact(new TextBuilder(20), milis).toString();
   }

   public static String formatCompact(long milis) {
      return appendDetailed(new TextBuilder(20), milis).toString();
   }
}
