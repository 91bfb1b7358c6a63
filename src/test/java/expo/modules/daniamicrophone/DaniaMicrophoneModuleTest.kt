/*
 * Drives DaniaMicrophoneModule through its definition as the app's JavaScript would, with
 * Robolectric's ShadowAudioRecord as the microphone. Each test puts sample arrays into heard,
 * waits for the level or failure event the module sends into events, and then calls snapshot, stop
 * or cancel. Results come back as a map holding a base64 WAV, and refusals come back as
 * IllegalStateException messages compared word for word.
 */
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
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class DaniaMicrophoneModuleTest {
    /**
     * definition() runs here, before openTheApp sets onEvent; this still works because sendEvent
     * reads onEvent each time it fires.
     */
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
                        // Polling with a short timeout lets the loop see the recorder stop, so the
                        // read returns 0 soon after instead of waiting forever.
                        val samples = heard.poll(5, TimeUnit.MILLISECONDS) ?: continue
                        // An empty array copies nothing and returns 0 while still recording, which
                        // aFailedReadSendsAFailureEvent shows the module reports as a failure.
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
        // Waits up to five seconds; no event gives a NullPointerException, and another name or id
        // fails the assertion.
        val (name, body) = events.poll(5, TimeUnit.SECONDS)!!
        assertEquals("level" to id, name to body["id"])
        return body["db"] as Double
    }

    private fun wav(result: Any?): ByteArray {
        val map = result as Map<*, *>
        assertEquals("audio/wav", map["mime"])
        return Base64.getDecoder().decode(map["audio"] as String)
    }

    private fun data(result: Any?) = wav(result).let { it.copyOfRange(44, it.size) }

    /**
     * Little-endian 16-bit samples, as WAV data holds them: pcm(1, -2) is 01 00 FE FF.
     */
    private fun pcm(vararg samples: Short): ByteArray =
        ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN).apply { samples.forEach { putShort(it) } }.array()

    private fun failure(call: () -> Any?) = assertThrows(IllegalStateException::class.java) { call() }.message

    @Test
    fun recordSendsEachChunksLevelAndStopReturnsTheWav() {
        val id = start()
        val loud = ShortArray(1920) { 16384 }
        val mixed = shortArrayOf(32767, -32768, 0, 1000)
        heard.put(loud)
        heard.put(mixed)
        // Every sample is 16384, half of 32768, so the RMS is 0.5 and the level is about -6.02 dB.
        assertEquals(20 * log10(0.5), level(id), 1e-9)
        // The zero sample adds nothing but still counts among the 4, giving an RMS near 0.707,
        // about -3.01 dB.
        val rms = sqrt((32767.0 * 32767 + 32768.0 * 32768 + 1000.0 * 1000) / 4) / 32768
        assertEquals(20 * log10(rms), level(id), 1e-9)

        val wav = wav(host.call("stop", id))
        val header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFFWAVEfmt data", String(wav, 0, 4) + String(wav, 8, 8) + String(wav, 36, 4))
        // Offset 24 holds the rate of 16,000, and offset 28 holds the byte rate, 16,000 samples
        // times 2 bytes.
        assertEquals(listOf(wav.size - 8, 16, 16000, 32000, wav.size - 44), listOf(4, 16, 24, 28, 40).map(header::getInt))
        assertEquals(listOf<Short>(1, 1, 2, 16), listOf(20, 22, 32, 34).map(header::getShort))
        assertArrayEquals(pcm(*loud, *mixed), wav.copyOfRange(44, wav.size))
    }

    @Test
    fun snapshotReturnsTheRecordingSoFarWhileItGoesOn() {
        val id = start()
        heard.put(shortArrayOf(1, -2))
        // Waiting for the level event makes sure the chunk is in the capture before the snapshot
        // reads it.
        level(id)
        assertArrayEquals(pcm(1, -2), data(host.call("snapshot", id)))
        heard.put(shortArrayOf(3))
        level(id)
        assertArrayEquals(pcm(1, -2, 3), data(host.call("stop", id)))
    }

    @Test
    fun cancelDiscardsTheCapture() {
        val id = start()
        heard.put(shortArrayOf(5))
        level(id)
        host.call("cancel", id)
        assertEquals("La grabación ya terminó.", failure { host.call("stop", id) })
    }

    @Test
    fun backgroundAndDestroyDiscardTheOpenCapture() {
        // Each round's start succeeds only because the previous hook ended the open capture.
        for (hook in listOf(host::enterBackground, host::destroy)) {
            val id = start()
            heard.put(shortArrayOf(9))
            level(id)
            hook()
            assertEquals("La grabación ya terminó.", failure { host.call("snapshot", id) })
        }
    }

    @Test
    fun aFailedReadSendsAFailureEvent() {
        val id = start()
        heard.put(ShortArray(0))
        val message = "El micrófono se interrumpió. Vuelve a comenzar la atención."
        assertEquals("failure" to mapOf("id" to id, "message" to message), events.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun startRefusesASecondCaptureNoPermissionAndNoApp() {
        start()
        assertEquals("El micrófono ya está abierto.", failure { start() })
        // Ends the open capture, so the next refusal comes from the permission and not from a
        // capture already open.
        host.destroy()
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        assertEquals("Activa el permiso del micrófono en Ajustes.", failure { start() })
        module.appContext.reactContext = null
        // Permission is still denied, so a missing app is reported ahead of the missing
        // permission.
        assertEquals("La aplicación no está activa.", failure { start() })
    }

    @Test
    fun aStaleIdLeavesTheNewerCaptureAlone() {
        val old = start()
        host.call("stop", old)
        val id = start()
        assertEquals("La grabación ya terminó.", failure { host.call("snapshot", old) })
        assertEquals("La grabación ya terminó.", failure { host.call("stop", old) })
        // An old id's cancel throws nothing and, as the stop below shows, leaves the newer capture
        // recording.
        host.call("cancel", old)
        heard.put(shortArrayOf(4))
        level(id)
        assertArrayEquals(pcm(4), data(host.call("stop", id)))
    }

    @Test
    fun silenceIsMinus120AndSamplesPast46SecondsAreDropped() {
        val id = start()
        // 384 reads of 1,920 samples are 46.08 seconds.
        repeat(384) { heard.put(ShortArray(1920)) }
        repeat(384) { assertEquals(-120.0, level(id), 1e-9) }
        // 1,472,000 bytes are 736,000 samples, exactly 46 seconds at 16,000 a second; the last
        // 1,280 samples heard are dropped, although every read still sent a level.
        assertEquals(1_472_000, data(host.call("stop", id)).size)
    }
}
