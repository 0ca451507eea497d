package unnamed;

/**
 * One thread of the pool; it takes queued tasks until the pool clears its thread field.
 */
public final class Worker implements Runnable {

    public Thread thread;

    private WorkerPool pool;

    /**
     * The priority is given to the worker's thread; the pool passes the normal priority.
     */
    public Worker(final WorkerPool pool, final int priority) {
        this.pool = pool;
        this.thread = new Thread(this);
        this.thread.setPriority(priority);
        this.thread.start();
    }

    public final void run() {
        // The loop ends once the pool sets thread to another value or to null; a task already
        // running finishes first.
        while (this.thread == Thread.currentThread()) {
            // dequeue may give null, and then the loop simply asks again.
            Runnable runnable = this.pool.dequeue();
            try {
                if (runnable != null) {
                    runnable.run();
                }
            } catch (Throwable throwable) {
                // A failing task never stops the worker, as with BackgroundRunner.
            }
        }
    }
}
