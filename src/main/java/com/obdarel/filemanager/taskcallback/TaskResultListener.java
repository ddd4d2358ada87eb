/*
 * Callback contract for reporting a task's result, its incremental progress and the finished
 * TaskInfo.
 */
package com.obdarel.filemanager.taskcallback;

import com.obdarel.filemanager.task.ProgressInfo;
import com.obdarel.filemanager.utils.TaskInfo;

public interface TaskResultListener {
    void sendTaskResult();

    void onProgress(ProgressInfo progressInfo);

    void onTaskFinished(TaskInfo task);
}
