/*
 * Handles busy loops reported by SyncTSComponent.checkBusyLoop. Each report first sets the
 * component's busyCount to 10, so its next scheduling calls are logged. From the third consecutive
 * report onward, a blocked component gets a dump of all threads and is killed. A component that is
 * only overburdened is killed when the WatchdogKillsProgram setting is true, which is the default,
 * and is otherwise only logged. Killing throws a RuntimeException that names the last task and one
 * stack line.
 */
package prirono;

import prirono.collect.ThreadDump;
import prirono.util.AttributeParser;

/** A watchdog for detecting and eliminating busy loops */
public final class Watchdog {
    static final Watchdog INSTANCE = new Watchdog();
    protected Watchdog(){
  }

  protected Job detect(SyncTSComponent component, String stack, int busyLoopCount, boolean componentIsBlocked){
    resetBusyCount(component);
    if( busyLoopCount >= 3 ) {
      if( componentIsBlocked )
        Logger.log
          ("Watchdog detected an error, so here are all threads:\n" + ThreadDump.dumpAllThreads(), 15, "syncts");
      if(componentIsBlocked || watchdogEnabled(component))
        killThread(component, stack);
      else
        Logger.log(component + " seems to be overburdened", 5, "syncts");
    }
    return null;
  }

  protected static void resetBusyCount(SyncTSComponent component){
    setBusyCount(component, 10);
  }

  protected static boolean watchdogEnabled(SyncTSComponent component){
    return AttributeParser.getBoolean(component.socketSystem.getConfig(),
      "WatchdogKillsProgram", true);
  }

  protected static void setBusyCount(SyncTSComponent component, int value){
    component.busyCount = value;
  }

    protected static void killThread(SyncTSComponent component, String string) {
        if( string == null )
              throw new RuntimeException("Watchdog killed a thread, but no stack trace is available.\n" + "Last task was " + component.lastTask);

        // Keeps the first frame line: the text is cut at the first line that starts with a tab and
        // "at", preferring the "@+" form, and everything after that line's end is dropped. For
        // example, "T\n\tat a.b(C)\n\tat d" gives "\tat a.b(C)".
        int i = string.indexOf("\n\tat @+");
        if( i < 0 )
          i = string.indexOf("\n\tat ");
        if( i >= 0 )
          string = string.substring(i + 1);
        if( string.startsWith("\n") )
          string = string.substring(1);
        int j = string.indexOf('\n');
        if( j > 0 )
          string = string.substring(0, j);
        throw new RuntimeException("Watchdog killed a thread which was last seen running" + "\n" + component.lastTask + "\n" + "   " + string + "\n" + "(Deobfuscation file: android-sdk-1603210@v332.map)");
      }

}
