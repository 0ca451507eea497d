package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
    public void workerPoolRunsAQueuedTask() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        WorkerPool.pool.enqueue(() -> {
            throw new RuntimeException("a failing task");
        });
        WorkerPool.pool.enqueue(ran::countDown);
        WorkerPool.pool.enqueue(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
