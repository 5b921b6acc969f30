/*
 * An AsyncTask whose background step and completion callback do nothing, so executing it runs no
 * work and yields a null result.
 */
package com.lanveria.engineddz;

import android.os.AsyncTask;

class EmptyAsyncTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }

    protected void onProgressUpdate(Integer... values) {
    }
}
