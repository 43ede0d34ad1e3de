// Part of the React Native stand-in: a Callback that keeps the arguments JavaScript would receive.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** Records the arguments of each invocation, in order. */
public class RecordingCallback implements Callback {
    private final List<Object[]> invocations = new ArrayList<>();

    @Override
    public synchronized void invoke(Object... args) {
        invocations.add(args);
    }

    public synchronized List<Object[]> getInvocations() {
        return new ArrayList<>(invocations);
    }
}
