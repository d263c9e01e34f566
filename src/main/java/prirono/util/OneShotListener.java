/*
 * Holds Runnable listeners and runs them when fire is called. In once mode it fires only the first
 * time; after that the set is dropped and any newly added listener runs immediately. The once flag
 * is fixed at construction, and isFired is only valid in once mode.
 */
package prirono.util;

import prirono.Assertions;
import prirono.collect.util.CircularArrayList;
import prirono.collect.util.Collection;
import prirono.collect.util.HashArraySet;

public final class OneShotListener implements Runnable {
   private HashArraySet listeners;
   private final boolean once;

   @Override
   public void run() {
      this.fire();
   }

   public boolean remove(Runnable listener) {
      return this.listeners != null?this.listeners.remove(listener):false;
   }

   public void fire() {
      if(this.listeners != null) {
         if(this.listeners.isEmpty()) {
            // In once mode the set is cleared before any listener runs. A listener that adds
            // another during the run therefore has it run at once, and an exception thrown by a
            // listener still leaves the object fired.
            if(this.once) {
               this.listeners = null;
            }
         } else if(this.listeners.size() == 1) {
            Runnable single = (Runnable)this.listeners.getFirstKey();
            if(this.once) {
               this.listeners = null;
            }

            single.run();
         } else {
            Collection coll;
            if(this.once) {
               coll = this.listeners;
               this.listeners = null;
            } else {
               // Repeat mode runs a snapshot of the keys, so listeners added or removed during the
               // run do not change this round.
               coll = new CircularArrayList(this.listeners.keys(), false);
            }

            Runnables.runAll(coll);
         }
      }

   }

   public void add(Runnable listener) {
      if(this.once && this.listeners == null) {
         listener.run();
      } else {
         this.listeners.add(listener);
      }

   }

   @Override
   public String toString() {
      return this.listeners == null?"Listener(" + super.toString() + "," + this.once + ",fired)":"Listener(" + super.toString() + "," + this.once + "," + this.listeners.size() + ")";
   }

   public boolean isFired() {
      Assertions.check(this.once, "prirono.util.Listener.java(Listener.java:41)");
      return this.listeners == null;
   }

   public OneShotListener(boolean once) {
      this.listeners = new HashArraySet(4);
      this.once = once;
   }
}
