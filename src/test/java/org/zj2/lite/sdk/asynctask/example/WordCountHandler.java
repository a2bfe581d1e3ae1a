/*
 * Counts the words of a text task, reporting one progress step per word and setting the count as
 * the result.
 */
package org.zj2.lite.sdk.asynctask.example;

import org.apache.commons.lang3.StringUtils;
import org.zj2.lite.sdk.asynctask.AsyncTaskReference;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleContext;
import org.zj2.lite.sdk.asynctask.handler.AsyncTaskSingleHandler;

/**
 * 示例处理器: 统计文本的单词数
 */
@AsyncTaskReference(domain = WordCountHandler.DOMAIN)
public class WordCountHandler implements AsyncTaskSingleHandler<String> {
    /**
     * Shared with the example's main method, which adds tasks under it.
     */
    public static final String DOMAIN = "example-word-count";

    @Override
    public void handle(AsyncTaskSingleContext<String> context, String text) {
        // Splits on whitespace: "a  b" gives 2 words; null input gives null, counted as 0.
        String[] words = StringUtils.split(text);
        int count = words == null ? 0 : words.length;
        context.setTotalProcess(count);
        // For 3 words the last update is (3, 3, 0, "counted 3 of 3 words").
        for (int i = 1; i <= count; i++) {
            context.updateProcess(i, i, 0, "counted " + i + " of " + count + " words");
        }
        context.setHandleResult(count);
    }
}
