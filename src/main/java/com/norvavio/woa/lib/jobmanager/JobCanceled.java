package com.norvavio.woa.lib.jobmanager;

/**
 * Thrown by a job's work when the job was canceled while it ran.
 */
public class JobCanceled extends Exception {
    public JobCanceled() {
        super("job canceled");
    }
}
