/*
 * Runs registered Runnables on one shared thread started when the class loads. Each pass calls
 * every task in submission order and then sleeps 200 ms, so tasks must return quickly; they are
 * polled repeatedly, not run once.
 */
package unnamed;

import java.util.Vector;

public final class BackgroundRunner implements Runnable {

    private Thread thread;

    private int index, snapshotSize;

    private Vector tasks = new Vector();

    public static final BackgroundRunner instance = new BackgroundRunner();

    private BackgroundRunner() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void submit(final Runnable runnable) {
        // Duplicates by equals are ignored, so submitting the same object twice still runs it only
        // once per pass.
        if (!this.tasks.contains(runnable)) {
            this.tasks.addElement(runnable);
        }
    }

    public final void run() {
        while (this.thread != null) {
            try {
                // The size is read once per pass, so a task submitted mid-pass first runs on the
                // next pass.
                this.snapshotSize = this.tasks.size();
                for (this.index = 0; this.index < this.snapshotSize; this.index++) {
                    ((Runnable) this.tasks.elementAt(index)).run();
                }
            } catch (Throwable throwable) {
                // A throwing task ends the pass early, and the tasks after it are skipped until
                // the next pass.
                try {
                    Thread.sleep(200);
                } catch (Exception exception) {
                } finally {
                    continue;
                }
            }

            try {
                Thread.sleep(200);
            } catch (Exception exception) {
            }
        }
    }
}
