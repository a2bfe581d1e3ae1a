/*
 * Exercises the export and import flows end to end: exports must upload the written bytes and
 * report the file as a JSON job result, or end as a business failure when no uploader exists;
 * imports must read the file's lines, refuse identical content a second time while accepting
 * changed content, and keep rejecting an unreadable file.
 */
package org.zj2.lite.sdk.asynctask;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.zj2.lite.common.entity.result.ServiceError;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.LinesImportHandler;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.MemoryUploader;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.NoUploaderExportHandler;
import org.zj2.lite.sdk.asynctask.AsyncTaskTestBeans.TextExportHandler;
import org.zj2.lite.sdk.asynctask.export.AsyncExportFile;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskResult;
import org.zj2.lite.service.constant.HandleStatusEnum;

/**
 * Export and import handlers.
 */
class AsyncTaskFileTest extends AsyncTaskTestSupport {
    @Autowired
    private TextExportHandler exportHandler;
    @Autowired
    private NoUploaderExportHandler noUploaderExportHandler;
    @Autowired
    private MemoryUploader uploader;
    @Autowired
    private LinesImportHandler importHandler;

    @Test
    void exportUploadsWhatWasWrittenOrFailsWithoutUploader() {
        // A random suffix keeps this run's file name and bytes distinct from any other entry in
        // the uploader's map.
        String params = "orders-" + UUID.randomUUID();
        String taskId = exportHandler.addExportTask(params);

        AsyncTaskResult result = awaitResult(taskId);
        assertEquals(HandleStatusEnum.OK.getCode(), result.getTaskStatus());
        assertArrayEquals(("rows of " + params).getBytes(UTF_8), uploader.files.get(params + ".txt"));
        // The job result is a JSON string that parses to AsyncExportFile with the name and a
        // memory: URL.
        AsyncExportFile file = JSON.parseObject((String) result.getJobResult(), AsyncExportFile.class);
        assertEquals(params + ".txt", file.getFileName());
        assertEquals("memory:" + params + ".txt", file.getFileUrl());

        AsyncTaskResult failed = awaitResult(noUploaderExportHandler.addExportTask("none"));
        // A missing uploader ends as FAILURE, the business-error code 3, not ERROR.
        assertEquals(HandleStatusEnum.FAILURE.getCode(), failed.getTaskStatus());
        assertEquals("无法上传文件", failed.getJobResultRemark());
    }

    @Test
    void importRunsOnTheFilesDataAndRefusesTheSameFileTwice() {
        // A random line gives the file content no earlier run has used, so the duplicate refusal
        // below comes only from this method's own first import.
        String line = UUID.randomUUID().toString();
        MockMultipartFile file = new MockMultipartFile("file", "a.txt", "text/plain", ("x\n" + line).getBytes(UTF_8));
        String taskId = importHandler.addImportTask(file);

        assertEquals(HandleStatusEnum.OK.getCode(), awaitResult(taskId).getTaskStatus());
        assertEquals(List.of("x", line), importHandler.contents.get(taskId));
        // Same bytes again: refused with ServiceError even though the first task has already
        // finished.
        assertThrows(ServiceError.class, () -> importHandler.addImportTask(file));
        // Only the first line differs, which is enough for the changed file to be accepted and
        // read as its own task.
        MockMultipartFile changed = new MockMultipartFile("file", "a.txt", "text/plain", ("y\n" + line).getBytes(UTF_8));
        assertEquals(List.of("y", line), importHandler.contents.get(awaitResult(importHandler.addImportTask(changed))
                .getAsyncTaskId()));
        // a file that cannot be read is not claimed, so it fails the same way again
        MockMultipartFile unreadable = new MockMultipartFile("file", ("#" + line).getBytes(UTF_8));
        assertThrows(IllegalArgumentException.class, () -> importHandler.addImportTask(unreadable));
        assertThrows(IllegalArgumentException.class, () -> importHandler.addImportTask(unreadable));
    }
}
