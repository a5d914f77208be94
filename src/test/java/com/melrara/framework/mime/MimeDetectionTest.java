package com.melrara.framework.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.melrara.framework.mime.detect.MimeDetector;
import com.melrara.framework.mime.detect.MimeRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MimeDetectionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name, int... bytes) throws IOException {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int b : bytes) {
                out.write(b);
            }
        }
        return file;
    }

    @Test
    public void downloadedFileTypeComesFromItsHeader() throws IOException {
        // A PNG saved without its extension is still an image.
        assertEquals("image/png", MimeDetector.detectMime(file("download", 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A)));
        assertEquals("video/mp4", MimeDetector.detectMime(file("clip.bin", 0x00, 0x00, 0x00, 0x20, 0x66, 0x74)));
        // An archive is known by its header but belongs to no type.
        assertEquals("*/*", MimeDetector.detectMime(file("a.zip", 0x50, 0x4B, 0x03, 0x04, 0x14)));
    }

    @Test
    public void unreadableHeaderFallsBackToTheFileName() throws IOException {
        assertEquals("audio/mpeg", MimeDetector.detectMime(folder.newFolder("song.mp3")));
        assertEquals("*/*", MimeDetector.detectMime(folder.newFolder("notes.unknown")));
        assertNull(MimeDetector.detectMime(new File(folder.getRoot(), "missing.png")));
    }

    @Test
    public void registryMatchesMimeThenExtensionThenSubtype() {
        MimeRegistry registry = MimeRegistry.SingletonHolder.getInstance();
        assertSame(registry.findByClass(ApkMimeType.class), registry.matchType("application/octet-stream", "jpg"));
        assertSame(registry.findByClass(ImageMimeType.class), registry.matchType(null, ".jpg"));
        assertSame(registry.findByClass(VideoMimeType.class), registry.matchType("video/x-unknown", null));
        assertSame(registry.findByClass(OtherMimeType.class), registry.matchType("application/pdf", "pdf"));
        assertEquals("image/gif", registry.getMime(null, "x.gif"));
        assertEquals("text/html", registry.getMime("text/html", "x.gif"));
    }
}
