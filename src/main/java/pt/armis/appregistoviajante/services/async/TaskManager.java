/*
 * Keeps at most one background task per screen key in a static map and starts tasks on Android's
 * shared thread pool. instanciate must run before keyed launches are tracked; cancelAll cancels
 * every stored task and leaves the map null until the next instanciate.
 */
package pt.armis.appregistoviajante.services.async;

import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import pt.armis.appregistoviajante.services.rest.GenericServerResponse;

public class TaskManager {
    public static HashMap<ViewTaskManagerEnum, AsyncTask<Void, Void, GenericServerResponse>> mTasks;

    public static void instanciate(){
        if(mTasks != null){
            mTasks.clear();
            mTasks = null;
        }

        mTasks = new HashMap<>();
    }

    public static void cancelAll() {
        if(mTasks != null) {
            for (Map.Entry<ViewTaskManagerEnum, AsyncTask<Void, Void, GenericServerResponse> > entry : mTasks.entrySet()) {
                entry.getValue().cancel(true);
            }

            mTasks.clear();
        }
        mTasks = null;
    }

    public static void launchTask(AsyncTask<Void, Void, GenericServerResponse> task, ViewTaskManagerEnum key){
        // Before instanciate or after cancelAll the map is null, so the task is neither stored nor
        // started.
        if(mTasks != null) {
            // Cancels any task already under this key first, so a relaunch replaces it.
            removeTask(key);
            mTasks.put(key, task);
            executeTask(task);
        }
    }

    /**
     * The task is never stored, so cancelAll and removeTask cannot stop it.
     */
    public static <E> void launchTask(AsyncTask<Void, Void, E> task){
        executeTask(task);
    }

    public static void removeTask(ViewTaskManagerEnum key){
        if(mTasks != null) {
            AsyncTask<Void, Void, GenericServerResponse> task = mTasks.get(key);
            if (task != null) {
                task.cancel(true);
                mTasks.remove(key);
            }
        }
    }

    protected static synchronized <E> void executeTask(AsyncTask<Void, Void, E> task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From API 11 the thread pool lets tasks run side by side instead of queuing.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            task.execute(new Void[0]);
        }
    }

    public enum ViewTaskManagerEnum {
        HelloTask
    }

}
