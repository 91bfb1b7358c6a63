/*
 * Records 16 kHz mono 16-bit microphone audio for JavaScript and hands it back as a Base64 WAV.
 * start opens a single capture and returns its id, and a worker thread then reads the recorder
 * into a fixed buffer and emits a "level" event for each chunk. snapshot, stop and cancel each act
 * only on the capture whose id matches. The module instance's monitor guards the capture field,
 * and each capture's lock guards its pcm bytes and size, which the worker and encode share.
 * Backgrounding or destroying the module cancels whatever capture is open and discards its audio.
 */
package expo.modules.daniamicrophone

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.NoiseSuppressor
import android.util.Base64
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import kotlin.math.log10
import kotlin.math.sqrt

class DaniaMicrophoneModule : Module() {
    /**
     * Holds the state of one recording. The random id keeps calls that carry a stale id from
     * touching a newer capture.
     */
    class Capture(val id: String, val recorder: AudioRecord) {
        val lock = Any()
        // Room for 46 seconds of 16 kHz mono 16-bit audio.
        val pcm = ByteArray(SECONDS * FREQUENCY * BYTES * CHANNELS)
        /**
         * Count of bytes written into pcm so far, read and written only under lock.
         */
        var size = 0
        @Volatile
        var running = true
        var worker: Thread? = null
        var suppressor: NoiseSuppressor? = null
    }

    /**
     * At most one capture exists at a time, and it is only read or replaced while holding the
     * module's monitor.
     */
    private var capture: Capture? = null

    override fun definition() = ModuleDefinition {
        Name("DaniaMicrophone")
        Events("level", "failure")

        AsyncFunction("start") {
            synchronized(this@DaniaMicrophoneModule) {
                check(capture == null) { "El micrófono ya está abierto." }
                val context = appContext.reactContext ?: error("La aplicación no está activa.")
                check(
                    context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                ) { "Activa el permiso del micrófono en Ajustes." }
                // The recorder buffer is at least twice both the platform minimum and one chunk of
                // 1920 samples × 2 bytes = 7680 bytes.
                val minimum = AudioRecord.getMinBufferSize(
                    FREQUENCY,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
                )
                check(minimum > 0) { "Este dispositivo no admite el micrófono." }
                val recorder = AudioRecord(
                    MediaRecorder.AudioSource.VOICE_RECOGNITION,
                    FREQUENCY,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    maxOf(minimum * 2, CHUNK * BYTES * 2)
                )
                var suppressor: NoiseSuppressor? = null
                try {
                    check(recorder.state == AudioRecord.STATE_INITIALIZED) { "No se pudo preparar el micrófono." }
                    val current = Capture(UUID.randomUUID().toString(), recorder)
                    if (NoiseSuppressor.isAvailable()) {
                        suppressor = NoiseSuppressor.create(recorder.audioSessionId)
                        current.suppressor = suppressor?.apply {
                            enabled = true
                        }
                    }
                    // The capture is published only after recording is confirmed, so snapshot can
                    // never see a recorder that failed to start.
                    recorder.startRecording()
                    check(recorder.recordingState == AudioRecord.RECORDSTATE_RECORDING) { "No se pudo iniciar el micrófono." }
                    capture = current
                    current.worker = Thread({ read(current) }, "DaniaMicrophone").also { it.start() }
                    current.id
                } catch (error: Throwable) {
                    // Any failure before the worker starts releases the noise suppressor and the
                    // native recorder, so a failed start leaves nothing open.
                    suppressor?.release()
                    recorder.release()
                    throw error
                }
            }
        }

        AsyncFunction("snapshot") { id: String ->
            val current = synchronized(this@DaniaMicrophoneModule) {
                // Recording continues afterwards; the caller gets the audio captured so far.
                capture?.takeIf { it.id == id }
            } ?: error("La grabación ya terminó.")
            encode(current)
        }

        AsyncFunction("stop") { id: String ->
            val current = detach(id) ?: error("La grabación ya terminó.")
            // Stopping before encoding means no more samples are appended while the WAV is built.
            close(current)
            try {
                encode(current)
            } finally {
                // The buffer is zeroed even if encoding throws, so the audio does not stay in
                // memory after stop.
                synchronized(current.lock) {
                    current.pcm.fill(0)
                    current.size = 0
                }
            }
        }

        // An unknown or finished id is ignored here, whereas stop and snapshot reject it.
        AsyncFunction("cancel") { id: String ->
            detach(id)?.let { current ->
                close(current)
                synchronized(current.lock) {
                    current.pcm.fill(0)
                    current.size = 0
                }
            }
        }

        OnActivityEntersBackground { cancelAll() }
        OnDestroy { cancelAll() }
    }

