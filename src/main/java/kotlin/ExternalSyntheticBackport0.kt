/*
 * Static helpers that forward to JDK calls, turning a FileTime into an Instant and a CharSequence
 * into an IntStream of UTF-16 chars or code points.
 */
package kotlin

import java.nio.file.attribute.FileTime
import java.time.Instant
import java.util.stream.IntStream

class `UByte$$ExternalSyntheticBackport0` {
    companion object {
        @JvmStatic
        fun m(fileTime: FileTime): Instant {
            return fileTime.toInstant()
        }

        @JvmStatic
        fun m(charSequence: CharSequence): IntStream {
            return charSequence.chars()
        }

        /**
         * The distinct name is needed because this has the same parameter and return types as the
         * chars overload.
         */
        @JvmStatic
        fun `m$1`(charSequence: CharSequence): IntStream {
            return charSequence.codePoints()
        }
    }
}
