/*
 * Detects a prefix by resolving the name ipv4only.arpa through a DnsLookup scheduled on the owning
 * component, and a DetectionCallback is attached to handle completion. findMatch tries each
 * looked-up address against each known address with each fixed pattern, in that nested order, and
 * returns the first hit as a PrefixMatch or null. Results are published to the component's socket
 * core. The static helpers let other classes in the package reach the private probe and publish,
 * and the detector's fail, finish, dispatch, state and task handling.
 */
package prirono;

import prirono.collect.util.CircularArrayList;
import prirono.collect.util.Collection;
import prirono.collect.util.IIterator;

/** Discover a dns prefix from the dns 'lookup' system
*/
public final class Ipv6PrefixDetector extends ScheduledComponent {
  /**
   * Index patterns handed to IpAddress.matchesPrefix, filled once when the class loads and tried
   * in insertion order, so an earlier pattern wins when several match.
   */
  private static final CircularArrayList PATTERNS = new CircularArrayList();

static {
        PATTERNS.addLast(new int[] {
4,5,6,7});
    PATTERNS.addLast(new int[] {
5,6,7,9});
    PATTERNS.addLast(new int[] {
6,7,9,10});
    PATTERNS.addLast(new int[] {
7,9,10,11});
    PATTERNS.addLast(new int[] {
9,10,11,12});
    PATTERNS.addLast(new int[] {
12,13,14,15});
}

    private DnsLookup probe;

    /**
     * Created once per detector and attached to each new probe that detect creates.
     */
    private final Runnable
        onProbeDone = new DetectionCallback(this);

  @Override
  public void startDetection(){
    Logger.log("Starting ipv6 detection", 20, "IPv6Prefix");
    this.detect();
  }

  static boolean handleTaskOf(Ipv6PrefixDetector detector, PrioritizedTask task){
    return detector.handleTask(task);
  }

  public Ipv6PrefixDetector(SyncTSComponent component){
    super(component);
  }

  static boolean failOf(Ipv6PrefixDetector detector, String reason){
    return detector.fail(reason);
  }

  static void publishOf(Ipv6PrefixDetector detector, PrefixMatch result){
    detector.publish(result);
  }

  static boolean dispatchMessage(Ipv6PrefixDetector detector, Message message, String key){
    return detector.dispatch(message, key);
  }

  /**
   * Returns on the first match, so order decides the result: with looked-up addresses A and B and
   * known address X, the pairs are tried as A-X and then B-X. Either collection being empty gives
   * null.
   */
  public static PrefixMatch findMatch(Collection knownAddresses, Collection lookedUpAddresses){
    IIterator check = lookedUpAddresses.iterator();
    while(check.hasNext()) {
      IpAddress pubNetwork = (IpAddress) check.next();
      IIterator known = knownAddresses.iterator();
      while(known.hasNext()) {
        IpAddress loNetwork = (IpAddress) known.next();
        for(int i = 0; i < PATTERNS.size(); i++) {
          int[] pattern = (int[]) PATTERNS.get(i);
          if(pubNetwork.matchesPrefix(loNetwork, pattern))
            return new PrefixMatch(pubNetwork, pattern);
        }
      }
    }
    return null;
  }

  /**
   * Each call replaces the stored probe. The lookup is queued on the component through schedule,
   * then started, and the completion callback is attached last.
   */
  public void detect(){
    this.probe = new DnsLookup(this.component, "ipv4only.arpa");
    schedule(this.probe);
    this.probe.start();
    this.probe.onFinished(this.onProbeDone);
  }

  static boolean hasStateOf(Ipv6PrefixDetector detector, int state){
    return detector.hasState(state);
  }

  private void publish(PrefixMatch result){
    this.component.getSystemContext().socketCore.publish(result);
  }

  /**
   * Only PrefixMatch values are published; any other Ipv6Prefix is ignored.
   */
  static void setPrefix(Ipv6PrefixDetector detector, Ipv6Prefix prefix){
    if(prefix instanceof PrefixMatch)
      detector.publish((PrefixMatch) prefix);
  }

  /**
   * The failure text is the caller's label, a colon and a space, then the lookup's result, for
   * example "probe: " followed by that result.
   */
  static void failLookup(Ipv6PrefixDetector detector, DnsLookup lookup, String what){
    detector.fail(what + ": " + lookup.result());
  }

  static void finishWithCode(Ipv6PrefixDetector detector, int code){
    detector.finish(code);
  }

  static void finishWithResult(Ipv6PrefixDetector detector, PrioritizedTask result){
    detector.handleTask(result);
  }

  static DnsLookup getProbe(Ipv6PrefixDetector detector){
    return detector.probe;
  }
}
