// What Robolectric, the app's Android host here, lacks to read an APK's v2 signers: registered for
// all tests in robolectric.properties.
package de.renvilio.wetterapppro

import android.content.pm.SigningInfo
import java.io.FileDescriptor
import java.io.FileInputStream
import java.nio.ByteBuffer
import org.robolectric.annotation.ClassName
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/** Reads the signed ranges with a positional read instead of the platform's memory mapping. */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
class ShadowMemoryMappedFileDataSource {
    /**
     * Robolectric injects the shadowed platform object here, so its private fields can be read by
     * reflection.
     */
    @RealObject
    private lateinit var real: Any

    /**
     * Stands in for the platform method and feeds size bytes, starting at offset within this data
     * source, into the digester.
     */
    @Implementation
    protected fun feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") md: Any, offset: Long, size: Int) {
        val fd = ReflectionHelpers.getField<FileDescriptor>(real, "mFd")
        // offset is relative to the source's file position: offset 100 at position 4096 reads from
        // byte 4196.
        val start = ReflectionHelpers.getField<Long>(real, "mFilePosition") + offset
        val buffer = ByteBuffer.allocate(size)
        val channel = FileInputStream(fd).channel
        // Positional reads leave the channel position alone. The loop retries short reads and
        // stops at end of file, and flip then limits the buffer to the bytes actually read.
        while (buffer.hasRemaining() && channel.read(buffer, start + buffer.position()) >= 0) Unit
        buffer.flip()
        // DataDigester is hidden, so it is looked up through md's own class loader without
        // initialising it, and consume is made accessible before the call.
        Class.forName("android.util.apk.DataDigester", false, md.javaClass.classLoader)
            .getDeclaredMethod("consume", ByteBuffer::class.java).apply { isAccessible = true }.invoke(md, buffer)
    }
}

/** Lets SigningInfo answer from the signing details that parsing gave it, as the platform does. */
@Implements(SigningInfo::class)
class CallThroughSigningInfo
