/*
 * One block of a semaphore's segmented waiter queue, identified by id and linked to its
 * predecessor through Segment. It keeps an atomic array of per-slot states sized by
 * Semaphores.segmentSize(). When a waiter is cancelled, its slot is set to the cancelled marker
 * and the segment is told one slot was cleaned.
 */
package sync;

import java.util.concurrent.atomic.AtomicReferenceArray;

import app.coroutines2.Segment;
import app.coroutines2.Symbol;

import async.CoroutineContext;

final class SemaphoreSegment extends Segment<SemaphoreSegment> {
   /**
    * getMaxSlots reads the same size, so the array length and the slot count reported to Segment
    * always match.
    */
   private final AtomicReferenceArray<Object> states = new AtomicReferenceArray(Semaphores.segmentSize());

   public SemaphoreSegment(long id, SemaphoreSegment prev, int count) {
      super(id, prev, count);
   }

   @Override
   public int getMaxSlots() {
      return Semaphores.segmentSize();
   }

   @Override
   public void onCancellation(int index, Throwable cause, CoroutineContext context) {
      Symbol state = Semaphores.cancelledMarker();
      // The slot is marked cancelled before onSlotCleaned runs, so the marker is already in place
      // when Segment handles the cleaned slot.
      this.getStates().set(index, state);
      this.onSlotCleaned();
   }

   @Override
   public String toString() {
      return "SemaphoreSegment[id=" + this.id + ", hashCode=" + this.hashCode() + ']';
   }

   public final AtomicReferenceArray<Object> getStates() {
      return this.states;
   }
}
