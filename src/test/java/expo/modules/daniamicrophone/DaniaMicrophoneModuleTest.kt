package expo.modules.daniamicrophone

import android.Manifest
import android.media.AudioRecord
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.log10
import kotlin.math.sqrt
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class DaniaMicrophoneModuleTest {
    private val module = DaniaMicrophoneModule()
    private val host = module.definition()
    private val events = LinkedBlockingQueue<Pair<String, Map<String, Any?>>>()

    /** What the microphone hears, one array a read; an empty array is a read that fails. */
    private val heard = LinkedBlockingQueue<ShortArray>()

    @Before
    fun openTheApp() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        module.appContext.reactContext = application
        module.onEvent = { name, body -> events.put(name to body) }
        ShadowAudioRecord.setSourceProvider { recorder ->
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                    // Like a microphone, a read waits for sound until the recorder is stopped.
                    while (recorder.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                        val samples = heard.poll(5, TimeUnit.MILLISECONDS) ?: continue
                        samples.copyInto(data, offset)
                        return samples.size
                    }
                    return 0
                }
            }
        }
    }

    @After
    fun closeTheApp() = host.destroy()

    private fun start() = host.call("start") as String

    private fun level(id: String): Double {
        val (name, body) = events.poll(5, TimeUnit.SECONDS)!!
        assertEquals("level" to id, name to body["id"])
        return body["db"] as Double
    }

    private fun wav(result: Any?): ByteArray {
        val map = result as Map<*, *>
        assertEquals("audio/wav", map["mime"])
        return Base64.getDecoder().decode(map["audio"] as String)
    }

    private fun pcm(vararg samples: Short): ByteArray =
        ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN).apply { samples.forEach { putShort(it) } }.array()

    @Test
    fun recordSendsEachChunksLevelAndStopReturnsTheWav() {
        val id = start()
        val loud = ShortArray(1920) { 16384 }
        val mixed = shortArrayOf(32767, -32768, 0, 1000)
        heard.put(loud)
        heard.put(mixed)
        assertEquals(20 * log10(0.5), level(id), 1e-9)
        val rms = sqrt((32767.0 * 32767 + 32768.0 * 32768 + 1000.0 * 1000) / 4) / 32768
        assertEquals(20 * log10(rms), level(id), 1e-9)

        val wav = wav(host.call("stop", id))
        val header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFFWAVEfmt data", String(wav, 0, 4) + String(wav, 8, 8) + String(wav, 36, 4))
        assertEquals(listOf(wav.size - 8, 16, 16000, 32000, wav.size - 44), listOf(4, 16, 24, 28, 40).map(header::getInt))
        assertEquals(listOf<Short>(1, 1, 2, 16), listOf(20, 22, 32, 34).map(header::getShort))
        assertArrayEquals(pcm(*loud, *mixed), wav.copyOfRange(44, wav.size))
    }
}
