/*
 * Beans the tests reach by domain through @AsyncTaskReference, one for each handler style: single
 * job, paged bundle, whole collection, export and import. There are also two listeners, an
 * in-memory uploader and two named thread pools. Each bean writes what it received into a
 * concurrent map keyed by task id, so tests on another thread can read it once a result exists.
 * seen() creates a per-task queue on first use, so several items or several runs (retries) of one
 * task append to one queue. ScriptHandler's static latches let a test keep a task running until it
 * releases it.
 */
package org.zj2.lite.sdk.asynctask;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;
import org.zj2.lite.common.entity.result.ServiceError;
import org.zj2.lite.common.util.CollUtil;
import org.zj2.lite.sdk.asynctask.export.AsyncExportFile;
import org.zj2.lite.sdk.asynctask.export.AsyncExportFileUploader;
import org.zj2.lite.sdk.asynctask.export.ExportInputResource;
import org.zj2.lite.sdk.asynctask.export.ExportOutputResource;
import org.zj2.lite.sdk.asynctask.handler.AsyncBatchBundleTaskHandler;
import org.zj2.lite.sdk.asynctask.handler.AsyncBatchCollectionTaskHandler;
import org.zj2.lite.sdk.asynctask.handler.AsyncContentDeserializer;
import org.zj2.lite.sdk.asynctask.handler.AsyncContentSerializer;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskBatchContext;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskContext;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskListener;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleContext;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;
import org.zj2.lite.sdk.asynctask.handler.fileexport.AsyncExportTaskHandler;
import org.zj2.lite.sdk.asynctask.handler.fileimport.AsyncImportTaskHandler;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskJobItemData;
import org.zj2.lite.service.auth.AuthContext;
import org.zj2.lite.service.constant.HandleStatusEnum;

/**
 * Handlers, listeners and executors that a service would write, found by component scanning. Each
 * records what it saw by task id.
 */
public class AsyncTaskTestBeans {

    /**
     * Typed content of test-sum tasks: a plain bean with an implicit no-arg constructor and one
     * list property.
     */
    public static class SumRequest {
        private List<Integer> numbers;

        public List<Integer> getNumbers() {
            return numbers;
        }

        public void setNumbers(List<Integer> numbers) {
            this.numbers = numbers;
        }
    }

    @AsyncTaskReference(domain = "test-sum")
    public static class SumHandler implements AsyncTaskSingleHandler<SumRequest> {
        final Map<String, Object> contents = new ConcurrentHashMap<>();

        @Override
        public void handle(AsyncTaskSingleContext<SumRequest> context, SumRequest request) {
            contents.put(context.getTaskId(), request);
            List<Integer> numbers = request.getNumbers();
            // The total is the list size, so four numbers give a total of 4.
            context.setTotalProcess(numbers.size());
            int sum = 0;
            // After each number it reports i + 1 done and succeeded with no failures; for [1, 2,
            // 3, 4] the last call is (4, 4, 0, "added 4"). An empty list reports no steps and a
            // result of 0.
            for (int i = 0; i < numbers.size(); i++) {
                sum += numbers.get(i);
                context.updateProcess(i + 1, i + 1, 0, "added " + numbers.get(i));
            }
            // The int sum is boxed as the result and wraps silently on overflow.
            context.setHandleResult(sum);
        }
    }

    /**
     * computeIfAbsent creates the queue atomically, so concurrent calls for one task share a
     * single queue.
     */
    static <V> Queue<V> seen(Map<String, Queue<V>> map, String taskId) {
        return map.computeIfAbsent(taskId, k -> new ConcurrentLinkedQueue<>());
    }

    /**
     * Pages of two over the task's list, sliced strictly: a page past the end throws.
     */
    @AsyncTaskReference(domain = "test-bundle")
    public static class ListBundleHandler implements AsyncBatchBundleTaskHandler<List<String>, String> {
        final Map<String, Queue<Integer>> pages = new ConcurrentHashMap<>();
        final Map<String, Queue<String>> items = new ConcurrentHashMap<>();

        @Override
        public int getPageSize() {
            // Pages of two: three items take pages 0 and 1.
            return 2;
        }

        @Override
        public Long getTotalItemCount(AsyncTaskContext<List<String>> context, List<String> content) {
            return (long) content.size();
        }

        @Override
        public Collection<AsyncTaskJobItemData<String>> queryItems(AsyncTaskContext<List<String>> context,
                List<String> content, int pageIndex, int pageSize) {
            seen(pages, context.getTaskId()).add(pageIndex);
            // For [x, y, z], page 1 gives from = 2 and to = min(4, 3) = 3, so [z]; from equal to
            // the size yields an empty page, and from beyond it makes subList throw
            // IndexOutOfBoundsException.
            int from = pageIndex * pageSize;
            // Each string in the slice is wrapped by AsyncTaskJobItemData.of.
            return CollUtil.toList(content.subList(from, Math.min(from + pageSize, content.size())),
                    AsyncTaskJobItemData::of, false);
        }

