/*
 * Checks the two-step unpack of the bundled game. copyAsset puts zip/game.zip into a zip folder
 * under the app's files directory, and unzip then expands it into a game folder beside it. The
 * test reads back one directory and two files to prove that both steps ran.
 */
package com.taldario.androidegret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bundled game unpack, as Main.initBaseFile runs it when hasLocalFile is set. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void copiesTheBundledZipAndUnzipsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String local = context.getFilesDir() + "/egret/local";
        FileUtil.copyAsset(context, "zip/game.zip", local + "/zip");
        // unzip opens the path copyAsset just wrote, which is named after the asset's own file
        // name.
        FileUtil.unzip(local + "/zip/game.zip", local + "/game");
        assertTrue(new File(local + "/game/resource").isDirectory());
        assertEquals("{\"groups\":[]}", Files.readString(new File(local + "/game/resource/default.res.json").toPath()));
        assertEquals("egret.runEgret();", Files.readString(new File(local + "/game/main.js").toPath()));
    }
}
