package com.velravik.video.sdk.async;

/**
 * doInBackground runs on the AsyncTask worker pool and onPostExecute on the main thread.
 */
public abstract class SimpleTask<T> {

    protected abstract T doInBackground();

    protected void onPostExecute(T result) {
    }

    public void execute() {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... params) {
                return SimpleTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(T result) {
                SimpleTask.this.onPostExecute(result);
            }
        }.execute();
    }
}
