package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.junit.Test;

public class TranslateRulesTest {

    @Test
    public void urlEncoderWritesSpaceAsPlusAndEscapesReservedCharacters() {
        assertEquals("good+water%21+a%2Bb%26c%3Dd%2Fe%3F+caf\u00e9", UrlEncoder.encode("good water! a+b&c=d/e? caf\u00e9"));
    }

    @Test
    public void streamTextReaderReadsUtf8AndItsTwoDigitEscape() {
        // A backslash, six skipped characters, two decimal digits, one skipped character.
        byte[] reply = "पानी \\u0000065; x".getBytes(StandardCharsets.UTF_8);
        assertEquals("पानी A x", StreamTextReader.readText(new ByteArrayInputStream(reply)));
    }

    @Test
    public void workerPoolRunsEachQueuedTaskOnce() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        WorkerPool.pool.enqueue(() -> {
            throw new RuntimeException("a failing task");
        });
        WorkerPool.pool.enqueue(ran::countDown);
        WorkerPool.pool.enqueue(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        // Two workers take tasks at once; no task may be taken by both.
        AtomicIntegerArray runs = new AtomicIntegerArray(20000);
        CountDownLatch all = new CountDownLatch(runs.length());
        for (int i = 0; i < runs.length(); i++) {
            final int task = i;
            WorkerPool.pool.enqueue(() -> {
                runs.incrementAndGet(task);
                all.countDown();
            });
        }
        all.await(10, TimeUnit.SECONDS);
        Thread.sleep(200);
        for (int i = 0; i < runs.length(); i++) {
            assertEquals("runs of task " + i, 1, runs.get(i));
        }
    }
}
