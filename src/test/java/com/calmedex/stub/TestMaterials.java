package com.calmedex.stub;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.rules.TemporaryFolder;

import unnamed.MaterialUrls;

/** The materials stand-in as the tests run it: serving a folder, with the app pointed at it. */
public final class TestMaterials {
    /** The test data the stand-in serves. */
    public static final File DATA = new File("src/test/resources/materials");

    private final MaterialsServer server;
    private final File data;
    private final String url;

    private TestMaterials(File data) throws Exception {
        this.data = data;
        server = new MaterialsServer(data);
        url = server.start(0);
        System.setProperty(MaterialUrls.SERVER_PROPERTY, url);
    }

    /** Starts the stand-in on the folder and sets {@link MaterialUrls#SERVER_PROPERTY} to it. */
    public static TestMaterials serve(File data) throws Exception {
        return new TestMaterials(data);
    }

    /** Serves a copy of the test data, made in a new folder "materials" of tmp. */
    public static TestMaterials serveCopy(TemporaryFolder tmp) throws Exception {
        return serve(copy(tmp));
    }

    /** A copy of the test data in a new folder "materials" of tmp. */
    public static File copy(TemporaryFolder tmp) throws Exception {
        File data = tmp.newFolder("materials");
        Path from = DATA.toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        return data;
    }

    /** The folder served. */
    public File data() {
        return data;
    }

    /** The stand-in's base URL. */
    public String url() {
        return url;
    }

    /** Stops the stand-in and clears {@link MaterialUrls#SERVER_PROPERTY}. */
    public void stop() {
        server.stop();
        System.clearProperty(MaterialUrls.SERVER_PROPERTY);
    }

    /** Singletons outlive the application Robolectric makes for each test; drops each class's static "instance". */
    public static void resetSingletons(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
