/*
 * Static holders for payment work: a cached thread pool and the context that RootScanActivity
 * stores.
 */
package common;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PayEnv {
    public static Executor executor = Executors.newCachedThreadPool();
    public static Context context;
}
