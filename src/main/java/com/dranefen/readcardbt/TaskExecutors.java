/*
 * One shared cached thread pool, created when the class is loaded.
 */
package com.dranefen.readcardbt;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutors {

    public static final Executor executor = Executors.newCachedThreadPool();

}
