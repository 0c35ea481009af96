/*
 * A ProgressTask calls onPreExecute, then doInBackground, whose return value becomes the result
 * passed to onPostExecute; the same id reaches all four methods.
 */
package com.jallaren.antivirus.util.async;

/**
 * The work of a ProgressTask. id is the task's id. doInBackground runs on a worker thread, the
 * other methods on the UI thread; onCancelled replaces onPostExecute when the user cancels.
 */
public abstract class AsyncCallback {

	public abstract void onPreExecute(int id);

	public abstract Object doInBackground(int id, Object... params);

	public abstract void onPostExecute(int id, Object result);

	public abstract void onCancelled(int id);
}
