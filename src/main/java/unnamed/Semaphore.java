/*
 * Counting semaphore on the object monitor. acquire blocks until the count is positive, ignoring
 * interrupts, and then decrements it; release increments it and wakes one waiter.
 */
package unnamed;

public final class Semaphore {

    private int count = 0;

    public Semaphore(final int count) {
        this.count = count;
    }

    public synchronized final void acquire() {
        while (0 == count) {
            try {
                wait();
            } catch (InterruptedException interruptedException) {

            }
        }
        count--;
    }

    public synchronized final void release() {
        count++;
        notify();
    }
}
