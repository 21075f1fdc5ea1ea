/*
 * In async mode it runs each GET or POST on a worker thread from its own pool and sends the
 * results back through main-looper messages. In sync mode the request runs on the caller's thread
 * and the callbacks are called directly. The async flag is read each time a call is made.
 */
package com.chuanglan.shanyan_sdk.http;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadedHttpClient extends BaseHttpClient
{
    ExecutorService executor;

    public ThreadedHttpClient(String url)
    {
        super(url);
        async = true;
        // A cached pool makes threads as needed and reuses idle ones. Each client has its own
        // pool.
        executor = Executors.newCachedThreadPool();
    }

    public ThreadedHttpClient(String url, boolean async)
    {
        super(url);
        this.async = async;
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void get(final HttpResponseHandler handler)
    {
        if (async)
        {
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // Passing true makes handleResponse post messages instead of calling callbacks
                    // on this worker thread.
                    request(HttpMethod.GET, null, handler, true);
                }
            });
        }
        else
        {
            request(HttpMethod.GET, null, handler, false);
        }
    }

    @Override
    public void post(final Map<String, String> params, final HttpResponseHandler handler)
    {
        if (async)
        {
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    request(HttpMethod.POST, params, handler, true);
                }
            });
        }
        else
        {
            request(HttpMethod.POST, params, handler, false);
        }
    }
}
