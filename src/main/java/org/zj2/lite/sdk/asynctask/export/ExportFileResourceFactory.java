/*
 * Singleton factory that gives each create call a new ExportFileResource in a fixed temporary
 * folder. Each file is named IdWorker.getIdStr() plus ".tmp", so separate exports use separate
 * files.
 */
package org.zj2.lite.sdk.asynctask.export;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.io.File;

public class ExportFileResourceFactory implements ExportResourceFactory {

    private final static File TEMP_FOLDER = new File("/var/log/app/exportTemp");

    static {
        // The folder is created only once, when the class is first loaded.
        if (!TEMP_FOLDER.exists()) {
            TEMP_FOLDER.mkdirs();
        }
    }

    public final static ExportFileResourceFactory INSTANCE = new ExportFileResourceFactory();

    private ExportFileResourceFactory() {
    }

    @Override
    public ExportResource create() {
        return new ExportFileResource(TEMP_FOLDER, IdWorker.getIdStr() + ".tmp");
    }
}
