/*
 * Creates mutexes and holds sentinel Symbols for mutex state. createMutex returns a MutexImpl that
 * starts locked or unlocked as asked, and the $default bridge supplies the unlocked default. Only
 * NO_OWNER is exposed through a getter.
 */
package sync;

import app.coroutines2.Symbol;

public final class MutexKt {
   private static final Symbol NO_OWNER = new Symbol("NO_OWNER");
   private static final Symbol ALREADY_LOCKED_BY_OWNER = new Symbol("ALREADY_LOCKED_BY_OWNER");

   // Uses an unlocked mutex when bit 0 of the mask is set.
   public static Mutex createMutex$default(boolean locked, int mask, Object marker) {
      if ((mask & 1) != 0) {
         locked = false;
      }

      return createMutex(locked);
   }

   /**
    * Every call returns a new, independent MutexImpl.
    */
   public static final Mutex createMutex(boolean locked) {
      return new MutexImpl(locked);
   }

   public static final Symbol getNoOwner() {
      return NO_OWNER;
   }
}
