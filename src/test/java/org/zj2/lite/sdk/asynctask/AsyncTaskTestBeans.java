package org.zj2.lite.sdk.asynctask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleContext;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;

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
}