        @Override
        public void handle(AsyncTaskBatchContext<List<String>, String> context, String item) {
            seen(items, context.getTaskId()).add(item);
        }
    }

    /**
     * Text content run as a small script: "wait:NAME" blocks until gate(NAME) opens, "sleep:MS",
     * "service-error", "runtime-error", "fail-once" (a ServiceError on its first run only);
     * anything else succeeds. The annotation's domain differs in case from the one tasks use.
     */
    @AsyncTaskReference(domain = "Test-Script")
    public static class ScriptHandler implements AsyncTaskSingleHandler<String> {
        /**
         * Static, so a gate created by a test is the one this handler awaits; once counted down it
         * stays open for good.
         */
        private static final Map<String, CountDownLatch> GATES = new ConcurrentHashMap<>();
        /**
         * One queue entry per run, in order: a retried task holds two.
         */
        final Map<String, Queue<String>> contents = new ConcurrentHashMap<>();
        final Map<String, String> users = new ConcurrentHashMap<>();
        final Map<String, long[]> times = new ConcurrentHashMap<>();

        /**
         * Returns the latch for a name, creating a single-count one on first call from either
         * side.
         */
        static CountDownLatch gate(String name) {
            return GATES.computeIfAbsent(name, k -> new CountDownLatch(1));
        }

        @Override
        public void handle(AsyncTaskSingleContext<String> context, String script) throws Exception {
            // Taken before anything else, so the recorded interval covers the whole run.
            long start = System.currentTimeMillis();
            Queue<String> runs = seen(contents, context.getTaskId());
            // Added before the branches, so runs.size() counts this run: 1 on a first run, 2 on a
            // retry.
            runs.add(script);
            users.put(context.getTaskId(), AuthContext.currentUserId() + "/" + AuthContext.currentUsername());
            try {
                if (script.startsWith("wait:")) {
                    // Waits at most 60 s; if the gate never opens, await returns false and the run
                    // still succeeds with "done".
                    gate(script.substring(5)).await(60, TimeUnit.SECONDS);
                } else if (script.startsWith("sleep:")) {
                    Thread.sleep(Long.parseLong(script.substring(6)));
                } else if (script.equals("service-error") || (script.equals("fail-once") && runs.size() == 1)) {
                    throw new ServiceError("rejected by rule");
                } else if (script.equals("runtime-error")) {
                    throw new IllegalStateException("unexpected");
                }
                // Reached only when no branch threw.
                context.setHandleResult("done");
            } finally {
                // Written even when the script throws; a later run of the same task overwrites the
                // pair.
                times.put(context.getTaskId(), new long[]{start, System.currentTimeMillis()});
            }
        }
    }

    /**
     * Its own content format: the list joined with '|'.
     */
    @AsyncTaskReference(domain = "test-pipe")
    public static class PipeHandler implements AsyncTaskSingleHandler<List<String>>, AsyncContentSerializer,
            AsyncContentDeserializer<List<String>> {
        final Map<String, List<String>> contents = new ConcurrentHashMap<>();

        @Override
        @SuppressWarnings("unchecked")
        public String serialize(Object obj) {
            // The unchecked cast assumes list content: List.of("a", "b") becomes "a|b".
            return String.join("|", (List<String>) obj);
        }

        @Override
        public List<String> deserialize(String content) {
            // The pipe is escaped because split takes a regex; "a|b" gives the unmodifiable list
            // [a, b].
            return List.of(content.split("\\|"));
        }

        @Override
        public void handle(AsyncTaskSingleContext<List<String>> context, List<String> content) {
            contents.put(context.getTaskId(), content);
        }
    }

    @Configuration
    public static class TestExecutors {
        @Bean
        public ThreadPoolTaskExecutor testJobPool() {
            // Two job threads and four item threads, named by prefix so NumberCollectionHandler's
            // records show which pool ran what.
            return executor("test-job-pool-", 2);
        }

        @Bean
        public ThreadPoolTaskExecutor testItemPool() {
            return executor("test-item-pool-", 4);
        }

        /**
         * Only the name prefix and core size are set; everything else keeps the
         * ThreadPoolTaskExecutor defaults, and Spring initializes the pool as a bean.
         */
        private static ThreadPoolTaskExecutor executor(String prefix, int threads) {
            ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
            executor.setThreadNamePrefix(prefix);
            executor.setCorePoolSize(threads);
            return executor;
        }
    }

    /**
     * Negative numbers fail.
     */
    @AsyncTaskReference(domain = "test-collection", jobThreadPool = "testJobPool", jobItemThreadPool = "testItemPool")
    public static class NumberCollectionHandler implements AsyncBatchCollectionTaskHandler<List<Integer>, Integer> {
        final Map<String, Queue<String>> threads = new ConcurrentHashMap<>();
        final Map<String, Queue<Integer>> items = new ConcurrentHashMap<>();

        @Override
        public Collection<AsyncTaskJobItemData<Integer>> getItems(AsyncTaskContext<List<Integer>> context,
                List<Integer> content) {
            // Recorded as "job <thread>" to show getItems runs on a job-pool thread.
            seen(threads, context.getTaskId()).add("job " + Thread.currentThread().getName());
            return CollUtil.toList(content, AsyncTaskJobItemData::of, false);
        }

