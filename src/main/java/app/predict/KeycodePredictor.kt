/*
 * Predicts up to three output strings, each with a probability, from a string of keycodes, using a
 * TensorFlow Lite encoder and decoder. predict turns each new keycode into an input token id and
 * feeds the ids one at a time through the encoder, whose output state becomes its next initial
 * state. beamSearch then decodes from that state, and joinTokens turns the chosen token ids into
 * text. The encoder state and lastInput persist between calls, so input that extends the previous
 * call only encodes the added keycodes. All calls share these interpreters and preallocated
 * buffers.
 */
package app.predict

import java.io.File
import java.nio.ByteBuffer
import java.util.Locale
import org.tensorflow.lite.Interpreter
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.min

class KeycodePredictor(inputKeycodes: File, outputKeycodes: File, encoderModel: File, decoderModel: File) {
    companion object
    /**
     * Orders Pairs by their Float second value, largest first, so the most probable result comes
     * first; the elements must be Pairs.
     */
    class ByProbability<T> : Comparator<T> {
        override fun compare(o1: T, o2: T, ) = compareValues((o2 as Pair<*, Float>).second, (o1 as Pair<*, Float>).second)
    }
    /**
     * Orders Beams by ascending logProb, which holds a summed negative log probability, so the
     * most likely beam sorts first.
     */
    class ByCost<T> : Comparator<T> {
        override fun compare(o1: T, o2: T, ) = compareValues((o1 as Beam).logProb, (o2 as Beam).logProb)
    }
    /**
     * A keycode's line position in the input vocab is its token id; for a duplicate line, toMap
     * keeps the later index.
     */
    private val keycodeToId = readVocab(inputKeycodes).mapIndexed { i, str -> str to i }.toMap() // keycode -> token id of input
    private val tokens = readVocab(outputKeycodes) // token id <-> token of output
    private val startTokenId = tokens.indexOf("<s>")
    private val endTokenId = tokens.indexOf("</s>")
    /**
     * This may be -1, and then no token is skipped as <unk>; only <s> and </s> are required below.
     */
    private val unknownTokenId = tokens.indexOf("<unk>")
    init {
        if(startTokenId == -1 || endTokenId == -1)
            throw IllegalArgumentException("The vocab of decoder lacks <s> or </s>")
    }

    /**
     * Keycodes of the previous predict call, which stripPrefix uses to decide whether the encoder
     * state can be reused.
     */
    private var lastInput = ""

    private val encoder = Interpreter(encoderModel)
    private val decoder = Interpreter(decoderModel)

    /**
     * Every state buffer, including the decoder ones, uses this byte size.
     */
    private val stateSize = encoder.getInputTensor(encoder.getInputIndex("encoder_os_initial_state")).numBytes()

    private val encoderInput = inputBuffer(encoder, "encoder_os_input")
    private val encoderInitialState = inputBuffer(encoder, "encoder_os_initial_state")
    private val decoderInput = inputBuffer(decoder, "decoder_os_input")
    private val decoderTopK = inputBuffer(decoder, "decoder_os_topk")
    private val decoderInitialState = inputBuffer(decoder, "decoder_os_initial_state")
    private val encoderState = outputBuffer(encoder, "seq_to_seq/seq_to_seq/body/seq2seq/encoder_os_state", stateSize)
    private val decoderState = outputBuffer(decoder, "seq_to_seq/seq_to_seq/body/seq2seq/decoder_os_state", stateSize)
    /**
     * 12 bytes hold three 4-byte entries, matching the top-k of 3 that decodeStep requests.
     */
    private val topKIndex = outputBuffer(decoder, "seq_to_seq/seq_to_seq/body/seq2seq/decoder_top_k:1", 12)
    private val topKValues = outputBuffer(decoder, "seq_to_seq/seq_to_seq/body/seq2seq/decoder_top_k", 12)

