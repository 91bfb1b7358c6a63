/*
 * Records a WAV file through DaniaMicrophoneModule under Robolectric, feeding the file's samples
 * to the recorder as a live microphone would. The source provider hands out samples at real-time
 * pace and counts the latch down once the file is used up. Meanwhile the test starts a capture,
 * takes a snapshot halfway through, waits for the latch, stops, and writes the returned WAV to the
 * output path. Events and refusals are printed, and destroy runs however the run ends.
 */
package expo.modules.daniamicrophone

import android.Manifest
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import java.util.concurrent.CountDownLatch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/**
 * Does the host's part as the app does, with the input WAV file as the microphone:
 * mvn test -Dtest=RecordExample -Dinput=voice.wav -Doutput=recorded.wav
 */
@RunWith(RobolectricTestRunner::class)
class RecordExample {
    @Test
    fun record() {
        val input = samples(File(System.getProperty("input") ?: error("Give -Dinput=voice.wav")).readBytes())
        val output = File(System.getProperty("output") ?: error("Give -Doutput=recorded.wav"))
        val played = CountDownLatch(1)
        var position = 0
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                    // Paced like a live microphone, 16,000 samples a second, and silent after the file.
                    Thread.sleep(size * 1000L / 16000)
                    val count = minOf(size, input.size - position)
                    input.copyInto(data, offset, position, position + count)
                    // Past the end of the file the rest is zero-filled and the full size is
                    // returned, so the module hears silence, not a short read.
                    data.fill(0, offset + count, offset + size)
                    position += count
                    // Later reads reach here again, but a latch already at zero stays there; an
                    // empty file fires on the first read.
                    if (position == input.size) played.countDown()
                    return size
                }
            }
        }
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val module = DaniaMicrophoneModule()
        module.appContext.reactContext = application
        module.onEvent = { name, body ->
            if (name == "level") println("level ${body["id"]} %.1f dB".format(body["db"]))
            else println("failure ${body["id"]}: ${body["message"]}")
        }
        val host = module.definition()
        try {
            val id = host.call("start") as String
            // Dividing by 32,000 gives half the playing time, so 160,000 samples (10 s) wait 5,000
            // ms before the snapshot.
            Thread.sleep(input.size * 1000L / 32000)
            println("snapshot: ${wav(host.call("snapshot", id)).size} bytes of WAV")
            played.await()
            val wav = wav(host.call("stop", id))
            output.writeBytes(wav)
            println("stop: ${wav.size} bytes of WAV written to $output")
        } catch (error: IllegalStateException) {
            println(error.message)
        } finally {
            host.destroy()
        }
    }

    private fun wav(result: Any?) = Base64.getDecoder().decode((result as Map<*, *>)["audio"] as String)

    /** The samples of a 16 kHz mono 16-bit PCM WAV file. */
    private fun samples(wav: ByteArray): ShortArray {
        val buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        // Chunks begin after the 12-byte header of "RIFF", the size and "WAVE".
        var at = 12
        while (at + 8 <= wav.size) {
            val size = buffer.getInt(at + 4)
            when (String(wav, at, 4)) {
                "fmt " -> check(
                    buffer.getShort(at + 8).toInt() == 1 && buffer.getShort(at + 10).toInt() == 1 &&
                        buffer.getInt(at + 12) == 16000 && buffer.getShort(at + 22).toInt() == 16
                ) { "The input must be a 16 kHz mono 16-bit PCM WAV file." }
                "data" -> return ShortArray(minOf(size, wav.size - at - 8) / 2) { buffer.getShort(at + 8 + 2 * it) }
            }
            // Chunk bodies are padded to an even length, so a 5-byte chunk advances 8 + 5 + 1 = 14
            // bytes.
            at += 8 + size + size % 2
        }
        error("The input has no WAV data.")
    }
}
