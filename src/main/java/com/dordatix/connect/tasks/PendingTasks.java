/*
 * Static holder that passes a CallEvent list from whoever sets it to ConnectDownloadService, which
 * reads the same list reference.
 */
package com.dordatix.connect.tasks;

import com.dordatix.connect.call.CallEvent;

import java.util.List;

public abstract class PendingTasks {
    public static List<CallEvent> tasks;

    public static List<CallEvent> getTasks() {
        return tasks;
    }

    public static void setTasks(List<CallEvent> tasks) {
        PendingTasks.tasks = tasks;
    }
}