    private val encoderInputs = sortedBuffers(encoderInput, encoderInitialState)
    private val decoderInputs = sortedBuffers(decoderInput, decoderTopK, decoderInitialState)
    private val encoderOutputs = outputMap(encoderState)
    private val decoderOutputs = outputMap(decoderState, topKIndex, topKValues)

    private var zeroState = allocateBuffer(stateSize)
    /**
     * One buffer per beam: beams extend from beamStates, and nextBeamStates hold each beam's state
     * after one decode step.
     */
    private var beamStates = arrayOf(allocateBuffer(stateSize), allocateBuffer(stateSize), allocateBuffer(stateSize))
    private var nextBeamStates = arrayOf(allocateBuffer(stateSize), allocateBuffer(stateSize), allocateBuffer(stateSize))

    init {
        resetState()
    }

    private fun resetState() {
        zeroState.reset()
        copyFrom(zeroState, encoderInitialState.buffer())
    }

    /**
     * Lowercases with the default locale, as isInVocab does, so both checks agree; an unknown
     * keycode throws.
     */
    private fun tokenId(keycode: String) = keycodeToId[keycode.lowercase(Locale.getDefault())] ?: throw IllegalArgumentException("Illegal keycode: $keycode")

    private fun joinTokens(ids: List<Int>): String {
        val sb = StringBuilder()
        for(id in ids) {
            if(id == endTokenId) continue // skip </s>
            sb.append(tokens[id])
        }
        return sb.toString()
    }

    /**
     * Runs one decoder step from the given token and state and asks for the top 3 next tokens; the
     * new decoder state is left in decoderState.
     */
    private fun decodeStep(token: Int, state: ByteBuffer): List<Pair<Int, Float>> {
        val beamWidth = 3
        decoderInput.buffer().putInt(0, token)
        decoderTopK.buffer().putInt(0, beamWidth)
        decoderInitialState.load(state)
        decoderInput.sync()
        decoderTopK.sync()
        decoderInitialState.sync()
        topKIndex.sync()
        topKValues.sync()
        decoderState.sync()
        decoder.runForMultipleInputsOutputs(decoderInputs, decoderOutputs)
        decoderInitialState.load(decoderState.buffer())
        val ret = mutableListOf<Pair<Int, Float>>()
        // i takes the byte offsets 0, 4 and 8, reading three int ids and three float
        // probabilities.
        for(i in 0..3 * beamWidth step 4) ret.add(topKIndex.buffer().getInt(i) to topKValues.buffer().getFloat(i))
        return ret
    }

