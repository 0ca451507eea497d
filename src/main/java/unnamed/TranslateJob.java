package unnamed;

import java.io.IOException;

/**
 * Runs one TranslateTask on a pool worker; when the server cannot be reached, the main form's
 * status line shows why.
 */
public final class TranslateJob implements Runnable {

    private TranslateTask task;

    public TranslateJob(final TranslateTask task) {
        this.task = task;
    }

    public final void run() {
        try {
            this.task.execute();
        } catch (IOException e) {
            // Only an IOException reaches the status line; any other exception goes up to the
            // Worker, which drops it.
            this.task.form.setStatus(e.toString());
        }
    }
}
