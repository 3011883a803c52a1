/*
 * Fetches the promo list through ApiServer.getPromo on a background thread as soon as the object
 * is constructed. The result is handed to the caller's AsyncInterface on the UI thread in
 * onPostExecute.
 */
package com.elvitec.athan.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.elvitec.athan.struct.str_app_promo;
import com.elvitec.athan.utils.ApiServer;

import java.util.List;

public class AsyncGetPromo {

    private Context context;
    private AsyncInterface asyncInterface;

    public AsyncGetPromo(Context context, AsyncInterface asyncInterface) {
        this.context = context;
        this.asyncInterface = asyncInterface;

        // Constructing the object starts the request, and there is no separate start method, so
        // the callback must be ready before construction.
        run();
    }

    private void run() {
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting behind them on the serial executor.
        new AsyncTask<Void, Void, List<str_app_promo>>() {
            @Override
            protected List<str_app_promo> doInBackground(Void... voids) {
                return ApiServer.getPromo(context);
            }

            @Override
            protected void onPostExecute(List<str_app_promo> str_app_promos) {
                super.onPostExecute(str_app_promos);

                // Whatever getPromo returned, null included, reaches the callback unchanged.
                asyncInterface.onExecute(str_app_promos);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface AsyncInterface {
        void onExecute(List<str_app_promo> list);
    }
}
