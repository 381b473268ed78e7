/*
 * Copies a fixed set of asset files into an ephe folder under the app's internal files directory.
 * copy builds the folder, skips each file already there and streams each missing one through
 * copyFile. A failed copy is deleted, so a later call tries again.
 */
package de.valsania.android.calculations;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyAssetfiles {

    private final Context context;

    public CopyAssetfiles(Context context) {
        this.context = context;
    }

    public void copy() {
        AssetManager assetManager = this.context.getAssets();

        // List of filenames to copy
        String[] filenames = {"seas_18.se1", "semo_18.se1", "sepl_18.se1"};

        String destPath = this.context.getFilesDir() + File.separator + "ephe";
        File destDir = new File(destPath);
        // The result of mkdirs is not checked; if the folder can't be made, FileOutputStream
        // throws and the catch below logs it.
        if (!destDir.isDirectory()) {
            destDir.mkdirs();
        }
        destPath = destPath + File.separator;

        for (String filename : filenames) {
            File file = new File(destPath + filename);
            // Existence is the only check, so a changed asset never replaces a copy already on
            // disk.
            if (!file.exists()) {
                try (InputStream inputStream = assetManager.open(filename);
                     OutputStream outputStream = new FileOutputStream(file)) {
                    copyFile(inputStream, outputStream);
                    outputStream.flush();
                } catch (IOException e) {
                    Log.e("tag", "Failed to copy asset file: " + filename, e);
                    // A part copy would pass as done: without it the next run copies again.
                    file.delete();
                }
            }
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read gives -1 only at end of stream; writing just the bytes read keeps a short last
        // block from adding stale buffer data.
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
