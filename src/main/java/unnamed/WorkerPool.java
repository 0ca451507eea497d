/*
 * The pool is itself the task queue. enqueue appends a Runnable and releases one semaphore permit,
 * and dequeue waits for a permit and then removes the head, so each permit hands out one task. Its
 * run method is polled by the shared BackgroundRunner and, at intervals, replaces one worker when
 * the queue has stayed at or above a threshold.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Queue of pending tasks served by a set of worker objects.
 */
public final class WorkerPool extends Vector implements Runnable {

    private Semaphore taskSignal;

    private int workerPriority;

    private long lastResize;

    private int pressure = 0;

    private int resizeInterval = 40000;

    private int queueThreshold;

    private boolean busy;

    public Vector workers;

    /**
     * The shared pool, started with two workers.
     */
    public static final WorkerPool pool = new WorkerPool(2, Thread.NORM_PRIORITY);

    private WorkerPool(final int count, final int priority) {
        // Starts with zero permits, so dequeue blocks until the first enqueue.
        this.taskSignal = new Semaphore(0);
        this.workers = new Vector();

        this.workerPriority = priority;
        for (int i = 0; i < count; i++) {
            this.workers.addElement(new Worker(this, this.workerPriority));
        }

        BackgroundRunner.instance.submit(this);
    }

    public final void enqueue(final Runnable runnable) {
        addElement(runnable);
        this.taskSignal.release();
    }

    public final Runnable dequeue() {
        this.taskSignal.acquire();
        synchronized (this) {
            // An empty queue after a permit makes dequeue return null, so callers must accept a
            // null task.
            if (!isEmpty()) {
                Object object = firstElement();
                removeElement(object);
                return (Runnable) object;
            }
        }

        return null;
    }

    public final void run() {
        // The busy flag stops calls from overlapping. lastResize starts at 0, so the first poll
        // passes the 40-second check at once.
        if (!this.busy) {
            this.busy = true;
            final long now = System.currentTimeMillis();

            if (now > this.resizeInterval + this.lastResize) {
                if (this.queueThreshold != 0) {
                    if (size() >= this.queueThreshold) {
                        this.pressure++;
                    } else {
                        this.pressure--;
                    }

                    // For example, four checks in a row with the queue at or above the threshold
                    // take pressure from 0 to 4, which triggers one replacement and resets it to
                    // 0. Pressure has no lower bound, so quiet checks can push it negative.
                    if (this.pressure > 3) {
                        this.pressure = 0;
                        Worker worker = null;

                        // Removes the first worker whose thread is absent or dead, or else the
                        // oldest worker.
                        Enumeration enumeration = this.workers.elements();
                        while (enumeration.hasMoreElements()) {
                            worker = (Worker) enumeration.nextElement();
                            if (worker.thread == null || !worker.thread.isAlive()) {
                                break;
                            } else {
                                worker = null;
                            }
                        }

                        if (worker == null) {
                            worker = (Worker) this.workers.firstElement();
                        }
                        this.workers.removeElement(worker);

                        // The removed worker's thread field is cleared and a new worker is added,
                        // so the number of workers stays the same.
                        worker.thread = null;
                        this.workers.addElement(new Worker(this, this.workerPriority));
                    }
                }

                this.lastResize = System.currentTimeMillis();
            }
            this.busy = false;
        }
    }
}
