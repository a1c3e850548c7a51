/*
 * Starts the game as a separate Java process from the test classpath with a temporary game
 * directory, feeds it two commands on standard input, then reads everything it printed. It expects
 * the roll reply for the joined player "Player", a status line and a common config file written
 * under the directory.
 */
package com.zalletec.rangesmisc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** S4: the run command starts the game with the mod and a player, and runs the typed commands as that player. */
class RunCommandTest {
    @Test
    void typedCommandsRunAsTheJoinedPlayer() throws Exception {
        Path dir = Files.createTempDirectory("rangesmisc-run");
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.Main", dir.toString()).redirectErrorStream(true).start();
        // The stream is closed right after writing, so the game sees the end of its input after
        // the two commands.
        try (OutputStream in = game.getOutputStream()) {
            in.write("/roll 2d6\n/rangesmisc test status\n".getBytes(StandardCharsets.UTF_8));
        }
        // waitFor returns false if the process has not ended within 60 seconds, which fails the
        // test.
        assertTrue(game.waitFor(60, TimeUnit.SECONDS));
        // Standard error was merged into this stream by redirectErrorStream, so log lines and
        // replies are searched together.
        String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // (?s) lets .* cross line breaks, so the roll line can sit anywhere in the output.
        assertTrue(out.matches("(?s).*Player rolled 2d6: [1-6], [1-6] \\(total \\d+\\).*"), out);
        assertTrue(out.contains("Range's Misc | down=false"), out);
        assertTrue(Files.isRegularFile(dir.resolve("config/rangesmisc-common.toml")));
    }
}
