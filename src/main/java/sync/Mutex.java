/*
 * Describes a coroutine mutex that can be tied to an owner object. lock follows Kotlin's
 * suspending-function convention: it takes a Continuation and returns either its result or a
 * suspension marker. isLocked, tryLock and unlock are ordinary calls. DefaultImpls offers static
 * entry points for callers that leave the owner out.
 */
package sync;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface Mutex {

    public abstract boolean isLocked();

    public abstract boolean tryLock(Object owner);

    public abstract Object lock(Object owner, Continuation<? super Unit> continuation);

    public abstract void unlock(Object owner);

    /**
     * Static bridges that use a null owner when bit 0 of the mask is set.
     */
    public static final class DefaultImpls {
       public static Object lock$default(Mutex mutex, Object owner, Continuation continuation, int mask, Object marker) {
          // The marker must be null; any other value throws before the mutex is touched.
          if (marker != null) {
             throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: lock");
          } else {
             // A mask of 1 replaces the owner with null, while a mask of 0 passes the given owner
             // through.
             if ((mask & 1) != 0) {
                owner = null;
             }

             return mutex.lock(owner, continuation);
          }
       }

       public static boolean tryLock$default(Mutex mutex, Object owner, int mask, Object marker) {
          // As in lock$default, a non-null marker throws before tryLock is reached.
          if (marker != null) {
             throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: tryLock");
          } else {
             if ((mask & 1) != 0) {
                owner = null;
             }

             return mutex.tryLock(owner);
          }
       }

       public static void unlock$default(Mutex mutex, Object owner, int mask, Object marker) {
          // As in lock$default, a non-null marker throws before unlock is reached.
          if (marker != null) {
             throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
          } else {
             if ((mask & 1) != 0) {
                owner = null;
             }

             mutex.unlock(owner);
          }
       }
    }
}
