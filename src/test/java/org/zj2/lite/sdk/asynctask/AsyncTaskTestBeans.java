package org.zj2.lite.sdk.asynctask;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.zj2.lite.common.util.CollUtil;
import org.zj2.lite.sdk.asynctask.handler.AsyncBatchBundleTaskHandler;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskBatchContext;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskContext;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleContext;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskJobItemData;

/**
 * Handlers, listeners and executors that a service would write, found by component scanning. Each
 * records what it saw by task id.
 */
public class AsyncTaskTestBeans {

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
            context.setTotalProcess(numbers.size());
            int sum = 0;
            for (int i = 0; i < numbers.size(); i++) {
                sum += numbers.get(i);
                context.updateProcess(i + 1, i + 1, 0, "added " + numbers.get(i));
            }
            context.setHandleResult(sum);
        }
    }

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
            int from = pageIndex * pageSize;
            return CollUtil.toList(content.subList(from, Math.min(from + pageSize, content.size())),
                    AsyncTaskJobItemData::of, false);
        }

        @Override
        public void handle(AsyncTaskBatchContext<List<String>, String> context, String item) {
            seen(items, context.getTaskId()).add(item);
        }
    }
}
