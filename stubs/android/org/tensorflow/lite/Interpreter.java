/*
 * STAND-IN for TensorFlow Lite's Interpreter: the native runtime does not load on the JVM. It has
 * the members the app calls and runs a model file of its own plain-text format, one entry a line:
 *
 *   input <name> <bytes>            an input tensor; its index is its place among the inputs
 *   output <name> <bytes>           an output tensor; its index is its place among the outputs
 *   topk <ids> <id>:<prob> ...      the top-k outputs after a history of input ids
 *   # ...                           a comment
 *
 * A run reads the token id (int32) from the input whose name ends neither in "initial_state" nor in
 * "topk". The input ending in "initial_state" holds the history of ids, one int32 slot each holding
 * id + 1 (0 = empty, oldest first). The run appends the token id and writes that history to each
 * output ending in "state" (the oldest ids drop when it is full). The topk line whose <ids>
 * (comma-separated, oldest first) are the longest tail of the history gives the top-k ("*" matches
 * any history): the output ending in ":1" gets its ids as int32, its twin without ":1" the
 * probabilities as float32, in the line's order; slots past the line's end get id 0, probability 0.
 */
package org.tensorflow.lite;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Interpreter implements AutoCloseable {

    private final List<String> inputNames = new ArrayList<>();
    private final List<Tensor> inputs = new ArrayList<>();
    private final List<String> outputNames = new ArrayList<>();
    private final List<Tensor> outputs = new ArrayList<>();
    private final Map<List<Integer>, TopK> topK = new HashMap<>();
    private int longestKey;

    public Interpreter(File model) {
        List<String> lines;
        try {
            lines = Files.readAllLines(model.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not open the model " + model, e);
        }
        for (String line : lines) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            if (words[0].equals("input") && words.length == 3) {
                inputNames.add(words[1]);
                inputs.add(new Tensor(Integer.parseInt(words[2])));
            } else if (words[0].equals("output") && words.length == 3) {
                outputNames.add(words[1]);
                outputs.add(new Tensor(Integer.parseInt(words[2])));
            } else if (words[0].equals("topk") && words.length > 1) {
                List<Integer> key = new ArrayList<>();
                for (String id : words[1].equals("*") ? new String[0] : words[1].split(",")) {
                    key.add(Integer.parseInt(id));
                }
                longestKey = Math.max(longestKey, key.size());
                topK.put(key, new TopK(Arrays.copyOfRange(words, 2, words.length)));
            } else {
                throw new IllegalArgumentException("Not a model line: " + line);
            }
        }
    }

    public int getInputIndex(String name) {
        return index(inputNames, name);
    }

    public int getOutputIndex(String name) {
        return index(outputNames, name);
    }

    public Tensor getInputTensor(int index) {
        return inputs.get(index);
    }

    public void runForMultipleInputsOutputs(Object[] inputBuffers, Map<Integer, Object> outputBuffers) {
        List<Integer> history = new ArrayList<>();
        int token = 0;
        for (int i = 0; i < inputNames.size(); i++) {
            ByteBuffer in = (ByteBuffer) inputBuffers[i];
            String name = inputNames.get(i);
            if (name.endsWith("initial_state")) {
                for (int at = 0; at + 4 <= inputs.get(i).numBytes(); at += 4) {
                    if (in.getInt(at) != 0) {
                        history.add(in.getInt(at) - 1);
                    }
                }
            } else if (!name.endsWith("topk")) {
                token = in.getInt(0);
            }
        }
        history.add(token);
        TopK entries = lookUp(history);
        for (Map.Entry<Integer, Object> output : outputBuffers.entrySet()) {
            String name = outputNames.get(output.getKey());
            ByteBuffer out = (ByteBuffer) output.getValue();
            int slots = outputs.get(output.getKey()).numBytes() / 4;
            for (int i = 0; i < slots; i++) {
                if (name.endsWith("state")) {
                    int at = history.size() - Math.min(slots, history.size()) + i;
                    out.putInt(i * 4, at < history.size() ? history.get(at) + 1 : 0);
                } else if (name.endsWith(":1")) {
                    out.putInt(i * 4, i < entries.ids.length ? entries.ids[i] : 0);
                } else {
                    out.putFloat(i * 4, i < entries.ids.length ? entries.probs[i] : 0f);
                }
            }
        }
    }

    @Override
    public void close() {
    }

    private TopK lookUp(List<Integer> history) {
        for (int n = Math.min(longestKey, history.size()); n >= 0; n--) {
            TopK entries = topK.get(history.subList(history.size() - n, history.size()));
            if (entries != null) {
                return entries;
            }
        }
        return new TopK(new String[0]);
    }

    private static int index(List<String> names, String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("No tensor named " + name);
        }
        return index;
    }

    /** The ids and probabilities of a topk line, from its "<id>:<prob>" entries. */
    private static final class TopK {
        final int[] ids;
        final float[] probs;

        TopK(String[] entries) {
            ids = new int[entries.length];
            probs = new float[entries.length];
            for (int i = 0; i < entries.length; i++) {
                String[] entry = entries[i].split(":");
                if (entry.length != 2) {
                    throw new IllegalArgumentException("Not an <id>:<prob> entry: " + entries[i]);
                }
                ids[i] = Integer.parseInt(entry[0]);
                probs[i] = Float.parseFloat(entry[1]);
            }
        }
    }
}
