/*
 * Installs a package file through the platform PackageInstaller. install creates a full-install
 * session and has writeSession stream the file's bytes into it. Only a non-empty, error-free write
 * is committed, with a PendingIntent broadcast aimed at this app's own package. install closes the
 * session in its finally block whatever happens, so writeSession leaves the session open. The
 * context field supplies both the package manager and the package name used to route the result.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApkInstaller
{
    public Context context;

    public ApkInstaller(final Context context) {
        this.context = context;
    }

    /**
     * Streams the file into the session under the file's name and fsyncs it. Returns false for an
     * empty file or on IOException. The caller commits and closes the session.
     */
    public final boolean writeSession(final File file, final PackageInstaller.Session session) {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // The entry is named after the file, starts at offset 0 and declares the file's full
            // length as its size.
            outputStream = session.openWrite(file.getName(), 0L, file.length());
            inputStream = new FileInputStream(file);
            // The buffer is 1 MiB, so a 2.5 MiB file needs at least three writes, more if read
            // returns short counts.
            final byte[] buffer = new byte[1048576];
            int copied = 0;
            while (true) {
                final int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                copied += read;
                outputStream.write(buffer, 0, read);
            }
            // fsync flushes the written bytes to the session's storage before the stream is closed
            // and the caller commits.
            session.fsync(outputStream);
            Log.d("PackageInstall", "streamed " + copied + " bytes");
            System.gc();
            // The empty check runs after fsync, so an empty file still leaves an opened entry,
            // which install then closes without committing.
            if (copied == 0) {
                return false;
            }
            return true;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
            }
        }
    }

    public final PackageInstaller getPackageInstaller() {
        return this.getPackageManager().getPackageInstaller();
    }

    public final PackageManager getPackageManager() {
        return this.context.getPackageManager();
    }

    @SuppressLint({"InlinedApi"})
    public boolean install(final File file) {
        final PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        PackageInstaller.Session session = null;
        boolean written;
        try {
            // The session ID is also the PendingIntent request code, so each session gets its own
            // PendingIntent rather than having FLAG_UPDATE_CURRENT overwrite another session's
            // extras.
            final int sessionId = this.getPackageInstaller().createSession(sessionParams);
            session = this.getPackageInstaller().openSession(sessionId);
            written = this.writeSession(file, session);
            // The install result is reported through a PACKAGE_ADDED broadcast to this package.
            final Intent intent = new Intent("android.intent.action.PACKAGE_ADDED");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(this.context.getPackageName());
            // EXTRA_ID lets the receiver match the broadcast to this session.
            intent.putExtra("EXTRA_ID", sessionId);
            final PendingIntent broadcast = PendingIntent.getBroadcast(this.context, sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // An empty or incompletely written package is not committed.
            if (written) {
                session.commit(broadcast.getIntentSender());
            }
        }
        catch (Exception ex) {
            // Any exception, including one from createSession, yields false; session may still be
            // null here, hence the null check below.
            ex.printStackTrace();
            written = false;
        }
        finally {
            if (session != null) {
                session.close();
            }
        }
        // true only means the session was committed; the actual install outcome arrives later
        // through the broadcast.
        return written;
    }
}
