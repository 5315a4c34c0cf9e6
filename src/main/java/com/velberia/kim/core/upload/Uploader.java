/*
 * Contract for sending one local file to cloud storage and getting an UploadResult back, plus a
 * callback type for progress and completion.
 */
package com.velberia.kim.core.upload;

import com.velberia.kim.core.jobs.error.JobError;
import com.norvavio.woa.lib.jobmanager.JobCanceled;

import java.io.File;
import java.io.IOException;

/**
 * 云服务上传接口
 *
 */
public interface Uploader {

  UploadResult upload(File file)
      throws JobError, JobCanceled, IOException, InterruptedException;

  interface ProgressListener {

    void onProgress(long progress, boolean completed);
  }

}
