/*
 * Process-wide text buffer for on-screen debug stats, created lazily through a holder class. Every
 * append and clear does nothing unless NumberTool.reviewing is set. The StringBuilder itself is
 * only created when that flag is on at first use, so otherwise getBuffer returns null. Callers
 * chain appends, read the buffer, then clear it for the next round.
 */
package com.talderex.isometricviewer;

public class DebugLogBuilder {
    private StringBuilder buffer;

    private DebugLogBuilder() {
        if (NumberTool.reviewing) {
            buffer = new StringBuilder();
        }
    }

    public static DebugLogBuilder getInstance() {
        return DebugLogBuilder.SingletonHolder.INSTANCE;
    }

    public DebugLogBuilder appendFloat(float f) {
        if (NumberTool.reviewing) {
            // Truncates toward zero: 12.9f appends 12 and -3.7f appends -3.
            buffer.append((int)f);
        }
        return this;
    }

    public DebugLogBuilder appendInt(int i) {
        if (NumberTool.reviewing) {
            buffer.append(i);
        }
        return this;
    }

    public DebugLogBuilder appendLong(long i) {
        if (NumberTool.reviewing) {
            buffer.append(i);
        }
        return this;
    }

    public DebugLogBuilder appendString(String string) {
        if (NumberTool.reviewing) {
            buffer.append(string);
        }
        return this;
    }

    public void clear() {
        if (NumberTool.reviewing) {
            buffer.delete(0, buffer.length());
        }
    }

    public DebugLogBuilder appendLine(String string) {
        if (NumberTool.reviewing) {
            // The newline goes before the text, so the first appendLine after a clear leaves a
            // leading empty line.
            buffer.append("\n").append(string);
        }
        return this;
    }

    public StringBuilder getBuffer() {
        return buffer;
    }

    private static class SingletonHolder {
        static final DebugLogBuilder INSTANCE = new DebugLogBuilder();
    }
}
