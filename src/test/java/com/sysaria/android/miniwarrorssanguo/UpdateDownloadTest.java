package com.sysaria.android.miniwarrorssanguo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sysaria.android.Game;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class UpdateDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadsEveryUpdateFileAndGoesOnPastAMissingOne() throws Exception {
        File served = tmp.newFolder("served"), into = tmp.newFolder("into");
        for (int i = 0; i < 28; i++) {
            for (int j = 1; j < 3; j++) {
                if (i != 7 || j != 2) {
                    // Each file is zero-filled and i*100+j bytes long, so Data03.d2 has 302 bytes
                    // and every file has its own length.
                    Files.write(new File(served, String.format("Data%02d.d%d", i, j)).toPath(), new byte[i * 100 + j]);
                }
            }
        }
        Process server = Game.server(served);
        System.setProperty("download.prefix", "http://127.0.0.1:18080/");
        try {
            FileDownloadTest.main(new String[] {into.getPath()});
        } finally {
            server.destroy();
            server.waitFor();
        }
        // Data07.d2 has zero length in the target, whether it was left empty or never written.
        assertEquals(0, new File(into, "Data07.d2").length());
        for (File file : served.listFiles()) {
            assertArrayEquals(file.getName(), Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(into, file.getName()).toPath()));
        }
    }
}
