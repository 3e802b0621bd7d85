/*
 * Declares callbacks for a long-running task: start, progress and messages, layer-range updates,
 * errors and warnings, cancel, finish and reset, plus queries for its file, totals and running
 * state.
 */
package com.talderex.isometricviewer;

import java.io.File;

public interface ProgressListener {
	void progress(int progress);

	void update(int lowerLayer, int upperLayer, int sizeZ, int sizeX, int worldTop);

	void error(Exception e);

	void error(String error);

	void message(String text, int value);

	void start(boolean displayPercent);

	void start();

	void info(String text);

	File getFile();

	void warning(String text);

	void cancel();

	void finish();

	void reset();

	long getTotal();

	boolean isRunning();

	void refresh();

	long getCurrent();

	void release();
}
