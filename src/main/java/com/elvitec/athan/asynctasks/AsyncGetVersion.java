/*
 * Loads a single str_app through ApiServer.getVersion on the AsyncTask thread pool, starting from
 * the constructor. The result goes to the caller's AsyncInterface on the UI thread.
 */
package com.elvitec.athan.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_app;
import com.elvitec.athan.utils.ApiServer;

public class AsyncGetVersion {

    private Context context;
    private AsyncInterface asyncInterface;

    public AsyncGetVersion(Context context, AsyncInterface asyncInterface) {
        this.context = context;
        this.asyncInterface = asyncInterface;

        // The request starts here, so the callback passed in must be usable immediately.
        run();
    }

    private void run() {
        new AsyncTask<Void, Void, str_app>() {
            @Override
            protected str_app doInBackground(Void... voids) {
                return ApiServer.getVersion(context);
            }

            @Override
            protected void onPostExecute(str_app str_app) {
                super.onPostExecute(str_app);

                // The fetched value is passed on unchanged, including null.
                asyncInterface.onExecute(str_app);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface AsyncInterface {
        void onExecute(str_app item);
    }
}
