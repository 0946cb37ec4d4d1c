package org.brisaTor.aceCombat;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;

import standin.Host;

/**
 * The stand-in server started on a folder, with AceCombat loaded from the build's plugin.yml, driven
 * by the console lines a user types.
 */
final class TestServer implements AutoCloseable {

    final Path dir;
    final Host host;
    private int mark;

    /** Starts on dir; config lines, if any, are written first as an admin's config.yml. */
    TestServer(Path dir, boolean worldGuard, String... config) throws Exception {
        this.dir = dir;
        // Written before the host starts, so the file is already there when the plugin first
        // loads.
        if (config.length > 0) {
            Path file = dataFolder().resolve("config.yml");
            Files.createDirectories(file.getParent());
            Files.writeString(file, String.join("\n", config), StandardCharsets.UTF_8);
        }
        // Console output is thrown away; checks read the lines the server keeps instead.
        host = new Host(dir.toFile(), new PrintStream(OutputStream.nullOutputStream()));
        host.start(worldGuard, true, List.of(TestServer.class.getClassLoader()));
    }

    TestServer(Path dir, String... config) throws Exception {
        this(dir, true, config);
    }

    static AceCombat plugin() {
        return (AceCombat) Bukkit.getPluginManager().getPlugin("AceCombat");
    }

    static UUID uuid(String name) {
        return Server.offlineUuid(name);
    }

    Path dataFolder() {
        return dir.resolve("plugins/AceCombat");
    }

    YamlConfiguration playerData(String name) {
        return YamlConfiguration.loadConfiguration(dataFolder().resolve("playerdata/" + uuid(name) + ".yml").toFile());
    }

    /** Runs the lines; what they print is what the next checks look at. */
    TestServer run(String... lines) {
        // Marking before the lines run limits printed() to their output; running no lines leaves
        // an empty view.
        mark = host.getServer().getPrinted().size();
        for (String line : lines) host.run(line);
        return this;
    }

    /**
     * Before any run the mark is 0, so this holds every line printed so far.
     */
    List<String> printed() {
        List<String> all = host.getServer().getPrinted();
        return all.subList(mark, all.size());
    }

    /**
     * Counts lines that contain the text anywhere, not only whole-line matches.
     */
    long count(String text) {
        return printed().stream().filter(l -> l.contains(text)).count();
    }

    /** Fails, with what was printed, unless a line since the last run holds the text. */
    TestServer expect(String... texts) {
        for (String text : texts) {
            if (count(text) == 0) fail("no line with \"" + text + "\" in:\n" + String.join("\n", printed()));
        }
        return this;
    }

    TestServer expectNot(String... texts) {
        for (String text : texts) {
            if (count(text) > 0) fail("a line with \"" + text + "\" in:\n" + String.join("\n", printed()));
        }
        return this;
    }

    /**
     * An absent file reads as an empty string, the same as an empty file.
     */
    String file(String path) throws IOException {
        File file = dataFolder().resolve(path).toFile();
        return file.exists() ? Files.readString(file.toPath()) : "";
    }

    @Override
    public void close() {
        host.stop();
    }
}
