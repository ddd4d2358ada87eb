/*
 * Forwards task events to the application's SelectionTracker by wrapping a TaskInfo in a Bundle
 * under the key TASKRESULT and calling handleMessage directly on the caller's thread. The tracker
 * is fetched lazily from FileManagerApplication and cached in handler. sendTaskResult refetches it
 * on every call, while onProgress and onTaskFinished fetch it only when it is still null and
 * silently drop the event if none is available. Only file filters in fixed sets produce messages,
 * and progress errors become a TYPE_ERROR task that carries the error code.
 */
package com.obdarel.filemanager.taskcallback;

import android.os.Bundle;
import android.os.Message;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.singleton.SelectionTracker;
import com.obdarel.filemanager.task.ProgressInfo;
import com.obdarel.filemanager.utils.TaskInfo;
import com.obdarel.filemanager.view.ToastHelper;

public class TaskResultNotifier implements TaskResultListener {

    private boolean cancelled = false;
    private boolean paused = false;
    /**
     * Starts at -1 and is overwritten with the result code of the finished task.
     */
    int resultCode = -1;
    private boolean ready = true;
    private FileManagerApplication appContext;
    private TaskInfo task;
    private TaskInfo finishedTask;
    private SelectionTracker handler;
    private ToastHelper toastHelper;

    public TaskResultNotifier(TaskInfo task) {

        appContext = FileManagerApplication.getInstance();
        this.task = task;
        toastHelper = new ToastHelper(appContext);
    }

    @Override
    public void sendTaskResult() {
        handler = appContext.getSelectionTracker();
        ready = true;
        // This set of filters differs from the one in onProgress: 17, 23, 50 and 51 appear only
        // here, so those tasks send results but no progress messages.
        switch (task.getFileFilter()) {
            case 1:
            case 2:
            case 5:
            case 17:
            case 23:
            case 34:
            case 35:
            case TaskInfo.TYPE_FOLDER_COUNT:
            case 40:
            case 41:
            case 48:
            case 49:
            case 50:
            case 51:
            case TaskInfo.TYPE_DELETE:
            case TaskInfo.TYPE_PASTE: {
                Message msg = new Message();
                Bundle data = new Bundle();
                // The task given to the constructor is sent itself, not a new TaskInfo.
                data.putSerializable("TASKRESULT", task);
                msg.setData(data);
                handler.handleMessage(msg);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Sends the finished task regardless of its filter, unlike sendTaskResult.
     */
    @Override
    public void onTaskFinished(TaskInfo task) {
        this.finishedTask = task;
        resultCode = task.getResultCode();

        Message msg = new Message();
        Bundle data = new Bundle();
        data.putSerializable("TASKRESULT", task);
        msg.setData(data);
        if (task != null) {
            // If the tracker is still unavailable, the event is dropped with no retry.
            if (handler == null) {
                handler = appContext.getSelectionTracker();
                if (handler == null) {
                    return;
                }
            }
            handler.handleMessage(msg);
        }
    }

    @Override
    public void onProgress(ProgressInfo info) {
        if (handler == null) {
            handler = appContext.getSelectionTracker();
            if (handler == null) {
                return;
            }
        }
        // An error takes precedence over the filter check; the TYPE_ERROR task carries only the
        // error code, not the ProgressInfo.
        if (info.hasError()) {
            TaskInfo taskRet = new TaskInfo(TaskInfo.TYPE_ERROR);
            taskRet.setErrorCode(info.getErrorCode());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putSerializable("TASKRESULT", taskRet);
            msg.setData(data);
            handler.handleMessage(msg);
        } else {
            switch (info.getFileFilter()) {

                case 1:
                case 2:
                case 5:
                case 34:
                case 35:
                case TaskInfo.TYPE_FOLDER_COUNT:
                case 40:
                case 41:
                case 48:
                case 49:
                case TaskInfo.TYPE_DELETE:
                case TaskInfo.TYPE_PASTE: {
                    // A fresh TYPE_PROGRESS task is built for each update, stamped with the
                    // creation time of the originating task and holding the ProgressInfo itself.
                    TaskInfo task = new TaskInfo(TaskInfo.TYPE_PROGRESS);
                    task.setCreateTaskTime(info.getCreateTaskTime());
                    task.setProgressInfo(info);

                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putSerializable("TASKRESULT", task);
                    msg.setData(data);
                    handler.handleMessage(msg);
                    break;
                }
                default:
                    break;
            }
        }
    }


}
