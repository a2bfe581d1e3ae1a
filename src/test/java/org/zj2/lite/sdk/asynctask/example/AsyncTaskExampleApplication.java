/*
 * Runs the example service, then polls the word-count task's result every 100 ms, at most 600
 * times, so roughly 60 s. The status is printed either way, while the result and progress lines
 * appear only if a result arrived in time. The context closes when the try block ends.
 */
package org.zj2.lite.sdk.asynctask.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.zj2.lite.sdk.asynctask.AsyncTask;
import org.zj2.lite.sdk.asynctask.AsyncTasks;
import org.zj2.lite.sdk.asynctask.vo.AsyncTaskResult;

/**
 * 示例: 启动服务, 为命令行给出的文本添加一个统计单词数的任务, 等待任务结束并打印其状态与结果
 */
@SpringBootApplication(scanBasePackages = "org.zj2.lite")
@EnableScheduling
public class AsyncTaskExampleApplication {

    public static void main(String[] args) throws InterruptedException {
        // No arguments give an empty text, which WordCountHandler counts as zero words.
        String text = String.join(" ", args);
        try (ConfigurableApplicationContext ignored = SpringApplication.run(AsyncTaskExampleApplication.class, args)) {
            String taskId = AsyncTasks.task(WordCountHandler.DOMAIN).taskName("word count").taskContent(text).addTask();
            AsyncTask task = AsyncTasks.getTask(taskId);
            AsyncTaskResult result = task.getResult();
            // Stops at the first non-null result or after 600 polls.
            for (int i = 0; i < 600 && result == null; i++) {
                Thread.sleep(100L);
                result = task.getResult();
            }
            // Printed even after a timeout, when the task may still be waiting or running.
            System.out.println("Task " + taskId + " status: " + task.getStatus());
            if (result != null) {
                System.out.println("Result: " + result.getJobResult() + " words; progress "
                        + result.getJobCurrentProcess() + "/" + result.getJobTotalProcess()
                        + " (" + result.getJobProcessRemark() + ")");
            }
        }
    }
}