    /**
     * Returns up to three finished token sequences, best first. Cost is the sum of -ln(p): steps
     * with p 0.5 and 0.4 cost 0.693 + 0.916 = 1.609, and exp(-1.609) gives back 0.2.
     */
    private fun beamSearch(): List<Pair<List<Int>, Float>> {
        val beamWidth = 3
        val maxStep = 6
        val results = mutableListOf<Pair<List<Int>, Float>>()

        // prepare initial beams with <s>
        // this is not a beam search so far
        val topK = decodeStep(startTokenId, encoderState.buffer())
        var beams = mutableListOf<Beam>()
        for(i in 0 until beamWidth) {
            // save the same state three times, because each decoding result will need it later
            beams.add(Beam(listOf(topK[i].first), -ln(topK[i].second), beamStates[i]))
            // The Beam holds the buffer itself, so filling the buffer after the Beam is built
            // still gives that beam this state.
            copyFrom(beamStates[i], decoderState.buffer())
        }

        val newBeams = mutableListOf<Beam>() // store topK beams of each beam extension
        // Runs at most 19 rounds (0 through 18), and stops earlier once three finished beams have
        // been collected.
        for(i in 0..maxStep * beamWidth) {
            // extend each beam
            for((beamIndex, beam) in beams.withIndex()) {
                // Each decodeStep overwrites decoderState, so the state must be copied out before
                // the next beam runs.
                val topK = decodeStep(beam.tokens.last(), beam.state)
                // All top-K extensions of this beam share this single state copy.
                copyFrom(nextBeamStates[beamIndex], decoderState.buffer())
                // store all extended beams
                for(pair in topK) {
                    if(unknownTokenId != -1 && pair.first == unknownTokenId) continue // ignore <unk>
                    val tokens = appendToken(beam.tokens, pair.first)
                    val logProb = beam.logProb - ln(pair.second)
                    newBeams.add(Beam(tokens, logProb, nextBeamStates[beamIndex]))
                }
            }
            // keep top3 beams by score
            val topBeams = newBeams.sortedWith(ByCost()).subList(0, min(beamWidth, newBeams.size))

            // search for finished beams
            val finished = topBeams.filter { it.tokens.last() == endTokenId }
            // A finished beam's cost becomes a probability through exp(-cost). Finished beams
            // still take places among the top three, so fewer beams go on to the next round.
            results.addAll(finished.map { it.tokens to exp(-it.logProb) })
            // terminate search if enough beams are found
            if(results.size >= beamWidth) break

            // prepare beams for next iteration
            val unfinished = topBeams.filter { it.tokens.last() != endTokenId }
            beams = mutableListOf()
            for((beamIndex, beam) in unfinished.withIndex()) {
                // The state is copied, because in the next round decodeStep rewrites
                // nextBeamStates while later beams still need the states they hold.
                copyFrom(beamStates[beamIndex], beam.state) // copy beam state
                beams.add(Beam(beam.tokens, beam.logProb, beamStates[beamIndex]))
            }
            newBeams.clear()
        }
        // One round can add several results, so they are sorted by probability and cut to three.
        return results.sortedWith(ByProbability<Pair<List<Int>, Float>>()).subList(0, min(beamWidth, results.size)).toList()
    }

    private fun stripPrefix(keycodes: String): String {
        // With lastInput "ab" and keycodes "abc", only "c" is returned and the encoder resumes
        // from its last state. Identical input returns "", so nothing is encoded.
        val isPrefix = keycodes.startsWith(lastInput) && lastInput.isNotEmpty()
        return if(isPrefix) {
            encoderInitialState.load(encoderState.buffer())
            keycodes.substring(lastInput.length, keycodes.length)
        }
        else {
            encoderInitialState.load(zeroState)
            keycodes
        }
    }

    private fun isInVocab(keycodes: String): Boolean {
        for(i in keycodes.indices) {
            val k = keycodes[i].toString().lowercase(Locale.getDefault())
            if(!keycodeToId.containsKey(k)) return false
        }
        return true
    }

    /**
     * The output state is loaded back as the initial state, so the next token continues the same
     * sequence.
     */
    private fun runEncoder(id: Int) {
        encoderInput.buffer().putInt(0, id)
        encoderInput.sync()
        encoderInitialState.sync()
        encoderState.sync()
        encoder.runForMultipleInputsOutputs(encoderInputs, encoderOutputs)
        encoderInitialState.load(encoderState.buffer())
    }

    fun predict(keycodes: String): List<Pair<String, Float>> {
        // Empty input, or any keycode outside the input vocab, returns an empty list before any
        // state changes.
        if(keycodes.isEmpty() || !isInVocab(keycodes)) return listOf()

        val newKeycodes = stripPrefix(keycodes)
        val tokenIds = mutableListOf<Int>()
        for(c in newKeycodes)
            tokenIds.add(tokenId(c.toString()))
        for(tokenId in tokenIds)
            runEncoder(tokenId)
        // Stored only after encoding, so the next call's prefix test matches the encoder state.
        lastInput = keycodes

        val res = beamSearch()

        return res.map { sentence ->
            joinTokens(sentence.first) to sentence.second
        }.toList()
    }

    /**
     * Closes both interpreters when the object is garbage collected.
     */
    protected fun finalize() {
        encoder?.close()
        decoder?.close()
    }
}