        @Override
        public void handle(AsyncTaskBatchContext<List<Integer>, Integer> context, Integer item) {
            // Recorded as "item <thread>" for the item pool; the item itself is kept before the
            // negative check, so failed items are listed too.
            seen(threads, context.getTaskId()).add("item " + Thread.currentThread().getName());
            seen(items, context.getTaskId()).add(item);
            if (item < 0) {
                throw new ServiceError("negative");
            }
        }
    }

    /**
     * Shares test-sum with SumHandler and records "start", then "process current/total" for each
     * update, then "completed STATUS".
     */
    @AsyncTaskReference(domain = "test-sum")
    public static class SumListener implements AsyncTaskListener {
        final Map<String, Queue<String>> events = new ConcurrentHashMap<>();

        @Override
        public void onStart(AsyncTaskContext<?> context) {
            seen(events, context.getTaskId()).add("start");
        }

        @Override
        public void onProcess(AsyncTaskContext<?> context, int totalProcess, int currentProcess, int successCount,
                int failureCount) {
            // For example "process 2/4".
            seen(events, context.getTaskId()).add("process " + currentProcess + "/" + totalProcess);
        }

        @Override
        public void onCompleted(AsyncTaskContext<?> context, HandleStatusEnum status) {
            seen(events, context.getTaskId()).add("completed " + status);
        }
    }

    @AsyncTaskReference(domain = "test-sum")
    public static class ThrowingListener implements AsyncTaskListener {
        @Override
        public void onStart(AsyncTaskContext<?> context) {
            throw new IllegalStateException("listener fails");
        }

        @Override
        public void onCompleted(AsyncTaskContext<?> context, HandleStatusEnum status) {
            throw new IllegalStateException("listener fails");
        }
    }

    @Component
    public static class MemoryUploader implements AsyncExportFileUploader {
        /**
         * Keyed by file name, so two exports with the same name overwrite each other.
         */
        final Map<String, byte[]> files = new ConcurrentHashMap<>();

        @Override
        public AsyncExportFile uploadFile(AsyncTaskSingleContext<?> context, String fileName, ExportInputResource in)
                throws IOException {
            // try-with-resources closes the stream once it has been fully read.
            try (InputStream stream = in.createInputStream()) {
                files.put(fileName, stream.readAllBytes());
            }
            // The returned location is "memory:" plus the file name.
            return new AsyncExportFile(fileName, "memory:" + fileName);
        }
    }

    @AsyncTaskReference(domain = "test-export")
    public static class TextExportHandler extends AsyncExportTaskHandler<String> {
        @Override
        protected void doExport(AsyncTaskSingleContext<String> context, String queryParams, ExportOutputResource resource)
                throws IOException {
            try (OutputStream out = resource.createOutputStream()) {
                // For query "q" this writes "rows of q" as UTF-8, and getFileName names the file
                // "q.txt".
                out.write(("rows of " + queryParams).getBytes(UTF_8));
            }
        }

        @Override
        protected String getFileName(AsyncTaskSingleContext<String> context, String queryParams) {
            return queryParams + ".txt";
        }
    }

    /**
     * As in a service that has no uploader bean.
     */
    @AsyncTaskReference(domain = "test-export-no-uploader")
    public static class NoUploaderExportHandler extends AsyncExportTaskHandler<String> {
        @PostConstruct
        void dropUploader() {
            // Runs after injection and clears the inherited fileUploader field.
            this.fileUploader = null;
        }

        @Override
        protected void doExport(AsyncTaskSingleContext<String> context, String queryParams, ExportOutputResource resource)
                throws IOException {
            // Opens and closes the stream without writing, giving an empty file.
            resource.createOutputStream().close();
        }

        @Override
        protected String getFileName(AsyncTaskSingleContext<String> context, String queryParams) {
            return queryParams;
        }
    }

    /**
     * Reads the file's lines; a file that starts with '#' cannot be read.
     */
    @AsyncTaskReference(domain = "test-import")
    public static class LinesImportHandler extends AsyncImportTaskHandler<List<String>> {
        final Map<String, List<String>> contents = new ConcurrentHashMap<>();

        @Override
        protected List<String> readFileData(MultipartFile file) {
            try {
                // Decodes the upload as UTF-8; an IOException from getBytes is rethrown as
                // UncheckedIOException.
                String text = new String(file.getBytes(), UTF_8);
                if (text.startsWith("#")) {
                    throw new IllegalArgumentException("unreadable file");
                }
                // "a\nb" gives [a, b]; trailing empty lines are dropped by split, and "\r\n"
                // endings leave a trailing '\r'.
                return List.of(text.split("\n"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public List<String> deserialize(String content) {
            // The stored content is parsed back as a JSON array of strings.
            return JSON.parseArray(content, String.class);
        }

        @Override
        public void handle(AsyncTaskSingleContext<List<String>> context, List<String> lines) {
            contents.put(context.getTaskId(), lines);
        }
    }
}
