/*
 * Predicts candidate words from the preceding context words and the typed letters, using two
 * TensorFlow Lite models: a word-level language model and a letter-level keycode model. The
 * constructor loads the vocabularies, allocates one buffer per tensor and primes the language
 * model with <eos>, keeping that state in lmState. Each decodeWords call feeds only the context
 * words not already fed, seeds the keycode model with the language model's final state, then steps
 * it through <kst> and each letter. It returns 15 word–probability pairs. State buffers and
 * inferredWords persist between calls, so each result depends on the previous call.
 */
package app.predict

import java.io.File
import java.nio.ByteBuffer
import java.util.Locale

class WordDecoder(
    inWords: File, inLetters: File, outWords: File, lmModel: File, kcModel: File
) {
    /**
     * A token maps to its line index; if a line repeats, toMap keeps the later index.
     */
    private val lmVocab = inWords.readLines().mapIndexed { i, word ->
        word to i
    }.toMap()
    private val kcVocab = inLetters.readLines().mapIndexed { i, word ->
        word to i
    }.toMap()
    /**
     * The keycode model's top-k ids index into this list.
     */
    private val outputWords = outWords.readLines()

    private val lmUnkId = lmVocab["<unk>"] ?: throw IllegalArgumentException("The vocab of lm lacks <unk>.")
    private val lmPunkId = lmVocab["<punk>"]
    private val lmEosId = lmVocab["<eos>"] ?: throw IllegalArgumentException("The vocab of lm lacks <eos>.")
    private val lmNumId = lmVocab["<num>"]
    private val kcUnkId = kcVocab["<unk>"] ?: throw IllegalArgumentException("The vocab of kc lacks <unk>.")
    private val kcStartId = kcVocab["<kst>"] ?: throw IllegalArgumentException("The vocab of kc lacks <kst>.")

    private val lmInterpreter = org.tensorflow.lite.Interpreter(lmModel)
    private val kcInterpreter = org.tensorflow.lite.Interpreter(kcModel)

    var inferredWords = listOf<String>()
        private set

    //language model

    private val lmState = allocateBuffer(lmInterpreter.let { it.getInputTensor(it.getInputIndex("lm_os_initial_state")).numBytes() })

    private val lmInput = inputBuffer(
        lmInterpreter, "lm_os_input_source"
    )
    private val lmInitialState = inputBuffer(
        lmInterpreter, "lm_os_initial_state"
    )

    //keycode system

    private val kcInput = inputBuffer(
        kcInterpreter, "kc_os_input_source"
    )
    private val kcTopKInput = inputBuffer(
        kcInterpreter, "kc_os_topk"
    )
    private val kcInitialState = inputBuffer(
        kcInterpreter, "kc_os_initial_state"
    )

    //outputs

    private val lmLastState = outputBuffer(
        lmInterpreter, "seq_keycodes_to_word_qz/seq_keycodes_to_word_qz/body/lm_os_last_state", lmState.capacity()
    )

    /**
     * Holds 15 four-byte entries, matching the top-k of 15 written in runKcStep; decodeWords reads
     * these as ints (word ids).
     */
    private val kcTopKIds = outputBuffer(
        kcInterpreter, "seq_keycodes_to_word_qz/seq_keycodes_to_word_qz/body/top_k_prediction:1", 4 * 15
    )
    private val kcTopKProbs = outputBuffer(
        kcInterpreter, "seq_keycodes_to_word_qz/seq_keycodes_to_word_qz/body/top_k_prediction", 4 * 15
    )
    /**
     * decodeWords copies lmLastState into kcInitialState, so the keycode state tensor must be at
     * least lmState's size.
     */
    private val kcLastState = outputBuffer(
        kcInterpreter, "seq_keycodes_to_word_qz/seq_keycodes_to_word_qz/body/kc_os_last_state", lmState.capacity()
    )

    //sorted buffers

    private val lmInputs = sortedBuffers(lmInput, lmInitialState)
    private val kcInputs = sortedBuffers(kcInput, kcTopKInput, kcInitialState)
    private val lmOutputs = outputMap(lmLastState)
    private val kcOutputs = outputMap(kcTopKIds, kcTopKProbs, kcLastState)

    /**
     * Declared after all the buffers so that they exist when primeLm runs.
     */
    init {
        primeLm()
    }

    private fun lookupLetterId(letter: String): Int {
        // Tries the exact token, then its lowercase form: "Hello" falls back to the id of "hello"
        // if only that exists, otherwise to <unk>.
        return kcVocab[letter] ?: kcVocab[letter.lowercase(Locale.getDefault())] ?: kcUnkId
    }

    private fun lookupWordId(word: String): Int {
        return lmVocab[word] ?: lmVocab[word.lowercase(Locale.getDefault())] ?: lmUnkId
    }

    private fun compareWithInferred(words: List<String>): Int {
        //returning 3: previously inferred, the new words is longer
        //returning 2: previously inferred, the new words is same
        //returning 1: differs, infer all words again
        //returning 0: empty, doesn't slice
        if (words.isEmpty()) return 0
        // Example: with inferred [a, b], [a] returns 1 because it is shorter, [a, x] returns 1
        // because it differs, and [a, b, c] returns 3.
        if (words.size < inferredWords.size || inferredWords.isEmpty()) return 1
        inferredWords.forEachIndexed { i, inferredWord ->
            if (inferredWord != words[i]) return 1
        }
        if (words.size > inferredWords.size) return 3
        return 2
    }

    private fun runKcStep(inputId: Int) {
        //setting inputs for keycode system
        kcTopKInput.buffer().putInt(0, 15)
        kcInput.buffer().putInt(0, inputId)
        kcInitialState.reset()
        //executing model
        kcInput.reset()
        kcTopKInput.reset()
        kcLastState.reset()
        kcTopKIds.reset()
        kcTopKProbs.reset()
        kcInterpreter.runForMultipleInputsOutputs(kcInputs, kcOutputs)
        // Carries the state forward so the next letter continues from this one.
        kcInitialState.copyFrom(kcLastState.buffer())
    }

    private fun runLmStep(inputId: Int) {
        lmInput.buffer().putInt(0, inputId)
        lmInput.reset()
        lmInitialState.reset()
        lmLastState.reset()
        lmInterpreter.runForMultipleInputsOutputs(lmInputs, lmOutputs)
        // Carries the state forward so the next word continues from this one.
        lmInitialState.copyFrom(lmLastState.buffer())
    }

    private fun primeLm() {
        lmInput.buffer().putInt(0, lmEosId)
        // Runs from the freshly allocated initial state; the result goes only to lmState, so the
        // first non-empty decodeWords takes case 1 and copies it in.
        lmInterpreter.runForMultipleInputsOutputs(lmInputs, lmOutputs)
        lmState.copyFrom(lmLastState.buffer())
    }

    fun getLmState(): ByteBuffer {
        return lmState
    }

    fun decodeWords(words: List<String>, letters: String): List<Pair<String, Float>> {
        // Evaluated once, when the chain below first reads it; case 2 and case 0 feed no words.
        val wordsInferred by lazy {
            //words to infer for keycode system
            when (compareWithInferred(words)) {
                0 -> {
                    // With no context, the keycode model starts from the primed state.
                    lmLastState.copyFrom(lmState)
                }
                1 -> {
                    // Restarts from the primed state and feeds every word.
                    lmInitialState.copyFrom(lmState)
                    return@lazy words
                }
                3 -> {
                    // lmInitialState already holds the state after the last inferred word, so only
                    // the new suffix is fed.
                    return@lazy words.subList(inferredWords.size, words.size)
                }
            }
            listOf()
        }
        wordsInferred
            .map {
                lookupWordId(it)
            }.forEach {
                runLmStep(it)
            }
        // Copied so that later changes to the caller's list cannot affect the next comparison.
        inferredWords = ArrayList(words)
        //keycode system
        kcInitialState.copyFrom(lmLastState.buffer())
        runKcStep(kcStartId)
        //keycode system
        letters.indices.map {
            lookupLetterId(letters[it].toString())
        }.forEach {
            runKcStep(it)
        }

        //storing results
        val wordProbC = ArrayList<Pair<String, Float>>()
        // Steps over byte offsets 0, 4, …, 56; for example, i = 8 reads the third id and
        // probability. An id at or beyond outputWords.size throws IndexOutOfBoundsException.
        for (i in 0 until 15 * 4 step 4) {
            wordProbC.add(
                Pair(
                    outputWords[kcTopKIds.buffer().getInt(i)], kcTopKProbs.buffer().getFloat(i)
                )
            )
        }
        return wordProbC
    }

    fun getLmVocab(): Map<String, Int> {
        return lmVocab
    }

    fun getLmInitialState(): TensorIo {
        return lmInitialState
    }

    fun getLmLastState(): TensorIo {
        return lmLastState
    }

    /**
     * Closes both interpreters to release their native resources when the object is finalized.
     */
    protected fun finalize() {
        lmInterpreter?.close()
        kcInterpreter?.close()
    }

    companion object
}
