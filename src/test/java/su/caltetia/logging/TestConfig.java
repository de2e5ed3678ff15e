package su.caltetia.logging;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Test helper: hands a logging.properties to LogManager, as -Djava.util.logging.config.file does,
 * and returns the first handler that java.util.logging created from its "handlers=" line.
 */
public final class TestConfig {
    private TestConfig() {
    }

    public static Handler read(final String... lines) throws IOException {
        LogManager.getLogManager().readConfiguration(
                new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
        return Logger.getLogger("").getHandlers()[0];
    }
}
