/*
 * Reads two pieces of application state through one shared instance: the package's first install
 * time from the PackageManager, and a CRC32 checksum over a file's bytes. Neither method throws on
 * failure; each returns a sentinel instead, 0 for an install time that cannot be read and -1 for a
 * file that cannot be read.
 */
package support;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

import app.logging.SdkLogger;

/**
 * 应用状态：安装时间与文件校验
 */
public class AppStateChecker {
    private static final AppStateChecker instance = new AppStateChecker();

    public static AppStateChecker getInstance() {
        return instance;
    }

    /**
     * 应用首次安装的时间（毫秒），取不到时为0
     */
    public long getFirstInstallTime(Application app) {
        if (app == null) {
            return 0L;
        }
        try {
            // firstInstallTime is in milliseconds since the epoch; flag 0 asks for no extra
            // package details.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    /**
     * 文件内容的CRC32校验值，文件读不到时为-1
     */
    public int getFileChecksum(Context context, File file) {
        // The file is read in 8192-byte chunks, so memory use stays the same however large the
        // file is.
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            // read returns -1 only at end of stream, and only the bytes it actually filled are fed
            // to the checksum.
            while ((read = in.read(buffer)) != -1) {
                crc.update(buffer, 0, read);
            }
        } catch (IOException e) {
            SdkLogger.logDebug("COM-AppStateChecker", "checksum failed: " + e);
            return -1;
        }
        // getValue gives an unsigned 32-bit value as a long, and the cast keeps its low 32 bits,
        // so a value such as 0x80000000 comes out as Integer.MIN_VALUE.
        return (int) crc.getValue();
    }
}