    /**
     * Clears the field only when the id matches, so an old id leaves the current capture open.
     */
    private fun detach(id: String): Capture? = synchronized(this) {
        val current = capture?.takeIf { it.id == id }
        if (current != null) capture = null
        current
    }

    private fun cancelAll() {
        val current = synchronized(this) {
            val found = capture
            capture = null
            found
        } ?: return
        close(current)
        synchronized(current.lock) {
            current.pcm.fill(0)
            current.size = 0
        }
    }

    private fun close(current: Capture) {
        // Cleared before stopping so that when the blocked read returns, the worker exits instead
        // of reporting a failure.
        current.running = false
        runCatching { current.recorder.stop() }
        // Waits up to one second for the worker before releasing the native objects it reads from.
        current.worker?.join(1000)
        current.suppressor?.release()
        current.recorder.release()
    }

    private fun read(current: Capture) {
        val buffer = ShortArray(CHUNK)
        try {
            while (current.running) {
                val read = current.recorder.read(buffer, 0, buffer.size)
                // A read cut short by close ends the loop quietly.
                if (!current.running) break
                if (read <= 0) error("El micrófono se interrumpió. Vuelve a comenzar la atención.")
                var total = 0.0
                synchronized(current.lock) {
                    for (index in 0 until read) {
                        val value = buffer[index].toInt()
                        total += value.toDouble() * value.toDouble()
                        // Little-endian 16-bit samples, dropped once the buffer is full.
                        if (current.size + BYTES <= current.pcm.size) {
                            current.pcm[current.size++] = (value and 255).toByte()
                            current.pcm[current.size++] = ((value shr 8) and 255).toByte()
                        }
                    }
                }
                // Root mean square of the chunk, scaled to full scale; an RMS of 3277 gives about
                // 0.1, which is −20 dB, and silence is floored at 0.000001, which is −120 dB.
                val level = sqrt(total / read) / 32768.0
                val decibels = 20.0 * log10(maxOf(level, 0.000001))
                sendEvent("level", mapOf("id" to current.id, "db" to decibels))
            }
        } catch (_: Throwable) {
            // A failure event is sent only for an interruption that close did not cause.
            if (current.running) {
                sendEvent(
                    "failure",
                    mapOf(
                        "id" to current.id,
                        "message" to "El micrófono se interrumpió. Vuelve a comenzar la atención."
                    )
                )
            }
        } finally {
            buffer.fill(0)
        }
    }

    private fun encode(current: Capture): Map<String, String> {
        // Copies only the filled bytes, so a snapshot taken mid-recording is consistent with size.
        val pcm = synchronized(current.lock) { current.pcm.copyOf(current.size) }
        // 44-byte WAV header followed by the raw PCM data.
        val buffer = ByteBuffer.allocate(pcm.size + 44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray())
            // The RIFF chunk size is the file length minus the 8 bytes of "RIFF" and this field,
            // which is 44 − 8 + data.
            putInt(pcm.size + 36)
            put("WAVEfmt ".toByteArray())
            putInt(16)
            putShort(1)
            putShort(CHANNELS.toShort())
            putInt(FREQUENCY)
            // The byte rate is 16000 × 1 × 2 = 32000, and the block align is 2.
            putInt(FREQUENCY * CHANNELS * BYTES)
            putShort((CHANNELS * BYTES).toShort())
            putShort(16)
            put("data".toByteArray())
            putInt(pcm.size)
            put(pcm)
        }
        return try {
            mapOf(
                "audio" to Base64.encodeToString(buffer.array(), Base64.NO_WRAP),
                "mime" to "audio/wav"
            )
        } finally {
            // Both working copies are wiped once the Base64 string exists.
            pcm.fill(0)
            buffer.array().fill(0)
        }
    }

    private companion object {
        const val FREQUENCY = 16000
        const val CHANNELS = 1
        const val BYTES = 2
        /**
         * 1920 samples is 120 ms at 16 kHz, so level events arrive about eight times a second.
         */
        const val CHUNK = 1920
        const val SECONDS = 46
    }
}
